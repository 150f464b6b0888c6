/*
 * A panel that shows seven topological numbers of the workshop's element set and offers two cut
 * buttons. The labels in m_lValue are filled by update whenever the linked PwTopology sends itself
 * as the event, for example after a cut. The button handlers call cut with or without pruning of
 * ends, and that call in turn triggers the refresh. setParent must be called with a PwTopology
 * first.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwTopology: the numbers of vertices, edges, faces, boundaries
 * and components, the Euler characteristic and the genus, and the cut into simply connected
 * regions, with or without the ends of the cut.
 */
public class PwTopology_IP extends PjWorkshop_IP {
	protected PwTopology	m_pwTopology;
	/** Values of vertices, edges, faces, boundaries, components, Euler characteristic, genus. */
	protected Label[]		m_lValue;
	protected Button		m_bCut;
	protected Button		m_bCutWithoutEnds;

	/** Constructor. */
	public PwTopology_IP() {
		super();
		// Only the exact class runs init, so a subclass can run it once itself.
		if (getClass() == PwTopology_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		// The order of these labels must match the order of the values built in update, because
		// both arrays are paired by index.
		String[] name = {
			PsConfig.getMessage(true, 54000, "Number of Vertices"),
			PsConfig.getMessage(true, 54000, "Number of Edges"),
			PsConfig.getMessage(54188),
			PsConfig.getMessage(true, 54000, "Number of Boundaries"),
			PsConfig.getMessage(54092),
			PsConfig.getMessage(true, 54000, "Euler Characteristic"),
			PsConfig.getMessage(54341)};
		// A grid of two columns, with a name label beside each value label.
		Panel p = new Panel(new GridLayout(name.length, 2));
		m_lValue = new Label[name.length];
		for (int i=0; i<name.length; i++) {
			p.add(new Label(name[i]));
			m_lValue[i] = new Label();
			p.add(m_lValue[i]);
		}
		add(p);
		m_bCut = new Button(PsConfig.getMessage(54200));
		m_bCut.addActionListener(this);
		add(m_bCut);
		m_bCutWithoutEnds = new Button(PsConfig.getMessage(54201));
		m_bCutWithoutEnds.addActionListener(this);
		add(m_bCutWithoutEnds);
	}
	/** Set the workshop. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast fails for a parent that is not a PwTopology.
		m_pwTopology = (PwTopology)parent;
		setTitle(m_pwTopology.getName());
	}
	/** Show the numbers of the workshop's geometry. */
	public boolean update(Object event) {
		// Events from any other source, or arriving before setParent, go to the superclass.
		if (m_pwTopology == null || event != m_pwTopology)
			return super.update(event);
		// Without an element set the labels keep their old text.
		if (m_pwTopology.m_elemSet == null)
			return true;
		// Each getter walks the mesh again, so one update computes vertices, edges, components and
		// boundaries several times, since getGenus repeats the Euler and other counts.
		int[] value = {
			m_pwTopology.getNumVertices(),
			m_pwTopology.getNumEdges(),
			m_pwTopology.getNumElements(),
			m_pwTopology.getNumBoundaries(),
			m_pwTopology.getNumComponents(),
			m_pwTopology.getEulerCharacteristic(),
			m_pwTopology.getGenus()};
		for (int i=0; i<value.length; i++)
			m_lValue[i].setText(String.valueOf(value[i]));
		return true;
	}
	/** Cut the geometry. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bCut)
			m_pwTopology.cut(false);
		else if (e.getSource() == m_bCutWithoutEnds)
			m_pwTopology.cut(true);
		else
			super.actionPerformed(e);
	}
	/** Get the notice: what the cut does. */
	public String getNotice() {
		return PsConfig.getMessage(58047);
	}
}
