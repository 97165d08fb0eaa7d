package com.fenmedor.util.configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 配置的基本实现。
 */
public class BaseConfiguration extends AbstractConfiguration {

	/**
	 * 属性表。
	 */
	protected Map configuration;
	
	/**
	 * 构造。
	 */
	public BaseConfiguration() {
		super();
		configuration = new HashMap();
	}
	
	/**
	 * 添加属性。存在的属性将被覆盖。不提供给用户。
	 * @param key 属性名称。
	 * @param value 属性值。
	 */
	protected void addProperty(String key, Object value) {
		configuration.put(key, value);
	}
	
	/**
	 * 清除所有的属性。
	 */
	@Override
	public void clear() {
		configuration.clear();
	}

	/**
	 * 清除指定属性。
	 * @param key 属性名称。
	 */
	@Override
	public void clearProperty(String key) {
		// Removes the key, so containsKey is false afterwards and the getters return the default.
		configuration.remove(key);
	}

	/**
	 * 检查某个值是否存在。
	 * @param key 属性名称。
	 * @return 如果存在则返回true。
	 */
	@Override
	public boolean containsKey(String key) {
		return configuration.containsKey(key);
	}

	/**
	 * 获取所有属性主键的枚举器。
	 * @param prefix null或者前缀。
	 */
	@Override
	public Iterator getKeys(String prefix) {
		// A null prefix returns all keys directly; otherwise the prefix is normalised to end with
		// a dot, so "a" matches "a.b" but not "ab".
		if (prefix == null){
			return configuration.keySet().iterator();
		}
		if (!prefix.endsWith(".")){
			prefix += ".";
		}
		return (new IteratorPrefixDecorator(getKeys(), prefix));
	}

	/**
	 * 获取String属性。
	 * @param key，属性名称。
	 * @param default，缺省值。
	 * @return 属性值，如果属性值不存在则返回缺省值。
	 */
	@Override
	public String getString(String key, String def) {
		if(!containsKey(key)) return def;
		// The cast assumes string values; a non-String object stored through setProperty throws
		// ClassCastException here.
		return (String)configuration.get(key);
	}

	/**
	 * 判断是否为空。
	 * @return 如果为空返回true。
	 */
	@Override
	public boolean isEmpty() {
		return configuration.isEmpty();
	}

	/**
	 * 设置属性。
	 * @param key 属性名称。
	 * @param value 属性值。
	 */
	@Override
	public void setProperty(String key, Object value) {
		configuration.put(key, value);
	}

	/**
	 * 获取子表。
	 * @param prefix 前缀。
	 * @return 配置子表对象。
	 */
	@Override
	public Configuration subset(String prefix) {
		// The subset is a live view: writes through it land in this map.
		return new PrefixConfiguration(this, prefix);
	}

}
