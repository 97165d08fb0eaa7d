/*
 * Converts configured passwords between stored and plain forms. A "{bN}" prefix means N rounds of
 * Base64, "{DES}" means Base64 of DES/ECB ciphertext, and any other text is taken as plain.
 * getPass dispatches on the prefix, DES keys come from getKey, and main is a command-line tool
 * that produces the stored forms.
 */
package com.fenmedor.util.security;

import com.fenmedor.util.codec.Base64Utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于和数据库中的密码进行转换的类.
 * 配置格式为:{b1}ABCEF 或  {DES}
 * 
 */
public class PwdUtil {
	public final static int ENC_TYPE_DES = 1;
	public final static int ENC_TYPE_BASE64 = 7;
	/**
	 * Key text that getKey uses whenever the supplied pass is null or blank.
	 */
	private static String sHidenKey = "REPLACE_ME_KEY";

	/**
	 * 采用DES加密或解密私钥。
	 * 
	 * @param strPriPass
	 *            原始私钥字符串
	 * @param pass
	 *            口令
	 * @param bDoEnc
	 *            为true则私钥被加密，否则解密。
	 * @return 加密或解密后的私钥字符串。
	 * @throws GeneralSecurityException
	 */
	public static String encryptPriPassDES(String strPriPass, String pass, boolean bDoEnc)
			throws GeneralSecurityException 
	{
		byte[] deskey = getKey(pass);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		SecretKeySpec kspec = new SecretKeySpec(deskey, "DES");
		if (bDoEnc) {
			// 加密
			cipher.init(Cipher.ENCRYPT_MODE, kspec);
			// Encryption adds the "{DES}" prefix, but decryption expects it already stripped, as
			// getPass does.
			return "{DES}" + Base64Utils.encode(cipher.doFinal(strPriPass.getBytes()));
		}
		// 解密
		cipher.init(Cipher.DECRYPT_MODE, kspec);
		return new String(cipher.doFinal(Base64Utils.decode(strPriPass)));
	}

	/**
	 * 得到密钥。
	 * 
	 * @param pass
	 *            口令字符串。
	 * @return 密钥数据。
	 */
	public static byte[] getKey(String pass) {
		DES des = new DES(false);
		byte[] deskey = null;
		// A blank pass, including the empty key passed by getPass(String), falls back to the
		// built-in key text.
		if (pass == null || pass.trim().length() == 0) {
			deskey = des.transStringToKey(sHidenKey);
		} else {
			deskey = des.transStringToKey(pass);
		}
		return deskey;
	}

	/**
	 * 从配置的字符串得到明文。
	 * 
	 * @param strInPass
	 *            口令或配置，格式如"{b1}AD123dfe"、"{DES}..."或明文口令
	 * @return strPass 真实口令
	 */
	public static String getPass(String strInPass) {
		return getPass(strInPass, "");
	}

	/**
	 * 从配置的字符串得到明文。
	 * 
	 * @param strInPass
	 *            口令或配置，格式如"{b1}AD123dfe"、"{DES}..."或明文口令
	 * @param key
	 *            口令
	 * @return strPass 真实口令
	 */
	public static String getPass(String strInPass, String key) {
		String strPass = null;
		int iLoop = 1;
		try {
			if (strInPass.startsWith("{b")) {
				try {
					// Reads only one character as the round count: "{b3}abc" gives 3 and then
					// decodes "abc", while a non-digit keeps the count at 1.
					iLoop = Integer.parseInt(strInPass.substring(2, 3));
				} catch (Exception e) {
				}
				strPass = deBase64PriPass(strInPass.substring(4), iLoop);
			} else if (strInPass.startsWith("{DES}")) {
				strPass = encryptPriPassDES(strInPass.substring(5), key, false);
			} else {
				strPass = strInPass;
			}
		} catch (Exception e) {
			// Any exception from decoding or decryption returns the input unchanged.
			strPass = strInPass;
		}
		return strPass;
	}

	/**
	 * 将base64编码的口令再解码一次。
	 * 
	 * @param strInPass
	 *            口令
	 * @param iLoop
	 *            解码次数
	 * @return 再解码的口令。
	 */
	public static String deBase64PriPass(String strInPass, int iLoop) {
		String strPass = "";
		String strTepPass = strInPass;
		// Each round decodes the previous round's output, and an iLoop of 0 or less returns the
		// empty string.
		for (int i = 0; i < iLoop; i++) {
			strPass = new String(Base64Utils.decode(strTepPass.getBytes()));
			strTepPass = strPass;
		}
		return strPass;
	}

	/**
	 * 将口令Base64加密。
	 * 
	 * @param strInPass
	 *            原始口令
	 * @param iLoop
	 *            加密次数
	 * @return 编码后的口令。
	 */
	public static String getBase64Pass(String strInPass, int iLoop) {
		String strPass = "";
		String strTepPass = strInPass;
		for (int i = 0; i < iLoop; i++) {
			strPass = Base64Utils.encode(strTepPass.getBytes());
			strTepPass = strPass;
		}
		// Prefixes the round count so getPass can reverse it: "pw" with 2 rounds becomes "{b2}"
		// followed by Base64 applied twice.
		strPass = "{b" + iLoop + "}" + strPass;
		return strPass;
	}

	public static void ShowHelp()
	{
		System.out.println("Usage:  [-alg xxx] <[-e \"YOUR PASSWORD\"] | [-v]>");
		System.out.println("  -alg: [b5|b3|des]");
		System.out.println("  -e: specify the password as the argument after '-e' flag");		
		System.out.println("  -v: see the version of this program");
		System.out.println("Example1: -e \"bad dog\"");
		System.out.println("Example2: -v");		
		// Every help display ends the process with status 1.
		System.exit(1);
	}
	
	public static void main(String args[]) throws GeneralSecurityException
	{
		// Decrypts and prints a fixed sample with a null key, so the built-in key text is used,
		// before any argument is read.
		System.out.println(getPass("{DES}ZDWq0sOFKG4=", null));
		if(args.length < 1)
			ShowHelp();
		
		int argNow=0;
		// Without -alg the password is Base64 encoded once, as {b1}.
		int iEncType=PwdUtil.ENC_TYPE_BASE64;
		int iBase64Loop=1;	
		if(args[argNow].equals("-alg"))
		{
			if(args.length < argNow+2)
				ShowHelp();
			String type = args[argNow+1];
			if(type.startsWith("b"))
			{
				iEncType=PwdUtil.ENC_TYPE_BASE64;
				// Takes one digit after 'b', so "b3" gives 3 rounds, and a missing or non-digit
				// character keeps 1.
				try {iBase64Loop = Integer.parseInt(type.substring(1, 2));}
				catch(Exception e){}
			}
			else if(type.equals("des"))
			{
				iEncType=PwdUtil.ENC_TYPE_DES;
			}
			else
				ShowHelp();
			argNow += 2;
		}

		String sPass = null;
		String sBeforeEncPass = "";
		if(args.length <= argNow)
			ShowHelp();
		if(args[argNow].equals("-e"))
		{
			if(args.length < argNow+2)
				ShowHelp();			
			else
			{
				sBeforeEncPass = args[argNow+1];
				try
				{
					// DES output is produced later, after the optional -key argument has been
					// read.
					if(iEncType == PwdUtil.ENC_TYPE_BASE64)
						sPass = PwdUtil.getBase64Pass(sBeforeEncPass, iBase64Loop);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.exit(2);
				}
			}			
		}
		else if(args[argNow].equals("-v"))
		{
			System.out.println("Version: 2009-6-22");
			System.exit(2);
		}
		else
			ShowHelp();
		
		String sKey = null;
		if(iEncType == PwdUtil.ENC_TYPE_DES)
		{
			// Skips "-e" and its value to reach an optional "-key" pair.
			argNow += 2;
			if(args.length > argNow)
			if(args[argNow].equals("-key"))
			{
				if(args.length < argNow+2)
					ShowHelp();
				sKey = args[argNow+1];
			}
			// Without -key, sKey stays null and getKey falls back to the built-in key text.
			sPass = encryptPriPassDES(sBeforeEncPass, sKey, true);
		}

		System.out.println("Password is: "+ sPass);
	}
}
