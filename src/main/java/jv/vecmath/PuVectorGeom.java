package jv.vecmath;

/**
 * Geometric utilities on vectors.
 */
public class PuVectorGeom {
	/**
	 * Cotangents of the interior angles of the triangle (p0, p1, p2): ctg[k] is the cotangent
	 * of the angle at p[k], the weight of the edge opposite local vertex k.
	 */
	public static void ctg(double[] ctg, PdVector p0, PdVector p1, PdVector p2) {
		ctg[0] = ctg(p0, p1, p2);
		ctg[1] = ctg(p1, p2, p0);
		ctg[2] = ctg(p2, p0, p1);
	}
	/** Cotangent of the angle at p between the edges to a and b. */
	private static double ctg(PdVector p, PdVector a, PdVector b) {
		PdVector u = PdVector.subNew(a, p);
		PdVector v = PdVector.subNew(b, p);
		double uv = PdVector.dot(u, v);
		// |u x v| in any dimension.
		double cross = Math.sqrt(Math.max(0., PdVector.dot(u, u)*PdVector.dot(v, v)-uv*uv));
		return uv/cross;
	}
	/** Remove from v its component along the unit normal n: v -= (v.n) n. */
	public static void projectOntoPlane(PdVector v, PdVector n) {
		v.blendBase(v, -PdVector.dot(v, n), n);
	}
}
