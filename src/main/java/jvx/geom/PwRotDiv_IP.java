/*
 * Panel of a PwRotDiv workshop. init lays out the method choice, an empty slider panel, three
 * colour swatches, the min and max labels and the Compute button; setParent then fills the sliders
 * with the workshop's inspectors and colours the swatches. Checkbox index and method constant are
 * the same number, so itemStateChanged and update pass it straight through. Compute runs the
 * workshop, and an update from the workshop itself shows its method and the min and max of its
 * values here.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwRotDiv: the vertex or edge rotation or divergence, the
 * vector field, the zero and maximum value, the colours, the range of the values, and Compute
 * Texture.
 */
public class PwRotDiv_IP extends PjWorkshop_IP implements ItemListener {
	protected PwRotDiv		m_pwRotDiv;
	/** Vertex rotation, edge rotation, vertex divergence, edge divergence. */
	protected Checkbox[]	m_cMethod;
	protected PsPanel		m_pSlider;
	protected Label[]		m_lColor;
	protected Label			m_lMin;
	protected Label			m_lMax;
	protected Button		m_bCompute;

	/** Constructor. */
	public PwRotDiv_IP() {
		super();
		// Only the exact class calls init here; a subclass is left to call it itself.
		if (getClass() == PwRotDiv_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		addSubTitle(PsConfig.getMessage(54322));
		Panel pMethod = new Panel(new GridLayout(2, 2));
		CheckboxGroup group = new CheckboxGroup();
		m_cMethod = new Checkbox[4];
		for (int i=0; i<4; i++) {
			// Checkbox i selects method i, so the labels must follow the order of the PwRotDiv
			// method constants.
			m_cMethod[i] = new Checkbox(PsConfig.getMessage(54318+i), group, i == 0);
			m_cMethod[i].addItemListener(this);
			pMethod.add(m_cMethod[i]);
		}
		add(pMethod);
		m_pSlider = new PsPanel();
		add(m_pSlider);
		addSubTitle(PsConfig.getMessage(48022));
		Panel pColor = new Panel(new GridLayout(1, 3));
		m_lColor = new Label[3];
		for (int i=0; i<3; i++) {
			m_lColor[i] = new Label(PsConfig.getMessage(54313+i), Label.CENTER);
			pColor.add(m_lColor[i]);
		}
		add(pColor);
		m_lMin = new Label();
		addLabelComponent(PsConfig.getMessage(54324), m_lMin);
		m_lMax = new Label();
		addLabelComponent(PsConfig.getMessage(54323), m_lMax);
		m_bCompute = new Button(PsConfig.getMessage(54327));
		m_bCompute.addActionListener(this);
		add(m_bCompute);
	}
	/** Set the workshop and add the inspectors of its parameters. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwRotDiv = (PwRotDiv)parent;
		setTitle(m_pwRotDiv.getName());
		m_pSlider.removeAll();
		m_pSlider.add(m_pwRotDiv.m_vfIndex.newInspector("_IP"));
		m_pSlider.add(m_pwRotDiv.m_zeroValue.newInspector("_IP"));
		m_pSlider.add(m_pwRotDiv.m_maxValue.newInspector("_IP"));
		// The swatches take the workshop's colours only here, so a later colour change shows after
		// the next setParent.
		m_lColor[0].setBackground(m_pwRotDiv.m_negColor);
		m_lColor[1].setBackground(m_pwRotDiv.m_zeroColor);
		m_lColor[2].setBackground(m_pwRotDiv.m_posColor);
		validate();
	}
	/** Show the method and the range of the values. */
	public boolean update(Object event) {
		// Only updates whose event is the workshop itself are handled here; others, and any
		// arriving before setParent, go to super.
		if (m_pwRotDiv == null || event != m_pwRotDiv)
			return super.update(event);
		setState(m_cMethod[m_pwRotDiv.getMethod()], true);
		// Before the first compute, or after a method change clears the values, the labels keep
		// their last text.
		if (m_pwRotDiv.getScalar() != null) {
			m_lMin.setText(String.valueOf(m_pwRotDiv.getScalar().min()));
			m_lMax.setText(String.valueOf(m_pwRotDiv.getScalar().max()));
		}
		return true;
	}
	/** Choose the method; it takes effect at the next Compute Texture. */
	public void itemStateChanged(ItemEvent e) {
		// setMethod only records the method and clears the values; nothing is computed until
		// Compute is pressed.
		for (int i=0; i<4; i++)
			if (e.getSource() == m_cMethod[i])
				m_pwRotDiv.setMethod(i);
	}
	/** Compute the texture. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bCompute)
			m_pwRotDiv.compute();
		else
			super.actionPerformed(e);
	}
	/** Get the notice: what the workshop does. */
	public String getNotice() {
		return PsConfig.getMessage(54328);
	}
	/** Size of the dialog. */
	public Dimension getDialogSize() {
		return new Dimension(400, 560);
	}
}
