/*
 * Panel with two labels and a single button that refines the workshop's element set once and then
 * updates the workshop with itself as event.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** Panel of the subdivision: its methods and the button that refines once. */
public class PwRefineElementSet_IP extends PjWorkshop_IP implements ActionListener {
	protected PwRefineElementSet	m_refine;
	protected Button				m_bRefine;

	/** Create the panel. */
	public PwRefineElementSet_IP() {
		// The controls are built here in the constructor, before init runs, rather than inside
		// init.
		setTitle(PsConfig.getMessage(54150));
		add(new Label(PsConfig.getMessage(54151)));
		add(new Label(PsConfig.getMessage(54152)));
		Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bRefine = new Button(PsConfig.getMessage(54160));
		m_bRefine.addActionListener(this);
		p.add(m_bRefine);
		add(p);
		if (getClass() == PwRefineElementSet_IP.class)
			init();
	}
	/** Set the workshop. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_refine = (PwRefineElementSet)parent;
	}
	/** Refine once; other events are the dialog's buttons. */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_bRefine) {
			// refine runs before the update, so the update sees the new mesh.
			m_refine.refine();
			m_refine.update(m_refine);
		} else
			super.actionPerformed(event);
	}
}
