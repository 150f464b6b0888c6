/*
 * Panel of a PwRefinePolygon workshop: four step buttons in a 2 by 2 grid and a checkbox for the
 * control polygon. A press records the button's index as a step code in the workshop's sequence,
 * then updates the workshop with the control polygon as event, or with the control polygon set
 * when the workshop is not in single polygon mode. The checkbox state goes straight to
 * showControlGrid.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** Panel of the polygon refinement: a button per scheme and step, and the control polygon shown or hidden. */
public class PwRefinePolygon_IP extends PjWorkshop_IP implements ItemListener {
	protected PwRefinePolygon	m_refine;
	/** Buttons of the steps, at the index of their code in PwRefinePolygon. */
	protected Button[]			m_bStep;
	protected Checkbox			m_cShowControl;

	/** Create the panel. */
	public PwRefinePolygon_IP() {
		setTitle(PsConfig.getMessage(54170));
		// DLG Refine, DLG Coarsen, Chaikin Refine, Chaikin Coarsen.
		int[] label = {54177, 54178, 54175, 54176};
		Panel p = new Panel(new GridLayout(2, 2));
		m_bStep = new Button[label.length];
		for (int i=0; i<label.length; i++) {
			m_bStep[i] = new Button(PsConfig.getMessage(label[i]));
			m_bStep[i].addActionListener(this);
			p.add(m_bStep[i]);
		}
		add(p);
		m_cShowControl = new Checkbox(PsConfig.getMessage(54174));
		m_cShowControl.addItemListener(this);
		add(m_cShowControl);
		if (getClass() == PwRefinePolygon_IP.class)
			init();
	}
	/** Set the workshop. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_refine = (PwRefinePolygon)parent;
	}
	/** Record a step and rebuild the result from the control polygon; other events are the dialog's buttons. */
	public void actionPerformed(ActionEvent event) {
		for (int code=0; code<m_bStep.length; code++)
			if (event.getSource() == m_bStep[code]) {
				m_refine.addSequenceEntry(code);
				// The cast gives both branches of the conditional the type Object for the update
				// call.
				m_refine.update(m_refine.m_bSinglePolygon ? (Object)m_refine.m_controlPolygon : m_refine.m_controlPolygonSet);
				return;
			}
		super.actionPerformed(event);
	}
	/** Show or hide the control polygon. */
	public void itemStateChanged(ItemEvent event) {
		// The checkbox's current state is read rather than the event, so every item event copies
		// that state to the workshop.
		m_refine.showControlGrid(m_cShowControl.getState());
	}
	/** OK, Cancel and Reset. */
	protected int getDialogButtons() {
		return 13;
	}
}
