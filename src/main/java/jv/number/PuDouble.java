/*
 * Holds a double value with bounds, slider increments and an enabled flag. The setters only change
 * fields and refresh the attached panels through updatePanels. Informing the parent is left to
 * update(this), which the slider panel calls after each edit. init resets the value to m_defValue,
 * which stays 0 until setDefValue is called.
 */
package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named double value with bounds and increments, edited by a slider panel
 * (PuDouble_IP, the info panel). setValue, the bound setters and init refresh the panels
 * only; a change made in the panel calls update(this), which informs the panels and the parent.
 */
public class PuDouble extends PsObject {
	/**
	 * The value is not held within m_min..m_max here; the slider panel clamps only typed values
	 * and scrollbar positions.
	 */
	protected double m_value;
	protected double m_defValue;
	protected double m_min = 0.;
	protected double m_max = 1.;
	protected double m_lineIncr = 0.01;
	protected double m_pageIncr = 0.1;
	protected boolean m_bEnabled = true;

	/** Create a value with a name, shown as label, and a parent informed of changes in the panel. */
	public PuDouble(String name, PsUpdateIf parent) {
		setName(name);
		setParent(parent);
	}
	/** Set the value to the default value and refresh the panels; the parent is not informed. */
	public void init() {
		m_value = m_defValue;
		updatePanels(this);
	}
	/** Get the value. */
	public double getValue() {
		return m_value;
	}
	/** Set the value and refresh the panels; the parent is not informed. */
	public void setValue(double value) {
		m_value = value;
		updatePanels(this);
	}
	/** Set the default value used by init. */
	public void setDefValue(double value) {
		m_defValue = value;
	}
	/** Set the bounds, keeping the increments, and refresh the panels. */
	public void setBounds(double min, double max) {
		setBounds(min, max, m_lineIncr, m_pageIncr);
	}
	/** Set bounds and the slider increments for a line and a page step, and refresh the panels. */
	public void setBounds(double min, double max, double lineIncr, double pageIncr) {
		// The value is left as it is, even outside the new bounds, unlike in PuInteger.setBounds.
		m_min = min;
		m_max = max;
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		updatePanels(this);
	}
	/** Set the initial bounds and increments; they take effect at once. */
	public void setDefBounds(double min, double max, double lineIncr, double pageIncr) {
		setBounds(min, max, lineIncr, pageIncr);
	}
	/** Get the lower bound. */
	public double getMin() {
		return m_min;
	}
	/** Get the upper bound. */
	public double getMax() {
		return m_max;
	}
	/** Get the line increment. */
	public double getLineIncr() {
		return m_lineIncr;
	}
	/** Get the page increment. */
	public double getPageIncr() {
		return m_pageIncr;
	}
	/** Check whether the value may be edited in its panels. */
	public boolean isEnabled() {
		return m_bEnabled;
	}
	/** Enable or disable editing in the panels, which are refreshed. */
	public void setEnabled(boolean flag) {
		m_bEnabled = flag;
		updatePanels(this);
	}
	/** Copy name, value and bounds of another number. */
	public void copy(PsObject object) {
		super.copy(object);
		PuDouble src = (PuDouble)object;
		m_value		= src.m_value;
		m_defValue	= src.m_defValue;
		// The value fields are set before setBounds, so its panel refresh already shows the copied
		// value; m_bEnabled is not copied.
		setBounds(src.m_min, src.m_max, src.m_lineIncr, src.m_pageIncr);
	}
}
