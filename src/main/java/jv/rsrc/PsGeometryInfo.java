package jv.rsrc;

import jv.object.PsObject;

/**
 * Description of a geometry: name, keywords and a descriptive text.
 * Its info panel PsGeometryInfo_IP edits them.
 */
public class PsGeometryInfo extends PsObject {
	/** Index of a field. */
	public static final int
		NAME			= 0,
		KEYWORDS		= 1,
		DESCRIPTION		= 2;
	/** Field names, also the element names in XML. */
	public static final String[] FIELD = {"name", "keywords", "description"};
	/** Field labels of the panel. */
	protected static final String[] LABEL = {"Name", "Keywords", "Description"};
	/** Values of the fields, never null. */
	protected String[]	m_field;
	/** Does the panel edit the description only. */
	protected boolean	m_bDetailTextOnly;

	/** Create a description with empty fields. */
	public PsGeometryInfo() {
		if (getClass() == PsGeometryInfo.class)
			init();
	}
	/** Empty all fields. */
	public void init() {
		super.init();
		m_field = new String[FIELD.length];
		java.util.Arrays.fill(m_field, "");
	}
	/** Let the panel show the description only, without name and keywords. */
	public void setDetailTextOnly(boolean flag) {
		m_bDetailTextOnly = flag;
	}
	/** Get the fields as an element "geometry" with one child per field. */
	public PsXmlSrc getXml() {
		PsXmlSrc xml = new PsXmlSrc("geometry");
		for (int i=0; i<FIELD.length; i++)
			xml.addChild(FIELD[i], m_field[i]);
		return xml;
	}
	/** Set the fields from the children of an element; a missing child empties its field. */
	public void setXml(PsXmlSrc xml) {
		for (int i=0; i<FIELD.length; i++)
			m_field[i] = xml.getChildText(FIELD[i]);
	}
	/** Copy with its own fields. */
	public Object clone() {
		PsGeometryInfo info = (PsGeometryInfo)super.clone();
		info.m_field = (String[])m_field.clone();
		return info;
	}
}
