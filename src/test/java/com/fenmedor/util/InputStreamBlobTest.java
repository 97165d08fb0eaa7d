/*
 * Checks that InputStreamBlob holds a stream's bytes and reads and searches them with 1-based
 * positions.
 */
package com.fenmedor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class InputStreamBlobTest {

	@Test
	void readsAndSearchesTheBytes() throws Exception {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			// Values cycle from 0 to 250, so any pattern recurs every 251 bytes.
			data[i] = (byte) (i % 251);
		}
		InputStreamBlob blob = new InputStreamBlob(new ByteArrayInputStream(data));
		assertEquals(10000, blob.length());
		assertArrayEquals(new byte[] {0, 1, 2}, blob.getBytes(1, 3));
		// Reading past the end is clipped: positions 9999 and 10000 hold 209 and 210.
		assertArrayEquals(new byte[] {(byte) 209, (byte) 210}, blob.getBytes(9999, 5));
		assertArrayEquals(data, blob.getBinaryStream().readAllBytes());

		assertEquals(4, blob.position(new byte[] {3, 4, 5}, 1));
		// From position 5, the next 3,4,5 starts at index 254, which is reported as 255.
		assertEquals(255, blob.position(new byte[] {3, 4, 5}, 5));
		assertEquals(-1, blob.position(new byte[] {5, 4}, 1));
		InputStreamBlob pattern = new InputStreamBlob(new ByteArrayInputStream(new byte[] {(byte) 250, 0, 1}));
		assertEquals(251, blob.position(pattern, 1));
		assertEquals(-1, blob.position(new InputStreamBlob(new ByteArrayInputStream(new byte[] {1, 1})), 1));
	}
}
