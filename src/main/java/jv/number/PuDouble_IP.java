/*
 * Shows one PuDouble as a label, a text field and a scrollbar of integer ticks. getStep sets the
 * value of one tick: the line increment, unless that would need more than MAX_TICKS ticks. update
 * converts the value to a tick, and the scrollbar listener converts a tick back. The PuDouble must
 * be set through setParent before any event arrives.
 */
package jv.number;

import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.math.BigDecimal;
import java.math.MathContext;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * Slider panel of a PuDouble: its name, a text field and a scrollbar. Enter in the
 * text field or moving the scrollbar sets the value and calls update on the PuDouble,
 * which refreshes its panels and informs its parent.
 */
public class PuDouble_IP extends PsPanel implements ActionListener, AdjustmentListener {
	/** Most scrollbar steps; a finer line increment is coarsened to range/MAX_TICKS. */
	private static final int MAX_TICKS = 10000;
	protected PuDouble m_double;
	protected Label m_lName;
	protected TextField m_tValue;
	protected Scrollbar m_sValue;

	/** Create the panel; it is filled when its PuDouble is set as parent. */
	public PuDouble_IP() {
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
	/** Set the PuDouble shown. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Because of the cast, only a PuDouble may be the parent of this panel.
		m_double = (PuDouble)parent;
	}
	/** Show name, value, bounds and enabled state of the PuDouble when it is the event. */
	public boolean update(Object event) {
		if (event != m_double || m_double == null)
			return super.update(event);
		m_lName.setText(m_double.getName());
		setText(m_tValue, String.valueOf(m_double.getValue()));
		double step = getStep();
		int num = getNumTicks(step);
		int tick = 0;
		if (step > 0)
			tick = (int)Math.max(0, Math.min(num, Math.round((m_double.getValue() - m_double.getMin()) / step)));
		// With visible amount 1 and maximum num+1, the scrollbar reaches exactly the ticks 0..num.
		m_sValue.setValues(tick, 1, 0, num + 1);
		// The page increment is counted in ticks and is at least 1; for example 0.1 / 0.01 gives
		// 10.
		m_sValue.setBlockIncrement(step > 0 ? Math.max(1, (int)Math.round(m_double.getPageIncr() / step)) : 1);
		boolean enabled = m_double.isEnabled();
		m_lName.setEnabled(enabled);
		m_tValue.setEnabled(enabled);
		m_sValue.setEnabled(enabled);
		return true;
	}
	/** Value of one scrollbar step: the line increment, unless the range needs too many steps. */
	private double getStep() {
		double range = m_double.getMax() - m_double.getMin();
		double line = m_double.getLineIncr();
		// A range of 0..1000 with line increment 0.01 would need 100000 ticks, so the step becomes
		// 0.1. A zero or negative line increment also falls back to range/MAX_TICKS.
		return (line > 0 && range / line <= MAX_TICKS) ? line : range / MAX_TICKS;
	}
	private int getNumTicks(double step) {
		// The negated test also catches NaN, so an empty or reversed range gives no ticks.
		if (!(step > 0))
			return 0;
		return (int)Math.max(0, Math.round((m_double.getMax() - m_double.getMin()) / step));
	}
	/** Enter in the text field sets the typed value, held within the bounds. */
	public void actionPerformed(ActionEvent event) {
		double value;
		try {
			value = Double.parseDouble(m_tValue.getText().trim());
		} catch (NumberFormatException e) {
			PsDebug.warning("not a number: " + m_tValue.getText());
			update(m_double);
			return;
		}
		// Typed values are held within the bounds, so 5 with max 1 sets 1; setValue refreshes the
		// panels and update then informs the parent.
		m_double.setValue(Math.max(m_double.getMin(), Math.min(m_double.getMax(), value)));
		m_double.update(m_double);
	}
	/** Moving the scrollbar sets the value of its position. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		double step = getStep();
		int tick = m_sValue.getValue();
		double value;
		// The last tick maps to max itself, so the whole range stays reachable even though num is
		// rounded.
		if (tick >= getNumTicks(step))
			value = m_double.getMax();
		else
			value = new BigDecimal(m_double.getMin() + tick * step).round(new MathContext(12)).doubleValue();
		m_double.setValue(value);
		m_double.update(m_double);
	}
}
