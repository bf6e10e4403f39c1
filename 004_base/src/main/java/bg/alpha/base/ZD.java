/*
 * Keeps two ZPT values in a 16-byte buffer, with P's long in bytes 0 to 7 and L's in bytes 8 to
 * 15. The setters keep the ZPT and copy its value into b, and the getters decode b. IsPEQ and
 * IsLEQ compare the stored ZPT references, not their values.
 */
package bg.alpha.base;

class ZD
    {
    private ZPT P;
    private ZPT L;

    byte[] b = new byte[Size()];

    public ZD()
        {
        ZDInit();
        }

    public final void ZDInit()
        {
        SetP( new ZPT( 0 ) );
        SetL( new ZPT( 0 ) );
        }

    public int Size()
        {
        return 16;
        }

    public void SetP( ZPT P )
        {
        this.P = P;
        System.arraycopy( ZMem._LongToByteArray( P.GetLongValue() ), 0, b, 0, 8 );
        }

    public long GetP()
        {
        return ZMem._ByteArrayToLong( b, 0 );
        }

    public boolean IsPEQ( ZPT P )
        {
        return this.P == P;
        }

    public void SetL( ZPT L )
        {
        this.L = L;
        System.arraycopy( ZMem._LongToByteArray( L.GetLongValue() ), 0, b, 8, 8 );
        }

    public long GetL()
        {
        return ZMem._ByteArrayToLong( b, 8 );
        }

    public boolean IsLEQ( ZPT L )
        {
        return this.L == L;
        }
    }
