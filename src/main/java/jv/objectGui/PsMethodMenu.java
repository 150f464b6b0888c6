/*
 * Builds AWT menus for an object's methods and dispatches choices. Subclasses call init, use
 * addMenu and addMenuItem to make their menus, and implement applyMethod for the labels. Every
 * item is listened to by this menu, so a choice runs applyMethod with the item's label, then
 * updates the object and the viewer's display. Both init and setViewer must have been called
 * before an item is chosen.
 */
package jv.objectGui;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

/**
 * Base of the method menus of an object: menus and submenus found by name, items by label.
 * Choosing an item calls applyMethod(label), then updates the object and the viewer's display.
 */
public abstract class PsMethodMenu implements ActionListener {
	protected PvViewerIf	m_viewer;
	protected PsObject		m_object;
	/** Top-level menus in the order made. */
	protected Vector		m_menus		= new Vector();
	/** All menus and submenus by name. */
	protected Hashtable		m_menuByName	= new Hashtable();

	/** Apply the method of a label; false if the label is not one of this menu's. */
	public abstract boolean applyMethod(String method);

	/** Keep the object whose methods the menus apply; derived classes make their menus. */
	public void init(PsObject object) {
		m_object = object;
	}
	/** Get the viewer. */
	public PvViewerIf getViewer() { return m_viewer; }
	/** Set the viewer whose display is updated after a method. */
	public void setViewer(PvViewerIf viewer) { m_viewer = viewer; }
	/** Get the top-level menus, in the order made. */
	public Menu[] getMenus() {
		Menu[] menus = new Menu[m_menus.size()];
		m_menus.copyInto(menus);
		return menus;
	}
	/** Get the top-level menu of a name, made on the first call. */
	public Menu addMenu(String name) {
		Menu menu = (Menu)m_menuByName.get(name);
		if (menu == null) {
			menu = new Menu(name);
			m_menuByName.put(name, menu);
			m_menus.addElement(menu);
		}
		return menu;
	}
	/** Get the submenu sub of a menu, made on the first call. */
	public Menu addMenu(String menu, String sub) {
		Menu subMenu = (Menu)m_menuByName.get(sub);
		if (subMenu == null) {
			subMenu = new Menu(sub);
			m_menuByName.put(sub, subMenu);
			// Attaching happens only on creation, so the same sub name under another menu returns
			// the existing submenu without moving it.
			addMenu(menu).add(subMenu);
		}
		return subMenu;
	}
	/** Append an item to a menu. */
	public void addMenuItem(String menu, String label) {
		insertMenuItem(Integer.MAX_VALUE, menu, label, null);
	}
	/** Insert an item at a position of a menu, or append it when the position is past the end. */
	public void insertMenuItem(int pos, String menu, String label, MenuShortcut shortcut) {
		// The lookup uses the shared table, so a submenu's name places the item in that submenu;
		// an unknown name makes a new top-level menu.
		Menu m = addMenu(menu);
		MenuItem item = new MenuItem(label, shortcut);
		item.addActionListener(this);
		// Positions past the end are clamped to the item count, which is how addMenuItem appends
		// with Integer.MAX_VALUE.
		m.insert(item, Math.min(pos, m.getItemCount()));
	}
	/** Get the index of a label in an array of labels, -1 if absent. */
	public static int getIndexOfMethod(String[] methods, String method) {
		for (int i=0; i<methods.length; i++)
			if (methods[i].equals(method)) return i;
		return -1;
	}
	/** Apply the chosen item's method, then update the object and the display. */
	public void actionPerformed(ActionEvent e) {
		// The action command defaults to the item label, which is what applyMethod matches. Its
		// result is ignored, and the updates run either way.
		applyMethod(e.getActionCommand());
		m_object.update(m_object);
		PvDisplayIf display = m_viewer.getDisplay();
		// The display is updated with itself as event, like the object update above.
		display.update(display);
	}
}
