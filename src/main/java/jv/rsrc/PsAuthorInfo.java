package jv.rsrc;

import jv.object.PsObject;

/**
 * Author of a model or scene: first and last name, affiliation, address, email and profession.
 * Its info panel PsAuthorInfo_IP edits the fields.
 */
public class PsAuthorInfo extends PsObject {
	/** Index of a field. */
	public static final int
		FIRST_NAME		= 0,
		LAST_NAME		= 1,
		AFFILIATION		= 2,
		ADDRESS			= 3,
		EMAIL			= 4,
		PROFESSION		= 5;
	/** Field names, also the element names in XML. */
	public static final String[] FIELD = {"firstName", "lastName", "affiliation", "address", "email", "profession"};
	/** Field labels of the panel. */
	protected static final String[] LABEL = {"First Name", "Last Name", "Affiliation", "Address", "Email", "Profession"};
	/** Values of the fields, never null. */
	protected String[]	m_field;

	/** Create an author with empty fields. */
	public PsAuthorInfo() {
		if (getClass() == PsAuthorInfo.class)
			init();
	}
	/** Empty all fields. */
	public void init() {
		super.init();
		m_field = new String[FIELD.length];
		java.util.Arrays.fill(m_field, "");
	}
	/** Set the profession of the author. */
	public void setProfession(String profession) {
		m_field[PROFESSION] = profession;
	}
	/** Get the fields as an element "author" with one child per field. */
	public PsXmlSrc getXml() {
		PsXmlSrc xml = new PsXmlSrc("author");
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
		PsAuthorInfo info = (PsAuthorInfo)super.clone();
		info.m_field = (String[])m_field.clone();
		return info;
	}
}
