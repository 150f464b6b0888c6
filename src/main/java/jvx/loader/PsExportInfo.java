package jvx.loader;

import java.awt.Frame;

import jv.loader.PgLoader;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsJavaView;

import jvx.project.PjWorkshop;

/**
 * PsExportInfo describes the export action.
 */
public class PsExportInfo extends PjWorkshop {
	/** Image size types. */
	public static final int	
		FILE_SIZE_FREE		= -1,
		FILE_SIZE_SCRN		= 0,
		FILE_SIZE_PAL		= 1,
		FILE_SIZE_NTSC		= 2,
		FILE_SIZE_MED		= 3,
		FILE_SIZE_BOOK		= 4,
		FILE_SIZE_SGL		= 5,
		FILE_SIZE_SML		= 6,
		FILE_SIZE_TINY		= 7;
	/** Entries of list of primary data to be exported. */
	public static final int
		FILE_FORMAT_BYU		=  0,
		FILE_FORMAT_FE		=  1,
		FILE_FORMAT_JVX		=  2,
		FILE_FORMAT_JVD		=  3,
		FILE_FORMAT_MGS		=  4,
		FILE_FORMAT_MPL		=  5,
		FILE_FORMAT_OBJ		=  6,
		FILE_FORMAT_OFF		=  7,
		FILE_FORMAT_STL		=  8,
		FILE_FORMAT_WRL		=  9,
		FILE_FORMAT_HTML	= 10,
		FILE_FORMAT_GIF		= 11,
		FILE_FORMAT_PPM		= 12,
		FILE_FORMAT_EPS		= 13,
		FILE_FORMAT_PS		= 14;
			   
	/** Entries for optional data to be exported along with the primary data. */
	public static final int
		GEOM_DATA_HEADER  = 0,
		GEOM_DATA_AUTHOR  = 1,
		GEOM_DATA_INFO	  = 2,
		GEOM_DATA_NORMALS = 3,
		GEOM_DATA_COLORS  = 4,
		GEOM_DATA_TEXTURE = 5,
		GEOM_DATA_VECTORS = 6;

	/** Are these variables which must by setable. */
	protected int[] 	GEOM_DATA_FORMAT = 
					new int[]{GEOM_DATA_HEADER,
							  GEOM_DATA_AUTHOR,
							  GEOM_DATA_INFO,
							  GEOM_DATA_NORMALS,
							  GEOM_DATA_COLORS,
							  GEOM_DATA_TEXTURE,
							  GEOM_DATA_VECTORS};
	protected String[] GEOM_DATA_FORMAT_EXT = 
					new String[]{"Header",
								 "Author",
								 "Info",
								 "Normal",
								 "Color",
								 "Texture",
								 "Vector"};
	/** Entries for geometry file formats with extensions for export. */

	protected int[]    GEOM_FORMAT     =
					new int[]{FILE_FORMAT_BYU,
						 	  FILE_FORMAT_FE,
							  FILE_FORMAT_JVX,
							  FILE_FORMAT_JVD,
							  FILE_FORMAT_MGS,
							  FILE_FORMAT_MPL,
							  FILE_FORMAT_OBJ,
							  FILE_FORMAT_OFF,
							  FILE_FORMAT_STL,
							  FILE_FORMAT_WRL,
							  FILE_FORMAT_HTML};
    protected String[] GEOM_FORMAT_EXT = 
					new String[]{"BYU",
							     "FE",
							     "JVX",
							     "JVD",
							     "MGS",
							     "MPL",
								 "OBJ",
								 "OFF",
								 "STL",
								 "WRL",
								 "HTML"};
	/** Image formats. */
	protected int[] IMAGE_FORMAT 			=
					new int[]{FILE_FORMAT_GIF,
							  FILE_FORMAT_PPM,
							  FILE_FORMAT_EPS,
							  FILE_FORMAT_PS};
	protected String[] IMAGE_FORMAT_EXT  	=
					new String[]{"GIF",
								 "PPM",
								 "EPS",
								 "PS"};
	protected int[] IMAGE_SIZE =
					new int[]{FILE_SIZE_SCRN,
							  FILE_SIZE_PAL,
							  FILE_SIZE_NTSC,
							  FILE_SIZE_MED,
							  FILE_SIZE_BOOK,
							  FILE_SIZE_SGL,
							  FILE_SIZE_SML,
							  FILE_SIZE_TINY};
	
	protected static String[] IMAGE_SIZE_EXT =
					new String[]{"_scrn",
								 "_pal",
								 "_ntsc",
								 "_med",
								 "_book",
								 "_sgl",
								 "_sml",
								 "_tiny"};
	/** Image ratio. */
	protected static final int 
		IMAGE_RATIO_LANDSCAPE 	= 0,
		IMAGE_RATIO_PORTRAIT 	= 1,
		IMAGE_RATIO_SQUARE 		= 2;
	/**
	 * Logical image size.
	 */
	protected int[][] IMAGE_SIZE_LAND = 
					new int[][]{{1280, 1024},	// SCREEN
								 {720, 576},	// PAL
								 {720, 480},	// NTSC 
								 {640, 512},	// MEDIUM
								 {480, 384},	// BOOKLET
								 {320, 256},	// SINGLE
								 {240, 192},	// SMALL
								 {160, 128}};	// TINY
	/** Logical image size. */
	protected int[][] IMAGE_SIZE_PORT = 
					new int[][]{{768, 1024},	// SCREEN
								 {432, 576}, 	// PAL
								 {360, 480},	// NTSC 
								 {384, 512},	// MEDIUM
								 {288, 384},	// BOOKLET
								 {192, 256},	// SINGLE
								 {144, 192},	// SMALL
								 {96, 128}};	// TINY
	/** Logical image size. */
	protected int[][] IMAGE_SIZE_SQUARE = 
					new int[][]{{1024, 1024},	// SCREEN
								 {576, 576},	// PAL
								 {480, 480},	// NTSC 
								 {512, 512},	// MEDIUM
								 {384, 384},	// BOOKLET
								 {256, 256},	// SINGLE
								 {192, 192},	// SMALL
								 {128, 128}};	// TINY 
	/** Number of supported image types. */
	protected int m_maxNumImageTypes = IMAGE_SIZE.length;
	/** Base directory where geometry files are saved or loaded from. */
	protected static String	 	m_baseDirectory;
	/** File prefix for saving or importing geometry. */
	protected static String		m_baseFileName	 	= "geom";
	/** List of primary data to be loaded/saved. */
	protected static int[]		m_bFormatSelection;
	/** List of optional data to be loaded/saved. */
	protected int[]				m_dataFormat;
	/** Selection list of optional data to be loaded/saved. */
	protected static int[]		m_exportedFields	= new int[] {GEOM_DATA_HEADER, GEOM_DATA_AUTHOR, GEOM_DATA_INFO,
															 GEOM_DATA_NORMALS, GEOM_DATA_COLORS, GEOM_DATA_TEXTURE,
															 GEOM_DATA_VECTORS};
	/** List of geometry formats. */
	protected int[]				m_geomFormat;
	/** List of image formats. */
	protected int[]				m_imageFormat;
	/** Selection list of files to be exported. */
	protected static int[]   	m_exportedFile 		= new int[] {FILE_FORMAT_JVX, FILE_FORMAT_JVD};
	/** Author information associated with geometry file. */
	protected PsAuthorInfo		m_authorInfo;
	/** User defined specific information associated with geometry file. */
	protected static PsGeometryInfo 	m_geometryInfo;
	/** Scene title associated with exported files. */
	protected String			m_sceneTitle;
	/** Save each field / property as a separate file (or embedded in jvx file).*/
	protected static boolean	m_bFilePerField = false;
	/** Choose certain size of saved images.*/
	protected static boolean	m_bConfigImage  = true;
	/** Default image type */
	protected static int		m_defImageType	= FILE_SIZE_SCRN;
	/** Image type. */
	protected static int	m_imageType		= -1;
	/** Supported image types extensions. */
	protected static String[] m_imageTypeExt  	= PsExportInfo.IMAGE_SIZE_EXT;
	/** Suffix of image file names. */
	protected static String	m_imageSuffix;
	/** Image ratio. */
	protected static int		m_imageRatio;
	/** Image width. */
	protected static int		m_imageWidth;
	/** Image height. */
	protected static int		m_imageHeight;
	/** Save mode of geometry file. */
	protected static int
		GEOM_SAVE_ALL 			= 1,
		GEOM_SAVE_VISIBLE 		= 2,
		GEOM_SAVE_SELECTED 		= 3;
	/** Selection of geometries to be saved. */
	protected static int		m_selectGeom = GEOM_SAVE_ALL;
	/** Write file in compressed form. */
	protected static boolean	m_bCompress = false;
	/** Write file writing data in float format. */
	protected static boolean	m_bSaveAsFloat = false;
//===================================================================
// Export file names
//===================================================================
	/** 
	 * Get file extension of given file format.
	 */
	public String getFileExtension(int format) {
		// Geometry formats are searched before image formats. An unknown format logs a warning and
		// returns "", which getFileDialog then maps to -1.
		int numFormats = GEOM_FORMAT_EXT.length;
		for (int i=0; i<numFormats; i++) {
			if (format == GEOM_FORMAT[i])
				return GEOM_FORMAT_EXT[i];
		}
		numFormats = IMAGE_FORMAT_EXT.length;
		for (int i=0; i<numFormats; i++) {
			if (format == IMAGE_FORMAT[i])
				return IMAGE_FORMAT_EXT[i];
		}
		PsDebug.warning("Unknown file format = " + format);
		return "";
	}

	public String getDataName(int format) {
		// There is no range check, so any format outside 0..6 throws
		// ArrayIndexOutOfBoundsException.
		return GEOM_DATA_FORMAT_EXT[format];
	}

	/** 
	 * Get dialog id for selected file type of exported info.
	 */
	private int getFileDialog(int value) {
		// Returns -1 for an unknown format, and the export loop skips that id.
		int retVal = -1;
		switch (value) {
			case FILE_FORMAT_BYU:  retVal = 43; break;
			case FILE_FORMAT_FE:   retVal = 44; break;
			case FILE_FORMAT_JVX:  retVal = 45; break;
			case FILE_FORMAT_JVD:  retVal = 59; break;
			case FILE_FORMAT_MGS:  retVal = 46; break;
			case FILE_FORMAT_MPL:  retVal = 47; break;
			case FILE_FORMAT_OBJ:  retVal = 48; break;
			case FILE_FORMAT_OFF:  retVal = 49; break;
			case FILE_FORMAT_STL:  retVal = 50; break;
			case FILE_FORMAT_WRL:  retVal = 51; break;
			case FILE_FORMAT_HTML: retVal = 60; break;
			case FILE_FORMAT_GIF:  retVal = 52; break;
			case FILE_FORMAT_PPM:  retVal = 54; break;
			case FILE_FORMAT_EPS:  retVal = 57; break;
			case FILE_FORMAT_PS:   retVal = 58; break;
			default:
				PsDebug.warning("Unknown file format = "+ String.valueOf(value));
			break;
		}
		return retVal;
	}
//===================================================================
// Getter Methods
//===================================================================
	/**
	 * Get currently active export base directory.
	 */
	public String getDirectory() {
		return m_baseDirectory;
	}

	/**
	 * get current imageSuffix (e.g. "", "_ntsc", ...).
	 */
	public String getImageSuffix() {
		return m_imageSuffix;
	}
	/**
	 * Get current author info object. 
	 */
	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}
	/**
	 * Get current geometry info object. 
	 */
	public PsGeometryInfo getGeometryInfo() {
		return m_geometryInfo;
	}
	/**
	 * Get currently active export image type.
	 */
	public int getImageType() {
		return m_imageType;
	}

	public String getBaseFileName() {
		return m_baseFileName;
	}
	/**
	 * Get IDs for exported files.
	 */
	public int[] getExportedFiles() {
		// This returns the stored array itself, so changes made by the caller affect later
		// exports.
		return m_exportedFile;
	}
	/**
	 * Get IDs for selected image formats.
	 */
	public int[] getImageFormat() {
		return m_imageFormat;
	}


	/**
	 * Get enable that geometry file contains / shall contain compressed form. 
	 */
	public boolean isEnabledCompress() {
		return m_bCompress;
	}

	/**
	 * Get enable that geometry file contains / shall contain float data. 
	 */
	public boolean isEnabledSaveAsFloat() {
		return m_bSaveAsFloat;
	}

	/**
	 * Get enable get display configuration. 
	 */
	public boolean isEnabledConfigDisplay() {
		return m_bConfigImage;
	}
	
	
	public int[] getExportedDataFields() {
		return m_exportedFields;
	}

	public int[] getDataFields() {
		return m_dataFormat;
	}
	
	public int[] getGeomFormat() {
		return m_geomFormat;
	}
//===================================================================
// Setter Methods
//===================================================================
	/** 
	 * Set base name of exported files.
	 */
	public void setBaseFileName(String baseFile) {
		m_baseFileName = PsUtil.getFileBaseName(baseFile);
	}
	/**
	 * Set the output file identifiers.
	 */
	public void setExportedFiles(int[] list) {
		if (list == null) {
			m_exportedFile = new int[0];
			return;
		}
		// The list is copied so that later changes by the caller do not alter the selection. Null
		// becomes an empty list, which makes ok export nothing.
		m_exportedFile = list.clone();		
	}
	/**
	 * Set current base directory where geometry files are saved to / loaded
	 * from.
	 */
	public void setDirectory(String directory) {
		// Static: this setting applies to every PsExportInfo instance.
		m_baseDirectory = directory;
	}
	/**
	 * Set author information associated with geom file.
	 * Set either in this function or filing the corresponding panel field. 
	 */
	public void setAuthorInfo(PsAuthorInfo info) {
		m_authorInfo = info;
	}
	/**
	 * Set associated geometry information.
	 * Set either in this function or filing the corresponding panel field. 
	 */
	public void setGeometryInfo(PsGeometryInfo info) {
		m_geometryInfo = info;
	}

	/**
	 * Set current image type.
	 */
	public void setImageType(int type) {
		// Width, height and suffix are recomputed only when the type changes, so a later change of
		// m_imageRatio alone has no effect. Passing -1 leaves the suffix and size as they were.
		if (type == m_imageType)
			return;
		else if (type == -1) {
			m_imageType = -1;
			return;			
		}
		else if (type >= 0 && type < m_maxNumImageTypes) {
			m_imageType = type;
			// Keep IMAGE_SIZE_EXT and the three size tables in the same order as the FILE_SIZE_*
			// constants, since the type indexes them directly.
			m_imageSuffix = "" + IMAGE_SIZE_EXT[m_imageType];
			// Example: type FILE_SIZE_PAL (1) in landscape gives 720 x 576 and suffix "_pal". In
			// portrait it gives 432 x 576.
			if (m_imageRatio == IMAGE_RATIO_LANDSCAPE) {
				m_imageWidth  = IMAGE_SIZE_LAND[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_LAND[m_imageType][1];
			}
			else if (m_imageRatio == IMAGE_RATIO_PORTRAIT) {
				m_imageWidth  = IMAGE_SIZE_PORT[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_PORT[m_imageType][1];
			}
			else if (m_imageRatio == IMAGE_RATIO_SQUARE) {
				m_imageWidth  = IMAGE_SIZE_SQUARE[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_SQUARE[m_imageType][1];
			}
			return;
		}
		else {
			PsDebug.warning("image type out of range, type = " + type);
		}
	}

	/**
	 * Set suffix for generated image file names.
	 */
	public void setImageSuffix(String suffix) {
		m_imageSuffix = suffix;
	}
	/**
	 * Set enable that geometry file shall contain compressed form. 
	 */
	public void setEnabledCompress(boolean flag) {
		m_bCompress = flag;
	}
	/**
	 * Set enable that geometry file contains / shall contain float data. 
	 */
	public void setEnabledSaveAsFloat(boolean flag) {
		m_bSaveAsFloat = flag;
	}

	/**
	 * Set enable get display configuration. 
	 */
	public void setEnabledConfigDisplay(boolean flag) {
		m_bConfigImage = flag;
	}
	
	public void setExportedDataFields(int[] values) {
		if (values == null) {
			m_exportedFields = new int[0];
			return;
		}
		m_exportedFields = values.clone();
	}

	public void setDataFields(int[] values) {
		if (values == null) {
			m_dataFormat = new int[0];
			return;
		}
		m_dataFormat = values.clone();
	}


	public void setGeomFormat(int[] values) {
		if (values == null) {
			m_geomFormat = new int[0];
			return;
		}
		m_geomFormat = values.clone();
	}

	public void setImageFormat(int[] values) {
		if (values == null) {
			m_imageFormat = new int[0];
			return;
		}
		m_imageFormat = values.clone();
	}
//===================================================================
// Public Methods
//===================================================================	
	/** 
	 * Constructor for PsExportInfo class.
	 */
	public PsExportInfo() {
		super("Export Dialog");
		// These start as the shared default arrays. The setters replace them with copies.
		m_dataFormat	 = GEOM_DATA_FORMAT;
		m_geomFormat	 = GEOM_FORMAT;
		m_imageFormat	 = IMAGE_FORMAT;
		// The base directory is static, so it is set once for all instances and changed by any
		// instance.
		if (m_baseDirectory == null)
			m_baseDirectory = PsJavaView.getWorkingDirectory();
		// m_authorInfo is an instance field and is still null here. The global author info is
		// cloned, so edits made through this object leave the global untouched.
		if (m_authorInfo == null && PsJavaView.getAuthorInfo() != null)
			m_authorInfo = (PsAuthorInfo)PsJavaView.getAuthorInfo().clone();
		// init runs only for this exact class, so a subclass can finish its own setup and then
		// call init itself.
		if (getClass() == PsExportInfo.class) 
			init();
	}
	/**
	 * Set viewer and initialize export settings from its current display.
	 */
	public void setViewer(PvViewerIf viewer) {
		super.setViewer(viewer);

		// get the currently active geometry if existing.		
		String geomFile = viewer.getRecentGeometryFile();
		if (geomFile != null) {
			setDirectory(PsUtil.getFilePath(geomFile));
			setBaseFileName(PsUtil.getFileBaseName(geomFile));
		}
		// init author and geometry info from current geometry or JavaView, respectively
		PvDisplayIf display = viewer.getDisplay();
		PgGeometryIf psg = null;
		if (display != null)
			psg = display.getSelectedGeometry();
		// The selected geometry's author info is used as the same object. Only the global fallback
		// is cloned.
		if (psg!= null && psg.getAuthorInfo() != null) 
			m_authorInfo = psg.getAuthorInfo();
		else if (PsJavaView.getAuthorInfo() != null)
			m_authorInfo = (PsAuthorInfo) PsJavaView.getAuthorInfo().clone();
		if (psg!= null && psg.getGeometryInfo() != null)
			m_geometryInfo = psg.getGeometryInfo();
		// The title comes from the display if it is non-empty, else from the selected geometry's
		// title, else from its name. With neither, the previous title stays.
		if (display != null && display.getSceneTitle() != null && !display.getSceneTitle().equals(""))
			m_sceneTitle = display.getSceneTitle();
		else if (psg != null) {
			if (psg.getTitle() != null)
				m_sceneTitle = psg.getTitle();				
			else
				m_sceneTitle = psg.getName();				
		}
	}

	public boolean update(Object event){
		if (event == null)
			return super.update(null);
		else if (event == this)
			return super.update(this);
		return super.update(event);
	}

	/**
	 * Init method.
	 */
	public void init() {
		super.init();
		// The ratio is reset to landscape on every init. The image type is set only while it is
		// unset, so the first init picks FILE_SIZE_SCRN at 1280 x 1024.
		m_imageRatio = IMAGE_RATIO_LANDSCAPE;
		if (m_imageType == -1) {
			setImageType(m_defImageType);
		}
	}
	/**
	 * Method, to be called if OK button is pressed.
	 */
	public void ok() {	
		// nothing to do if no formats are selected.
		if (m_exportedFile == null || m_exportedFile.length == 0) {
			// With no formats selected, the dialog just closes.
			super.ok();
			return;
		}		
		PvViewerIf viewer = getViewer();
		if (viewer == null) {
			super.ok();
			return;
		}
		// Add author info to display and all existing geometries.
		PvDisplayIf display = viewer.getDisplay();
		if (display != null) {
			PgGeometryIf[] geoms = display.getGeometries();
			PgGeometryIf  psg = display.getSelectedGeometry();
			if (geoms != null) {
				for (int i=0; i<geoms.length; i++) {
					// Other geometries get author and geometry info only where they have none.
					// Their title is overwritten whenever a non-empty scene title exists.
					if (geoms[i] != null && geoms[i] != psg) {
						if (geoms[i].getAuthorInfo() == null)
							geoms[i].setAuthorInfo(m_authorInfo);
						if (geoms[i].getGeometryInfo() == null)
							geoms[i].setGeometryInfo(m_geometryInfo);
						if (m_sceneTitle != null && !m_sceneTitle.equals(""))
							geoms[i].setTitle(m_sceneTitle);
					}
				}
			}
			if (psg != null) {
				// The selected geometry always receives the current info, even when it is null.
				psg.setAuthorInfo(m_authorInfo);
				psg.setGeometryInfo(m_geometryInfo);
				if (m_sceneTitle != null && !m_sceneTitle.equals(""))
					psg.setTitle(m_sceneTitle);
			}
			if (m_sceneTitle != null && !m_sceneTitle.equals(""))
				display.setSceneTitle(m_sceneTitle);
		}
		// export data to file.
		if (display == null) {
			PsDebug.warning("missing display. Currently, export dialog requires a display.");
			super.ok();
			return;
		}
		  
		String fileName = m_baseDirectory+m_baseFileName;
		String ext, imageName, imageFile;
		int dialogType, numFiles = m_exportedFile.length;
		PvDisplayOption dispOption= null;
		PgLoader loader = new PgLoader();
		// A new loader is made on each OK, so tags start fresh and are only ever switched on here.
		for (int i = 0; i<m_exportedFields.length; i++)
			loader.setTag(m_exportedFields[i], true);
		if (m_exportedFields.length == 0) {
			// turn on and off some field to trigger that nothing is added
			loader.setTag(GEOM_DATA_HEADER, true);
			loader.setTag(GEOM_DATA_HEADER, false);			
		}
		String mainExt = null;
		for (int i = 0; i<numFiles; i++) {
			// save form dialog in file.
			dialogType = getFileDialog(m_exportedFile[i]);
			ext = getFileExtension(m_exportedFile[i]).toLowerCase();
			// No separator is inserted, so m_baseDirectory has to end with one. Example: "dir/" +
			// "geom" + ".obj" gives "dir/geom.obj".
			fileName = m_baseDirectory + m_baseFileName+"."+ext;

			dispOption = null;
			// A display option is built only for OFF, JVD and HTML. Every other format passes null
			// to the shared loader, which clears any option set in an earlier pass of this loop.
			switch (dialogType) {
				case 49 :	// off
				case 59 :	// jvd
				case 60 :	// html
					if (display != null) {
						dispOption = new PvDisplayOption();
						dispOption.setOptions(display);
						if (m_sceneTitle != null && !m_sceneTitle.equals(""))
							dispOption.setName(m_sceneTitle);
						if (m_authorInfo != null)
							dispOption.setAuthorInfo(m_authorInfo);
					}
				break;
			}
			
			// check image type: geometry and scene must be exported differently
			switch (dialogType) {
				// geometry
				case 43 :	// byu
				case 44 :	// fe
				case 45 :	// jvx
				case 46 :	// mgs
				case 47 :	// mpl
				case 48 :	// obj
				case 49 :	// off
				case 50 :	// stl
				case 51 :	// wrl
					if (m_bCompress)
						fileName = fileName + ".zip";
				// Geometry formats fall through from the cases above to share this save path; only
				// HTML starts here, so it never gets the ".zip" suffix.
				case 60 :	// html
					loader.setDisplayOption(dispOption);
					PgGeometryIf geoms[] = null;
					if (m_selectGeom == GEOM_SAVE_ALL)
						geoms = display.getGeometries();
					else if (m_selectGeom == GEOM_SAVE_VISIBLE)
						geoms = display.getVisibleGeometries();
					else
						geoms = new PgGeometryIf[]{display.getSelectedGeometry()};

					// With more than one geometry, the selected one is moved to index 0 by a
					// single swap. Example: [A, B, S, C] with S selected becomes [S, B, A, C].
					if (geoms != null && geoms.length > 1) {
						PgGeometryIf geom = display.getSelectedGeometry();
						if (geoms[0] != geom) {
							for (int j=0; j<geoms.length; j++) {
								if (geoms[j] == geom) {
									PgGeometryIf help = geoms[0]; 
									geoms[0] = geom;
									geoms[j] = help; 
									break;
								}
							}
						}
					}
					// optionally write double data as float
					PuString.m_bConvertDoubleToFloat = m_bSaveAsFloat;
					// The float conversion flag is a static on PuString, so it is switched on only
					// around this call and set back to false right after.
					loader.saveGeometry(geoms, fileName);
					PuString.m_bConvertDoubleToFloat = false;

				break;
				// image
				case 52 :	// gif
				case 54 :	// ppm
					// Image files carry the size suffix. Example: base "geom", suffix "_pal", ext
					// "gif" gives "geom_pal.gif". EPS and PS below use the plain name.
					imageName = m_baseDirectory + m_baseFileName;
					if (m_imageSuffix != null)
						imageName += m_imageSuffix;   
					imageFile = imageName + "." + ext;
					// Width and height are the values that setImageType last derived from the
					// image type and ratio.
					if (isEnabledConfigDisplay())
						viewer.export(dialogType, imageFile, m_imageWidth, m_imageHeight);
					else
						viewer.export(dialogType, imageFile);
				break;
				case 57 :	// eps
					viewer.export(57, fileName);
				break;
				case 58 :	// ps
					viewer.export(58, fileName);
				break;
				// scene
				case 59 :	// jvd
					// dispOption is never null here, because display is non-null and JVD is one of
					// the cases that builds it.
					loader.saveDisplay(new PvDisplayOption[] { dispOption}, fileName);
				break;			
				// Unknown formats (dialog id -1) skip the rest of the loop body, so they never
				// become the main extension.
				default :
				continue;
			}
			// JVX always becomes the main extension. Otherwise the first format that is not HTML,
			// EPS, PS, JVD, GIF or PPM wins. Example: {OBJ, STL} gives "obj", and {OBJ, JVX} gives
			// "jvx".
			if (ext.equalsIgnoreCase("jvx"))
				mainExt = ext;
			else if (mainExt == null && !ext.equalsIgnoreCase("html") &&
				!ext.equalsIgnoreCase("eps") && !ext.equalsIgnoreCase("ps") &&
				!ext.equalsIgnoreCase("jvd") && !ext.equalsIgnoreCase("gif") &&
				!ext.equalsIgnoreCase("ppm") 
				)
				mainExt = ext;
		}
		// Set update recent file to first geometry file exported 
		if (mainExt != null) {
			String recentFile = m_baseDirectory + m_baseFileName + "."+mainExt;
			// The recent file and frame title use the main extension, so they point at the JVX
			// file when one was written.
			viewer.setRecentGeometryFile(recentFile);
			Frame frame = viewer.getFrame();
			if (frame != null)
				frame.setTitle(PsConfig.getProgram()+ " v" + PsConfig.getVersion() + ": " + recentFile);
		}
		super.ok();
	}
}
