/*
 * Subclasses that supply only iterator() and size() get working queries. Removals additionally
 * need the iterator's remove, and additions need add overridden.
 */
package fenmedor.util.primitives;

/**
 * Base class for implementing IntCollection: every operation is written on
 * iterator() and size(). add is refused.
 */
public abstract class AbstractIntCollection implements IntCollection {

	public abstract IntIterator iterator();

	public abstract int size();

	public boolean add(int element) {
		throw new UnsupportedOperationException();
	}

	public boolean addAll(IntCollection col) {
		boolean modified = false;
		IntIterator iter = col.iterator();
		while (iter.hasNext()) {
			// The |= keeps the result true once any add changed something; with the inherited add,
			// any non-empty col throws.
			modified |= add(iter.next());
		}
		return modified;
	}

	public void clear() {
		IntIterator iter = iterator();
		while (iter.hasNext()) {
			// next must precede each remove, which acts on the element just returned.
			iter.next();
			iter.remove();
		}
	}

	public boolean contains(int element) {
		IntIterator iter = iterator();
		while (iter.hasNext()) {
			if (iter.next() == element) {
				return true;
			}
		}
		return false;
	}

	public boolean containsAll(IntCollection col) {
		IntIterator iter = col.iterator();
		while (iter.hasNext()) {
			if (!contains(iter.next())) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public boolean removeAll(IntCollection col) {
		boolean modified = false;
		IntIterator iter = iterator();
		while (iter.hasNext()) {
			if (col.contains(iter.next())) {
				iter.remove();
				modified = true;
			}
		}
		return modified;
	}

	public boolean removeElement(int element) {
		IntIterator iter = iterator();
		while (iter.hasNext()) {
			if (iter.next() == element) {
				iter.remove();
				// Stops after the first match, so only one of several equal elements is removed.
				return true;
			}
		}
		return false;
	}

	public boolean retainAll(IntCollection col) {
		boolean modified = false;
		IntIterator iter = iterator();
		while (iter.hasNext()) {
			if (!col.contains(iter.next())) {
				iter.remove();
				modified = true;
			}
		}
		return modified;
	}

	public int[] toArray() {
		return toArray(new int[size()]);
	}

	public int[] toArray(int[] array) {
		int size = size();
		if (array.length < size) {
			array = new int[size];
		}
		int i = 0;
		IntIterator iter = iterator();
		while (iter.hasNext()) {
			// Assumes the iterator yields exactly size() values. When the given array is longer,
			// slots past size keep their old values; for example, length 5 and size 3 leave slots
			// 3 and 4 untouched.
			array[i++] = iter.next();
		}
		return array;
	}
}
