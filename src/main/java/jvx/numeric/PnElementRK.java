/*
 * Gives the geodesic Runge-Kutta solver a field that is constant on each element, ignoring the
 * point in the element and the direction of travel.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/** Integral lines of a field with one vector per element, constant on each element. */
public class PnElementRK extends PnGeodesicRK {
	/** Create a solver on a triangulated element set. */
	public PnElementRK(PgElementSet geom) {
		super(geom);
	}
	/** Get the vector of the element. */
	protected PdVector getFieldVector(int elem, PdBary bary, PdVector dir) {
		// The field must be set and hold one vector per element.
		return m_vf.getVector(elem);
	}
}
