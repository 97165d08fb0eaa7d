package com.fenmedor.util.security;

import com.fenmedor.util.codec.Base64Utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密工具,采用的默认算法为 "DES/ECB/PKCS5Padding".
 * 
 */
public class DESUtils {
	/**
	 * ECB takes no IV, so the key alone decrypts. PKCS5 padding rounds up to whole 8-byte blocks,
	 * so 5 bytes encrypt to 8 and 8 bytes encrypt to 16.
	 */
	public static final String ALGO_DEFAULT = "DES/ECB/PKCS5Padding";

	public static byte[] toDESKey(String str) {
		DES des = new DES(false);
		return des.transStringToKey(str);
	}
	
	/**
	 * DES加密。
	 * @param key 密钥原始字节。
	 * @param data 数据。
	 * @return 数据DES加密后的字节。
	 * @throws GeneralSecurityException
	 */
	public static byte[] encrypt(byte[] key,byte[] data) throws GeneralSecurityException {
		SecretKeySpec newkspec = new SecretKeySpec(key, "DES");
		// Each call gets its own Cipher because one instance must not be shared across threads.
		Cipher cipher = Cipher.getInstance(ALGO_DEFAULT);
		cipher.init(Cipher.ENCRYPT_MODE, newkspec);
		return cipher.doFinal(data);
	}
	
	/**
	 * DES解密。
	 * @param key 密钥原始字节。
	 * @param data 被解密的数据。
	 * @return 数据DES解密后的原始字节。
	 * @throws GeneralSecurityException
	 */
	public static byte[] decrypt(byte[] key,byte[] data) throws GeneralSecurityException {
		SecretKeySpec newkspec = new SecretKeySpec(key, "DES");
		Cipher cipher = Cipher.getInstance(ALGO_DEFAULT);
		cipher.init(Cipher.DECRYPT_MODE, newkspec);
		// Input that is not a multiple of 8 bytes, or a wrong key, usually fails here with a
		// GeneralSecurityException.
		return cipher.doFinal(data);
	}

	/**
	 * DES使用密码加密数据。
	 * @param pass 密码，会被转换为8字节密钥。
	 * @param data 原始数据。
	 * @return 加密后数据。
	 * @throws GeneralSecurityException
	 */
	public static byte[] encryptByPass(String pass,byte[] data) throws GeneralSecurityException {
		return encrypt(toDESKey(pass),data);
	}
	
	public static byte[] encryptByPassFromBase64(String pass,String data) throws GeneralSecurityException {
		// Returns raw ciphertext, not Base64.
		return encrypt(toDESKey(pass),Base64Utils.decode(data));
	}
	
	/**
	 * DES使用密码解密数据。
	 * @param pass 密码，会被转换为8字节密钥。
	 * @param data 加密后数据。
	 * @return 原始数据。
	 * @throws GeneralSecurityException
	 */
	public static byte[] decryptByPass(String pass,byte[] data) throws GeneralSecurityException {
		return decrypt(toDESKey(pass),data);
	}

	public static byte[] decryptByPassFromBase64(String pass,String data) throws GeneralSecurityException {
		return decrypt(toDESKey(pass),Base64Utils.decode(data));
	}

}
