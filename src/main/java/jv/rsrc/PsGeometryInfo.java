/*
 * Keeps a geometry's name, keywords and description as the three text fields of PsTextInfo,
 * indexed by NAME, KEYWORDS and DESCRIPTION, plus a flag read by PsGeometryInfo_IP.
 */
package jv.rsrc;

/**
 * Description of a geometry: name, keywords and a descriptive text.
 * Its info panel PsGeometryInfo_IP edits them.
 */
public class PsGeometryInfo extends PsTextInfo {
	/** Index of a field. */
	public static final int
		NAME			= 0,
		KEYWORDS		= 1,
		DESCRIPTION		= 2;
	/** Field names, also the element names in XML. */
	public static final String[] FIELD = {"name", "keywords", "description"};
	/** Field labels of the panel. */
	protected static final String[] LABEL = {"Name", "Keywords", "Description"};
	/** Does the panel edit the description only. */
	protected boolean	m_bDetailTextOnly;

	/** Create a description with empty fields. */
	public PsGeometryInfo() {
		super("geometry", FIELD);
		// Skips init for subclasses, which call it after their own setup.
		if (getClass() == PsGeometryInfo.class)
			init();
	}
	/** Let the panel show the description only, without name and keywords. */
	public void setDetailTextOnly(boolean flag) {
		// Takes effect the next time the panel's update runs for this info.
		m_bDetailTextOnly = flag;
	}
}
