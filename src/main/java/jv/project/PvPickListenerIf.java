package jv.project;

import jv.vecmath.PdVector;

/** Interface of listeners to picks in a display. */
public interface PvPickListenerIf {
	/** A vertex of a geometry was picked. */
	void pickVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** A vertex of a geometry was dragged. */
	void dragVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** A point in the display was picked. */
	void pickDisplay(PvPickEvent pos);
	/** The mouse was dragged in the display. */
	void dragDisplay(PvPickEvent pos);
	/** A point of a geometry was picked. */
	void pickInitial(PvPickEvent pos);
	/** A point of a geometry was dragged. */
	void dragInitial(PvPickEvent pos);
	/** Vertices inside a rectangle were marked. */
	void markVertices(PvPickEvent pos);
	/** Vertices inside a rectangle were unmarked. */
	void unmarkVertices(PvPickEvent pos);
	/** A geometry was selected. */
	void selectGeometry(PgGeometryIf geom);
}
