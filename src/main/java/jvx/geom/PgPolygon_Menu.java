/*
 * Gives polygons the polygon-set menu under another label for the refinement item, which
 * applyMethod then also matches.
 */
package jvx.geom;

import jv.object.PsConfig;

/**
 * Menu class for PgPolygon: the items of a polygon set, with the refinement labelled for one polygon.
 */
public class PgPolygon_Menu extends PgPolygonSet_Menu {
	public PgPolygon_Menu() {
		m_refineMethod = PsConfig.getMessage(51063);
	}
}
