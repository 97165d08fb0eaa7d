/*
 * Combines several configurations into one read view, where the earliest added member that holds a
 * key answers for it. Each typed getter checks members in insertion order with containsKey. It
 * hands the whole read, default included, to the first match, so a failing parse there is not
 * retried on later members. setProperty is refused, while clear and clearProperty reach every
 * member. Keys are chained across members, and subset builds a new composite of the members'
 * subsets in the same order.
 */
package com.fenmedor.util.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 组合配置，相当于同时有多个原子配置同时存在。<br/>
 * 本对象不支持属性的设置。本对象不支持序列化基态。<br/>
 */
public class CompositeConfiguration implements Configuration {

	///////////////////////////////////////////////////////////////////////////
	//Constructor
	
	/**
	 * 构造一个空的组合配置对象。
	 */
	public CompositeConfiguration(){
		// An ArrayList keeps insertion order, which is the lookup precedence.
		configurations = new ArrayList();
	}

	///////////////////////////////////////////////////////////////////////////
	//Object Attibute
	
	Collection configurations;

	/**
	 * 加入一个配置。配置的优先级取决其添加的顺序。<br/>
	 * 最先添加的配置优先级最高，当调用本对象的取属性操作时，最先添加的配置中属性优
	 * 先匹配上并返回。
	 * @param conf 要加入的配置对象。
	 */
	public void addConfiguration(Configuration conf) {
		// A null argument is dropped silently, so the loops below never meet a null member.
		if(conf != null)
			configurations.add(conf);
	}

	/**
	 * 本动作导致每个原子配置都被清理。
	 */
	@Override
	public void clear() {
		// Every member is cleared, including those whose keys are shadowed for reads.
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			conf.clear();
		}
	}

	/**
	 * 清除某个属性。
	 * @param key 要清除属性的属性名称。
	 */
	@Override
	public void clearProperty(String key) {
		// The key is removed from all members, so no lower-priority value shows through. Example:
		// if A and B both hold x, afterwards neither answers for x.
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			conf.clearProperty(key);
		}
	}

	/**
	 * 判断是否包含某个属性。
	 * @param key 要查找的属性名称。
	 * @return 如果包含此属性则返回true，否则返回false。
	 */
	@Override
	public boolean containsKey(String key) {
		// A null key is answered false before any member is asked.
		if(key == null) return false;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(conf.containsKey(key))
				return true;
		}
		return false;
	}

	/**
	 * 获取布尔类型属性。
	 * @param key 指定key。
	 * @param def 如果没有key就返回def。
	 * @return key对应的Boolean值或者默认值。
	 */
	@Override
	public boolean getBoolean(String key, boolean def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			// Only the first member holding the key is read, and def goes along with the call.
			// Later members are not consulted even when this value fails to parse.
			if(conf.containsKey(key))
				return conf.getBoolean(key, def);
		}
		return def;
	}

	/**
	 * 获取byte类型属性。
	 * @param key 指定key。
	 * @param def 没有key时返回的默认值。
	 * @return key对应的byte值或者默认值。
	 */
	@Override
	public byte getByte(String key, byte def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(conf.containsKey(key))
				return conf.getByte(key, def);
		}
		return def;
	}

	/**
	 * 获取byte[]类型属性。
	 * @param key 指定key。
	 * @param def 没有key的时候返回的缺省值。
	 * @return key对应的byte[]值或缺省值。
	 */
	@Override
	public byte[] getByteArray(String key, byte[] def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(conf.containsKey(key))
				return conf.getByteArray(key, def);
		}
		return def;
	}

	/**
	 * 获取所有原子配置的迭代器。
	 */
	public Iterator getConfigurations() {
		// The iterator runs over the live member list, so its remove takes a member out of this
		// composite.
		return configurations.iterator();
	}

	/**
	 * 获取double类型属性。
	 * @param key 指定key。
	 * @param def key没找到时返回的默认值。
	 * @return key对应的值或默认值。
	 */
	@Override
	public double getDouble(String key, double def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(conf.containsKey(key))
				return conf.getDouble(key, def);
		}
		return def;
	}

	/**
	 * 获取float类型属性。
	 * @param key 指定key。
	 * @param def 没有key时返回的默认值。
	 * @return 指定key对应的值或默认值。
	 */
	@Override
	public float getFloat(String key, float def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(conf.containsKey(key))
				return conf.getFloat(key, def);
		}
		return def;
	}

	/**
	 * 获取int类型属性。
	 * @param key, 指定key。
	 * @param def, 没有指定key时返回的默认值。
	 * @return key对应的int值或默认值。
	 */
	@Override
	public int getInt(String key, int def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			// Example: first member A holds port=abc and second member B holds port=80;
			// getInt("port", 0) asks only A, so B's 80 is never used.
			if(conf.containsKey(key))
				return conf.getInt(key, def);
		}
		return def;
	}

	/**
	 * 获取本配置全部key的迭代器。
	 * @return key的迭代器。
	 */
	@Override
	public Iterator getKeys() {
		// Keys are chained in precedence order without merging, so a key held by two members
		// appears twice.
		IteratorChain itChain = new IteratorChain();
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			itChain.addIterator(conf.getKeys());
		}
		return itChain;
	}

	/**
	 * 获取指定前缀的key的迭代器。
	 * @param prefix 前缀。
	 * @return key的迭代器。
	 */
	@Override
	public Iterator getKeys(String prefix) {
		// The prefix is used as given with no dot appended, so "db" also matches "dbx.host".
		return new IteratorPrefixDecorator(getKeys(), prefix);
	}

	/**
	 * 获取long类型属性。
	 * @param key 指定key。
	 * @param def 没有key时返回的缺省值。
	 * @return key对应的值或默认值。
	 */
	@Override
	public long getLong(String key, long def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(conf.containsKey(key))
				return conf.getLong(key, def);
		}
		return def;
	}

	/**
	 * 获取字符串类型属性。
	 * @param key 指定key。
	 * @param def 没有key时候返回的默认值。
	 * @return key对应的值或默认值。
	 */
	@Override
	public String getString(String key, String def) {
		if(key == null) return def;
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(conf.containsKey(key))
				return conf.getString(key, def);
		}
		return def;
	}

	/**
	 * 判断是不是空配置。
	 * @return 如果没有任何配置或者全部都是空配置则返回true否则false。
	 */
	@Override
	public boolean isEmpty() {
		// True when no member was added, or when every member reports empty.
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			if(!conf.isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * 设置一个属性。本方法总是抛出一个UnsupportedOperationException。
	 */
	@Override
	public void setProperty(String key, Object value) {
		// This view takes no writes; properties must be set on the members themselves.
		throw new UnsupportedOperationException();
	}

	/**
	 * 获取子表。
	 * @param prefix 前缀，子表只对此前缀开头的key敏感。
	 * @return 由各原子配置的子表组成的组合配置。
	 */
	@Override
	public Configuration subset(String prefix) {
		// Each member contributes its own subset in the original order, so precedence carries over
		// to the sub-view.
		CompositeConfiguration config = new CompositeConfiguration();
		for(Iterator iter=configurations.iterator(); iter.hasNext();){
			Configuration conf = (Configuration)iter.next();
			config.addConfiguration(conf.subset(prefix));
		}
		return config;
	}

	/**
	 * 获取表示此对象的文本。
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		String key = null;
		// A key held by two members is printed twice, both times with the first holder's value
		// from getString.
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
