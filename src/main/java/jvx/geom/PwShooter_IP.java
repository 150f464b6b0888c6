/*
 * Panel of a PwShooter: setParent fills the slider panel with inspectors of the start element,
 * maximum length and angle, and update writes the measured length into a label whenever the
 * workshop updates with itself as event.
 */
package jvx.geom;

import java.awt.Label;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwShooter: the start element, the length and the angle of
 * the geodesic, and its measured length.
 */
public class PwShooter_IP extends PjWorkshop_IP {
	protected PwShooter		m_pwShooter;
	protected PsPanel		m_pSlider;
	protected Label			m_lLength;

	/** Constructor. */
	public PwShooter_IP() {
		super();
		if (getClass() == PwShooter_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		m_pSlider = new PsPanel();
		add(m_pSlider);
		m_lLength = new Label();
		addLabelComponent(PsConfig.getMessage(54077), m_lLength);
	}
	/** Set the workshop and add the inspectors of its parameters. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwShooter = (PwShooter)parent;
		setTitle(m_pwShooter.getName());
		// Clearing first keeps repeated setParent calls from stacking inspectors.
		m_pSlider.removeAll();
		m_pSlider.add(m_pwShooter.m_startElem.newInspector("_IP"));
		m_pSlider.add(m_pwShooter.m_maxLen.newInspector("_IP"));
		m_pSlider.add(m_pwShooter.m_angle.newInspector("_IP"));
		validate();
	}
	/** Show the measured length of the workshop. */
	public boolean update(Object event) {
		// Other events, and any arriving before setParent, go to super.
		if (m_pwShooter == null || event != m_pwShooter)
			return super.update(event);
		m_lLength.setText(String.valueOf(m_pwShooter.getActualLength()));
		return true;
	}
	/** Get the notice: how to pick. */
	public String getNotice() {
		return PsConfig.getMessage(54076);
	}
}
