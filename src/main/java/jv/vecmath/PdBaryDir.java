/*
 * Directions between barycentric points, with the three edge directions of a triangle prebuilt as
 * constants; TRIANGLE_EDGE[0] = (0,-1,1) is e2 - e1, the edge from vertex 1 to vertex 2.
 */
package jv.vecmath;

/**
 * Direction in barycentric coordinates, the difference of two PdBary; the entries sum to 0.
 */
public class PdBaryDir extends PdVector {
	/**
	 * Edges of a triangle: TRIANGLE_EDGE[k] is the edge opposite local vertex k, directed from
	 * vertex k+1 to vertex k+2 (indices mod 3), i.e. e_(k+2) - e_(k+1).
	 */
	public static final PdBaryDir[] TRIANGLE_EDGE = {
		new PdBaryDir(0., -1., 1.),
		new PdBaryDir(1., 0., -1.),
		new PdBaryDir(-1., 1., 0.)
	};

	/** Zero direction of the given size. */
	public PdBaryDir(int size) {
		super(size);
	}
	/** Direction (d0, d1, d2) in a triangle. */
	private PdBaryDir(double d0, double d1, double d2) {
		// Private, so three-entry directions from literal values are built only for TRIANGLE_EDGE.
		super(d0, d1, d2);
	}
	/** New direction with the entries of d. */
	public static PdBaryDir copyNew(PdBaryDir d) {
		// Sizes the result like d before copying, as PdBary.copyNew does.
		PdBaryDir res = new PdBaryDir(d.getSize());
		res.copy(d);
		return res;
	}
}
