/*
 * Tests path conversion and navigation by path in the store classes ZC66 and ZCP. A path is a
 * series of elements, each its length in eight decimal digits followed by its text; a divider path
 * separates the elements by a divider string instead. ZCP works through numbered read and write
 * processes, each keeping its own current position.
 */
package bg.alpha.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dividerPathToPathAndBack() throws Exception {
		String path = ZC66.ZDividerPathToPath("/Init/TRAC/", "/");
		// A leading and a trailing divider each give an empty element, 00000000, and map back to
		// the same divider path.
		assertEquals("00000000" + "00000004Init" + "00000004TRAC" + "00000000", path);
		assertEquals("/Init/TRAC/", ZC66.ZPathToDividerPath("/", path));
		// Lengths count characters, as DynamicTree builds its paths.
		assertEquals("00000003ZZZ00000006ябълка", ZC66.ZDividerPathToPath("ZZZ/ябълка", "/"));
		// An empty divider path gives an empty path, with no empty element in it.
		assertEquals("", ZC66.ZDividerPathToPath("", "/"));

		// The byte[] forms hand their result back in the holder.
		ZC66 zc = new ZC66(tmp.getRoot() + "/d.zzz", 8);
		byte[][] bytes = new byte[1][], text = new byte[1][];
		// Returns the path length: 9 bytes for 00000001a plus 10 for 00000002bc.
		assertEquals(19, zc.ZDividerPathToPath("a/bc".getBytes(), "/".getBytes(), bytes));
		assertEquals("00000001a00000002bc", ZC66.ZPathToStringPath(bytes[0]));
		zc.ZPathToDividerPath(text, "/".getBytes(), bytes[0]);
		// The divider form comes back with a terminating zero byte.
		assertEquals("a/bc\0", new String(text[0]));
		byte[][] saved = new byte[1][], back = new byte[1][];
		// ZZZSaver's string form of a path converts back to the same bytes.
		assertTrue(new ZZZSaver().BinPath2StrPath(bytes[0], saved));
		assertTrue(new ZZZSaver().StrPath2BinPath(saved[0], back));
		assertArrayEquals(bytes[0], back[0]);
		// Cyrillic elements are cut at byte offsets, so the stored visible paths are found.
		for (String where : new String[] { "ZZZ\\изчертаване\\първи\\път\\", "\\изчертаване\\последен\\път\\" }) {
			zc.ZDividerPathToPath((where + "ябълка").getBytes(), "\\".getBytes(), bytes);
			zc.ZAddElementByPath(bytes[0], bytes[0].length);
		}
		assertTrue(zc.GetPathToFirstVisible(text));
		assertEquals("ябълка\0", new String(text[0]));
		assertTrue(zc.GetPathToLastVisible(text));
		// Unlike the first visible path, the last one comes back with no terminating zero.
		assertEquals("ябълка", new String(text[0]));
		zc.ZZZClose();
	}

	@Test
	public void addAndMoveByPath() throws Exception {
		ZCP zcp = new ZCP(tmp.getRoot() + "/p1", tmp.getRoot() + "/p2", 8);
		// w names this write process in every later call; 1000 is its wait limit.
		long w = zcp.BeginWriteProcess(1000L, "paths");
		String ab = zcp.ZDividerPathToPath("/a/b", "/");
		// With true the path starts at the root ZZZ, as makePathToElement shows; the return is the
		// length of the path added.
		assertEquals(ab.length(), zcp.ZAddElementByPath(w, ab, true));
		assertEquals("00000003ZZZ00000001a00000001b", zcp.makePathToElement(w, true));

		// From the current set (beside b): c, and d below it.
		String cd = "00000001c00000001d";
		assertEquals(cd.length(), zcp.ZAddElementByPath(w, cd, false));
		// The position ends on the last element added, so the path now names d.
		assertEquals("00000003ZZZ00000001a00000001c00000001d", zcp.makePathToElement(w, true));

		assertTrue(zcp.ZMoveToElementByPath(w, ab, true));
		// After the move to b the current set is a's subset, which holds no a, so the relative
		// move fails.
		assertFalse(zcp.ZMoveToElementByPath(w, "00000001a", false));
		assertTrue(zcp.ZMoveToElementByPath(w, cd, false));
		assertEquals("d", zcp.getElement(w));

		// d moves, with its place, under b.
		String abd = "00000003ZZZ00000001a00000001b00000001d";
		// moveTo takes the element's full path and the full path of its new parent.
		assertTrue(zcp.moveTo(w, "00000003ZZZ00000001a00000001c00000001d", "00000003ZZZ00000001a00000001b"));
		assertTrue(zcp.ZMoveToElementByPath(w, abd, true));
		// The old place no longer holds d.
		assertFalse(zcp.ZMoveToElementByPath(w, "00000003ZZZ00000001a00000001c00000001d", true));
		zcp.EndProcess(w);

		// A read process sees what the ended write process stored.
		long r = zcp.BeginReadProcess();
		assertTrue(zcp.ZMoveToElementByPath(r, abd, true));
		assertEquals("d", zcp.getElement(r));
		zcp.EndProcess(r);
		zcp.ZZZClose();
	}

	// Ended readers hand on no position; only the writer adds; a second writer waits for the first.
	@Test
	public void processes() throws Exception {
		ZCP zcp = new ZCP(tmp.getRoot() + "/q1", tmp.getRoot() + "/q2", 8);
		long w = zcp.BeginWriteProcess(1000L, "fill");
		zcp.addElement(w, "a");
		zcp.addElement(w, "b");
		zcp.moveToElement(w, "a");
		zcp.moveToSubSet(w);
		zcp.addElement(w, "a1");
		zcp.EndProcess(w);

		// Two readers open at once, each with its own position.
		long r0 = zcp.BeginReadProcess(), r1 = zcp.BeginReadProcess();
		assertTrue(zcp.moveToElement(r0, "a") && zcp.moveToSubSet(r0));
		assertEquals("a1", zcp.getElement(r0));
		// A reader's add returns 0 and stores nothing.
		assertEquals(0, zcp.ZAddElementByPath(r0, "00000001x", false));
		zcp.EndProcess(r0);
		// r1 never moved, so it is still on the first element a, whatever r0 did.
		assertEquals("a", zcp.getElement(r1));
		zcp.EndProcess(r1);
		// A new reader starts on the first element again, not where r0 ended.
		long r2 = zcp.BeginReadProcess();
		assertEquals("a", zcp.getElement(r2));
		zcp.EndProcess(r2);

		long w1 = zcp.BeginWriteProcess(1000L, "first");
		// Ends w1 after about 300 ms from another thread, so w2's BeginWriteProcess has to wait
		// for it within its limit of 5000.
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			zcp.EndProcess(w1);
		}).start();
		long w2 = zcp.BeginWriteProcess(5000L, "second");
		assertTrue(zcp.addElement(w2, "c"));
		zcp.EndProcess(w2);
		zcp.ZZZClose();
	}
}
