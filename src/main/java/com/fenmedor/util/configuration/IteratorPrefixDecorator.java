package com.fenmedor.util.configuration;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 此迭代器包装已有迭代器，只返回以指定前缀开头的字符串。
 */
public class IteratorPrefixDecorator implements Iterator {

	/**
	 * 宿主迭代器。
	 */
	private Iterator it;
	
	/**
	 * 指定的前缀。
	 */
	private String prefix;
	
	/**
	 * 存储最近匹配的元素。当此值为空的时候需要重新匹配。
	 */
	String last = null;
	
	/**
	 * 带参构造函数。
	 * @param it 被追加前缀迭代器的宿主迭代器。
	 * @param prefix 要应用的前缀。
	 */
	public IteratorPrefixDecorator(Iterator it, String prefix){
		this.it = it;
		this.prefix = prefix;
		this.last = null;
	}
	
	/**
	 * 本操作将调用宿主迭代器的remove方法。
	 */
	@Override
	public void remove() {
		it.remove();
	}

	/**
	 * 判断是否还有匹配元素。匹配到的元素被缓存，直到<tt>next()</tt>将其取走。
	 * @return 如果有匹配的元素就返回true，否则返回false。
	 */
	@Override
	public boolean hasNext() {
		// A matched element is held in last until next() takes it, so repeated hasNext calls never
		// skip elements.
		if(last != null) return true;
		while(it.hasNext()){
			// Every element must be a String; a null key would throw NullPointerException at
			// startsWith.
			last = (String)it.next();
			if(last.startsWith(prefix)) return true;
		}
		// The last element read did not match, so nothing is held for next().
		last = null;
		return false;
	}

	/**
	 * 获取下一个符合条件的元素。
	 * @return Object。
	 * @exception NoSuchElementException 当没有元素可以返回时则抛出此异常。
	 */
	@Override
	public Object next() {
		// Null in last means nothing is cached, so a fresh match is sought before giving up.
		if(last == null && !hasNext()) throw new NoSuchElementException();
		Object res = last;
		last = null;
		return res;
	}

}
