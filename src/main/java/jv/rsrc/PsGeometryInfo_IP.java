/*
 * Builds the edit panel for a geometry description: two text fields and a six-row text area,
 * indexed by the constants of PsGeometryInfo. update lets the base class fill the fields first. It
 * then shows or hides the name and keywords rows according to the info's detail-text flag.
 */
package jv.rsrc;

import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.TextComponent;

import jv.object.PsConfig;

/**
 * Info panel of PsGeometryInfo: text fields for name and keywords, a text area for the
 * description.
 */
public class PsGeometryInfo_IP extends PsTextInfo_IP {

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
		// The description gets a multi-line TextArea; as a TextComponent it still goes through the
		// base class's setText and getText.
		m_tField[PsGeometryInfo.DESCRIPTION] = new TextArea(6, 40);
		addLabelComponent(PsGeometryInfo.LABEL[PsGeometryInfo.DESCRIPTION], m_tField[PsGeometryInfo.DESCRIPTION]);
	}
	/** Fill the fields from the description when the event is it; name and keywords hide for detail text only. */
	public boolean update(Object event) {
		// Stops when the base class did not handle the event, leaving visibility as it was.
		if (!super.update(event))
			return false;
		boolean bDetailTextOnly = ((PsGeometryInfo)m_info).m_bDetailTextOnly;
		// Hides the container holding each field rather than the field alone, so the field's
		// surroundings go with it.
		m_tField[PsGeometryInfo.NAME].getParent().setVisible(!bDetailTextOnly);
		m_tField[PsGeometryInfo.KEYWORDS].getParent().setVisible(!bDetailTextOnly);
		return true;
	}
	/** Title of a dialog showing this panel. */
	public String getDialogTitle() {
		return PsConfig.getMessage(54334);
	}
	/** Size of a dialog showing this panel. */
	public Dimension getDialogSize() {
		return new Dimension(450, 300);
	}
}
