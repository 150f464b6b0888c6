package jv.geom;

import java.awt.Color;

import jv.object.PsObject;

/** Polyline through its vertices in order, open or closed. */
public class PgPolygon extends PgPointSet {
	protected boolean		m_bClosed;
	protected Color[]		m_edgeColor;
	protected Color			m_globalEdgeColor	= Color.black;

	/** Create an empty polygon in a space of the given dimension. */
	public PgPolygon(int dim) {
		super(dim);
	}
	/** Is the polygon closed. */
	public boolean isClosed() { return m_bClosed; }
	/** Close or open the polygon. */
	public void setClosed(boolean flag) { m_bClosed = flag; }
	/** Are there edge colours. */
	public boolean hasEdgeColors() { return m_edgeColor != null; }
	/** Get the edge colours, null if none. */
	public Color[] getEdgeColors() { return m_edgeColor; }
	/** Set the edge colours. */
	public void setEdgeColors(Color[] color) { m_edgeColor = color; }
	/** Set the colour of edges without own colour. */
	public void setGlobalEdgeColor(Color color) { m_globalEdgeColor = color; }
	/** Copy the vertices and the closed flag of another polygon. */
	public void copy(PsObject object) {
		super.copy(object);
		if (object instanceof PgPolygon)
			m_bClosed = ((PgPolygon)object).m_bClosed;
	}
}
