/*
 * Checks Base64Encoder against the JDK encoders, and the Convert helpers on small fixed inputs.
 */
package com.fenmedor.sphinx.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class CodecAndConvertTest {

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// Gives a repeatable pattern that includes negative bytes; for example, i = 0 gives
			// -100 and i = 3 gives 11.
			b[i] = (byte) (i * 37 - 100);
		}
		return b;
	}

	@Test
	void base64MatchesTheJdk() throws Exception {
		// Lengths 0 to 5 cover all three remainders mod 3, and so every padding case.
		for (int n = 0; n <= 5; n++) {
			assertEquals(Base64.getEncoder().encodeToString(bytes(n)), Base64Encoder.encode(bytes(n)));
		}
		// 57 bytes fill exactly one 76-character line, 114 fill two, and 200 leave a short last
		// line. Base64Encoder ends every line with a newline, the last one included, which the JDK
		// MIME encoder does not.
		for (int n : new int[] {57, 114, 200}) {
			String mime = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(bytes(n)) + "\n";
			assertEquals(mime, Base64Encoder.encode(bytes(n), 76));
			ByteArrayOutputStream lines = new ByteArrayOutputStream();
			Base64Encoder.encode(new ByteArrayInputStream(bytes(n)), lines, 76);
			assertEquals(mime, lines.toString());
		}
		byte[] big = bytes(1000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64Encoder.encode(new ByteArrayInputStream(big), out);
		assertEquals(Base64.getEncoder().encodeToString(big), out.toString());
		assertEquals("", Base64Encoder.encode(new byte[0], 76));
		// The JDK rounds a line length down to a multiple of 4, so a width of 10 must give
		// 8-character lines here too.
		assertEquals(Base64.getMimeEncoder(8, "\n".getBytes()).encodeToString(big) + "\n", Base64Encoder.encode(big, 10));
	}

	@Test
	void convertHelpers() {
		assertEquals("a b|c|d", Convert.toTokenString("a b\tc\n\nd", "|"));
		assertArrayEquals(new String[] {"a b", "c", "d"}, Convert.getTokens("a b\tc\r\fd"));
		assertEquals("it''s ''x''", Convert.toSQLString("it's 'x'"));
		assertEquals("a\\\"b\\\"", Convert.addSlash("a\"b\"", '"'));
		assertEquals("plain", Convert.addSlash("plain", '"'));
		byte[] bin = {0, 0x0f, (byte) 0xa0, (byte) 0xff, 0x7e};
		assertEquals("000FA0FF7E", new String(Convert.bin2Hex(bin)));
		assertArrayEquals(bin, Convert.hex2Bin("000FA0FF7E".getBytes()));
	}

	@Test
	void bitListsToBytes() {
		int[] bits = {0, 7, 9, 15};
		// Bits count from the most significant bit of each byte: 0 and 7 give 0x81, 9 and 15 give
		// 0x41, and 18 sits in a third byte as 0x20.
		byte[] expected = {(byte) 0x81, 0x41};
		assertArrayEquals(expected, com.fenmedor.util.tools.Convert.toByteArray(bits));
		assertArrayEquals(expected, fenmedor.util.tools.Convert.toByteArray(bits));
		assertArrayEquals(new byte[] {0, 0, 0x20}, com.fenmedor.util.tools.Convert.toByteArray(new int[] {18}));
		assertEquals("abc", com.fenmedor.util.tools.Convert.toString("abc".getBytes()));
		assertEquals("abc", fenmedor.util.tools.Convert.toString("abc".getBytes()));
	}
}
