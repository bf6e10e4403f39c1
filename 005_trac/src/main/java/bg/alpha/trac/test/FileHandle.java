/*
 * Wraps a RandomAccessFile opened on the given path and mode, together with the path and a
 * settable meta character that starts as a single quote.
 */
package bg.alpha.trac.test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class FileHandle {

    private RandomAccessFile fH;
    private String path;
    private char meta;

    public FileHandle(final String path, final String sMode) throws FileNotFoundException {
        meta = '\''; //Sets the default meta character
        this.path = path;

        // Open file 
        final File f = new File(path);

        // RandomAccessFile throws FileNotFoundException here if the file cannot be opened in this
        // mode, and IllegalArgumentException for a mode other than r, rw, rws or rwd.
        fH = new RandomAccessFile(f, sMode);
    }

    RandomAccessFile getFH() {
        return fH;
    }

    public String getPath() {
        return path;
    }

    public char getMeta() {
        return meta;
    }

    public void setMeta(final char meta) {
        this.meta = meta;
    }
}
