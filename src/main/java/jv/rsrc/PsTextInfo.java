/*
 * Stores a fixed list of named string fields and converts them to and from an XML element with one
 * child per field. Subclasses pass the element and field names. They must call init before use,
 * since init creates the value array that getXml, setXml and clone rely on.
 */
package jv.rsrc;

import jv.object.PsObject;

/**
 * Text fields of an object, written to XML as an element with one child per field: the base of
 * PsAuthorInfo and PsGeometryInfo.
 */
public abstract class PsTextInfo extends PsObject {
	/** Name of the element in XML. */
	protected String	m_xmlName;
	/** Field names, also the names of the children in XML. */
	protected String[]	m_fieldName;
	/** Values of the fields, never null. */
	protected String[]	m_field;

	/** Create the info of an element and its fields; the subclass calls init. */
	protected PsTextInfo(String xmlName, String[] fieldName) {
		m_xmlName = xmlName;
		// The name array is kept by reference, so subclasses pass their static FIELD arrays.
		m_fieldName = fieldName;
	}
	/** Empty all fields. */
	public void init() {
		super.init();
		m_field = new String[m_fieldName.length];
		// Fills with "" so the fields never hold null after init.
		java.util.Arrays.fill(m_field, "");
	}
	/** Get the fields as an element with one child per field. */
	public PsXmlSrc getXml() {
		PsXmlSrc xml = new PsXmlSrc(m_xmlName);
		// Children are written in the order of m_fieldName, the same order setXml reads them.
		for (int i=0; i<m_fieldName.length; i++)
			xml.addChild(m_fieldName[i], m_field[i]);
		return xml;
	}
	/** Set the fields from the children of an element; a missing child empties its field. */
	public void setXml(PsXmlSrc xml) {
		// Writes into the existing array, so init must have run first. A child missing from xml
		// yields "" through getChildText.
		for (int i=0; i<m_fieldName.length; i++)
			m_field[i] = xml.getChildText(m_fieldName[i]);
	}
	/** Copy with its own fields. */
	public Object clone() {
		PsTextInfo info = (PsTextInfo)super.clone();
		// Gives the clone its own array. The strings are immutable, so editing one info's fields
		// leaves the other's unchanged.
		info.m_field = (String[])m_field.clone();
		return info;
	}
}
