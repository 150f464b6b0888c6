/*
 * Holds an int value with bounds, slider increments and an enabled flag, with the same protocol as
 * PuDouble. The setters change fields and refresh the panels through updatePanels, and
 * update(this) from the slider panel informs the parent. Unlike PuDouble, setting the bounds pulls
 * the value into them. PuInteger_IP reads the fields directly.
 */
package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named int value with bounds and increments, edited by a slider panel
 * (PuInteger_IP, the info panel). setValue, the bound setters and init refresh the panels
 * only; a change made in the panel calls update(this), which informs the panels and the parent.
 */
public class PuInteger extends PsObject {
	protected int m_value;
	protected int m_defValue;
	protected int m_min = 0;
	protected int m_max = 10;
	protected int m_lineIncr = 1;
	protected int m_pageIncr = 2;
	protected boolean m_bEnabled = true;

	/** Create a value with a name, shown as label, and a parent informed of changes in the panel. */
	public PuInteger(String name, PsUpdateIf parent) {
		setName(name);
		setParent(parent);
	}
	/** Set the value to the default value and refresh the panels; the parent is not informed. */
	public void init() {
		m_value = m_defValue;
		updatePanels(this);
	}
	/** Get the value. */
	public int getValue() {
		return m_value;
	}
	/** Set the value and refresh the panels; the parent is not informed. */
	public void setValue(int value) {
		m_value = value;
		updatePanels(this);
	}
	/** Set the default value used by init. */
	public void setDefValue(int value) {
		m_defValue = value;
	}
	/** Set the bounds, keeping the increments; the value is moved into the bounds and the panels are refreshed. */
	public void setBounds(int min, int max) {
		m_min = min;
		m_max = max;
		// The value 12 with bounds 0..10 becomes 10. With reversed bounds, min 5 and max 3, it
		// becomes 5 because the outer max is applied last.
		m_value = Math.max(min, Math.min(max, m_value));
		updatePanels(this);
	}
	/** Set bounds and the slider increments for a line and a page step; the value is moved into the bounds. */
	public void setBounds(int min, int max, int lineIncr, int pageIncr) {
		// The increments are stored first, so the single panel refresh inside setBounds(min, max)
		// already shows them.
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		setBounds(min, max);
	}
	/** Set the initial bounds and increments; they take effect at once. */
	public void setDefBounds(int min, int max, int lineIncr, int pageIncr) {
		setBounds(min, max, lineIncr, pageIncr);
	}
	/** Get the upper bound. */
	public int getMax() {
		return m_max;
	}
	/** Enable or disable editing in the panels, which are refreshed. */
	public void setEnabled(boolean flag) {
		m_bEnabled = flag;
		updatePanels(this);
	}
	/** Callers may hide a button for editing the bounds; the slider panel has none, so nothing changes. */
	public void setEnabledConfigButton(boolean flag) {
	}
}
