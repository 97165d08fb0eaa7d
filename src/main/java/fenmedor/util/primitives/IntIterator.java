package fenmedor.util.primitives;

/**
 * Iterator over primitive int elements; next() returns an int instead of an
 * Object.
 */
public abstract interface IntIterator {

	public abstract boolean hasNext();

	public abstract int next();

	public abstract void remove();
}
