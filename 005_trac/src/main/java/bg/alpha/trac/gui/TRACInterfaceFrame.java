/*
 * A Swing window that serves as both output device and keyboard source for the interpreter. Output
 * text is appended to a wrapping text area and also echoed to standard output. Each typed key is
 * queued as one byte on trac.inputBuffer, where FrameInput polls for it. The File menu offers Exit
 * and Clear, and closing the window ends the process. jbInit builds the components, and an
 * exception there is printed, leaving a partly built frame.
 */
package bg.alpha.trac.gui;

import bg.alpha.trac.BGAlphaTRAC;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TRACInterfaceFrame extends JFrame implements KeyListener, IOHandler.OutputFile {
    BGAlphaTRAC trac;
    JPanel contentPane;
    JMenuBar jMenuBar = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenuItem jMenuFileClear = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    JScrollPane jScrollPane = new JScrollPane();
    JTextArea jTextArea = new JTextArea();

    public TRACInterfaceFrame(BGAlphaTRAC trac) {
        // Without this mask processWindowEvent would not receive window events, because no
        // WindowListener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit(trac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit(BGAlphaTRAC trac) throws Exception {
        this.trac = trac;
        contentPane = (JPanel) this.getContentPane();
        // A 1x1 grid makes the scroll pane fill the whole content area.
        contentPane.setLayout(new GridLayout(1, 1));
        this.setSize(new Dimension(400, 300));
        this.setTitle("TRAC");
        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        jMenuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuFileExit_actionPerformed(e);
            }
        });
        jMenuFileClear.setText("Clear");
        jMenuFileClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuFileClear_actionPerformed(e);
            }
        });
        jMenuHelp.setText("Help");
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuHelpAbout_actionPerformed(e);
            }
        });
        jMenuFile.add(jMenuFileExit);
        jMenuFile.add(jMenuFileClear);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar.add(jMenuFile);
        jMenuBar.add(jMenuHelp);
        contentPane.add(jScrollPane, null);
        // Only keys typed while the text area has focus reach the input buffer. The area stays
        // editable, so typed characters also appear at the caret as well as being queued.
        jTextArea.addKeyListener(this);
        jTextArea.setLineWrap(true);
        jScrollPane.getViewport().add(jTextArea, null);
        this.setJMenuBar(jMenuBar);
    }

    public void jMenuFileExit_actionPerformed(ActionEvent e) {
        System.exit(0);
    }

    public void jMenuFileClear_actionPerformed(ActionEvent e) {
        jTextArea.setText("");
    }

    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {

    }

    /**
     * Listens on a Window Close event and exits the program.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Null is enough because the exit handler ignores its event.
            jMenuFileExit_actionPerformed(null);
        }
    }

    public void keyReleased(KeyEvent ke) {}

    public void keyPressed(KeyEvent ke) {}

    public void keyTyped(KeyEvent ke) {
        // The cast keeps only the low 8 bits of the char. A typed backspace arrives as 0x08, which
        // FrameInput treats as a delete.
        byte b = (byte) ke.getKeyChar();
        trac.inputBuffer.add(b);
    }

    public void add(byte[] b) {
        System.out.print(new String(b));
        jTextArea.append(new String(b));
        // Moving the caret forward by the appended length keeps the view on new output when the
        // caret was at the end.
        jTextArea.setCaretPosition(jTextArea.getCaretPosition()+b.length);
    }

    public void add(String s) {
        System.out.print(s);
        jTextArea.append(s);
        // Same as the byte form, but the caret advances by the string's char count.
        jTextArea.setCaretPosition(jTextArea.getCaretPosition()+s.length());
    }
}
