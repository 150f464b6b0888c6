/*
 * Provides the control panel for a PgGraph. init builds the empty main panel, the tab panel and
 * the normal-variation checkbox, so it must run before setParent fills them. setParent shows the
 * domain inspector and the function inspector, as tabs when both exist, then the checkbox and the
 * scaling and offset inspectors. Toggling the checkbox calls showAsNormalVariation on the graph.
 * update copies the graph's flag back into the checkbox.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
 * Control panel for objects of type PgGraph.
 */

public class PgGraph_CP extends PsPanel implements ItemListener {

	protected PgGraph m_graph;
	protected PsPanel m_mainPanel;
	protected PsTabPanel m_tabPanel;
	protected Checkbox m_cAsNormalVar;

	/**
	 * init runs here only for an object of exactly this class, leaving subclasses to call it after
	 * their own setup.
	 */
	public PgGraph_CP() {
		// Initialize immediately, if called from PgGraph_CP
		if (this.getClass() == PgGraph_CP.class) {
			init();
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == m_cAsNormalVar && m_graph != null)
			m_graph.showAsNormalVariation(m_cAsNormalVar.getState());
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_graph = (PgGraph) parent;

		// Clearing first keeps repeated setParent calls from stacking duplicate inspectors.
		// Without a domain, the panel stays empty.
		m_mainPanel.removeAll();
		if (m_graph.m_domain == null) {
			PsDebug.warning("missing instance variable in graph.");
			return;
		}
		setTitle(PsConfig.getMessage(51054) + " " + m_graph.getName());
		// domain properties
		m_tabPanel.init();

		PsPanel domainPanel = null;
		// A domain inspector is made only when the domain has tag 7, the tag the PgGraph
		// constructor sets.
		if (m_graph.m_domain.hasTag(7)) {
			domainPanel = m_graph.m_domain.newInspector("_CP");
		}
		//	surface function properties
		PsPanel funcPanel = null;
		if (m_graph.m_function != null) {
			funcPanel = m_graph.m_function.newInspector("_IP");
		}
		// With both inspectors present they become tabs and the function tab is shown; otherwise
		// whichever exists is added directly.
		if (domainPanel != null && funcPanel != null) {
			m_tabPanel.init();
			m_mainPanel.add(m_tabPanel);
			m_tabPanel.addPanel(
				PsConfig.getMessage(51073),
				domainPanel);
			m_tabPanel.addPanel(
				PsConfig.getMessage(51074),
				funcPanel);
			m_tabPanel.setVisible(PsConfig.getMessage(51074));
		} else {
			if (domainPanel != null)
				m_mainPanel.add(domainPanel);
			if (funcPanel != null)
				m_mainPanel.add(funcPanel);
		}
		m_mainPanel.addLine(1);
		m_mainPanel.add(m_cAsNormalVar);
		if (m_graph.m_scalingFactor != null)
			m_mainPanel.add(m_graph.m_scalingFactor.newInspector("_IP"));
		if (m_graph.m_offset != null)
			m_mainPanel.add(m_graph.m_offset.newInspector("_IP"));
		m_mainPanel.validate();
	}

	/** 
	 * Shows the tab with the given label.
	 */
	public boolean setVisible(String label) {
		m_tabPanel.setVisible(label);
		return true;
	}

	public boolean update(Object event) {
		if (m_graph == null) {
			PsDebug.warning("missing graph");
			return true;
		}
		if (event == m_graph) {
			setTitle(PsConfig.getMessage(51054) + " " + m_graph.getName());
			m_cAsNormalVar.setState(m_graph.m_bShowAsNormalVariation);
			// Enables the checkbox only under the condition PgGraph uses to allow normal
			// variation: a 3-dimensional domain with vertex normals and a 1-dimensional surface.
			if (!(m_graph.m_dimOfDomain != 3
				|| m_graph.m_dimOfSurface != 1
				|| !m_graph.m_domain.hasVertexNormals()))
				m_cAsNormalVar.setEnabled(true);
			else
				m_cAsNormalVar.setEnabled(false);

			return true;
		}
		return super.update(event);
	}

	/**
	 * init method.
	 */
	public void init() {
		super.init();

		setBorderType(3);
		addTitle("");

		m_mainPanel = new PsPanel();

		add(m_mainPanel);
		m_tabPanel = new PsTabPanel();
		m_cAsNormalVar = new Checkbox(PsConfig.getMessage(54413));
		m_cAsNormalVar.addItemListener(this);
	}

}
