/*
 * Stores a polygon as points on a triangulated element set, each an element index plus barycentric
 * coordinates, kept in two parallel arrays that may be longer than the m_numVertices entries in
 * use. setNumVertices, setVertex, addVertex and addPolygon fill these arrays, and getPolygon turns
 * each entry into a point in space through PwBary. exp rebuilds the whole polygon as a straightest
 * line, appending one vertex per edge crossing. exp reads the neighbour table of the element set,
 * so that table must exist before it is called.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Polygon whose vertices lie on a triangulated element set, each given by the index of an element
 * and barycentric coordinates in it.
 */
public class PgPolygonOnElementSet {
	/** Small barycentric distance, e.g. by which a walk stops short of a vertex. */
	public static double	BARYEPS		= 1.e-8;

	protected PgElementSet	m_geom;
	protected int			m_numVertices;
	/**
	 * Element index per vertex; it always has the same length as m_bary.
	 */
	protected int[]			m_elem		= new int[0];
	/**
	 * Barycentric coordinates per vertex; every slot below m_numVertices owns its PdBary, which
	 * setVertex copies into rather than replacing.
	 */
	protected PdBary[]		m_bary		= new PdBary[0];
	/** Length below which exp ends its walk. */
	protected double		m_accuracy	= 1.e-10;

	/** Create an empty polygon on an element set. */
	public PgPolygonOnElementSet(PgElementSet geom) {
		m_geom = geom;
	}
	/** Set the length below which exp ends its walk. */
	public void setAccuracy(double accuracy) { m_accuracy = accuracy; }
	/** Get the number of vertices. */
	public int getNumVertices() { return m_numVertices; }
	/** Set the number of vertices, keeping the first ones. */
	public void setNumVertices(int num) {
		// The arrays grow to exactly num, so appending vertex by vertex reallocates each time;
		// lowering num keeps the arrays and only lowers the count.
		if (num > m_elem.length) {
			int[] elem = new int[num];
			PdBary[] bary = new PdBary[num];
			System.arraycopy(m_elem, 0, elem, 0, m_numVertices);
			System.arraycopy(m_bary, 0, bary, 0, m_numVertices);
			m_elem = elem;
			m_bary = bary;
		}
		// Each slot entering the count gets a fresh PdBary(3), so setVertex always has an object
		// to copy into, even for slots regrown after a shrink.
		for (int i=m_numVertices; i<num; i++)
			m_bary[i] = new PdBary(3);
		m_numVertices = num;
	}
	/** Set a vertex by an element and a copy of barycentric coordinates in it. */
	public void setVertex(int ind, int elem, PdBary bary) {
		m_elem[ind] = elem;
		m_bary[ind].copy(bary);
	}
	/** Append a vertex by an element and a copy of barycentric coordinates in it. */
	public void addVertex(int elem, PdBary bary) {
		// The new slot must exist before setVertex copies into it.
		setNumVertices(m_numVertices+1);
		setVertex(m_numVertices-1, elem, bary);
	}
	/** Get the element of a vertex. */
	public int getElemInd(int ind) { return m_elem[ind]; }
	/** Get the barycentric coordinates of a vertex. */
	public PdBary getBary(int ind) { return m_bary[ind]; }
	/** Append copies of the vertices of another polygon. */
	public void addPolygon(PgPolygonOnElementSet poly) {
		for (int i=0; i<poly.m_numVertices; i++)
			addVertex(poly.m_elem[i], poly.m_bary[i]);
	}
	/** Fill a polygon with the points of the vertices in space. */
	public void getPolygon(PgPolygon poly) {
		poly.setNumVertices(m_numVertices);
		for (int i=0; i<m_numVertices; i++)
			poly.setVertex(i, PwBary.getVector(m_geom, m_elem[i], m_bary[i], false));
	}
	/**
	 * Make this polygon the straightest line from a point in a direction of the given length: it
	 * runs straight in each triangle and crosses an edge at the same angle as if both triangles
	 * were unfolded into one plane. The first vertex is the start, a vertex is added at each edge
	 * crossing, the last is the end; the line stops early at the boundary.
	 * @param dir direction, whose length in the element is the length walked per unit of dir
	 * @return direction of the line at the end, of unit length, in the element of the last vertex
	 */
	public PdBaryDir exp(int elem, PdBary start, PdBaryDir dir, double length) {
		PiVector[] nb = m_geom.getNeighbours();
		PdBary b = PdBary.copyNew(start);
		PdBaryDir d = PdBaryDir.copyNew(dir);
		int e = elem, stall = 0;
		// The count is reset but the arrays are kept, so the old vertices are overwritten.
		m_numVertices = 0;
		addVertex(e, b);
		// Tells whether the current point is already the last vertex, so that the end point is not
		// appended twice.
		boolean bAdded = true;
		double rest = length;
		// Moving by parameter t along d covers t*speed in space; e.g. rest 2 and speed 4 allow t =
		// 0.5.
		while (rest > m_accuracy) {
			double speed = PwBary.norm(m_geom, e, d, false);
			if (speed == 0.)
				break;
			// The line b + t d leaves the triangle at the smallest t where a coordinate drops to 0.
			double tExit = Double.MAX_VALUE;
			int k = -1;
			for (int i=0; i<3; i++)
				if (d.m_data[i] < 0. && Math.max(b.m_data[i], 0.)/-d.m_data[i] < tExit) {
					tExit = Math.max(b.m_data[i], 0.)/-d.m_data[i];
					k = i;
				}
			bAdded = false;
			// The remaining length ends inside this triangle; the end point is appended after the
			// loop.
			if (rest/speed <= tExit) {
				b.blendBase(b, rest/speed, d);
				break;
			}
			b.blendBase(b, tExit, d);
			// Set exactly to 0 so the point lies on the edge shared with the neighbour despite
			// rounding.
			b.m_data[k] = 0.;
			rest -= tExit*speed;
			// The neighbour across the edge where coordinate k vanishes; negative means a boundary
			// edge.
			int n = nb[e].m_data[k];
			// A walk that circles a vertex without advancing ends.
			stall = tExit > 0. ? 0 : stall+1;
			if (n < 0 || stall > nb.length)
				break;
			// Into the neighbour: the point keeps its coordinates on the shared edge, the direction
			// its component along the edge and the length of the component across it.
			int[] v = m_geom.getElement(e).m_data, w = m_geom.getElement(n).m_data;
			// a and c are the corners of the exit edge in e; since local indices 0, 1 and 2 sum to
			// 3, io is the corner of n off that edge.
			int a = (k+1)%3, c = (k+2)%3;
			PdVector edge = PdVector.subNew(m_geom.getVertex(v[c]), m_geom.getVertex(v[a]));
			edge.normalize();
			PdVector vec = PwBary.getVector(m_geom, e, d, false);
			double along = vec.dot(edge);
			double across = PdVector.blendNew(1., vec, -along, edge).length();
			int ia = m_geom.getElement(n).getIndexOf(v[a]), ic = m_geom.getElement(n).getIndexOf(v[c]);
			int io = 3-ia-ic;
			// perp is the unit vector in n's plane across the edge towards its third vertex, so
			// along*edge + across*perp keeps the length and the angle to the edge while bending
			// the direction into n.
			PdVector perp = PdVector.subNew(m_geom.getVertex(w[io]), m_geom.getVertex(v[a]));
			perp.blendBase(perp, -perp.dot(edge), edge);
			perp.normalize();
			vec.blend(along, edge, across, perp);
			PdBary bn = new PdBary(3);
			// Corner io keeps coordinate 0, as the point lies on the shared edge.
			bn.m_data[ia] = b.m_data[a];
			bn.m_data[ic] = b.m_data[c];
			b = bn;
			// Turns the bent space vector into the barycentric direction d in element n.
			PwBary.getDir(m_geom, n, vec, d, false);
			e = n;
			addVertex(e, b);
			bAdded = true;
		}
		// After a stop at the boundary, a stall or inside a triangle, the final point is not yet a
		// vertex.
		if (!bAdded)
			addVertex(e, b);
		double speed = PwBary.norm(m_geom, e, d, false);
		// A zero direction is returned unscaled.
		if (speed > 0.)
			d.multScalar(1./speed);
		return d;
	}
}
