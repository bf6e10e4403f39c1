package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;

/* (G) Goodbye - prints a farewell and exits
*/
public class G {

    public static void action(BGAlphaTRAC trac) {
        trac.ioHandler.output("<goodbye>\n");
        // Exits at once, so nothing left in the buffers runs.
        System.exit(0);
    }
}
