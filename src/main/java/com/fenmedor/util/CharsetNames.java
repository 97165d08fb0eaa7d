package com.fenmedor.util;

/**
 * 封裝字集名稱
 */
public final class CharsetNames {
	// 同 US-ASCII
	public static final String ASCII = "ASCII";
	/**
	 * ASCII and US_ASCII hold the same name. MS950 maps to "BIG5", which is also the default.
	 */
	public static final String US_ASCII = "ASCII";
	public static final String UTF8 = "UTF-8";
	/**
	 * MS950 以 BIG5 表示
	 */
	public static final String BIG5 = "BIG5";
	public static final String MS950 = "BIG5";
	public static final String GB2312 = "GB2312";
	
	/**
	 * 取預設模式
	 * @return 預設字集名稱
	 */
	public static String getDefaultEncodingName() {
		return MS950; 
	}

}
