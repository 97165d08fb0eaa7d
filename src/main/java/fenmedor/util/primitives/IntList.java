package fenmedor.util.primitives;

/**
 * A list designed for primitive int elements. Its use and purpose is similar to
 * the List interface.<br>
 * Since Object's are not used as elements, the List interface can't be
 * implemented.<br>
 */
public interface IntList extends IntCollection {

	public boolean add(int element);

	public void add(int index, int element);

	public boolean addAll(int index, IntCollection collection);

	public boolean equals(Object o);

	public int get(int index);

	public int hashCode();

	public int indexOf(int element);

	public IntIterator iterator();

	public int lastIndexOf(int element);

	public IntListIterator listIterator();

	public IntListIterator listIterator(int index);

	/**
	 * Removes by position, while removeElement removes by value, so an int argument never has two
	 * meanings.
	 */
	public int removeElementAt(int index);

	public int set(int index, int element);

	/**
	 * AbstractIntList returns a read-only view backed by this list.
	 */
	public IntList subList(int fromIndex, int toIndex);

}
