package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.objectGui.PsTabPanel;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;

/**
 * Dialog for PwVectorFieldVis
 * It contains a parameter dialog for PwSingleIntegralLine and a parameter
 * dialog for PwIntegralLine in a tabbed pane.
 */
public class PwVectorFieldVis_Dialog extends PsDialog {

	/**
	 * Reference to the line tracer for making a singe integral line
	 */
	protected PwSingleIntegralLine m_pwILSingle;

	/**
	 * Reference to the line tracer for making an integral lines
	 */
	protected PwIntegralLines m_pwIL;

	/**
	 * Tabbed pane for the two inspectors
	 */
	protected PsTabPanel m_tabPanel;

	/**
	 * Construct the dialog
	 */
	public PwVectorFieldVis_Dialog(PwSingleIntegralLine singleLiner,
		PwIntegralLines multiLiner) {
		// The dialog is created non-modal, so the viewer stays usable while it is open.
		super(PsConfig.getFrame(), PsConfig.getMessage(51046), false);
		m_pwILSingle = singleLiner;
		m_pwIL = multiLiner;
		setLayout(new BorderLayout());
		m_tabPanel = new PsTabPanel();
		m_tabPanel.init();
		// create inspector for single integral line maker and its notice
		PjWorkshop_IP singleInsp = (PjWorkshop_IP)m_pwILSingle.newInspector("_IP");
		singleInsp.removeTitle();
		PsPanel singleNotice = PjWorkshop_Dialog.createNotice(singleInsp.getNotice());
		PsPanel panel1 = new PsPanel();
		panel1.add(singleNotice);
		panel1.add(singleInsp);
		m_tabPanel.addPanel(PsConfig.getMessage(54396), panel1);
		// create inspector for multi line maker and its notice
		PjWorkshop_IP multiInsp = (PjWorkshop_IP)m_pwIL.newInspector("_IP");
		multiInsp.removeTitle();
		PsPanel multiNotice = PjWorkshop_Dialog.createNotice(multiInsp.getNotice());
		PsPanel panel2 = new PsPanel();
		panel2.add(multiNotice);
		panel2.add(multiInsp);
		m_tabPanel.addPanel(PsConfig.getMessage(54397), panel2);
		m_tabPanel.setVisible(PsConfig.getMessage(54396));
		add(m_tabPanel, BorderLayout.CENTER);
		Container exitPanel = getBottomButtons(16);
		add(exitPanel, BorderLayout.SOUTH);
		// Only the exact class calls init here, so a subclass can finish its own construction
		// before init runs.
		if (getClass() == PwVectorFieldVis_Dialog.class)
			init();
		// Pack and fix a 400 by 300 size, then validate, so the notices get real sizes to measure
		// below.
		pack();
		setSize(400, 300);
		validate();

		// extra height of the notices beyond their preferred size on both tabs
		int addHeight1 = singleNotice.getSize().height
			- singleNotice.getPreferredSize().height;
		// The other tab is shown before the second measurement, so each notice is measured on a
		// laid-out tab.
		m_tabPanel.setVisible(PsConfig.getMessage(54397));

		int addHeight2 = multiNotice.getSize().height
			- multiNotice.getPreferredSize().height;
		// Keep the larger surplus, so the notice on either tab keeps its space.
		int additionalSpace = Math.max(addHeight1, addHeight2);
		// Go back to the first tab before sizing, so the dialog opens on it.
		m_tabPanel.setVisible(PsConfig.getMessage(54396));
		// Keep the width and set the height from the parts, e.g. tabs 220 + surplus 30 + buttons
		// 35 + insets 30 gives 315.
		setSize(getSize().width, m_tabPanel.getPreferredSize().height
			+ additionalSpace
			+ exitPanel.getPreferredSize().height
			+ getInsets().top
			+ getInsets().bottom);
	}

	/**
	 * Close both line tracers and then the dialog.
	 */
	public void windowClosing(WindowEvent e) {
		// Both line tracers are closed before the dialog itself goes.
		m_pwILSingle.close();
		m_pwIL.close();
		super.windowClosing(e);
	}

	/**
	 * Hook for action events.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == m_bClose) {
			m_pwILSingle.close();
			m_pwIL.close();
		}
		super.actionPerformed(e);
	}

}
