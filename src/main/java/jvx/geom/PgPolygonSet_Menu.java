/*
 * Extends the point-set menu with one item that opens a PwRefinePolygon workshop in a dialog on
 * the current geometry. Labels known to the superclass are handled first; only then is the
 * refinement label matched.
 */
package jvx.geom;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsObject;

/**
 * Menu class for PgPolygonSet: the point-set items and the refinement of its polygons.
 */
public class PgPolygonSet_Menu extends PgPointSet_Menu {
	/** Label of the item that opens PwRefinePolygon. */
	protected String m_refineMethod = PsConfig.getMessage(51060);

	/** Open the refinement workshop on its label; false if the label is not one of ours. */
	public boolean applyMethod(String method) {
		if (super.applyMethod(method)) return true;
		if (!m_refineMethod.equals(method)) return false;
		PwRefinePolygon refine = new PwRefinePolygon();
		// Any point set that is no PgPolygon is cast to PgPolygonSet.
		if (m_pointSet instanceof PgPolygon)
			refine.setGeometry((PgPolygon)m_pointSet);
		else
			refine.setGeometry((PgPolygonSet)m_pointSet);
		// The display shows the control polygon.
		refine.setDisplay(getViewer().getDisplay());
		showDialog(refine);
		return true;
	}
	/** Add the refinement item to the menu 21110. */
	public void init(PsObject object) {
		super.init(object);
		// The same field is the menu label and what applyMethod matches, so a subclass that
		// changes it changes both.
		addMenuItem(PsConfig.getMessage(21110), m_refineMethod);
	}
}
