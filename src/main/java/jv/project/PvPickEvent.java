/*
 * Bundles the result of one pick. The geometry, element index, barycentric coordinates, point and
 * normal are stored as given, without copies, and returned by the getters.
 */
package jv.project;

import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/** A pick in a display: the geometry, the element under the cursor, its barycentric coordinates, the point and the normal. */
public class PvPickEvent {
	protected PgGeometryIf	m_geom;
	/**
	 * The constructor always overwrites this value. getElementSubInd maps any index of 0 or more
	 * to sub-index 0 and any negative index to -1.
	 */
	protected int			m_elementInd	= -1;
	protected PdBary		m_bary;
	protected PdVector		m_vertex;
	protected PdVector		m_normal;

	/** Create a pick event of a geometry at an element. */
	public PvPickEvent(PgGeometryIf geom, int elementInd, PdBary bary, PdVector vertex, PdVector normal) {
		m_geom			= geom;
		m_elementInd	= elementInd;
		m_bary			= bary;
		m_vertex		= vertex;
		m_normal		= normal;
	}
	/** Get the picked geometry. */
	public PgGeometryIf getGeometry() { return m_geom; }
	/** Get the index of the picked element, -1 if none. */
	public int getElementInd() { return m_elementInd; }
	/** Same as getElementInd. */
	public int getElemInd() { return m_elementInd; }
	/** Get the index of the picked triangle within the element, -1 if no element is picked. */
	public int getElementSubInd() { return m_elementInd<0 ? -1 : 0; }
	/** Get the barycentric coordinates of the point within the element. */
	public PdBary getBary() { return m_bary; }
	/** Get the picked point. */
	public PdVector getVertex() { return m_vertex; }
	/** Get the normal at the picked point. */
	public PdVector getNormal() { return m_normal; }
}
