/*
 * solve drives the stepping. Each step asks getDir for the field at the current point and, unless
 * first order is set, three trial fields from getTrial, each of which walks the element set with
 * the shared m_walk. The result of a walk is read from m_walk right after its exp, so no other
 * walk may come between. Directions stay barycentric within an element, and travel carries the
 * heading at the end of one step into the field query of the next.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * Integral lines of a vector field on a triangulated element set by the classical 4th-order
 * Runge-Kutta method, or by Euler steps after setFirstOrder. A step of size h moves by h times
 * the field along a straightest line over the triangles; the field at the trial points of a
 * Runge-Kutta step is carried back to the start of the step keeping its angle to that line.
 * Subclasses give the field at a point of a triangle.
 */
public abstract class PnGeodesicRK {
	protected PgElementSet		m_geom;
	protected PgVectorField		m_vf;
	protected boolean			m_bFirstOrder;
	/** Walk of the current step or trial point. */
	private PgPolygonOnElementSet	m_walk;

	/** Create a solver on a triangulated element set. */
	public PnGeodesicRK(PgElementSet geom) {
		m_geom = geom;
		m_walk = new PgPolygonOnElementSet(geom);
	}
	/** Set the vector field to integrate. */
	public void setVectorField(PgVectorField vf) { m_vf = vf; }
	/** Use Euler steps instead of Runge-Kutta steps. */
	public void setFirstOrder(boolean flag) { m_bFirstOrder = flag; }
	/**
	 * Get the field at a point of an element.
	 * @param dir direction of travel there, or null at the start
	 */
	protected abstract PdVector getFieldVector(int elem, PdBary bary, PdVector dir);

	/** Get the field at a point of an element as direction in the element. */
	private PdBaryDir getDir(int elem, PdBary bary, PdBaryDir travel) {
		// At the start of a line there is no direction of travel, so the subclass gets null.
		PdVector dir = travel == null ? null : PwBary.getVector(m_geom, elem, travel, false);
		PdBaryDir d = new PdBaryDir(3);
		PwBary.getDir(m_geom, elem, getFieldVector(elem, bary, dir), d, false);
		return d;
	}
	/**
	 * Walk t times a direction from a point, then get the field at the end carried back to the
	 * start. A negative t walks against the direction.
	 */
	private PdBaryDir getTrial(int elem, PdBary bary, PdBaryDir dir, double t) {
		PdBaryDir d = PdBaryDir.copyNew(dir);
		d.multScalar(t);
		double len = PwBary.norm(m_geom, elem, d, false);
		// A zero trial step stays at the point and takes the field there without walking.
		if (len == 0.)
			return getDir(elem, bary, null);
		PdBaryDir end = m_walk.exp(elem, bary, d, len);
		int last = m_walk.getNumVertices()-1, e = m_walk.getElemInd(last);
		// A backward walk arrives heading against dir, so its end direction is flipped to point
		// the way of dir.
		end.multScalar(t < 0. ? -1. : 1.);
		PdBaryDir w = getDir(e, m_walk.getBary(last), end);
		double angle = PwBary.getOrientedAngle(m_geom, e, end, w, false);
		double size = PwBary.norm(m_geom, e, w, false);
		PdBaryDir k = new PdBaryDir(3);
		// The field at the end is turned at the start by its angle to the arriving direction and
		// scaled to its length, so angle and size are kept along the line.
		PwBary.rotateInElement(m_geom, elem, dir, angle, k, false);
		k.multScalar(size/PwBary.norm(m_geom, elem, k, false));
		return k;
	}
	/**
	 * Integrate from a point of an element: the polygon gets the start point, the end of each step
	 * and the points where it crosses an edge. It stops early at the boundary or where the field
	 * vanishes. A negative step size integrates backwards.
	 */
	public void solve(PgPolygonOnElementSet poly, int elem, PdBary bary, double h, int numSteps) {
		poly.setNumVertices(0);
		// Vertex 0 of each walk repeats the current point, which is already in the polygon, so
		// copies below start at 1.
		poly.addVertex(elem, bary);
		PdBary b = PdBary.copyNew(bary);
		PdBaryDir travel = null;
		PiVector[] nb = m_geom.getNeighbours();
		for (int s=0; s<numSteps; s++) {
			PdBaryDir v = getDir(elem, b, travel);
			if (!m_bFirstOrder) {
				PdBaryDir k2 = getTrial(elem, b, v, h/2.);
				PdBaryDir k3 = getTrial(elem, b, k2, h/2.);
				PdBaryDir k4 = getTrial(elem, b, k3, h);
				// v becomes k1/6 + k2/3 + k3/3 + k4/6, built from one blend and two blendBase
				// calls.
				v.blend(1./6., v, 1./3., k2);
				v.blendBase(v, 1./3., k3);
				v.blendBase(v, 1./6., k4);
			}
			v.multScalar(h);
			double len = PwBary.norm(m_geom, elem, v, false);
			if (!(len > 0.))
				break;
			travel = m_walk.exp(elem, b, v, len);
			// With h negative the walk runs against the field, so travel is flipped back to the
			// field's sense for the next query.
			travel.multScalar(h < 0. ? -1. : 1.);
			int n = m_walk.getNumVertices();
			for (int i=1; i<n; i++)
				poly.addVertex(m_walk.getElemInd(i), m_walk.getBary(i));
			elem = m_walk.getElemInd(n-1);
			b.copy(m_walk.getBary(n-1));
			boolean bBoundary = false;
			for (int k=0; k<3; k++)
				bBoundary |= b.m_data[k] < PgPolygonOnElementSet.BARYEPS && nb[elem].m_data[k] < 0;
			if (bBoundary)
				break;
		}
	}
}
