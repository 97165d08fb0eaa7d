/*
 * Encrypts and decrypts bytes with a DES cipher in ECB mode with PKCS5 padding, through the
 * standard javax.crypto Cipher API. The key comes either straight from the caller or from a
 * password passed through DES.transStringToKey. The password variants only derive the key and
 * delegate to encrypt or decrypt.
 */
package fenmedor.util.security;

import com.fenmedor.util.codec.Base64Utils;
import com.fenmedor.util.security.DES;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {

	public static final String ALGO_DEFAULT = "DES/ECB/PKCS5Padding";
	
	public static byte[] toDESKey(String pass) {
		DES des = new DES(false);
		return des.transStringToKey(pass);
	}

	/**
	 * Each call builds a fresh Cipher, so no cipher state is shared between calls. A key the
	 * provider rejects for DES surfaces as a GeneralSecurityException.
	 */
	public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		SecretKeySpec newkspec = new SecretKeySpec(key, "DES");
		Cipher cipher = Cipher.getInstance(ALGO_DEFAULT);
		cipher.init(Cipher.ENCRYPT_MODE, newkspec);
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		SecretKeySpec newkspec = new SecretKeySpec(key, "DES");
		Cipher cipher = Cipher.getInstance(ALGO_DEFAULT);
		cipher.init(Cipher.DECRYPT_MODE, newkspec);
		return cipher.doFinal(data);
	}

	public static byte[] encryptByPass(String pass, byte[] data) throws GeneralSecurityException {
		return encrypt(toDESKey(pass), data);
	}
	
	/**
	 * The Base64 input is decoded first and the decoded bytes are encrypted; the result is
	 * returned as raw bytes.
	 */
	public static byte[] encryptByPassFromBase64(String pass, String data) throws GeneralSecurityException {
		return encrypt(toDESKey(pass), Base64Utils.decode(data));
	}

	
	public static byte[] decryptByPass(String pass, byte[] data) throws GeneralSecurityException {
		return decrypt(toDESKey(pass), data);
	}

	public static byte[] decryptByPassFromBase64(String pass, String data) throws GeneralSecurityException {
		return decrypt(toDESKey(pass), Base64Utils.decode(data));
	}
	
}
