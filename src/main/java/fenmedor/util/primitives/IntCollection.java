package fenmedor.util.primitives;

/**
 * A collection designed for primitive int elements. Its use and purpose is
 * similar to the Collection interface.
 */
public interface IntCollection {

	public boolean add(int val);

	public boolean addAll(IntCollection col);

	public void clear();

	public boolean contains(int val);

	public boolean containsAll(IntCollection col);

	public boolean isEmpty();

	/**
	 * Removal through this iterator drives the bulk removals in AbstractIntCollection.
	 */
	public IntIterator iterator();

	public boolean removeAll(IntCollection col);

	/**
	 * Removes one occurrence by value. IntList removes by position through removeElementAt.
	 */
	public boolean removeElement(int val);

	public boolean retainAll(IntCollection col);

	public int size();

	public int[] toArray();

	public int[] toArray(int[] array);

}
