/*
 * Derives the typed getters from containsKey and getString, which are left to subclasses. Each
 * getter returns def only when the key is absent. A present value is parsed, so malformed text
 * throws instead of falling back to def.
 */
package com.fenmedor.util.configuration;

import com.fenmedor.util.codec.Base64Utils;

import java.util.Iterator;

/**
 * Configuration的抽象基类。
 */
public abstract class AbstractConfiguration implements Configuration {

	/**
	 * 获取布尔属性。
	 */
	@Override
	public boolean getBoolean(String key, boolean def){
		if(!containsKey(key)) return def;
		// Boolean.valueOf gives true only for "true" in any letter case, so "yes" yields false,
		// not def.
		return Boolean.valueOf(getString(key, null));
	}
	
	/**
	 * 获取byte属性。
	 */
	@Override
	public byte getByte(String key, byte def){
		if(!containsKey(key)) return def;
		// Text outside -128..127, such as "200", makes parseByte throw NumberFormatException.
		return Byte.parseByte(getString(key, null));
	}
	
	/**
	 * 获取byte数组属性。
	 */
	@Override
	public byte[] getByteArray(String key, byte[] def){
		if(!containsKey(key)) return def;
		return Base64Utils.decode(getString(key, null));
	}
	
	/**
	 * 获取double属性。
	 */
	@Override
	public double getDouble(String key, double def){
		if(!containsKey(key)) return def;
		return Double.parseDouble(getString(key, null));
	}
	
	/**
	 * 获取float属性。
	 */
	@Override
	public float getFloat(String key, float def){
		if(!containsKey(key)) return def;
		return Float.parseFloat(getString(key, null));
	}
	
	/**
	 * 获取Integer属性。
	 */
	@Override
	public int getInt(String key, int def){
		if(!containsKey(key)) return def;
		return Integer.parseInt(getString(key, null));
	}

	/**
	 * 获取所有属性主键的枚举器。
	 */
	@Override
	public Iterator getKeys() {
		// Passes a null prefix to getKeys(String), and the subclass decides what that lists.
		return getKeys(null);
	}

	/**
	 * 获取Long属性。
	 */
	@Override
	public long getLong(String key, long def){
		if(!containsKey(key)) return def;
		return Long.parseLong(getString(key, null));
	}

	/**
	 * 获取表示此对象的文本。
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		String key = null;
		// Writes one key=value line per key, in the iterator's order; with no keys the result is
		// an empty string.
		for(Iterator it=getKeys(); it.hasNext();){
			key = (String)it.next();
			sb.append(key);
			sb.append("=");
			sb.append(getString(key, null));
			sb.append('\n');
		}
		return sb.toString();
	}
	
}
