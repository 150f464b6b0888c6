/*
 * Gives the integral-line stepping inherited from PnGeodesicRK the field at a point of a triangle,
 * blending the three corner vectors; the direction argument plays no part here.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/** Integral lines of a field with one vector per vertex, interpolated linearly in each triangle. */
public class PnVertexRK extends PnGeodesicRK {
	/** Create a solver on a triangulated element set. */
	public PnVertexRK(PgElementSet geom) {
		super(geom);
	}
	/** Get the vectors of the corners weighted by the barycentric coordinates. */
	protected PdVector getFieldVector(int elem, PdBary bary, PdVector dir) {
		int[] e = m_geom.getElement(elem).m_data;
		PdVector v = new PdVector(m_vf.getDimOfVectors());
		// Starts from zero and adds bary[k] times corner vector k; bary (1,0,0) returns the first
		// corner's vector exactly.
		for (int k=0; k<3; k++)
			v.blendBase(v, bary.m_data[k], m_vf.getVector(e[k]));
		return v;
	}
}
