/*
 * Lays out the visible children of a container in one row. The inner width is divided into slots,
 * and each child gets a share in proportion to the slots it takes. addLayoutComponent records a
 * slot count per child from its string constraint, and slots() reads it back with one as the
 * default. totalSlots, size and layoutContainer all count only visible children, so hiding a child
 * frees its share for the others.
 */
package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * Layout placing the children side by side in slots of equal width. The constraint
 * of add("k", comp) is the number of slots the child takes; a child without constraint
 * takes one. Children fill the height.
 */
public class PsSlotLayout implements LayoutManager {
	/** Number of slots; more are used if the children take more. */
	protected int m_numSlots;
	/** Horizontal gap between children. */
	protected int m_hgap;
	/** Gap above and below the children. */
	protected int m_vgap;
	/**
	 * Slot count per child, keyed by the component. AWT calls addLayoutComponent only for children
	 * added with a string constraint, so other children are absent here and count as one slot.
	 */
	private Hashtable m_slots = new Hashtable();

	/** Create a layout with the given number of slots. */
	public PsSlotLayout(int numSlots) {
		m_numSlots = numSlots;
	}
	/** Keep the number of slots given by the constraint. */
	public void addLayoutComponent(String name, Component comp) {
		m_slots.put(comp, Integer.valueOf(getSlots(name)));
	}
	/** Forget a child. */
	public void removeLayoutComponent(Component comp) {
		m_slots.remove(comp);
	}
	/** Number of slots given by a constraint, here the constraint as number. */
	protected int getSlots(String name) {
		// A constraint that is not an integer, such as "wide", makes parseInt throw
		// NumberFormatException out of the add call.
		return Integer.parseInt(name.trim());
	}
	private int slots(Component comp) {
		Integer s = (Integer)m_slots.get(comp);
		return s == null ? 1 : s.intValue();
	}
	/** Size that gives every child at least its preferred width. */
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}
	/** Size that gives every child at least its minimum width. */
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}
	private Dimension size(Container parent, boolean bPreferred) {
		Insets in = parent.getInsets();
		int total = totalSlots(parent);
		int w = 0, h = 0, n = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			Dimension d = bPreferred ? c.getPreferredSize() : c.getMinimumSize();
			// This is the row width needed for this child's share to reach its width, rounded up.
			// With 4 slots in all, a child of width 90 taking 2 slots needs (90*4 + 1)/2 = 180.
			w = Math.max(w, (d.width * total + slots(c) - 1) / slots(c));
			h = Math.max(h, d.height);
			n++;
		}
		// Horizontal gaps lie only between visible children, so there are n - 1 of them; the
		// vertical gap is added above and below.
		if (n > 1)
			w += (n - 1) * m_hgap;
		return new Dimension(w + in.left + in.right, h + 2 * m_vgap + in.top + in.bottom);
	}
	private int totalSlots(Container parent) {
		int total = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			if (parent.getComponent(i).isVisible())
				total += slots(parent.getComponent(i));
		}
		// Never less than m_numSlots. When the children take fewer slots, the remaining ones stay
		// empty at the right.
		return Math.max(total, m_numSlots);
	}
	/** Place the children from left to right, each as wide as its slots. */
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int total = totalSlots(parent);
		int n = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			if (parent.getComponent(i).isVisible())
				n++;
		}
		// Width left for the children after the insets and the gaps between them.
		int width = parent.getWidth() - in.left - in.right - Math.max(n - 1, 0) * m_hgap;
		int height = parent.getHeight() - in.top - in.bottom - 2 * m_vgap;
		int x = in.left;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			// Integer division drops remainders: a width of 100 over three one-slot children gives
			// 33 each and leaves 1 pixel unused at the right.
			int w = width * slots(c) / total;
			// Every child gets the full height between the two vertical gaps.
			c.setBounds(x, in.top + m_vgap, w, height);
			x += w + m_hgap;
		}
	}
}
