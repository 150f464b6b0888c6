/*
 * Panel for PwGeodesic, which sets up radio groups for the method and for the point the next pick
 * sets, adds the inspectors of the workshop's parameters in setParent, and shows the measured
 * length. Clicks go from itemStateChanged to the workshop's setters. Updates from the workshop go
 * back through update, which sets the buttons and the length label from the workshop's state.
 */
package jvx.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwGeodesic: shortest or straightest geodesic, which point the
 * next pick sets, the start and end element, length and angle, and the measured length.
 */
public class PwGeodesic_IP extends PjWorkshop_IP implements ItemListener {
	protected PwGeodesic	m_pwGeodesic;
	protected Checkbox		m_cShortest;
	protected Checkbox		m_cStraightest;
	protected Checkbox		m_cPickFirst;
	protected Checkbox		m_cPickLast;
	protected PsPanel		m_pSlider;
	protected Label			m_lLength;

	/** Constructor. */
	public PwGeodesic_IP() {
		super();
		if (getClass() == PwGeodesic_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		// In a CheckboxGroup exactly one of shortest and straightest is selected.
		Panel pMethod = new Panel(new GridLayout(1, 2));
		CheckboxGroup gMethod = new CheckboxGroup();
		m_cShortest = new Checkbox(PsConfig.getMessage(54071), gMethod, true);
		m_cShortest.addItemListener(this);
		pMethod.add(m_cShortest);
		m_cStraightest = new Checkbox(PsConfig.getMessage(54072), gMethod, false);
		m_cStraightest.addItemListener(this);
		pMethod.add(m_cStraightest);
		add(pMethod);
		addSubTitle(PsConfig.getMessage(54073));
		// Chooses which end, first or last, the next pick sets.
		Panel pPick = new Panel(new GridLayout(1, 2));
		CheckboxGroup gPick = new CheckboxGroup();
		m_cPickFirst = new Checkbox(PsConfig.getMessage(54074), gPick, true);
		m_cPickFirst.addItemListener(this);
		pPick.add(m_cPickFirst);
		m_cPickLast = new Checkbox(PsConfig.getMessage(54075), gPick, false);
		m_cPickLast.addItemListener(this);
		pPick.add(m_cPickLast);
		add(pPick);
		// Stays empty until setParent, because the parameters belong to the workshop.
		m_pSlider = new PsPanel();
		add(m_pSlider);
		m_lLength = new Label();
		addLabelComponent(PsConfig.getMessage(54077), m_lLength);
	}
	/** Set the workshop and add the inspectors of its parameters. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwGeodesic = (PwGeodesic)parent;
		setTitle(m_pwGeodesic.getName());
		// Cleared so that a new parent does not add a second set of inspectors.
		m_pSlider.removeAll();
		m_pSlider.add(m_pwGeodesic.m_startElem.newInspector("_IP"));
		m_pSlider.add(m_pwGeodesic.m_endElem.newInspector("_IP"));
		m_pSlider.add(m_pwGeodesic.m_maxLen.newInspector("_IP"));
		m_pSlider.add(m_pwGeodesic.m_angle.newInspector("_IP"));
		validate();
	}
	/** Show the method, the pick target and the measured length of the workshop. */
	public boolean update(Object event) {
		// Only events from the workshop refresh the controls; all others go to the superclass.
		if (m_pwGeodesic == null || event != m_pwGeodesic)
			return super.update(event);
		boolean bShortest = m_pwGeodesic.getMethod() == PwGeodesic.SHORTEST;
		// Both buttons of each group are set from the workshop, so the panel stays right even when
		// the workshop changes its method or pick target by itself.
		setState(m_cShortest, bShortest);
		setState(m_cStraightest, !bShortest);
		setState(m_cPickFirst, m_pwGeodesic.getPickFirst());
		setState(m_cPickLast, !m_pwGeodesic.getPickFirst());
		m_lLength.setText(String.valueOf(m_pwGeodesic.getActualLength()));
		return true;
	}
	/** Choose the method or the pick target. */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		// m_pwGeodesic is set in setParent, which has to come before any click.
		if (src == m_cShortest)
			m_pwGeodesic.setMethodShortest();
		else if (src == m_cStraightest)
			m_pwGeodesic.setMethodStraightest();
		else if (src == m_cPickFirst)
			m_pwGeodesic.setPickFirst();
		else if (src == m_cPickLast)
			m_pwGeodesic.setPickLast();
	}
	/** Get the notice: how to pick. */
	public String getNotice() {
		return PsConfig.getMessage(54076);
	}
	/** Size of the dialog. */
	public Dimension getDialogSize() {
		return new Dimension(400, 550);
	}
}
