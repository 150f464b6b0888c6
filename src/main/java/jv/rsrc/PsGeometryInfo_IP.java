package jv.rsrc;

import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.TextComponent;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of PsGeometryInfo: text fields for name and keywords, a text area for the
 * description. Edits go into the description only by accept().
 */
public class PsGeometryInfo_IP extends PsPanel {
	protected PsGeometryInfo	m_info;
	protected TextComponent[]	m_tField;

	/** Create the panel with empty fields. */
	public PsGeometryInfo_IP() {
		if (getClass() == PsGeometryInfo_IP.class)
			init();
	}
	/** Lay out the labelled fields. */
	public void init() {
		super.init();
		m_tField = new TextComponent[PsGeometryInfo.FIELD.length];
		m_tField[PsGeometryInfo.NAME] = addTextField(PsGeometryInfo.LABEL[PsGeometryInfo.NAME], 30);
		m_tField[PsGeometryInfo.KEYWORDS] = addTextField(PsGeometryInfo.LABEL[PsGeometryInfo.KEYWORDS], 30);
		m_tField[PsGeometryInfo.DESCRIPTION] = new TextArea(6, 40);
		addLabelComponent(PsGeometryInfo.LABEL[PsGeometryInfo.DESCRIPTION], m_tField[PsGeometryInfo.DESCRIPTION]);
	}
	/** Set the description to edit. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_info = (PsGeometryInfo)parent;
	}
	/** Fill the fields from the description when the event is it; name and keywords hide for detail text only. */
	public boolean update(Object event) {
		if (event != m_info || m_info == null)
			return super.update(event);
		for (int i=0; i<m_tField.length; i++)
			m_tField[i].setText(m_info.m_field[i]);
		m_tField[PsGeometryInfo.NAME].getParent().setVisible(!m_info.m_bDetailTextOnly);
		m_tField[PsGeometryInfo.KEYWORDS].getParent().setVisible(!m_info.m_bDetailTextOnly);
		return true;
	}
	/** Copy the fields into the description. */
	public void accept() {
		for (int i=0; i<m_tField.length; i++)
			m_info.m_field[i] = m_tField[i].getText();
	}
	/** Title of a dialog showing this panel. */
	public String getDialogTitle() {
		return PsConfig.getMessage(54334);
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
		return new Dimension(450, 300);
	}
}
