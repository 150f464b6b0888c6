/*
 * Holds the end points, the direction or normal and the optional end directions that fix a
 * boundary curve, with a shape code set by setShape and tested by hasShape.
 */
package jv.geom;

import jv.vecmath.PdVector;

/** Constraint of a boundary curve: shape 3 free form, 4 line, 5 plane. */
public class PgBndConstraint {
	/** First and last point of the curve. */
	public PdVector		m_start, m_end;
	/** Unit direction of a line, unit normal of a plane. */
	public PdVector		m_dir;
	/** Directions at the start and the end point, null if none. */
	public PdVector		m_startDir, m_endDir;
	protected int		m_shape;

	/** Create a constraint in a space of the given dimension. */
	public PgBndConstraint(int dim) {
		// Only these three vectors are allocated; m_startDir and m_endDir start null.
		m_start	= new PdVector(dim);
		m_end	= new PdVector(dim);
		m_dir	= new PdVector(dim);
	}
	/** Set the shape, 3 free form, 4 line, 5 plane. */
	public void setShape(int shape) { m_shape = shape; }
	/** Does the constraint have the shape. */
	public boolean hasShape(int shape) { return m_shape == shape; }
}
