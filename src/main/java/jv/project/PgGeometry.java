/*
 * Holds the data common to every geometry (title, author and geometry info, visibility) and keeps
 * the list of displays that show it. Displays register and unregister through addDisplay and
 * removeDisplay. update first runs the inherited update of PsObject and then hands the geometry
 * itself to each registered display. Subclasses supply type, dimension and bounds, and getDiameter
 * derives the box diagonal from the bounds. clone and copy leave the display list out, so copies
 * start unattached.
 */
package jv.project;

import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsObject;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.vecmath.PdVector;

/** Base class of all geometries: name, title, visibility and the displays showing the geometry. */
public abstract class PgGeometry extends PsObject implements PgGeometryIf {
	protected String		m_title;
	protected PsAuthorInfo	m_authorInfo;
	protected PsGeometryInfo	m_geometryInfo;
	/**
	 * Geometries start visible.
	 */
	protected boolean		m_bVisible		= true;
	/** Displays showing this geometry. */
	protected Vector		m_displayList	= new Vector();

	/** Get the type of the geometry. */
	public abstract int getType();
	/** Get the dimension of the ambient space. */
	public abstract int getDimOfVertices();
	/** Get the bounding box, the minimum and the maximum corner. */
	public abstract PdVector[] getAmbientBounds();

	/** Get the diagonal of the bounding box. */
	public double getDiameter() {
		PdVector[] bnd = getAmbientBounds();
		// A subclass returning null bounds gets a diameter of 0 instead of a NullPointerException.
		if (bnd == null)
			return 0.;
		// Distance from the minimum to the maximum corner; a box from (0,0,0) to (3,4,0) gives 5.
		return PdVector.dist(bnd[0], bnd[1]);
	}
	/** Get the title of the geometry. */
	public String getTitle() { return m_title; }
	/** Set the title of the geometry. */
	public void setTitle(String title) { m_title = title; }
	/** Get the author of the geometry, may be null. */
	public PsAuthorInfo getAuthorInfo() { return m_authorInfo; }
	/** Set the author of the geometry, null for none. */
	public void setAuthorInfo(PsAuthorInfo info) { m_authorInfo = info; }
	/** Get the description of the geometry, may be null. */
	public PsGeometryInfo getGeometryInfo() { return m_geometryInfo; }
	/** Set the description of the geometry, null for none. */
	public void setGeometryInfo(PsGeometryInfo info) { m_geometryInfo = info; }
	/** Is the geometry visible in displays. */
	public boolean isVisible() { return m_bVisible; }
	/** Show or hide the geometry in displays. */
	public void setVisible(boolean flag) { m_bVisible = flag; }
	/** Get the displays showing this geometry. */
	public Vector getDisplayList() { return m_displayList; }
	/** Get the displays showing this geometry. */
	public Enumeration getDisplays() { return m_displayList.elements(); }
	/** Register a display showing this geometry, called by the display. */
	public void addDisplay(PvDisplayIf disp) {
		// The contains check keeps a display from being listed twice, so it is updated once per
		// update call.
		if (!m_displayList.contains(disp))
			m_displayList.addElement(disp);
	}
	/** Unregister a display, called by the display. */
	public void removeDisplay(PvDisplayIf disp) { m_displayList.removeElement(disp); }
	/** Notify listeners, inspectors and parent, then repaint every display of the geometry. */
	public boolean update(Object event) {
		super.update(event);
		for (int i=0; i<m_displayList.size(); i++)
			((PvDisplayIf)m_displayList.elementAt(i)).update(this);
		// Always reports the update as handled, whatever the displays did.
		return true;
	}
	/** Copy of the geometry; the copy is shown in no display. */
	public Object clone() {
		PgGeometry geom = (PgGeometry)super.clone();
		// Object.clone copies the field reference, so without a new Vector the copy would share
		// and change the original's display list.
		geom.m_displayList = new Vector();
		return geom;
	}
	/** Copy title, author, geometry info and visibility of another geometry. */
	public void copy(PsObject object) {
		super.copy(object);
		// A source that is not a geometry gets only the inherited copy.
		if (!(object instanceof PgGeometry))
			return;
		m_title		= ((PgGeometry)object).m_title;
		// Author and geometry info are assigned by reference, so both geometries then share the
		// same info objects.
		m_authorInfo	= ((PgGeometry)object).m_authorInfo;
		m_geometryInfo	= ((PgGeometry)object).m_geometryInfo;
		m_bVisible	= ((PgGeometry)object).m_bVisible;
	}
}
