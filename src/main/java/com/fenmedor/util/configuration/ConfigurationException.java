package com.fenmedor.util.configuration;

/**
 * 配置异常类。
 */
public class ConfigurationException extends Exception {

	/**
	 * 构造一个空的异常。
	 */
	public ConfigurationException() {
		// The causing-exception constructors let loaders wrap IO and parser failures while keeping
		// the cause.
		super();
	}

	/**
	 * 构造一个有解释文本的异常。
	 */
	public ConfigurationException(String explanation) {
		super(explanation);
	}

	/**
	 * 构造一个由其他异常引起的配置异常。
	 * @param t 导致此次异常的其他异常对象。
	 */
	public ConfigurationException(Throwable t) {
		super(t);
	}

	/**
	 * 构造一个有解释文本的、由其他异常引起的配置异常。
	 * @param explanation 解释文本。
	 * @param t 导致此次异常的其他异常对象。
	 */
	public ConfigurationException(String explanation, Throwable t) {
		super(explanation, t);
	}

	private static final long serialVersionUID = 4718883701291503877L;

}
