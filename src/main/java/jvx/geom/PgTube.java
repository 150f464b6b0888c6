/*
 * Builds in this element set a mesh of tubes around the edges of another element set: each
 * distinct edge gets NUM_SIDES quadrilaterals on 2*NUM_SIDES vertices of its own. The whole mesh
 * is rebuilt from scratch on setElementSet, on setThickness, and when the thickness slider reports
 * a change through update.
 */
package jvx.geom;

import java.util.HashMap;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.vecmath.PdVector;

/** Thin tubes around the edges of an element set: a tube of six quads around each edge. */
public class PgTube extends PgElementSet {
	/** Number of quads around an edge. */
	protected static final int NUM_SIDES = 6;
	/** Diameter of the tubes, set with its slider in the control panel. */
	protected PuDouble		m_thickness;
	/**
	 * Source of the edges; null until setElementSet, and while null no tubes are made.
	 */
	protected PgElementSet	m_elementSet;

	/** Create an empty tube set in a space of the given dimension. */
	public PgTube(int dim) {
		super(dim);
		m_thickness = new PuDouble(PsConfig.getMessage(54285), this);
		setThickness(0.1);
	}
	/** Set the diameter of the tubes; the slider reaches four times it. */
	public void setThickness(double thickness) {
		// Bounds run from 0 to four times the thickness, with steps of a twentieth and a half of
		// it; e.g. 0.1 gives a range of 0 to 0.4.
		m_thickness.setBounds(0., 4.*thickness, thickness/20., thickness/2.);
		m_thickness.setValue(thickness);
		if (m_elementSet != null)
			makeTubes();
	}
	/** A change of the thickness in its panel makes the tubes again. */
	public boolean update(Object event) {
		if (event == m_thickness && m_elementSet != null) {
			makeTubes();
			// After rebuilding, the update is passed on as one of this geometry.
			return super.update(this);
		}
		return super.update(event);
	}
	/** Make the tubes around the edges of an element set. */
	public void setElementSet(PgElementSet set) {
		m_elementSet = set;
		makeTubes();
	}
	/** Make a tube of NUM_SIDES quads around each edge. */
	protected void makeTubes() {
		Vector vert = new Vector(), elem = new Vector();
		// Edges are keyed by sorted end points, e.g. (3,7) and (7,3) alike, so an edge shared by
		// two elements gets one tube; put returns non-null on a repeat.
		HashMap done = new HashMap();
		for (int e=0; e<m_elementSet.getNumElements(); e++) {
			int[] v = m_elementSet.getElement(e).m_data;
			for (int k=0; k<v.length; k++) {
				int a = Math.min(v[k], v[(k+1)%v.length]), b = Math.max(v[k], v[(k+1)%v.length]);
				if (done.put(edgeKey(a, b), this) != null)
					continue;
				PdVector p = m_elementSet.getVertex(a), q = m_elementSet.getVertex(b);
				// u is normal to the edge and w to both, so the ring of offsets lies across the
				// edge.
				PdVector u = PdVector.normalToVectorNew(PdVector.subNew(q, p));
				PdVector w = PdVector.crossNew(PdVector.subNew(q, p), u);
				w.normalize();
				int first = vert.size();
				for (int s=0; s<NUM_SIDES; s++) {
					// Ring point s sits at angle 2*pi*s/NUM_SIDES, e.g. 60 degrees for s = 1, with
					// radius half the thickness since the thickness is the diameter.
					PdVector r = PdVector.blendNew(Math.cos(2.*Math.PI*s/NUM_SIDES), u, Math.sin(2.*Math.PI*s/NUM_SIDES), w);
					r.multScalar(m_thickness.getValue()/2.);
					// Vertices alternate: first+2s at end p, first+2s+1 at end q.
					vert.addElement(PdVector.blendNew(1., p, 1., r));
					vert.addElement(PdVector.blendNew(1., q, 1., r));
				}
				for (int s=0; s<NUM_SIDES; s++) {
					int t = (s+1)%NUM_SIDES;
					// Each quad joins ring positions s and s+1 at both ends, and t wraps the last
					// side round to position 0.
					elem.addElement(new int[] {first+2*s, first+2*t, first+2*t+1, first+2*s+1});
				}
			}
		}
		PwModel.setMesh(this, vert, elem);
	}
}
