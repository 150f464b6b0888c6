package jv.project;

import java.util.Vector;

/** Interface of workshops working on a geometry. */
public interface PjWorkshopIf {
	/** Get the viewer of the workshop. */
	PvViewerIf getViewer();
	/** Set the viewer of the workshop. */
	void setViewer(PvViewerIf viewer);
	/** Get the display of the workshop. */
	PvDisplayIf getDisplay();
	/** Set the display of the workshop. */
	void setDisplay(PvDisplayIf display);
	/** Get the list of displays. */
	Vector getDisplays();
	/** Set the list of displays. */
	void setDisplays(Vector displayList);
	/** Get the geometry of the workshop. */
	PgGeometry getGeometry();
	/** Set the geometry of the workshop. */
	void setGeometry(PgGeometry geom);
	/** Get the saved geometry. */
	PgGeometry getSavedGeometry();
	/** Disconnect the geometry. */
	void removeGeometry();
	/** Is the workshop modal. */
	boolean isModal();
	/** Set the workshop modal. */
	void setModal(boolean flag);
	/** Restore the saved geometry and close. */
	void cancel();
	/** Reset the workshop. */
	void reset();
}
