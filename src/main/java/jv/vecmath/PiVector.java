/*
 * Holds a resizable array of ints and offers growth on a write past the end, search, copying, and
 * reallocation of vector arrays. setSize is the only place that replaces m_data; set, setEntry and
 * both realloc variants go through it. copy(PiVector) and copyNew use set, so they follow the same
 * sizing rules.
 */
package jv.vecmath;

/**
 * Vector of integers, e.g. the vertex indices of an element. The size of the vector is always
 * the length of m_data.
 */
public class PiVector extends P_Vector {
	/** Entries of the vector. */
	public int[] m_data;

	/** Vector of size 0. */
	public PiVector() {
		m_data = new int[0];
	}
	/** Vector of the given size, all entries zero. */
	public PiVector(int size) {
		m_data = new int[size];
	}
	/** Vector with the two entries (a, b). */
	public PiVector(int a, int b) {
		m_data = new int[] {a, b};
	}
	/** Vector with the four entries (a, b, c, d). */
	public PiVector(int a, int b, int c, int d) {
		m_data = new int[] {a, b, c, d};
	}

	/** Deep copy including name and tags. */
	public Object clone() {
		PiVector v = (PiVector)super.clone();
		// A cloned array gives the copy entries independent of this vector's.
		v.m_data = (int[])m_data.clone();
		return v;
	}
	/** Number of entries. */
	public int getSize() {
		return m_data.length;
	}
	/** Change the size, keeping the first entries; new entries are zero. */
	public void setSize(int size) {
		// An equal size keeps the current array; any other size allocates a new one.
		if (size == m_data.length)
			return;
		int[] data = new int[size];
		System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}
	/** Entry at index i. */
	public int getEntry(int i) {
		return m_data[i];
	}
	/** Set entry at index i; the vector grows to size i+1 if i is past its end. */
	public void setEntry(int i, int value) {
		// A write past the end grows the vector: a vector of size 2 after setEntry(4, 7) has size
		// 5, with entries 2 and 3 zero. A negative i is not caught here and throws.
		if (i >= m_data.length)
			setSize(i+1);
		m_data[i] = value;
	}
	/** Append value at the end. */
	public void addEntry(int value) {
		// Each append goes through setSize, which allocates a new array one entry larger.
		setEntry(m_data.length, value);
	}
	/** Index of the first entry equal to value, or -1. */
	public int getIndexOf(int value) {
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] == value)
				return i;
		return -1;
	}
	/** Set all entries to value. */
	public void setConstant(int value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}
	/** Set size n and take the first n entries of src. */
	public void set(int[] src, int n) {
		setSize(n);
		// src must hold at least n entries.
		System.arraycopy(src, 0, m_data, 0, n);
	}
	/** Set size n and take the first n entries of src. */
	public void copy(int[] src, int n) {
		set(src, n);
	}
	/** Copy size and entries of v. */
	public void copy(PiVector v) {
		set(v.m_data, v.m_data.length);
	}
	/** Copy count entries of src from srcStart on to this vector from dstStart on. */
	public void copy(int dstStart, PiVector src, int srcStart, int count) {
		// Neither vector is resized, so both ranges must already fit or arraycopy throws.
		System.arraycopy(src.m_data, srcStart, m_data, dstStart, count);
	}
	/** New vector with the entries of v. */
	public static PiVector copyNew(PiVector v) {
		PiVector res = new PiVector();
		res.copy(v);
		return res;
	}
	/** Array of n non-null vectors; the vectors of old are kept, missing ones are empty. */
	public static PiVector[] realloc(PiVector[] old, int n) {
		// An old array of length n is reused and returned. Otherwise the old vectors move into a
		// new array, and any beyond index n-1 are dropped.
		PiVector[] res = (old != null && old.length == n) ? old : new PiVector[n];
		for (int i=0; i<n; i++)
			res[i] = (old != null && i < old.length && old[i] != null) ? old[i] : new PiVector();
		return res;
	}
	/**
	 * Array of n non-null vectors of the given size (entries 0). The vectors of old are kept
	 * (resized to size), missing ones are new.
	 */
	public static PiVector[] realloc(PiVector[] old, int n, int size) {
		// Kept vectors retain their entries up to size, while new ones grow from size 0 to all
		// zeros.
		PiVector[] res = realloc(old, n);
		for (int i=0; i<n; i++)
			res[i].setSize(size);
		return res;
	}
}
