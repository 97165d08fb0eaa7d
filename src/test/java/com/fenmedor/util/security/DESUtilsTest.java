/*
 * Checks DESUtils in this package against its copy in fenmedor.util.security. A password string
 * turns into an 8-byte DES key, data encrypted by one copy decrypts with the other, the Base64
 * variants decode their input first, and a wrong password raises an error.
 */
package com.fenmedor.util.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenmedor.util.codec.Base64Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class DESUtilsTest {

	private static final byte[] DATA = "secret payload 機密".getBytes(StandardCharsets.UTF_8);

	@Test
	void keyFollowsRfc3961StringToKey() {
		// A fixed expected key for a fixed input string pins the string-to-key derivation.
		assertEquals("cbc22fae235298e3",
				HexFormat.of().formatHex(DESUtils.toDESKey("passwordATHENA.MIT.EDUraeburn")));
	}

	@Test
	void roundTripsInBothPackages() throws Exception {
		byte[] enc = DESUtils.encryptByPass("pw", DATA);
		assertArrayEquals(DATA, DESUtils.decryptByPass("pw", enc));
		assertArrayEquals(DATA, fenmedor.util.security.DESUtils.decryptByPass("pw", enc));

		String b64 = Base64Utils.encode(DATA);
		// encryptByPassFromBase64 decodes its argument before encrypting, so enc2 holds encrypted
		// DATA and must be Base64-encoded again for the decrypt variants.
		byte[] enc2 = fenmedor.util.security.DESUtils.encryptByPassFromBase64("pw", b64);
		assertArrayEquals(DATA, DESUtils.decryptByPassFromBase64("pw", Base64Utils.encode(enc2)));
		assertArrayEquals(DATA, fenmedor.util.security.DESUtils.decryptByPassFromBase64("pw", Base64Utils.encode(enc2)));
	}

	@Test
	void wrongPasswordFails() throws Exception {
		byte[] enc = DESUtils.encryptByPass("right", DATA);
		// Both copies reject the wrong password with a GeneralSecurityException rather than
		// returning other bytes.
		assertThrows(GeneralSecurityException.class, () -> DESUtils.decryptByPass("wrong", enc));
		assertThrows(GeneralSecurityException.class, () -> fenmedor.util.security.DESUtils.decryptByPass("wrong", enc));
	}
}
