/*
 * Lays out a 26-byte record in b: a short at offset 0, then three longs, LLD at 2, Pr at 10 and Nx
 * at 18. Every getter and setter works on b alone. The ZET and ZPT fields are only assigned in
 * ZLDPInit.
 */
package bg.alpha.base;

class ZLDP
    {

    private static final int iET = 0;
    private static final int iLLD = (iET + ZET.SIZE);
    private static final int iPr = 10; // указател назад
    private static final int iNx = 18; // указател напред
    /**
     * 2 + 8 + 8 + 8 bytes; the offsets above must stay in step with it.
     */
    public static final int Size = 26;

    private ZET ETLD;
    private ZPT LLD;
    private ZPT Pr; // указател назад
    private ZPT Nx; // указател напред

    byte[] b = new byte[Size];

    public ZLDP()
        {
        ZLDPInit();
        }

    private void ZLDPInit()
        {
        int n = b.length;
        for ( int i = 0; i < n; i++ )
            {
            b[i] = 0;
            }

        // b is zeroed above, so right after construction GetETLD and all the long getters return
        // 0, whatever these objects hold.
        ETLD = new ZET( (short) 0x8000 );
        LLD = new ZPT( 0 );
        Pr = new ZPT( 0 );
        Nx = new ZPT( 0 );
        }

    void _SetET( short siET )
        {
        // Stored high byte first; example: 0x8000 puts 0x80 in b[0] and 0x00 in b[1].
        b[iET] = (byte) (siET >>> 8 & (short) 0x00ff);
        b[iET + 1] = (byte) (siET & (short) 0x00ff);
        }

    short _GetET()
        {
        // Masking each byte with 0xff stops its sign from spreading, and the short cast gives
        // negatives back, so 0x80 followed by 0x00 reads as -32768.
        return (short) ( ((b[iET] & 0x00ff) << 8) + (b[iET + 1] & 0x00ff) );
        }

    void SetETLD( short ETLD )
        {
        _SetET( ETLD );
        }

    short GetETLD()
        {
        return _GetET();
        }

    void _SetLong( int iF, long liV )
        {
        // Most significant byte first; example: 258 becomes six zero bytes followed by 0x01 and
        // 0x02.
        b[iF++] = (byte) ( (liV >>> 56) & 0x00ff);
        b[iF++] = (byte) ( (liV >>> 48) & 0x00ff);
        b[iF++] = (byte) ( (liV >>> 40) & 0x00ff);
        b[iF++] = (byte) ( (liV >>> 32) & 0x00ff);
        b[iF++] = (byte) ( (liV >>> 24) & 0x00ff);
        b[iF++] = (byte) ( (liV >>> 16) & 0x00ff);
        b[iF++] = (byte) ( (liV >>> 8) & 0x00ff);
        b[iF] = (byte) ( (liV) & 0x00ff);
        }

    long _GetLong( int iF )
        {
        // Each byte is masked before it is shifted, so a byte of 0x80 or more adds its unsigned
        // value; the last byte uses 0x00ffL to stay a long.
        return ( (long) (b[iF] & 0x00ff) << 56)
                + ( (long) (b[iF + 1] & 0x00ff) << 48)
                + ( (long) (b[iF + 2] & 0x00ff) << 40)
                + ( (long) (b[iF + 3] & 0x00ff) << 32)
                + ( (long) (b[iF + 4] & 0x00ff) << 24)
                + ( (long) (b[iF + 5] & 0x00ff) << 16)
                + ( (long) (b[iF + 6] & 0x00ff) << 8)
                + ( b[iF + 7] & 0x00ffL);
        }

    void SetLLD( long LLD )
        {
        // A negative length is stored as 0; Pr and Nx take any value unchanged.
        if ( LLD < 0 )
            {
            LLD = 0;
            }
        _SetLong( iLLD, LLD );
        }

    long GetLLD()
        {
        return _GetLong( iLLD );
        }

    void SetPr( long Pr )
        {
        _SetLong( iPr, Pr );
        }

    long GetPr()
        {
        return _GetLong( iPr );
        }

    boolean IsPrEQ( long Pr )
        {
        return (_GetLong( iPr ) == Pr);
        }

    void SetNx( long Nx )
        {
        _SetLong( iNx, Nx );
        }

    long GetNx()
        {
        return _GetLong( iNx );
        }

    boolean IsNxEQ( long Nx )
        {
        return (_GetLong( iNx ) == Nx);
        }

    }
