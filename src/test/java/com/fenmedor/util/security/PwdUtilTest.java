/*
 * Runs PwdUtil's main in a separate JVM with various options and takes the encoded password from
 * its output. It then checks that getPass reverses it, using the algorithm tag in braces at its
 * start.
 */
package com.fenmedor.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmedor.testutil.Programs;

import org.junit.jupiter.api.Test;

class PwdUtilTest {

	private static String password(String out) {
		// Takes the first line carrying the marker; orElseThrow fails the test if main printed
		// none.
		String line = out.lines().filter(l -> l.startsWith("Password is: ")).findFirst().orElseThrow();
		return line.substring("Password is: ".length());
	}

	@Test
	void base64ThreeRoundsAndBack() throws Exception {
		Programs.Result r = Programs.run(PwdUtil.class.getName(), "-alg", "b3", "-e", "bad dog");
		String pass = password(r.out);
		assertEquals("{b3}V1cxR2EwbEhVblphZHowOQ==", pass);
		// getPass reads the {b3} tag to know how many Base64 rounds to undo.
		assertEquals("bad dog", PwdUtil.getPass(pass));
	}

	@Test
	void withoutAlgorithmBase64Once() throws Exception {
		Programs.Result r = Programs.run(PwdUtil.class.getName(), "-e", "bad dog");
		// Without -alg the encoding is tagged {b1}.
		assertEquals("{b1}YmFkIGRvZw==", password(r.out));
	}

	@Test
	void desWithKeyAndBack() throws Exception {
		Programs.Result r = Programs.run(PwdUtil.class.getName(), "-alg", "des", "-e", "bad dog", "-key", "k1");
		String pass = password(r.out);
		assertTrue(pass.startsWith("{DES}"), r.out);
		assertEquals("bad dog", PwdUtil.getPass(pass, "k1"));
		// A wrong key returns different text rather than throwing.
		assertNotEquals("bad dog", PwdUtil.getPass(pass, "k2"));
	}

	@Test
	void versionAndUsage() throws Exception {
		Programs.Result v = Programs.run(PwdUtil.class.getName(), "-v");
		assertTrue(v.out.contains("Version: 2009-6-22"), v.out);
		// -v exits with code 2, while no arguments prints usage and exits with 1.
		assertEquals(2, v.exit);
		Programs.Result u = Programs.run(PwdUtil.class.getName());
		assertTrue(u.out.contains("Usage:"), u.out);
		assertEquals(1, u.exit);
	}
}
