package bg.alpha.trac.gui;

import bg.alpha.trac.BGAlphaTRAC;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * The window's application class: lays out the shown frame and centres it on the screen.
 */
public class TRACFrame {

    public TRACFrame(BGAlphaTRAC trac, TRACInterfaceFrame frame) {
        // Lays the frame out first, so getSize gives its real size.
        frame.validate();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // A 1920-wide screen and an 800-wide frame give x = 560.
        frame.setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
    }
}
