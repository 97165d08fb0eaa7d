/*
 * Builds form-encoded request bodies for three SMS service calls (register, send a text, send a
 * push with a link) and posts each to a URL the caller gives, returning the reply text. Each body
 * starts with one leading pair written as given. Every further field goes through
 * checkURLValueString, which URL-encodes it and adds "&key=" in front. postMessage writes the body
 * and reads the reply. main runs register, then send, then push, and stops early when the register
 * reply is not a positive number.
 */
package com.fenmedor.util.tools;

import com.fenmedor.util.codec.Base64Utils;
import com.fenmedor.util.codec.URLCodec;
import com.fenmedor.util.io.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class SMSUtils {
	private static final String UTF8_ENCODING = "utf-8";
	private static final String BIG5_ENCODING = "big5";

	/**
	 * The bytes are Base64-encoded first, so any byte content becomes ASCII before URL encoding;
	 * null data gives an empty value.
	 */
	private static String checkURLValueChineseString(String key, byte[] data) {
		String value = "";
		if (data != null) {
			value = Base64Utils.encode(data);
		}
		return checkURLValueString(key, value);

	}

	private static String checkURLValueBytesValue(String key, byte[] data) {
		String value = "";
		if (data != null) {
			value = Base64Utils.encode(data);
		}
		return checkURLValueString(key, value);
	}

	private static String checkURLValueInteger(String key, int number) {
		String value = Integer.toString(number);
		return checkURLValueString(key, value);
	}

	private static String checkURLValueString(String key, String value) {
		// A null value still yields "&key=" with an empty value, so the field is always present in
		// the body.
		if (value == null) {
			value = "";
		} else {
			value = URLCodec.encode(value);
		}
		// The leading "&" lets callers append pairs directly after the first pair, which has no
		// prefix.
		return "&" + key + "=" + value;
	}

	private static String postMessage(String strUrl, String strMsg)
			throws IOException {
		URL url = new URL(strUrl);
		URLConnection connection = url.openConnection();
		BufferedReader in = null;
		try {
			// Output must be enabled before getOutputStream is called, or the connection cannot be
			// written to.
			connection.setDoOutput(true);
			// The body is encoded as Big5, while the reply below is read as UTF-8.
			PrintWriter post = new PrintWriter(new OutputStreamWriter(
					connection.getOutputStream(), "Big5"));
			post.write(strMsg);
			// Closing the writer flushes the body before the response stream is opened.
			post.close();
			// 取得回應攔位
			in = new BufferedReader(new InputStreamReader(connection
					.getInputStream(), UTF8_ENCODING));
			return StreamUtils.toString(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public static String SMSE_SMS_Register(String sUrl, String rvg2c,
			String vw2a, String yhy, String dc2a, String at, String w1,
			String vmove, int iFlags) throws IOException {
		// vmove goes in as the first pair without URL encoding; each remaining field is encoded
		// and brings its own "&".
		String postmsg = "vmove=" + vmove + checkURLValueString("rvg2c", rvg2c)
				+ checkURLValueString("vw2a", vw2a)
				+ checkURLValueString("yhy", yhy)
				+ checkURLValueString("dc2a", dc2a)
				+ checkURLValueString("at", at) + checkURLValueString("w1", w1);
		return postMessage(sUrl, postmsg);
	}

	public static String SMSE_SMS_SendSMS(String sUrl, String rvg2c,
			String vw2a, String yhy, String dc2a, String movetel, String sb,
			int iFlags) throws IOException {
		String postmsg = "movetel=" + movetel + checkURLValueString("rvg2c", rvg2c)
				+ checkURLValueString("vw2a", vw2a)
				+ checkURLValueString("yhy", yhy)
				+ checkURLValueString("dc2a", dc2a)
				+ checkURLValueString("sb", sb);
		return postMessage(sUrl, postmsg);
	}

	public static String SMSE_SMS_SendPush(String sUrl, String rvg2c,
			String vw2a, String yhy, String dc2a, String movetel, String sb,
			String attachurl, int iFlags) throws IOException {
		String postmsg = "movetel=" + movetel + checkURLValueString("rvg2c", rvg2c)
				+ checkURLValueString("vw2a", vw2a)
				+ checkURLValueString("yhy", yhy)
				+ checkURLValueString("dc2a", dc2a)
				+ checkURLValueString("sb", sb)
				+ checkURLValueString("wapurl", attachurl);
		return postMessage(sUrl, postmsg);
	}

	public static void main(String[] args) throws IOException {

		String url_reg = "http://sms.smse.com.tw/STANDARD/SMS5H_URL.ASP";
		// 簡訊祘送動作 1
		String url_send = "http://smsmo.smse.com.tw/STANDARD/SMS_URL.ASP";
		// 啟始碼
		String rvg2c = "START_CODE";
		// 相關公司賬號, 供簡訊廠商記賬
		String vw2a = "COMPANY_ACCOUNT";
		String yhy = "USER_ID";
		String dc2a = "PASSWORD";

		String at = "測試";
		String w1 = "00000000";
		String vmove = "0900000000";
		String msg = SMSE_SMS_Register(url_reg, rvg2c, vw2a, yhy, dc2a, at, w1,
				vmove, 0);

		System.out.println("Register msg:" + msg);
		// The register reply is read as the remaining quota; a reply that is not a number throws
		// NumberFormatException and ends main.
		int quota = Integer.parseInt(msg);
		if (quota <= 0) {
			System.out.println("error. quota is 0!");
			return;
		}
		
		String movetel = "0900000001";
		String url = "http://203.0.113.38/ss2/111.html";
		String sb = "Test1. Acme MOTP. "+url;
		msg = SMSE_SMS_SendSMS(url_send, rvg2c, vw2a, yhy, dc2a, movetel, sb, 0);
		
		System.out.println("SendSMS msg:" + msg);
		// Success is judged only by "OK" appearing anywhere in the reply.
		if(msg.indexOf("OK") < 0) {
			System.out.println("error. sms fail!");
		}

		sb = "Test2. Push Acme MOTP";
		// The push call goes to the same URL as the SMS send and adds the link as the wapurl
		// field.
		msg = SMSE_SMS_SendPush(url_send, rvg2c, vw2a, yhy, dc2a, movetel, sb, url, 0);

		System.out.println("Push msg:" + msg);
		
		if(msg.indexOf("OK") < 0) {
			System.out.println("error. Push fail!");
		}

	}

}
