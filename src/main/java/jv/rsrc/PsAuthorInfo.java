/*
 * Holds the six author fields in the string array of PsTextInfo, with FIELD giving both the XML
 * child names and the order of the values.
 */
package jv.rsrc;

/**
 * Author of a model or scene: first and last name, affiliation, address, email and profession.
 * Its info panel PsAuthorInfo_IP edits the fields.
 */
public class PsAuthorInfo extends PsTextInfo {
	/** Index of the field profession. */
	public static final int	PROFESSION	= 5;
	/** Field names, also the element names in XML. */
	public static final String[] FIELD = {"firstName", "lastName", "affiliation", "address", "email", "profession"};
	/** Field labels of the panel. */
	protected static final String[] LABEL = {"First Name", "Last Name", "Affiliation", "Address", "Email", "Profession"};

	/** Create an author with empty fields. */
	public PsAuthorInfo() {
		super("author", FIELD);
		// init runs here only for this exact class, so a subclass can set itself up before calling
		// init itself.
		if (getClass() == PsAuthorInfo.class)
			init();
	}
	/** Set the profession of the author. */
	public void setProfession(String profession) {
		// Needs the array made by init; index 5 matches "profession" in FIELD.
		m_field[PROFESSION] = profession;
	}
}
