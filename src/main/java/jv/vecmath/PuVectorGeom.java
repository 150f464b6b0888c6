/*
 * Offers two geometry helpers built on PdVector: cotangent weights for a triangle, and projection
 * onto a plane through the origin.
 */
package jv.vecmath;

/**
 * Geometric utilities on vectors.
 */
public class PuVectorGeom {
	/**
	 * Cotangents of the interior angles of the triangle (p0, p1, p2): ctg[k] is the cotangent
	 * of the angle at p[k], the weight of the edge opposite local vertex k. All three share one
	 * |u x v|, twice the area, so that they stay consistent on a thin triangle; a triangle without
	 * area gets 0.
	 */
	public static void ctg(double[] ctg, PdVector p0, PdVector p1, PdVector p2) {
		PdVector u = PdVector.subNew(p1, p0);
		PdVector v = PdVector.subNew(p2, p0);
		PdVector w = PdVector.subNew(p2, p1);
		double uv = PdVector.dot(u, v);
		// |u x v| in any dimension.
		double cross = Math.sqrt(Math.max(0., PdVector.dot(u, u)*PdVector.dot(v, v)-uv*uv));
		// Example: p0 = (0,0), p1 = (1,0), p2 = (0,1) gives uv = 0 and cross = 1, so the
		// cotangents are (0, 1, 1).
		ctg[0] = cross == 0. ? 0. : uv/cross;
		// At p1 the edges are -u and w, hence the minus sign; at p2 they are -v and -w, whose dot
		// product equals v.w.
		ctg[1] = cross == 0. ? 0. : -PdVector.dot(u, w)/cross;
		ctg[2] = cross == 0. ? 0. : PdVector.dot(v, w)/cross;
	}
	/** Remove from v its component along the unit normal n: v -= (v.n) n. */
	public static void projectOntoPlane(PdVector v, PdVector n) {
		// n must have unit length for v to end up perpendicular to it.
		v.blendBase(v, -PdVector.dot(v, n), n);
	}
}
