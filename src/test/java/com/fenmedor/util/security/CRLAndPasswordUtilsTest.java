/*
 * Checks CRLUtils against CRL files built for the test. It also checks both PasswordUtils copies,
 * one in this package and one in fenmedor.util.security, against fixed PKCS#12 derivation results
 * and against the JDK's own PBEWithSHA1AndDESede cipher. Both copies must give identical bytes for
 * each key, IV and MAC derivation.
 */
package com.fenmedor.util.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmedor.testutil.Res;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CRLAndPasswordUtilsTest {

	private static byte[] serial(int hex) {
		// BigInteger gives the shortest big-endian two's-complement form, so 0x1001 becomes the
		// two bytes 0x10 0x01, which is the form the serial lookup receives.
		return BigInteger.valueOf(hex).toByteArray();
	}

	@Test
	void crlListsRevokedSerialsButNotRemoveFromCrl() throws Exception {
		// test.crl (openssl ca): 0x1001 keyCompromise, 0x1002 removeFromCRL, 0x1003 no reason
		Set crl = CRLUtils.parseCrl2HashSet(new ByteArrayInputStream(Files.readAllBytes(Res.file("crl/test.crl").toPath())));
		// Three entries are listed, but the removeFromCRL one is left out of the set, so two
		// remain.
		assertEquals(2, crl.size());
		assertTrue(CRLUtils.isSerialRevoked(crl, serial(0x1001)));
		assertTrue(CRLUtils.isSerialRevoked(crl, serial(0x1003)));
		assertFalse(CRLUtils.isSerialRevoked(crl, serial(0x1002)));
		// A serial that was never listed is reported as not revoked.
		assertFalse(CRLUtils.isSerialRevoked(crl, serial(0x1000)));
		// empty.crl (openssl ca -gencrl): the same issuer, nothing revoked
		Set none = CRLUtils.parseCrl2HashSet(new ByteArrayInputStream(Files.readAllBytes(Res.file("crl/empty.crl").toPath())));
		// An empty revocation list yields a set in which no serial is found.
		assertFalse(CRLUtils.isSerialRevoked(none, serial(0x1001)));
	}

	@Test
	void pkcs12DerivationMatchesPublishedVectors() throws Exception {
		char[] smeg = "smeg".toCharArray();
		byte[] salt = HexFormat.of().parseHex("0A58CF64530D823F");
		byte[] key = HexFormat.of().parseHex("8AAAE6297B6CB04642AB5B077851284EB7128F1A2A7FBCA3");
		byte[] iv = HexFormat.of().parseHex("79993DFE048D3B76");
		// Each derivation takes the hash name, password, salt, iteration count and output length;
		// here it is one iteration giving 24 key bytes, 8 IV bytes and 20 MAC bytes.
		assertArrayEquals(key, PasswordUtils.transPBEPasswordToKeyBytes("SHA-1", smeg, salt, 1, 24));
		assertArrayEquals(key, fenmedor.util.security.PasswordUtils.PBEPasswordToKeyBytes("SHA-1", smeg, salt, 1, 24));
		assertArrayEquals(iv, PasswordUtils.transPBEPasswordToIVBytes("SHA-1", smeg, salt, 1, 8));
		assertArrayEquals(iv, fenmedor.util.security.PasswordUtils.PBEPasswordToIVBytes("SHA-1", smeg, salt, 1, 8));

		byte[] macSalt = HexFormat.of().parseHex("3D83C0E4546AC140");
		byte[] mac = HexFormat.of().parseHex("8D967D88F6CAA9D714800AB3D48051D63F73A312");
		assertArrayEquals(mac, PasswordUtils.transPBEPasswordToMACBytes("SHA-1", smeg, macSalt, 1, 20));
		assertArrayEquals(mac, fenmedor.util.security.PasswordUtils.PBEPasswordToMACBytes("SHA-1", smeg, macSalt, 1, 20));

		// A null password fails with NullPointerException in both copies instead of being treated
		// as empty.
		assertThrows(NullPointerException.class, () -> PasswordUtils.transPBEPasswordToKeyBytes("SHA-1", null, salt, 1, 8));
		assertThrows(NullPointerException.class,
				() -> fenmedor.util.security.PasswordUtils.PBEPasswordToKeyBytes("SHA-1", null, salt, 1, 8));
	}

	@Test
	void longPasswordDecryptsWhatTheJdkEncrypted() throws Exception {
		// PKCS#12 hashes the password as two bytes per character plus a two-byte terminator, so 40
		// characters give 82 bytes, more than one 64-byte SHA-1 block. The length assertion keeps
		// the test on that longer path.
		char[] pass = "a password of forty characters, not less".toCharArray();
		assertEquals(40, pass.length);
		byte[] salt = HexFormat.of().parseHex("0A58CF64530D823F");
		byte[] data = "PKCS#12 data".getBytes();
		// The JDK encrypts with 1000 iterations. Decrypting its output with the derived key and IV
		// succeeds only if each copy's derivation matches the JDK's.
		Cipher pbe = Cipher.getInstance("PBEWithSHA1AndDESede");
		pbe.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede").generateSecret(new PBEKeySpec(pass)),
				new PBEParameterSpec(salt, 1000));
		byte[] enc = pbe.doFinal(data);

		byte[][][] keyAndIv = {
				{ PasswordUtils.transPBEPasswordToKeyBytes("SHA-1", pass, salt, 1000, 24),
						PasswordUtils.transPBEPasswordToIVBytes("SHA-1", pass, salt, 1000, 8) },
				{ fenmedor.util.security.PasswordUtils.PBEPasswordToKeyBytes("SHA-1", pass, salt, 1000, 24),
						fenmedor.util.security.PasswordUtils.PBEPasswordToIVBytes("SHA-1", pass, salt, 1000, 8) } };
		for (byte[][] k : keyAndIv) {
			// Plain DESede in CBC mode returns the original data only when both the key and the IV
			// equal the JDK's; this is checked once for each copy.
			Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k[0], "DESede"), new IvParameterSpec(k[1]));
			assertArrayEquals(data, des.doFinal(enc));
		}
	}
}
