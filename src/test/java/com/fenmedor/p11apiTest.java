/*
 * Tests p11api against a software token in a folder that is rebuilt before each test. The folder
 * gets a known PIN file, and the other.key/other.crt pair is filed as sign.key and sign.crt, so
 * the label sign names that pair. Private state, the Session field and the static refcount, is
 * read by reflection.
 */
package com.fenmedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenmedor.crypto.FSXMLP11Crypt;
import com.fenmedor.testutil.Res;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The software token lies in the folder P11_TOKEN_DIR names (set by the build: target/p11token). */
class p11apiTest {

	private static final int CKR_PIN_INCORRECT = 0xA0;
	private static final byte[] DATA = "token data 資料".getBytes(StandardCharsets.UTF_8);
	private Path token;

	@BeforeEach
	void layToken() throws Exception {
		token = Path.of(System.getenv("P11_TOKEN_DIR"));
		Files.createDirectories(token);
		// Rewriting the PIN every time undoes the change made in changePin, so test order does not
		// matter.
		Files.writeString(token.resolve("pin"), "1234\n");
		Files.copy(Res.file("crypto/other.key").toPath(), token.resolve("sign.key"), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Res.file("crypto/other.crt").toPath(), token.resolve("sign.crt"), StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	void sessionAndLogin() throws Exception {
		p11api p11 = new p11api();
		Field session = p11api.class.getDeclaredField("Session");
		session.setAccessible(true);
		assertEquals(0, p11.SessionInit());
		assertNotEquals(0, session.getInt(p11));
		assertEquals(0, p11.Login("1234"));
		assertEquals(CKR_PIN_INCORRECT, p11.Login("4321"));
		assertEquals(0, p11.Logout());
		assertEquals(0, p11.SessionFinal());
		assertEquals(0, session.getInt(p11));
	}

	@Test
	void aFailedInitIsNotCountedSoTheNextInstanceInitsAgain() throws Exception {
		Field refcount = p11api.class.getDeclaredField("refcount");
		refcount.setAccessible(true);
		// Earlier tests may leave instances alive; collecting up to ten times lets their release
		// bring refcount back to 0.
		for (int i = 0; i < 10 && refcount.getInt(null) != 0; i++) {
			collect();
		}
		assertEquals(0, refcount.getInt(null));
		Path away = token.resolveSibling("p11token.away");
		// With the token folder moved away, construction must fail; the finally puts the folder
		// back for later tests.
		Files.move(token, away);
		try {
			assertThrows(RuntimeException.class, p11api::new);
			collect();
			// The failed construction must not be counted, so the next instance tries to
			// initialise again and fails the same way.
			assertEquals(0, refcount.getInt(null));
			assertThrows(RuntimeException.class, p11api::new);
		} finally {
			Files.move(away, token);
		}
	}

	@SuppressWarnings("removal")
	private static void collect() {
		System.gc();
		// runFinalization is marked for removal in the JDK, hence the suppression above.
		System.runFinalization();
	}

	@Test
	void changePin() {
		p11api p11 = new p11api();
		assertEquals(CKR_PIN_INCORRECT, p11.ChangePin("0000", "5678"));
		// An empty new PIN is refused with a code other than CKR_PIN_INCORRECT.
		assertEquals(0xA2, p11.ChangePin("1234", ""));
		assertEquals(0, p11.ChangePin("1234", "5678"));
		assertEquals(0, p11.Login("5678"));
		assertEquals(CKR_PIN_INCORRECT, p11.Login("1234"));
	}

	@Test
	void signWithTheLabelsKey() {
		p11api p11 = new p11api();
		String p7 = p11.Sign("sign", "1234", DATA, 0);
		FSXMLP11Crypt crypt = new FSXMLP11Crypt();
		assertEquals(FSXMLP11Crypt.FS_RTN_SUCCESS, crypt.PKCS7Verify(0, p7, null, null, 0, 0));
		assertNull(p11.Sign("sign", "bad", DATA, 0));
		assertEquals(CKR_PIN_INCORRECT, p11.GetErrorCode());
		// A label with no key on the token yields null and a nonzero error.
		assertNull(p11.Sign("nolabel", "1234", DATA, 0));
		assertNotEquals(0, p11.GetErrorCode());
	}

	@Test
	void decryptWhatWasEnvelopedForTheLabel() {
		// The envelope is made for the token's sign.crt, so the token key under label sign opens
		// it.
		String enc = new FSXMLP11Crypt().PKCS7Encrypt(token.resolve("sign.crt").toString(), DATA, 0);
		p11api p11 = new p11api();
		assertArrayEquals(DATA, p11.Decrypt("sign", "1234", enc));
		assertNull(p11.Decrypt("sign", "bad", enc));
		assertEquals(CKR_PIN_INCORRECT, p11.GetErrorCode());
	}
}
