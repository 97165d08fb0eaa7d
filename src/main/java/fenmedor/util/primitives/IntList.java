package fenmedor.util.primitives;

/**
 * A list designed for primitive int elements. Its use and purpose is similar to
 * the List interface.<br>
 * Since Object's are not used as elements, the List interface can't be
 * implemented.<br>
 */
public abstract interface IntList extends IntCollection {

	public abstract boolean add(int element);

	public abstract void add(int index, int element);

	public abstract boolean addAll(int index, IntCollection collection);

	public abstract boolean equals(Object o);

	public abstract int get(int index);

	public abstract int hashCode();

	public abstract int indexOf(int element);

	public abstract IntIterator iterator();

	public abstract int lastIndexOf(int element);

	public abstract IntListIterator listIterator();

	public abstract IntListIterator listIterator(int index);

	public abstract int removeElementAt(int index);

	public abstract int set(int index, int element);

	public abstract IntList subList(int fromIndex, int toIndex);

}
