package jv.project;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;

import jv.object.PsUpdateIf;

/** Interface of a display showing geometries. */
public interface PvDisplayIf extends PsUpdateIf {
	/** Add a geometry; a geometry already present is ignored. */
	void addGeometry(PgGeometryIf geom);
	/** Remove a geometry from the display. */
	void removeGeometry(PgGeometryIf geom);
	/** Does the display hold the geometry. */
	boolean containsGeometry(PgGeometryIf geom);
	/** Select a geometry of the display. */
	void selectGeometry(PgGeometryIf geom);
	/** Get the selected geometry, or null. */
	PgGeometryIf getSelectedGeometry();
	/** Get all geometries of the display. */
	PgGeometryIf[] getGeometries();
	/** Get the visible geometries of the display. */
	PgGeometryIf[] getVisibleGeometries();
	/** Register a listener of picks in the display. */
	void addPickListener(PvPickListenerIf listener);
	/** Remove a listener of picks. */
	void removePickListener(PvPickListenerIf listener);
	/** Fit the view to the bounds of the geometries. */
	void fit();
	/** Get the camera of the display. */
	PvCameraIf getCamera();
	/** Get the frame holding the display. */
	Frame getFrame();
	/** Get the title of the scene. */
	String getSceneTitle();
	/** Set the title of the scene. */
	void setSceneTitle(String title);
	/** Get the size of the display. */
	Dimension getSize();
	/** Get an image of the current drawing. */
	Image getImage();
}
