/*
 * Lays out a container as a single column. The size methods add up the children's heights plus
 * gaps and take the widest width. layoutContainer gives each visible child the container's inner
 * width and its own preferred height. Hidden children take neither space nor a gap.
 */
package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Layout stacking the visible children from top to bottom, each at full width and preferred height. */
public class PsStackLayout implements LayoutManager {
	/** Vertical gap between children in pixels. */
	protected int m_gap;

	/** Create a stack with the given gap between children. */
	public PsStackLayout(int gap) {
		m_gap = gap;
	}
	/** Constraints are not used. */
	public void addLayoutComponent(String name, Component comp) {
	}
	/** Nothing is kept per component. */
	public void removeLayoutComponent(Component comp) {
	}
	/** Widest preferred width, sum of preferred heights. */
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}
	/** Widest minimum width, sum of minimum heights. */
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}
	private Dimension size(Container parent, boolean bPreferred) {
		Insets in = parent.getInsets();
		// n counts only visible children, so gaps fall only between them.
		int w = 0, h = 0, n = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			Dimension d = bPreferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h += d.height;
			n++;
		}
		if (n > 1)
			h += (n - 1) * m_gap;
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}
	/** Place the children one below the other. */
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		// Children are stretched to the inner width rather than their preferred width.
		int w = parent.getWidth() - in.left - in.right;
		int y = in.top;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			// Always uses the preferred height, even when the container was sized by
			// minimumLayoutSize, so later children may extend past the bottom.
			int h = c.getPreferredSize().height;
			c.setBounds(in.left, y, w, h);
			y += h + m_gap;
		}
	}
}
