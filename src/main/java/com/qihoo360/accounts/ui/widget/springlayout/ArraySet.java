/*
 * A small insertion-ordered set backed by a growable array. It supports add, lookup, index access,
 * copying out and clearing, but has no single-item removal and no iteration, so a for-each over it
 * throws. Membership is by reference, so two equal but distinct objects are both kept.
 */
package com.qihoo360.accounts.ui.widget.springlayout;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class ArraySet<T> implements Set<T> {
	private Object[] elements;
	private int size;

	public ArraySet() {
		elements = new Object[16];
		size = 0;
	}

	/**
	 * Swaps the backing array only when newSize exceeds its length and copies every old slot over;
	 * add doubles the length, so the seventeenth distinct element grows it from 16 to 32.
	 */
	private void grow(int newSize) {
		if (elements.length < newSize) {
			Object[] elements = this.elements;
			this.elements = new ViewConstraints[newSize];
			System.arraycopy(elements, 0, this.elements, 0, elements.length);
		}
	}

	public T get(int i) {
		return (T) elements[i];
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean add(T object) {
		if (!contains(object)) {
			if (size >= elements.length) {
				grow(elements.length * 2);
			}

			elements[size++] = object;
			return true;
		}

		return false;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public <U> U[] toArray(U[] array) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object[] toArray() {
		return Arrays.copyOf(elements, size);
	}

	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object object : c) {
			if (!contains(object)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public Iterator<T> iterator() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean contains(Object object) {
		for (int i = 0; i < size; i++) {
			// Compares with == rather than equals and scans linearly, so each add costs time in
			// proportion to the current size.
			if (elements[i] == object) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		int prevSize = size;

		for (T object : c) {
			add(object);
		}

		// Returns true if at least one element was new; items that are duplicated in c or already
		// present are skipped by add.
		return prevSize != size;
	}

	@Override
	public void clear() {
		for (int i = 0; i < size; i++) {
			elements[i] = null;
		}

		size = 0;
	}
}
