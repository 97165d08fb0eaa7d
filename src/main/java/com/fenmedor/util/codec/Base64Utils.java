/*
 * Thin wrappers over two encoders: output comes from Base64Encoder, input goes through the JDK
 * MIME decoder.
 */
package com.fenmedor.util.codec;

import com.fenmedor.sphinx.util.Base64Encoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64编解码工具。解码时忽略换行等非Base64字符，可直接处理PEM正文和文件文本。
 */
public final class Base64Utils {

	/**
	 * 编码为不含换行的Base64文本。
	 */
	public static String encode(byte[] data) {
		return Base64Encoder.encode(data);
	}

	/**
	 * 解码Base64文本。
	 */
	public static byte[] decode(String data) {
		// ISO-8859-1 turns each char below 256 into one equal byte, so Base64 text reaches the
		// decoder unchanged.
		return decode(data.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * 解码Base64字节。
	 */
	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}

}
