package com.fenmedor.util.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 为宿主配置（即：构造函数中的<tt>config</tt>）加上前缀的配置视图。<br/>
 * 对本对象的修改将作用到宿主对象上。
 */
public class PrefixConfiguration extends AbstractConfiguration {

	///////////////////////////////////////////////////////////////////////////
	//Constructor
	
	/**
	 * 将给定的Configuration加上一个JNDI风格的前缀后返回。此类是Decorator模式的范例。
	 * @param config 宿主配置。
	 * @param prefix 前缀。末尾的点将被忽略。
	 */
	public PrefixConfiguration(Configuration config, String prefix){
		this.configuration = config;
		// Trailing dots are stripped and exactly one is added, so "a", "a." and "a.." all give
		// "a."; a null prefix gives ".".
		if(prefix == null) prefix = "";
		while(prefix.endsWith(".")) prefix = prefix.substring(0, prefix.length()-1);
		prefix_ = prefix + ".";
	}

	///////////////////////////////////////////////////////////////////////////
	//Helper Function
	
	/**
	 * 对key转换，使其结果反映此配置。
	 * @param key 原始key。
	 * @return 转换后的key，如果没有返回null。
	 */
	private String transKey(String key) {
		if(key == null) return null;
		// An already prefixed key is used as is; otherwise the prefix is added. Example with
		// "db.": both "db.url" and "url" map to "db.url".
		if(configuration.containsKey(key) && key.startsWith(prefix_)) return key;
		if(configuration.containsKey(prefix_+key)) return prefix_+key;
		
		return null;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//Object Attibute
	
	/**
	 * 前缀配置的宿主。
	 */
	private Configuration configuration;
	
	/**
	 * 前缀字符串，带末尾的点。
	 */
	private String prefix_;
		
	///////////////////////////////////////////////////////////////////////////
	//Implement Interface Method

	/**
	 * 本方法将调用宿主对象的<tt>clearProperty</tt>方法。
	 */
	@Override
	public void clear() {
		// Collects the host's keys under this prefix first, since clearing removes them from the
		// host while its keys are walked; the others stay intact.
		List keys = new ArrayList();
		for(Iterator iter = configuration.getKeys(); iter.hasNext();){
        	String key = (String)iter.next();
			if(key.startsWith(prefix_))
        			keys.add(key);
        }
		for(Iterator iter = keys.iterator(); iter.hasNext();)
			configuration.clearProperty((String)iter.next());
	}
	
	/**
	 * 本方法将调用宿主对象的<tt>clearProperty</tt>方法。
	 */
	@Override
	public void clearProperty(String key){
		key = transKey(key);
		// Unlike the getters, an unknown key throws NoSuchElementException instead of doing
		// nothing.
		if(key == null) throw new NoSuchElementException();
		configuration.clearProperty(key);
	}
	
	/**
	 * 判断是否包含某个属性。
	 * @param key 要查找的属性名称。
	 * @return 如果包含此属性则返回true否则返回false。
	 */
	@Override
	public boolean containsKey(String key){
		if(transKey(key) == null) return false;
		return true;
	}
	
	/**
	 * 获取所有属性主键的枚举器。本方法将在给定前缀前加上本配置的前缀，然后调用宿主对象
	 * 的对应实现。
	 * @param prefix null或者前缀。
	 */
	@Override
	public Iterator getKeys(String prefix){
		if(prefix == null) prefix = prefix_;
		else if(!prefix.startsWith(prefix_)) prefix = prefix_ + prefix;
		// Returned keys keep the full prefix, e.g. "db.url", not "url".
		return configuration.getKeys(prefix);
	}
	
	/**
	 * 获取String属性。
	 * @param key 属性名称。
	 * @param def 缺省值。
	 * @return 属性值，如果属性值不存在则返回缺省值。
	 */
	@Override
	public String getString(String key, String def){
		key = transKey(key);
		if(key == null) return def;
		return configuration.getString(key, def);
	}
	
	/**
	 * 判断是否为空。本方法的工作通过对宿主对象调用<tt>getKeys</tt>方法，并检查其返回的迭代器来
	 * 实现。
	 * @return 如果为空返回true否则false。
	 */
	@Override
	public boolean isEmpty() {
		Iterator it = configuration.getKeys(prefix_);
		if(!it.hasNext()) return true;
		return false;
	}
	
	/**
	 * 设置一个属性。
	 */
	@Override
	public void setProperty(String key, Object value){
		// Same rule as transKey: a key that already has the prefix is not prefixed again.
		if(!key.startsWith(prefix_)) key = prefix_ + key;
		configuration.setProperty(key, value);
	}

	/**
	 * 获取子表。
	 * @param prefix 前缀，将被加在本配置的前缀之后。
	 * @return 配置子表对象。
	 */
	@Override
	public Configuration subset(String prefix) {
		// Passing this as host nests the views, so each lookup first goes through this object's
		// transKey.
		if(prefix == null) prefix = prefix_;
		else if(!prefix.startsWith(prefix_)) prefix = prefix_ + prefix;
		return new PrefixConfiguration(this, prefix);
	}

}
