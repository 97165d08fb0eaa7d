/*
 * Form-encodes a string as UTF-8 via URLEncoder, rethrowing the checked
 * UnsupportedEncodingException as EncoderException with only its message.
 */
package com.fenmedor.util.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * application/x-www-form-urlencoded 编码，字符集为UTF-8。
 */
public final class URLCodec {

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EncoderException(e.getMessage());
		}
	}

}
