package com.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.RandomAccess;

/**
 * Implementation of a sorted array list.
 */
public class SortedArrayList<E> extends AbstractList<E> implements RandomAccess {

	/**
	 * Kept sorted by mComparator at all times, or by natural ordering when it is null, which then
	 * requires Comparable elements. set and add at an index are not overridden, so AbstractList
	 * rejects them.
	 */
	private ArrayList<E> mArrayList;
	private Comparator<E> mComparator;

	/**
	 * Constructs a new {@link SortedArrayList} with default capacity and
	 * natural comparator.
	 */
	public SortedArrayList() {
		mArrayList = new ArrayList<E>();
	}

	/**
	 * Constructs a new {@link SortedArrayList} with specified capacity and
	 * natural comparator.
	 * 
	 * @param capacity
	 *            Initial capacity.
	 */
	public SortedArrayList(int capacity) {
		mArrayList = new ArrayList<E>(capacity);
	}

	/**
	 * Constructs a new {@link SortedArrayList} with default capacity and
	 * specified comparator.
	 * 
	 * @param comparator
	 *            Comparator to use for ordering elements.
	 */
	public SortedArrayList(Comparator<E> comparator) {
		mArrayList = new ArrayList<E>();
		mComparator = comparator;
	}

	/**
	 * Constructs a new {@link SortedArrayList} with specified capacity and
	 * comparator.
	 * 
	 * @param capacity
	 *            Initial capacity.
	 * @param comparator
	 *            Comparator to use for ordering elements.
	 */
	public SortedArrayList(int capacity, Comparator<E> comparator) {
		mArrayList = new ArrayList<E>(capacity);
		mComparator = comparator;
	}

	@Override
	public E get(int location) {
		return mArrayList.get(location);
	}

	@Override
	public int size() {
		return mArrayList.size();
	}

	@Override
	public boolean add(E object) {
		addObject(object);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends E> s) {
		boolean modified = false;

		if  (!s.isEmpty()) {
			Iterator<? extends E> it = s.iterator();
			// An empty collection returns false. A single element is inserted by binary search;
			// several are appended and the list is sorted once.
			E elem = it.next();

			if  (it.hasNext()) {
				// Several elements: append them all and sort once.
				mArrayList.addAll(s);
				Collections.sort(mArrayList, mComparator);
			}
			else
				// Insert single element.
				this.add(elem);

			modified = true;
		}

		return modified;
	}

	@Override
	public boolean remove(Object object) {
		// Matches by comparator, not equals, so any element comparing equal may be the one
		// removed.
		int index = indexOf(object);

		if  (index < 0)
			return false;
		else {
			mArrayList.remove(index);
			return true;
		}
	}

	@Override
	public E remove(int location) {
		return mArrayList.remove(location);
	}

	@Override
	public void clear() {
		mArrayList.clear();
	}

	@Override
	public boolean contains(Object object) {
		return indexOf(object) >= 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int indexOf(Object object) {

		// Note: There might be a case where object is not a E but accepted.
		try {
			// Binary search by comparator; among equal elements any one of their indices may be
			// returned. An object of another type fails in comparison with ClassCastException and
			// yields -1.
			int index = getIndexOf((E) object);
			if  (index >= 0)
				return index;
			else
				return -1;
		}
		catch  (ClassCastException e) {
			return -1;
		}
	}

	/**
	 * Note: This operation is supported but not meant to be efficiently
	 * implemented (in order to make this implementation simpler and the code
	 * safer at the same time.
	 */
	@Override
	public int lastIndexOf(Object object) {
		int index = indexOf(object);
		if  (index < 0)
			return index;
		else {
			int len = mArrayList.size();
			// Walks forward with equals, since indexOf may land anywhere within a run of ties.
			while  (index + 1 < len && mArrayList.get(index + 1).equals(object))
				++index;
			return index;
		}
	}

	/**
	 * Sets the comparator and sorts the list again with it.
	 */
	public void setComparator(Comparator<E> comparator) {
		mComparator = comparator;
		// A null comparator means natural ordering.
		Collections.sort(mArrayList, mComparator);
	}

	/**
	 * Identifies where a modified (through its mutable parts) object is located
	 * in this array list. Note: This does not reorder this collection. In order
	 * to do so after having changed an object, see
	 * {@link #reorder(Object)}.
	 * 
	 * @return The new index of the specified object, or -1 if not found.
	 */
	public int indexOfAlteredObject(E object) {
		// Linear search with equals, since a changed sort key no longer matches its position and
		// binary search could miss it.
		return mArrayList.indexOf(object);
	}

	/**
	 * Moves the specified object to its right placement after it was altered.
	 * 
	 * @return True if re-ordering was required.
	 */
	public boolean reorder(E object) {
		boolean ret = false;

		// Remove current object.
		int index = mArrayList.indexOf(object);
		// Absent objects return false; the rest of the list is still sorted, so binary insertion
		// is valid.
		if  (index >= 0) {
			mArrayList.remove(index);
			// Re-insert it at the right placement.
			int newIndex = addObject(object);
			ret |= (newIndex != index);
		}

		return ret;
	}

	/**
	 * Sorts this list again with its comparator, rebuilding it if sorting
	 * fails.
	 */
	public void restoreOrdering() {
		try {
			// Collections.sort may throw IllegalArgumentException when it detects an inconsistent
			// comparator.
			Collections.sort(mArrayList, mComparator);
		}
		catch  (IllegalArgumentException e) {
			ArrayList<E> list = new ArrayList<E>(mArrayList);
			mArrayList.clear();
			for  (E elem : list)
				addObject(elem);
		}
	}

	/**
	 * Returns the index of the specified object, according to this array list's
	 * comparator. This method cannot be used to check for exact match.
	 * Otherwise, it returns the index at which this object may be placed,
	 * encoded as <code>-(<i>index</i> + 1)</code>.
	 */
	private int getIndexOf(E object) {
		// Requires the list to be sorted by the current comparator; results for an unsorted list
		// are undefined.
		return Collections.binarySearch(mArrayList, object, mComparator);
	}

	/**
	 * Efficiently appends the given object at the right placement.
	 * 
	 * @return The index of the new entry.
	 */
	private int addObject(E object) {
		int index = getIndexOf(object);
		// A miss encodes the insertion point: -3 means insert at 2. A hit inserts before the equal
		// element found.
		if  (index < 0)
			index = -index - 1;
		mArrayList.add(index, object);
		return index;
	}
}
