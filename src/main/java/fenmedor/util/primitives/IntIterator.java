package fenmedor.util.primitives;

/**
 * Iterator over primitive int elements; next() returns an int instead of an
 * Object.
 */
public interface IntIterator {

	public boolean hasNext();

	public int next();

	/**
	 * Removes the element last returned by next. clear, removeAll and retainAll depend on it.
	 */
	public void remove();
}
