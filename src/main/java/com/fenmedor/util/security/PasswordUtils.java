package com.fenmedor.util.security;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 
 * 提供以下功能：<p>
 * 1，把人类可读密码转换为加密算法使用的密钥字节，IV，MAC Key<p>
 * <p>
 * 支持PKCS12规范中的密钥派生算法<p>
 * 
 */
public final class PasswordUtils {
	private static final int KEY_ID = 1;

	private static final int IV_ID = 2;

	private static final int MAC_ID = 3;

	public static final int MAC_KEY_LENGTH = 20;

	/**
	 * 盐的字节长度
	 */
	public static final int SALT_LEN = 8;

	/**
	 * Returns outlen bytes. The same password, salt, iter and digest always give the same bytes,
	 * and KEY, IV and MAC differ only by id.
	 */
	public static byte[] transPBEPasswordToKeyBytes(String digestAlgor,char[] password, byte[] salt, int iter, int outlen)
			throws NoSuchAlgorithmException 
	{
		return transPBEPasswordToBytes(digestAlgor,password, salt, iter, outlen, KEY_ID);
	} // End of transPBEPasswordToKeyBytes

	public static byte[] transPBEPasswordToIVBytes(String digestAlgor,char[] password, byte[] salt, int iter, int outlen)
			throws NoSuchAlgorithmException 
	{
		return transPBEPasswordToBytes(digestAlgor,password, salt, iter, outlen, IV_ID);
	} // End of transPBEPasswordToIVBytes

	public static byte[] transPBEPasswordToMACBytes(String digestAlgor,char[] password, byte[] salt, int iter, int outlen)
			throws NoSuchAlgorithmException 
	{
		return transPBEPasswordToBytes(digestAlgor,password, salt, iter, outlen, MAC_ID);
	} // End of transPBEPasswordToMACBytes

	private static byte[] transPBEPasswordToBytes(String digestAlgor,char[] password, byte[] salt, int iter, int outlen,
			int id) throws NoSuchAlgorithmException 
	{
		if (password == null) {
			throw new NullPointerException("password can't be null");
		}
		// convert the password to a null-terminated string of bytes
		byte[] passBytes = new byte[password.length * 2 + 2];
		for (int i = 0; i < password.length; i++) {
			passBytes[i * 2] = (byte) (password[i] >> 8);
			passBytes[i * 2 + 1] = (byte) password[i];
		}
		passBytes[password.length * 2] = (byte) 0;
		passBytes[password.length * 2 + 1] = (byte) 0;

		MessageDigest md = MessageDigest.getInstance(digestAlgor);
		// v stays 64 whatever digest is named.
		int v = 64; // The digest blocksize v is 64 bytes, i.e., 512 bits
		int u = md.getDigestLength();
		// Step 1
		byte[] diversifier = new byte[v];
		Arrays.fill(diversifier, (byte) id);

		// Step 2
		int slen = v * ((salt.length + v - 1) / v);
		int plen;
		if (passBytes.length == 0) {
			plen = 0;
		} else {
			plen = v * ((passBytes.length + v - 1) / v);
		}
		byte[] input = new byte[slen + plen];
		// copy in the salt
		for (int i = 0; i < slen; i++) {
			input[i] = salt[i % salt.length];
		}
		// copy in the password
		for (int i = 0; i < plen; i++) {
			input[i + slen] = passBytes[i % passBytes.length];
		}
		// Step 3
		// The resulting key bits:
		byte[] result = new byte[outlen];

		int computeLength = 0;
		// Iteratively compute A
		while (true) {
			md = MessageDigest.getInstance(digestAlgor);
			md.update(diversifier);
			md.update(input);
			byte[] b = md.digest();
			// iter counts total hashes per block, so an iter of 1 or less hashes once.
			for (int j = 1; j < iter; j++) {
				md = MessageDigest.getInstance(digestAlgor);
				b = md.digest(b);
			}

			// assemble the results
			int usedLength = ((outlen - computeLength) > b.length) ? b.length : (outlen - computeLength);
			System.arraycopy(b, 0, result, computeLength, usedLength);
			computeLength += usedLength;
			if (computeLength >= outlen) {
				return result;
			}
			// Compute new input
			// beginning of step 6
			// 1) Concatenate copies of A to a string B
			byte[] bb = new byte[v];
			for (int j = 0; j < bb.length; j++) {
				bb[j] = b[j % u];
			}
			// 2) Interpret B, I0, I1, and I_k as unsigned big-endian
			// integers of length v. Modify I_j to
			// be the v low-order bits of (I_j + B + 1). This step
			// only makes sense if v is less
			// than or equal to u.
			BigInteger b_integer = new BigInteger(1, bb);
			b_integer = b_integer.add(BigInteger.ONE);

			for (int j = 0; j < input.length; j += v) {
				byte[] Icurr = new byte[v];
				System.arraycopy(input, j, Icurr, 0, v);
				BigInteger curr_I_integer = new BigInteger(1, Icurr);
				curr_I_integer = curr_I_integer.add(b_integer);
				// toByteArray can give 65 bytes, from a carry or a sign byte; dropping the first
				// keeps the low 64 bytes. A shorter result is left-padded with zeros.
				byte[] bCurr = curr_I_integer.toByteArray();
				if (bCurr.length == v) {
					System.arraycopy(bCurr, 0, input, j, v);
				} else if (bCurr.length > v) {
					System.arraycopy(bCurr, 1, input, j, v);
				} else {
					// This is a tricky situation where the length of the
					// contents
					// of I_curr integer (converted to byte array) is less
					// than the expected length v
					int toBeSkipLength = j + (v - bCurr.length);
					Arrays.fill(input, j, toBeSkipLength, (byte) 0);
					System.arraycopy(bCurr, 0, input, toBeSkipLength, bCurr.length);
				}
			}
		}
	} // End of transPBEPasswordToBytes
}
