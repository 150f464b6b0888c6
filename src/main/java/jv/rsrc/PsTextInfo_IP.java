/*
 * Edits a PsTextInfo through text components made by subclasses. update copies the info's values
 * into the components and accept copies them back, with entry i of m_tField matching field i of
 * the info.
 */
package jv.rsrc;

import java.awt.TextComponent;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of a PsTextInfo: one text component per field, made by the subclass's init.
 * Edits go into the info only by accept(). A dialog showing it has OK and Cancel and no notice.
 */
public abstract class PsTextInfo_IP extends PsPanel {
	protected PsTextInfo		m_info;
	protected TextComponent[]	m_tField;

	/** Set the info to edit. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PsTextInfo; any other type throws ClassCastException here.
		m_info = (PsTextInfo)parent;
	}
	/** Fill the fields from the info when the event is the info. */
	public boolean update(Object event) {
		// Other events, or a panel without an info yet, go to the inherited handler.
		if (event != m_info || m_info == null)
			return super.update(event);
		for (int i=0; i<m_tField.length; i++)
			m_tField[i].setText(m_info.m_field[i]);
		return true;
	}
	/** Copy the fields into the info. */
	public void accept() {
		// Nothing reaches the info until this runs, so edits that are never accepted leave the
		// info unchanged.
		for (int i=0; i<m_tField.length; i++)
			m_info.m_field[i] = m_tField[i].getText();
	}
	/** Notice of a dialog showing this panel: none. */
	public String getNotice() {
		return null;
	}
	/** Buttons of a dialog showing this panel: OK and Cancel. */
	public int getDialogButtons() {
		return 5;
	}
}
