/*
 * Treats the inherited vertices as one ordered chain whose edges come from vertex order, not
 * stored indices, with an optional closing edge from the last vertex to the first. getEdges builds
 * and caches the edge list, and getLength sums vertex distances along it.
 */
package jv.geom;

import java.awt.Color;

import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Polyline through its vertices in order, open or closed. */
public class PgPolygon extends PgPointSet {
	protected boolean		m_bClosed;
	protected Color[]		m_edgeColor;
	protected Color			m_globalEdgeColor	= Color.black;
	protected double		m_globalEdgeSize	= 1.;
	/** Edges kept by getEdges, so that their tags last. */
	protected PiVector[]	m_edge;

	/** Create an empty polygon in a space of the given dimension. */
	public PgPolygon(int dim) {
		super(dim);
	}
	/** Is the polygon closed. */
	public boolean isClosed() { return m_bClosed; }
	/** Close or open the polygon. */
	public void setClosed(boolean flag) { m_bClosed = flag; }
	/** Get the edges (i, i+1), with (n-1, 0) when closed; kept while the number of edges stays. */
	public PiVector[] getEdges() {
		// Closed uses one edge per vertex, open one fewer but never negative: 3 vertices give
		// (0,1),(1,2) and, when closed, also (2,0).
		int n = m_bClosed ? m_numVertices : Math.max(m_numVertices-1, 0);
		// Rebuilds only when the edge count changes, so the same PiVector objects and their tags
		// come back across calls; a closed single vertex yields the edge (0,0).
		if (m_edge == null || m_edge.length != n) {
			m_edge = new PiVector[n];
			for (int i=0; i<n; i++) m_edge[i] = new PiVector(i, (i+1)%m_numVertices);
		}
		return m_edge;
	}
	/** Are there edge colours. */
	public boolean hasEdgeColors() { return m_edgeColor != null; }
	/** Get the edge colours, null if none. */
	public Color[] getEdgeColors() { return m_edgeColor; }
	/** Set the edge colours. */
	public void setEdgeColors(Color[] color) { m_edgeColor = color; }
	/** Set the colour of edges without own colour. */
	public void setGlobalEdgeColor(Color color) { m_globalEdgeColor = color; }
	/** Set the thickness of the edges. */
	public void setGlobalEdgeSize(double size) { m_globalEdgeSize = size; }
	/** Get the sum of the edge lengths. */
	public double getLength() {
		PiVector[] edge = getEdges();
		double len = 0.;
		for (int i=0; i<edge.length; i++)
			len += PdVector.dist(m_vertex[edge[i].m_data[0]], m_vertex[edge[i].m_data[1]]);
		return len;
	}
	/** Copy the vertices and the closed flag of another polygon. */
	public void copy(PsObject object) {
		super.copy(object);
		// Beyond the point set data, only the closed flag is taken over.
		if (object instanceof PgPolygon)
			m_bClosed = ((PgPolygon)object).m_bClosed;
	}
}
