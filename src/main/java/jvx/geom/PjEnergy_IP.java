/*
 * Panel of PjEnergy holding the minimizer's inspector and the Minimize and Stop buttons. setParent
 * ties it to the workshop and must come before update or a button click can use it. update keeps
 * exactly one of the two buttons enabled, according to whether the minimizer runs.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PjEnergy: the minimizer's energies and loops, and buttons to
 * minimise and to stop.
 */
public class PjEnergy_IP extends PjWorkshop_IP {
	protected PjEnergy	m_pjEnergy;
	protected PsPanel	m_pMinimizer;
	protected Button	m_bMinimize;
	protected Button	m_bStop;

	/** Constructor. */
	public PjEnergy_IP() {
		super();
		// Only the exact class initialises here; subclasses are left to do so themselves.
		if (getClass() == PjEnergy_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54007));
		m_pMinimizer = new PsPanel();
		add(m_pMinimizer);
		Panel pButtons = new Panel();
		m_bMinimize = new Button(PsConfig.getMessage(54278));
		m_bMinimize.addActionListener(this);
		pButtons.add(m_bMinimize);
		m_bStop = new Button(PsConfig.getMessage(54018));
		m_bStop.addActionListener(this);
		pButtons.add(m_bStop);
		add(pButtons);
	}
	/** Set the workshop and add the panel of its minimizer. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pjEnergy = (PjEnergy)parent;
		// Emptied first so a second setParent does not stack inspectors.
		m_pMinimizer.removeAll();
		m_pMinimizer.add(m_pjEnergy.m_minimizer.assureInspector("Info", "_IP"));
		validate();
	}
	/** Enable Minimize while stopped and Stop while minimising. */
	public boolean update(Object event) {
		// Only events from the workshop itself change the buttons; all others go to the
		// superclass.
		if (m_pjEnergy == null || event != m_pjEnergy)
			return super.update(event);
		// Refreshes the minimizer's own panel, with its energies and loops.
		m_pjEnergy.m_minimizer.updatePanels(m_pjEnergy.m_minimizer);
		m_bMinimize.setEnabled(!m_pjEnergy.isMinimizing());
		m_bStop.setEnabled(m_pjEnergy.isMinimizing());
		return true;
	}
	/** Minimize and Stop; the dialog's buttons as in every workshop. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bMinimize)
			m_pjEnergy.minimize();
		else if (e.getSource() == m_bStop)
			m_pjEnergy.stop();
		else
			super.actionPerformed(e);
	}
	/** Get the notice. */
	public String getNotice() {
		return PsConfig.getMessage(54008);
	}
	/** OK, Cancel and Reset. */
	protected int getDialogButtons() {
		return 13;
	}
}
