/*
 * Declares an empty package-private class with no fields or methods.
 */
package bg.alpha.base;

class ZCDraw {

}
