/*
 * compute() rebuilds m_geom from m_geomSave element by element. Each element adds vertices to a
 * shared list and faces according to m_modelingType, and shared edge points are created once
 * through the cut map. Truncate and fill then closes each vertex hole by following the hole chain.
 * setMesh writes the lists into the element set and rebuilds neighbours and normals; dual() reuses
 * center and setMesh for its own rebuild.
 */
package jvx.geom;

import java.util.HashMap;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop for modeling operations on the elements of a surface: shrink, truncate, stellate,
 * truncate and fill, punch and extrude. Each operation is applied to the saved geometry with
 * the amount given by the parameter, so changing the type or the parameter does not accumulate.
 */
public class PwModel extends PjWorkshop {
	/** Type codes of the operations. */
	public static final int SHRINK = 0, TRUNCATE = 1, STELLATE = 2, TRUNCATE_FILL = 3, PUNCH = 4, EXTRUDE = 5;
	/** Geometry to be modelled. */
	protected PgElementSet	m_geom;
	/** Amount of the operation, between 0 and 1. */
	protected PuDouble		m_parameter;
	/** Type of the operation. */
	protected int			m_modelingType;

	/** Create the workshop. */
	public PwModel() {
		super(PsConfig.getMessage(51010));
		m_parameter = new PuDouble(PsConfig.getMessage(54120), this);
		if (getClass() == PwModel.class)
			init();
	}
	/** Shrink with parameter 0.5. */
	public void init() {
		super.init();
		m_modelingType = SHRINK;
		m_parameter.setDefBounds(0., 1., 0.01, 0.1);
		m_parameter.setDefValue(0.5);
		m_parameter.init();
	}
	/** Set the element set to be modelled. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;
	}
	/** Get the type of the operation: 0 shrink, 1 truncate, 2 stellate, 3 truncate and fill, 4 punch, 5 extrude. */
	public int getModelingType() {
		return m_modelingType;
	}
	/** Set the type of the operation, see getModelingType. */
	public void setModelingType(int type) {
		// Only the type is stored; the geometry changes at the next compute() or change of the
		// parameter.
		m_modelingType = type;
	}
	/** A change of the parameter computes the geometry again. */
	public boolean update(Object event) {
		if (event == m_parameter) {
			compute();
			return update(this);
		}
		return super.update(event);
	}

	/** Rebuild the geometry from the saved geometry with the current operation and parameter. */
	public void compute() {
		PgElementSet src = (PgElementSet)m_geomSave;
		if (m_geom == null || src == null)
			return;
		double p = m_parameter.getValue();
		// Element normals of the saved geometry are made first, since the offset is read from
		// them.
		src.makeElementNormals();
		Vector vert = new Vector(), elem = new Vector();
		int nv = src.getNumVertices();
		// Stellate, punch and extrude keep the original vertices at indices 0 to nv-1, so their
		// faces can use v[k] directly. The other types build every vertex anew.
		if (m_modelingType != SHRINK && m_modelingType != TRUNCATE && m_modelingType != TRUNCATE_FILL)
			for (int i=0; i<nv; i++)
				vert.addElement(src.getVertex(i));
		HashMap cut = new HashMap();		// truncation point of each directed edge
		HashMap hole = new HashMap();		// truncate and fill: next point around the hole of a vertex
		int[] first = new int[nv];			// a point around the hole of each vertex
		java.util.Arrays.fill(first, -1);
		for (int e=0; e<src.getNumElements(); e++) {
			int[] v = src.getElement(e).m_data;
			int n = v.length;
			PdVector c = center(src, e);
			PdVector off = (PdVector)src.getElementNormal(e).clone();
			// The offset is the normal times p·√area, so it grows with the element: area 4 and p =
			// 0.5 multiply the normal by 1.
			off.multScalar(p*Math.sqrt(src.getAreaOfElement(e)));
			switch (m_modelingType) {
			case SHRINK:
				int[] s = new int[n];
				// Each vertex moves to (1-p)·centre + p·vertex, so p = 1 keeps the element, p =
				// 0.5 halves it and p = 0 collapses it. Shrunk elements share no vertices.
				for (int k=0; k<n; k++)
					s[k] = add(vert, PdVector.blendNew(1.-p, c, p, src.getVertex(v[k])));
				elem.addElement(s);
				break;
			case TRUNCATE:
			case TRUNCATE_FILL:
				int[] t = new int[2*n];
				for (int k=0; k<n; k++) {
					int a = v[k], b = v[(k+1)%n], z = v[(k+n-1)%n];
					// Each edge is cut at p/2 from both ends, so a triangle with p = 0.5 becomes a
					// hexagon with cuts at 0.25 and 0.75. The map keys the directed pair, so the
					// neighbour across the edge reuses both points.
					t[2*k] = cut(vert, cut, src, a, b, p/2.);
					t[2*k+1] = cut(vert, cut, src, b, a, p/2.);
					// The hole at a runs from the cut towards b to the cut towards z.
					first[a] = t[2*k];
					// With consistently oriented elements, the neighbour across edge z–a has z
					// after a, so its entry starts at this cut towards z and the entries around a
					// form a chain.
					hole.put(Integer.valueOf(t[2*k]), Integer.valueOf(cut(vert, cut, src, a, z, p/2.)));
				}
				elem.addElement(t);
				break;
			case STELLATE:
				// The apex sits above the centre by the offset, and the element becomes n
				// triangles around it.
				c.add(off);
				int apex = add(vert, c);
				for (int k=0; k<n; k++)
					elem.addElement(new int[] {v[k], v[(k+1)%n], apex});
				break;
			case PUNCH:
				// q is the index of the first inner point. The element itself is dropped and
				// replaced by n quads around a hole.
				int q = vert.size();
				for (int k=0; k<n; k++)
					add(vert, PdVector.blendNew(1.-p, c, p, src.getVertex(v[k])));
				for (int k=0; k<n; k++)
					elem.addElement(new int[] {v[k], v[(k+1)%n], q+(k+1)%n, q+k});
				break;
			case EXTRUDE:
				int[] top = new int[n];
				// The top is the element moved by the offset. The element itself is not kept, so
				// the extrusion stays open at its base.
				for (int k=0; k<n; k++)
					top[k] = add(vert, PdVector.blendNew(1., src.getVertex(v[k]), 1., off));
				elem.addElement(top);
				for (int k=0; k<n; k++)
					elem.addElement(new int[] {v[k], v[(k+1)%n], top[(k+1)%n], top[k]});
				break;
			}
		}
		if (m_modelingType == TRUNCATE_FILL) {
			// One face per vertex closes the hole of its cut corners, where the corners form a cycle.
			for (int a=0; a<nv; a++) {
				if (first[a] < 0)
					continue;
				Vector ring = new Vector();
				Integer start = Integer.valueOf(first[a]), i = start;
				do {
					ring.addElement(i);
					i = (Integer)hole.get(i);
				} while (i != null && !i.equals(start) && ring.size() <= hole.size());
				if (start.equals(i) && ring.size() >= 3)
					elem.addElement(toArray(ring));
			}
		}
		setMesh(m_geom, vert, elem);
	}

	/**
	 * Replace an element set by its dual: one vertex at the centre of each element and one element
	 * around each inner vertex, through the centres of the elements at the vertex in their order.
	 */
	public static void dual(PgElementSet geom) {
		PiVector[] nb = geom.getNeighbours();
		Vector vert = new Vector(), elem = new Vector();
		int ne = geom.getNumElements();
		// Dual vertex e is the centre of element e, so the element indices in a ring are the
		// vertex indices of the dual element. The 6 faces and 8 corners of a cube give 6 vertices
		// and 8 triangles.
		for (int e=0; e<ne; e++)
			vert.addElement(center(geom, e));
		boolean[] done = new boolean[geom.getNumVertices()];
		for (int e0=0; e0<ne; e0++) {
			for (int k0=0; k0<geom.getElement(e0).getSize(); k0++) {
				int a = geom.getElement(e0).m_data[k0];
				if (done[a])
					continue;
				done[a] = true;
				// Turn around a: the next element lies across the edge from the previous vertex to a.
				Vector ring = new Vector();
				int e = e0;
				do {
					ring.addElement(Integer.valueOf(e));
					int[] v = geom.getElement(e).m_data;
					int k = 0;
					while (v[k] != a)
						k++;
					// e < 0 ends the turn without a face, so a vertex whose ring is not closed
					// gets no dual element.
					e = nb[e].m_data[(k+v.length-2)%v.length];
				} while (e >= 0 && e != e0 && ring.size() <= ne);
				if (e == e0 && ring.size() >= 3)
					elem.addElement(toArray(ring));
			}
		}
		setMesh(geom, vert, elem);
	}

	/** Get the centre of an element, the average of its vertices. */
	static PdVector center(PgElementSet geom, int e) {
		int[] v = geom.getElement(e).m_data;
		PdVector c = new PdVector(geom.getDimOfVertices());
		for (int k=0; k<v.length; k++)
			c.add(geom.getVertex(v[k]));
		c.multScalar(1./v.length);
		return c;
	}
	/** Get the indices of a list. */
	private static int[] toArray(Vector list) {
		int[] f = new int[list.size()];
		for (int k=0; k<f.length; k++)
			f[k] = ((Integer)list.elementAt(k)).intValue();
		return f;
	}
	/** Append a vertex to the list, return its index. */
	private static int add(Vector vert, PdVector v) {
		vert.addElement(v);
		return vert.size()-1;
	}
	private static Long key(int a, int b) {
		return Long.valueOf(a*(long)Integer.MAX_VALUE+b);
	}
	/** Get the index of the point at the fraction t of the edge from a to b, adding it once. */
	private static int cut(Vector vert, HashMap cut, PgElementSet src, int a, int b, double t) {
		Integer ind = (Integer)cut.get(key(a, b));
		if (ind == null) {
			ind = Integer.valueOf(add(vert, PdVector.blendNew(1.-t, src.getVertex(a), t, src.getVertex(b))));
			cut.put(key(a, b), ind);
		}
		return ind.intValue();
	}
	/** Set the vertices (with their tags) and elements of an element set, make its neighbours and, where it had them, its normals. */
	static void setMesh(PgElementSet geom, Vector vert, Vector elem) {
		boolean bNormals = geom.hasVertexNormals();
		geom.setVertices((PdVector[])vert.toArray(new PdVector[vert.size()]));
		// New elements, without the tags of the old ones.
		geom.setNumElements(0);
		geom.setNumElements(elem.size());
		for (int e=0; e<elem.size(); e++) {
			int[] f = (int[])elem.elementAt(e);
			geom.getElement(e).set(f, f.length);
		}
		geom.assureDimOfElements();
		geom.makeNeighbour();
		if (bNormals)
			geom.makeVertexNormals();
		else if (geom.hasElementNormals())
			geom.makeElementNormals();
	}
}
