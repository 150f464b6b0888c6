/*
 * Changes only the field lookup of PnVertexRK so that corner vectors pointing opposite ways, which
 * stand for the same line, add up instead of cancelling.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/**
 * Integral lines of a line field given by one vector per vertex, whose sign does not matter: the
 * corner vectors, and the interpolated vector, are turned to the direction of travel, at the
 * start to the vector of the first corner.
 */
public class PnVertexRKIgnoreDirection extends PnVertexRK {
	/** Create a solver on a triangulated element set. */
	public PnVertexRKIgnoreDirection(PgElementSet geom) {
		super(geom);
	}
	/** Get the corner vectors turned to the direction of travel, weighted by the barycentric coordinates. */
	protected PdVector getFieldVector(int elem, PdBary bary, PdVector dir) {
		int[] e = m_geom.getElement(elem).m_data;
		// With no direction of travel yet, the first corner fixes the orientation.
		PdVector ref = dir != null ? dir : m_vf.getVector(e[0]);
		PdVector v = new PdVector(m_vf.getDimOfVectors());
		for (int k=0; k<3; k++) {
			PdVector w = m_vf.getVector(e[k]);
			// A corner pointing against ref enters as -w; e.g. corners (1,0), (-1,0), (1,0) with
			// weights 1/3 give (1,0) rather than (1/3,0).
			v.blendBase(v, PdVector.dot(w, ref) < 0. ? -bary.m_data[k] : bary.m_data[k], w);
		}
		// A last flip keeps the result from pointing against ref, as negative barycentric weights
		// can still tip the sum over.
		if (PdVector.dot(v, ref) < 0.)
			v.multScalar(-1.);
		return v;
	}
}
