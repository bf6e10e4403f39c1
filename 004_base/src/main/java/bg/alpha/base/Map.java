/*
 * Single-method generic interface that maps a value of type A to one of type B.
 */
package bg.alpha.base;

interface
Map<A
 ,B>{
 B
 apply(
  A
  value);
}
