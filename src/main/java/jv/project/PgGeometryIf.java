package jv.project;

import jv.object.PsUpdateIf;

/** Interface of geometries shown in a display and written by loaders. */
public interface PgGeometryIf extends PsUpdateIf {
	/** Type of a point set. */
	int		POINT_SET		= 30;
	/** Type of a polygon set. */
	int		POLYGON_SET		= 32;
	/** Type of an element set. */
	int		ELEMENT_SET		= 33;

	/** Get the name of the geometry. */
	String getName();
	/** Set the name of the geometry. */
	void setName(String name);
	/** Get the title of the geometry. */
	String getTitle();
	/** Set the title of the geometry. */
	void setTitle(String title);
	/** Get the type of the geometry, 30 point set, 32 polygon set, 33 element set. */
	int getType();
	/** Is the geometry visible in displays. */
	boolean isVisible();
	/** Show or hide the geometry in displays. */
	void setVisible(boolean flag);
}
