/*
 * Panel that edits a PwIntegralLines workshop: setParent fills a slider panel with the inspectors
 * of the workshop's five parameters and copies its four flags into checkboxes. Each checkbox
 * change is written straight back through the workshop's setter, and the Compute button calls
 * compute(). The panel keeps no state beyond these controls, so setParent must be called before
 * any event arrives.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwIntegralLines: the vector field, step size, number of
 * steps, every n-th element, the limit of lines per element, the options, and Compute.
 */
public class PwIntegralLines_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	protected PwIntegralLines	m_pwLines;
	protected PsPanel			m_pSlider;
	protected Checkbox			m_cBothDirections;
	protected Checkbox			m_cLimit;
	protected Checkbox			m_cIgnoreDir;
	protected Checkbox			m_cFast;
	protected Button			m_bCompute;

	/** Constructor. */
	public PwIntegralLines_IP() {
		super();
		// The class check runs init() only for this exact class, so a subclass calls init() itself
		// and the controls are not built twice.
		if (getClass() == PwIntegralLines_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54227));
		m_pSlider = new PsPanel();
		add(m_pSlider);
		Panel p = new Panel(new GridLayout(2, 2));
		m_cBothDirections = new Checkbox(PsConfig.getMessage(54301));
		m_cLimit = new Checkbox(PsConfig.getMessage(54302));
		m_cIgnoreDir = new Checkbox(PsConfig.getMessage(54303));
		m_cFast = new Checkbox(PsConfig.getMessage(54115));
		// All four boxes share this listener, and itemStateChanged tells them apart by their
		// source.
		Checkbox[] box = {m_cBothDirections, m_cLimit, m_cIgnoreDir, m_cFast};
		for (int i=0; i<box.length; i++) {
			box[i].addItemListener(this);
			p.add(box[i]);
		}
		add(p);
		m_bCompute = new Button(PsConfig.getMessage(54100));
		m_bCompute.addActionListener(this);
		add(m_bCompute);
	}
	/** Set the workshop and add the inspectors of its parameters. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwLines = (PwIntegralLines)parent;
		// Cleared first, so attaching the panel to another workshop replaces the inspectors
		// instead of adding a second set.
		m_pSlider.removeAll();
		m_pSlider.add(m_pwLines.m_vfIndex.newInspector("_IP"));
		m_pSlider.add(m_pwLines.m_stepsize.newInspector("_IP"));
		m_pSlider.add(m_pwLines.m_numSteps.newInspector("_IP"));
		m_pSlider.add(m_pwLines.m_nthElement.newInspector("_IP"));
		m_pSlider.add(m_pwLines.m_maxLines.newInspector("_IP"));
		// The boxes are set from the workshop so they show its current flags; they are only read
		// back when the user toggles one.
		setState(m_cBothDirections, m_pwLines.m_bBothDirections);
		setState(m_cLimit, m_pwLines.m_bLimit);
		setState(m_cIgnoreDir, m_pwLines.m_bIgnoreDir);
		setState(m_cFast, m_pwLines.m_bFast);
		validate();
	}
	/** Set an option; it takes effect at the next Compute. */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		if (src == m_cBothDirections)
			m_pwLines.setBothDirections(m_cBothDirections.getState());
		else if (src == m_cLimit)
			m_pwLines.setLimit(m_cLimit.getState());
		else if (src == m_cIgnoreDir)
			m_pwLines.setIgnoreDirection(m_cIgnoreDir.getState());
		else if (src == m_cFast)
			m_pwLines.setFast(m_cFast.getState());
	}
	/** Compute the lines. */
	public void actionPerformed(ActionEvent e) {
		// Action events from any other source go to the superclass handler.
		if (e.getSource() == m_bCompute)
			m_pwLines.compute();
		else
			super.actionPerformed(e);
	}
	/** Get the notice: what the options do. */
	public String getNotice() {
		return PsConfig.getMessage(54101);
	}
}
