package bg.alpha.trac.primitive.file;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Channel;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      FS - file status
 SIDE EFFECTS
      none
 DESCRIPTION
      The first character of <expr> is taken as the channel number.

      When the mnemonic ends in "n", the file name of the channel is
      returned; otherwise the status of the channel is returned.  If
      there is no file associated with that channel then the null
      expression is returned.

      When the channel number is "0", FSn returns the file name of
      channel 1, while FS sends the data of channels 1 to 8 to the user.
</pre>
*/
public class FS {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        boolean name = false;
        Channel c = null;
        String mneumonic = p.getMneumonic();
        // Only the third character of the mnemonic is checked, so any mnemonic longer than two
        // characters whose third is 'n' selects the name form.
        if (mneumonic.length() > 2 && mneumonic.charAt(2) == 'n') {
            name = true;
        }
        // The channel is a single byte taken from the argument and compared as a character, so
        // channel one is the byte for '1', not the value 1.
        byte channel = p.jGet();
        if (channel == '0') {
            if (name) {
                // Channel "0" with the name form reads the name of channel 1.
                c = trac.getChannel((byte)'1');
                if (c != null) {
                    p.addValue(c.getFileName());
                }
            } else {
                // Channels 1 to 8 are addressed by the characters '1' to '8'; unopened channels
                // are skipped.
                for (int i = 1; i <= 8; i++) {
                    c = trac.getChannel((byte)('0' + i));
                    if (c != null) {
                        trac.ioHandler.output(c.toString());
                    }
                }
            }
        } else {
            c = trac.getChannel(channel);
            if (c != null) {
                if (name) {
                    p.addValue(c.getFileName());
                } else {
                    p.addValue(c.getStatus());
                }
            }
        }
    }
}
