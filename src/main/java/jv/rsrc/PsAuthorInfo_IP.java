package jv.rsrc;

import java.awt.Dimension;
import java.awt.TextField;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of PsAuthorInfo: one text field per field of the author.
 * Edits go into the author only by accept().
 */
public class PsAuthorInfo_IP extends PsPanel {
	protected PsAuthorInfo	m_info;
	protected TextField[]	m_tField;

	/** Create the panel with empty fields. */
	public PsAuthorInfo_IP() {
		if (getClass() == PsAuthorInfo_IP.class)
			init();
	}
	/** Lay out a labelled text field per field. */
	public void init() {
		super.init();
		m_tField = new TextField[PsAuthorInfo.FIELD.length];
		for (int i=0; i<m_tField.length; i++)
			m_tField[i] = addTextField(PsAuthorInfo.LABEL[i], 30);
	}
	/** Set the author to edit. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_info = (PsAuthorInfo)parent;
	}
	/** Fill the fields from the author when the event is the author. */
	public boolean update(Object event) {
		if (event != m_info || m_info == null)
			return super.update(event);
		for (int i=0; i<m_tField.length; i++)
			m_tField[i].setText(m_info.m_field[i]);
		return true;
	}
	/** Copy the fields into the author. */
	public void accept() {
		for (int i=0; i<m_tField.length; i++)
			m_info.m_field[i] = m_tField[i].getText();
	}
	/** Title of a dialog showing this panel. */
	public String getDialogTitle() {
		return PsConfig.getMessage(54333);
	}
	/** Notice of a dialog showing this panel: none. */
	public String getNotice() {
		return null;
	}
	/** Buttons of a dialog showing this panel: OK and Cancel. */
	public int getDialogButtons() {
		return 5;
	}
	/** Size of a dialog showing this panel. */
	public Dimension getDialogSize() {
		return new Dimension(400, 300);
	}
}
