/*
 * Gives every vector a name, 32 tag bits stored in one int and set, cleared or tested by tag
 * number, and a shallow clone.
 */
package jv.vecmath;

/**
 * Base class of the vectors: a name and a set of tags (bits 0..31).
 */
public abstract class P_Vector implements Cloneable {
	/** Name of the vector, e.g. the label of a vertex. */
	protected String m_name;
	/** Tags as bits. */
	protected int m_tag;

	/** Set the tag with the given number. */
	public void setTag(int tag) {
		// Java masks int shift counts to five bits, so tag 33 acts as tag 1.
		m_tag |= 1 << tag;
	}
	/** Clear the tag with the given number. */
	public void clearTag(int tag) {
		m_tag &= ~(1 << tag);
	}
	/** Check whether the tag with the given number is set. */
	public boolean hasTag(int tag) {
		return (m_tag & (1 << tag)) != 0;
	}
	/** Set the name. */
	public void setName(String name) {
		m_name = name;
	}
	/** Get the name, may be null. */
	public String getName() {
		return m_name;
	}
	/** Copy of the vector with name and tags; subclasses copy their data. */
	public Object clone() {
		try {
			// A shallow copy: the name reference and the tag bits are taken over, and subclasses
			// handle their own data.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, since the class implements Cloneable.
			return null;
		}
	}
}
