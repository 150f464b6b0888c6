/*
 * Builds and drives an AWT inspector panel that edits a PsExportInfo: the target file name, author
 * and description info, scene title, which geometries and data fields to write, geometry and image
 * formats, and image size. The constructor lays out the fixed controls. setParent must run next,
 * because it binds the PsExportInfo and builds the data-field and format checkboxes from the lists
 * that object offers. update copies the export state into the controls, itemStateChanged keeps
 * dependent controls enabled and filled as the user clicks, and ok, run from actionPerformed for
 * an event with id 4, validates the input and writes it back. Image width, height and geometry
 * selection live in static fields of PsExportInfo, so every panel reads and writes the same
 * values.
 */
package jvx.loader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.objectGui.PsSlotLayout;
import jv.project.PvDisplayIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsAuthorInfo_IP;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsGeometryInfo_IP;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;

/**
 * Inspector panel (IP) of PsExportInfo to set the export properties:
 * model name, author and description, exported geometries, data fields,
 * geometry formats and image formats.
 */
public class PsExportInfo_IP extends PjWorkshop_IP 
	implements ActionListener, ItemListener {
	/**
	 * Export object edited by this panel; assigned only in setParent, and update, itemStateChanged
	 * and actionPerformed do nothing useful while it is still null.
	 */
	protected PsExportInfo m_exportInfo;
	/**
	 * Directory last chosen in the file chooser; once set it always ends in a separator, and when
	 * null the chooser starts at PsConfig.getCodeBase().
	 */
	protected String m_dir;
	/**
	 * Extension proposed to the file chooser; when null the chooser is offered the name with ".*"
	 * instead.
	 */
	protected String m_ext;
	/**
	 * File name from the last chooser run, stored without its last extension; it starts as the
	 * wildcard "*" so the first chooser shows a pattern.
	 */
	protected String m_fileName = "*";

	protected Button		 m_bAuthor;
	protected Button 		 m_bDescription;
	protected TextField 	 m_tModelName;
	protected Label			 m_lSceneTitle;
	protected TextField  	 m_tSceneTitle;
	protected PsPanel        m_pCheckData;
	protected PsPanel        m_pCheckGeom;
	protected PsPanel        m_pCheckImage;
	/**
	 * Geometry-format checkboxes come first, then image-format checkboxes from index
	 * m_numOfferedGeomFormats on. A checkbox's position is what ok stores as an exported format
	 * and what update uses to check it again.
	 */
	protected Checkbox[]	 m_cFormatCheck;
	/**
	 * One checkbox per offered data field, in the order returned by getDataFields; ok exports
	 * positions in this array, not field codes.
	 */
	protected Checkbox[]	 m_cDataCheck;
	protected int	     	 m_numOfferedDataFields;			
	protected int	     	 m_numOfferedGeomFormats;			
	protected int	     	 m_numOfferedImageFormats;			
	protected int			 m_numOfferedFormats;
	/**
	 * Counts of checked boxes, recomputed from scratch in both update and ok.
	 */
	protected int     		 m_numSelectedFormats;
	protected int     		 m_numSelectedFields;
	/**
	 * Radio group for all, visible or selected geometries; exactly one of its three boxes is
	 * checked at any time.
	 */
	protected CheckboxGroup  m_gSelectGeom;
	protected Checkbox		 m_cSelectSelected;
	protected Checkbox		 m_cSelectVisible;
	protected Checkbox		 m_cSelectAll;
	protected Checkbox		 m_cCompress;
	protected Checkbox		 m_cFloat;
 	protected PsPanel        m_pImage;
 	protected PsPanel        m_pConfigImage;
	protected Checkbox		 m_cConfig;
	protected Label 	 	 m_lWidth;
 	protected TextField      m_tWidth;
 	protected TextField      m_tHeight;
 	protected TextField      m_tSuffix;
 	protected Choice		 m_cImageType;
	protected Button		 m_bReset;
	protected Button		 m_bSelect;

	/**
	 * Buttons shown at the bottom of the dialog.
	 */
	protected int getDialogButtons() { return 5; }
	
 	/**
 	 * Lays out every fixed control from top to bottom; the data-field, geometry-format and
 	 * image-format panels stay empty until setParent fills them.
 	 */
 	public PsExportInfo_IP()	{
  		super();
 		removeTitle();

	// Model Panel and Name
		PsPanel pModel= new PsPanel(new GridLayout(1, 2) );
		pModel.addSubTitle( PsConfig.getMessage(58055) );

		Panel pSelect = new Panel(new FlowLayout());
 		m_bSelect = new Button( PsConfig.getMessage(54281) );
  		m_bSelect.addActionListener( this );	
		pSelect.add(m_bSelect);
 		pModel.add(pSelect);    
 		add(pModel);    
		
		m_tModelName= new TextField("");
		m_tModelName.addActionListener( this ); 	 	
		add(m_tModelName);
		
		addLine(1);

	// Author
	 	PsPanel pAuthor= new PsPanel(new GridLayout(1, 2) );
		pAuthor.addSubTitle( PsConfig.getMessage(54332) );

		Panel pAuthorButtons = new Panel(new FlowLayout());
 		m_bAuthor = new Button( PsConfig.getMessage(54333) );
   		m_bAuthor.addActionListener( this );	
		pAuthorButtons.add(m_bAuthor);
			
		m_bDescription = new Button( PsConfig.getMessage(54334) );
 		m_bDescription.addActionListener( this );	
		pAuthorButtons.add(m_bDescription);
 		
		pAuthor.add(pAuthorButtons);
  		add(pAuthor);
  	
	// SceneTitle    	 	
		PsPanel pSceneTitle = new PsPanel( new GridLayout(1, 2) );
		m_lSceneTitle = new Label( PsConfig.getMessage(54335) );
		pSceneTitle.add( m_lSceneTitle );
		
		m_tSceneTitle= new TextField("");
		m_tSceneTitle.addActionListener( this ); 	 	
		pSceneTitle.add(m_tSceneTitle);
		add( pSceneTitle );

// Optional geometry
		Panel pGeom = new PsPanel(new GridLayout(1, 4) );
		pGeom.add(new Label(PsConfig.getMessage(54336)));
		m_gSelectGeom = new CheckboxGroup();
 		// "All" starts checked so the group never has an empty choice; update later checks the box
 		// that matches PsExportInfo.m_selectGeom.
 		m_cSelectAll = new Checkbox( PsConfig.getMessage(54142), m_gSelectGeom, true );
 		m_cSelectAll.addItemListener( this );
 		pGeom.add( m_cSelectAll );
 		m_cSelectVisible = new Checkbox( PsConfig.getMessage(54337), m_gSelectGeom, false );
 		m_cSelectVisible.addItemListener( this );
 		pGeom.add( m_cSelectVisible );
 		m_cSelectSelected = new Checkbox( PsConfig.getMessage(54338), m_gSelectGeom, false );
 		m_cSelectSelected.addItemListener( this );
 		pGeom.add( m_cSelectSelected );

		add(pGeom);
	
// Optional data fields
		m_pCheckData = new PsPanel();
		m_pCheckData.setInsetSize( 5 );

		add(m_pCheckData);

// Geometry format
		PsPanel pFormatGeom= new PsPanel();	    
	    PsPanel pCompressGeom= new PsPanel(new GridLayout(1, 2) );
	    pCompressGeom.addSubTitle( PsConfig.getMessage(54282) );

	    Panel pGC = new Panel(new GridLayout(1, 2) );
 		// Compress and float have no listener; their states are read only in ok and set only in
 		// update.
 		m_cCompress = new Checkbox(PsConfig.getMessage(54411), false );
 		pGC.add(m_cCompress);
	    
	    m_cFloat = new Checkbox(PsConfig.getMessage(54412), false );
 		pGC.add( m_cFloat );
  		pCompressGeom.add(pGC);    	    
 		pFormatGeom.add(pCompressGeom);
 		
 	// Geometry formats
 		m_pCheckGeom= new PsPanel();
		m_pCheckGeom.setInsetSize( 5 );
		
 		pFormatGeom.add(m_pCheckGeom);
 		add(pFormatGeom);

 // Image format
	    m_pImage= new PsPanel(); 
	    
		PsPanel pConfig= new PsPanel(new GridLayout(1, 2) );
	    pConfig.addSubTitle( PsConfig.getMessage(54283) );
	    
 		// When checked, the image size follows the current display and the type and size fields
 		// are disabled; ok stores the inverted state through setEnabledConfigDisplay.
 		m_cConfig = new Checkbox( PsConfig.getMessage(54284), false );
 		m_cConfig.addItemListener(this);
		pConfig.add( m_cConfig );				
		
		m_pImage.add(pConfig);

	// Image formats
		m_pCheckImage = new PsPanel();
		m_pImage.add(m_pCheckImage);	

	// Size
		m_pConfigImage = new PsPanel();
		Panel pSize= new Panel(new PsSlotLayout( 4 ) );
		m_lWidth= new Label( PsConfig.getMessage(54285) + " / " + PsConfig.getMessage(54286) );
		pSize.add("1",  m_lWidth );

	    m_cImageType = new Choice();
 		m_cImageType.addItemListener(this);    	
		pSize.add( "1", m_cImageType );

		m_tWidth= new TextField("");
		m_tWidth.addActionListener( this ); 	 	
		pSize.add( "1", m_tWidth );


		m_tHeight= new TextField("");
		m_tHeight.addActionListener( this ); 	 	
		pSize.add("1",  m_tHeight );

    	// The suffix field sits outside the size row and is added below it as its own labelled
    	// row.
    	m_tSuffix= new TextField("");
		m_tSuffix.addActionListener( this ); 	 	
		
    	m_pConfigImage.add( pSize );
    	m_pConfigImage.addLabelComponent( PsConfig.getMessage(54287), m_tSuffix ); 	
    	m_pImage.add(m_pConfigImage);    	

		add(m_pImage);

	// Reset
		Panel pReset = new PsPanel( new FlowLayout() );
		m_bReset = new Button( PsConfig.getMessage(54015) );
 		m_bReset.addActionListener( this );	
 		
  		pReset.add(m_bReset);    
  		add(pReset);
  
  		// init runs only when the runtime class is exactly this one, so a subclass constructor has
  		// to call init itself after its own controls exist.
  		if (this.getClass() == PsExportInfo_IP.class)
  			init();
 	}

	/**
	 * Called every time the state of an item changes.
	 * Gets and sets parameter accordingly.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (m_exportInfo == null)
			return;

		Object source= e.getSource();
		// Checking the box shows the display's current pixel size; unchecking restores the static
		// export width and height.
		if (m_cConfig == source) {
			boolean config= m_cConfig.getState();
			m_cImageType.setEnabled(!config);
			m_lWidth.setEnabled(!config);
    		m_tWidth.setEnabled(!config);
    		m_tHeight.setEnabled(!config);
    		if(config) {
    			PvDisplayIf display = m_exportInfo.getViewer().getDisplay();
    			m_tWidth.setText(String.valueOf(display.getSize().width));
    			m_tHeight.setText(String.valueOf(display.getSize().height));
    		} else {
    			m_tWidth.setText(String.valueOf(PsExportInfo.m_imageWidth));
    			m_tHeight.setText(String.valueOf(PsExportInfo.m_imageHeight));
    		}
    			
		} else if(m_cImageType == source) {
    		// After the new index is passed to setImageType, the size and suffix fields are
    		// refreshed from the export object so they show its values for that type.
    		m_exportInfo.setImageType(m_cImageType.getSelectedIndex()); 
    		m_tWidth.setText(String.valueOf(PsExportInfo.m_imageWidth));
    		m_tHeight.setText(String.valueOf(PsExportInfo.m_imageHeight));		    	
    		m_tSuffix.setText(m_exportInfo.getImageSuffix());
		} else {
			// Handle geometry type
			for (int i=0; i<m_numOfferedGeomFormats; i++) {
				if(m_cFormatCheck[i] == source) {
					// Format 2 controls whether the data fields can be selected
					if (i==PsExportInfo.FILE_FORMAT_JVX) {
						// setEnabledData runs only when the data panel's state actually differs
						// from the JVX checkbox.
						if(m_pCheckData.isEnabled() != m_cFormatCheck[i].getState())
							setEnabledData( m_cFormatCheck[i].getState() );
					}
					return;
				}
			}
		}
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// Cast without a check: a parent that is not a PsExportInfo throws ClassCastException
		// here.
		m_exportInfo= (PsExportInfo)parent;
		// Scene Title
		if (m_exportInfo.m_sceneTitle != null) {
			m_tSceneTitle.setText(m_exportInfo.m_sceneTitle);
		}
		
	// Data fields
		m_pCheckData.removeAll();
	    int[] dataFields = m_exportInfo.getDataFields();
	    m_numOfferedDataFields = 0;
	    if((dataFields != null) ) m_numOfferedDataFields = dataFields.length;

	    int numCol= 4;	
	    int numRow;
	    
	    if(m_numOfferedDataFields > 0) {
			m_cDataCheck = new Checkbox[ m_numOfferedDataFields ];
			// Rows are rounded up for four columns: 5 fields give 1 + 4/4 = 2 rows, 4 fields give
			// 1 + 3/4 = 1 row.
			numRow= 1 + (m_numOfferedDataFields-1)/numCol; //round up
			m_pCheckData.setLayout( new GridLayout(numRow, numCol) ); 
					
			for (int i=0; i<m_numOfferedDataFields; i++) {
	    		// Every data field starts checked; update later clears them and checks only those
	    		// the export object lists.
	    		m_cDataCheck[i] = new Checkbox( m_exportInfo.getDataName(dataFields[i]), true );	    		
	    		m_cDataCheck[i].addItemListener(this);
		    	m_pCheckData.add( m_cDataCheck[i] );
			}
		}
		
		// The type list is rebuilt from the static extension table, taking its first
		// m_maxNumImageTypes entries.
		m_cImageType.removeAll();
		for(int i=0; i<m_exportInfo.m_maxNumImageTypes; i++) 
			m_cImageType.addItem((PsExportInfo.m_imageTypeExt[i]));
		
	// Format
		m_pCheckGeom.removeAll();
	    int[] allFormats= m_exportInfo.getGeomFormat();
	    m_numOfferedGeomFormats= 0;
	    	    
	    if((allFormats != null) ) m_numOfferedGeomFormats= allFormats.length;
	    
		m_pCheckImage.removeAll();
		int[] allImageFormats= m_exportInfo.getImageFormat();
		m_numOfferedImageFormats= 0;
		
		if((allImageFormats != null) ) m_numOfferedImageFormats= allImageFormats.length;
	    m_numOfferedFormats = m_numOfferedGeomFormats + m_numOfferedImageFormats;
	    
	    // One array holds both kinds of format checkbox; when nothing is offered it is not
	    // allocated here and may remain null.
	    if(m_numOfferedFormats > 0)
			m_cFormatCheck = new Checkbox[ m_numOfferedFormats ];
	    
	    numCol= 4;	
	    
		if(m_numOfferedFormats > 0) {
			// With no geometry formats but some image formats, integer division truncates toward
			// zero: 1 + (-1)/4 = 1 row, so the grid still gets a valid size.
			numRow= 1 + (m_numOfferedGeomFormats-1)/numCol; //round up
			m_pCheckGeom.setLayout( new GridLayout(numRow, numCol) ); 
					
			for (int i=0; i<m_numOfferedGeomFormats; i++) {
	    		m_cFormatCheck[i] = new Checkbox( m_exportInfo.getFileExtension(allFormats[i]) );	    		
	    		m_cFormatCheck[i].addItemListener(this);
		    	m_pCheckGeom.add( m_cFormatCheck[i] );
			}
		}
		
		if (m_numOfferedImageFormats > 0) {
			numRow= 1 + (m_numOfferedImageFormats-1)/numCol; //round up
			m_pCheckImage.setLayout( new GridLayout(numRow, numCol) ); 
					
			for (int i=0; i<m_numOfferedImageFormats; i++) {
	    		// Image-format boxes are stored after the geometry boxes, shifted by
	    		// m_numOfferedGeomFormats.
	    		m_cFormatCheck[ i+m_numOfferedGeomFormats ] = new Checkbox( m_exportInfo.getFileExtension(allImageFormats[i]) );	    		
	    		m_cFormatCheck[ i+m_numOfferedGeomFormats ].addItemListener(this);
		    	m_pCheckImage.add( m_cFormatCheck[ i+m_numOfferedGeomFormats ] );
			}
		}

		// Re-lays out the panel, since its checkbox panels have just been replaced.
		validate();
	}
	
	/**
	 * Splits a typed path into a directory and a file name for the export object, putting the
	 * extension, if any, back after a dot so a name the user typed with an extension keeps it.
	 */
	private void setModelName(String name) {
		String dir= PsUtil.getFilePath(name);
		m_exportInfo.setDirectory(dir);
		String baseFileName = PsUtil.getFileBaseName(name);
		String ext = PsUtil.getFileExtension(name);
		if (ext != null && !ext.equals("")) {
			baseFileName += "." + ext;
		}
		m_exportInfo.setBaseFileName(baseFileName);
	}
		
	public String getNotice() {
		return PsConfig.getMessage(54288);
	}

	public Dimension getDialogSize()	{
       return new Dimension( 450,700 ); 
    }
    
	/**
	 * Enables or disables the data-field boxes together with the author, description and
	 * scene-title controls, all of which are tied to the JVX format checkbox.
	 */
	private void setEnabledData(boolean enable) {
		m_pCheckData.setEnabled(enable);	
		for(int i=0; i<m_numOfferedDataFields; i++)	{
			if(m_cDataCheck[i].isEnabled() != enable)
				m_cDataCheck[i].setEnabled(enable);
		}
		
		m_bAuthor.setEnabled(enable);
		m_bDescription.setEnabled(enable);
		m_lSceneTitle.setEnabled(enable);
		m_tSceneTitle.setEnabled(enable);
	}
 		
 	/**
	 * Update the info panel
	 */
 	public boolean update (Object event) { 
		if( m_exportInfo == null ) {
			PsDebug.warning("missing modelInfo"); 			
			return false; 
		}
		
		// Only events for its own export object are handled here; any other event goes to the
		// superclass.
		if (event == m_exportInfo ) {
			// set the members of the panel to the current state of the Update object
			m_tModelName.setText( m_exportInfo.getDirectory() +
							  	  m_exportInfo.getBaseFileName() );
			
			PsPanel.setState( m_cCompress, m_exportInfo.isEnabledCompress() );
		
			PsPanel.setState( m_cFloat, m_exportInfo.isEnabledSaveAsFloat() );
            
            if(m_cImageType.getSelectedIndex() != m_exportInfo.getImageType()) {
               	m_cImageType.select( m_exportInfo.getImageType() );
            }
	
	// Fields        
	        m_numSelectedFields = 0;
	    	for( int i=0; i<m_numOfferedDataFields; i++)    	 {
	    		if( m_cDataCheck[i].getState() ) {
	    			m_numSelectedFields++;
	    			m_cDataCheck[i].setState(false);
	    		}
	    	}
	
	    	// The returned values are used directly as indices into m_cDataCheck, matching the
	    	// positions that ok stores.
	    	int[] selectedFields = m_exportInfo.getExportedDataFields();
	        if(selectedFields == null)
	        	m_numSelectedFields = 0; 
	        else 
	        	m_numSelectedFields= selectedFields.length;
	        
	        int pos= 0;
	        for(int i=0; i<m_numSelectedFields; i++) {
	        	m_pCheckData.setEnabled(selectedFields[pos] == 2);
	        	m_cDataCheck[selectedFields[pos++]].setState(true);
	        }    
	            
	// Formats        
	        m_numSelectedFormats = 0;
	    	for( int i=0; i<m_numOfferedFormats; i++)    	 {
	    		if( m_cFormatCheck[i].getState() ) {
	    			m_numSelectedFormats++;
	    			m_cFormatCheck[i].setState(false);
	    		}
	    	}
	
	    	int[] selected = m_exportInfo.getExportedFiles();
	        if(selected == null)
	        	m_numSelectedFormats = 0; 
	        else 
	        	m_numSelectedFormats= selected.length;
	        	
	        pos= 0;
	        // enable ends true if any exported format equals FILE_FORMAT_JVX; setEnabledData then
	        // enables or disables the JVX-dependent controls to match.
	        boolean enable= false;
	        for(int i=0; i<m_numSelectedFormats; i++) {
	        	enable= enable || (selected[pos] == PsExportInfo.FILE_FORMAT_JVX);
	        	m_cFormatCheck[selected[pos++]].setState(true);
	        }
	        setEnabledData(enable);
	        
	// Image   
	        boolean config= !m_exportInfo.isEnabledConfigDisplay();
	        m_cConfig.setState(config);
            m_cImageType.setEnabled(!config);
	    	m_cImageType.select( m_exportInfo.getImageType() );
	    	m_lWidth.setEnabled(!config);
    		m_tWidth.setEnabled(!config);
    		m_tHeight.setEnabled(!config);
    		m_tWidth.setText(String.valueOf(PsExportInfo.m_imageWidth));
    		m_tHeight.setText(String.valueOf(PsExportInfo.m_imageHeight));		    	
    		m_tSuffix.setText(m_exportInfo.getImageSuffix());
    		
    		// If m_selectGeom matches none of the three constants, the radio selection is left as
    		// it was.
    		if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_ALL)
    			m_gSelectGeom.setSelectedCheckbox(m_cSelectAll);
    		else if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_VISIBLE)
    			m_gSelectGeom.setSelectedCheckbox(m_cSelectVisible);
    		else if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_SELECTED)
    			m_gSelectGeom.setSelectedCheckbox(m_cSelectSelected);
    		return true;
		} 
		return super.update(event);
	} 
	
  	/**
  	 *@param e The button event	
	 */
 	public void actionPerformed( ActionEvent e ) { 
 	
		if( m_exportInfo == null ) return; 
 		Object source= e.getSource();

		// Reset throws away unsaved edits by reloading every control from the export object.
		if (m_bReset == source) {
			update( m_exportInfo );
			return;
		}
		
		else if (m_bSelect == source) {
			// Opens a save-mode chooser preset with the remembered directory and file name.
			PgFileDialog pFileDialog = new PgFileDialog( PsConfig.getFrame(), PsConfig.getMessage( 58056 ), FileDialog.SAVE  );	
			if (m_ext != null)
				pFileDialog.setFile( m_fileName + "." + m_ext );
			else
				pFileDialog.setFile( m_fileName + ".*" );
 			if (m_dir != null)
				pFileDialog.setDirectory( m_dir );
			else
				pFileDialog.setDirectory( PsConfig.getCodeBase() );
	
			pFileDialog.setVisible( true );
	
			// If either chooser value is null, for example after a cancel, the name field is left
			// untouched.
			if( pFileDialog.getDirectory() == null || pFileDialog.getFile() == null ) {
				PsDebug.warning( "missing dir or file name" );
			} else {
				// Note: If not set otherwise, dir contains no trailing slash
				m_dir= pFileDialog.getDirectory();
				// Appends a separator so the directory can be joined directly to the file name,
				// accepting either slash as an existing end.
				if( !m_dir.endsWith("/") && !m_dir.endsWith("\\") ) 
					m_dir += PsConfig.getFileSeparator();
				
				m_fileName= pFileDialog.getFile();
				int index;
				// Only the last extension is removed, and only when the dot is not the first
				// character: "scene.jvx" becomes "scene", while ".jvx" is kept whole.
				index= m_fileName.lastIndexOf('.');
				if (index > 0) 
					m_fileName= m_fileName.substring(0, index);
			
				// The field shows directory plus base name; ok later splits this text again in
				// setModelName.
				m_tModelName.setText( m_dir + m_fileName );
			}
	
			return;
		}
		else if (m_bAuthor == source) {
			// Author Info
			PsAuthorInfo aInfo= m_exportInfo.getAuthorInfo();
			if (aInfo == null)
				aInfo = new PsAuthorInfo();
			aInfo.setProfession( PsConfig.getMessage(54339) );
			PsAuthorInfo_IP ip = (PsAuthorInfo_IP)aInfo.getInfoPanel();
			PsDialog d = new PsDialog(PsConfig.getFrame(), ip.getDialogTitle(), true);
			d.setLayout( new BorderLayout() );
			PsPanel pNotice = PjWorkshop_Dialog.createNotice( ip.getNotice() );
			if( pNotice != null) d.add( pNotice, BorderLayout.NORTH );
			d.add( ip,  BorderLayout.CENTER );
			d.add( d.getBottomButtons( ip.getDialogButtons() ),BorderLayout.SOUTH );
			d.setLocation( 50, 50 );
			d.setSize( ip.getDialogSize() );
			d.validate();
			d.setVisible( true );
			// The edited author info is accepted and handed to the export object only when the
			// dialog reports user action 4.
			if( d.getUserAction() == 4 ) {
				ip.accept();
				aInfo.removeInspector("Info");
				m_exportInfo.setAuthorInfo(aInfo);	
			}
			return;
		}
		else if (m_bDescription == source) {
			// Geometry Info
			PsGeometryInfo gInfo= m_exportInfo.getGeometryInfo();
			if (gInfo == null)
				gInfo = new PsGeometryInfo();
			// The description dialog is set to detail text only before its info panel is fetched.
			gInfo.setDetailTextOnly(true);
			PsGeometryInfo_IP ip = (PsGeometryInfo_IP)gInfo.getInfoPanel();
			PsDialog d = new PsDialog(PsConfig.getFrame(), ip.getDialogTitle(), true);
			d.setLayout( new BorderLayout() );
			PsPanel pNotice = PjWorkshop_Dialog.createNotice( ip.getNotice() );
			if( pNotice != null) d.add( pNotice, BorderLayout.NORTH );
			d.add( ip,  BorderLayout.CENTER );
			d.add( d.getBottomButtons( ip.getDialogButtons() ),BorderLayout.SOUTH );
			d.setLocation( 50, 50 );
			d.setSize( ip.getDialogSize() );
			d.validate();
			d.setVisible( true );
			// As with the author info, edits are accepted and stored only for user action 4.
			if( d.getUserAction() == 4 ) {
				ip.accept();
				gInfo.removeInspector("Info");
				m_exportInfo.setGeometryInfo(gInfo);	
			}
			return;
		}
		else {			
			// Validate the input before an event with id 4 is passed on
			if (e.getID() == 4 && !ok()) {
				((PsDialog)e.getSource()).setUserAction(0);
				return;
			}
			super.actionPerformed(e);
		}
	}

	/**
	 * Validates the size fields and copies every control into the export object, returning false
	 * only for a bad width or height.
	 */
	private boolean ok() {
 	
 		// config is true when the box is unchecked, which is the only case where the typed width
 		// and height are parsed.
 		boolean config= !m_cConfig.getState();
		// The scene title is stored before validation, so it is kept even if a size check later
		// fails.
		m_exportInfo.m_sceneTitle= m_tSceneTitle.getText();
 		if (config) {
    
	   		// Image size
	    	int width= PsExportInfo.m_imageWidth;
	    	int height= PsExportInfo.m_imageHeight;
	    	String s = m_tWidth.getText();
	
	    	// An empty field keeps the current static size.
	    	if (s == null || s.equals(""))
	    		;// Do nothing 
	    	else {
	    		try {
					width = Integer.parseInt(s);
				
					// Width must lie in 1..5120: "6000" restores the current width in the field,
					// warns and returns false, so the dialog stays open.
					if (width < 1 || width > 5120) {
						m_tWidth.setText(String.valueOf(PsExportInfo.m_imageWidth));
						PsDebug.warning("width out of range [1,5120], resetted.");
						return false;
					}		
				} catch (NumberFormatException ex) {
					PsDebug.warning("width has wrong format = " + s);
					m_tWidth.setText(String.valueOf(PsExportInfo.m_imageWidth));
					return false;
				}
			}
			s = m_tHeight.getText();
			if (s == null || s.equals("")) 
				; // Do nothing
	
			else  {
				try {
					height = Integer.parseInt(s);
				
					// Height must lie in 1..4096 and is handled the same way as width.
					if (height < 1 || height > 4096) {
						m_tHeight.setText(String.valueOf(PsExportInfo.m_imageHeight));
						PsDebug.warning("height out of range [1,4096], resetted.");
						return false;
					}
				} catch (NumberFormatException ex) {
					PsDebug.warning("height has wrong format = " + s);
					m_tHeight.setText(String.valueOf(PsExportInfo.m_imageHeight));
					return false;
				}
			}
// Now both sizes are correct and will be set to the export module
			PsExportInfo.m_imageWidth = width;
			PsExportInfo.m_imageHeight = height;
		}
		
	    // set the model name
	    setModelName(m_tModelName.getText());

        // Copies the radio choice into the shared static m_selectGeom.
        if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectAll)
    		PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_ALL;
    	else if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectVisible)
    		PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_VISIBLE;
    	else if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectSelected)
    		PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_SELECTED;
    			
    	m_exportInfo.setEnabledCompress((m_cCompress.getState()));
    	m_exportInfo.setEnabledSaveAsFloat((m_cFloat.getState()));
						
	    // The null check covers a panel that was never offered any format.
	    if(m_cFormatCheck != null)	    {
			
    		m_numSelectedFormats = 0;
    		for( int i=0; i<m_numOfferedFormats; i++) 
    			if( this.m_cFormatCheck[i].getState() )
    				m_numSelectedFormats++;	

			// Checked positions are collected in order: five format boxes with 1 and 3 checked
			// give {1, 3}.
			int selected[]= new int[ m_numSelectedFormats ];
		    
		    int j=0;
		    for( int i=0; i<m_numOfferedFormats; i++)    	 {
		    	if( this.m_cFormatCheck[i].getState() )
	    			selected[j++]= i;
		 	}
		 	
			m_exportInfo.setExportedFiles(selected);
		}

		if(m_cDataCheck != null)	    {
			
    		m_numSelectedFields= 0;
    		for( int i=0; i<m_numOfferedDataFields; i++)
    			if( this.m_cDataCheck[i].getState() )
    				m_numSelectedFields++;	
			// Data fields are exported the same way, as positions in m_cDataCheck.
			int selectedFields[]= new int[ m_numSelectedFields ];
		    
		    int j=0;
		    for( int i=0; i<m_numOfferedDataFields; i++)    	 {
		    	if( this.m_cDataCheck[i].getState() )
	    			selectedFields[j++]= i;
		 	}		 	
			m_exportInfo.setExportedDataFields(selectedFields);
		}

		m_exportInfo.setImageSuffix(m_tSuffix.getText());
                
        // Written last; true means the typed size is used and the display size is not.
        m_exportInfo.setEnabledConfigDisplay(config);
		return true;	
	}


	/**
	 * Initializes the Panel
	 */
	public void init() {
		super.init();
	}

	/**
	 * Override to provide a Dialog Title
	 */	
	public String getDialogTitle() {
		return PsConfig.getMessage(58054);
	}

  	
} // end class PsExportInfo_IP
