package fenmedor.util.primitives;

/**
 * List iterator over primitive int elements. Its use and purpose is similar to
 * the ListIterator interface.
 */
public interface IntListIterator extends IntIterator {

	public void add(int element);

	public boolean hasPrevious();

	public int nextIndex();

	public int previous();

	/**
	 * In RandomAccessIntListIterator this is nextIndex - 1, so -1 at the start.
	 */
	public int previousIndex();

	public void set(int element);
}
