package com.fenmedor.util.configuration;

import java.util.Iterator;

/**
 * 此接口表示配置的集合。
 */
public interface Configuration {

	/**
	 * 本动作导致配置被清空。
	 */
	public void clear();
	
	/**
	 * 移除指定的属性。
	 * @param key 属性名称。
	 */
	public void clearProperty(String key);
	
	/**
	 * 判断是否存在某个属性。
	 * @param key 属性名称。
	 * @return 如果存在返回true，否则返回false。
	 */
	public boolean containsKey(String key);
	
	/**
	 * 获取boolean属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性不存在则返回缺省值。
	 */
	public boolean getBoolean(String key, boolean def);
	
	/**
	 * 获取byte属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性不存在则返回缺省值。
	 */
	public byte getByte(String key, byte def);
	
	/**
	 * 获取byte数组属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性不存在则返回缺省值。
	 */
	public byte[] getByteArray(String key, byte[] def);

	/**
	 * 获取double属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性不存在则返回缺省值。
	 */
	public double getDouble(String key, double def);
	
	/**
	 * 获取float属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性不存在则返回缺省值。
	 */
	public float getFloat(String key, float def);

	/**
	 * 获取int属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性不存在则返回缺省值。
	 */
	public int getInt(String key, int def);
	
	/**
	 * 获取所有属性主键的枚举器。
	 */
	public Iterator getKeys();
	
	/**
	 * 获取所有属性主键的枚举器。
	 * @param prefix 前缀。
	 */
	public Iterator getKeys(String prefix);
	
	/**
	 * 获取long属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性不存在则返回缺省值。
	 */
	public long getLong(String key, long def);
	
	/**
	 * 获取字符串属性。
	 * @param key，属性名称。
	 * @param default，缺省值。
	 * @return 属性值，如果属性值不存在则返回缺省值。
	 */
	public String getString(String key, String def);	

	/**
	 * 判断是否为空。
	 * @return 如果为空返回true。
	 */
	public boolean isEmpty();

	/**
	 * 设置属性。
	 * @param key 属性名称。
	 * @param value 属性值。
	 */
	public void setProperty(String key, Object value);

	/**
	 * 获取子表。
	 * @param prefix 前缀。
	 * @return 配置子表对象。
	 */
	public Configuration subset(String prefix);
	
}
