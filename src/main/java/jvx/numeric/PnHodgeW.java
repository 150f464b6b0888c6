/*
 * Both getters return the inherited array m_jGradFi, so the inherited Hodge energy minimises over
 * the co-potential and callers read the very vectors it uses.
 */
package jvx.numeric;

import jv.vecmath.PdVector;

/**
 * Energy of the co-potential w of an element based vector field v on a triangulated domain,
 * the sum over the triangles t of area(t) |J grad w - v|^2, where J turns by 90 degrees in the
 * triangle's plane. Its minimiser gives the divergence free part J grad w of v.
 */
public class PnHodgeW extends PnHodgeU {
	/** Get J grad of the hat function of each corner of each triangle, [elements][3]; null before init. */
	public PdVector[][] getJGradFi() {
		return m_jGradFi;
	}
	/** The co-potential enters through J grad. */
	protected PdVector[][] getBasis() {
		return m_jGradFi;
	}
}
