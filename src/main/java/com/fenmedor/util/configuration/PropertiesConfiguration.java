package com.fenmedor.util.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * 一个以<tt>java.util.Properties</tt>为基态的配置对象。<br/>
 * 
 */
public class PropertiesConfiguration extends BaseConfiguration {

	///////////////////////////////////////////////////////////////////////////
	//Contructor

	/**
	 * 构造一个空的Properties配置。
	 */
	public PropertiesConfiguration() {
		// Replaces the HashMap set by the superclass; the load and put methods below cast it to
		// Properties.
		configuration = new Properties();
	}
	
	/**
	 * 从已有的配置对象构造一个新的配置。
	 * @param conf 非null的Configuration的对象。
	 */
	public PropertiesConfiguration(Configuration conf){
		this();
		
		// Only string values are copied, read through getString, so the new object is a snapshot
		// and does not follow later changes to conf.
		for(Iterator iter=conf.getKeys(); iter.hasNext();){
			String key = (String)iter.next();
			((Properties)configuration).put(key, conf.getString(key, null));
		}
	}

	/**
	 * 加载流信息构造。
	 * @param is
	 * @throws ConfigurationException
	 */
	public PropertiesConfiguration(InputStream is) throws ConfigurationException{
		this();
		load(is);
	}
	
	/**
	 * 加载文件构造。
	 * @param fileName
	 * @throws ConfigurationException
	 */
	public PropertiesConfiguration(String fileName) throws ConfigurationException{
		this();
		loadFile(fileName);
	}

	///////////////////////////////////////////////////////////////////////////
	//Object Tools

	/**
	 * 加载属性文件到对象中。
	 * @param fileName 属性文件名称。
	 * @throws ConfigurationException
	 */
	public void loadFile(String fileName) throws ConfigurationException {
		// The stream opened here is closed once loaded, or when loading fails.
		try (FileInputStream is = new FileInputStream(fileName)) {
			load(is);
		} catch(IOException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * 从一个InputStream中加载配置内容。
	 * @param is 要加载的InputStream。
	 * @throws ConfigurationException
	 */
	public void load(InputStream is) throws ConfigurationException {
		try {
			((Properties)configuration).load(is);
		} catch(Exception e) {
			throw new ConfigurationException(e);
		}
	}

}
