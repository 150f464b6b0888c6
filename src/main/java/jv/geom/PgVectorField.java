/*
 * Holds one vector per vertex or per element of a geometry, as m_basedOn selects, together with a
 * display colour. setGeometry sizes the vector array from the geometry's count. PgPointSet later
 * resizes vertex-based fields and compacts them when its vertices are removed.
 */
package jv.geom;

import java.awt.Color;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/** Vectors at the vertices (basedOn 0) or at the elements (basedOn 1) of a point set. */
public class PgVectorField extends PsObject {
	protected int			m_dim;
	protected int			m_basedOn;
	protected PdVector[]	m_vector			= new PdVector[0];
	/**
	 * Back reference to the owning geometry; copy shares it, and PgPointSet.copy re-points it to
	 * the new owner.
	 */
	protected PgPointSet	m_geometry;
	protected Color			m_globalVectorColor	= Color.black;

	/** Create an empty vertex-based field of vectors of the given dimension. */
	public PgVectorField(int dim) {
		this(dim, 0);
	}
	/** Create an empty field based on vertices (0) or elements (1). */
	public PgVectorField(int dim, int basedOn) {
		m_dim = dim;
		m_basedOn = basedOn;
	}
	/** Get the dimension of the vectors. */
	public int getDimOfVectors() { return m_dim; }
	/** Get 0 for a field on vertices, 1 on elements. */
	public int getBasedOn() { return m_basedOn; }
	/** Set 0 for a field on vertices, 1 on elements. */
	public void setBasedOn(int basedOn) { m_basedOn = basedOn; }
	/** Get the geometry of the field. */
	public PgPointSet getGeometry() { return m_geometry; }
	/** Attach the field to a geometry and give it a zero vector per vertex or element. */
	public void setGeometry(PgPointSet geom) {
		m_geometry = geom;
		// An element-based field casts the geometry to PgElementSet, so it must be one; realloc
		// keeps the leading vectors and fits the count to the geometry.
		setNumVectors(m_basedOn == 1 ? ((PgElementSet)geom).getNumElements() : geom.getNumVertices());
	}
	/** Get the number of vectors. */
	public int getNumVectors() { return m_vector.length; }
	/** Set the number of vectors, keeping existing ones. */
	public void setNumVectors(int num) { m_vector = PdVector.realloc(m_vector, num, m_dim); }
	/** Get the live array of vectors. */
	public PdVector[] getVectors() { return m_vector; }
	/** Get a vector. */
	public PdVector getVector(int ind) { return m_vector[ind]; }
	/** Set a vector by copying. */
	public void setVector(int ind, PdVector vec) { m_vector[ind].copy(vec); }
	/** Get the colour of the vectors. */
	public Color getGlobalVectorColor() { return m_globalVectorColor; }
	/** Set the colour of the vectors. */
	public void setGlobalVectorColor(Color color) { m_globalVectorColor = color; }

	/** Copy the vectors, settings and geometry of another field. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgVectorField))
			return;
		PgVectorField vf = (PgVectorField)object;
		m_dim				= vf.m_dim;
		m_basedOn			= vf.m_basedOn;
		// Vectors are cloned over the full array length, while the geometry is shared by
		// reference.
		m_vector			= PgPointSet.copyNew(vf.m_vector, vf.m_vector.length);
		m_geometry			= vf.m_geometry;
		m_globalVectorColor	= vf.m_globalVectorColor;
	}
}
