/*
 * Finds the elements around a vertex by walking across the element neighbours: first in one
 * direction round the vertex and, when that meets the boundary, in the other, then joining both
 * walks. Each call of makeVertexStar replaces m_element, m_link and m_bClosed. The walk uses the
 * neighbour table, which must be current.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

/**
 * Star of a vertex: the elements around it in cyclic order, each sharing an edge through the
 * vertex with the next, and its link, the vertices joined to it by these edges. Element k holds
 * the vertex, link[k] and link[k+1] in this cyclic order when the elements are oriented alike.
 */
public class PgVertexStar {
	protected PiVector	m_element	= new PiVector();
	protected PiVector	m_link		= new PiVector();
	protected boolean	m_bClosed;

	/**
	 * Make the star of a vertex from an element holding it, or from the first such element when
	 * elem is -1. A closed star starts at elem and link[k] is shared by the elements k-1 and k.
	 * An open star starts and ends at an element with a boundary edge, and its link has one
	 * entry more, beginning and ending with the far ends of the two boundary edges.
	 */
	public void makeVertexStar(PgElementSet geom, int vertex, int elem) {
		PiVector[] el = geom.getElements();
		// Linear search; when no element holds the vertex, elem ends at the element count and the
		// star stays empty.
		if (elem < 0)
			for (elem=0; elem<geom.getNumElements() && el[elem].getIndexOf(vertex)<0; elem++);
		m_element = new PiVector();
		m_link = new PiVector();
		m_bClosed = false;
		if (elem >= geom.getNumElements())
			return;
		int[] e = el[elem].m_data;
		int n = e.length, p = el[elem].getIndexOf(vertex);
		PiVector fe = new PiVector(), fl = new PiVector(), be = new PiVector(), bl = new PiVector();
		// The first walk leaves elem across its edge to the corner before the vertex; returning to
		// elem proves a closed star.
		if (walk(geom, vertex, elem, e[(p+n-1)%n], fe, fl)) {
			m_bClosed = true;
			m_element = fe;
			// Each walk entry records the far end of the edge by which its element is left, so the
			// last one is shared by the last and first elements and moves to the front.
			m_link.addEntry(fl.m_data[fl.getSize()-1]);
			for (int i=0; i<fl.getSize()-1; i++)
				m_link.addEntry(fl.m_data[i]);
			return;
		}
		// Open star: walk the other way from elem and put that walk reversed in front, so elem
		// sits between the two walks.
		walk(geom, vertex, elem, e[(p+1)%n], be, bl);
		for (int i=be.getSize()-1; i>=0; i--) {
			m_element.addEntry(be.m_data[i]);
			m_link.addEntry(bl.m_data[i]);
		}
		for (int i=0; i<fe.getSize(); i++) {
			if (i > 0)
				m_element.addEntry(fe.m_data[i]);
			m_link.addEntry(fl.m_data[i]);
		}
	}
	/**
	 * Walk from an element around the vertex across its edge to far, adding the elements and the
	 * far ends of the crossed edges, until the start element comes back or a boundary is met.
	 * @return true if the walk came back to the start element
	 */
	private static boolean walk(PgElementSet geom, int vertex, int start, int far, PiVector elems, PiVector links) {
		PiVector[] el = geom.getElements(), nb = geom.getNeighbours();
		int cur = start;
		// More entries than elements means a loop that never reaches start, so the walk is cut
		// off.
		while (elems.getSize() <= geom.getNumElements()) {
			elems.addEntry(cur);
			links.addEntry(far);
			int[] e = el[cur].m_data;
			int n = e.length, p = el[cur].getIndexOf(vertex);
			// The index assumes, as for triangles, that neighbour k lies across the edge opposite
			// corner k; this picks the edge from vertex to far.
			int next = nb[cur].m_data[e[(p+1)%n] == far ? (p+n-1)%n : (p+n-2)%n];
			// Checked before the boundary, so a full loop round the vertex reports closed.
			if (next == start)
				return true;
			if (next < 0)
				return false;
			int[] f = el[next].m_data;
			int m = f.length, q = el[next].getIndexOf(vertex);
			// A neighbour not holding the vertex or not sharing far ends the walk as open.
			if (q < 0)
				return false;
			// far lies on the shared edge; the new far is vertex's other neighbour in next on
			// either side, so oppositely oriented elements are followed too.
			if (f[(q+1)%m] == far)
				far = f[(q+m-1)%m];
			else if (f[(q+m-1)%m] == far)
				far = f[(q+1)%m];
			else
				return false;
			cur = next;
		}
		return false;
	}
	/** Get the elements of the star in cyclic order. */
	public PiVector getElement() { return m_element; }
	/** Get the link vertices in cyclic order. */
	public PiVector getLink() { return m_link; }
	/** Get the number of elements of the star. */
	public int getSize() { return m_element.getSize(); }
	/** Is the star closed, i.e. the vertex is no boundary vertex. */
	public boolean isClosed() { return m_bClosed; }
}
