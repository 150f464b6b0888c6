/*
 * Refines the element set once, replacing each element by smaller ones built on shared edge
 * midpoints and, for non-triangles, a new centre vertex. refine keeps the old vertices at their
 * indices, appends the new points, builds a fresh element list and hands both to PwModel.setMesh;
 * setGeometry must have run first.
 */
package jvx.geom;

import java.util.HashMap;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Subdivision by quadrisection: each triangle is split into four at its edge midpoints, each
 * other polygon into quadrilaterals from its centre to its edge midpoints, four for a quadrilateral.
 */
public class PwRefineElementSet extends PjWorkshop {
	protected PgElementSet m_elementSet;

	/** Create the workshop. */
	public PwRefineElementSet() {
		super(PsConfig.getMessage(48011));
		if (getClass() == PwRefineElementSet.class)
			init();
	}
	/** Set the element set to refine. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_elementSet = (PgElementSet)geom;
	}
	/** Refine the element set once. */
	public void refine() {
		PgElementSet g = m_elementSet;
		Vector vert = new Vector(), elem = new Vector();
		for (int i=0; i<g.getNumVertices(); i++)
			vert.addElement(g.getVertex(i));
		// Maps an edge key to its midpoint's index, so both elements at an edge reuse one midpoint
		// instead of adding two unconnected copies.
		HashMap mid = new HashMap();
		for (int e=0; e<g.getNumElements(); e++) {
			int[] v = g.getElement(e).m_data;
			int n = v.length;
			// m[k] is the midpoint of the edge from corner k to corner k+1.
			int[] m = new int[n];
			for (int k=0; k<n; k++) {
				// Ordering the two ends makes the key the same from either element at the edge.
				int a = Math.min(v[k], v[(k+1)%n]), b = Math.max(v[k], v[(k+1)%n]);
				Long key = PgElementSet.edgeKey(a, b);
				Integer ind = (Integer)mid.get(key);
				if (ind == null) {
					ind = Integer.valueOf(vert.size());
					vert.addElement(PdVector.blendNew(0.5, g.getVertex(a), 0.5, g.getVertex(b)));
					mid.put(key, ind);
				}
				m[k] = ind.intValue();
			}
			if (n == 3) {
				// With m[0] on v0-v1, m[1] on v1-v2 and m[2] on v2-v0, these are the three corner
				// triangles; the array m itself is the middle one.
				elem.addElement(new int[] {v[0], m[0], m[2]});
				elem.addElement(new int[] {m[0], v[1], m[1]});
				elem.addElement(new int[] {m[2], m[1], v[2]});
				elem.addElement(m);
				continue;
			}
			int c = vert.size();
			vert.addElement(PwModel.center(g, e));
			for (int k=0; k<n; k++)
				elem.addElement(new int[] {v[k], m[k], c, m[(k+n-1)%n]});
		}
		PwModel.setMesh(g, vert, elem);
	}
}
