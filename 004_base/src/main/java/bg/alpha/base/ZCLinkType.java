/*
 * Two byte fields are zeroed at construction; no method reads them.
 */
package bg.alpha.base;

class ZCLinkType extends ZZZObject
{
private byte Size;					//полный размер
private byte Link;

  public ZCLinkType()
  {
    Size = 0;
    Link = 0;
  }

};
