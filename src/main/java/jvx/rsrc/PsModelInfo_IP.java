package jvx.rsrc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.loader.PgExport_Dialog;
import jv.loader.PgFileDialog;
import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsViewerIf;
import jv.objectGui.GuiStackLayout;
import jv.rsrc.PsAuthorInfo_IP;
import jv.rsrc.PsGeometryInfo_IP;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop_IP;

/**
 *
 * Inspector panel of class PsModelInfo
 * for editing the model info.
 *
 */
public class  PsModelInfo_IP	
							extends		PjWorkshop_IP
							implements	ActionListener, ItemListener, TextListener {

	/**
	 * Model info edited by this inspector.
	 */
	protected PsModelInfo 					m_modelInfo;

	/**
	 * Scroll pane that init places in the centre; it holds m_pContent, the vertical stack of all
	 * editable sections.
	 */
	protected ScrollPane					m_pane;
	protected PsPanel						m_pContent;
	protected Panel							m_pTitle;
	/**
	 * Empty until setParent puts the author info's inspector into it; m_pDescription below gets
	 * the geometry info's inspector in the same way.
	 */
	protected Panel							m_pAuthor;
	protected Panel							m_pDescription;
    protected Label	 						m_lTitle;
    protected TextField	 					m_tTitle;
    protected Label  						m_lLiterature;
	protected Label							m_lReferenceType;
	/**
	 * One type choice per reference slot, MAX_REFS in all; index i belongs with m_tReference[i].
	 */
	protected Choice						m_cReferenceType[];
	protected Label							m_lReference;
	/**
	 * Each area shows one reference as lines of the form key = {value}; copyReferences parses this
	 * text back into the model.
	 */
	protected TextArea						m_tReference[];
    protected Label  						m_lFiles;
    protected Label	 						m_lModelName;
    protected TextField	 					m_tModelName;
    protected Label	 						m_lAutoGen;
    /**
     * Per file row, marks a file to be exported through the viewer after the XML is saved; update
     * enables these only when PsModelInfo.m_bInsideJavaView is set.
     */
    protected Checkbox						m_cAutoGen[];
    protected Label	 						m_lUsage;
    /**
     * m_cUsage, m_tFileName, m_cFileFormat and m_tFileSize are parallel arrays of MAX_FILES
     * entries, where index i is one row of the file table.
     */
    protected Choice						m_cUsage[];
    protected Label	 						m_lFileName;
    protected TextField	 					m_tFileName[];
    protected Label	 						m_lFileFormat;
    protected Choice						m_cFileFormat[];
    protected Label	 						m_lFileSize;
    protected TextField	 					m_tFileSize[];
    protected Label  						m_lFileComment;
	protected TextArea	 					m_tFileComment;
    protected Label  						m_lAdvice;
    protected Label  						m_lTemplate;
	protected TextField	 					m_tTemplate;
	/**
	 * Created in init, not in the constructor; it is enabled only when PsConfig.isApplication() is
	 * true.
	 */
	protected Button						m_bBrowse;
	/** Model name the file names were last derived from or filled with. */
	protected String						m_derivedName;
	/**
	 * Used as the stored width and height strings for Preview and Image rows, and as the width
	 * passed to the gif and ppm exports.
	 */
	private static final int PREVIEW_WIDTH	= 240;



	public int getDialogButtons () {
		return 120;
	}

	
	/**
	 * This function copies a valid reference description into the
	 * corresponding model info field.
	 */
	private void copyReferences(TextArea reference[]) {

		String 		descr, entry;
		int 		j, k;
		// c counts the references actually stored; each non-empty text area fills model slot c, so
		// blank areas are compacted out, e.g. areas 0 and 2 filled and area 1 empty gives model
		// slots 0 and 1 and m_numRefs of 2.
		int			c = 0;

		for(j = 0; j < PsModelInfo.MAX_REFS; j++) {                            // read the references
			descr = reference[j].getText();
			if((descr == null)||(descr.equals("")))
				continue;
			else {
				String entries[];
				// Splits the text at each closing brace so that each piece holds one key = {value
				// entry; the brace is added back to each piece below so that bracketedString can
				// find both delimiters.
				entries = PuString.splitString(descr, '}');
				if(entries == null)
					continue;

				for(k = 0;  k < entries.length; k++) {
					if((entries[k] != null)&&(!entries[k].equals(""))) {
						// Strips the line breaks left over from the previous entry, because the
						// key match below only looks at offset 0; a piece that is just one newline
						// is kept as it is.
						while(entries[k].startsWith("\n")&&(entries[k].length() > 1)) {
							entries[k] = entries[k].substring(1, entries[k].length());
						}
						entries[k] = entries[k] + "}";
						// The type of slot c comes from the choice of area j, and it is set before
						// the value check, so a piece without a value still records the type.
						m_modelInfo.m_refType[c] = m_cReferenceType[j].getSelectedItem();

						// Extracts the text between the braces; a piece with no usable value, or
						// whose value reads as the literal "null", is skipped.
						entry = PuString.bracketedString(entries[k], '{', '}');
						if((entry == null)||(entry.equals("null")))
							continue;
						// Keys are matched case-insensitively as prefixes at the start of a piece,
						// so "Author" and "authors" both match author; a piece with an unknown key
						// is ignored.
						if(entries[k].regionMatches(true, 0, "author", 0, 6)) {
							m_modelInfo.m_refAuthor[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "title", 0, 5)) {
							m_modelInfo.m_refTitle[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "booktitle", 0, 9)) {
							m_modelInfo.m_refBooktitle[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "editor", 0, 6)) {
							m_modelInfo.m_refEditor[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "journal", 0, 7)) {
							m_modelInfo.m_refJournal[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "pages", 0, 5)) {
							m_modelInfo.m_refPages[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "year", 0, 4)) {
							m_modelInfo.m_refYear[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "volume", 0, 6)) {
							m_modelInfo.m_refVolume[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "number", 0, 6)) {
							m_modelInfo.m_refNumber[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "publisher", 0, 9)) {
							m_modelInfo.m_refPublisher[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "note", 0, 4)) {
							m_modelInfo.m_refNote[c] = entry;
						} else if(entries[k].regionMatches(true, 0, "link", 0, 4)) {
							m_modelInfo.m_refLink[c] = entry;
						}
					}
				}
				// all entries copied
				c++;
			}
		}
		// Clears every slot from c up to MAX_REFS, so references deleted in the panel do not
		// survive from the model's earlier contents.
		for(j = c; j < PsModelInfo.MAX_REFS; j++) {
			m_modelInfo.m_refType[j]				=
			m_modelInfo.m_refAuthor[j]				=
			m_modelInfo.m_refTitle[j]				=
			m_modelInfo.m_refBooktitle[j]			=
			m_modelInfo.m_refEditor[j]				=
			m_modelInfo.m_refJournal[j]				=
			m_modelInfo.m_refPages[j]				=
			m_modelInfo.m_refYear[j]				=
			m_modelInfo.m_refVolume[j]              =
			m_modelInfo.m_refNumber[j]              =
			m_modelInfo.m_refPublisher[j]           =
			m_modelInfo.m_refNote[j]				=
			m_modelInfo.m_refLink[j]                = "";
		}
		m_modelInfo.m_numRefs = c;
	}



	/**
	 * Writes a null value as empty, so the key = {} line still appears and the text keeps the form
	 * that copyReferences reads back.
	 */
	private void appendValue(TextArea area, String label, String value, String eol) {
		if(value == null)
			value = "";
		area.append(label + value + eol);
	}



	/**
	 * Constructor for an empty inspector panel.
	 */
	public PsModelInfo_IP () {
		// m_modelInfo is still null here, so any listener event fired while the widgets are built
		// is ignored.
		setLayout(new BorderLayout());
		int i;

    	// header
        m_lTitle 			= new Label(PsConfig.getMessage(58058));
		m_lTitle.setFont(PsConfig.getFont(3));
		m_tTitle 			= new TextField();
        m_lModelName 		= new Label(PsConfig.getMessage(58059));
        m_tModelName 		= new TextField("");
		// Each edit of the model name reaches textValueChanged, which renames the derived file
		// names.
		m_tModelName.addTextListener(this);

		m_lLiterature 		= new Label(PsConfig.getMessage(58060));
		m_lLiterature.setFont(PsConfig.getFont(3));
		m_lReferenceType	= new Label(PsConfig.getMessage(58061));
		m_cReferenceType	= new Choice[PsModelInfo.MAX_REFS];
		m_lReference		= new Label(PsConfig.getMessage(58062));
		m_tReference		= new TextArea[PsModelInfo.MAX_REFS];
		// Each slot offers the fixed reference types plus "---" and starts at "---";
		// itemStateChanged and update compare against exactly these strings.
		for(i = 0; i < PsModelInfo.MAX_REFS; i++) {
			m_cReferenceType[i] = new Choice();
			m_cReferenceType[i].addItem("Article");
			m_cReferenceType[i].addItem("Book");
			m_cReferenceType[i].addItem("InCollection");
			m_cReferenceType[i].addItem("Misc");
			m_cReferenceType[i].addItem("URL");
			m_cReferenceType[i].addItem("---");
			m_cReferenceType[i].select("---");

			m_tReference[i] = new TextArea(5, 30);
			m_tReference[i].setFont(PsConfig.getFont(1));
		}
		// A type change rebuilds that slot's text template in itemStateChanged.
		for(i=0; i < PsModelInfo.MAX_REFS; i++)
			m_cReferenceType[i].addItemListener(this);

        m_lFiles 			= new Label(PsConfig.getMessage(58063));
		m_lFiles.setFont(PsConfig.getFont(3));

        m_lAutoGen 			= new Label(PsConfig.getMessage(58064), java.awt.Label.CENTER);
    	m_cAutoGen          = new Checkbox[PsModelInfo.MAX_FILES];
        m_lUsage 			= new Label(PsConfig.getMessage(58065));
    	m_cUsage          	= new Choice[PsModelInfo.MAX_FILES];
        m_lFileName 		= new Label(PsConfig.getMessage(58066));
    	m_tFileName         = new TextField[PsModelInfo.MAX_FILES];
        m_lFileFormat 		= new Label(PsConfig.getMessage(58067));
    	m_cFileFormat       = new Choice[PsModelInfo.MAX_FILES];
        m_lFileSize 		= new Label(PsConfig.getMessage(58068));
    	m_tFileSize         = new TextField[PsModelInfo.MAX_FILES];

		// Builds one file row per index; the size field is disabled because it only shows the size
		// loaded from the model.
		for(i = 0; i < PsModelInfo.MAX_FILES; i ++) {
	    	m_cAutoGen[i] 			= new Checkbox("  ");
	    	m_cUsage[i] 			= new Choice();
	    	m_cUsage[i].addItem("Master");
	    	m_cUsage[i].addItem("Preview");
			m_cUsage[i].addItem("Applet");
			m_cUsage[i].addItem("Print");
			m_cUsage[i].addItem("Readme");
			m_cUsage[i].addItem("Image");
			m_cUsage[i].addItem("Original");
			m_cUsage[i].addItem("Other");
			m_cUsage[i].addItem("---");
			// "---" marks an unused row; such rows get an empty file name, and accept copies only
			// rows whose names are non-empty.
			m_cUsage[i].select("---");
			m_cUsage[i].addItemListener(this);
	    	m_tFileName[i] 			= new TextField();
			m_cFileFormat[i] 		= new Choice();
			m_cFileFormat[i].addItem("BYU");
			m_cFileFormat[i].addItem("JVX");
			m_cFileFormat[i].addItem("OBJ");
			m_cFileFormat[i].addItem("POLY");
			m_cFileFormat[i].addItem("---");
			// The format list holds "---" twice as a separator; Choice.select(String) picks the
			// first match, so the default "---" is the entry after POLY.
			m_cFileFormat[i].addItem("GIF");
			m_cFileFormat[i].addItem("JPG");
			m_cFileFormat[i].addItem("EPS");
			m_cFileFormat[i].addItem("PS");
			m_cFileFormat[i].addItem("---");
			m_cFileFormat[i].addItem("FE");
			m_cFileFormat[i].addItem("HTML");
			m_cFileFormat[i].addItem("MGS");
			m_cFileFormat[i].addItem("OFF");
			m_cFileFormat[i].addItem("TXT");
			m_cFileFormat[i].addItem("WRL");
			m_cFileFormat[i].select("---");
			m_cFileFormat[i].addItemListener(this);
	    	m_tFileSize[i] 			= new TextField();
	    	m_tFileSize[i].setEnabled(false);
		}
	 	// JavaView files
		m_cUsage[0].select("Master");
		m_cUsage[0].setEnabled(false);
		m_cFileFormat[0].select("JVX");
		m_cUsage[1].select("Applet");
		m_cUsage[1].setEnabled(false);
		m_cFileFormat[1].select("OBJ");
		m_cUsage[2].select("Preview");
		m_cUsage[2].setEnabled(false);
		m_cFileFormat[2].select("GIF");

        m_lFileComment 		= new Label(PsConfig.getMessage(58069));
        m_tFileComment 		= new TextArea(2, 30);

        m_lAdvice 			= new Label(PsConfig.getMessage(58070));
		m_lAdvice.setFont(PsConfig.getFont(3));

        m_lTemplate 		= new Label(PsConfig.getMessage(58071));
        m_tTemplate 		= new TextField();
		m_tTemplate.addActionListener(this);
		// Must run here because setParent uses m_pAuthor and m_pDescription, which init creates.
		init();

	}


	public void itemStateChanged(ItemEvent event) {
		// Check whether model info is already initialized
		if(m_modelInfo == null)
			return;
		Object		source = event.getSource();
		int			i;

		// A reference type change discards any unsaved text in that area and rebuilds it from the
		// model's fields at the same slot; "---" matches no branch and leaves the area empty.
		for(i = 0; i < PsModelInfo.MAX_REFS; i++) {
			if(source == m_cReferenceType[i]) {
				String type;
				type = m_cReferenceType[i].getSelectedItem();
				m_tReference[i].setText("");
				if(type.equals("Article")) {
					appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
					appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
					appendValue(m_tReference[i], "journal   = {", m_modelInfo.m_refJournal[i], "}\n");
					appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
					appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
					appendValue(m_tReference[i], "volume    = {", m_modelInfo.m_refVolume[i], "}\n");
					appendValue(m_tReference[i], "number    = {", m_modelInfo.m_refNumber[i], "}\n");
					appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
				} else if(type.equals("Book")) {
					appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
					appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
					appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
					appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
					appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
				} else if(type.equals("InCollection")) {
					appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
					appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
					appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
					appendValue(m_tReference[i], "editor    = {", m_modelInfo.m_refEditor[i], "}\n");
					appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
					appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
					appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
					appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
				} else if(type.equals("Misc")) {
					appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
					appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
					appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
					appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
					appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
				} else if(type.equals("URL")) {
					appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
					appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
					appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
					appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
				}
				return;
			}
		}
		String first, ext, name;

		// A usage change renames the row to model name, underscore, usage and lowercased format,
		// e.g. model "torus", usage "Print", format "EPS" gives "torus_Print.eps".
		for(i = 0; i < PsModelInfo.MAX_FILES; i++) {
			if(source == m_cUsage[i]) {
				first = m_tModelName.getText();
				// The name field is disabled first and re-enabled only for Original and Other, the
				// usages whose file names the user types.
				if(m_tFileName[i].isEnabled()) {
					(m_tFileName[i]).setEnabled(false);
				}
				String usage = m_cUsage[i].getSelectedItem();
				if(usage.equals("---")) {
					(m_tFileName[i]).setText("");
				} else {
					if((usage.equals("Original"))||(usage.equals("Other")))
						(m_tFileName[i]).setEnabled(true);
					// A format of "---" gives a name with no extension, e.g. "torus_Print".
					ext = m_cFileFormat[i].getSelectedItem().toLowerCase();
					if((ext != null)&&!(ext.equals("---")))
						name = first + "_" + usage + "." + ext;
					else {
						name = first + "_" + usage;
					}
					(m_tFileName[i]).setText(name);
				}
				return;
			} else if(source == m_cFileFormat[i]) {
				first = m_tModelName.getText();
				String usage = m_cUsage[i].getSelectedItem();
				ext = m_cFileFormat[i].getSelectedItem().toLowerCase();
				if((ext != null)&&(ext.equals("---")))
					return;
				if((usage.equals("Original"))||(usage.equals("Other"))) {
					String oldName;
					oldName = (m_tFileName[i]).getText();
					if(oldName.equals(""))
						return;
					int dot = oldName.lastIndexOf(".");
					if(dot > -1) {
						name = oldName.substring(0, dot) + '.' + ext;
						(m_tFileName[i]).setText(name);
					} else {
						(m_tFileName[i]).setText(oldName + "." + ext);
					}
					return;
				}
				if((ext != null)&&!(ext.equals("---")))
					name = first + "_" + usage + "." + ext;
				else {
					name = first + "_" + usage;
				}
				(m_tFileName[i]).setText(name);
				return;
			}
		}
	}








	/**
	 * Assigns this inspector panel for a new PsModelInfo.
	 * This automatically refreshes this inspector.
	 * This function is overwritten to create sub inspectors for Author and Geometry.
	 */
	public void setParent(PsUpdateIf parent) {
		// The parent is cast to PsModelInfo, so any other PsUpdateIf causes a ClassCastException.
		super.setParent(parent);
		m_modelInfo = (PsModelInfo)parent;

		PsObject obj;
		// The author inspector is created once per author object under a fixed key and then
		// reused; removeAll keeps inspectors from stacking when the panel is bound to another
		// model.
		obj = m_modelInfo.getAuthorInfo();
		if(obj != null) {
			m_pAuthor.removeAll();
			PsAuthorInfo_IP info = null;
			if(!obj.hasInspector("model: author info")) {
				info = new PsAuthorInfo_IP();
				obj.addInspector("model: author info", info);
			}
			m_pAuthor.add(obj.getInspector("model: author info"), BorderLayout.CENTER);
			m_pAuthor.validate();
		}

		// The geometry info gets the same treatment under its own key, inside m_pDescription.
		obj = m_modelInfo.getGeometryInfo();
		if(obj != null) {
			m_pDescription.removeAll();
			PsGeometryInfo_IP info = null;
			if(!obj.hasInspector("model: geometry info")) {
				info = new PsGeometryInfo_IP();
				obj.addInspector("model: geometry info", info);
			}
			m_pDescription.add(obj.getInspector("model: geometry info"), BorderLayout.CENTER);
			m_pDescription.validate();
		}
	}


	/**
	 * Returns the dialog size of this inspector panel dialog.
	 */
	public Dimension getDialogSize() {

		return new Dimension(780, 550);

	}



    /**
	 * If the passed object is the m_modelInfo info the inspector values adapt  
	 * to the new model info values. 
     * @param e update event.
     */
    public boolean update(Object e) {
		// Without a bound model nothing can be shown, so the call warns and reports false.
		if(m_modelInfo == null) {
			PsDebug.warning("missing modelInfo");
			return false;
		}

		// Only the bound model refreshes the widgets; any other object is passed to the
		// superclass.
		if(e == m_modelInfo)  {
			m_tTitle.setText(m_modelInfo.m_title);
        	m_tModelName.setText(m_modelInfo.m_modelName);
        	// Recording the loaded name lets textValueChanged tell that the name has not changed,
        	// so the file names loaded from the model are kept.
        	m_derivedName = m_modelInfo.m_modelName;

			for(int i=0; i < PsModelInfo.MAX_REFS; i++) {
				m_tReference[i].setText("");
				// A slot is shown only when its author is non-empty; in that case m_refType[i]
				// must not be null, because equals is called on it.
				if((m_modelInfo.m_refAuthor[i] != null) && !(m_modelInfo.m_refAuthor[i].equals(""))) {
					m_cReferenceType[i].select(m_modelInfo.m_refType[i]);
					if(m_modelInfo.m_refType[i].equals("Article")) {
						appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
						appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
						appendValue(m_tReference[i], "journal   = {", m_modelInfo.m_refJournal[i], "}\n");
						appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
						appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
						appendValue(m_tReference[i], "volume    = {", m_modelInfo.m_refVolume[i], "}\n");
						appendValue(m_tReference[i], "number    = {", m_modelInfo.m_refNumber[i], "}\n");
						appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
					} else if(m_modelInfo.m_refType[i].equals("Book")) {
						appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
						appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
						appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
						appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
						appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
					} else if(m_modelInfo.m_refType[i].equals("InCollection")) {
						appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
						appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
						appendValue(m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n");
						appendValue(m_tReference[i], "editor    = {", m_modelInfo.m_refEditor[i], "}\n");
						appendValue(m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n");
						appendValue(m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n");
						appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
						appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
					} else if(m_modelInfo.m_refType[i].equals("Misc")) {
						appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
						appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
						appendValue(m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n");
						appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
						appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
					} else if(m_modelInfo.m_refType[i].equals("URL")) {
						appendValue(m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n");
						appendValue(m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n");
						appendValue(m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n");
						appendValue(m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}");
					}
				} else {
					m_cReferenceType[i].select("---");
				}
			}


			for(int i=0; i < PsModelInfo.MAX_FILES; i++) {
				m_cAutoGen[i].setState(m_modelInfo.m_autoGen[i]);
				// Whether the stored state came from the model or not, the checkbox is editable
				// only when m_bInsideJavaView is set.
				m_cAutoGen[i].setEnabled(PsModelInfo.m_bInsideJavaView);
				if((m_modelInfo.m_usage[i] != null) && !(m_modelInfo.m_usage[i].equals("")))  {
					(m_cUsage[i]).select(m_modelInfo.m_usage[i]);
					if(m_modelInfo.m_fileName[i] != null)
						(m_tFileName[i]).setText(m_modelInfo.m_fileName[i]);
					else
						(m_tFileName[i]).setText("");
					if(m_modelInfo.m_fileFormat[i] != null)
						(m_cFileFormat[i]).select(m_modelInfo.m_fileFormat[i]);
					if(m_modelInfo.m_fileSize[i] != null)
						(m_tFileSize[i]).setText(m_modelInfo.m_fileSize[i]);
				} else {
					// Rows without a stored usage fall back to defaults: rows 0 to 2 get their
					// fixed usage and format, and the others get "---" for both.
					if(i == 0) {
						// JavaView files
						(m_cUsage[0]).select("Master");
						(m_tFileName[i]).setText("");
						(m_cFileFormat[0]).select("JVX");
						(m_tFileSize[i]).setText("");
					} else if(i == 2) {
						(m_cUsage[2]).select("Preview");
						(m_tFileName[i]).setText("");
						(m_cFileFormat[2]).select("GIF");
						(m_tFileSize[i]).setText("");
					} else if(i == 1) {
						(m_cUsage[1]).select("Applet");
						(m_tFileName[i]).setText("");
						(m_cFileFormat[1]).select("OBJ");
						(m_tFileSize[i]).setText("");
					} else {
						(m_cUsage[i]).select("---");
						(m_tFileName[i]).setText("");
						(m_cFileFormat[i]).select("---");
						(m_tFileSize[i]).setText("");
					}
				}
				// A row left at "---" always ends with an empty name, whatever was loaded into it.
				String usage = m_cUsage[i].getSelectedItem();
				if((usage != null)&&(usage.equals("---")))
					(m_tFileName[i]).setText("");
			}

			m_tFileComment.setText(m_modelInfo.m_fileComment);
			// The template field is only overwritten when the model names a resource file.
			if(m_modelInfo.getRsrcFile() != null) {
            	m_tTemplate.setText(m_modelInfo.getRsrcFile());
			}
           	return true;
        }
        return super.update(e);
    }


    public void actionPerformed (ActionEvent  event) {
		// Check whether model info is already initialized
		if(m_modelInfo == null)
			return;
		Object source = event.getSource();

		// Set the names of the files from the model name.
		if(source == m_tModelName) {
			String first;
			String ext;

			String name;
			first = m_tModelName.getText();
			int i;
			for(i = 0; i < PsModelInfo.MAX_FILES; i++) {
				String usage = (m_cUsage[i]).getSelectedItem();
				ext = (m_cFileFormat[i]).getSelectedItem().toLowerCase();
				// Unused rows are skipped, and so are Other rows whose name is not empty; Original
				// rows are overwritten here.
				if((usage.equals("---")) ||
					(usage.equals("Other")&&!((m_tFileName[i]).getText()).equals("")))
					continue;

				if((ext != null)&&!(ext.equals("---")))
					name = first + "_" + usage + "." + ext;
				else {
					name = first + "_" + usage;
				}
				(m_tFileName[i]).setText(name);
			}
			return;

		} else if (event.getID() == 32	) {
			m_modelInfo.m_title = m_tTitle.getText();
			m_modelInfo.m_modelName = m_tModelName.getText();

			// The sub-inspectors accept first so that the author and geometry objects are current
			// before getXml reads the model.
			PsObject obj = m_modelInfo.getAuthorInfo();
			if(obj != null && obj.hasInspector("model: author info")) {
				((PsAuthorInfo_IP)obj.getInspector("model: author info")).accept();
			}
			obj = m_modelInfo.getGeometryInfo();
			if(obj != null && obj.hasInspector("model: geometry info")) {
				((PsGeometryInfo_IP)obj.getInspector("model: geometry info")).accept();
			}

			copyReferences(m_tReference);
			int i, j;

			// Rows with empty names are compacted out, e.g. rows 0, 1 and 3 named give model slots
			// 0 to 2 and m_numFiles of 3; Preview and Image rows also get width and height "240".
			for(i=j=0; i < PsModelInfo.MAX_FILES; i++) {
				if((m_tFileName[i].getText() != null)&&!(m_tFileName[i].getText().equals(""))) {
					m_modelInfo.m_usage[j] = m_cUsage[i].getSelectedItem();
					m_modelInfo.m_fileFormat[j] = m_cFileFormat[i].getSelectedItem().toLowerCase();
					m_modelInfo.m_fileName[j] = m_tFileName[i].getText();
					m_modelInfo.m_fileSize[j] = m_tFileSize[i].getText();
					m_modelInfo.m_autoGen[j] = m_cAutoGen[i].getState();
					if((m_cUsage[i].getSelectedItem().equalsIgnoreCase("Preview"))||
						(m_cUsage[i].getSelectedItem().equalsIgnoreCase("Image"))) {
							m_modelInfo.m_imageWidth[j]	= String.valueOf(PREVIEW_WIDTH);
							m_modelInfo.m_imageHeight[j]	= String.valueOf(PREVIEW_WIDTH);
					}
					j++;
				}
			}

			// Slots past j have usage, format, name and size cleared, so files removed in the
			// panel drop out of the model.
			for(int l = j; l < PsModelInfo.MAX_FILES; l++) {
				m_modelInfo.m_usage[l] = "";
				m_modelInfo.m_fileFormat[l] = "";
				m_modelInfo.m_fileName[l] = "";
				m_modelInfo.m_fileSize[l] = "";
			}
			m_modelInfo.m_numFiles = j;

			m_modelInfo.m_fileComment = m_tFileComment.getText();
			// The XML text is built from the freshly copied model; a null result takes the warning
			// branch below.
			String xml = PsXmlSrc.write(m_modelInfo.getXml());

			// open dialog to save source as ...
			if(xml != null) {
				// Modal export dialog showing the XML; the suggested file name is the model name,
				// or "myModel" when that is empty, with extension xml.
				Rectangle r = new Rectangle(5, 5, 750, 550);
				PgExport_Dialog dialog = new PgExport_Dialog(PsConfig.getFrame(), "JavaView Export XML", true);
				if(!(m_tModelName.getText()).equals(""))
					dialog.setFilename(m_tModelName.getText());
				else
					dialog.setFilename("myModel");
				dialog.setFilenameExtension("xml");
				dialog.setText(xml);
				dialog.setBounds(r);
				dialog.setVisible(true);
				// Any user action other than this value returns before anything is exported.
				if( dialog.getUserAction() != 32)
					return;
				String dir  = dialog.getDirectory();
				String file = dialog.getFilename();
				if(dir == null || file == null) {
					PsDebug.warning("missing file name.");
					return;
				}
				j = 1;
				// Without a viewer no model files can be exported, so the call returns after the
				// dialog.
				if(m_modelInfo.getViewer() == null)
					return;
				PsViewerIf view = m_modelInfo.getViewer();
				int		k;
				String	fName;
				for(k = 0; k < m_modelInfo.m_numFiles; k++) {
					if(m_modelInfo.m_autoGen[k] == false) {
						continue;
					}
					if((m_modelInfo.m_fileName[k] == null)||(m_modelInfo.m_fileName[k].equals(""))) {
						PsDebug.warning("missing file name.");
						continue;
					}
					fName = dir+m_modelInfo.m_fileName[k];

					// The stored lowercase format picks the export call; gif and ppm also pass
					// PREVIEW_WIDTH and -1, and formats with no branch, such as html or txt, only
					// produce a warning.
					if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("byu"))
						view.export(43, fName);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("obj"))
						view.export(48, fName);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("off"))
						view.export(49, fName);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("jvx"))
						view.export(45, fName);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("wrl"))
						view.export(51, fName);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("gif"))
						view.export(52, fName, PREVIEW_WIDTH, -1);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("ppm"))
						view.export(54, fName, PREVIEW_WIDTH, -1);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("eps"))
						view.export(57, fName);
					else if(m_modelInfo.m_fileFormat[k].equalsIgnoreCase("ps"))
						view.export(58, fName);
					else {
						PsDebug.warning("JavaView does not export\n"+
										"\tfile with extension = "+m_modelInfo.m_fileFormat[k]+"."+
										"\n\tMust be generated with a different program.");
					}
				}
				return;
			} else {
				PsDebug.warning("error during export xml.");
				return;
			}
		} else if (event.getID() == 64)	{
			// Resets the model's fields and then passes the model to its own update.
			m_modelInfo.init();
			m_modelInfo.update(m_modelInfo);
			return;
		} else if (event.getID() == 8)	{
			// Passes the model to its own update without resetting it.
			m_modelInfo.update(m_modelInfo);
			return;
		} else if (event.getID() == 16)	{
			// This id is left to the superclass.
			super.actionPerformed(event);
			return;
		}

		// Template
        if(source == m_bBrowse) {
            // open dialog to choose directory
            PgFileDialog dFile	= new PgFileDialog( PsConfig.getFrame(), "Load Template", FileDialog.LOAD);
            // The file dialog starts in the "rsrc" folder below the code base and proposes
            // egSample.xml.
            dFile.setDirectory(PsConfig.getCodeBase() + "rsrc");
            dFile.setExtension("xml");
           	dFile.setFile("egSample.xml");
            dFile.setVisible(true);
            // A cancelled dialog gives a null file name, and nothing is loaded.
            if( dFile.getFile() == null)
			    return;
			m_tTemplate.setText(dFile.getFullFileName());

        	// The loaded source replaces the model's XML and the model is then updated with
        	// itself; a failed load clears the template field instead.
        	PsXmlSrc xml = (PsXmlSrc)PsXmlLoader.read( m_tTemplate.getText() );
            if(xml == null) {
                PsDebug.warning("loading of rsrc failed, rsrc = "+m_tTemplate.getText());
                m_tTemplate.setText("");
				return;
			}
			m_modelInfo.setXml(xml);
			// initialize panel with ModelInfo rsrc file
			m_modelInfo.update(m_modelInfo);
           	return;
		} else if(source  == m_tTemplate)   {
		    // Enter in the template field loads the typed path by the same steps as the browse
		    // button.
		    PsXmlSrc  xml = (PsXmlSrc)PsXmlLoader.read( m_tTemplate.getText() );
            if(xml == null) {
                PsDebug.warning("loading of rsrc failed, rsrc = "+m_tTemplate.getText());
                m_tTemplate.setText("");
				return;
			}
			m_modelInfo.setXml(xml);
			// initialize panel with ModelInfo rsrc file
			m_modelInfo.update(m_modelInfo);
           	return;
    	}
	}


    /**
     * Creates and lay out all of the components of this panel.
     */
    public void init () {
		// Lays out a header in the north, the scrolling sections in the centre and the template
		// row in the south; the widgets must already exist, so this runs at the end of the
		// constructor.
		super.init();

		Container p0 = new Panel();
        Label lHeader = new Label(PsConfig.getMessage(58072), Label.CENTER);
		lHeader.setFont(PsConfig.getFont(3));
       	p0.add(lHeader);
		add(p0, BorderLayout.NORTH);
      		
		m_pane = new ScrollPane();
		m_pContent = new PsPanel(new PsStackLayout(1));

		m_pContent.setInsetSize(10);
		m_pane.add(m_pContent);
		m_pContent.add(new Label(PsConfig.getMessage(58073)));
		m_pTitle = new Panel(new GuiStackLayout(0));
		m_pTitle.add("Left Fill", m_lTitle);
		m_pTitle.add("Right Fill*4", m_tTitle);
		m_pContent.add(m_pTitle);
		m_pAuthor = new Panel(new BorderLayout());
		m_pContent.add(m_pAuthor);
		
		Panel pFiles = new Panel(new GuiStackLayout(0));
		Panel pl = new Panel(new BorderLayout());
		pl.add(m_lFiles, BorderLayout.NORTH);
		pFiles.add("Left Fill", pl);

		// Model Name
        PsPanel pFileLine  = new PsPanel(new PsStackLayout(3));
		Panel pName = new Panel(new GridLayout(2, 1));
        pName.add(m_lModelName);
        pName.add(m_tModelName);
        pFileLine.add(pName);
		
		// files to generate: columns for usage, file name and format
		Panel pFile = new Panel(new GuiStackLayout(0, 0));
		// The usage, name and format columns each use the same 21-row grid with the header label
		// first, so row i lines up across the columns.
		Panel pUsage = new Panel(new GridLayout(21, 1));
		pUsage.add(m_lUsage);
		for(int i=0; i<PsModelInfo.MAX_FILES; i++) {
			pUsage.add(m_cUsage[i]);
		}
		pFile.add("Left Fill", pUsage);
		Panel pfn = new Panel(new GuiStackLayout(0, 0));
		Panel fn = new Panel(new GridLayout(21, 1));
		fn.add(m_lFileName);
		for(int i=0; i<PsModelInfo.MAX_FILES; i++) {
			fn.add(m_tFileName[i]);
		}
		pfn.add("Left Fill*2", fn);
		Panel pFormat = new Panel();
		// Only inside that mode does the format column get a second column holding the
		// auto-generate checkboxes; otherwise they are never added.
		if(PsModelInfo.m_bInsideJavaView) {
			pFormat.setLayout(new GridLayout(21, 2));
			pFormat.add(m_lFileFormat);
			pFormat.add(m_lAutoGen);
			for(int i = 0; i < PsModelInfo.MAX_FILES; i++) {
				pFormat.add(m_cFileFormat[i]);
				Panel pAutoGen = new Panel(new BorderLayout());
				pAutoGen.add(m_cAutoGen[i], BorderLayout.EAST);
				pFormat.add(pAutoGen);
			}
		} else {
			pFormat.setLayout(new GridLayout(21, 1));
			pFormat.add(m_lFileFormat);
			for(int i = 0; i < PsModelInfo.MAX_FILES; i++)
				pFormat.add(m_cFileFormat[i]);
		}
		pfn.add("Right Fill", pFormat);
		pFile.add("Right Fill*4", pfn);
		pFileLine.add(pFile);
		pFile = new Panel(new PsStackLayout(3));
		pFile.add(m_lFileComment);
		pFile.add(m_tFileComment);
		pFileLine.add(pFile);
       	pFileLine.addLine(1);
		pFiles.add("Right Fill*4", pFileLine);
		m_pContent.add(pFiles);

		m_pDescription = new Panel(new BorderLayout());
		m_pContent.add(m_pDescription);

		Panel pLit = new Panel(new GuiStackLayout(0));
		pl = new Panel(new BorderLayout());
		pl.add(m_lLiterature, BorderLayout.NORTH);
		pLit.add("Left Fill", pl);
		PsPanel pRef = new PsPanel(new PsStackLayout(3));
		Panel pRefLine = new Panel(new GuiStackLayout(0, 0));
		pRefLine.add("Left Fill", m_lReferenceType);
		pRefLine.add("Right Fill*4", m_lReference);
		pRef.add(pRefLine);
		for(int i = 0; i < PsModelInfo.MAX_REFS; i++)  {
			pRefLine = new Panel(new GuiStackLayout(0, 0));
			pRefLine.add("Left Fill", m_cReferenceType[i]);
			pRefLine.add("Right Fill*4", m_tReference[i]);
			pRef.add(pRefLine);
		}
		pLit.add("Right Fill*4", pRef);
		m_pContent.add(pLit);
        
        m_pContent.addLine(1);

		pLit = new Panel(new GuiStackLayout(0));
		pl = new Panel(new BorderLayout());
		pl.add(m_lAdvice, BorderLayout.NORTH);
		pLit.add("Left Fill", pl);
		Panel pAdvice = new PsPanel(new PsStackLayout(1));
		pAdvice.add(new Label(PsConfig.getMessage(58074)));
		pAdvice.add(new Label(PsConfig.getMessage(58075)));
		pAdvice.add(new Label("      "+PsConfig.getMessage(58076)));
		pAdvice.add(new Label("      "+PsConfig.getMessage(58077)));
		pAdvice.add(new Label("      "+PsConfig.getMessage(58078)));
		pAdvice.add(new Label(PsConfig.getMessage(58079)));
		pAdvice.add(new Label("      "+PsConfig.getMessage(58080)));
		pAdvice.add(new Label(PsConfig.getMessage(58081)));
		pLit.add("Right Fill*4", pAdvice);
		m_pContent.add(pLit);

        add(m_pane, BorderLayout.CENTER);

		// Template and other Actions
		p0 = new Panel(new GuiStackLayout(0));
		Panel pTemplate = new Panel();
		pTemplate.add(m_lTemplate);
		m_bBrowse = new Button( PsConfig.getMessage(58082) );
		m_bBrowse.setEnabled( PsConfig.isApplication() );
		m_bBrowse.addActionListener(this);
		pTemplate.add(m_bBrowse);
		p0.add("Left Fill", pTemplate);
		p0.add("Right Fill*4", m_tTemplate);
		add(p0, BorderLayout.SOUTH);
	}

	public void textValueChanged(TextEvent event) {
		// Check whether model info is already initialized
		if(m_modelInfo == null)
			return;
		// Fires on every change of the name text, whether the user typed it or setText was called,
		// e.g. name "torus" with row 1 at Applet and OBJ gives "torus_Applet.obj".
		if(event.getSource() == m_tModelName) {
			String first;
			String ext;

			first = m_tModelName.getText();
			// A null text is treated as empty, so the comparison below and the derived names never
			// contain "null".
			if(first == null)
				first = "";
			// The text set by update arrives here later too; only a changed name renames the files.
			if(first.equals(m_derivedName))
				return;
			m_derivedName = first;
			String name;
			// Applies the same skip rule as the Enter path: unused rows and Other rows with a
			// user-typed name keep their names.
			for(int i = 0; i < PsModelInfo.MAX_FILES; i++) {
				String usage = (m_cUsage[i]).getSelectedItem();
				ext = (m_cFileFormat[i]).getSelectedItem().toLowerCase();
				if((usage.equals("---")) ||
					(usage.equals("Other")&&!((m_tFileName[i]).getText()).equals("")))
					continue;

				if((ext != null)&&!(ext.equals("---")))
					name = first + "_" + usage + "." + ext;
				else {
					name = first + "_" + usage;
				}
				(m_tFileName[i]).setText(name);
			}
		}
	}



	/**
	 * The dialog title is the configured message for this inspector.
	 */
	public String getDialogTitle() {
		return PsConfig.getMessage(58057);
	}



}
