/*
 * Static helpers that convert between primitives, strings and BigInteger using the standard
 * String.valueOf and parse methods, plus a routine that packs int bit positions into a byte
 * bitmap.
 */
package fenmedor.util.tools;

import java.math.BigInteger;

public final class Convert {

	public static final String toString(int val) {
		return String.valueOf(val);
	}
	public static final String toString(boolean val) {
		return String.valueOf(val);
	}
	public static final String toString(byte val) {
		return String.valueOf(val);
	}
	public static final String toString(char val) {
		return String.valueOf(val);
	}
	public static final String toString(long val) {
		return String.valueOf(val);
	}
	public static final String toString(double val) {
		return String.valueOf(val);
	}
	public static final String toString(float val) {
		return String.valueOf(val);
	}
	public static final String toString(byte[] val) {
		// Decodes using the platform default charset.
		return new String(val);
	}
	public static final String toString(BigInteger val) {
		return val.toString();
	}
	
	public static final int toInt(String val) {
		return Integer.parseInt(val);
	}
	public static final long toLong(String val) {
		return Long.parseLong(val);
	}
	public static final double toDouble(String val) {
		return Double.parseDouble(val);
	}
	public static final float toFloat(String val) {
		return Float.parseFloat(val);
	}
	public static final short toShort(String val) {
		return Short.parseShort(val);
	}
	public static final boolean toBoolean(String val) {
		// Gives true only for "true" in any letter case. Any other text, including null, gives
		// false.
		return Boolean.valueOf(val);
	}
	public static final byte toByte(String val) {
		return Byte.parseByte(val);
	}
	
	/**
	 * Each value is a bit position, and bits are numbered from the most significant bit of byte 0.
	 * For example, {0, 9} gives max 9 and two bytes. Bit 0 sets byte 0 to 0x80, and bit 9 sets
	 * byte 1 to 1 << 6, which is 0x40.
	 */
	public static final byte[] toByteArray(int[] val) {
		int max = -1;
		for (int i=0; i<val.length; i++) {
			if (max < val[i]) {
				max = val[i];
			}
		}
		// The array is sized by the largest value. An empty input leaves max at -1, and -1/8 + 1
		// is 1, so the result is one zero byte.
		byte[] buf = new byte[max/8 + 1];
		
		for (int i=0; i<val.length; i++) {
			int bit = val[i];
			int byt = bit/8;
			int off = bit%8;
			buf[byt] |= 1 << (7-off);
		}
		
		return buf;
	}
}
