/*
 * Panel of the explode workshop, which shows the inspector of its factor once the workshop is set
 * as parent.
 */
package jvx.geom;

import java.awt.GridLayout;
import java.awt.Panel;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** Panel of the explode workshop: the slider of the factor. */
public class PwExplode_IP extends PjWorkshop_IP {
	protected PwExplode	m_explode;
	protected Panel		m_pFactor;

	/** Create the panel. */
	public PwExplode_IP() {
		setTitle(PsConfig.getMessage(48004));
		m_pFactor = new Panel(new GridLayout(1, 1));
		add(m_pFactor);
		if (getClass() == PwExplode_IP.class)
			init();
	}
	/** Set the workshop and show its factor. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent has to be a PwExplode; the cast fails otherwise.
		m_explode = (PwExplode)parent;
		// Emptied first so that setting the parent again does not stack a second slider.
		m_pFactor.removeAll();
		m_pFactor.add(m_explode.m_factor.getInfoPanel());
		validate();
	}
	/** OK, Cancel and Reset. */
	protected int getDialogButtons() {
		return 13;
	}
}
