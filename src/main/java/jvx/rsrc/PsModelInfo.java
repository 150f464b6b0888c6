/*
 * Holds a model description as parallel string arrays, one per field, MAX_FILES or MAX_REFS long,
 * of which the first m_numFiles and m_numRefs slots are in use. getXml writes those slots under
 * the keys of FILE_KEY and REF_KEY, and setXml reads them back in the same order through
 * getFileFields and getRefFields, so the array order in those helpers must match the key order.
 * Author and description are nested objects that write and read their own elements.
 */
package jvx.rsrc;

import jv.object.PsConfig;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop;

/**
 * Workshop holding the description of a model for submission: title, model name, author,
 * description, the files of the model and literature references. getXml and setXml give and
 * take it as XML; its panel PsModelInfo_IP edits it and writes the XML and the files.
 */
public class PsModelInfo extends PjWorkshop {
	/** Is the model info used inside the viewer, which can create the files of the model. */
	public static boolean		m_bInsideJavaView	= false;
	/** Number of file rows and of references. */
	protected static final int	MAX_FILES = 20, MAX_REFS = 10;
	/** Fields of a reference, the element names in XML. */
	protected static final String[] REF_KEY = {"author", "title", "booktitle", "editor", "journal", "pages",
		"year", "volume", "number", "publisher", "note", "link"};
	/** Fields of a file, the element names in XML. */
	protected static final String[] FILE_KEY = {"usage", "format", "name", "size", "width", "height"};

	/**
	 * Title, model name and comment on the files; empty strings after init.
	 */
	protected String			m_title;
	protected String			m_modelName;
	protected String			m_fileComment;
	/** Number of references and of files in use, they fill the first slots. */
	protected int				m_numRefs, m_numFiles;
	/**
	 * One array per reference field, index i being reference i; m_refType is not in REF_KEY and is
	 * written as its own element type.
	 */
	protected String[]			m_refType, m_refAuthor, m_refTitle, m_refBooktitle, m_refEditor, m_refJournal,
								m_refPages, m_refYear, m_refVolume, m_refNumber, m_refPublisher, m_refNote, m_refLink;
	/** Is a file created when the model info is saved. */
	protected boolean[]			m_autoGen;
	/**
	 * One array per file field, in the order of FILE_KEY.
	 */
	protected String[]			m_usage, m_fileFormat, m_fileName, m_fileSize, m_imageWidth, m_imageHeight;
	protected PsAuthorInfo		m_authorInfo	= new PsAuthorInfo();
	protected PsGeometryInfo	m_geometryInfo	= new PsGeometryInfo();
	/** Template file the model info was read from, null if none. */
	protected String			m_rsrcFile;

	/** Create an empty model info. */
	public PsModelInfo() {
		super(PsConfig.getMessage(58057));
		// Only an exact PsModelInfo initialises here, so a subclass's overriding init does not run
		// before the subclass constructor has set its own fields.
		if (getClass() == PsModelInfo.class)
			init();
	}
	/** Empty all fields, the author and the description. */
	public void init() {
		super.init();
		// All fields start as empty strings, not null, so unused slots read as empty text.
		m_title = m_modelName = m_fileComment = "";
		m_numRefs = m_numFiles = 0;
		m_refType = empty(MAX_REFS);
		m_refAuthor = empty(MAX_REFS);
		m_refTitle = empty(MAX_REFS);
		m_refBooktitle = empty(MAX_REFS);
		m_refEditor = empty(MAX_REFS);
		m_refJournal = empty(MAX_REFS);
		m_refPages = empty(MAX_REFS);
		m_refYear = empty(MAX_REFS);
		m_refVolume = empty(MAX_REFS);
		m_refNumber = empty(MAX_REFS);
		m_refPublisher = empty(MAX_REFS);
		m_refNote = empty(MAX_REFS);
		m_refLink = empty(MAX_REFS);
		m_autoGen = new boolean[MAX_FILES];
		m_usage = empty(MAX_FILES);
		m_fileFormat = empty(MAX_FILES);
		m_fileName = empty(MAX_FILES);
		m_fileSize = empty(MAX_FILES);
		m_imageWidth = empty(MAX_FILES);
		m_imageHeight = empty(MAX_FILES);
		m_authorInfo.init();
		m_geometryInfo.init();
		m_rsrcFile = null;
	}
	/** Set the viewer; with a viewer the panel offers to create the files. */
	public void setViewer(PvViewerIf viewer) {
		super.setViewer(viewer);
		// The flag is static, so the last viewer set or cleared on any instance decides it for
		// all.
		m_bInsideJavaView = viewer != null;
	}
	/** Update the panels, with this model info as event also those of author and description. */
	public boolean update(Object event) {
		// Only when this object is the event are author and description updated, each with itself
		// as event, so their panels refresh together with this one.
		if (event == this) {
			m_authorInfo.update(m_authorInfo);
			m_geometryInfo.update(m_geometryInfo);
		}
		return super.update(event);
	}
	/** Get the author of the model. */
	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}
	/** Get the description of the model. */
	public PsGeometryInfo getGeometryInfo() {
		return m_geometryInfo;
	}
	/** Get the template file the model info was read from, null if none. */
	public String getRsrcFile() {
		return m_rsrcFile;
	}
	/** Get the model info as element "model" with title, model name, author, description, files and literature. */
	public PsXmlSrc getXml() {
		PsXmlSrc xml = new PsXmlSrc("model");
		xml.addChild("title", m_title);
		xml.addChild("modelName", m_modelName);
		xml.addChild(m_authorInfo.getXml());
		xml.addChild(m_geometryInfo.getXml());
		PsXmlSrc files = new PsXmlSrc("files");
		files.addChild("comment", m_fileComment);
		// file[k] is the array of FILE_KEY[k]; one file element per used slot, the slots beyond
		// m_numFiles are skipped.
		String[][] file = getFileFields();
		for (int i=0; i<m_numFiles; i++) {
			PsXmlSrc f = new PsXmlSrc("file");
			for (int k=0; k<FILE_KEY.length; k++)
				f.addChild(FILE_KEY[k], file[k][i]);
			files.addChild(f);
		}
		xml.addChild(files);
		PsXmlSrc lit = new PsXmlSrc("literature");
		String[][] ref = getRefFields();
		for (int i=0; i<m_numRefs; i++) {
			PsXmlSrc r = new PsXmlSrc("reference");
			// type comes first, then the twelve REF_KEY fields in order, each added even when
			// empty.
			r.addChild("type", m_refType[i]);
			for (int k=0; k<REF_KEY.length; k++)
				r.addChild(REF_KEY[k], ref[k][i]);
			lit.addChild(r);
		}
		xml.addChild(lit);
		return xml;
	}
	/** Empty the model info and set it from an element as getXml gives it; file formats are upper case as in the panel. */
	public void setXml(PsXmlSrc xml) {
		// init first, so fields missing from the XML end up empty and slots beyond the new counts
		// are cleared.
		init();
		m_title = xml.getChildText("title");
		m_modelName = xml.getChildText("modelName");
		if (xml.getChild("author") != null)
			m_authorInfo.setXml(xml.getChild("author"));
		if (xml.getChild("geometry") != null)
			m_geometryInfo.setXml(xml.getChild("geometry"));
		PsXmlSrc files = xml.getChild("files");
		if (files != null) {
			m_fileComment = files.getChildText("comment");
			PsXmlSrc[] f = files.getChildren("file");
			// At most MAX_FILES files are read; with 25 file elements only the first 20 are kept.
			m_numFiles = Math.min(f.length, MAX_FILES);
			// The arrays returned are the field arrays themselves, so writing file[k][i] sets the
			// model info.
			String[][] file = getFileFields();
			for (int i=0; i<m_numFiles; i++)
				for (int k=0; k<FILE_KEY.length; k++)
					file[k][i] = f[i].getChildText(FILE_KEY[k]);
			// Formats are upper-cased after all fields are read, e.g. off becomes OFF.
			for (int i=0; i<m_numFiles; i++)
				m_fileFormat[i] = m_fileFormat[i].toUpperCase();
		}
		PsXmlSrc lit = xml.getChild("literature");
		if (lit != null) {
			PsXmlSrc[] r = lit.getChildren("reference");
			// At most MAX_REFS references are read; further ones are dropped.
			m_numRefs = Math.min(r.length, MAX_REFS);
			String[][] ref = getRefFields();
			for (int i=0; i<m_numRefs; i++) {
				m_refType[i] = r[i].getChildText("type");
				for (int k=0; k<REF_KEY.length; k++)
					ref[k][i] = r[i].getChildText(REF_KEY[k]);
			}
		}
		// The source file of the element becomes the template file that getRsrcFile reports.
		m_rsrcFile = xml.getFile();
	}
	/** The arrays of the file fields in the order of FILE_KEY. */
	private String[][] getFileFields() {
		// A new outer array on each call, but its entries are the field arrays themselves, not
		// copies.
		return new String[][] {m_usage, m_fileFormat, m_fileName, m_fileSize, m_imageWidth, m_imageHeight};
	}
	/** The arrays of the reference fields in the order of REF_KEY. */
	private String[][] getRefFields() {
		return new String[][] {m_refAuthor, m_refTitle, m_refBooktitle, m_refEditor, m_refJournal, m_refPages,
			m_refYear, m_refVolume, m_refNumber, m_refPublisher, m_refNote, m_refLink};
	}
	/** An array of empty strings. */
	private static String[] empty(int n) {
		String[] s = new String[n];
		java.util.Arrays.fill(s, "");
		return s;
	}
}
