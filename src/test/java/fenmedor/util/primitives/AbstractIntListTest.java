/*
 * Checks the behaviour AbstractIntList builds on top of a subclass's abstract members. That covers
 * searching, iteration, list iterators that move both ways and edit the list, bulk removal, and
 * sub-list views that refuse changes. ArrayIntList supplies just those members on a plain array,
 * so every other result comes from the inherited code.
 */
package fenmedor.util.primitives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class AbstractIntListTest {

	/** A caller's list: only the abstract members, on an int array. */
	static final class ArrayIntList extends AbstractIntList {
		private int[] data = new int[0];

		/**
		 * Relies on the inherited one-argument add, which the first assertion of
		 * iteratesAndSearches shows appending in order.
		 */
		ArrayIntList(int... values) {
			for (int v : values) {
				add(v);
			}
		}

		/**
		 * Builds a new array one longer: the prefix before index, then the element, then the rest
		 * shifted up by one. An index equal to size appends.
		 */
		public void add(int index, int element) {
			int[] n = new int[data.length + 1];
			System.arraycopy(data, 0, n, 0, index);
			n[index] = element;
			System.arraycopy(data, index, n, index + 1, data.length - index);
			data = n;
		}

		public int get(int index) {
			return data[index];
		}

		/**
		 * Saves the element before the array is rebuilt one shorter without it; on an empty list
		 * the read itself throws.
		 */
		public int removeElementAt(int index) {
			int old = data[index];
			int[] n = new int[data.length - 1];
			System.arraycopy(data, 0, n, 0, index);
			System.arraycopy(data, index + 1, n, index, data.length - index - 1);
			data = n;
			return old;
		}

		public int set(int index, int element) {
			int old = data[index];
			data[index] = element;
			return old;
		}

		public int size() {
			return data.length;
		}
	}

	@Test
	void iteratesAndSearches() {
		ArrayIntList list = new ArrayIntList(5, 7, 5, 9);
		assertArrayEquals(new int[] {5, 7, 5, 9}, list.toArray());
		assertEquals(0, list.indexOf(5));
		assertEquals(2, list.lastIndexOf(5));
		assertEquals(-1, list.indexOf(4));
		assertEquals(-1, list.lastIndexOf(4));
		assertTrue(list.contains(9));
		assertFalse(list.contains(8));
		assertTrue(list.containsAll(new ArrayIntList(9, 7)));

		IntIterator it = list.iterator();
		int sum = 0;
		while (it.hasNext()) {
			sum += it.next();
		}
		// 5 + 7 + 5 + 9 = 26.
		assertEquals(26, sum);
		assertThrows(NoSuchElementException.class, it::next);
	}

	@Test
	void listIteratorBothWaysWithChanges() {
		ArrayIntList list = new ArrayIntList(1, 2, 3);
		// Starting at 3 on a size-3 list, hasNext is false, and previous gives 3 then 2, leaving
		// the cursor at 1. set replaces that 2 with 20, next gives 20 again, and remove drops it,
		// giving [1, 3]. A second remove has no element to act on. add inserts 4 at the cursor,
		// after which next gives 3.
		IntListIterator it = list.listIterator(3);
		assertFalse(it.hasNext());
		assertEquals(3, it.previous());
		assertEquals(1, it.previousIndex());
		assertEquals(2, it.previous());
		it.set(20);
		assertEquals(1, it.nextIndex());
		assertEquals(20, it.next());
		it.remove();
		assertThrows(IllegalStateException.class, it::remove);
		it.add(4);
		assertEquals(3, it.next());
		assertArrayEquals(new int[] {1, 4, 3}, list.toArray());
		// The start index may equal the size but not exceed it.
		assertThrows(IndexOutOfBoundsException.class, () -> list.listIterator(4));

		assertTrue(list.removeElement(4));
		// Removes every 1 found in the argument list, leaving only 3.
		list.removeAll(new ArrayIntList(1));
		assertArrayEquals(new int[] {3}, list.toArray());
	}

	@Test
	void subListIsAReadOnlyView() {
		ArrayIntList list = new ArrayIntList(10, 11, 12, 13, 14);
		// Indexes in the view count from its start, so 12 is at 1, and 14, outside the view, is
		// not found.
		IntList sub = list.subList(1, 4);
		assertEquals(3, sub.size());
		assertArrayEquals(new int[] {11, 12, 13}, sub.toArray());
		assertEquals(1, sub.indexOf(12));
		assertEquals(-1, sub.indexOf(14));
		assertThrows(IndexOutOfBoundsException.class, () -> sub.get(3));
		// Every change through the view is refused, including its iterator's remove.
		assertThrows(UnsupportedOperationException.class, () -> sub.add(1));
		assertThrows(UnsupportedOperationException.class, () -> sub.set(0, 1));
		assertThrows(UnsupportedOperationException.class, () -> sub.removeElementAt(0));
		IntIterator it = sub.iterator();
		it.next();
		assertThrows(UnsupportedOperationException.class, it::remove);
		// An end index past the size of 5 is rejected.
		assertThrows(IndexOutOfBoundsException.class, () -> list.subList(3, 6));
		assertTrue(Arrays.equals(new int[] {12}, list.subList(2, 3).toArray()));
	}
}
