/*
 * Holds one short value; SIZE, 2, is the width in bytes that ZLDP reserves for it at the start of
 * its record.
 */
package bg.alpha.base;

class ZET // short
    {
    public static final int SIZE = 2;

    private short isValue;

    public ZET()
        {
        this.isValue = 0;
        }

    public ZET( short isValue )
        {
        this.isValue = isValue;
        }

    public short GetShortValue()
        {
        return isValue;
        }

    public void SetShortValue( short isValue )
        {
        this.isValue = isValue;
        }
    }
