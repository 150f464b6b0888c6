/*
 * Supplies the point-set menus that the viewer finds by the jvx.geom _Menu class name. init stores
 * the point set and adds two menus whose items are labels from m_pointSetMethod. applyMethod maps
 * a chosen label back to its index and opens the matching workshop for that point set in a dialog.
 * The MTHD constants must match the label positions, because both the switch and init index the
 * array with them.
 */
package jvx.geom;

import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;

import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;

/**
 * Menu class for PgPointSet: its items open the point-set workshops.
 */
public class PgPointSet_Menu extends PsMethodMenu {
	static final public int MTHD_IDENTIFY_VERTICES = 0;
	static final public int MTHD_TRANSFORM = 1;
	static final public int MTHD_MARK_WITH_SPHERE = 2;
	static final public int MTHD_VECTOR_FIELD = 3;
	/** Labels of the methods; a constant is the position of its label. */
	public String m_pointSetMethod[] = {
		PsConfig.getMessage(51057),
		PsConfig.getMessage(51076),
		PsConfig.getMessage(51078),
		PsConfig.getMessage(51019),
	};
	protected PgPointSet m_pointSet;

	/** Open the workshop of a label in a dialog; false if the label is not one of ours. */
	public boolean applyMethod(String method) {
		PjWorkshop ws;
		// getIndexOfMethod turns the label into its position in the array, and a label not in the
		// array falls through to default.
		switch (getIndexOfMethod(m_pointSetMethod, method)) {
		case MTHD_IDENTIFY_VERTICES:
			// PwCleanMesh receives its point set through setGeometry, while PwTransform receives
			// it through its constructor.
			ws = new PwCleanMesh();
			ws.setGeometry(m_pointSet);
			break;
		case MTHD_TRANSFORM:
			ws = new PwTransform(m_pointSet);
			break;
		case MTHD_MARK_WITH_SPHERE:
			PwMarkWithSphere mark = new PwMarkWithSphere();
			// The display first: it gives the circle's normal and the picks.
			mark.setDisplay(getViewer().getDisplay());
			mark.setGeometry(m_pointSet);
			ws = mark;
			break;
		case MTHD_VECTOR_FIELD:
			PwVectorField field = new PwVectorField(getViewer().getDisplay());
			field.setGeometry(m_pointSet);
			ws = field;
			break;
		default:
			return false;
		}
		// Every recognized label ends here with its workshop shown.
		showDialog(ws);
		return true;
	}
	/** Open a workshop in a dialog. */
	protected static void showDialog(PjWorkshop ws) {
		PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
		dialog.setParent(ws);
		dialog.update(ws);
		dialog.setVisible(true);
	}
	/** Make the menus 21051 and 21053 with the point-set items. */
	public void init(PsObject object) {
		super.init(object);
		// The cast follows super.init, so an object that is not a PgPointSet throws
		// ClassCastException here.
		m_pointSet = (PgPointSet)object;
		String menuName = PsConfig.getMessage(21051);
		// Each menu is added before its items, which refer to it by the same label.
		addMenu(menuName);
		addMenuItem(menuName, m_pointSetMethod[MTHD_IDENTIFY_VERTICES]);
		menuName = PsConfig.getMessage(21053);
		addMenu(menuName);
		addMenuItem(menuName, m_pointSetMethod[MTHD_TRANSFORM]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_MARK_WITH_SPHERE]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_VECTOR_FIELD]);
	}
}
