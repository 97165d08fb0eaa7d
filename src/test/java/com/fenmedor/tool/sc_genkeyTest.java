/*
 * Runs the sc_genkey program in its own JVM and checks its signature with the openssl command,
 * which must be on the path.
 */
package com.fenmedor.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmedor.testutil.Programs;
import com.fenmedor.testutil.Res;
import com.fenmedor.util.codec.Base64Utils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class sc_genkeyTest {

	@TempDir
	Path dir;

	private Programs.Result run(String pass) throws Exception {
		// The arguments in order are a, b, the key file, the passphrase, the text to sign and the
		// certificate file.
		return Programs.run(sc_genkey.class.getName(), "a", "b", Res.file("crypto/alice.key").getPath(), pass,
				"hello signed world", Res.file("crypto/alice.crt").getPath());
	}

	@Test
	void signsWhatOpensslVerifies() throws Exception {
		String out = run("pass1234").out;
		// Keeps the first line starting with Signdata: and drops that 9-character prefix, leaving
		// Base64 DER.
		String sig = out.lines().filter(l -> l.startsWith("Signdata:")).findFirst().orElseThrow().substring(9);
		Path der = dir.resolve("sig.p7");
		Files.write(der, Base64Utils.decode(sig));
		// -noverify checks the signature but not the certificate chain, and the embedded text is
		// printed on success.
		Process p = new ProcessBuilder("openssl", "smime", "-verify", "-noverify", "-inform", "DER", "-in",
				der.toString()).redirectErrorStream(true).start();
		String verified = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), verified);
		assertTrue(verified.contains("hello signed world"), verified);
		assertTrue(out.contains("3:****"), out);
	}

	@Test
	void wrongPasswordCannotOpenTheKey() throws Exception {
		assertTrue(run("nope").out.contains("Decrypt key fail!"));
	}
}
