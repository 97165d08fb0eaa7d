/*
 * Checks FileUtils and StreamUtils by writing known bytes to temp files or in-memory streams and
 * reading them back as strings, bytes or decoded Base64, comparing each result with the source.
 */
package com.fenmedor.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileAndStreamUtilsTest {

	/**
	 * Mixes Chinese characters, ASCII and a newline, so a wrong charset or a dropped line break
	 * changes the result.
	 */
	private static final String TEXT = "中文 text\n第二行";

	@TempDir
	Path dir;

	@Test
	void writesAndReadsFiles() throws Exception {
		File big5 = dir.resolve("big5.txt").toFile();
		FileUtils.writeToFile(TEXT.getBytes(Charset.forName("BIG5")), big5);
		// The one-argument readFileToString is expected to decode these Big5 bytes back to the
		// text without a charset being named.
		assertEquals(TEXT, FileUtils.readFileToString(big5));
		assertArrayEquals(TEXT.getBytes(Charset.forName("BIG5")), FileUtils.readFileToByteArray(big5.getPath()));

		File utf8 = dir.resolve("utf8.txt").toFile();
		FileUtils.writeToFile(TEXT.getBytes(StandardCharsets.UTF_8), utf8.getPath());
		assertEquals(TEXT, FileUtils.readFileToString(utf8.getPath(), "UTF-8"));

		File b64 = dir.resolve("b64.txt").toFile();
		// Base64 split by CRLF line breaks; the read must skip the breaks to give the four bytes
		// below.
		FileUtils.writeToFile("AAEC\r\n/w==\r\n".getBytes(StandardCharsets.US_ASCII), b64);
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, FileUtils.readBase64FileToByteArray(b64));
	}

	@Test
	void readsStreams() throws Exception {
		byte[] utf8 = TEXT.getBytes(StandardCharsets.UTF_8);
		assertEquals(TEXT, StreamUtils.toString(new ByteArrayInputStream(utf8), "UTF-8"));
		assertArrayEquals(utf8, StreamUtils.toByteArray(new ByteArrayInputStream(utf8)));
		assertEquals(TEXT, StreamUtils.toString(new StringReader(TEXT)));
		assertEquals("ascii", StreamUtils.toString(new ByteArrayInputStream("ascii".getBytes())));
		// Null streams or readers raise NullPointerException rather than giving empty results.
		assertThrows(NullPointerException.class, () -> StreamUtils.toString((Reader) null));
		assertThrows(NullPointerException.class, () -> StreamUtils.toString((InputStream) null));
		assertThrows(NullPointerException.class, () -> StreamUtils.toByteArray(null));
	}
}
