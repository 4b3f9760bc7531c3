/*
 * Wraps a single Comparable and turns the sign of its compareTo into named boolean tests. Every
 * method delegates to that one wrapped object, so the results are exactly as consistent as its
 * compareTo.
 */
package com.sb.data.client.common;

/**
 * Generic {@link Comparable} wrapper and extender which provides additional methods
 *  for comparisons.
 *
 * @param <T> the type to compare.
 */
public class ExtendedComparator<T> implements Comparable<T> {

	private final Comparable<T> comparator;
	
	/**
	 * Rejects null here so the comparison methods never need their own null check on the wrapped
	 * object.
	 */
	public ExtendedComparator(final Comparable<T> comparator) {
		if (comparator == null) {
			throw new IllegalArgumentException("comparator must not be null");
		}
		this.comparator = comparator;
	}

	public int compareTo(final T t) {
		return this.comparator.compareTo(t);
	}

	public boolean isLessThan(final T t) {
		return this.comparator.compareTo(t) < 0;
	}

	public boolean isLesserOrEqualTo(final T t) {
		return this.comparator.compareTo(t) <= 0;
	}

	public boolean isEqualTo(final T t) {
		return this.comparator.compareTo(t) == 0;
	}

	public boolean isGreaterOrEqualTo(final T t) {
		return this.comparator.compareTo(t) >= 0;
	}

	public boolean isGreaterThan(final T t) {
		return this.comparator.compareTo(t) > 0;
	}
}
