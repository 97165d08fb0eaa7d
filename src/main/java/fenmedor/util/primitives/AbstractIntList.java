/*
 * Provides most IntList operations on top of five abstract ones: indexed add, get, set,
 * removeElementAt and size. Iteration and searching go through RandomAccessIntListIterator, which
 * reads and edits the list by index through those same methods. subList returns a read-only
 * SubIntList that maps indexes onto the backing list by an offset.
 */
package fenmedor.util.primitives;

/**
 * This class forms a more applicable base class than AbstractIntCollection for implementing IntList. 
 * The default iterator provided is ListIterator instead of Iterator;
 */
public abstract class AbstractIntList extends AbstractIntCollection implements
		IntList {

	/**
	 * Appending is an indexed insert at size(), so subclasses only need add(int, int); the result
	 * is always true.
	 */
	public boolean add(int element) {
		add(size(), element);
		return true;
	}

	public abstract void add(int index, int element);

	/**
	 * The index is bumped after each insert, so elements keep their iteration order: inserting {7,
	 * 8} at 2 puts 7 at 2 and 8 at 3. The result is false only when the collection is empty.
	 */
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

	/**
	 * The cursor starts past the last element. After previous() it sits on the matched element, so
	 * nextIndex() is that element's index: searching [4, 5, 4] for 4 returns 2.
	 */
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

	/**
	 * The iterator constructor rejects any index outside 0..size(), where size() itself is
	 * allowed.
	 */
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
		private IntList list;
		/**
		 * The cursor sits between elements, with next() reading at nextIndex and previous()
		 * reading at nextIndex - 1.
		 */
		private int nextIndex;
		/**
		 * Index of the element last returned by next() or previous(). It is -1 before any call and
		 * after add or remove, and in that state remove and set throw.
		 */
		private int lastReturned = -1;

		public RandomAccessIntListIterator(IntList list, int index) {
			if (index < 0 || index > list.size()) {
				throw new IndexOutOfBoundsException();
			}
			this.list = list;
			this.nextIndex = index;
		}

		/**
		 * Inserts before the cursor and steps past the new element, so a following next() returns
		 * the element that would have come next anyway.
		 */
		public void add(int element) {
			list.add(nextIndex++, element);
			lastReturned = -1;
		}

		public boolean hasNext() {
			return nextIndex < list.size();
		}

		public boolean hasPrevious() {
			return nextIndex > 0;
		}

		public int next() {
			if (!hasNext()) {
				throw new java.util.NoSuchElementException();
			}
			lastReturned = nextIndex++;
			return list.get(lastReturned);
		}

		public int nextIndex() {
			return nextIndex;
		}

		public int previous() {
			if (!hasPrevious()) {
				throw new java.util.NoSuchElementException();
			}
			lastReturned = --nextIndex;
			return list.get(lastReturned);
		}

		public int previousIndex() {
			return nextIndex - 1;
		}

		public void remove() {
			if (lastReturned == -1) {
				throw new IllegalStateException();
			}
			list.removeElementAt(lastReturned);
			// Only after next() is lastReturned below the cursor. The removal shifts later
			// elements left, so the cursor steps back. After previous(), lastReturned equals
			// nextIndex, which already points at the shifted-in element.
			if (lastReturned < nextIndex) {
				nextIndex--;
			}
			lastReturned = -1;
		}

		public void set(int element) {
			if (lastReturned == -1) {
				throw new IllegalStateException();
			}
			// lastReturned is kept, so set may be called again on the same element.
			list.set(lastReturned, element);
		}
	}

	/**
	 * SubIntList implements an immutable int list that contains a portion of
	 * another int list.
	 */
	protected static class SubIntList extends UnmodifiableIntList implements
			IntList {
		private IntList list;
		private int offset;
		/**
		 * Fixed when the view is built, so inserts or removals in the backing list do not change
		 * it.
		 */
		private int size;

		public SubIntList(IntList list, int fromIndex, int toIndex) {
			if (fromIndex < 0 || toIndex > list.size() || fromIndex > toIndex) {
				throw new IndexOutOfBoundsException();
			}
			this.list = list;
			this.offset = fromIndex;
			// fromIndex equal to toIndex gives an empty view.
			this.size = toIndex - fromIndex;
		}

		public int get(int index) {
			if (index < 0 || index >= size) {
				throw new IndexOutOfBoundsException();
			}
			// With fromIndex 3, get(0) reads list.get(3).
			return list.get(offset + index);
		}

		public int size() {
			return size;
		}
	}
}
