package com.fenmedor.util.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 可以存放多个迭代器的链式迭代器。
 */
public class IteratorChain implements Iterator {

	/**
	 * 宿主迭代器表。
	 */
	protected List iterators = new ArrayList();

	/**
	 * 当前迭代器索引。
	 */
	protected int currentIteratorIndex = 0;
	
	/**
	 * 当前迭代器。
	 */
	protected Iterator currentIterator = null;

	/**
	 * 最近一次next()所用的迭代器，remove作用于它。
	 */
	protected Iterator lastUsedIterator = null;
	
	/**
	 * 无参构造函数。
	 */
	public IteratorChain() {
	}

	/**
	 * 带一个迭代器参数。
	 * @param it
	 */
	public IteratorChain(Iterator it) {
		addIterator(it);
	}
	
	/**
	 * 添加迭代器到迭代器链上。
	 * @param it 要加入的迭代器。
	 */
	public void addIterator(Iterator it) {
		// Null is rejected up front, so the chain never holds a null iterator.
		if (it == null)
			throw new NullPointerException("iterator can't be null");
		iterators.add(it);
	}
		
	/**
	 * 返回迭代器链。
	 * @return 迭代器链。
	 */
	public List getIterators() {
		return iterators;
	}

	/**
	 * 返回迭代器链的长度。
	 * @return 迭代器链的长度。
	 */
	public int getSize() {
		return iterators.size();
	}
	
	/**
	 * 更新当前迭代器引用。
	 */
	protected void updateCurrentIterator() {
		// The first iterator is chosen lazily on first use; an empty chain throws instead of
		// reporting no elements.
		if(currentIterator == null) {
			if(iterators.isEmpty())
				throw new RuntimeException("empty chain.");
						
			currentIteratorIndex = 0;
			currentIterator = (Iterator) iterators.get(currentIteratorIndex);
			lastUsedIterator = currentIterator;
		}
		
		// Moves past every exhausted iterator, so an empty one in the middle is skipped. Example:
		// chain [a], [], [b] gives a, then b.
		while(!currentIterator.hasNext() && currentIteratorIndex < getSize() - 1) {
			currentIteratorIndex++;
			currentIterator = (Iterator) iterators.get(currentIteratorIndex);
		}
	}

	/**
	 * 调用当前迭代器的remove方法。
	 */
	public void remove() {
		updateCurrentIterator();
		// Acts on the iterator that gave the last element, even when the chain has moved past it.
		lastUsedIterator.remove();
	}

	/**
	 * 如果链中仍有元素返回true否则false。
	 * @return 布尔。
	 */
	public boolean hasNext() {
		updateCurrentIterator();
		return currentIterator.hasNext();
	}

	/**
	 * 返回下一个元素。
	 * @return Object。
	 */
	public Object next() {
		updateCurrentIterator();
		lastUsedIterator = currentIterator;
		return currentIterator.next();
	}
	
}
