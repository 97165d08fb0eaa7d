/*
 * Unchecked exception that carries only a message text, so callers need not declare it.
 */
package com.fenmedor.util.codec;

/**
 * 编码异常。
 */
public class EncoderException extends RuntimeException {

	private static final long serialVersionUID = 5880185764390542404L;

	public EncoderException(String pMessage) {
		super(pMessage);
	}
	
}
