/*
 * Panel for a PwLIC workshop: setParent installs the inspectors of size, width and step size and
 * copies the two flags into checkboxes. Checkbox changes go to the workshop's setters, and Compute
 * calls compute().
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwLIC: the size, the convolution width and the step size,
 * fast mode and ignore direction, and Compute.
 */
public class PwLIC_IP extends PjWorkshop_IP implements ItemListener {
	protected PwLIC			m_pwLIC;
	protected PsPanel		m_pSlider;
	protected Checkbox		m_cFast;
	protected Checkbox		m_cIgnoreDir;
	protected Button		m_bCompute;

	/** Constructor. */
	public PwLIC_IP() {
		super();
		// Only this exact class runs init() here; a subclass runs it itself, so the controls are
		// built once.
		if (getClass() == PwLIC_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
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
		m_bCompute = new Button(PsConfig.getMessage(54100));
		m_bCompute.addActionListener(this);
		add(m_bCompute);
	}
	/** Set the workshop and add the inspectors of its parameters. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwLIC = (PwLIC)parent;
		// The title is taken from the workshop's name each time a workshop is attached.
		setTitle(m_pwLIC.getName());
		// Cleared so that a repeated setParent replaces the inspectors rather than stacking them.
		m_pSlider.removeAll();
		m_pSlider.add(m_pwLIC.m_size.newInspector("_IP"));
		m_pSlider.add(m_pwLIC.m_width.newInspector("_IP"));
		m_pSlider.add(m_pwLIC.m_stepSize.newInspector("_IP"));
		// The boxes show the workshop's flags; they are only read back when the user toggles one.
		setState(m_cFast, m_pwLIC.m_bFast);
		setState(m_cIgnoreDir, m_pwLIC.m_bIgnoreDir);
		validate();
	}
	/** Set an option; it takes effect at the next Compute. */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == m_cFast)
			m_pwLIC.setFast(m_cFast.getState());
		else if (e.getSource() == m_cIgnoreDir)
			m_pwLIC.setIgnoreDirection(m_cIgnoreDir.getState());
	}
	/** Compute the texture. */
	public void actionPerformed(ActionEvent e) {
		// Other action events are passed to the superclass handler.
		if (e.getSource() == m_bCompute)
			m_pwLIC.compute();
		else
			super.actionPerformed(e);
	}
	/** Get the notice: what the options do. */
	public String getNotice() {
		return PsConfig.getMessage(54117);
	}
	/** Size of the dialog. */
	public Dimension getDialogSize() {
		return new Dimension(400, 620);
	}
}
