/*
 * Command-line tool that passes argv[4] to PKCS7Sign with the certificate file argv[5] and the key
 * file argv[2], using password argv[3]; argv[0] and argv[1] are only echoed. It first decodes the
 * private key with the password and stops if that yields 0. It then prints either the signed
 * string or the error code.
 */
package com.fenmedor.tool;

import com.fenmedor.crypto.FSXMLP11Crypt;

import java.io.FileInputStream;
import java.io.IOException;

public class sc_genkey {
	public static void main(String[] argv) throws IOException{
		System.out.println("argv的長度:"+argv.length);
		for(int i=0;i<argv.length;i++){
			// 密碼不輸出
			System.out.println(i+":"+(i==3 ? "****" : argv[i]));
		}
		// Fewer than six arguments throws ArrayIndexOutOfBoundsException here, after the echo
		// loop.
		String sKeyFile = argv[2];
		String sPass = argv[3];
		String sData = argv[4];
		String sCertFile = argv[5];
		// gsSIGN_CERT : 把憑證放到字串
		FileInputStream fis = new FileInputStream(sCertFile);
		byte[] buf = new byte[fis.available()];
		fis.read(buf);
		fis.close();
		String gsSIGN_CERT = new String(buf);

		// gsSIGN_KEY : 把私密鑰放到字串
		fis = new FileInputStream(sKeyFile);
		byte[] key = new byte[fis.available()];
		fis.read(key);
		fis.close();
		String gsSIGN_KEY = new String(key);
		System.out.println("KEY length:" + key.length);
		// 建立 FSXMLP11Crypt 物件
		FSXMLP11Crypt p11Crypt = new FSXMLP11Crypt();
		// 第一次使用時要解密私密鑰
		int ihPriKey = p11Crypt.XDecodeObject(FSXMLP11Crypt.FS_TYPE_PRIVATEKEY,key, FSXMLP11Crypt.FS_FLAG_BASE64_DECODE, sPass.getBytes());
		// A zero handle is treated as failure and stops the tool before signing.
		if (ihPriKey == 0) { // 解不開, 表示密碼錯誤
			System.out.println("Decrypt key fail!");
			return;
		}
		
		String sSigndata = p11Crypt.PKCS7Sign(gsSIGN_CERT, gsSIGN_KEY, sPass,0, sData.getBytes(),0);
		
		// A null or empty result counts as failure, and only then is GetErrorCode queried.
		if (sSigndata == null || sSigndata.isEmpty()) {
			int giErrorCode = p11Crypt.GetErrorCode();
			System.out.println("ErrorCode:"+giErrorCode);
		}else{
			System.out.println("Signdata:"+sSigndata);
		}
	}
}
