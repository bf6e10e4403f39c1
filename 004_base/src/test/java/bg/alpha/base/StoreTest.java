/*
 * Tests ZC66 stores in temporary files: adding and moving among elements and subsets, export to
 * XML and text and import back, the file and memory streams beneath, and the registration check
 * made when an old store is opened. Each ZC66 keeps one current position; addElement leaves it on
 * the new element, and elements are kept in sorted order.
 */
package bg.alpha.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addMoveGetAndExportXml() throws Exception {
		String fn = tmp.getRoot() + "/test.zzz";
		ZC66 zc = new ZC66(fn, 8);
		zc.addElement("b");
		zc.addElement("a");
		// The position is on a, the last one added, so child goes into a's subset.
		zc.moveToSubSet();
		zc.addElement("child");
		zc.moveToSuperSet();
		assertTrue(zc.moveToElement("b"));
		assertEquals("b", zc.getElement());
		// A missing element returns false.
		assertFalse(zc.moveToElement("c"));
		assertTrue(zc.moveToFirstElement());
		assertEquals("a", zc.getElement());
		assertTrue(zc.moveToSubSet());
		assertTrue(zc.moveToFirstElement());
		assertEquals("child", zc.getElement());
		zc.moveToSuperSet();

		String xml = tmp.getRoot() + "/test.xml";
		// Elements are written in sorted order; one with a subset encloses its contents and one
		// without becomes an empty tag.
		zc.ZZZToXML(xml, "<?xml version=\"1.0\"?>", "TEST", false);
		zc.ZZZClose();
		assertEquals("<?xml version=\"1.0\"?>\n<TEST>\n<a>child</a>\n<b/>\n</TEST>",
				new String(Files.readAllBytes(new File(xml).toPath())));

		// Reopened, the elements are still there.
		zc = new ZC66(fn, 8);
		assertTrue(zc.moveToElement("a"));
		zc.ZZZClose();
	}

	// Edits refused or copied keep the store whole; text export reads back; the record dump runs.
	@Test
	public void changeCopyTextAndDump() throws Exception {
		String fn = tmp.getRoot() + "/edit.zzz";
		ZC66 zc = new ZC66(fn, 8);
		zc.addElement("p");
		zc.addElement("q");
		assertTrue(zc.moveToElement("p"));
		// Renaming p to q, which the set already holds, is refused, and p can still be found.
		assertFalse(zc.changeElement("q".getBytes(), 1));
		assertTrue(zc.moveToElement("p"));
		assertTrue(zc.moveToSubSet());
		// The Cyrillic element checks that non-ASCII bytes survive each export and import.
		zc.addElement("ябълка");
		zc.moveToSuperSet();
		String txt = tmp.getRoot() + "/edit.txt";
		assertTrue(zc.ZZZToTxt(txt));
		ZC66 copy = new ZC66(tmp.getRoot() + "/copy.zzz", 8);
		// Importing the text into a new store rebuilds p with its subset.
		assertTrue(copy.txtToZZZ(txt, 0, 0, -1));
		assertTrue(copy.moveToElement("p") && copy.moveToSubSet() && copy.moveToFirstElement());
		assertEquals("ябълка", copy.getElement());
		copy.ZZZClose();

		String xml = tmp.getRoot() + "/edit.xml";
		zc.ZZZToXML(xml, null, "T", false);
		// The XML is read as UTF-8, so the Cyrillic element compares correctly.
		assertTrue(new String(Files.readAllBytes(new File(xml).toPath()), "UTF-8").contains("<p>ябълка</p>"));
		assertTrue(zc.ZZZLLE2XML(tmp.getRoot() + "/dump.xml"));
		// The first argument is q's full path, the second the full path of the Cyrillic element
		// under p.
		assertTrue(zc.CopyElement(ZC66.ZStringPathToPath("00000003ZZZ00000001q"),
				ZC66.ZStringPathToPath("00000003ZZZ00000001p00000006ябълка")));
		zc.ZZZClose();
	}

	// Open flags, failed opens, closes and resizes of the file and memory streams.
	@Test
	public void streams() throws Exception {
		String fn = tmp.getRoot() + "/s.txt";
		ZZZStreamFile sf = new ZZZStreamFile();
		// O_CREAT makes the file; hello is written and the handle closed.
		int h = sf.sopen(fn, ZZZStream.O_RDWR | ZZZStream.O_CREAT, 64, 384, "");
		sf.write(h, "hello".getBytes(), 0, 5, "");
		sf.close(h, "");
		// O_TRUNC empties the file on opening, so its length reads 0 before the rewrite.
		h = sf.sopen(fn, ZZZStream.O_WRONLY | ZZZStream.O_TRUNC, 64, 384, "");
		assertEquals(0, sf.filelength(h, ""));
		sf.write(h, "hello".getBytes(), 0, 5, "");
		sf.close(h, "");
		// Opening a file in a missing folder returns -1 instead of a handle.
		assertEquals(-1, sf.sopen(tmp.getRoot() + "/none/x", ZZZStream.O_RDWR, 64, 384, ""));
		// A write that fails is reported, not counted as done.
		int full = sf.sopen("/dev/full", ZZZStream.O_RDWR, 64, 384, "");
		assertThrows(ZZZException.class, () -> sf.write(full, "hello".getBytes(), 0, 5, ""));

		ZZZStreamMem sm = new ZZZStreamMem();
		// The memory stream opens the same file, now five bytes long.
		h = sm.sopen(fn, ZZZStream.O_RDWR, 64, 384, "");
		sm.lseek(h, 0, 0, "");
		// chsize and close each return 0; after the close the file holds the shrunk length of 2
		// bytes.
		assertEquals(0, sm.chsize(h, 2, ""));
		assertEquals(0, sm.close(h, ""));
		assertEquals(2, new File(fn).length());
	}

	// A store file older than 30 days asks for registration; cancelling it leaves the store closed.
	@Test
	public void oldStoreNeedsRegistration() throws Exception {
		String fn = tmp.getRoot() + "/old.zzz";
		new ZC66(fn, 8).ZZZClose();
		// 31 days in milliseconds: 31 × 24 × 3600 × 1000 = 2,678,400,000, which is past the int
		// range, so the L keeps it a long.
		assertTrue(new File(fn).setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		Thread cancel = new Thread(() -> {
			try {
				// Cancelled once it has shown for a while: hidden while it is still becoming
				// visible, a modal dialog may never return.
				int shown = 0;
				while (true) {
					Thread.sleep(100);
					// Polls every 100 ms; the third time it finds a registration dialog showing,
					// the hide is queued on the event thread.
					for (Window w : Window.getWindows())
						if (w instanceof GetRegKeyDialog && w.isShowing() && ++shown > 2)
							SwingUtilities.invokeLater(() -> w.setVisible(false)); // Cancel
				}
			} catch (InterruptedException e) {
			}
		});
		cancel.start();
		try {
			// The constructor blocks while the modal dialog shows; cancelling makes it throw
			// ZZZException with the not-registered message.
			new ZC66(fn, 8);
			fail("opened without registration");
		} catch (ZZZException e) {
			assertEquals(ProgramRegistration.sExNotReg, e.getMessage());
		} finally {
			// Stops the polling thread whatever the outcome.
			cancel.interrupt();
		}
	}
}
