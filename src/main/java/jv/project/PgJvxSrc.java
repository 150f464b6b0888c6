/*
 * Carries a geometry of any of the three types between loaders and geometries. To the element set
 * of its base class it adds a type code, a polygon list with colours and display flags, and a
 * texture image name. setNumPolygons resizes the polygon list while keeping existing entries, and
 * getPolygons hands out the live array. copy transfers all carrier fields when the source is
 * itself a carrier.
 */
package jv.project;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PiVector;

/**
 * Data carrier between the loaders and the geometries: a geometry of any type (30 point set,
 * 32 polygon set, 33 element set) with vertices, elements, polygons and their data.
 */
public class PgJvxSrc extends PgElementSet {
	/**
	 * Defaults to ELEMENT_SET (33) until a loader sets another type.
	 */
	protected int			m_type				= ELEMENT_SET;
	/**
	 * Starts as an empty array, so getNumPolygons gives 0 and never meets null.
	 */
	protected PiVector[]	m_polygon			= new PiVector[0];
	/**
	 * May be null; shared by reference with whatever array setPolygonColors or copy supplied.
	 */
	protected Color[]		m_polygonColor;
	protected Color			m_globalPolygonColor;
	protected boolean		m_bShowPolygons;
	protected boolean		m_bShowPolygonColors;
	protected String		m_textureImageName;

	/** Create an empty carrier in 3-space. */
	public PgJvxSrc() {
		super(3);
	}
	/** Get the type of the carried geometry. */
	public int getType() { return m_type; }
	/** Set the type of the carried geometry. */
	public void setType(int type) { m_type = type; }
	/** Get the number of polygons. */
	public int getNumPolygons() { return m_polygon.length; }
	/** Set the number of polygons, keeping existing ones. */
	public void setNumPolygons(int num) {
		// Growing from 2 to 4 keeps the first two PiVector objects and adds two new empty ones.
		// Shrinking to 1 keeps only the first. Kept polygons are the same objects, not copies.
		PiVector[] poly = new PiVector[num];
		for (int i=0; i<num; i++)
			poly[i] = i<m_polygon.length ? m_polygon[i] : new PiVector();
		m_polygon = poly;
	}
	/** Get the live array of polygons. */
	public PiVector[] getPolygons() { return m_polygon; }
	/** Set the polygons by copying the given ones. */
	public void setPolygons(PiVector[] poly) { m_polygon = copyNew(poly, poly.length); }
	/** Get the polygon colours, null if none. */
	public Color[] getPolygonColors() { return m_polygonColor; }
	/** Set the polygon colours. */
	public void setPolygonColors(Color[] color) { m_polygonColor = color; }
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
	/** Set the name of the texture image. */
	public void setTextureImageName(String name) { m_textureImageName = name; }
	/** Copy the data of another geometry, also its type and polygons when it is a carrier. */
	public void copy(PsObject object) {
		super.copy(object);
		// A source that is not a carrier leaves this carrier's type and polygons unchanged.
		if (!(object instanceof PgJvxSrc))
			return;
		PgJvxSrc src = (PgJvxSrc)object;
		m_type					= src.m_type;
		// Polygons go through copyNew as in setPolygons, while the colour array is shared with the
		// source.
		m_polygon				= copyNew(src.m_polygon, src.m_polygon.length);
		m_polygonColor			= src.m_polygonColor;
		m_globalPolygonColor	= src.m_globalPolygonColor;
		m_bShowPolygons			= src.m_bShowPolygons;
		m_bShowPolygonColors	= src.m_bShowPolygonColors;
		m_textureImageName		= src.m_textureImageName;
	}
}
