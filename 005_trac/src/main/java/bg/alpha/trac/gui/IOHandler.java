/*
 * Routes the interpreter's input and output either to a raw Linux terminal or to a Swing window,
 * choosing once in the constructor. When frame is false and os.name is exactly "Linux", a native
 * routine reads input and standard output receives text. Otherwise a window both shows output and
 * pushes typed bytes into trac.inputBuffer, which FrameInput polls. output and input only delegate
 * to the chosen OutputFile and InputFile.
 */
package bg.alpha.trac.gui;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Native;

import javax.swing.UIManager;

public class IOHandler {
    private OutputFile outFile = null;
    private InputFile inFile = null;

    public IOHandler(BGAlphaTRAC trac, boolean frame) {
        String os = System.getProperties().getProperty("os.name");
        // The match is exact, so any other OS name takes the window path even when frame is false.
        if (!frame && os.equals("Linux")) {
            this.inFile = new LinuxInput(trac);
            this.outFile = new STO();
        } else {
            this.inFile = new FrameInput(trac);
            // A failure to set the system look and feel is printed and ignored, and the window
            // still opens with the default look.
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            TRACInterfaceFrame window = new TRACInterfaceFrame(trac);
            window.setVisible(true);
            this.outFile = window;
            new TRACFrame(trac, window);
        }
    }

    public void output(byte[] text) {
        this.outFile.add(text);
    }

    public void output(String text) {
        this.outFile.add(text);
    }

    public byte[] input(int num) {
        return this.inFile.input(num);
    }

    protected static class STO implements OutputFile {

        public void add(String text) {
            System.out.print(text);
        }

        public void add(byte[] text) {
            // The bytes are decoded with the platform default charset.
            add(new String(text));
        }
    }

    /**
     * Reads a number of characters from an input device. A DUMP character
     * discards everything read so far; BackSpace and DEL remove the last
     * character read. A negative count reads until the META character.
     */
    protected static interface InputFile {
        public byte[] input(int num);
    }

    protected static class LinuxInput implements InputFile {
        BGAlphaTRAC trac;

        static {
            // Runs once, when the class is first initialized, so only the Linux path needs the
            // library found under the app.library property.
            System.load(System.getProperty("app.library")+"/liblinuxInput.so");
        }

        public LinuxInput(BGAlphaTRAC trac) {
            this.trac = trac;
        }

        public byte[] input(int num) {
            ByteBuffer in = new ByteBuffer();
            Native.linuxInput(num, trac.ECHO, trac.DUMP, trac.META, in);
            return in.get();
        }
    }

    protected static class FrameInput implements InputFile {
        BGAlphaTRAC trac;

        public FrameInput(BGAlphaTRAC trac) {
            this.trac = trac;
        }

        public byte[] input(int num) {
            ByteBuffer in = new ByteBuffer();
            byte b;
            int count = 0;
            // Count never goes below zero, so a negative num never ends this loop and only META
            // stops it, while num 0 returns an empty result at once.
            while (count != num) {
                // Busy-waits with no sleep until keyTyped on the event thread queues a byte.
                if (trac.inputBuffer.empty()) continue;
                else b = trac.inputBuffer.pop();
                if (b == trac.DUMP) {
                    in = new ByteBuffer();
                    count = 0;
                } else if (num < 0 && b == trac.META) {
                    break;
                } else if (b == 0x7F || b == 0x08) { /* backspace */
                    if (count > 0) count--;
                    if (!in.empty()) in.popTop();
                } else {
                    in.add(b);
                    count++;
                }
            }
            return in.get();
        }
    }

    protected static interface OutputFile {
        public void add(byte[] text);
        public void add(String text);
    }
}
