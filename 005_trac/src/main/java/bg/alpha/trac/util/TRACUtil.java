package bg.alpha.trac.util;

import bg.alpha.trac.BGAlphaTRAC;

public class TRACUtil {
    public static final int MAXCHANNELS = 8;
    
    public static final int INPUTBUFFERMAX = 100_000_000;
    
    public static final int DEFAULTCHANNEL = 1;
    
    public static final byte ZERO = '0';
    public static final byte ONE = '1';
    public static final byte NINE = '9';
    public static final byte A = 'A';
    
    public static final int ERROR = -1;
    
    public static final byte idlingScript[] = ":(o,:(ii)(\n))".getBytes();
    

    
    /**
     * calculates the array of powers up to base**max, stopping once a
     * power no longer fits in an unsigned byte
     * @param base
     * @param max
     * @return the powers from 0 to max in a byte array
     */
    protected static byte[] initializePowerArray(int base, int max) {
        int i;

        byte powerArray[] = new byte[max+1];

        powerArray[0] = 1;
        for (i=1; i < max + 1; i++) {
            // Masking with 0xFF reads the stored byte as unsigned, so 128 is used as 128 rather
            // than -128. For base 2 the array holds 1, 2, 4 ... 128, and slot 8 onward stays 0.
            int next = (powerArray[i-1] & 0xFF) * base;
            // A power of 256 or more cannot fit in an unsigned byte, so the loop stops and the
            // remaining slots keep their default 0.
            if (next >= 256) break;
            powerArray[i] = (byte) next;
        }

        return powerArray;
    }

    
    /**
     * Looks at the mnemonic of the active primitive. If it ends in a
     * digit from 1 to 9, that digit is passed to the primitive's
     * <code>jSet</code>.
     */
    public static void findChannel(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        String mneumonic = active.getMneumonic();
        // An empty mnemonic makes charAt throw here. The comparison below works on the character
        // code.
        byte suff =  (byte) mneumonic.charAt(mneumonic.length() - 1);
        // The lower bound is strict, so a trailing '0' is excluded. jSet receives the character
        // code ('1' is 49), not the numeric value.
        if ((suff > ZERO) && suff <= NINE) active.jSet(suff);
    }
    
    
    /**
     * displays the char passed as 16 bits
     */
    public static String showBits(char code) {
        String bits = "";
        int exp = 0;
        char counter = 1;
        
        while (exp < 16) {
            if ((code & counter) == 0) {
                bits =  "0 " + bits;
            }
            else {
                bits =  "1 " + bits;
            }
            counter <<= 1;
            // Puts an extra gap between the high and low eight bits.
            if (++exp == 8) {
                bits = "  " + bits;
            }
        }
        return bits;
    }
    
    /**
     * displays the byte vector passed as bits
     */
    public static String showBits(byte[] buffer) {
        String s = "";
        for (int i = 0; i < buffer.length; i++) {
            // A negative byte sign-extends when cast to char, so its high eight bits all show as
            // 1.
            s += showBits((char) buffer[i]) + "    ";
        }
        return s;
    }
    
    public static byte[] getBytes(byte[] contents, int pos, int len) {
        byte[] tmp = new byte[len];
        System.arraycopy(contents, pos, tmp, 0, len);
        return tmp;
    }
}
