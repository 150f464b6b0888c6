/*
 * Reads and writes polygon meshes in the text OFF format, converting between it and PgJvxSrc
 * element sets. Reading runs from read(String) to read(BufferedReader) to parse, which sets up a
 * StreamTokenizer and hands it to parseGeom. parseGeom scans for a keyword and dispatches to
 * parseOff or parseInst, and parseInst calls parseGeom again for its nested geometry. A transform
 * found by parseInst is stored in m_displayOption, which getDisplayOption returns, and load keeps
 * the parsed array in m_geomArr for getGeometries. Writing emits a '#' header, the tagged keyword
 * and the counts, then vertex and element lines built by writeVertices and writeElements.
 */
package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.BitSet;
import java.util.Date;

import jv.loader.PgLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgOffLoader implements PgLoaderIf {

	/**
	 * Null until parseInst reads a transform or setDisplayOption assigns one; a later transform
	 * replaces the earlier option object.
	 */
	protected PvDisplayOption m_displayOption;

	/**
	 * Is there an animation to read ?
	 */
	protected boolean  m_bIsAnimation = false;
 	/**
 	 * Array to hold the read geometries. In order to read after setting attribs.
 	 */
	protected PgJvxSrc[] m_geomArr;
	/**
	 * Array to hold the read animated snapshots of geometries.  
	 * In order to read after setting attribs.
	 */
	protected PgJvxSrc[][] m_animArr;

	/**
	 * Options are ignored; the loader keeps no geometry option state.
	 */
	public void setGeometryOption(BitSet opt) {
	}

	public boolean isEnabledOptimization() {
    	return false;
	}

	/**
	 * Parse geometry from reader.
	 */
	protected PgJvxSrc parse(BufferedReader reader) {

		// With end-of-line not significant, the header counts and the values may be spread over
		// any number of lines.
		StreamTokenizer tokenizer = new StreamTokenizer( reader);
		tokenizer.eolIsSignificant( false);
		// StreamTokenizer treats '/' as a comment character by default, so it is made ordinary
		// here and no longer swallows the rest of a line.
		tokenizer.ordinaryChars( '/', '/');
		tokenizer.whitespaceChars(';', ';');
		// Every '#' line, including the header that write produces, is skipped up to its end.
		tokenizer.commentChar( '#');
		return parseGeom( tokenizer);
    }

	/**
	 * parse geometry
	 */
	private PgJvxSrc parseGeom(StreamTokenizer tokenizer) {
		int token;
		// Get first token
		try {
			// Numbers and unmatched words are skipped, and scanning continues until a recognised
			// keyword or end of file. The suffix test routes tagged keywords such as "COFF",
			// "NOFF" or "CNOFF" to parseOff.
			while (true) {
				token = tokenizer.nextToken();
				switch (token) {
					case StreamTokenizer.TT_EOF:
						PsDebug.warning("could not find magic keyword OFF");
						return null;
					case StreamTokenizer.TT_WORD:
						// read Name
						if (tokenizer.sval.endsWith("OFF")) 
							return parseOff(tokenizer);
						else if (tokenizer.sval.endsWith("VECT")) 
							return parseVect(tokenizer);
						else if (tokenizer.sval.endsWith("LIST")) 
							return parseList(tokenizer);
						else if (tokenizer.sval.endsWith("INST")) 
							return parseInst(tokenizer);
						break;
				}		
			}				
		} catch (IOException e) {
			PsDebug.warning("Exception thrown in line="+tokenizer.lineno()+", Exception = "+e);
			return null;	
		}
	}

	/**
	 * parse geometry list
	 */
	private PgJvxSrc parseList(StreamTokenizer tokenizer) {
		PsDebug.warning("method parseList not implemented yet, send you geometry to JavaView authors.");
		return null;	
	}

	/**
	 * Parse Inst tag from geomview files.
	 * @param tokenizer the tokenizer.
	 * @return PgJvxSrc the parsed geometry.
	 */
	private PgJvxSrc parseInst(StreamTokenizer tokenizer) {
		int token;
		PdMatrix transf = null;
		PgJvxSrc geom = null;
		// Get first token
		try {
			// "geom" and "transform" may come in either order; the method returns once both are
			// seen, or at end of file once a geometry exists.
			while (true) {
				token = tokenizer.nextToken();
					switch (token) {
						case StreamTokenizer.TT_WORD:
							// Here we expect the tag geom.
							if (tokenizer.sval.equals("geom")) {
								geom = parseGeom(tokenizer);
								// This break leaves only the switch, so the check after it runs
								// next. If the nested parse failed, geom stays null and scanning
								// goes on.
								break;
							} else if (tokenizer.sval.equals("transform")) {
								transf = new PdMatrix(4);
								// Sixteen numbers fill the matrix column by column: with input 1
								// to 16, m_data[0][1] becomes 5 and m_data[1][0] becomes 2.
								for (int col=0; col<4; col++)
									for (int row=0; row<4; row++) {
										transf.m_data[row][col] =  PgLoader.parseDouble(tokenizer);
									}
								// Store the matrix as camera matrix of a new display option.
								m_displayOption = new PvDisplayOption();
								m_displayOption.setCameraMatrix(0, transf);
							} else{
								PsDebug.warning( "identifier \"geom\" or \"transform\" expected in Inst");
								return null;
							}
							break;
						// With no geometry yet, control falls through into the default warning.
						case StreamTokenizer.TT_EOF:
							// A geometry without transform ends at the end of file, else the warning below.
							if (geom != null)
								return geom;
						default:
							PsDebug.warning( "identifier \"geom\" or \"transform\" expected in Inst");
							return null;
					}
					// OK we got both an geom and the transformation.
	  				if (geom != null  &&  transf != null)
	  					return geom;
				}
		} catch (IOException e) {
			PsDebug.warning("Exception thrown in line="+tokenizer.lineno()+", Exception = "+e);
			return null;	
		}
	}

	/**
	 * parse OFF geometry
	 */
	private PgJvxSrc parseOff(StreamTokenizer tokenizer) {
		// vd holds up to four values, enough for r g b a; vi starts with room for 200 indices and
		// is replaced by a larger array when a face needs more.
		double[] vd 	   = new double[4];
		int[] vi 		   = new int[200];
		try {
			// Dimension of vertices.
			int dimension = 3;

			// Get a new geometry
			PgJvxSrc geom   = new PgJvxSrc();
			// Type element set.
			geom.setType(PgGeometryIf.ELEMENT_SET);

			// Check for tags C and N.
			// Read first number as number of vertices
			// Read second number as number of faces
			// Read third number as number of edges
			String type = tokenizer.sval;
			// The keyword was consumed by parseGeom, but sval still holds it. Any 'C' enables
			// vertex colors and any 'N' enables vertex normals, so "CNOFF" enables both.
			boolean vertexColors  = type.indexOf("C") == -1 ? false : true;
			boolean vertexNormals = type.indexOf("N") == -1 ? false : true;
			tokenizer.nextToken();
			if (tokenizer.ttype != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning( "missing number of vertices="+tokenizer.lineno()); return null; }

			// Set Geometry space dimension.
			geom.setDimOfVertices(dimension);

			// Read number of vertices.
			if (tokenizer.nval < 0) {
				PsDebug.warning( "invalid number of vertices="+tokenizer.lineno()); return null; }
			// The count is truncated by the cast, so 8.7 gives 8 vertices.
			geom.setNumVertices((int) tokenizer.nval);
			tokenizer.nextToken();
			if (tokenizer.ttype != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning( "missing number of elements="+tokenizer.lineno()); return null; }

			// Read Number of Elements.
			geom.setDimOfElements(-1);
			if (tokenizer.nval < 0) {
				PsDebug.warning( "invalid number of elements="+tokenizer.lineno()); return null; }
			geom.setNumElements((int) tokenizer.nval);
			// The third header value only has to be a number; after it, the next parsed value is
			// the first coordinate.
			tokenizer.nextToken();
			if (tokenizer.ttype != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning( "missing number of edges="+tokenizer.lineno()); return null; }

			// Read vertices.
			int numVert = geom.getNumVertices();
			PdVector[] verts = geom.getVertices();
			Color[] vertexColorArr  	= null;
			PdVector[] vertexNormalArr  = null;
			if (vertexColors) {
				geom.assureVertexColors();
				vertexColorArr = new Color[numVert];
			}
			if (vertexNormals) {
				geom.assureVertexNormals();
				vertexNormalArr = geom.getVertexNormals();
			}
			// Read vertex values.
			for (int i=0; i<numVert; i++) {
				// First comes the vertex.
				for (int j=0; j<dimension; j++)
					vd[j] = PgLoader.parseDouble(tokenizer);
                verts[i].set(vd, dimension);
				// Here there could be a vertex normal in addition.
				if (vertexNormals) {
					for (int j=0; j<dimension; j++)
						vd[j] = PgLoader.parseDouble(tokenizer);
                	vertexNormalArr[i].set(vd, dimension);
				}
				if (vertexColors) {
					// Here there is a vertex color r g b a given in addition; the alpha is not used.
					for (int j=0; j<4; j++) {
						// The scale is decided per component. For "255 128 0 1" the result is 1.0,
						// about 0.502, 0 and 1. The fourth value (alpha) is read but not passed to
						// the Color.
						vd[j] = PgLoader.parseDouble(tokenizer);
						// Convert 255 range to [0,1] range.
						if (vd[j] > 1.0) 
							vd[j] /= 255.;
					}
					vertexColorArr[i] = new Color( (float) vd[0], (float) vd[1], (float) vd[2]);
				} 
			}
			if (vertexNormalArr != null) {
				geom.setVertexNormals(vertexNormalArr);
			}
			if (vertexColorArr != null) {
				geom.setVertexColors(vertexColorArr);
				geom.showVertexColors(true);
			}

			// Read Elements.
			int numElems = geom.getNumElements();
			PiVector[] elems = geom.getElements();
			Color[] elemColorArr = null;
			// In order to differ element color or just vertex normal lines
			// after reading the element, we have to know whater the parsing
			// stopped in middle of line or at end of line. Therefore we set
			// the eolIsSignificant flag and remember to reset it.
			tokenizer.eolIsSignificant(true);
			// A blank line or a '#' comment line yields TT_EOL, and the i-- in the else branch
			// makes the same face index be read again. An EOL left after a face's color values is
			// absorbed the same way.
			for (int i=0; i<numElems; i++) {
				tokenizer.nextToken();
				// should not get end of file here.
				if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
					PsDebug.warning( "premature end of file");
					return null;
				}
				// valid line. check for comment lines.
	  			if ( tokenizer.ttype != StreamTokenizer.TT_EOL) {
					if (tokenizer.ttype != StreamTokenizer.TT_NUMBER) {
						PsDebug.warning( "missing size of face["+i+"] at line="+tokenizer.lineno() );
						return null;
					}
					// Get element size.
					int size = (int) tokenizer.nval;
					if (size < 0) {
						PsDebug.warning( "invalid size of face["+i+"] at line="+tokenizer.lineno() );
						return null;
					}
					// Growing only when the face is larger keeps one buffer for all faces.
					// elems[i].set copies only the first size entries.
					if (size > vi.length)
						vi = new int[size];
					for (int j=0; j<size; j++) {
						tokenizer.nextToken();
						// Set integer values.
						vi[j] = (int) tokenizer.nval;
					}
					elems[i].setSize(size);
					elems[i].set(vi, size);
					// Look for additional color of element.
					tokenizer.nextToken();
					// An end of line straight after the indices means the face has no color. It
					// gets white only once some earlier face has created the color array.
					if (tokenizer.ttype == StreamTokenizer.TT_EOL || tokenizer.ttype == StreamTokenizer.TT_EOF) {
						if (elemColorArr != null) elemColorArr[i] = Color.white;				
					} else {
						// The color array is created at the first colored face. For example, if
						// faces 0 and 1 are plain and face 2 is colored, entries 0 and 1 are
						// back-filled with white.
						if (elemColorArr == null) {
							elemColorArr = new Color[numElems];
							// Elements read before the first color get white.
							for (int ii=0; ii<i; ii++)
								elemColorArr[ii] = Color.white;	
						}
						// Reset last Token for re-reading. An alpha after r g b is read and not used.
						tokenizer.pushBack();
						for (int j=0; j<4; j++) {
							vd[j] = PgLoader.parseDouble(tokenizer);
							// Convert 255 range to [0,1] range.
							if (vd[j] > 1.0) 
								vd[j] /= 255.;
						}
						elemColorArr[i] = new Color( (float) vd[0], (float) vd[1], (float) vd[2]);
					}
				} else // Empty line found. Reread index.
					i--;
			}
			// Reset ParserFlag to previous state.
			tokenizer.eolIsSignificant(false);
			if (elemColorArr  != null) {
				geom.setElementColors (elemColorArr);
				geom.showElementColors(true);
			}
			return geom;
		} catch (IOException e) {
			PsDebug.warning("Exception thrown in line="+tokenizer.lineno()+", Exception = "+e);
			return null;	
		}
	}

	/**
	 * Always yields a one-element array, or null for a missing reader or a failed parse.
	 * geomInitType sets the display flags before the array is returned.
	 */
	public PgJvxSrc[] read(BufferedReader reader) {
		if (reader == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		// Parses a single geometry.
		PgJvxSrc geom = parse(reader);
		if (geom == null) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		// Initialize data dependend on geometry type.
		geomInitType(geom);
		PgJvxSrc[] geoms = {geom};
		return geoms;
			
	}

	public PgJvxSrc[] read(String url) {
		BufferedReader reader = PsUtil.open(url);
		if (reader == null) {
			PsDebug.warning("could not open = "+url);
			return null;
		}

		// The reader is closed whether or not parsing succeeded, and a failure to close is
		// ignored.
		PgJvxSrc[] geoms = read(reader);
		try {
			reader.close();
		} catch (IOException io)  {}
		if (geoms == null || geoms.length <= 0 || geoms[0] == null)
			return geoms;
		// A single geometry takes the file's base name. Several would be named by that base name
		// followed by [0], [1] and so on.
		if (geoms.length == 1)
			geoms[0].setName(PsUtil.getFileBaseName(url));
		else {
			for (int i=0; i<geoms.length; i++)
				geoms[i].setName(PsUtil.getFileBaseName(url)+"["+i+"]");
		}
		return (geoms);
	}

	/**
	 * Retrieve animations from read file.
	 */
	public PgJvxSrc[][] getAnimations() {
		// Returns the stored array itself, not a copy.
		return m_animArr;
	}
	/** 
	 * Retrieve geometries from read file. 
	 */
	public PgJvxSrc[] getGeometries() {
		return m_geomArr;
	}

	/** 
	 * Specialized geometries are not supported. 
	 * @return null.
	 */
	public PgGeometryIf[] getSpecializedGeometries() {
		return null;
	}
	
	/** 
	 * Get a DisplayOption. 
	 * @return the DisplayOption.
	 */
	public PvDisplayOption getDisplayOption() {
		return m_displayOption;
	}
	
	/** 
	 * Set a DisplayOption. 
	 * @param opt the DisplayOption.
	 */
	public void setDisplayOption(PvDisplayOption opt) {
		m_displayOption = opt;
	}
	/**
	 * Set isAnimation flag.
	 */
	public void setAnimation(boolean animate) {
		m_bIsAnimation = animate;
	}

	/**
	 * parse vect geometry
	 */
	private PgJvxSrc parseVect(StreamTokenizer tokenizer) {
		PsDebug.warning("method parseVect not implemented yet, send you geometry to JavaView authors.");
		return null;	
	}

	/**
	 * Initialize geometry.
	 */
	private void geomInitType(PgJvxSrc geom) {
		// parseOff always produces ELEMENT_SET, so parsed files take the branch that builds
		// neighbour information and shows edges and elements.
		switch (geom.getType()) {
			case PgGeometryIf.POINT_SET: 
				geom.showVertices(true);
			break;
			case PgGeometryIf.POLYGON_SET:	
	        	geom.showVertices(true);
	        	geom.showPolygons(true);
	        	geom.showEdges(true);
			break;
			case PgGeometryIf.ELEMENT_SET:	
				geom.assureNeighbours();
				geom.showEdges(true);
				geom.showElements(true);
			break;	
			default: 
			break;
		}
	}

	/**
	 * Every written line ends with a bare "\n", whatever the platform's line separator is.
	 */
	private final static String StrNL = "\n";

	/** 
	 * write geomview geometry .
	 */
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		// Get First Geometry.
		if (geoms == null || geoms.length == 0 || geoms[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		} else {
			// Write first Geometry.
			PgJvxSrc geom = geoms[0];
			// Only element sets are written.
			if (geom.getType() != PgGeometryIf.ELEMENT_SET) {
				PsDebug.warning("geometry is not an element set");
				return false;
			}
			String tags ="";
			Color[] vertColors	= geom.getVertexColors();
			// The tags are built as "C" then "N", giving keywords such as "CNOFF" that the indexOf
			// checks in parseOff recognise.
			if (vertColors != null) tags += "C";
			PdVector[] vertNormals = geom.getVertexNormals();
			if (vertNormals != null) tags += "N";
			Color[] elemColors = geom.getElementColors();
			int numVert = geom.getNumVertices();
			int numElem = geom.getNumElements();

			//
			// Write Header.
			//

			writer.write("# Produced with JavaView v."+PsConfig.getVersion()+StrNL);
			writer.write("# JavaView is "+PsConfig.getCopyright()+", "+PsConfig.getHomepage()+StrNL);
			writer.write("# by "+PsConfig.getAuthors()+StrNL);
			writer.write("#     File Format = GeomView OFF"+StrNL);
			writer.write("#     Geometry    = "+geom.getName()+StrNL);
			writer.write("#     Date        = "+(new Date()).toString()+StrNL);
			writer.write("#"+StrNL);
			writer.write("#     Number of Vertices = "+numVert+StrNL);
			writer.write("#     Number of Elements = "+numElem+StrNL);
			if (vertColors != null)  writer.write("#     Additional: Vertex Colors"+StrNL);
			if (vertNormals != null) writer.write("#     Additional: Vertex Normals"+StrNL);
			if (elemColors != null)  writer.write("#     Additional: Element Colors"+StrNL);
			writer.write("#"+StrNL+"# End of Header"+StrNL);

			//
			// Write Geometry
			//
			writer.write(tags+"OFF"+StrNL);

			// Write dimensions.
			writer.write("	"+String.valueOf(geom.getNumVertices())+" "+String.valueOf(geom.getNumElements())+" 0"+StrNL);

			// Write Vertices.			
			writer.write(writeVertices("	", numVert, geom.getVertices(), vertColors, vertNormals));

			// Write Elements.			
			writer.write(writeElements("	", numElem, geom.getElements(), elemColors));
			return true;	
		}
	}
	/** 
	 * Load geometries from a reader.
	 */
	public boolean load(BufferedReader reader) {
		// On failure m_geomArr becomes null and false is returned.
		m_geomArr = read(reader);
		if (m_geomArr == null) return false;
		return true;
	}
	
	/**
	 *  Animation: true -> file contains animation; false -> single geometry.
	 */
	public boolean isAnimation() {
		// Returns only what setAnimation stored; reading does not change this flag.
		return m_bIsAnimation;
	}

	/**
	 * Write vertices.
	 */
	protected static String writeVertices(String prefix, int numVert, PdVector[] vertices, 
						      Color[] vertexColors, PdVector[] vertexNormals) {		
		
		// Check arguments.
		if (numVert < 0 || vertices == null || numVert > vertices.length) return null;

		// Write Vertex values.
		int dim;
		StringBuffer vals=new StringBuffer("");
		for (int i=0; i<numVert; i++) {
			vals.append(prefix);
			if (vertices[i] == null) {
				PsDebug.warning("missing vertex, ind = "+i);
				return null;
			}
			// Every component of the vector is written, so the coordinate count per line follows
			// each vector's own length. A magnitude up to 1e-10 is written as "0.", so 3e-12
			// becomes "0.".
			for (int j=0; j<vertices[i].m_data.length; j++) {
				if (Math.abs(vertices[i].m_data[j]) > 1e-10)
					vals.append(PuString.toString((float)vertices[i].m_data[j]));
				else vals.append("0.");
				if (j<vertices[i].m_data.length-1)
					vals.append(" ");
			}			
			if (vertexNormals != null) {
				vals.append("	");
				// Exactly three normal components are written, taken from the same index i, so the
				// normal array must have at least numVert entries.
				for (dim=0; dim<3; dim++)
					if (Math.abs(vertexNormals[i].m_data[dim]) > 1e-10)
						vals.append(" "+PuString.toString((float)vertexNormals[i].m_data[dim]));
					else vals.append(" 0.");
			}
			if (vertexColors != null) {
				vals.append("	");
				// Components are 0 to 255 integers. parseOff divides values above 1 by 255, so 255
				// reads back as 1.0.
				vals.append(" "+vertexColors[i].getRed()+" "+vertexColors[i].getGreen()+" "+vertexColors[i].getBlue()+" "+vertexColors[i].getAlpha());
			}
			vals.append(StrNL);
		}
		return vals.toString();
	}

	/**
	 * Write elements.
	 */
	protected static String writeElements(String prefix, int numElem, PiVector[] elements, Color[] elementColors) {		
		
		// Check arguments.
		if (numElem < 0 || elements == null || numElem > elements.length) return null;

		// Write Elements.
		StringBuffer vals=new StringBuffer("");
		// Each line holds the size, then every entry of m_data, then optional colors.
		for (int i=0; i<numElem; i++) {
			if (elements[i] == null) {
				PsDebug.warning("missing element, ind = "+i);
				return null;
			}
			vals.append(prefix);
			vals.append(String.valueOf(elements[i].getSize())+" ");			
			for (int j=0; j<elements[i].m_data.length; j++) {
				vals.append(String.valueOf(elements[i].m_data[j]));
				if (j<elements[i].m_data.length-1) vals.append(" ");
			}
			if (elementColors != null)
				vals.append("	"+" "+elementColors[i].getRed()+" "+elementColors[i].getGreen()+" "+elementColors[i].getBlue());

			vals.append(StrNL);
		}
		return vals.toString();
	}

}
