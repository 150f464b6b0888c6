/*
 * Builds the control panel of a PwReeb workshop and forwards its events to it. init lays out three
 * groups: the function inspector with a Dijkstra button, a row of four exclusive isocurve choices
 * above an empty panel for the value and spacing inspectors, and the Reeb graph, irregular vertex
 * and value label controls. setParent must run after init, since it fills the empty inspector
 * panels and sets the curve choice from the workshop's m_showCurves. The curve checkboxes write
 * their index back into m_showCurves, so checkbox index and that field share one numbering.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwReeb: the function, given by an expression or as Dijkstra
 * distance from the marked vertices, the isocurves at and below or above a value, the Reeb graph,
 * the irregular vertices and the function values as vertex labels.
 */
public class PwReeb_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	protected PwReeb		m_pwReeb;
	protected PsPanel		m_pFunction;
	protected Button		m_bDijkstra;
	/** Isocurves of the value, of values below, above, and all. */
	protected Checkbox[]	m_cCurves;
	protected PsPanel		m_pCurves;
	protected Button		m_bReebGraph;
	protected Button		m_bIrrVertices;
	protected Checkbox		m_cShowValues;

	/** Constructor. */
	public PwReeb_IP() {
		super();
		// Only the exact class calls init here, so a subclass is left to call it itself and init
		// neither runs twice nor runs before the subclass is built.
		if (getClass() == PwReeb_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		addSubTitle(PsConfig.getMessage(54138));
		m_pFunction = new PsPanel();
		add(m_pFunction);
		add(new PsMultiLineLabel(PsConfig.getMessage(54351)));
		m_bDijkstra = new Button(PsConfig.getMessage(54140));
		m_bDijkstra.addActionListener(this);
		add(m_bDijkstra);

		addSubTitle(PsConfig.getMessage(54141));
		add(new PsMultiLineLabel(PsConfig.getMessage(54352)));
		String value = PsConfig.getMessage(54136);
		// This order fixes the index stored in m_showCurves: 0 the value, 1 below, 2 above, 3 all;
		// reordering the labels changes what each stored index means.
		String[] label = {value, "< "+value, "> "+value, PsConfig.getMessage(54142)};
		Panel pCurves = new Panel(new GridLayout(1, 4));
		CheckboxGroup group = new CheckboxGroup();
		m_cCurves = new Checkbox[label.length];
		for (int i=0; i<label.length; i++) {
			// One group makes the four choices exclusive; index 0 starts selected until setParent
			// copies the workshop's choice.
			m_cCurves[i] = new Checkbox(label[i], group, i == 0);
			m_cCurves[i].addItemListener(this);
			pCurves.add(m_cCurves[i]);
		}
		add(pCurves);
		m_pCurves = new PsPanel();
		add(m_pCurves);

		addSubTitle(PsConfig.getMessage(54143));
		Panel pGraph = new Panel(new GridLayout(1, 2));
		m_bReebGraph = new Button(PsConfig.getMessage(54148));
		m_bReebGraph.addActionListener(this);
		pGraph.add(m_bReebGraph);
		m_bIrrVertices = new Button(PsConfig.getMessage(54146));
		m_bIrrVertices.addActionListener(this);
		pGraph.add(m_bIrrVertices);
		add(pGraph);
		m_cShowValues = new Checkbox(PsConfig.getMessage(54147));
		m_cShowValues.addItemListener(this);
		add(m_cShowValues);
	}
	/**
	 * Set the workshop and add the inspectors of its function, value and spacing. A workshop
	 * without function gets the Dijkstra distance to vertex 0.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwReeb = (PwReeb)parent;
		setTitle(m_pwReeb.getName());
		// Clearing first keeps a repeated setParent from stacking a second set of inspectors.
		m_pFunction.removeAll();
		m_pFunction.add(m_pwReeb.m_function.newInspector("_IP"));
		m_pCurves.removeAll();
		m_pCurves.add(m_pwReeb.m_val.newInspector("_IP"));
		m_pCurves.add(m_pwReeb.m_discr.newInspector("_IP"));
		// m_showCurves indexes m_cCurves directly, so it must lie in 0 to 3.
		setState(m_cCurves[m_pwReeb.m_showCurves], true);
		if (m_pwReeb.getFunction(null) == null && m_pwReeb.m_geom != null)
			m_pwReeb.setDijkstraDistanceFunction(new PiVector(1));
		validate();
	}
	/** Buttons: Dijkstra distance from the marked vertices, Reeb graph, irregular vertices. */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == m_bDijkstra) {
			PiVector marked = new PiVector();
			// Collects the vertices carrying tag 1 in index order; the list is empty when none are
			// marked.
			for (int i=0; i<m_pwReeb.m_geom.getNumVertices(); i++)
				if (m_pwReeb.m_geom.hasTagVertex(i, 1))
					marked.addEntry(i);
			m_pwReeb.setDijkstraDistanceFunction(marked);
		} else if (src == m_bReebGraph) {
			m_pwReeb.computeReebGraph();
		} else if (src == m_bIrrVertices) {
			m_pwReeb.showIrrVertices();
		} else
			super.actionPerformed(e);
	}
	/** Choose which isocurves are shown, or show the function values as vertex labels. */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		if (src == m_cShowValues) {
			m_pwReeb.showFunctionAsVertexLabels(m_cShowValues.getState());
			// The geometry is updated with itself as event so the label change reaches its
			// display.
			m_pwReeb.m_geom.update(m_pwReeb.m_geom);
			return;
		}
		for (int i=0; i<m_cCurves.length; i++)
			if (src == m_cCurves[i]) {
				m_pwReeb.m_showCurves = i;
				// Passing m_val as the event reuses the workshop's reaction to a value change to
				// redraw the isocurves with the new choice.
				m_pwReeb.update(m_pwReeb.m_val);
			}
	}
	/** Get the notice: what the Reeb graph is. */
	public String getNotice() {
		return PsConfig.getMessage(54353);
	}
	/** Size of the dialog. */
	public Dimension getDialogSize() {
		return new Dimension(450, 700);
	}
}
