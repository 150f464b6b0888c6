package jvx.project;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public abstract class PjWorkshop_IP extends PsPanel
	implements ActionListener  { 

	protected PjWorkshop				m_workshop;

	public PjWorkshop_IP() {
		// The dialog may move this label into its window title.
		addTitle(PsConfig.getMessage(54020));
	}
	
	/** Set parent workshop. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_workshop = (PjWorkshop) parent;
	}

	/** Buttons to be shown in the workshop dialog. 
	 * @return bit mask of active buttons */
	protected int getDialogButtons() {
		// This bit mask is passed to the dialog's getBottomButtons. Subclasses override it to
		// choose other buttons.
		return  5;
	}

	/** Optional notice to be shown in a line on the top of the workshop panel. */
	public String getNotice() {
		return null;
	}
	/** Dimension of the workshop dialog. */
	public Dimension getDialogSize() {
		return new Dimension(400,350);
	}
	/** Title of the workshop dialog. */
	public String getDialogTitle() {
		return null;
	}

	/** Reacts to the button click events of the workshop dialog
	  * and calls the matching workshop method.
	  *
	  * @param action event to be handled. */	
	public void actionPerformed(ActionEvent action) {
		// Button events that arrive before a parent workshop is set are ignored.
		if(m_workshop==null)
			return;
		int actionID = action.getID();		
		if (actionID == 4) {
			m_workshop.ok();
		} else if (actionID == 1) {
			m_workshop.cancel();
		} else if (actionID == 16)
			m_workshop.close();
		else if (actionID == 32)
			;
		else if (actionID == 8) {
			// reset and return to initial state.
			m_workshop.reset();
			// Passing the workshop itself makes its update call refresh the geometry after init.
			m_workshop.update(m_workshop);		// notify display of update.
		}
	}


}
