package fenmedor.util.primitives;

/**
 * A collection designed for primitive int elements. Its use and purpose is
 * similar to the Collection interface.
 */
public abstract interface IntCollection {

	public abstract boolean add(int val);

	public abstract boolean addAll(IntCollection col);

	public abstract void clear();

	public abstract boolean contains(int val);

	public abstract boolean containsAll(IntCollection col);

	public abstract boolean isEmpty();

	public abstract IntIterator iterator();

	public abstract boolean removeAll(IntCollection col);

	public abstract boolean removeElement(int val);

	public abstract boolean retainAll(IntCollection col);

	public abstract int size();

	public abstract int[] toArray();

	public abstract int[] toArray(int[] array);

}
