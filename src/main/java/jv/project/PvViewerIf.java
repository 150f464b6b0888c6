package jv.project;

import java.awt.Frame;

import jv.object.PsViewerIf;

/** Interface of the viewer holding displays, geometries and panels. */
public interface PvViewerIf extends PsViewerIf {
	/** Get the main display. */
	PvDisplayIf getDisplay();
	/** Get the main frame, may be null. */
	Frame getFrame();
	/** Get the file last read or exported. */
	String getRecentGeometryFile();
	/** Set the file last read or exported. */
	void setRecentGeometryFile(String file);
	/** Open a new display in its own frame. */
	PvDisplayIf newDisplay(String title, boolean bShow);
	/** Close a display opened by newDisplay. */
	void removeDisplay(PvDisplayIf disp);
	/** Show the panel with the given id. */
	void showPanel(int id);
}
