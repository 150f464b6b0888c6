package jv.project;

import jv.object.PsUpdateIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;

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
	/** Get the author of the geometry, may be null. */
	PsAuthorInfo getAuthorInfo();
	/** Set the author of the geometry, null for none. */
	void setAuthorInfo(PsAuthorInfo info);
	/** Get the description of the geometry, may be null. */
	PsGeometryInfo getGeometryInfo();
	/** Set the description of the geometry, null for none. */
	void setGeometryInfo(PsGeometryInfo info);
	/** Get the type of the geometry, 30 point set, 32 polygon set, 33 element set. */
	int getType();
	/** Is the geometry visible in displays. */
	boolean isVisible();
	/** Show or hide the geometry in displays. */
	void setVisible(boolean flag);
}
