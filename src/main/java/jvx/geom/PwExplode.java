/*
 * Explodes an element set: each element gets its own vertices and is moved away from the centre of
 * gravity. The factor slider triggers update, which rebuilds the exploded copy from the saved
 * geometry, so results never build on earlier ones. A factor of 0 and reset both restore the saved
 * geometry.
 */
package jvx.geom;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Explodes an element set: each element gets its own vertices and moves away from the centre of
 * the geometry by the factor times the distance of its centre from it.
 */
public class PwExplode extends PjWorkshop {
	/**
	 * Same object as the workshop geometry, typed as an element set; setGeometry assigns both.
	 */
	protected PgElementSet	m_geom;
	/** Factor of the explosion, 0 keeps the geometry together. */
	protected PuDouble		m_factor;

	/** Create the workshop. */
	public PwExplode() {
		super(PsConfig.getMessage(48016));
		m_factor = new PuDouble(PsConfig.getMessage(48003), this);
		if (getClass() == PwExplode.class)
			init();
	}
	/** Factor 0. */
	public void init() {
		super.init();
		m_factor.setDefBounds(0., 2., 0.01, 0.1);
		m_factor.setDefValue(0.);
		m_factor.init();
	}
	/** Put the elements back together. */
	public void reset() {
		// init sets the factor back to 0, and then the saved geometry is restored.
		init();
		if (m_geom != null)
			m_geom.copy(m_geomSave);
	}
	/** Set the element set to explode. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;
	}
	/** A change of the factor explodes the saved geometry again. */
	public boolean update(Object event) {
		if (event == m_factor) {
			explode();
			// After a change of the factor, the workshop's own listeners are notified as well.
			return update(this);
		}
		return super.update(event);
	}
	/** Move the elements of the saved geometry apart by the factor. */
	public void explode() {
		PgElementSet src = (PgElementSet)m_geomSave;
		double f = m_factor.getValue();
		if (f == 0.) {
			m_geom.copy(src);
			return;
		}
		PdVector center = src.getCenterOfGravity();
		Vector vert = new Vector(), elem = new Vector();
		for (int e=0; e<src.getNumElements(); e++) {
			int[] v = src.getElement(e).m_data, w = new int[v.length];
			// The offset is the factor times the vector from the centre to the element centre.
			// With factor 1 and an element centred at (2,0,0) from the centre, the element moves
			// by (2,0,0), ending up twice as far out.
			PdVector off = PdVector.subNew(PwModel.center(src, e), center);
			off.multScalar(f);
			for (int k=0; k<v.length; k++) {
				// New vertices for every corner, so that elements separate instead of stretching.
				w[k] = vert.size();
				vert.addElement(PdVector.blendNew(1., src.getVertex(v[k]), 1., off));
			}
			elem.addElement(w);
		}
		PwModel.setMesh(m_geom, vert, elem);
	}
}
