/*
 * Holds signed decimal integers of any length as a sign flag plus a magnitude of ASCII digit
 * bytes. Public arithmetic methods settle the result sign, sending mixed-sign add and subtract to
 * each other, then hand copies of the digit arrays to static helpers that carry and borrow digit
 * by digit. Multiplication repeats addition with shifts, and division and remainder subtract the
 * divisor shifted by powers of ten, recursing on what is left. Static helpers convert between byte
 * text and int.
 */
package bg.alpha.trac.util;

public class TRACInteger {
	/**
	 * ASCII digit bytes with no high-order zeros; the value zero is an empty array.
	 */
	byte[] digits;
	boolean positive;
	public static final byte[] powersArray = {1, 10, 100};

	public TRACInteger(byte[] integer) throws TRACFormatException {
		positive = true;
		if (integer.length > 0) {
			byte b = integer[0];
			if (!Character.isDigit((char)b)) {
				if (b == 45)
					positive = false;
				else if (b != 43) {
					throw new TRACFormatException();
				}
				integer = TRACUtil.getBytes(integer, 1, integer.length - 1);
			}
		}

		int start = 0;
		while ((start < integer.length) && (integer[start] == 48)) {
			start++;
		}
		int len = integer.length - start;
		digits = new byte[len];
		// Digits are stored least significant first
		for (int i = start; i < integer.length; i++) {
			byte next = integer[i];
			if (!Character.isDigit((char)next)) {
				throw new TRACFormatException();
			}
			digits[(integer.length - 1 - i)] = next;
		}
	}

	private TRACInteger(boolean positive, byte[] digits) {
		this.positive = positive;
		this.digits = digits;
	}

	public int size() {
		return digits.length;
	}

	public boolean positive() {
		return positive;
	}

	public void negate() {
		if (positive)
			positive = false;
		else
			positive = true;
	}

	private byte[] getDigits() {
		byte[] tmp = new byte[digits.length];
		System.arraycopy(digits, 0, tmp, 0, digits.length);
		return tmp;
	}

	/**
	 * Reverses the digits back to most significant first and prefixes '-' when negative: digits
	 * {'0','2','1'} with positive false give "-120". Zero prints as 0 whatever the sign flag.
	 */
	public byte[] getInt() {
		if (digits.length == 0) {
			return new byte[] { '0' };
		}
		int cnt = 0;
		byte[] tmp;
		if (!positive) {
			tmp = new byte[digits.length + 1];
			tmp[(cnt++)] = 45;
		} else {
			tmp = new byte[digits.length];
		}
		int down = digits.length - 1;
		while (cnt < tmp.length) {
			tmp[(cnt++)] = digits[(down--)];
		}
		return tmp;
	}

	/**
	 * Mixed signs become a subtraction of magnitudes: 5 + -3 runs 5 - 3 = 2, and -5 + 3 runs 3 -
	 * 5, which gives -2.
	 */
	public TRACInteger add(TRACInteger sum) {
		if (positive()) {
			if (!sum.positive())
				return subtract(new TRACInteger(true, sum.getDigits()));
		} else if (sum.positive()) {
			return sum.subtract(new TRACInteger(true, getDigits()));
		}
		byte[] result = add(getDigits(), sum.getDigits());
		return new TRACInteger(positive(), result);
	}

	private static byte[] add(byte[] first, byte[] second) {
		if (first.length < second.length) {
			byte[] tmp = first;
			first = second;
			second = tmp;
		}
		byte[] result = new byte[first.length + 1];
		int carry = 0;
		int cnt = 0;
		while (cnt < second.length) {
			// Both digits are ASCII, so 96 removes two '0' offsets. For 95 + 7: 5+7 gives 2 carry
			// 1, 9 plus the carry gives 0 carry 1, and the final carry writes 1, giving 102.
			int tmp = first[cnt] + second[cnt] + carry - 96;
			if (tmp > 9)
				carry = 1;
			else
				carry = 0;
			result[(cnt++)] = (byte)(48 + tmp % 10);
		}
		while ((carry == 1) && (first.length > cnt)) {
			int tmp = first[cnt] + carry - 48;
			if (tmp > 9)
				carry = 1;
			else
				carry = 0;
			result[(cnt++)] = (byte)(48 + tmp % 10);
		}
		if (first.length > cnt) {
			System.arraycopy(first, cnt, result, cnt, first.length - cnt);
			cnt = first.length;
		} else if (carry == 1) {
			result[(cnt++)] = 49;
		}
		if (cnt < result.length)
			result = TRACUtil.getBytes(result, 0, cnt);
		return result;
	}

	public TRACInteger subtract(TRACInteger sub) {
		if (positive()) {
			if (!sub.positive())
				return add(new TRACInteger(true, sub.getDigits()));
		} else if (sub.positive()) {
			return add(new TRACInteger(false, sub.getDigits()));
		}
		boolean positive = positive();
		byte[] result;
		// If sub's magnitude is not smaller, the operands swap and the sign flips; equal
		// magnitudes give an empty, zero result.
		if (greaterThan(getDigits(), sub.getDigits())) {
			result = subtract(getDigits(), sub.getDigits());
		} else {
			result = subtract(sub.getDigits(), getDigits());
			positive = !positive;
		}
		return new TRACInteger(positive, result);
	}

	/**
	 * Requires first to be at least second in magnitude. For 102 - 7: 2-7 borrows to 5, 0-1
	 * borrows to 9, 1-1 gives 0, and trimming the high zero leaves 95.
	 */
	private static byte[] subtract(byte[] first, byte[] second) {
		byte[] result = new byte[first.length];
		int borrow = 0;
		int cnt = 0;
		while (cnt < second.length) {
			int tmp = first[cnt] - second[cnt] - borrow;
			if (tmp < 0) {
				borrow = 1;
				tmp += 10;
			} else {
				borrow = 0;
			}
			result[(cnt++)] = (byte)(48 + tmp);
		}
		while ((borrow == 1) && (first.length > cnt)) {
			int tmp = first[cnt] - borrow - 48;
			if (tmp < 0) {
				borrow = 1;
				tmp += 10;
			} else {
				borrow = 0;
			}
			result[(cnt++)] = (byte)(48 + tmp);
		}
		if (first.length > cnt) {
			System.arraycopy(first, cnt, result, cnt, first.length - cnt);
			cnt = first.length;
		}
		while ((cnt > 0) && (result[(cnt - 1)] == 48))
			cnt--;
		if (cnt < result.length)
			result = TRACUtil.getBytes(result, 0, cnt);
		return result;
	}

	public boolean greaterThan(TRACInteger other) {
		if (positive()) {
			if (!other.positive())
				return true;
		} else if (other.positive()) {
			return false;
		}
		// Of two negatives, the one with the smaller magnitude is greater.
		return positive() ? greaterThan(getDigits(), other.getDigits())
				: greaterThan(other.getDigits(), getDigits());
	}

	/**
	 * Compares magnitudes and relies on neither array having high-order zeros, since a longer
	 * array counts as larger without any digit check.
	 */
	private static boolean greaterThan(byte[] first, byte[] second) {
		if (first.length > second.length)
			return true;
		if (first.length == second.length) {
			int cnt = second.length;
			while (cnt > 0) {
				cnt--;
				if (first[cnt] != second[cnt])
					break;
			}
			// Equal lengths and digits leave cnt at 0 and return false, as do two empty arrays.
			if (cnt < first.length && first[cnt] > second[cnt])
				return true;
			return false;
		}
		return false;
	}

	public TRACInteger multiply(TRACInteger mult) {
		boolean pos = true;
		if (positive()) {
			if (!mult.positive())
				pos = false;
		} else if (mult.positive()) {
			pos = false;
		}
		byte[] result = multiply(getDigits(), mult.getDigits());
		return new TRACInteger(pos, result);
	}

	private static byte[] multiply(byte[] first, byte[] second) {
		if (first.length < second.length) {
			byte[] tmp = first;
			first = second;
			second = tmp;
		}
		int digit = second.length;
		byte[] result = ByteBuffer.EMPTY;
		// Takes the shorter number's digits from the most significant down, adds first to itself
		// that many times, and shifts by padding zeros at the low end; 12 x 3 sums 12 three times
		// to get 36.
		while (digit-- > 0) {
			int mult = second[digit] - 48;
			// A digit of 0 contributes nothing; a digit of 1 adds nothing here, so tmp stays first.
			byte[] tmp = mult == 0 ? ByteBuffer.EMPTY : first;
			while (--mult > 0) {
				tmp = add(tmp, first);
			}
			byte[] iter = new byte[tmp.length + digit];
			for (int i = 0; i < digit; i++) {
				iter[i] = 48;
			}
			System.arraycopy(tmp, 0, iter, digit, tmp.length);
			result = add(result, iter);
		}
		return result;
	}

	public TRACInteger divide(TRACInteger div) throws TRACFormatException {
		// A zero divisor has no quotient.
		if (div.size() == 0)
			throw new TRACFormatException();
		boolean pos = true;
		if (positive()) {
			if (!div.positive())
				pos = false;
		} else if (div.positive()) {
			pos = false;
		}
		byte[] result = divide(getDigits(), div.getDigits());
		return new TRACInteger(pos, result);
	}

	/**
	 * Long division by recursion: findDiv shifts the divisor to the dividend's size, cnt counts
	 * how often it fits, and that count becomes the digit at position power. For 95 / 7: 70 fits
	 * once, 25 / 7 gives 3, so the quotient is 13.
	 */
	private static byte[] divide(byte[] or, byte[] and) {
		if (greaterThan(and, or)) {
			return ByteBuffer.EMPTY;
		}
		byte[] tmp = findDiv(or, and);
		int power = tmp.length - and.length;
		int cnt = 0;
		byte[] firstTmp = tmp;
		byte[] oldTmp = tmp;
		// Counts the shifted divisor while its multiple does not exceed the dividend, so an exact
		// multiple counts too.
		while (!greaterThan(tmp, or)) {
			cnt++;
			oldTmp = tmp;
			tmp = add(oldTmp, firstTmp);
		}

		byte[] result = new byte[power + 1];
		result[power] = ((byte)(cnt + 48));
		byte[] ret = divide(subtract(or, oldTmp), and);

		System.arraycopy(ret, 0, result, 0, ret.length);
		// Positions the recursive quotient does not reach become zeros, so 700 / 7 writes 1 at
		// position 2 and fills the rest to give 100.
		for (int i = ret.length; i < power; i++) {
			result[i] = 48;
		}
		return result;
	}

	/**
	 * Requires the dividend to be at least the divisor. Pads the divisor with low-order zeros to
	 * the dividend's length and drops one if that overshoots: 70 exceeds 25, so 7 is used.
	 */
	private static byte[] findDiv(byte[] or, byte[] and) {
		int power = or.length - and.length;
		byte[] tmp = new byte[and.length + power];
		for (int i = 0; i < power; i++) {
			tmp[i] = 48;
		}
		System.arraycopy(and, 0, tmp, power, and.length);
		if (greaterThan(tmp, or)) {
			tmp = TRACUtil.getBytes(tmp, 1, tmp.length - 1);
			power--;
		}
		return tmp;
	}

	public TRACInteger remainder(TRACInteger div) throws TRACFormatException {
		if (div.size() == 0)
			throw new TRACFormatException();
		boolean pos = true;
		if (positive()) {
			if (!div.positive())
				pos = false;
		} else if (div.positive()) {
			pos = false;
		}
		byte[] result = remainder(getDigits(), div.getDigits());
		return new TRACInteger(pos, result);
	}

	/**
	 * Subtracts the last multiple of the shifted divisor that stayed below the dividend, then
	 * recurses. For 25 % 7 the multiples 7, 14, 21 stay below 25, leaving 4; 14 % 7 leaves 7,
	 * which the next pass reduces to zero.
	 */
	private static byte[] remainder(byte[] or, byte[] and) {
		if (greaterThan(and, or)) {
			return or;
		}
		byte[] tmp = findDiv(or, and);
		byte[] firstTmp = tmp;
		byte[] oldTmp = tmp;
		while (greaterThan(or, tmp)) {
			oldTmp = tmp;
			tmp = add(oldTmp, firstTmp);
		}

		byte[] rem = subtract(or, oldTmp);
		return remainder(rem, and);
	}

	/**
	 * An optional leading '+' or '-' is allowed; an empty array or a lone sign also passes.
	 */
	public static boolean isInt(byte[] digits) {
		if (digits.length > 0) {
			byte b = digits[0];
			if (!Character.isDigit((char)b)) {
				if ((b != 45) && (b != 43))
					return false;
				digits = TRACUtil.getBytes(digits, 1, digits.length - 1);
			}
		}
		for (int i = 0; i < digits.length; i++) {
			byte b = digits[i];
			if (!Character.isDigit((char)b)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Strips a leading '+' and leaves the rest to Integer.parseInt, which throws
	 * NumberFormatException for other text or out-of-range values; an empty array fails at N[0].
	 */
	public static int parseInt(byte[] N) {
		if (N[0] == 43)
			N = TRACUtil.getBytes(N, 1, N.length - 1);
		return Integer.parseInt(new String(N));
	}

	public static byte[] parseBytes(int N) {
		return String.valueOf(N).getBytes();
	}

	public static void main(String[] args) {
		byte h = 104;

		System.out.println(new String(parseBytes(h)));
	}
}
