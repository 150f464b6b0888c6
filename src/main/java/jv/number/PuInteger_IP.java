/*
 * Shows one PuInteger as a label, a text field and a scrollbar whose positions are the integer
 * values themselves. update copies the fields into the widgets. Both listeners write a new value
 * back through setValue, which refreshes all panels, and then call update, which informs the
 * parent. The PuInteger must be set through setParent before any event arrives.
 */
package jv.number;

import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * Slider panel of a PuInteger: its name, a text field and a scrollbar. Enter in the
 * text field or moving the scrollbar sets the value and calls update on the PuInteger,
 * which refreshes its panels and informs its parent.
 */
public class PuInteger_IP extends PsPanel implements ActionListener, AdjustmentListener {
	protected PuInteger m_integer;
	protected Label m_lName;
	protected TextField m_tValue;
	protected Scrollbar m_sValue;

	/** Create the panel; it is filled when its PuInteger is set as parent. */
	public PuInteger_IP() {
		super(new PsSlotLayout(4));
		m_lName = new Label();
		add("1", m_lName);
		m_tValue = new TextField(8);
		m_tValue.addActionListener(this);
		add("1", m_tValue);
		m_sValue = new Scrollbar(Scrollbar.HORIZONTAL);
		m_sValue.addAdjustmentListener(this);
		add("2", m_sValue);
	}
	/** Set the PuInteger shown. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_integer = (PuInteger)parent;
	}
	/** Show name, value, bounds and enabled state of the PuInteger when it is the event. */
	public boolean update(Object event) {
		if (event != m_integer || m_integer == null)
			return super.update(event);
		m_lName.setText(m_integer.getName());
		setText(m_tValue, String.valueOf(m_integer.m_value));
		// Visible amount 1 with maximum max+1 makes min..max reachable; taking the larger of max
		// and min keeps the maximum above the minimum when the bounds are reversed.
		m_sValue.setValues(m_integer.m_value, 1, m_integer.m_min, Math.max(m_integer.m_max, m_integer.m_min) + 1);
		// Increments of 0 or less are raised to 1.
		m_sValue.setUnitIncrement(Math.max(1, m_integer.m_lineIncr));
		m_sValue.setBlockIncrement(Math.max(1, m_integer.m_pageIncr));
		m_lName.setEnabled(m_integer.m_bEnabled);
		m_tValue.setEnabled(m_integer.m_bEnabled);
		m_sValue.setEnabled(m_integer.m_bEnabled);
		return true;
	}
	/** Enter in the text field sets the typed value, held within the bounds. */
	public void actionPerformed(ActionEvent event) {
		int value;
		try {
			// parseInt rejects decimals such as "2.5"; the field then shows the current value
			// again.
			value = Integer.parseInt(m_tValue.getText().trim());
		} catch (NumberFormatException e) {
			PsDebug.warning("not an integer: " + m_tValue.getText());
			update(m_integer);
			return;
		}
		// A typed 15 with bounds 0..10 sets 10.
		m_integer.setValue(Math.max(m_integer.m_min, Math.min(m_integer.m_max, value)));
		m_integer.update(m_integer);
	}
	/** Moving the scrollbar sets the value of its position. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// The scrollbar only reaches min..max, so its value needs no clamping.
		m_integer.setValue(m_sValue.getValue());
		m_integer.update(m_integer);
	}
}
