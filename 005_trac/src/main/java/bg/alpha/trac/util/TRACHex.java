/*
 * Converts text of hexadecimal digit pairs to bytes, and a byte back to two uppercase hex digits.
 * The constructor stores only adjacent digit pairs, and toOctet combines each stored pair into one
 * byte, high digit first.
 */
package bg.alpha.trac.util;

public class TRACHex {
	ByteBuffer digits;

	public TRACHex(byte[] input) throws TRACFormatException {
		digits = new ByteBuffer();
		int i = 0;
		// Digits count only in adjacent pairs: a hex digit followed by whitespace is dropped, and
		// the last byte is never checked alone, so the trailing "F" in "1E F" is ignored.
		while (i < input.length - 1) {
			if (isHex(input[i])) {
				if (isHex(input[(++i)])) {
					digits.add(input[(i - 1)]);
					digits.add(input[(i++)]);
				}
			} else if (!Character.isWhitespace((char)input[(i++)]))
				throw new TRACFormatException();
		}
	}

	public byte[] get() {
		return digits.get();
	}

	public static byte[] findHex(byte octet) {
		byte[] hex = new byte[2];
		// Treat the octet as unsigned so values above 0x7F map to two hex digits
		byte first = (byte)((octet & 0xFF) / 16);
		byte second = (byte)((octet & 0xFF) % 16);
		hex[0] = hexLookUp(first);
		hex[1] = hexLookUp(second);
		return hex;
	}

	private static byte hexLookUp(byte input) {
		if ((input >= 0) && (input <= 9))
			return (byte)(48 + input);
		return (byte)(65 + (input - 10));
	}

	public static boolean isHex(byte test) {
		if (Character.isDigit((char)test)) {
			return true;
		}
		if (((test >= 65) && (test <= 70)) || ((test >= 97) && (test <= 102)))
			return true;
		return false;
	}

	/**
	 * Assumes a valid hex digit; lowercase and uppercase letters both map to 10 to 15.
	 */
	public static byte toOctet(byte hex) {
		if (Character.isDigit((char)hex))
			return (byte)(hex - 48);
		if (hex >= 97)
			return (byte)(hex - 97 + 10);
		return (byte)(hex - 65 + 10);
	}

	public byte[] toOctet() {
		ByteBuffer temp = new ByteBuffer();
		int i = 0;
		while (i < digits.size() - 1) {
			// The byte cast wraps values above 127: 'F','4' gives 240, stored as -16, plus 4 is
			// -12, the byte 0xF4.
			byte octet = (byte)(toOctet(digits.get(i++)) * 16);
			octet = (byte)(octet + toOctet(digits.get(i++)));
			temp.add(octet);
		}
		return temp.get();
	}

	public static void main(String[] args) {
		String i1 = "  F4 3C 55  D1 10  1E F";
		try {
			TRACHex h1 = new TRACHex(i1.getBytes());
			byte[] h1out = h1.get();
			for (int i = 0; i < h1out.length; i++) {
				System.out.print((char)h1out[i]);
				if (i % 2 != 0)
					System.out.println();
			}
			byte[] h1oct = h1.toOctet();
			for (int j = 0; j < h1oct.length; j++)
				System.out.println((char)h1oct[j]);
		}
		catch (TRACFormatException e)
		{
		}
	}
}
