/*
 * Converts between text of ASCII '0' and '1' digits and raw bytes. The constructor keeps only
 * complete eight-digit groups, and toOctet packs each group into one byte with the first digit
 * most significant. findBinary expands one byte back into eight digits. AND, OR, XOR and NEG
 * combine single eight-digit groups digit by digit, while toOctet and findBinary share one
 * power-of-two table built on first use.
 */
package bg.alpha.trac.util;

public class TRACBinary {
	private static byte[] powerArray;
	ByteBuffer digits;
	
	/**
	 * Digits may be split by whitespace, so "0 01 111 00" yields the group 00111100; any other
	 * byte throws, and a final group of fewer than eight digits is dropped.
	 */
	public TRACBinary(byte[] input) throws TRACFormatException {
		digits = new ByteBuffer();
		int count = 0;
		while(count < input.length) {
			byte[] tmp = new byte[8];
			int i = 0;
			while(i < 8 && count < input.length) {
				byte b = input[(count++)];
				if (isBinary(b))
					tmp[(i++)] = b;
				else if (!Character.isWhitespace((char)b)) {
					throw new TRACFormatException();
				}
			}
			if (i == 8)
				digits.add(tmp);
		}
	}

	/**
	 * 48 and 49 are the ASCII codes of '0' and '1'.
	 */
	public static boolean isBinary(byte b) {
		if ((b != 48) && (b != 49))
			return false;
		return true;
	}

	public byte[] get() {
		return digits.get();
	}

	public byte[] getFirst() {
		return digits.get(0, 8);
	}

	/**
	 * Each operand must be exactly eight ASCII binary digits, else TRACFormatException; OR, XOR
	 * and NEG apply the same checks.
	 */
	public static byte[] AND(byte[] first, byte[] second)
			throws TRACFormatException {
		if ((first.length != 8) || (second.length != 8))
			throw new TRACFormatException();
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++) {
			if ((!isBinary(first[i])) || (!isBinary(second[i])))
				throw new TRACFormatException();
			if ((first[i] == 49) && (second[i] == 49))
				result[i] = 49;
			else
				result[i] = 48;
		}
		return result;
	}

	public static byte[] OR(byte[] first, byte[] second)
			throws TRACFormatException {
		if ((first.length != 8) || (second.length != 8))
			throw new TRACFormatException();
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++) {
			if ((!isBinary(first[i])) || (!isBinary(second[i])))
				throw new TRACFormatException();
			if ((first[i] == 48) && (second[i] == 48))
				result[i] = 48;
			else
				result[i] = 49;
		}
		return result;
	}

	public static byte[] XOR(byte[] first, byte[] second)
			throws TRACFormatException {
		if ((first.length != 8) || (second.length != 8))
			throw new TRACFormatException();
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++) {
			if ((!isBinary(first[i])) || (!isBinary(second[i])))
				throw new TRACFormatException();
			if (first[i] != second[i])
				result[i] = 49;
			else
				result[i] = 48;
		}
		return result;
	}

	public static byte[] NEG(byte[] first) throws TRACFormatException {
		if (first.length != 8)
			throw new TRACFormatException();
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++) {
			if (!isBinary(first[i]))
				throw new TRACFormatException();
			if (first[i] == 48)
				result[i] = 49;
			else
				result[i] = 48;
		}
		return result;
	}

	/**
	 * The table is built on the first call; power must be 0 to 7.
	 */
	private static byte powers(int power) {
		if (powerArray == null) {
			powerArray = new byte[8];
			powerArray[0] = 1;
			// Fills indices 0 to 7 with 1, 2, 4, ..., 64 and, for the top bit, (byte)128 = -128.
			for (int i = 1; i < 8; i++) {
				powerArray[i] = ((byte)(powerArray[(i - 1)] * 2));
			}
		}
		return powerArray[power];
	}

	public byte[] toOctet() {
		ByteBuffer results = new ByteBuffer();
		byte ascii = 0;
		int count = 0;
		// count is the position within the current group, so the first digit weighs 2^7 and the
		// eighth 2^0; "01100001" gives 64+32+1 = 97. A leading 1 adds -128, so "10000001" wraps to
		// -127, the byte 0x81.
		for (int i = 0; i < digits.size(); i++) {
			count++;
			byte next = digits.get(i);
			if (next == 49)
				ascii = (byte)(ascii + powers(8 - count));
			if (count == 8) {
				results.add(ascii);
				count = 0;
				ascii = 0;
			}
		}
		return results.get();
	}

	public static byte[] findBinary(byte octet) {
		int len = 7;
		byte[] binary = new byte[8];
		// The leading digit is the sign bit; the loop below finds the other seven.
		if (octet < 0)
			binary[0] = 49;
		else
			binary[0] = 48;
		octet &= 0x7F;
		// len runs 6 down to 0, filling positions 1 to 7 with weights 64 down to 1; 'a' (97) gives
		// 01100001.
		while (len > 0) {
			len--;
			byte power = powers(len);
			if (octet >= power) {
				binary[(7 - len)] = 49;
				octet -= power;
			} else {
				binary[(7 - len)] = 48;
			}
		}
		return binary;
	}

	public static void main(String[] args) {
		String i1 = "0 01 111 00 0000 1 0 10 1 00110000 000001010";
		try {
			TRACBinary h1 = new TRACBinary(i1.getBytes());
			byte[] h1out = h1.get();
			System.out.println(new String(h1out));
			byte[] h1oct = h1.toOctet();
			System.out.println(new String(h1oct));
		} catch (TRACFormatException e) {
		}
		System.out.println(new String(findBinary((byte)'a')));
	}
}
