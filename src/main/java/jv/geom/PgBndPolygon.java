/*
 * Ties a boundary curve to its element set through the vertex indices of its points. Through
 * makeElementInd, it also records the element that owns each of its edges. makeElementInd reads
 * the element set's neighbour table, so setElementSet must come first. copy shares the element set
 * and the constraint with the source and duplicates both index vectors.
 */
package jv.geom;

import java.util.HashMap;

import jv.object.PsObject;
import jv.vecmath.PiVector;

/** Boundary curve of an element set, given by vertex indices of the element set. */
public class PgBndPolygon extends PgPolygon {
	protected PiVector			m_vertexInd		= new PiVector();
	protected PiVector			m_elementInd	= new PiVector();
	protected PgElementSet		m_elementSet;
	protected PgBndConstraint	m_bndConstraint;

	/** Create an empty boundary in a space of the given dimension. */
	public PgBndPolygon(int dim) {
		super(dim);
	}
	/** Set the number of vertices, also of the vertex indices. */
	public void setNumVertices(int num) {
		super.setNumVertices(num);
		// Keeps one vertex index per point of the curve.
		m_vertexInd.setSize(num);
	}
	/** Get the live indices of the vertices in the element set. */
	public PiVector getVertexInd() { return m_vertexInd; }
	/** Get the live indices of the elements owning the edges (i, i+1). */
	public PiVector getElementInd() { return m_elementInd; }
	/** Set the element set of the boundary. */
	public void setElementSet(PgElementSet geom) { m_elementSet = geom; }
	/** Get the constraint, null if none. */
	public PgBndConstraint getBndConstraint() { return m_bndConstraint; }
	/** Set the constraint. */
	public void setBndConstraint(PgBndConstraint constraint) { m_bndConstraint = constraint; }
	/** Find for each edge (i, i+1) the element whose boundary edge it is, -1 if none. */
	public void makeElementInd() {
		HashMap edges = new HashMap();
		PiVector[] nb = m_elementSet.getNeighbours();
		for (int e=0; e<m_elementSet.getNumElements(); e++) {
			int[] v = m_elementSet.getElement(e).m_data;
			// Only edges whose neighbour is -1 are entered, keyed by the unordered pair of their
			// vertices.
			for (int k=0; k<v.length; k++)
				if (nb[e].m_data[k] == -1)
					edges.put(PgElementSet.edgeKey(v[(k+1)%v.length], v[(k+2)%v.length]), new Integer(e));
		}
		int n = m_vertexInd.getSize();
		// Edge i joins points i and i+1. For vertex indices [4, 7, 9], entry 0 is the element with
		// boundary edge {4, 7} and entry 1 the one with {7, 9}; an empty curve gets no entries.
		m_elementInd.setSize(Math.max(n-1, 0));
		for (int i=0; i<n-1; i++) {
			Integer e = (Integer)edges.get(PgElementSet.edgeKey(m_vertexInd.m_data[i], m_vertexInd.m_data[i+1]));
			m_elementInd.m_data[i] = e == null ? -1 : e.intValue();
		}
	}
	/** Copy the indices, the element set and the constraint of another boundary. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgBndPolygon))
			return;
		PgBndPolygon bnd = (PgBndPolygon)object;
		m_vertexInd		= PiVector.copyNew(bnd.m_vertexInd);
		m_elementInd	= PiVector.copyNew(bnd.m_elementInd);
		m_elementSet	= bnd.m_elementSet;
		m_bndConstraint	= bnd.m_bndConstraint;
	}
}
