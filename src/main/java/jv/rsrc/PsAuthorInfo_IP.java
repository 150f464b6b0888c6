/*
 * Builds the edit panel for an author, with one labelled 30-column text field per entry of
 * PsAuthorInfo.FIELD.
 */
package jv.rsrc;

import java.awt.Dimension;
import java.awt.TextField;

import jv.object.PsConfig;

/** Info panel of PsAuthorInfo: one text field per field of the author. */
public class PsAuthorInfo_IP extends PsTextInfo_IP {

	/** Create the panel with empty fields. */
	public PsAuthorInfo_IP() {
		// Calls init only for this exact class, so subclasses call it once their own state is
		// ready.
		if (getClass() == PsAuthorInfo_IP.class)
			init();
	}
	/** Lay out a labelled text field per field. */
	public void init() {
		super.init();
		m_tField = new TextField[PsAuthorInfo.FIELD.length];
		// Field i and label i share an index, so m_tField lines up with the info's m_field array
		// that update and accept index.
		for (int i=0; i<m_tField.length; i++)
			m_tField[i] = addTextField(PsAuthorInfo.LABEL[i], 30);
	}
	/** Title of a dialog showing this panel. */
	public String getDialogTitle() {
		return PsConfig.getMessage(54333);
	}
	/** Size of a dialog showing this panel. */
	public Dimension getDialogSize() {
		return new Dimension(400, 300);
	}
}
