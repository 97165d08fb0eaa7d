/*
 * Tests FSXMLP11Crypt on PEM and key files from the resources. It covers signing and verifying in
 * attached, detached and certificate-less forms, the signer data left after a verify, error codes
 * after failures, and the envelope round trip. JUnit makes a fresh test instance, and so a fresh
 * crypt, per test.
 */
package com.fenmedor.crypto;

import static com.fenmedor.crypto.FSXMLP11Crypt.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenmedor.testutil.Res;
import com.fenmedor.util.codec.Base64Utils;
import com.fenmedor.util.security.CertificateUtils;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

class FSXMLP11CryptTest {

	/**
	 * Mixes ASCII and CJK text so the signed bytes include multi-byte UTF-8.
	 */
	private static final byte[] TEXT = "signed text 簽章".getBytes(StandardCharsets.UTF_8);
	private final FSXMLP11Crypt crypt = new FSXMLP11Crypt();

	private String sign(String cert, String key, String pass, int flag) throws Exception {
		return crypt.PKCS7Sign(Res.text(cert), Res.text(key), pass, 0, TEXT, flag);
	}

	@Test
	void signVerifyAndSigner() throws Exception {
		String p7 = sign("crypto/alice.crt", "crypto/alice.key", "pass1234", 0);
		assertNotNull(p7);
		assertEquals(FS_RTN_SUCCESS, crypt.PKCS7Verify(0, p7, null, null, 0, new Date()));
		byte[] der = CertificateUtils.readFileToCertificate(Res.file("crypto/alice.crt")).getEncoded();
		// After a successful verify the instance exposes the signer: raw DER from the X variants
		// and Base64 text from the Get variants, each checked against the same bytes.
		assertArrayEquals(der, crypt.XGetSignerCert());
		assertArrayEquals(der, Base64Utils.decode(crypt.GetSignerCert()));
		assertArrayEquals(crypt.XGetSignerInfo(), Base64Utils.decode(crypt.GetSignerInfo()));

		String detached = sign("crypto/alice.crt", "crypto/alice.key", "pass1234", FS_FLAG_DETACHMSG);
		// A detached signature carries no content, so the signed bytes are passed back in, and
		// other bytes must fail.
		assertEquals(FS_RTN_SUCCESS, crypt.PKCS7Verify(0, detached, TEXT, null, 0, (Date) null));
		assertEquals(FS_RTN_BAD_SIGNATURE, crypt.PKCS7Verify(0, detached, "other".getBytes(), null, 0, (Date) null));
		String noCert = sign("crypto/alice.crt", "crypto/alice.key", "pass1234", FS_FLAG_CERT_NOATTACH);
		assertEquals(FS_RTN_PKCS7_NO_CERTIFICATE, crypt.PKCS7Verify(0, noCert, null, null, 0, 0));
		assertEquals(FS_RTN_INVALID_PKCS7, crypt.PKCS7Verify(0, "bm90IGEgcGtjczc=", null, null, 0, 0));
	}

	@Test
	void verifyAtATimeChecksTheSignersValidity() throws Exception {
		String p7 = sign("crypto/old.crt", "crypto/alice.key", "pass1234", 0);
		// old.crt is paired with alice.key, and only the check time changes: inside, after, then
		// before the certificate's validity.
		assertEquals(FS_RTN_SUCCESS, crypt.PKCS7Verify(0, p7, null, null, 0, new Date(960000000000L)));
		assertEquals(FS_RTN_CERT_EXPIRED, crypt.PKCS7Verify(0, p7, null, null, 0, new Date()));
		assertEquals(FS_RTN_CERT_NOT_YET_VALID, crypt.PKCS7Verify(0, p7, null, null, 0, new Date(900000000000L)));
	}

	@Test
	void signingFailures() throws Exception {
		// Each failure returns null and sets a distinct code: a wrong passphrase, a key not
		// matching the certificate, then certificate text that is not a certificate.
		assertNull(sign("crypto/alice.crt", "crypto/alice.key", "wrong", 0));
		assertEquals(FS_RTN_INVALID_KEY, crypt.GetErrorCode());
		assertNull(sign("crypto/alice.crt", "crypto/other.key", "", 0));
		assertEquals(FS_RTN_UNMATCH_CERT_KEY, crypt.GetErrorCode());
		assertNull(crypt.PKCS7Sign("no cert", Res.text("crypto/other.key"), "", 0, TEXT, 0));
		assertEquals(FS_RTN_INVALID_CERT, crypt.GetErrorCode());
	}

	@Test
	void envelopeRoundTrip() throws Exception {
		String cert = Res.file("crypto/alice.crt").getPath();
		// Encryption and decryption take file paths rather than PEM text, and a different key pair
		// cannot open the envelope.
		String p7 = crypt.PKCS7Encrypt(cert, TEXT, 0);
		assertArrayEquals(TEXT, crypt.PKCS7Decrypt(cert, Res.file("crypto/alice.key").getPath(), "pass1234", p7, 0));
		assertNull(crypt.PKCS7Decrypt(Res.file("crypto/other.crt").getPath(), Res.file("crypto/other.key").getPath(),
				"", p7, 0));
		assertEquals(FS_RTN_DECRYPT_ERROR, crypt.GetErrorCode());
	}

	@Test
	void nativeSignerSigns() throws Exception {
		NativeSigner signer = new NativeSigner();
		String p7 = signer.Sign(Res.text("crypto/alice.crt"), Res.text("crypto/alice.key"), "pass1234", TEXT, 0);
		// NativeSigner output must verify with the Java verifier, and a bad passphrase must leave
		// a nonzero error code.
		assertEquals(FS_RTN_SUCCESS, crypt.PKCS7Verify(0, p7, null, null, 0, 0));
		assertNull(signer.Sign(Res.text("crypto/alice.crt"), Res.text("crypto/alice.key"), "bad", TEXT, 0));
		assertNotEquals(0, signer.GetErrorCode());
	}

	@Test
	void hexString() {
		// Output is lower-case with two digits per byte, and 0xff prints as ff rather than as a
		// sign-extended value.
		assertEquals("0aff7f00", FSXMLP11Crypt.toHexString(new byte[] {0x0a, (byte) 0xff, 0x7f, 0}));
	}
}
