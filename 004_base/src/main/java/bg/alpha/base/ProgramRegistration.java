/*
 * Builds a machine-bound registration check around a product ID. The ID is the Windows C: volume
 * serial number, left-padded to ten characters, plus the suffix "01000". MakeRegistration encodes
 * that ID with sKey1, shows it through GetRegKeyDialog, and writes the key the user enters to
 * SN.TXT. ForRegistration decodes SN.TXT with sKey2 and asks for registration when the file is
 * missing or the result differs from the current ID. CheckForRegistration separately reports
 * whether a file's last modification is at least lDays days old.
 */
package bg.alpha.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Random;

class ProgramRegistration {
	public String sKey1 = "didy123456";
	public String sKey2 = "vicy123456";
	private String sSN_FN = "SN.TXT";
	public static final String sExNotReg = "Program not registered!!!";
	/**
	 * Age threshold in whole days, compared by CheckForRegistration.
	 */
	private long lDays = 30;

	// "E" encodes Src as a hex string chained by XOR with the key and the previous byte,
	// prefixed by a random starting offset; "D" reverses it.
	public String Crypt(String Action, String Src, String Key) {
		String dest = "", d = "";
		int SrcPos, KeyLen, KeyPos, offset;
		int Range = 250;
		byte[] bKey, bSrc;

		KeyLen = Key.length();
		KeyPos = -1;

		bKey = Key.getBytes();
		// Matching is case-sensitive, so only "E" encodes and only "D" decodes; any other Action
		// returns an empty string.
		if (Action.equals("E".toUpperCase())) {
			int n;
			byte SrcAsc;
			Random generator = new Random();
			// The starting offset is 1 to 250 and becomes the first hex pair of the output, which
			// is where decoding reads it back.
			offset = generator.nextInt(Range) + 1;
			dest = String.format("%02X", offset);
			bSrc = Src.getBytes();
			for (SrcPos = 0, n = bSrc.length, SrcAsc = 0; SrcPos < n; SrcPos++) {
				SrcAsc = bSrc[SrcPos];
				d += Integer.toHexString(SrcAsc & 0xFF).toUpperCase();
				// KeyPos cycles through the key bytes 0..KeyLen-1 and wraps to 0, so a key shorter
				// than the text is reused.
				if (KeyPos < KeyLen - 1)
					KeyPos++;
				else
					KeyPos = 0;
				// Example: plain byte 0x41, key byte 0x64 and offset 0x10 give 0x41^0x64=0x25,
				// then ^0x10=0x35, written as "35". Only the low eight bits survive the mask.
				SrcAsc = (byte) ((SrcAsc ^ bKey[KeyPos] ^ offset) & 0xff);
				dest += String.format("%02X", SrcAsc);
				// Each cipher byte becomes the offset for the next one, so every output pair
				// depends on all the bytes before it.
				offset = SrcAsc;
			}
			byte[] b = new byte[d.length() / 2];
			byte TmpSrcAsc;

			for (int i = 0; i < d.length(); i += 2) {
				TmpSrcAsc = (byte) Integer.parseInt(d.substring(i, i + 2), 16);
				b[i / 2] = TmpSrcAsc;
			}

			d = new String(b);

		}

		// Decoding needs more than the two offset characters; after them, every two hex characters
		// yield one plain byte.
		if (Action.equals("D".toUpperCase()) && Src.length() > 2) {
			byte SrcAsc;
			byte TmpSrcAsc;
			offset = Integer.parseInt(Src.substring(0, 2), 16);

			for (SrcPos = 2; SrcPos < Src.length(); SrcPos += 2) {
				SrcAsc = (byte) (Integer.parseInt(Src.substring(SrcPos,
						SrcPos + 2), 16) & 0xFF);
				if (KeyPos < KeyLen - 1)
					KeyPos++;
				else
					KeyPos = 0;
				// XOR undoes itself, so the same key byte and the previous cipher byte (or the
				// starting offset) recover the plain byte.
				TmpSrcAsc = (byte) ((SrcAsc ^ bKey[KeyPos] ^ offset) & 0xff);
				byte[] s = new byte[1];
				s[0] = TmpSrcAsc;
				// Each byte is turned into a String on its own with the default charset, so the
				// round trip holds for single-byte text such as the digit-only IDs used here.
				dest += new String(s);
				offset = SrcAsc;
			}
		}

		return dest;
	}


	// Reads the volume serial number of the given drive through a temporary VBScript.
	private static String getSerialNumber(String drive) {
		String result = "";
		try {
			// The script goes to a temporary file because cscript runs scripts from a path. Its
			// printed output lines are joined into the result.
			File file = File.createTempFile("realhowto", ".vbs");
			file.deleteOnExit();
			FileWriter fw = new java.io.FileWriter(file);

			String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
					+ "Set colDrives = objFSO.Drives\n"
					+ "Set objDrive = colDrives.item(\""
					+ drive
					+ "\")\n"
					+ "Wscript.Echo objDrive.SerialNumber";
			fw.write(vbs);
			fw.close();
			Process p = Runtime.getRuntime().exec(
					"cscript //NoLogo " + file.getPath());
			BufferedReader input = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line = "";
			while ((line = input.readLine()) != null) {
				result += line;
			}
			input.close();
		} catch (Exception e) {
			// On any failure, the collected text (possibly empty) is still trimmed and returned.
			e.printStackTrace();
		}
		return result.trim();
	}

	private static String GetDID() {
		String sn = "";
		String osname = System.getProperty("os.name", "").toLowerCase();
		// On other systems the ID part is empty, so the product ID is just the suffix.
		if (osname.startsWith("windows")) {
			sn = getSerialNumber("C");
			// Pads only shorter values, e.g. "12345" becomes "0000012345"; longer serials are kept
			// whole.
			while (sn.length() < 10)
				sn = "0" + sn;
		}
		return sn;
	}

	private static String MakePID() {
		return GetDID()
				+ String.format("%02d%03d", 1, 0);
	}

	private static String SetCommas(String sID) {
		String sResult = "";
		int n = sID.length();
		for (int i = 0; i < n; i++) {
			// Inserts a comma before every fourth character after the first, e.g. "ABCDEFGHIJ"
			// becomes "ABCD,EFGH,IJ".
			if (i > 0 && i % 4 == 0)
				sResult += ",";
			sResult += sID.substring(i, i + 1);
		}
		return sResult;
	}

	/**
	 * Returns true when registration is still needed. This is the case when SN.TXT is absent or
	 * its decoded content is not exactly the current product ID.
	 */
	boolean ForRegistration() throws ZZZException {
		boolean bResult = false;

		File f = new File(sSN_FN);
		if (!f.exists()) {
			bResult = true;
		} else {
			String sSN = "";
			try {
				RandomAccessFile raf = new RandomAccessFile(f, "r");
				long lLen = raf.length();
				// An empty file or a read failure leaves sSN empty. Crypt then returns "", which
				// never equals the non-empty product ID, so the result is true.
				if (lLen > 0) {
					byte[] bSN = new byte[(int) lLen];
					raf.read(bSN);
					sSN = new String(bSN);
				}
				raf.close();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			String sSND = Crypt("D", sSN, sKey2);
			if (!sSND.equals(MakePID())) {
				bResult = true;
			}
		}

		return bResult;
	}

	boolean CheckForRegistration(String sFN) {
		boolean bResult = false;
		System.getProperty("user.dir");
		File f = new File(sFN);

		if (f.exists()) {
			long tLM = f.lastModified();
			long tNow = (new Date()).getTime();
			// Integer division truncates at each step, so an age of 29 days and 23 hours counts as
			// 29 days and does not reach 30.
			long tSecs = (tNow - tLM) / 1000;
			long tMins = tSecs / 60;
			long tHours = tMins / 60;
			long tDays = tHours / 24;
			if (tDays >= lDays)
				bResult = true;
		}
		return bResult;
	}

	void MakeRegistration() {
		String sPID = "";
		String sCPID = "";
		String sPK = "";

		sPID = MakePID();
		sCPID = SetCommas(Crypt("E", sPID, sKey1));
		GetRegKeyDialog grk = new GetRegKeyDialog(sCPID, null, true);
		// The key is stored only when the dialog's id flag is set; otherwise SN.TXT is left as it
		// was.
		if (grk.id) {
			sPK = grk.getPK();
			File f = new File(sSN_FN);
			try {
				f.createNewFile();
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				raf.write(sPK.getBytes());
				raf.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

}
