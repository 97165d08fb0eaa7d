package com.fenmedor.util.codec;

/**
 * Checked exception raised when input cannot be decoded; carries only a message.
 */
public class DecoderException extends Exception {

	public DecoderException(String pMessage) {
		super(pMessage);
	}
}
