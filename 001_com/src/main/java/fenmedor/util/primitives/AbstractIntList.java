package fenmedor.util.primitives;

/**
 * This class forms a more applicable base class than AbstractIntCollection for implementing IntList. 
 * The default iterator provided is ListIterator instead of Iterator;
 */
public abstract class AbstractIntList extends AbstractIntCollection implements
		IntList {

	public boolean add(int element) {
		add(size(), element);
		return true;
	}

	public abstract void add(int index, int element);

	public boolean addAll(int index, IntCollection collection) {
		boolean modified = false;
		IntIterator iter = collection.iterator();
		while (iter.hasNext()) {
			add(index++, iter.next());
			modified = true;
		}
		return modified;
	}

	public abstract int get(int index);

	public int indexOf(int element) {
		int i = 0;
		IntIterator iter = iterator();
		while (iter.hasNext()) {
			if (iter.next() == element) {
				return i;
			}
			++i;
		}
		return -1;
	}

	public IntIterator iterator() {
		return listIterator();
	}

	public int lastIndexOf(int element) {
		IntListIterator iter = listIterator(size());
		while (iter.hasPrevious()) {
			if (iter.previous() == element) {
				return iter.nextIndex();
			}
		}
		return -1;
	}

	public IntListIterator listIterator() {
		return listIterator(0);
	}

	public IntListIterator listIterator(int index) {
		return new RandomAccessIntListIterator(this, index);
	}

	public abstract int removeElementAt(int index);

	public abstract int set(int index, int element);

	public abstract int size();

	public IntList subList(int fromIndex, int toIndex) {
		return new SubIntList(this, fromIndex, toIndex);
	}

	/**
	 * RandomAccessIntListIterator implements a ListIterator for lists that
	 * implement random access.
	 */
	protected static class RandomAccessIntListIterator implements
			IntListIterator {
		public RandomAccessIntListIterator(IntList list, int index) {
			if (index < 0 || index > list.size()) {
				throw new IndexOutOfBoundsException();
			}
		}

		public void add(int element) {
		}

		public boolean hasNext() {
			return false;
		}

		public boolean hasPrevious() {
			return false;
		}

		public int next() {
			return 0;
		}

		public int nextIndex() {
			return 0;
		}

		public int previous() {
			return 0;
		}

		public int previousIndex() {
			return 0;
		}

		public void remove() {
		}

		public void set(int element) {
		}
	}

	/**
	 * SubIntList implements an immutable int list that contains a portion of
	 * another int list.
	 */
	protected static class SubIntList extends UnmodifiableIntList implements
			IntList {
		public SubIntList(IntList list, int fromIndex, int toIndex) {
		}

		public int get(int index) {
			return 0;
		}

		public int size() {
			return 0;
		}
	}
}
