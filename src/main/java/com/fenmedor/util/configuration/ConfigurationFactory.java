package com.fenmedor.util.configuration;

/**
 * 配置工厂。
 */
public interface ConfigurationFactory {
	
	/**
	 * 每次都返回新的配置对象。
	 * @return 新的配置对象的引用。
	 */
	public Configuration getConfiguration();

}
