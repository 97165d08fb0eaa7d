package com.fenmedor.util.codec;

/**
 * Checked exception raised when input cannot be encoded; carries only a message.
 */
public class EncoderException extends Exception {

	public EncoderException(String pMessage) {
		super(pMessage);
	}

}
