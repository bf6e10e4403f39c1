package bg.alpha.base.sample.zcp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainTest {

	// The sample's own run: a write process builds a subset, a second one adds banana,
	// then two read processes see all of it and keep their own positions.
	@Test
	public void writeThenReadProcesses() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Line positions are fixed: 7 lines from the writers, two full listings of 9 lines, then
		// the two readers' positions.
		List<String> lines = Arrays.asList(out.toString("UTF-8").split("\n"));
		List<String> all = Arrays.asList("apple", ".green", ".tasty", "banana", ".tasty", ".yellow",
				"orange", ".orange", ".tasty");
		// banana appears only once the second writer adds it, marked with that process.
		assertEquals(Arrays.asList("apple", ".green", ".tasty", "orange", ".orange", ".tasty",
				"lId_w2:banana"), lines.subList(0, 7));
		assertEquals(all, lines.subList(7, 16));
		assertEquals(all, lines.subList(16, 25));
		// Each reader keeps its own position after the listings.
		assertEquals(Arrays.asList("lId_r1:apple", "lId_r2:orange"), lines.subList(25, 27));
	}
}
