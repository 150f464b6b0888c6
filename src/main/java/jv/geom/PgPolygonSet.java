/*
 * Stores polylines as index vectors into the inherited vertices, with optional per-polygon colours
 * and display flags. A closed polyline is marked in the data itself by repeating its first index
 * at the end. The polygon array may be longer than m_numPolygons, so loops and exports use the
 * count, not the length. getIndexVectors exposes the polygons to vertex removal in the point set,
 * which renumbers them in place. triangulate passes each closed polygon to PgUtil and maps the
 * local triangle corners back to vertex indices.
 */
package jv.geom;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import jv.number.PdColor;
import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Set of polylines through the vertices; a closed polyline repeats its first index at the end. */
public class PgPolygonSet extends PgPointSet {
	protected int			m_numPolygons;
	/**
	 * Only the first m_numPolygons entries are live; slots beyond may still hold polygons from
	 * before a shrink.
	 */
	protected PiVector[]	m_polygon			= new PiVector[0];
	protected Color[]		m_polygonColor;
	protected Color			m_globalPolygonColor	= Color.black;
	protected boolean		m_bShowPolygons			= true;
	protected boolean		m_bShowPolygonColors;

	/** Create an empty polygon set in 3-space. */
	public PgPolygonSet() {
		this(3);
	}
	/** Create an empty polygon set in a space of the given dimension. */
	public PgPolygonSet(int dim) {
		super(dim);
	}
	/** Get the type, 32 for polygon sets. */
	public int getType() { return POLYGON_SET; }
	/** Get the number of polygons. */
	public int getNumPolygons() { return m_numPolygons; }
	/** Set the number of polygons, keeping existing ones; the array keeps its length when shrinking. */
	public void setNumPolygons(int num) {
		// Grows the array only when needed, so shrinking leaves spare slots for the next growth.
		if (num > m_polygon.length)
			m_polygon = Arrays.copyOf(m_polygon, num);
		// Each newly counted slot gets a fresh empty PiVector, replacing any stale polygon left in
		// that slot.
		for (int i=m_numPolygons; i<num; i++)
			m_polygon[i] = new PiVector();
		if (m_polygonColor != null)
			m_polygonColor = PdColor.realloc(m_polygonColor, num);
		m_numPolygons = num;
	}
	/** Get the number of polygons the array holds. */
	public int getMaxNumPolygons() { return m_polygon.length; }
	/** Get the live array of polygons, which may be longer than the number of polygons. */
	public PiVector[] getPolygons() { return m_polygon; }
	/** Set the polygons by copying the given ones. */
	public void setPolygons(PiVector[] poly) {
		// Copies entries into this set's own vectors, so later changes to the arguments don't
		// reach them.
		setNumPolygons(poly.length);
		for (int i=0; i<poly.length; i++)
			m_polygon[i].copy(poly[i]);
	}
	/** Get a polygon. */
	public PiVector getPolygon(int ind) { return m_polygon[ind]; }
	/** Set a polygon by copying the given one. */
	public void setPolygon(int ind, PiVector poly) { m_polygon[ind].copy(poly); }
	/** Set a polygon of one edge. */
	public void setPolygon(int ind, int a, int b) {
		// setSize first, so the vector holds exactly two entries before they are written.
		m_polygon[ind].setSize(2);
		m_polygon[ind].m_data[0] = a;
		m_polygon[ind].m_data[1] = b;
	}
	/** Append a copy of the polygon, return its index. */
	public int addPolygon(PiVector poly) {
		setNumPolygons(m_numPolygons+1);
		setPolygon(m_numPolygons-1, poly);
		return m_numPolygons-1;
	}
	/** Is a polygon closed, that is, does it end with its first index. */
	public boolean isClosed(int ind) {
		int[] p = m_polygon[ind].m_data;
		// At least three entries are needed, so {a,a} is not closed while {4,7,9,4} is.
		return p.length > 2 && p[0] == p[p.length-1];
	}
	/** Close a polygon by repeating its first index at the end, or open it by removing the repeat. */
	public void setClosed(int ind, boolean flag) {
		PiVector p = m_polygon[ind];
		// Closing needs at least two entries, and opening drops the repeated last entry: {4,7,9}
		// becomes {4,7,9,4} and back.
		if (flag && !isClosed(ind) && p.getSize() > 1)
			p.addEntry(p.m_data[0]);
		else if (!flag && isClosed(ind))
			p.setSize(p.getSize()-1);
	}
	/** Get triangles with vertex indices filling each closed polygon. */
	public PiVector[] triangulate() {
		Vector tri = new Vector();
		for (int p=0; p<m_numPolygons; p++) {
			// Open polylines enclose no area and are skipped.
			if (!isClosed(p))
				continue;
			int[] ind = m_polygon[p].m_data;
			// The repeated last index is left out, so {4,7,9,4} gives the three corners at
			// vertices 4, 7 and 9.
			PdVector[] poly = new PdVector[ind.length-1];
			for (int i=0; i<poly.length; i++)
				poly[i] = m_vertex[ind[i]];
			PiVector[] t = PgUtil.triangulate(poly, poly.length);
			for (int i=0; i<t.length; i++) {
				// Maps local corners back to vertex indices: the local triangle (2,0,1) of
				// {4,7,9,4} becomes (9,4,7).
				for (int k=0; k<3; k++)
					t[i].m_data[k] = ind[t[i].m_data[k]];
				tri.addElement(t[i]);
			}
		}
		return (PiVector[])tri.toArray(new PiVector[tri.size()]);
	}
	/** Get the polygons. */
	protected PiVector[] getIndexVectors() { return Arrays.copyOf(m_polygon, m_numPolygons); }
	/** Get the polygon colours, null if none. */
	public Color[] getPolygonColors() { return m_polygonColor; }
	/** Set the polygon colours by copying the array. */
	public void setPolygonColors(Color[] color) { m_polygonColor = color==null ? null : PdColor.realloc(color, m_numPolygons); }
	/** Allocate polygon colours if missing. */
	public void assurePolygonColors() {
		// Reallocates when missing or when the polygon count has changed, keeping the leading
		// colours.
		if (m_polygonColor == null || m_polygonColor.length != m_numPolygons)
			m_polygonColor = PdColor.realloc(m_polygonColor, m_numPolygons);
	}
	/** Are there polygon colours. */
	public boolean hasPolygonColors() { return m_polygonColor != null; }
	/** Get the colour of a polygon. */
	public Color getPolygonColor(int ind) { return m_polygonColor[ind]; }
	/** Set the colour of a polygon. */
	public void setPolygonColor(int ind, Color color) { m_polygonColor[ind] = color; }
	/** Get the colour of polygons without own colour. */
	public Color getGlobalPolygonColor() { return m_globalPolygonColor; }
	/** Set the colour of polygons without own colour. */
	public void setGlobalPolygonColor(Color color) { m_globalPolygonColor = color; }
	/** Are polygons shown. */
	public boolean isShowingPolygons() { return m_bShowPolygons; }
	/** Show polygons. */
	public void showPolygons(boolean flag) { m_bShowPolygons = flag; }
	/** Are polygon colours shown. */
	public boolean isShowingPolygonColors() { return m_bShowPolygonColors; }
	/** Show polygon colours. */
	public void showPolygonColors(boolean flag) { m_bShowPolygonColors = flag; }

	/** Fill this polygon set from the data carrier of a loader. */
	public void setJvx(PgJvxSrc src) {
		// The vertex data are filled first through super.setJvx; the polygons then come from the
		// carrier.
		super.setJvx(src);
		setPolygons(src.getPolygons());
		setPolygonColors(src.getPolygonColors());
		m_globalPolygonColor	= src.getGlobalPolygonColor();
		m_bShowPolygons			= src.isShowingPolygons();
		m_bShowPolygonColors	= src.isShowingPolygonColors();
	}
	/** Get a data carrier holding this polygon set, for writing. */
	public PgJvxSrc getJvx() {
		PgJvxSrc src = super.getJvx();
		// Trims the spare slots so the carrier gets only live polygons; the array passed holds
		// this set's own PiVector objects.
		src.setPolygons(Arrays.copyOf(m_polygon, m_numPolygons));
		src.setPolygonColors(m_polygonColor);
		src.setGlobalPolygonColor(m_globalPolygonColor);
		src.showPolygons(m_bShowPolygons);
		src.showPolygonColors(m_bShowPolygonColors);
		return src;
	}
	/** Copy the polygons and their data and display flags of another polygon set. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgPolygonSet))
			return;
		PgPolygonSet ps = (PgPolygonSet)object;
		m_numPolygons			= ps.m_numPolygons;
		// Only the first m_numPolygons polygons are handed to copyNew.
		m_polygon				= PgElementSet.copyNew(ps.m_polygon, ps.m_numPolygons);
		m_polygonColor			= ps.m_polygonColor==null ? null : PdColor.realloc(ps.m_polygonColor, ps.m_numPolygons);
		m_globalPolygonColor	= ps.m_globalPolygonColor;
		m_bShowPolygons			= ps.m_bShowPolygons;
		m_bShowPolygonColors	= ps.m_bShowPolygonColors;
	}
}
