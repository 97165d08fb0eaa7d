/*
 * Derives an 8-byte DES key from a password in two passes. The UTF-8 bytes, zero-padded to whole
 * blocks, are folded into 56 bits and spread into a first key. That key then acts as both key and
 * IV for DES-CBC over the same padded bytes, and the last cipher block, parity-fixed again, is
 * returned.
 */
package com.fenmedor.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 由口令生成DES密钥，采用RFC 3961 第6.2节的 string-to-key（不加盐）。
 */
public class DES {

	/**
	 * 参数保留，不影响结果。
	 */
	public DES(boolean flag) {
	}

	/**
	 * 把口令转换为8字节、奇校验的DES密钥。
	 * @param pass 口令，按UTF-8取字节。
	 * @return 8字节密钥。
	 */
	public byte[] transStringToKey(String pass) {
		byte[] src = pass.getBytes(StandardCharsets.UTF_8);
		byte[] s = new byte[(src.length + 7) / 8 * 8];
		System.arraycopy(src, 0, s, 0, src.length);
		// 折叠：每块取各字节低7位成56位，偶数块反转后异或
		long fold = 0;
		boolean odd = true;
		for (int off = 0; off < s.length; off += 8) {
			long bits = 0;
			for (int i = 0; i < 8; i++) {
				bits = (bits << 7) | (s[off + i] & 0x7f);
			}
			if (!odd) {
				// Long.reverse puts the 56 used bits at the top in reverse order and >>> 8 brings
				// them down, so bit 0 ends at bit 55.
				bits = Long.reverse(bits) >>> 8;
			}
			odd = !odd;
			fold ^= bits;
		}
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Takes seven bits per byte from the top, shifted left to leave the low bit for
			// parity.
			key[i] = (byte) (((fold >>> (7 * (7 - i))) & 0x7f) << 1);
		}
		correct(key);
		try {
			// DES-CBC校验值：以该密钥为密钥和IV加密，取最后一块
			Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
			byte[] enc = cipher.doFinal(s);
			System.arraycopy(enc, enc.length - 8, key, 0, 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		correct(key);
		return key;
	}

	/**
	 * 设置奇校验位，弱密钥与0xF0异或。
	 */
	private static void correct(byte[] key) {
		for (int i = 0; i < 8; i++) {
			int b = key[i] & 0xfe;
			// For example, 0x06 has two ones, so it becomes 0x07.
			key[i] = (byte) (b | ((Integer.bitCount(b) & 1) ^ 1));
		}
		try {
			if (DESKeySpec.isWeak(key, 0)) {
				// 0xF0 flips four bits, so the odd parity set above is kept.
				key[7] ^= (byte) 0xf0;
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

}
