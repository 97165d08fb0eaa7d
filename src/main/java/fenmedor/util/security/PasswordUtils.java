package fenmedor.util.security;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * PasswordUtils implements PBE password to key conversion as described in PKCS
 * #12. PKCS #12 described the recommended conversion from passwords to keys,
 * ivs and hmac keys.
 * 
 */

public final class PasswordUtils {

	public static final int MAC_KEY_LENGTH = 20;
	public static final int SALT_LEN = 8;

	// used for key generation
	private static final int KEY_ID = 1;
	private static final int IV_ID = 2;
	private static final int MAC_ID = 3;

	public static byte[] PBEPasswordToKeyBytes(String digestAlgor,
			char[] password, byte[] salt, int iter, int outlen)
			throws NoSuchAlgorithmException {
		return PBEPasswordToBytes(digestAlgor, password, salt, iter, outlen,
				KEY_ID);
	}

	public static byte[] PBEPasswordToIVBytes(String digestAlgor,
			char[] password, byte[] salt, int iter, int outlen)
			throws NoSuchAlgorithmException {
		return PBEPasswordToBytes(digestAlgor, password, salt, iter, outlen,
				IV_ID);
	}

	public static byte[] PBEPasswordToMACBytes(String digestAlgor,
			char[] password, byte[] salt, int iter, int outlen)
			throws NoSuchAlgorithmException {
		return PBEPasswordToBytes(digestAlgor, password, salt, iter, outlen,
				MAC_ID);
	}

	/**
	 * Convert a password to a key, IV or MAC key as per PKCS #12.
	 * 
	 * @param digestAlgor
	 *            the digest algorithm that will be used for digest ops
	 * @param password
	 *            the password to use
	 * @param salt
	 *            the salt to randomize the key/IV
	 * @param iter
	 *            the number of iterations to use
	 * @param outlen
	 *            the number of bytes to generate
	 * @param id
	 *            value indicating the type of value to generate
	 */
	private static byte[] PBEPasswordToBytes(String digestAlgor,
			char[] password, byte[] salt, int iter, int outlen, int id)
			throws NoSuchAlgorithmException {

		if (password == null) {
			throw new NullPointerException("password can't be null");
		}

		// copy the password and append a zero char at the end
		byte[] pwd = new byte[password.length * 2 + 2];

		// Each char becomes two big-endian bytes, then a two-byte zero terminator follows, so "ab"
		// becomes 00 61 00 62 00 00.
		for (int i = 0; i != password.length; i++) {
			pwd[i * 2] = (byte) (password[i] >> 8);
			pwd[i * 2 + 1] = (byte) password[i];
		}
		pwd[password.length * 2] = 0x0;
		pwd[password.length * 2 + 1] = 0x0;

		MessageDigest md = MessageDigest.getInstance(digestAlgor);

		// The block size is fixed at 64 bytes whatever digestAlgor is.
		int blockSize = 64;
		int digestLength = md.getDigestLength();

		// Construct a string consisting of ID repeated blockSize times

		byte[] diversifier = new byte[blockSize];

		Arrays.fill(diversifier, (byte) id);
	
		// Fill a buffer with repeated salt followed by repeated password,
		// each padded up to a multiple of blockSize.

		int saltLength = blockSize * ((salt.length + blockSize - 1) / blockSize);
		int passwordLength;
		if (pwd.length == 0) {
			passwordLength = 0;
		} else {
			// Rounded up to whole blocks, so a 10-char password gives 22 bytes and fills 64.
			passwordLength = blockSize
					* ((pwd.length + blockSize - 1) / blockSize);
		}

		byte[] buffer = new byte[saltLength + passwordLength];

		// Repeats the salt to fill saltLength, so an 8-byte salt is copied eight times. An empty
		// salt gives length 0 and is skipped.
		for (int i = 0; i != saltLength; i++) {
			buffer[i] = salt[i % salt.length];
		}

		for (int i = 0; i != passwordLength; i++) { 
			buffer[i + saltLength] = pwd[i % pwd.length];
		}

		int required = outlen;
		byte[] result = new byte[required];

		int len = 0;
		byte[] bytes;

		while (true) {

			md = MessageDigest.getInstance(digestAlgor);
			md.update(diversifier);
			md.update(buffer);

			byte[] digest = md.digest();

			// The first hash counts as one iteration, so an iter of 1 or less hashes once.
			for (int i = 1; i < iter; i++) {

				md = MessageDigest.getInstance(digestAlgor);
				digest = md.digest(digest);

			}

			// Only the bytes still needed are copied. With a 20-byte digest and an outlen of 24,
			// the rounds copy 20 and then 4.
			int copy = ((len + digest.length) < required) ? digest.length
					: (required - len);

			System.arraycopy(digest, 0, result, len, copy);

			len += copy;

			if (len >= required) {

				return result;

			} else {
			
				bytes = new byte[blockSize];
				// The digest is repeated to fill one block and increased by one. That value is
				// added to every block of buffer, which the next round hashes.
				for (int i = 0; i != blockSize; i++) {
					bytes[i] = digest[i % digestLength];
				}

				BigInteger digestBig = new BigInteger(1, bytes);
				digestBig = digestBig.add(BigInteger.ONE);

				// add digestBig to each blockSize chunk of the buffer
				for (int i = 0; i < buffer.length; i += blockSize) {
					byte[] chunk = new byte[blockSize];
					System.arraycopy(buffer, i, chunk, 0, blockSize);

					BigInteger a = new BigInteger(1, chunk);

					a = a.add(digestBig);

					bytes = a.toByteArray();

					// The sum is kept modulo 2^512. A 65-byte result carries an extra leading byte
					// that is dropped, and a shorter one is left-padded with zeros.
					if (bytes.length == blockSize) {
						System.arraycopy(bytes, 0, buffer, i, blockSize);
					} else if (bytes.length > blockSize) {
						System.arraycopy(bytes, 1, buffer, i, blockSize);
					} else {
						int off = i + (blockSize - bytes.length);
						Arrays.fill(buffer, i, off, (byte) 0);
						System
								.arraycopy(bytes, 0, buffer, off,
										bytes.length);
					}
				}

			}
		}
	}
}
