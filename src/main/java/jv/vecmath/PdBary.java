/*
 * Barycentric coordinates, a PdVector whose storage, constructors and copy come from the base
 * class.
 */
package jv.vecmath;

/**
 * Barycentric coordinates of a point in an element: entry k weights local vertex k of the
 * element; the entries sum to 1.
 */
public class PdBary extends PdVector {
	/** Zero coordinates of the given size. */
	public PdBary(int size) {
		super(size);
	}
	/** Coordinates (b0, b1, b2) in a triangle. */
	public PdBary(double b0, double b1, double b2) {
		super(b0, b1, b2);
	}
	/** New coordinates with the entries of b. */
	public static PdBary copyNew(PdBary b) {
		// Sizes the result like b before copying its entries over.
		PdBary res = new PdBary(b.getSize());
		res.copy(b);
		return res;
	}
}
