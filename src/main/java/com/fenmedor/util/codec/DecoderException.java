/*
 * Checked exception that carries only a message text, so callers must declare or catch it.
 */
package com.fenmedor.util.codec;

/**
 * 解码异常。
 */
public class DecoderException extends Exception {

	private static final long serialVersionUID = -3818563726592460885L;

	public DecoderException(String pMessage) {
		super(pMessage);
	}

}
