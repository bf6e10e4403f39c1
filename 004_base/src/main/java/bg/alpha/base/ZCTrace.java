/*
 * A ZC whose class options default to 8 unless others are given.
 */
package bg.alpha.base;

class ZCTrace extends ZC
    {
    ZCTrace()
        {
        super( 8 );
        }

    ZCTrace( int zptClassOptions )
        {
        super( zptClassOptions );
        }

    }
