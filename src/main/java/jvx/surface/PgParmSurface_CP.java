package jvx.surface;

import java.awt.Container;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
* This class is a control panel for a PgParmSurface object. A PgParmSurface_CP
* object just consists of a tabbed pane consisting of two panels for the domain
* and the function.
*/

public class PgParmSurface_CP extends PsPanel {

	protected PgParmSurface m_parmSurface;
	protected PsTabPanel		m_tabPanel;
	/**
	 * Construct the control panel. The panels of the domain and the function
	 * are added in a tabbed panel when the parent is set.
	 */
	public PgParmSurface_CP() {
		// init runs only for this exact class, so subclasses call it after their own setup.
		if (getClass() == PgParmSurface_CP.class)
			init();
	}
	/**
	* Set a parent for a dialog box.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgParmSurface, otherwise this cast throws.
		m_parmSurface = (PgParmSurface) parent;
		PsObject domainDescr = m_parmSurface.m_domainDescr;
		PsObject function = m_parmSurface.m_function;
		if (domainDescr != null && function != null) {
			setTitle(PsConfig.getMessage(51054)+" "+m_parmSurface.getName());
			m_tabPanel.init();
			PsPanel domainPanel = domainDescr.newInspector("_IP");
			m_tabPanel.addPanel(PsConfig.getMessage(51073), domainPanel);
			PsPanel functionPanel = function.newInspector("_IP");
			m_tabPanel.addPanel(PsConfig.getMessage(51075), functionPanel);
			// The function tab is shown first.
			m_tabPanel.setVisible(PsConfig.getMessage(51075));
			m_tabPanel.validate();
		} else
			PsDebug.warning("missing instance variable in parmSurface.");
	}
	/**
	* Set which tab in the tabbed panel is to be visible.
	*/
	public boolean setVisible(String tabName) {
		m_tabPanel.setVisible(tabName);
		return true;
	}
	/**
	* This update method allows to update the title on new name of the
	* parmSurface.
	*/
	public boolean update(Object event) {
		// Events arriving before a parent is set are only warned about and reported as handled.
		if (m_parmSurface == null) {
			PsDebug.warning("missing parmSurface");
			return true;
		}
		// Only events from the surface itself change the title, for example after a rename.
		if (event == m_parmSurface) {
			setTitle(PsConfig.getMessage(51054) + " "+ m_parmSurface.getName());
			return true;
		} else
			return super.update(event);
	}
	// overwrites method of superclass
	public void init() {
		super.init();
		setBorderType(3);
		// Title.
		addTitle("");
		// The tab panel must exist before setParent, which adds the domain and function panels to
		// it.
		m_tabPanel = new PsTabPanel();
		add(m_tabPanel);
	}
}
