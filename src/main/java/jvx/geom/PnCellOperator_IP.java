/*
 * Panel of the cellular automaton: choices of rule and area, a read-only generation count, and
 * Step, Start and Stop buttons. The choices write their index straight into the automaton, where
 * the next step reads it; the buttons call step, start or stop and then pass the automaton to its
 * own update. update shows the automaton's state and enables Step and Start only while no run goes
 * on, Stop only during one.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** Panel of the cellular automaton: rule, influence area, the generation, and Step, Start and Stop. */
public class PnCellOperator_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	protected PnCellOperator	m_cellOperator;
	protected Choice			m_cRule;
	protected Choice			m_cArea;
	protected TextField			m_tCurrLoop;
	protected Button			m_bStep, m_bStart, m_bStop;

	/** Create the panel. */
	public PnCellOperator_IP() {
		// Choice entries are added in index order, so index 0 and 1 match the rule and area
		// numbers of PnCellOperator.
		setTitle(PsConfig.getMessage(54021));
		m_cRule = new Choice();
		m_cRule.add(PsConfig.getMessage(54026));
		m_cRule.add(PsConfig.getMessage(54027));
		m_cRule.addItemListener(this);
		addLabelComponent(PsConfig.getMessage(54025), m_cRule);
		m_cArea = new Choice();
		m_cArea.add(PsConfig.getMessage(54029));
		m_cArea.add(PsConfig.getMessage(54030));
		m_cArea.addItemListener(this);
		addLabelComponent(PsConfig.getMessage(54028), m_cArea);
		m_tCurrLoop = addTextField(PsConfig.getMessage(54023), 8);
		// Shows the count only.
		m_tCurrLoop.setEditable(false);
		Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bStep = new Button(PsConfig.getMessage(54033));
		m_bStart = new Button(PsConfig.getMessage(54034));
		m_bStop = new Button(PsConfig.getMessage(54018));
		m_bStep.addActionListener(this);
		m_bStart.addActionListener(this);
		m_bStop.addActionListener(this);
		p.add(m_bStep);
		p.add(m_bStart);
		p.add(m_bStop);
		add(p);
		// Only the exact class initialises here; subclasses are left to do so themselves.
		if (getClass() == PnCellOperator_IP.class)
			init();
	}
	/** Set the automaton. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PnCellOperator.
		m_cellOperator = (PnCellOperator)parent;
	}
	/** Reset for a random start, Close. */
	protected int getDialogButtons() {
		return 24;
	}
	/** Show rule, area, generation and whether a run goes on. */
	public boolean update(Object event) {
		// Only events from its own automaton are shown here.
		if (event != m_cellOperator || m_cellOperator == null)
			return super.update(event);
		PsPanel.select(m_cRule, m_cellOperator.m_rule);
		PsPanel.select(m_cArea, m_cellOperator.m_area);
		PsPanel.setText(m_tCurrLoop, String.valueOf(m_cellOperator.m_currLoop));
		// Step and Start stay disabled during a run, so generations are not computed by two
		// callers at once.
		m_bStep.setEnabled(!m_cellOperator.m_bRunning);
		m_bStart.setEnabled(!m_cellOperator.m_bRunning);
		m_bStop.setEnabled(m_cellOperator.m_bRunning);
		return true;
	}
	/** Choose the rule or the influence area. */
	public void itemStateChanged(ItemEvent event) {
		// Takes effect at the next generation, as step reads rule and area each time.
		if (event.getSource() == m_cRule)
			m_cellOperator.m_rule = m_cRule.getSelectedIndex();
		else if (event.getSource() == m_cArea)
			m_cellOperator.m_area = m_cArea.getSelectedIndex();
	}
	/** Step, start or stop; other events are the dialog's buttons. */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bStep)
			m_cellOperator.step();
		else if (source == m_bStart)
			m_cellOperator.start();
		else if (source == m_bStop)
			m_cellOperator.stop();
		else {
			// Dialog buttons return early, so the automaton gets no update call for them.
			super.actionPerformed(event);
			return;
		}
		// The same update call as the run makes after each generation.
		m_cellOperator.update(m_cellOperator);
	}
}
