/*
 * Static string and byte helpers. They split text on tab, newline, carriage return and form feed
 * (spaces stay inside tokens), insert a lead character before each occurrence of a given
 * character, and convert between bytes and uppercase hexadecimal text.
 */
package com.fenmedor.sphinx.util;

import java.util.StringTokenizer;

public class Convert {
	// String 切開後以 rep 間隔接成一個 String
	public static String toTokenString(String org,String rep){
		// Empty tokens are dropped, so "a\t\tb" joined with "," gives "a,b". Input with no tokens
		// returns "".
		String delim = "\t\n\r\f";
		StringTokenizer st = new StringTokenizer(org, delim);
		String rets = "";
		while(st.hasMoreTokens()){
			if(rets.length()==0){
				rets = st.nextToken();
			}else{
				rets = rets + rep + st.nextToken();
			}
		}
		return rets;
	}
	// 把一個字串變成合法的 SQL String
	public static String toSQLString(String org) {
		// Each single quote is doubled, so O'Neil becomes O''Neil; the result is not wrapped in
		// quotes.
		char ch = '\'';
		return addLeadChar(org, ch, ch);
	}
	// 在指定字元前面加反斜線
	public static String addSlash(String org, char ch) {
		return addLeadChar(org, ch, '\\');
	}
	// 二進位轉成 16 進位字元
	public static byte[] bin2Hex(byte[] bin) {
		byte[] hex = new byte[bin.length * 2];
		int i = 0, j = 0, iByte, i4Bit;

		// Negative bytes are first shifted into 0..255, so (byte)-1 becomes "FF"; letters come out
		// uppercase.
		while (i < bin.length) {
			// change positive number
			if (bin[i] < 0)
				iByte = bin[i] + 256;
			else
				iByte = bin[i];

			// fetch highest 4 bit
			i4Bit = iByte >> 4;
			if (i4Bit < 10)
				hex[j] = (byte) (0x30 + i4Bit);
			else
				hex[j] = (byte) (0x41 + i4Bit - 10);

			// fetch lowest 4 bit
			i4Bit = iByte & 0x0f;
			if (i4Bit < 10)
				hex[j+1] = (byte) (0x30 + i4Bit);
			else
				hex[j+1] = (byte) (0x41 + i4Bit - 10);
			i++;
			j += 2;
		}
		return hex;
	}
	// 16 進位字元轉回二進位
	public static byte[] hex2Bin(byte[] hex) {
		byte[] bin = new byte[hex.length / 2];
		int i = 0, j = 0, iL, iR;

		// Each pair maps '0'-'9' to 0..9 and, through the extra -7, 'A'-'F' to 10..15. An odd
		// trailing character is ignored because bin holds hex.length/2 bytes.
		while (i < bin.length) {
			iL = hex[j] - 0x30;
			if (iL > 9) iL = iL - 7;
			iL = iL << 4;

			iR = hex[j+1] - 0x30;
			if (iR > 9) iR = iR - 7;
			
			bin[i] = (byte) (iL | iR);
			i++;
			j += 2;
		}
		return bin;
	}
	// 把一個符號在原來文字中前面加一個符號
	public static String addLeadChar (String org, char ch, char lead) {
		// The same String is returned when ch is absent. Otherwise matches are counted first so
		// the new array is sized exactly.
		if (org.indexOf(ch) == -1) return org;

		char[] chs = org.toCharArray();
		int cnt = 0;
		for (int i = 0; i < chs.length; i ++)
			if (chs[i] == ch) cnt ++;

		char[] chsNew = new char[chs.length + cnt];
		int idx = 0;
		for (int i = 0; i < chs.length; i ++) {
			if (chs[i] == ch) chsNew[idx ++] = lead;
			chsNew[idx ++] = chs[i];
		}

		return new String(chsNew);
	}
	// 把原來的字切成陣列
	public static String[] getTokens(String org){
        String delim = "\t\n\r\f";
        StringTokenizer st = new StringTokenizer(org, delim);
        String tokens[] = new String[st.countTokens()];
        for(int i=0;i<tokens.length;i++){
            tokens[i] = st.nextToken();
        }
		return tokens;
	}
}
