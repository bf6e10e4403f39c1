/*
 * Builds a nested element tree through ZCP from a folder on disk plus a few literal entries, then
 * prints it back under several process ids. Every zcp call carries an id from a Begin...Process
 * call, and each id is ended with EndProcess in a finally block. Children are written by following
 * addElement with moveToSubSet and a later moveToSuperSet, so the cursor ends at the level it
 * started from; importElements and printElements both rely on that pairing while they recurse.
 * Three files at fixed paths are deleted before ZCP is constructed on two of them.
 */
package bg.alpha.base.sample.zcp;

import bg.alpha.base.ZCP;
import bg.alpha.base.ZZZException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Main {

    /**
     * Recursively imports elements from a folder: each directory becomes an
     * element with its children as a subset, each file becomes an element
     * holding its contents.
     */
    static void importElements(
            long lId, 
            ZCP zcp, 
            String sDir, 
            String sFile) {

        // An empty sFile marks the root call, where the path is sDir alone: ("\\a", "") gives \\a,
        // while ("\\a", "b") gives \\a, the separator, then b.
        File f = new File(sDir + (sFile.equals("") ? "" : File.separator + sFile));
        if (f.exists()) {
            try {
                if (f.isDirectory()) {
                    System.out.println("#1 " + sDir + File.separator + sFile);
                    // The root directory gets no element of its own, so its entries are added at
                    // the current level. A nested directory adds its name, steps into that subset,
                    // and steps back out after the loop.
                    if (!sFile.equals("")) {
                        zcp.addElement(lId, sFile);
                        zcp.moveToSubSet(lId);
                    }
                    String[] children = f.list();
                    if (children != null) {
                        int n = children.length;
                        for (int i = 0; i < n; i++) {
                            // The parent path for the child is built the same way as the path of
                            // f, so each call descends one folder.
                            importElements(lId, zcp, sDir + (sFile.equals("") ? "" : File.separator + sFile), children[i]);  
                        }
                    }
                    if (!sFile.equals("")) {
                        zcp.moveToSuperSet(lId);
                    }
                } else if (f.isFile()) {
                    try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                        // The whole file is read into one array sized from its length.
                        byte[] bE = new byte[(int)raf.length()];
                        if (bE != null) {
                            raf.read(bE);
                            // A file becomes an element named after it, with one child holding its
                            // raw bytes. A file passed as the root with an empty name is read but
                            // not stored.
                            if (!sFile.equals("")) {
                                zcp.addElement(lId, sFile);
                                zcp.moveToSubSet(lId);
                                zcp.addElement(lId, bE, 0, bE.length);
                                zcp.moveToSuperSet(lId);
                            }
                        }
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (ZZZException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Walks the current level depth first and prints each element with one dot of indent per
     * depth, for example apple, then .green and .tasty. The recursive call sits between
     * moveToSubSet and moveToSuperSet, so moveToNextElement resumes from the same level.
     */
    static void printElements(
            long lId,
            ZCP zcp,
            String spaces) throws ZZZException {

        if (zcp.moveToFirstElement(lId)) {
            do {
                System.out.println(spaces + zcp.getElement(lId));
                zcp.moveToSubSet(lId);
                printElements(lId, zcp, spaces + ".");
                zcp.moveToSuperSet(lId);
            } while (zcp.moveToNextElement(lId));
        }
    }

    public static void main(String[] args) {
        
        try {
            File f = new File("\\testzcp1.zzz");
            if (f.exists()) {
                f.delete();
            }
            f = new File("\\testzcp2.zzz");
            if (f.exists()) {
                f.delete();
            }
            f = new File("\\testzcp1.zzz.sw");
            if (f.exists()) {
                f.delete();
            }
            ZCP zcp = new ZCP("\\testzcp1.zzz", "\\testzcp2.zzz", 8);
            // The import and the literal entries all run under this one id and are printed before
            // EndProcess.
            long lId = zcp.BeginWriteProcess(Long.MAX_VALUE);
            try {
                importElements(lId, zcp, "\\testzcp1.zzz.import", "");
                zcp.addElement(lId, "apple");
                zcp.moveToSubSet(lId);
                zcp.addElement(lId, "green");
                zcp.addElement(lId, "tasty");
                zcp.moveToSuperSet(lId);
                zcp.addElement(lId, "orange");
                zcp.moveToSubSet(lId);
                zcp.addElement(lId, "orange");
                zcp.addElement(lId, "tasty");
                zcp.moveToSuperSet(lId);
                printElements(lId, zcp, "");
            } 
            finally {
                zcp.EndProcess(lId);
            }

            // A second write process opens only after the first has ended. It adds banana with two
            // children, then prints what getElement returns back at the top level.
            long lId_w2 = zcp.BeginWriteProcess(1000L);
            try {
                zcp.addElement(lId_w2, "banana");
                zcp.moveToSubSet(lId_w2);
                zcp.addElement(lId_w2, "yellow");
                zcp.addElement(lId_w2, "tasty");
                zcp.moveToSuperSet(lId_w2);
                System.out.println("lId_w2:" + zcp.getElement(lId_w2));
            }  
            finally {    
                zcp.EndProcess(lId_w2);
            }

            // Two read ids are held open together and walked separately. Each is then moved to a
            // different name and queried, and both are ended in the finally block even if a call
            // throws.
            long lId_r1 = zcp.BeginReadProcess();
            long lId_r2 = zcp.BeginReadProcess();
            try {
                printElements(lId_r1, zcp, "");
                printElements(lId_r2, zcp, "");

                zcp.moveToElement(lId_r1, "apple");
                zcp.moveToElement(lId_r2, "orange");

                System.out.println("lId_r1:" + zcp.getElement(lId_r1));
                System.out.println("lId_r2:" + zcp.getElement(lId_r2));
            }
            finally {
                zcp.EndProcess(lId_r1);
                zcp.EndProcess(lId_r2);
            }

            // ZZZClose runs only if no ZZZException was thrown above, because the catch block
            // skips it.
            zcp.ZZZClose();

        } catch (ZZZException ex) {
            ex.printStackTrace();
        }

        System.out.println("-----");
        System.out.println("v.1.0.0.76.");
    }
}
