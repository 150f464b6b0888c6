/*
 * Shows the inspectors of an integral line workshop's vector field index, step size and step
 * count, plus two checkboxes for its fast (Euler) and ignore-direction flags. init builds the
 * empty slider panel and the checkboxes, so it must run before setParent. setParent then binds the
 * workshop, fills the panel and copies the flags into the checkboxes. itemStateChanged writes
 * checkbox changes back to the workshop.
 */
package jvx.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwSingleIntegralLine: the vector field, step size and number
 * of steps, Euler steps and ignoring the direction of the vectors.
 */
public class PwSingleIntegralLine_IP extends PjWorkshop_IP implements ItemListener {
	protected PwSingleIntegralLine	m_pwLine;
	protected PsPanel				m_pSlider;
	protected Checkbox				m_cFast;
	protected Checkbox				m_cIgnoreDir;

	/** Constructor. */
	public PwSingleIntegralLine_IP() {
		super();
		// Only the exact class calls init here; a subclass is left to call it itself, so init does
		// not run twice.
		if (getClass() == PwSingleIntegralLine_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54198));
		m_pSlider = new PsPanel();
		add(m_pSlider);
		Panel p = new Panel(new GridLayout(1, 2));
		m_cFast = new Checkbox(PsConfig.getMessage(54115));
		m_cFast.addItemListener(this);
		p.add(m_cFast);
		m_cIgnoreDir = new Checkbox(PsConfig.getMessage(54303));
		m_cIgnoreDir.addItemListener(this);
		p.add(m_cIgnoreDir);
		add(p);
	}
	/** Set the workshop and add the inspectors of its parameters. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwLine = (PwSingleIntegralLine)parent;
		// Clearing first keeps a repeated setParent from stacking a second set of inspectors.
		m_pSlider.removeAll();
		m_pSlider.add(m_pwLine.m_vfIndex.newInspector("_IP"));
		m_pSlider.add(m_pwLine.m_stepsize.newInspector("_IP"));
		m_pSlider.add(m_pwLine.m_numSteps.newInspector("_IP"));
		// Both checkboxes take the workshop's current flags, so the panel matches a workshop that
		// was set up elsewhere.
		setState(m_cFast, m_pwLine.getFast());
		setState(m_cIgnoreDir, m_pwLine.getIgnoreDirection());
		validate();
	}
	/** Switch Euler steps or ignoring the direction; the line is computed again. */
	public void itemStateChanged(ItemEvent e) {
		// Only the fast box recomputes the line here; the ignore-direction branch just stores the
		// flag.
		if (e.getSource() == m_cFast) {
			m_pwLine.setFast(m_cFast.getState());
			// A changed step count recomputes the line; the fast flag is read there.
			m_pwLine.update(m_pwLine.m_numSteps);
		} else if (e.getSource() == m_cIgnoreDir)
			m_pwLine.setIgnoreDirection(m_cIgnoreDir.getState());
	}
	/** Get the notice: how to pick the start. */
	public String getNotice() {
		return PsConfig.getMessage(54199);
	}
}
