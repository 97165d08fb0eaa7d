/*
 * Checks CertificateUtils both through pure-Java parsing and through FSXMLP11Crypt handles. The
 * same test certificate is read each way, and its dates, subject, common name, DER bytes and
 * digests are compared with what X509Certificate and MessageDigest compute. The JNI checks decode
 * the PEM into a numeric handle, pass it to the helpers and free it in a finally block.
 */
package com.fenmedor.util.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmedor.crypto.FSXMLP11Crypt;
import com.fenmedor.testutil.Programs;
import com.fenmedor.testutil.Res;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateUtilsTest {

	@TempDir
	Path dir;

	@Test
	void mainPrintsTheCertificate() throws Exception {
		// On a Unix-like file system this drive-letter path is not absolute, so resolve nests it
		// under the temp directory. That directory is the first argument of Programs.run, and main
		// reads the copied certificate there.
		Path cer = dir.resolve("D:/ESB_RA_KEY/ESB_RA_KEY.cer");
		Files.createDirectories(cer.getParent());
		Files.copy(Res.file("crypto/alice.crt").toPath(), cer);
		String out = Programs.run(dir.toFile(), java.util.List.of(), CertificateUtils.class.getName()).out;
		X509Certificate x = CertificateUtils.readFileToCertificate(Res.file("crypto/alice.crt"));
		assertTrue(out.contains("Subject:C=TW\nO=Acme\nCN=Alice\n"), out);
		assertTrue(out.contains("CN:Alice\n"), out);
		// The dates are printed as milliseconds since the epoch, so they are compared with
		// getTime.
		assertTrue(out.contains("NotBefore Timestamp:" + x.getNotBefore().getTime() + "\n"), out);
		assertTrue(out.contains("NotAfter Timestamp:" + x.getNotAfter().getTime() + "\n"), out);
		String sha1 = FSXMLP11Crypt.toHexString(MessageDigest.getInstance("SHA-1").digest(x.getEncoded()));
		assertTrue(out.contains("Digest:" + sha1), out);
	}

	@Test
	void readingCertificateFilesLeavesNoFileOpen() throws Exception {
		// Counts the process's open file descriptors through the Linux /proc file system, before
		// and after the reads.
		Path fds = Path.of("/proc/self/fd");
		long before;
		try (Stream<Path> s = Files.list(fds)) {
			before = s.count();
		}
		for (int i = 0; i < 20; i++) {
			CertificateUtils.readFileToCertificate(Res.file("crypto/alice.crt"));
			CertificateUtils.readFileToCertificate(Res.file("crypto/alice.crt"), "SUN");
		}
		try (Stream<Path> s = Files.list(fds)) {
			// Forty reads would add about forty descriptors if each left its file open; the margin
			// of ten leaves room for descriptors opened elsewhere in the JVM.
			assertTrue(s.count() < before + 10);
		}
	}

	@Test
	void jniHelpersReadTheCertificate() throws Exception {
		String pem = Res.text("crypto/alice.crt");
		X509Certificate x = CertificateUtils.readByteArrayToCertificate(pem.getBytes());
		byte[] der = x.getEncoded();
		assertArrayEquals(der, CertificateUtils.transBase64PEMtoByteAryDer(pem));
		String body = pem.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "");
		// The DER conversion accepts the Base64 body with or without the BEGIN and END lines.
		assertArrayEquals(der, CertificateUtils.transBase64PEMtoByteAryDer(body));

		FSXMLP11Crypt fs = new FSXMLP11Crypt();
		// A non-zero handle refers to the decoded certificate until XFreeHandle releases it.
		int h = fs.XDecodeObject(1, pem.getBytes(), FSXMLP11Crypt.FS_FLAG_BASE64_DECODE);
		try {
			assertArrayEquals(der, CertificateUtils.transBase64PEMtoByteAryDer(CertificateUtils.transJNICertToBase64(h)));
			assertEquals(x.getNotBefore(), CertificateUtils.getCertNotBeforeByJNI(h));
			assertEquals(x.getNotAfter(), CertificateUtils.getCertNotAfterByJNI(h));
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(der);
			assertArrayEquals(sha1, CertificateUtils.getCertDigestByJNI(h));
			// getCertDigestByJNI gives the SHA-1 digest whether it is given a handle or the PEM
			// text.
			assertArrayEquals(sha1, CertificateUtils.getCertDigestByJNI(pem));
			assertArrayEquals(MessageDigest.getInstance("MD5").digest(der), fs.XCertGetDigest(h, FSXMLP11Crypt.FS_ALGOR_MD5));
			assertEquals("C=TW\nO=Acme\nCN=Alice", CertificateUtils.getSubjectFromX509CertByJNI(h));
			assertEquals("Alice", CertificateUtils.getCommonNameFromX509CertByJNI(h));
		} finally {
			fs.XFreeHandle(h);
		}
		int other = fs.XDecodeObject(1, Res.text("crypto/other.crt").getBytes(), FSXMLP11Crypt.FS_FLAG_BASE64_DECODE);
		// For the other test certificate the common name comes back as an empty string rather than
		// null.
		assertEquals("", CertificateUtils.getCommonNameFromX509CertByJNI(other));
		// Undecodable input gives handle 0, and the reason is read afterwards through
		// GetErrorCode.
		assertEquals(0, fs.XDecodeObject(1, "junk".getBytes(), FSXMLP11Crypt.FS_FLAG_BASE64_DECODE));
		assertEquals(FSXMLP11Crypt.FS_RTN_INVALID_CERT, fs.GetErrorCode());
	}
}
