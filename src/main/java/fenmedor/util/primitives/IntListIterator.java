package fenmedor.util.primitives;

/**
 * List iterator over primitive int elements. Its use and purpose is similar to
 * the ListIterator interface.
 */
public abstract interface IntListIterator extends IntIterator {

	public abstract void add(int element);

	public abstract boolean hasPrevious();

	public abstract int nextIndex();

	public abstract int previous();

	public abstract int previousIndex();

	public abstract void set(int element);
}
