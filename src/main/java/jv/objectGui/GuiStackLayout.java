/*
 * Supplies the weight rule for a side-by-side slot layout: getSlots turns a constraint string into
 * the number of slots a child takes.
 */
package jv.objectGui;

/**
 * Layout placing the children side by side, each as wide as its fill weight:
 * the constraint "Left Fill*4" gives weight 4, a constraint without '*' weight 1.
 * E.g. add("Left Fill", label) and add("Right Fill*4", field) share the width 1:4.
 */
public class GuiStackLayout extends PsSlotLayout {
	/** Create a layout with the given gap between children. */
	public GuiStackLayout(int hgap) {
		this(hgap, 0);
	}
	/** Create a layout with gaps between the children and above and below them. */
	public GuiStackLayout(int hgap, int vgap) {
		super(0);
		m_hgap = hgap;
		m_vgap = vgap;
	}
	/** Weight given by the number after '*', else 1. */
	protected int getSlots(String name) {
		int i = name.indexOf('*');
		// For "Left Fill*4", '*' is at index 9 and the trimmed rest "4" gives 4. Text after '*'
		// that is not a whole number makes parseInt throw NumberFormatException.
		return i < 0 ? 1 : Integer.parseInt(name.substring(i + 1).trim());
	}
}
