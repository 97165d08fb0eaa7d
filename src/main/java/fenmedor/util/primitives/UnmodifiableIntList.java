/*
 * Index-based add, removeElementAt and set each throw UnsupportedOperationException; the class
 * stays abstract for subclasses to complete.
 */
package fenmedor.util.primitives;

/**
 * An IntList that refuses every change.
 */
public abstract class UnmodifiableIntList extends AbstractIntList {

	public void add(int index, int element) {
		throw new UnsupportedOperationException();
	}

	public int removeElementAt(int index) {
		throw new UnsupportedOperationException();
	}

	public int set(int index, int element) {
		throw new UnsupportedOperationException();
	}
}
