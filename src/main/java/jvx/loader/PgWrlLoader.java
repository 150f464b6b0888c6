/*
 * Reads VRML text, version 2.0 and partly 1.0, into JavaView geometries, and writes geometries
 * back out as VRML 2.0. parse sets up a StreamTokenizer so that numbers arrive as word tokens,
 * then parseVrml and parseSFNode descend recursively into node-specific parsers, which consume the
 * braces and brackets of their node. The face, line and point set parsers build PgJvxSrc objects
 * and register them in a static table, which parse turns into the returned array. Materials, DEF
 * names and the VRML 1.0 coordinate, color and normal lists also live in static fields shared
 * across the nested calls, so parse is synchronized on the class and resets or clears that state
 * around each run. write emits a header and a Group whose children come from createVRMLdesc and
 * the draw and create helpers.
 */
package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.loader.PgLoaderIf;
import jv.loader.PvDisplayOption;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader for VRML format. Parses ".wrl" files.
 *
 */
final public class PgWrlLoader implements PgLoaderIf {
	
		/** Stores named nodes. */
		private static Hashtable m_namedItems;
		/** Stores parsed geometries. */
		private static Hashtable m_geometries;
		/** Stores indicator of old VRML 1.0 loading. */
		private static boolean m_bVRML_1_MODE = false;
		/** Stores vertex coordinates for VRML 1.0 */
		private static PdVector[] m_vertex; 
		/** Stores color per vertex array globaly for access. */
		private static java.awt.Color[] m_color; 
		/** Stores normal per vertex array globaly for access. */
		private static PdVector[] m_normal;
		/** Stores coord index per element array globaly for access. */
		private static PiVector[] m_element;
		/** Name of geometry. */
		private static String m_geomName;
		/** Globaly store last appeared diffuse color. */ 
		private static Color m_colorDiffuse;
		/** Globaly store last appeared emission color. */ 
		private static Color m_colorEmissive;
		
	
		/**
		 * Text fragments for the VRML 2.0 writer; each fragment that opens a brace or bracket must
		 * be matched by a later Str1CBracket, Str2CBracket or Str1Bracket, or the written file is
		 * unbalanced.
		 */
		final private static String StrSpace		= " ";
		final private static String StrNL		= "\n";
		final private static String Str1CBracket	= "}\n";
		final private static String Str2CBracket	= "}\n}\n";
		final private static String Str1Bracket		= "]\n";
		final private static String StrNegOne		= "-1";
		final private static String Str1Zero		= "0";
		final private static String Str2Zero		= "0 0";
		final private static String Str3Zero		= "0 0 0";
		final private static String Str1One			= "1";
		final private static String Str3One			= "1 1 1";
		final private static String FALSE			= "FALSE\n";
		final private static String TRUE			= "TRUE\n";
		/**
		 * Opens both the Appearance and the Material node, which is why createDiffuseColor and
		 * createEmissiveColor close with Str2CBracket.
		 */
		final private static String App				= "appearance Appearance {\n"
													+ "material Material {\n";
		/**
		 * Opens the Color node and its color list; createColors closes both, with Str1Bracket and
		 * then Str1CBracket.
		 */
		final private static String Colors 			= "color Color {\n"
													+ "color [\n";
		final private static String ColorPV		= "colorPerVertex ";
		final private static String Coord 			= "coord Coordinate {\n";
		final private static String CoordIdx 		= "coordIndex [\n";
		final private static String ColorIdx 		= "colorIndex [\n";
		final private static String NormalIdx 		= "normalIndex [\n";
		final private static String Diff 				= "diffuseColor ";
		final private static String Emiss 			= "emissiveColor ";
		/**
		 * Opens the top-level Group and its children list, which write closes after the last
		 * geometry.
		 */
		final private static String Group			= "Group {\n"
													+ "children [\n";
		final private static String IdxFS			= "IndexedFaceSet {\n";
		final private static String IdxLS			= "IndexedLineSet {\n";
		final private static String PointSet		= "PointSet {\n";
		final private static String Solid			= "solid ";
		final private static String Point 			= "point [\n";
		final private static String Shape 			= "Shape {\n";
		final private static String Geometry		= "geometry ";
		/**
		 * First line written by write; parse accepts any stream whose first line starts with
		 * #VRML.
		 */
		final private static String ID 				= "#VRML V2.0 utf8\n";

	
		/** The parsed geometries */
		protected PgJvxSrc[] 	m_geomArr;
		/** The parsed animations */
		protected PgJvxSrc[][]	m_animArr;
		/** Stores whether we are animating or not. */
		protected boolean m_bIsAnimation = false;
	
 
   ///////////////////////////////////////////////////////////////
   //
	protected static synchronized PgJvxSrc[] parse(BufferedReader br) {
	
		// Parse first line.
		try {
			// The header is read as a raw line before tokenizing, because it starts with # and the
			// tokenizer below treats # as the start of a comment.
			String inputLine;
			inputLine = br.readLine();
			if ((inputLine == null)||(inputLine.startsWith("#VRML") == false)) {
				PsDebug.warning("not a a VRML stream");
				return null;
			} else {
				// Any other version text after #VRML is parsed with the 2.0 rules; only V1.0
				// switches on 1.0 mode.
				if (inputLine.startsWith("#VRML V1.0")) {
					PsDebug.warning("Parsing of VRML 1.0 format not fully supported.");
					m_bVRML_1_MODE = true;
				}
			}
		} catch (IOException ie) {
			PsDebug.warning("Failed to parse header of VRML reader");
			return null;
		}
		
		// Parse rest of stream.
		StreamTokenizer st = new StreamTokenizer(br);
		st.eolIsSignificant(false);
		st.commentChar('#');
		// Quote marks come back as single-character tokens; only parseWorldInfo turns them into
		// string quotes, and only for its own duration.
		st.ordinaryChar('"');
		// ordinaryChar clears the numeric attribute of '-', '+', '.' and the digits, and wordChars
		// below makes them word characters, so tokens such as 3.5 or -1 arrive as TT_WORD strings
		// that the parse helpers convert themselves. Braces and brackets keep their default
		// ordinary status and come back as single-character tokens.
		st.ordinaryChar('-');
		st.ordinaryChar('+');
		st.ordinaryChar('.');
		st.ordinaryChars('0', '0');
		st.ordinaryChars('1', '9');
		st.wordChars('^', '^');			
		st.wordChars('&', '&');			
		st.wordChars('$', '$');			
		st.wordChars('(', '(');			
		st.wordChars(')', ')');			
		st.wordChars('~', '~');			
		st.wordChars('@', '@');			
		st.wordChars('-', '-');			
		st.wordChars('+', '+');			
		st.wordChars('*', '*');			
		st.wordChars('0', '0');			
		st.wordChars('1', '9');			
		st.wordChars('.', '.');
		st.wordChars(',', ',');
		st.wordChars(';', ';');
		st.wordChars('_', '_');
		st.wordChars(':', ':');
		st.wordChars('/', '/');
		// whitespaceChars replaces the word setting given to ',' above, so commas only separate
		// tokens, as VRML treats them; '=' is skipped in the same way.
		st.whitespaceChars(',', ',');			
		st.whitespaceChars('=', '=');			

		// Create new hashtable for named nodes.
		m_namedItems  = new Hashtable();
		// Create new hashtable for produced PgJvxSrc geometries.
		m_geometries = new Hashtable();
		// Material colors of an earlier stream do not carry into this one.
		m_colorDiffuse = null;
		m_colorEmissive = null;
		// Start parsing
		parseVrml(st, null);
		// Obtain geometries from hashtable and save as array.
		PgJvxSrc[] geomArr = null;
		// The tree returned by parseVrml is not read here; the geometries come from m_geometries,
		// which each set parser fills as it finishes. So when parseVrml stops on an error and
		// returns null, geometries completed before the error are still returned. Hashtable
		// enumeration order is unspecified, so the array order need not follow the file order.
		if (m_geometries.size() > 0) {
			geomArr = new PgJvxSrc[m_geometries.size()];
			int i = 0;
			Enumeration ns = m_geometries.elements();
			while (ns.hasMoreElements() == true) 
				geomArr[i++] = (PgJvxSrc)ns.nextElement();
		}
		// The VRML 1.0 lists and the mode flag are reset only when 1.0 mode was on, because only
		// then are they assigned.
		m_namedItems = null;
		m_geometries = null;
		if (m_bVRML_1_MODE == true) {
			m_vertex = null;
			m_color = null;
			m_normal = null;
			m_element = null;
			m_bVRML_1_MODE = false;
		}
		return geomArr;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static String parseTexImage(StreamTokenizer st) throws IOException {
		// Expects the token layout ImageTexture { url "name" }: the four reads step over the
		// brace, the word url and the opening quote, and stop on the file name, which is one word
		// token because '.', '/' and the digits are word characters. The last two reads consume
		// the closing quote and brace. Any node other than the three named ones throws, and that
		// aborts the whole parse.
		st.nextToken();
		if (("ImageTexture").equals(st.sval)) {
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			String filename = st.sval;
			st.nextToken();
			st.nextToken();
			return filename;
		} else if (("MovieTexture").equals(st.sval)) {
			PsDebug.warning("movie texture not supported yet.");
			return null;
		} else if (("PixelTexture").equals(st.sval)) {
			PsDebug.warning("pixel texture not supported yet.");
			return null;
		} else 
			throw new IOException("failed parsing texture image");
	}
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseColorSet(StreamTokenizer st) throws IOException {
		Hashtable colorInfo = new Hashtable();
		// The read before parseColorArray consumes the opening brace, and the read at the end
		// consumes the closing one; an empty color list gives null.
		st.nextToken();
		if (("Color").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
		Object colorObj = parseColorArray(st);
		if (colorObj == null)
			return null;
		// save as global for child geometry.
		if (m_bVRML_1_MODE == true) {
			// In 1.0 mode the set parsers take their colors from m_color rather than from their
			// own fields, so the list is kept there.
			m_color = (Color[])colorObj;
		}
		colorInfo.put("color", colorObj);
		st.nextToken();
		return colorInfo;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseIndexedLineSet(String geomName, StreamTokenizer st) throws IOException {
		// Builds a POLYGON_SET geometry from an IndexedLineSet node in two stages: fields are read
		// in any order until parseWord meets a non-word token, normally the closing brace; then
		// the collected arrays are checked and handed to the geometry. A DEF name becomes the
		// geometry name and its key in m_geometries.
		Hashtable geometry = new Hashtable();
		PgJvxSrc geom = new PgJvxSrc();
		if (geomName != null) {
			geom.setName(geomName);
		}
		geom.setType(PgGeometryIf.POLYGON_SET);
		geom.showEdges(true);
		geom.showPolygons(true);
		// The first read takes the node name pushed back by parseSFNode and checks it; the second
		// consumes the opening brace.
		st.nextToken();
		if (("IndexedLineSet").equals(st.sval) == false) throw new IOException(st.toString());
		
		st.nextToken();
		java.awt.Color[] vCol = null;
		PdVector[] vertex = null;
		PiVector[] colorIndex = null;
		boolean isColorPerVertex = true;
		PiVector[] coordIndex = null;
		String key;

		// Each branch consumes the whole value of its field, so the next parseWord lands on the
		// next field name or on the closing brace.
		while ((key = parseWord(st)) != null) {
			if (key.equals("coord")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vertex = (PdVector[])vrmlObj.get("point");
			} else if (key.equals("coordIndex")) {
				coordIndex = parseElementArray(st);
			} else if (key.equals("color")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vCol = (java.awt.Color[])vrmlObj.get("color");
			} else if (key.equals("colorPerVertex")) {
					String colorPerVertex = parseWord(st);
					if (colorPerVertex != null) isColorPerVertex = colorPerVertex.equalsIgnoreCase("true");
			} else if (key.equals("colorIndex")) {
					// colorPerVertex must appear before colorIndex to select the flat single-list
					// form of one index per polyline. The list length is the polyline count if
					// coordIndex came first, otherwise 1000.
					if (isColorPerVertex == false) {
						colorIndex = PiVector.realloc(null, 1);
						int nodeSize = 1000;
						if (coordIndex != null)
							nodeSize = coordIndex.length;
						// These two reads consume the brackets around the flat list. Example: with
						// three polylines already read and colorIndex [ 2 0 1 ], parseIntegerArray
						// reads exactly three numbers into colorIndex[0].
						st.nextToken();
						colorIndex[0] = parseIntegerArray(st, nodeSize);
						st.nextToken();
					} else {
						colorIndex = parseElementArray(st);
					} 
			} else {
				// The field name is pushed back because parseUnknown reads it again, for its
				// warning, before skipping the bracketed value.
				st.pushBack();
				parseUnknown(st);
			}
		}
		// Finishing parsing set geometry.
		// Read coord3 data:
		if (m_bVRML_1_MODE == true) {
			// In 1.0 mode the node's own coord and color fields are ignored in favor of the static
			// lists of the most recent Coordinate3 and Color nodes. Colors are matched by count,
			// vertices first: 4 vertices, 2 polylines and 2 colors give polygon colors, while 3
			// colors give only a warning.
			if (m_vertex != null) {			
				geom.setNumVertices(m_vertex.length);
				geom.setVertices(m_vertex);
			}
			if (coordIndex != null) {
				geom.setNumPolygons(coordIndex.length);
				geom.setPolygons(coordIndex);
			} else
				PsDebug.warning("missing polygon array in IndexedFaceSet");
			if (m_color != null) {
				int colorSize = m_color.length;
				if (colorSize == geom.getNumVertices()) {
					geom.setVertexColors(m_color);
					geom.showVertexColors(true);
				} else if (colorSize == geom.getNumPolygons()) {
					geom.setPolygonColors(m_color);
					geom.showPolygonColors(true);
				} else
					PsDebug.warning("length of color and vertex/polygon arrays differ");
			} else {
				// Without explicit colors, the last diffuseColor parsed anywhere before this node
				// in the stream becomes the global color.
				if (m_colorDiffuse != null)
					geom.setGlobalPolygonColor(m_colorDiffuse);
			}			
		} else {
			// Read vertex data:
			if (vertex != null) {
				geom.setNumVertices(vertex.length);
				geom.setVertices(vertex);
			} else
				PsDebug.warning("missing vertex array");
	
			if (coordIndex != null) {			
				geom.setNumPolygons(coordIndex.length);
				geom.setPolygons(coordIndex);
			} else
				PsDebug.warning("missing polygon array");
	
			if (vCol != null) {
				int numPolygons = geom.getNumPolygons();
				// Per-polyline colors: with a colorIndex, polyline i takes vCol[colorIndex[0][i]]
				// after the first numPolygons indices are checked against the color count; without
				// one, the colors are handed over in order.
				if (isColorPerVertex == false) {
					if (colorIndex != null) {
						if ((colorIndex[0] != null) && (colorIndex[0].getSize() >= numPolygons)
							&& isIndexInRange(colorIndex[0], numPolygons, vCol.length)) {
							// Color per polygon, hand over polygon colors
							java.awt.Color[] polygonColors = new java.awt.Color[numPolygons];
							for (int i = 0; i<numPolygons; i++) 
								polygonColors[i] = vCol[colorIndex[0].m_data[i]];
							geom.setPolygonColors(polygonColors);
							geom.showPolygonColors(true);
						} else
							PsDebug.warning("colorIndex array smaller than polygon array");							
					} else {
						geom.setPolygonColors(vCol);
						geom.showPolygonColors(true);
					}
				} else {
					// read Smooth element color, through coordIndex when there is no colorIndex.
					if (colorIndex == null)
						colorIndex = coordIndex;
					// The range check covers each of the first numPolygons index lists completely,
					// so no color lookup below can go out of bounds.
					if (colorIndex != null) {
						if ((colorIndex.length >= numPolygons)
							&& isIndexInRange(colorIndex, numPolygons, vCol.length)) {
							// Each polyline gets the average of its indexed colors, scaled to
							// 0..1. Example: indices (0,1) with colors (255,0,0) and (0,0,255) sum
							// to red 255 and blue 255, each divided by 2*255, giving (0.5, 0,
							// 0.5).
							java.awt.Color[] polygonColors = new java.awt.Color[numPolygons];
							for (int i = 0; i<numPolygons; i++) {
								// average vertex colors
								float red = 0.f;
								float blue = 0.f;
								float green = 0.f;
								int size = colorIndex[i].getSize();
								for (int j=0; j<size; j++) {
									red += (float)vCol[colorIndex[i].m_data[j]].getRed();
									green += (float)vCol[colorIndex[i].m_data[j]].getGreen();
									blue += (float)vCol[colorIndex[i].m_data[j]].getBlue();
								}
								polygonColors[i] = new java.awt.Color(red/(size*255), green/(size*255), blue/(size*255));
							}
							geom.setPolygonColors(polygonColors);
							geom.showPolygonColors(true);
						} else
							PsDebug.warning("colorIndex array smaller than element array");
					} else {
							// With neither colorIndex nor coordIndex, the colors are taken in
							// order as polygon colors.
							geom.setPolygonColors(vCol);
							geom.showPolygonColors(true);
					}
				}
			} else {
				if (m_colorDiffuse != null)
					geom.setGlobalPolygonColor(m_colorDiffuse);
			}
		}
		
		// A later geometry registered under the same name replaces this one in the result of
		// parse.
		m_geometries.put(geom.getName(), geom);
		geometry.put("geometry", geom);
		return geometry;
	}

   ///////////////////////////////////////////////////////////////
   //	read geometries from an open buffered reader stream.
   //  The stream will not be closed afterwards.
	public PgJvxSrc[] read( BufferedReader reader ) {
		if( reader==null ) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		PgJvxSrc[] geomArr = parse(reader);
		// parse returns null both for a bad header and when no geometry was produced, so both
		// cases end here with a warning.
		if( geomArr==null ) {
			PsDebug.warning("error when parsing reader");
			return null;
		}
		return geomArr;
	}

   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseMFNode( StreamTokenizer st ) throws IOException {	
		// Reads a field value that is either one node or a bracketed list of nodes; bracketBalance
		// counts open brackets, so the method returns when the list closes. Each child is stored
		// under its vrmlType entry, so of two children of the same type only the later remains.
		int bracketBalance = 0;
		Hashtable mfHash = new Hashtable();
		for( ; ; ) {
			switch( st.nextToken() ) {

				case StreamTokenizer.TT_WORD:
					st.pushBack();
					Hashtable sfObj = parseSFNode(st);
					if( sfObj!=null ) {
						mfHash.put((String)sfObj.get("vrmlType"), sfObj);
					}
					// A single node outside of brackets ends the field.
					if( bracketBalance==0 ) return mfHash;
					break;
				case '[':
					bracketBalance++;
					break;
				case ']':
					bracketBalance--;
					if( bracketBalance==0 ) return mfHash;
					break;
				// Any other token, such as a brace, ends the parse with an exception.
				default:
					throw new IOException(st.toString());
			}
		}
	}
   ///////////////////////////////////////////////////////////////
   //
   protected static void createIdxCoord(StringBuffer sb, String opener, PiVector[] data) {
		// Writes one index list per line, each ended by -1. Within a list a line break follows
		// every eleventh index unless it is the last one: for 13 indices, j = 10 is followed by a
		// newline, so the second line holds indices 11 and 12 and then -1.
		sb.append(opener);
		for (int i = 0; i < data.length; i++) {
			int[] currElement = data[i].m_data;
			for (int j = 0; j < currElement.length; j++) {
				sb.append(currElement[j]);
				// Avoiding to large line length.
				sb.append((j<currElement.length-1)&&(j%11==10)?StrNL:StrSpace);
			}
			sb.append(StrNegOne);
		 	// No comma follows the last list; VRML treats commas as whitespace, so they do not
		 	// change the values read.
		 	sb.append(i<data.length-1?",":"");
			sb.append(StrNL);
		}
		sb.append(Str1Bracket);
   }
	public PgJvxSrc[][] getAnimations() { return m_animArr; } 

	public PvDisplayOption getDisplayOption() { return null; }

	public void setDisplayOption(PvDisplayOption disp) { } 
   ///////////////////////////////////////////////////////////////
   //
	public void setAnimation(boolean anim) 
	{ m_bIsAnimation = anim; } 
	
	
   ///////////////////////////////////////////////////////////////
   //
   protected static void drawVertices(StringBuffer sb, PgJvxSrc _geom) {
      // noColors is true exactly when there are no vertex colors; the color list is written only
      // when it is false.
      boolean noColors = _geom.getVertexColors() != null ? false : true;
      sb.append(Shape);
      // The appearance comes before the geometry, which the reader needs to apply it.
      createDiffuseColor(sb, _geom.getGlobalVertexColor());
      sb.append(Geometry);
      sb.append(PointSet);
      createCoord(sb, _geom.getDimOfVertices(), _geom.getVertices());
      if (noColors == false)
			createColors(sb, _geom.getNumVertices(), _geom.getVertexColors());
      // The two closing braces end the PointSet and the Shape.
      sb.append(Str1CBracket);
      sb.append(Str1CBracket);
   }
   ///////////////////////////////////////////////////////////////
   //
   public boolean write(Writer w, PgJvxSrc[] _data)
             throws IOException {
            
        
      // Nothing is written unless the array is non-empty and its first entry is present; later
      // null entries are skipped by both loops, createVRMLdesc returning null for them.
      if (_data != null && _data.length != 0 && _data[0] != null) {
            
			// Header lines start with #, so parse reads them as comments.
			w.write(ID);
			w.write("# Produced with JavaView v." 
					+ PsConfig.getVersion() + "\n");
			w.write("# JavaView is " + PsConfig.getCopyright() +
			", " + PsConfig.getHomepage()+ "\n");
			w.write("# by " + PsConfig.getAuthors() + "\n");
			w.write("#     File Format = WRL\n");
			w.write("#     Date        = " + new Date().toString() + 
			"\n#\n");
	
			for (int i = 0; i < _data.length; i++) {
				if (_data[i] != null) {
					w.write("#     Geometry    = " + _data[i].getName()
							+ "\n");
					w.write("#     Number of Vertices = " + _data[i].getNumVertices() + "\n");
					// Polygon and element sets are the types the line-set and face-set parsers assign.
					if (_data[i].getType() == PgGeometryIf.POLYGON_SET) {
						w.write("#     Number of Polygons = " + _data[i].getNumPolygons() + "\n");
					}
					if (_data[i].getType() == PgGeometryIf.ELEMENT_SET) {
						w.write("#     Number of Elements = " + _data[i].getNumElements() + "\n");
					}
				}
			}
			w.write("#\n# End of Header\n");
			
			// All geometries go into one Group; Str1Bracket and Str1CBracket after the loop close
			// its children list and the Group itself.
			w.write(Group);
			
			for ( int i = 0 ; i < _data.length ; i++ ) {
				String desc = createVRMLdesc(_data[i]);
				if (desc != null) w.write(desc);
			}
			w.write(Str1Bracket);
			w.write(Str1CBracket);
		} else {
			PsDebug.warning("missing geometry");
			return false;
		} 
        return true;
    }
    
   ///////////////////////////////////////////////////////////////
   //
	public boolean load( BufferedReader is) {
		// Keeps the result for getGeometries; false means no geometry was read, whether from a
		// missing reader, a bad header or an empty result.
		m_geomArr = read( is);
		if( m_geomArr == null) return false;
		else		 	 return true;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseTextureCoordinate(StreamTokenizer st) throws IOException {
		Hashtable texture = new Hashtable();
		// Parses TextureCoordinate { point [ u v, ... ] }: the second read consumes the opening
		// brace, the points are read as 2-tuples, and the last read consumes the closing brace. An
		// empty point list gives null, which makes the enclosing face set parser return null.
		st.nextToken();
		if (("TextureCoordinate").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
		PdVector[] vertex = parseVertexArray(st, 2);
		if (vertex == null)
			return null;
		texture.put("point", vertex);
		st.nextToken();
		return texture;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static PiVector parsePiVector(StreamTokenizer st, int maxLength) throws IOException {
		// Reads one index list of a field such as coordIndex up to its -1 terminator, which is a
		// single word token because '-' is a word character. The vector is sized to the count
		// read: 0 1 2 -1 gives length 3. A non-word token before -1, normally the closing bracket,
		// gives null, which is how parseElementArray knows the field has ended.
		PiVector vector = new PiVector(maxLength);
		try {
			int index = 0;
			while (st.nextToken() == StreamTokenizer.TT_WORD) {
				int currentElement = Integer.parseInt(st.sval);
				if (currentElement == -1) {
					vector.setSize(index);
					return vector;
				} else {
					vector.setEntry(index++, currentElement);
				}
			} 
		} catch (NumberFormatException e) {
			// A token that is not an integer also gives null, and so also ends the enclosing list
			// in parseElementArray.
			PsDebug.warning("wrong format in integer string = " + st.sval);
			return null;
		}
		return null;
	}
	///////////////////////////////////////////////////////////////
   //
	private static  Double parseDouble(StreamTokenizer st) throws IOException {
		// Consumes one token; the value is boxed so that a non-word token can be reported as null,
		// and the conversion is left to PgLoader.parseDouble.
		if (st.nextToken() != StreamTokenizer.TT_WORD)
			return null;
		return new Double(jv.loader.PgLoader.parseDouble(st.sval));
	}
	///////////////////////////////////////////////////////////////
   //
	private static  Integer parseInteger(StreamTokenizer st) throws IOException {
		// Consumes one token and gives null for a non-word token or for text Integer.parseInt
		// rejects, such as 1.5.
		if (st.nextToken() != StreamTokenizer.TT_WORD)
			return null;
		try {
			return new Integer(Integer.parseInt(st.sval));
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in integer string = " + st.sval);
			return null;
		}
	}
	///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseTransform(StreamTokenizer st) throws IOException {
		// Collects the fields of a Transform node and, when any of center, rotation, scale,
		// scaleOrientation or translation was read, a 4x4 matrix for them. Unlike most node
		// parsers it counts braces itself and returns when the brace opened after the node name
		// closes; children go through parseMFNode, which consumes their brackets.
		Hashtable transform = new Hashtable();
		st.nextToken();
		if (("Transform").equals(st.sval) == false) throw new IOException(st.toString());
		
		int bracketBalance = 0;
		PdVector center = null;
		PdVector rotation = null;
		PdVector scale = null;
		PdVector scaleOrientation = null;
		PdVector translation = null;
		PdVector bboxCenter = null;
		PdVector bboxSize = null;
		boolean hasTransform = false;
		
		PdMatrix my_center = null;
		PdMatrix my_minus_center = null;
		PdMatrix my_rotation = null;
		PdMatrix my_scale = null;
		PdMatrix my_scaleOrientation = null;
		PdMatrix my_minus_scaleOrientation = null;
		PdMatrix my_translation = null;

		String key;

		for( ; ; ) {
			switch( st.nextToken() ) {
				case StreamTokenizer.TT_WORD:
					key = st.sval;
					if (key.equals("children")) {
						Hashtable childrenObj = parseMFNode(st);
						if (childrenObj != null) transform.put("children", childrenObj);
					} else if (key.equals("center")) {
							center = parsePdVector(st, 3);
							if (center != null) {
								transform.put("center", center);
								my_center = jv.vecmath.PuReflect.translate(center);
								// center is replaced by a negated copy only after its translation
								// is built, so the vector stored under center keeps its parsed
								// sign.
								center = PdVector.copyNew(center);
								center.multScalar(-1.0);
								my_minus_center = jv.vecmath.PuReflect.translate(center);
								hasTransform = true;
							}
					} else if (key.equals("rotation")) {
							rotation = parsePdVector(st, 4);
							if (rotation != null) {
								transform.put("rotation", rotation);
								// The fourth parsed value is passed as the angle, following VRML's
								// x y z angle order.
								my_rotation = jv.vecmath.PuReflect.rotateLine(new PdVector(3), rotation, rotation.getEntry(3));
								hasTransform = true;
							}
					} else if (key.equals("scale")) {
							scale = parsePdVector(st, 3);
							if (scale != null) {
								my_scale = jv.vecmath.PuReflect.scale(scale);
								transform.put("scale", scale);
								hasTransform = true;
							}
					} else if (key.equals("scaleOrientation")) {
							scaleOrientation = parsePdVector(st, 4);
							if (scaleOrientation != null) {
								transform.put("scaleOrientation", scaleOrientation);
								my_scaleOrientation = jv.vecmath.PuReflect.rotateLine(new PdVector(3), scaleOrientation, scaleOrientation.getEntry(3));
								// The inverse orientation uses the same axis with the negated
								// angle.
								my_minus_scaleOrientation = jv.vecmath.PuReflect.rotateLine(new PdVector(3), scaleOrientation, -scaleOrientation.getEntry(3));
								hasTransform = true;
							}
					} else if (key.equals("translation")) {
							translation = parsePdVector(st, 3);
							if (translation != null) {
								transform.put("translation", translation);
								my_translation = jv.vecmath.PuReflect.translate(translation);
								hasTransform = true;
							}
					} else if (key.equals("bboxCenter")) {
							// Bounding box fields are stored but do not enter the matrix.
							bboxCenter = parsePdVector(st, 3);
							if (bboxCenter != null) {
								transform.put("bboxCenter", bboxCenter);
							}
					} else if (key.equals("bboxSize")) {
							bboxSize = parsePdVector(st, 3);
							if (bboxSize != null) {
								transform.put("bboxSize", bboxSize);
							}
					}
					// Other field names are passed over; their value tokens then come through this
					// switch as further words, and any braces among them are counted.
					break;
				case '{' :
					bracketBalance++;
					break;
				case '}' :
					bracketBalance--;
					if (bracketBalance == 0) {
						// The factors are multiplied in from the one acting first on a point to
						// the one acting last: shift the center to the origin, undo
						// scaleOrientation, scale, redo scaleOrientation, rotate, shift back,
						// translate, the composition VRML defines for Transform. Fields that are
						// absent are skipped, so with only a translation the matrix is that
						// translation.
						if (hasTransform == true) {
							PdMatrix matrix = new PdMatrix(4);
							matrix.setIdentity();
							if (center != null)				matrix.leftMult(my_minus_center);
							if (scaleOrientation != null)	matrix.leftMult(my_minus_scaleOrientation);
							if (scale != null)				matrix.leftMult(my_scale);
							if (scaleOrientation != null)	matrix.leftMult(my_scaleOrientation);
							if (rotation != null)			matrix.leftMult(my_rotation);
							if (center != null)				matrix.leftMult(my_center);
							if (translation != null)		matrix.leftMult(my_translation);
							transform.put("transform", matrix);
						}
						return transform;
					}
					break;
				default :
					// Any other token, such as a bracket outside children, ends the parse with an
					// exception.
					throw new IOException(st.toString());
			}
		} 
	}

	public PgGeometryIf[] getSpecializedGeometries() {
		return null;
	}
  ///////////////////////////////////////////////////////////////
   //
	private static PiVector parseIntegerArray(StreamTokenizer st, int nodeSize) throws IOException {
		// Reads exactly nodeSize numbers without looking for a -1 terminator; a non-word token
		// before that many are read, such as the closing bracket of a shorter list, gives null.
		// Example: nodeSize 3 and [ 4 5 6 ] gives (4,5,6) and leaves the bracket for the caller.
		PiVector vector = new PiVector(nodeSize);
		try {
			for (int i=0; i<nodeSize; i++) {
				if(st.nextToken() != StreamTokenizer.TT_WORD) 
					return null;
	
				vector.setEntry(i, Integer.parseInt(st.sval));
			}
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in integer string = " + st.sval);
			return null;
		}
		return vector;
	}
	private static java.awt.Color[] parseColorArray(StreamTokenizer st) throws IOException {
		// Expects color [ r g b, ... ]: the second read consumes the opening bracket, and
		// parseColor ends the loop on the closing one, which it consumes. An empty list gives
		// null.
		st.nextToken();
		if (("color").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();

		Vector colorVector = new Vector();
		Object colorObj = null;

		while ((colorObj = parseColor(st)) != null) {
				colorVector.addElement(colorObj);
		}
		java.awt.Color[] colorArr = null;
		int vecSize = colorVector.size();
		if (vecSize != 0) {
				colorArr = new java.awt.Color[vecSize];
				for (int i=0; i < vecSize; i++)
					colorArr[i] = (java.awt.Color)colorVector.elementAt(i);
		}
		return colorArr;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseIndexedFaceSet(String geomName, StreamTokenizer st) throws IOException {
		// Builds an ELEMENT_SET geometry from an IndexedFaceSet node in the same two stages as the
		// line set parser: fields in any order until the closing brace, then size and index
		// checks. Beyond the line set handling, per-vertex colors give both face and vertex
		// colors, and normals and texture coordinates are attached.
		Hashtable geometry = new Hashtable();
		PgJvxSrc geom = new PgJvxSrc();
		if (geomName != null) {
			geom.setName(geomName);
		}
		geom.setType(PgGeometryIf.ELEMENT_SET);
		st.nextToken();
		if (("IndexedFaceSet").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();

		java.awt.Color[] vCol = null;
		PdVector[] vertex = null;
		PdVector[] vNorm = null;
		PdVector[] vTexture = null;
		PiVector[] colorIndex = null;
		boolean isColorPerVertex = true;
		PiVector[] coordIndex = null;
		PiVector[] normalIndex = null;
		boolean isNormalPerVertex = true;
		PiVector[] textureIndex = null;

		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("coord")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vertex = (PdVector[])vrmlObj.get("point");
			} else if (key.equals("coordIndex")) {
				coordIndex = parseElementArray(st);
			} else if (key.equals("color")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vCol = (java.awt.Color[])vrmlObj.get("color");
			} else if (key.equals("colorPerVertex")) {
				String colorPerVertex = parseWord(st);
				if (colorPerVertex != null)
					isColorPerVertex = colorPerVertex.equalsIgnoreCase("true");
			} else if (key.equals("colorIndex")) {
					// The flat form with one index per face is chosen only when colorPerVertex
					// FALSE came earlier in the node, as in the line set parser.
					if (isColorPerVertex == false) {
						colorIndex = PiVector.realloc(null, 1);
						int nodeSize = 1000;
						if (coordIndex != null)
							nodeSize = coordIndex.length;
						st.nextToken();
						colorIndex[0] = parseIntegerArray(st, nodeSize);
						st.nextToken();
					} else {
						colorIndex = parseElementArray(st);
					} 
			} else if (key.equals("normal")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vNorm = (PdVector[])vrmlObj.get("vector");
			} else if (key.equals("normalPerVertex")) {
				String normalPerVertex = parseWord(st);
				if (normalPerVertex != null)
					isNormalPerVertex = normalPerVertex.equalsIgnoreCase("true");
			} else if (key.equals("normalIndex")) {
					// With normalPerVertex FALSE the list is one flat run of one index per face,
					// sized like the flat colorIndex: the face count if coordIndex came first,
					// otherwise 1000.
					if (isNormalPerVertex == false) {
							normalIndex = PiVector.realloc(null, 1);
							int nodeSize = 1000;
							if (coordIndex != null)
									nodeSize = coordIndex.length;
							st.nextToken();
							normalIndex[0] = parseIntegerArray(st, nodeSize);
							st.nextToken();
					} else {
						normalIndex = parseElementArray(st);
					} 
			} else if (key.equals("texCoord")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vTexture = (PdVector[])vrmlObj.get("point");
				// When the texCoord node or its points are missing, the face set is abandoned with
				// null and never registered in m_geometries.
				if (vTexture == null)
					return null;
			} else if (key.equals("texCoordIndex")) {
				textureIndex = parseElementArray(st);
			} else if (key.equals("ccw")) {
				// The values of ccw, convex, creaseAngle and solid are read and discarded, so they
				// are not taken as field names.
				parseWord(st);
			} else if (key.equals("convex")) {
				parseWord(st);
			} else if (key.equals("creaseAngle")) {
				parseDouble(st);
			} else if (key.equals("solid")) {
				parseWord(st);
			} else {
				st.pushBack();
				parseUnknown(st);
			}
		}
	
		// Finishing parsing set geometry.
		// Read coord3 data:
		if (m_bVRML_1_MODE == true) {
			// In 1.0 mode the static lists of the most recent Coordinate3, Color and Normal nodes
			// are used, and colors and normals are matched by count to vertices first, then faces.
			// Example: 8 vertices, 6 faces and 6 colors give face colors.
			if (m_vertex != null) {			
				geom.setNumVertices(m_vertex.length);
				geom.setVertices(m_vertex);
			}
			if (coordIndex != null) {
				geom.setNumElements(coordIndex.length);
				geom.setElements(coordIndex);
			} else
				PsDebug.warning("missing element array in IndexedFaceSet");
			if (m_color != null) {
				int colorSize = m_color.length;
				if (colorSize == geom.getNumVertices()) {
					geom.setVertexColors(m_color);
					geom.showVertexColors(true);
				} else if (colorSize == geom.getNumElements()) {
					geom.setElementColors(m_color);
					geom.showElementColors(true);
				} else
					PsDebug.warning("length of color and vertex/element arrays differ");
			} else {
				if (m_colorDiffuse != null)
					geom.setGlobalElementColor(m_colorDiffuse);
			}			
			if (m_normal != null) {
				int normSize = m_normal.length;
				if (normSize == geom.getNumVertices()) {
						geom.setVertexNormals(m_normal);
				} else if (normSize == geom.getNumElements()) {
						geom.setElementNormals(m_normal);
				} else
					PsDebug.warning("length of normal and vertex/element arrays differ");
			}
		} else {
			// Read vertex data:
			if (vertex != null) {
				geom.setNumVertices(vertex.length);
				geom.setVertices(vertex);
			} else
				PsDebug.warning("missing vertex array");
	
			if (coordIndex != null) {			
				geom.setNumElements(coordIndex.length);
				geom.setElements(coordIndex);
				// Edges are switched off for face sets that have faces; the line set parser
				// switches them on.
				geom.showEdges(false);
			} else
				PsDebug.warning("missing element array");
	
			if (vCol != null) {
				int numElements = geom.getNumElements();
				// Face colors: with a flat colorIndex, face i takes vCol[colorIndex[0][i]];
				// without one, the colors are handed over in order.
				if (isColorPerVertex == false) {
					if (colorIndex != null) {
						if ((colorIndex[0] != null) && (colorIndex[0].getSize() >= numElements)
							&& isIndexInRange(colorIndex[0], numElements, vCol.length)) {
							// Color per element, hand over element colors
							java.awt.Color[] elementColors = new java.awt.Color[numElements];
							for (int i = 0; i<numElements; i++) {
								elementColors[i] = vCol[colorIndex[0].m_data[i]];
							}
							geom.setElementColors(elementColors);
							geom.showElementColors(true);
						} else {
							PsDebug.warning("colorIndex array smaller than element array");
						}
					} else {
						geom.setElementColors(vCol);
						geom.showElementColors(true);
					}
				} else {
					// read Smooth element color.
					PiVector[] smoothIndex;
					// Per-vertex color indices come from colorIndex, or from coordIndex when there
					// is none. Each face gets the average of its indexed colors, and each vertex
					// the average of the colors indexed at it across all faces, with counter
					// holding how often it was indexed.
					if (colorIndex != null)
						smoothIndex = colorIndex;
					else 
						smoothIndex = coordIndex;
					int numVertices = geom.getNumVertices();
					// Indices must be below both the vertex count and the color count, since each
					// one picks a color and also addresses the vertexColorSum and counter slots of
					// a vertex.
					if ((smoothIndex != null) && (smoothIndex.length >= numElements)
						&& isIndexInRange(smoothIndex, numElements, Math.min(numVertices, vCol.length))) {
						PdVector[] vertexColorSum = PdVector.realloc(null, numVertices, 3);
						int[] counter = new int[numVertices];
						java.awt.Color[] elementColors = new java.awt.Color[numElements];
						float[] cSum = new float[3];
						int[] cRGB = new int[3];
						for (int i = 0; i < numElements; i++) {
							int j = 0;
							do {
								cSum[j] = 0;
							} while(++j < 3);
							
							int vertex_idx;
					
							int size = smoothIndex[i].getSize();
							for (j = 0; j < size; j++) {
								vertex_idx = smoothIndex[i].m_data[j];
								counter[vertex_idx]++; // for every vertex access increase counter
								int rgb = vCol[vertex_idx].getRGB();
								// getRGB packs the color as 0xAARRGGBB, so shifting by 16, 8 and 0
								// and masking with 0xff gives red, green and blue in 0..255.
								cRGB[0] = (rgb>>16) & 0xff;
								cRGB[1] = (rgb>>8) & 0xff;
								cRGB[2] = rgb & 0xff;
					
								for(int k = 0; k < 3; k++) {
									vertexColorSum[vertex_idx].m_data[k]+=(double)cRGB[k];
									cSum[k]+=(float)cRGB[k];
								}
							} // for each vertex index
					
							for(j = 0; j < 3; j++) {
								// Example: a triangle with colors (255,0,0), (255,0,0) and
								// (0,0,255) sums to (510,0,255); dividing by 3*255 gives about
								// (0.667, 0, 0.333).
								cSum[j] /= (size*255);
							}
							elementColors[i] = new java.awt.Color(cSum[0], cSum[1], cSum[2]);
					
						} // for each element
						
						geom.setElementColors(elementColors);
						geom.showElementColors(true);

						java.awt.Color[] vertexColors = new java.awt.Color[numVertices];
						for (int i = 0; i < numVertices; i++) {
							// Vertices never indexed keep a null color. Example: a vertex indexed
							// twice with red 255 sums to 510 and is scaled by 1/(255*2) to 1.0.
							if (counter[i] != 0)
							{
								vertexColorSum[i].multScalar(1./(255.*counter[i]));
								vertexColors[i] =
								 new java.awt.Color(
									(float)vertexColorSum[i].m_data[0],
									(float)vertexColorSum[i].m_data[1],
									(float)vertexColorSum[i].m_data[2]);
							}
						}
						geom.setVertexColors(vertexColors);
					} else {
						PsDebug.warning("colorIndex array smaller than vertex array");
					}
					// With exactly one color per vertex, the raw color list is set as the vertex
					// colors again after the averaged ones, and vertex colors are shown.
					if (vCol.length == numVertices) {
						geom.setVertexColors(vCol);
						geom.showVertexColors(true);
					}
				}
			} else {
				if (m_colorDiffuse != null)
					geom.setGlobalElementColor(m_colorDiffuse);
			}
	
			if (vNorm != null) {
				int numElements = geom.getNumElements();
				// Per-face normals: with a flat normalIndex, face i gets the values of
				// vNorm[normalIndex[0][i]]. Without any index list the normals are handed over in
				// order, whether or not normalPerVertex is set.
				if (isNormalPerVertex == false) {
					if (normalIndex != null) {
							if ((normalIndex[0] != null) && (normalIndex[0].getSize() >= numElements)
								&& isIndexInRange(normalIndex[0], numElements, vNorm.length)) {
									PdVector[] elementNormals = PdVector.realloc(null, numElements, 3);
									for (int i = 0; i < numElements; i++) {
											elementNormals[i].copyArray(vNorm[normalIndex[0].m_data[i]]);
									}
									geom.setElementNormals(elementNormals);
							} else
								PsDebug.warning("normalIndex array smaller than element array");
					} else {
							geom.setElementNormals(vNorm);
					}
				} else {
					// Per-vertex normals with an index list become one normal per face: the
					// indexed normals are added and the sum is normalized. Example: (1,0,0) and
					// (0,1,0) sum to (1,1,0), normalized to about (0.707, 0.707, 0).
					if (normalIndex != null) {
							if ((normalIndex.length >= numElements)
								&& isIndexInRange(normalIndex, numElements, vNorm.length)) {
									PdVector[] elementNormals = PdVector.realloc(null, numElements, 3);
									for (int i = 0; i < numElements; i++) { 
											int size = normalIndex[i].getSize();
											for (int j=0; j<size; j++) {
												elementNormals[i].add(vNorm[normalIndex[i].m_data[j]]);
											}
											elementNormals[i].normalize();
									}
									geom.setElementNormals(elementNormals);
							} else
								PsDebug.warning("normalIndex array smaller than element array");
					} else {
							geom.setElementNormals(vNorm);
					}
			}
			} // end read normals
	
			if (vTexture != null) {
				// Add texture data to the geometries
				int numVertices = geom.getNumVertices();
				int numElements = geom.getNumElements();
				// Without texCoordIndex the coordinates are taken per vertex and need at least one
				// per vertex. With it, each face gets its own array of the coordinates its index
				// list names, holding the same PdVector objects as vTexture.
				if (textureIndex == null) {
					if (vTexture.length >= numVertices) {
						geom.setVertexTextures(vTexture);
						geom.showVertexTexture(true);
					} else {
						PsDebug.warning("texCoord array smaller than number of vertices.");
					}
				} else {
					if ((textureIndex.length >= numElements)
						&& isIndexInRange(textureIndex, numElements, vTexture.length)) {
						PdVector[][] elementTextures = new PdVector[numElements][];
						for (int i = 0; i < numElements; i++) {
							int size = textureIndex[i].getSize();
							elementTextures[i] = new PdVector[size];
							for (int j = 0; j < size; j++) { 
									elementTextures[i][j] = vTexture[textureIndex[i].m_data[j]];
							}
						}
						geom.setElementTextures(elementTextures);
						geom.showElementTexture(true);
					} else {
						PsDebug.warning("texCoordIndex array smaller than element array");
					}
				}
			}
		}
		// Registration happens only after all fields are handled, so the early null returns above
		// leave no entry in m_geometries.
		m_geometries.put(geom.getName(), geom);
		geometry.put("geometry", geom);
		return geometry;
	}
	private static Hashtable parsePointSet(String geomName, StreamTokenizer st) throws IOException {
		// Builds a POINT_SET geometry from coord and color fields, skipping other fields with
		// parseUnknown. Colors are used when there are at least as many as vertices, and a shorter
		// list only gives a warning. With no color list at all, the last emissiveColor parsed in
		// the stream, or failing that the last diffuseColor, becomes the global color.
		Hashtable geometry = new Hashtable();
		PgJvxSrc geom = new PgJvxSrc();
		if (geomName != null) {
			geom.setName(geomName);
		}
		geom.setType(PgGeometryIf.POINT_SET);
		geom.showVertices(true);
		st.nextToken();
		if (("PointSet").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
		java.awt.Color[] vCol = null;
		PdVector[] vertex = null;
		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("coord")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vertex = (PdVector[])vrmlObj.get("point");
			} else if (key.equals("color")) {
				Hashtable vrmlObj = parseSFNode(st);
				if (vrmlObj == null)
					return null;
				vCol = (java.awt.Color[])vrmlObj.get("color");
			} else {
				st.pushBack();
				parseUnknown(st);
			}
		}

		// Finishing parsing set geometry.
		if (m_bVRML_1_MODE == true) {
			// In 1.0 mode the static lists of the most recent Coordinate3 and Color nodes replace
			// whatever the node itself held.
			vertex = m_vertex;
			vCol = m_color;
		}
		if (vertex != null) {
			geom.setNumVertices(vertex.length);
			geom.setVertices(vertex);
		} else
			PsDebug.warning("missing vertex array");

		if (vCol != null) {
			if (vCol.length < geom.getNumVertices()) {
					PsDebug.warning("color array smaller than vertex array");
			} else {
					geom.setVertexColors(vCol);
					geom.showVertexColors(true);
			}
		} else {
			if (m_colorEmissive != null) {
				geom.setGlobalPolygonColor(m_colorEmissive);
			} else if (m_colorDiffuse != null)
				geom.setGlobalPolygonColor(m_colorDiffuse);
		}
		m_geometries.put(geom.getName(), geom);
		geometry.put("geometry", geom);
		return geometry;
	}
	private static Hashtable parseMaterial(StreamTokenizer st) throws IOException {
		// Reads the fields of a VRML 2.0 Material into a table until the closing brace; only
		// diffuseColor and emissiveColor also take effect outside that table.
		Hashtable material = new Hashtable();
		if (m_bVRML_1_MODE == true) {
			PsDebug.warning("material of Vrml 1.0 is ignored");
			// parseUnknown reads the Material name, which parseSFNode pushed back, and then skips
			// the braced body.
			parseUnknown(st);
			return material;
		}
		st.nextToken();
		if (("Material").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
		String key;
		while ((key = parseWord(st)) != null) {
			if (key.equals("ambientIntensity")) {
				material.put("ambientIntensity", parseDouble(st));
			} else if (key.equals("diffuseColor")) {
				// Diffuse and emissive colors are kept in static fields and applied to every later
				// geometry of the stream that has no colors of its own. Within a Shape, the
				// appearance must come before the geometry to affect it.
				m_colorDiffuse = parseColor(st);
				material.put("diffuseColor", m_colorDiffuse);
			} else if (key.equals("emissiveColor")) {
				m_colorEmissive = parseColor(st);
				material.put("emissiveColor", m_colorEmissive);
			} else if (key.equals("shininess")) {
				material.put("shininess", parseDouble(st));
			} else if (key.equals("specularColor")) {
				material.put("specularColor", parseColor(st));
			} else if (key.equals("transparency")) {
				material.put("transparency", parseDouble(st));
			}
		}
		return material;
	}
   ///////////////////////////////////////////////////////////////
   //
   protected static void createColors(StringBuffer sb, int numColors, java.awt.Color[] colorList) {
      // Writes numColors entries, each red, green and blue as fractions of 255, so 128 becomes
      // 0.5019608. When colorList is shorter than numColors, the last color read is repeated for
      // the remaining entries. A null entry, or an empty list, is written as 1 1 1.
      java.awt.Color currentColor = null;
      sb.append(Colors);
		for (int i = 0; i < numColors; i++) {
			if (i < colorList.length) currentColor = colorList[i];
			if (currentColor == null) {
					sb.append(Str3One);
			} else {
					sb.append(currentColor.getRed()/255.f);
					sb.append(StrSpace);
					sb.append(currentColor.getGreen()/255.f);
					sb.append(StrSpace);
					sb.append(currentColor.getBlue()/255.f);
			}
			// Commas follow only the entries before the last list element; as VRML treats commas
			// as whitespace, the values read the same either way.
			sb.append((i<colorList.length-1)?",":"");
				sb.append(StrNL);
		}
		sb.append(Str1Bracket);
      // Closes the color list and the Color node opened by Colors.
      sb.append(Str1CBracket);
   }
   ///////////////////////////////////////////////////////////////
   //
	private static String parseWord(StreamTokenizer st) throws IOException {
		// The token is consumed even when it is not a word, so a loop that ends on null has
		// already read the closing brace or bracket that stopped it.
		if (st.nextToken() != StreamTokenizer.TT_WORD)
			return null;
		return st.sval;
	}

   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseUnknown(StreamTokenizer st) throws IOException {
		// Skips a node or field value whose parsing is not implemented. The first read takes its
		// name, which the callers push back. Braces and brackets are then counted alike, and the
		// method returns null once a closing one brings the count back to zero, or at end of
		// stream, with a warning if some were still open.
		int bracketBalance = 0;
		st.nextToken();
		if( st.sval != null )
			PsDebug.warning("parsing not implemented of identifier = " + st.sval);
		for( ; ; ) {
			switch( st.nextToken() ) {
				case StreamTokenizer.TT_EOF:
					if( bracketBalance != 0 )
						PsDebug.warning("numOpenNodes = " + bracketBalance + "\n\tnum of lines  = " + st.lineno());
					return null;
				case '{' :
				case '[' :
					bracketBalance++;
					break;
				case '}' :
				case ']' :
					bracketBalance--;
					if( bracketBalance == 0 ) return null;
					break;
			} 
		}
	}
	
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseVrml( StreamTokenizer st, Hashtable vrmlHash ) {	
		// The passed table is not read; a new one is built here. Top-level nodes are stored by
		// vrmlType, a later node of the same type replacing an earlier one.
		vrmlHash = new Hashtable();
		try {
			for( ; ; ) {
				switch( st.nextToken() ) {
					case StreamTokenizer.TT_EOF:
						return vrmlHash;
					case StreamTokenizer.TT_WORD:
						st.pushBack();
						Hashtable vrmlObj = parseSFNode(st);
						if( vrmlObj!=null ) {
							String type = (String)vrmlObj.get("vrmlType");
							if( type != null ) {
								vrmlHash.put(type, vrmlObj);
							} else { 
								PsDebug.warning("missing vrml type.");
							}
						}
						break;
					default:
						// Any non-word token at the top level, such as a stray brace, stops the
						// parse.
						throw new IOException(st.toString());
				}
			}
		} catch( IOException ioE ) {
			// Parse errors from all the nested parsers surface here as IOException and end the
			// parse; parse still collects the geometries registered before the error.
			PsDebug.warning(ioE,"Parsing broke abnormally"+"\n\tIOException thrown e = "+ioE);
			return null;
		}
	}
	public void setGeometryOption(BitSet opt) {}

	public boolean isEnabledOptimization(){ return false; }

   ///////////////////////////////////////////////////////////////
   //
	private static PdVector[] parseVertexArray(StreamTokenizer st, int numTuples) throws IOException {
		PdVector[] vData = null;
		// Expects point [ ... ] or vector [ ... ], the field names of Coordinate,
		// TextureCoordinate and Normal. The read after the name consumes the opening bracket, and
		// tuples of numTuples values are read until parsePdVector meets the closing bracket. An
		// empty list gives null.
		st.nextToken();
		String elementID = st.sval;
		if( elementID!=null && (elementID.equals("point") || elementID.equals("vector") )) { 
			st.nextToken();
			Vector vertexVector = new Vector();
			Object vertexObj = null;
			while ((vertexObj = parsePdVector(st, numTuples)) != null) {
				vertexVector.addElement(vertexObj);
			}
			int vecSize = vertexVector.size();
			if (vecSize != 0) {
				vData = new PdVector[vecSize];
				for (int i=0; i < vecSize; i++) {
					vData[i] = (PdVector)vertexVector.elementAt(i);
				}
			}
		} else {
			throw new IOException(st.toString());
		}
		return vData;
	}

	private static PiVector[] parseElementArray(StreamTokenizer st) throws IOException {
		// Reads index lists of the form [ a b c -1, d e f g -1 ] into one PiVector per list, each
		// created with size maxIntSize; a list is kept only if it ends with -1. The closing
		// bracket ends the loop through parsePiVector's null. With no complete list the result is
		// null, which the set parsers treat as a missing field.
		int maxIntSize = 4;
		Vector elementVector = new Vector();
		Object elementObj = null;
		st.nextToken(); // starting bracket
		while ((elementObj = parsePiVector(st, maxIntSize)) != null) {
				elementVector.addElement(elementObj);
		}
		PiVector[] eData = null;
		int vecSize = elementVector.size();
		if (vecSize == 0) {
				return null;
		}
		else {
				eData = new PiVector[vecSize];
				for (int i=0; i <vecSize; i++) {
					eData[i] = (PiVector)elementVector.elementAt(i);
				}
		}
		return eData;
	}

	private static boolean isIndexInRange(PiVector index, int num, int bound) {
		// True when the first num entries all lie in [0, bound); with bound 4, the entries (0,3,4)
		// fail on 4. The vector must hold at least num entries, which the set parsers check first.
		for (int i = 0; i < num; i++) {
			if ((index.m_data[i] < 0) || (index.m_data[i] >= bound))
				return false;
		}
		return true;
	}

	private static boolean isIndexInRange(PiVector[] index, int num, int bound) {
		// Checks every entry of each of the first num lists, a null list counting as out of range;
		// index must hold at least num lists, which the callers check before calling.
		for (int i = 0; i < num; i++) {
			if ((index[i] == null) || !isIndexInRange(index[i], index[i].getSize(), bound))
				return false;
		}
		return true;
	}
	
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseAppearance(StreamTokenizer st) throws IOException {
		Hashtable appearanceNode = new Hashtable();
		// Reads material and texture fields until the closing brace. material goes through
		// parseSFNode to parseMaterial, which records the diffuse and emissive colors statically;
		// texture gives the image file name that parseShape later attaches to the geometry.
		// textureTransform is skipped, and any other field ends the parse with an exception.
		st.nextToken();
		if (("Appearance").equals(st.sval) == false) throw new IOException(st.toString());
	
		st.nextToken();
		String key;
		while ((key = parseWord(st)) != null) {
				Object appearance = null;
				if (key.equals("material")) {
					appearance = parseSFNode(st);
					// A missing material or an unsupported texture kind aborts the whole parse.
					if (appearance == null)
						throw new IOException();
					else
						appearanceNode.put("material", appearance);
				} else if (key.equals("texture")) {
					appearance = parseTexImage(st);
					if (appearance == null)
						throw new IOException();
					else 
						appearanceNode.put("texImage", appearance);
				} else if (key.equals("textureTransform")) {
					parseUnknown(st);
				} else {
					throw new IOException(st.toString());
				}
			}
		return appearanceNode;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseNormal(StreamTokenizer st) throws IOException {
		Hashtable normalNode = new Hashtable();
		// Parses Normal { vector [ x y z, ... ] } and consumes both braces; in 1.0 mode the list
		// is also kept in m_normal for the face sets that follow.
		st.nextToken();
		if (("Normal").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();

		PdVector[] data = null;

		data = parseVertexArray(st, 3);
		if (data == null)
				return null;
		if (m_bVRML_1_MODE == true) {
			m_normal = data;
		}

		normalNode.put("vector", data);

		st.nextToken();
		return normalNode;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static String parseString(StreamTokenizer st) throws IOException {
		// Gives text only while '"' is a quote character, as parseWorldInfo arranges; the token
		// type is then '"' and sval holds the text between the quotes. Any other token is consumed
		// and gives null.
		if (st.nextToken() != '"')
				return null;
		return st.sval;
	}
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseCoordinate(StreamTokenizer st) throws IOException {
		Hashtable coord3Node = new Hashtable();
		// Accepts both Coordinate and the 1.0 name Coordinate3 and reads point [ ... ] between
		// braces; in 1.0 mode the points are also kept in m_vertex for the set nodes that follow.
		st.nextToken();
		if ((("Coordinate").equals(st.sval) != true) &&
			(("Coordinate3").equals(st.sval) != true)) throw new IOException(st.toString());
		st.nextToken();
	
		PdVector[] vData = null;
	
		vData = parseVertexArray(st, 3);
		if (vData == null)
				return null;
		if (m_bVRML_1_MODE == true) {
			m_vertex = vData;
		}
		coord3Node.put("point", vData);
	
		st.nextToken();
		return coord3Node;
	}
	
   ///////////////////////////////////////////////////////////////
   //
	private static void appendColor(StringBuffer sb, java.awt.Color color) {
		// A null color is written as white, 1 1 1; otherwise each component is a fraction of 255.
		if (color == null) {
				sb.append(Str3One);
		} else {
				sb.append(color.getRed()/255.f);
				sb.append(StrSpace);
				sb.append(color.getGreen()/255.f);
				sb.append(StrSpace);
				sb.append(color.getBlue()/255.f);
		}
		sb.append(StrNL);
	}
   ///////////////////////////////////////////////////////////////
   //
   protected static void createDiffuseColor(StringBuffer sb, java.awt.Color color) {
		// Writes a complete appearance field: App opens Appearance and Material, and Str2CBracket
		// closes both. Example: red gives diffuseColor 1.0 0.0 0.0.
		sb.append(App);
		sb.append(Diff);
		appendColor(sb, color);
		sb.append(Str2CBracket);
	}
	///////////////////////////////////////////////////////////////
	//
   protected static void createEmissiveColor(StringBuffer sb, java.awt.Color color) {
		sb.append(App);
		sb.append(Emiss);
		appendColor(sb, color);
		sb.append(Str2CBracket);
	}
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseShape(StreamTokenizer st) throws IOException {
		// Reads appearance and geometry fields until the closing brace, and anything else aborts
		// the parse. The texture file name is attached to the geometry only when appearance came
		// first, because the lookup runs while the geometry field is read.
		Hashtable shapeT = new Hashtable();
		st.nextToken();
		if (("Shape").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
		String key;
		while ((key = parseWord(st)) != null) {
			Hashtable vrmlObj = null;
			if (key.equals("appearance")) {
					vrmlObj = parseSFNode(st);
					if (vrmlObj == null)
						throw new IOException("failed parsing appearance");
					else 
						shapeT.put("appearance", vrmlObj);
			} else if (key.equals("geometry")) {
				vrmlObj = parseSFNode(st);
				// A geometry node that could not be parsed is left out of the shape without an
				// error.
				if (vrmlObj != null) {
					// Set appearance data.
					Hashtable appHash = (Hashtable)shapeT.get("appearance");
					if (appHash != null) {
						String texImage = (String)appHash.get("texImage");
						if (texImage != null) {
							PgJvxSrc geom = (PgJvxSrc)vrmlObj.get("geometry");
							if (geom != null) {
								geom.setTextureImageName(texImage);
							}
						}
					}
					shapeT.put("geometry", vrmlObj);
				}
			} else {
				throw new IOException(st.toString());
			}
		}
		return shapeT;
	}

	protected static void createCoord(StringBuffer sb, int dim, PdVector[] data) {
		// Writes each vertex as three float values, filling missing coordinates with zeros:
		// dimension 2 with (1.5, 2) gives 1.5 2.0 0, dimension 0 gives 0 0 0, and coordinates
		// beyond the third are not written. Each later dimension check sits inside the else of the
		// earlier one.
		sb.append(Coord);
		sb.append(Point);
		for (int i = 0; i < data.length; i++) {
			double[] currElement = data[i].m_data;
			if (dim < 1) sb.append(Str3Zero);
			else {
					sb.append((float)currElement[0]);
					sb.append(StrSpace);
			if (dim < 2) sb.append(Str2Zero);
			else {
					sb.append((float)currElement[1]);
					sb.append(StrSpace);
			if (dim < 3) sb.append(Str1Zero);
			else {
						sb.append((float)currElement[2]);
			}
		}
	}
		sb.append(i<data.length-1?",":"");
		sb.append(StrNL);
	}
	sb.append(Str1Bracket);
	sb.append(Str1CBracket);
	}
   ///////////////////////////////////////////////////////////////
   //
	protected static String createVRMLdesc(PgJvxSrc _geom) {
		// Picks one node type per geometry: faces give an IndexedFaceSet, otherwise polylines an
		// IndexedLineSet, otherwise a PointSet.
		if (_geom == null) return null;
		StringBuffer sb = new StringBuffer("");
		if (_geom.getNumElements() != 0)
				drawElements(sb, _geom );
		else {
				if (_geom.getNumPolygons() != 0)
					drawPolygons(sb, _geom );
				else
					drawVertices(sb, _geom);
		}
		return sb.toString();
	}
   ///////////////////////////////////////////////////////////////
   //
	public PgJvxSrc[] getGeometries() { return m_geomArr; } 

   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseSwitch(StreamTokenizer st) throws IOException {	
		// Reads choice as a node list and whichChoice as an integer. Any other field name is taken
		// to be followed by one node, stored under choice_0, choice_1 and so on in order of
		// appearance. The loop ends on the closing brace.
		Hashtable switchTable = new Hashtable();
		st.nextToken();
		if (("Switch").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
		String key;
		int count = 0;
		while ((key = parseWord(st)) != null) {
			Hashtable vrmlObj = null;
			if( key.equals("choice") ) {
				switchTable.put("choice", parseMFNode(st));
			} else if( key.equals("whichChoice") ) {
				switchTable.put("whichChoice", parseInteger(st));
			} else {
				vrmlObj = parseSFNode(st);
				if( vrmlObj!=null ) {
					switchTable.put("choice_"+(count++), vrmlObj);
				}
			}
		}
		return switchTable;
	}	

   ///////////////////////////////////////////////////////////////
   //
   protected static void drawElements(StringBuffer sb, PgJvxSrc _geom) {
      // Writes an IndexedFaceSet with solid FALSE; vertex colors, when present, come before
      // coordIndex.
      sb.append(Shape);
      createDiffuseColor(sb, _geom.getGlobalElementColor());
      sb.append(Geometry);
      sb.append(IdxFS);

      sb.append(Solid);
      sb.append(FALSE);

      createCoord(sb, _geom.getDimOfVertices(), _geom.getVertices());

		if (_geom.getVertexColors() != null)
			createColors(sb, _geom.getNumVertices(), _geom.getVertexColors());

		createIdxCoord(sb, CoordIdx, _geom.getElements());

		// Face colors are written with colorPerVertex FALSE only when face colors are shown and
		// smooth face colors are not; for smooth face colors only the flag TRUE is written, with
		// no face color list.
		if (_geom.isShowingElementColors() || _geom.isShowingSmoothElementColors()) {
			sb.append(ColorPV);
			if (_geom.isShowingSmoothElementColors() == false) {
				sb.append(FALSE);
				createColors(sb, _geom.getNumElements(), _geom.getElementColors());
			} else 
				sb.append(TRUE);
		}
		sb.append(Str1CBracket);
		sb.append(Str1CBracket);
   }
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseSeparator(StreamTokenizer st) throws IOException {	
		// Reads the children of a VRML 1.0 Separator, keyed by vrmlType, until a non-word token,
		// normally the closing brace, which is consumed. renderCulling has its value skipped;
		// every other word is pushed back so that parseSFNode reads it as a node name.
		Hashtable separatorTable = new Hashtable();
		st.nextToken();
		if (("Separator").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
		String key;
		while (st.nextToken() != StreamTokenizer.TT_EOF) {
			key = st.sval;
			if( key == null ) return separatorTable;
			Hashtable vrmlObj = null;
			if( key.equals("renderCulling") ) {
				parseWord(st);
			} else {
				st.pushBack();
				vrmlObj = parseSFNode(st);
				if( vrmlObj!=null ) {
					String type = (String)vrmlObj.get("vrmlType");
					if( type != null ) {
						separatorTable.put(type, vrmlObj);
					} else {
						PsDebug.warning("missing vrml type");
					}
				}
			}
		}
		return separatorTable;
	}	
	///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseSFNode( StreamTokenizer st ) throws IOException {	
		// Reads one node and dispatches on its type name. USE gives the table stored earlier under
		// that name, the same object, so no further geometry is created or registered. DEF reads
		// the name and then the type. The type token is pushed back so each sub-parser re-reads
		// and checks it; StreamTokenizer keeps only one pushed-back token, which is why the DEF
		// name is consumed first.
		Hashtable vrmlObj = null;
		String key = null;
		switch( st.nextToken() ) {

			case StreamTokenizer.TT_WORD :
				key = st.sval;
				String nodeIdentifier = null;
				if( key.equals("USE") ) {
					nodeIdentifier = parseWord(st);
					if( nodeIdentifier != null ) {
						vrmlObj = (Hashtable)m_namedItems.get(nodeIdentifier);
					}
					if( vrmlObj == null ) {
						PsDebug.warning("named node not found in hashtable, name = " + nodeIdentifier);
					}
					return vrmlObj;
				} else { 
					if( key.equals("DEF") ) {
						nodeIdentifier = parseWord(st);
						// Get one more token.
						st.nextToken();
						key = st.sval;
					}
					st.pushBack();
					if( key.equals("Appearance") ) {
						vrmlObj = parseAppearance(st);
					} else if( key.equals("Material") ) {
						vrmlObj = parseMaterial(st);
					} else if( key.equals("Shape") ) {
						vrmlObj = parseShape(st);
					} else if( key.equals("Switch") ) {
						vrmlObj = parseSwitch(st);
					} else if( key.equals("Group") ) {
						vrmlObj = parseGroup(st);
					} else if( key.equals("Transform") ) {
						vrmlObj = parseTransform(st);
					} else if( key.equals("Color") ) {
						vrmlObj = parseColorSet(st);
					} else if( key.equals("Coordinate") ) {
						vrmlObj = parseCoordinate(st);
					} else if( key.equals("Coordinate3") ) {
						vrmlObj = parseCoordinate(st);
					} else if( key.equals("Normal") ) {
						vrmlObj = parseNormal(st);
					} else if( key.equals("TextureCoordinate") ) {
						vrmlObj = parseTextureCoordinate(st);
					} else if( key.equals("Separator") ) {
						vrmlObj = parseSeparator(st);
					} else if( key.equals("WorldInfo") ) {
						vrmlObj = parseWorldInfo(st);
					} else if( key.equals("IndexedFaceSet") ) {
						vrmlObj = parseIndexedFaceSet(nodeIdentifier, st);
					} else if( key.equals("IndexedLineSet") ) {
						vrmlObj = parseIndexedLineSet(nodeIdentifier, st);
					} else if( key.equals("PointSet") ) {
						// PointSet returns here, so its table gets no vrmlType entry and its DEF
						// name is not entered in m_namedItems; the name still becomes the geometry
						// name.
						return parsePointSet(nodeIdentifier, st);
					} else {
						// Unknown node types are skipped and give null, which the callers pass
						// over.
						parseUnknown(st);
					}
					if( vrmlObj != null ) {
						// The type tag is the key that parseMFNode, parseVrml and parseSeparator
						// use; a DEF name registers the node for later USE, and a repeated name
						// replaces the earlier entry.
						vrmlObj.put("vrmlType", key);
						if( nodeIdentifier != null ) {
						 	m_namedItems.put(nodeIdentifier, vrmlObj);
						}
					}
				}
				break;		
			default:
				throw new IOException(st.toString());

		}
		return vrmlObj;
	}	

   ///////////////////////////////////////////////////////////////
   //
   protected static void drawPolygons(StringBuffer sb, PgJvxSrc _geom) {
      // noColors is true exactly when there are no polygon colors; colors are written only when it
      // is false.
      boolean noColors = _geom.getPolygonColors() != null ? false : true;
 
      sb.append(Shape);
      createDiffuseColor(sb, _geom.getGlobalPolygonColor());
      sb.append(Geometry);
      // Polyline colors are written one per polyline with colorPerVertex FALSE, the form
      // parseIndexedLineSet reads back as polygon colors.
      sb.append(IdxLS);

      createCoord(sb, _geom.getDimOfVertices(), _geom.getVertices());
      createIdxCoord(sb, CoordIdx, _geom.getPolygons());
      
      if (noColors == false) {
         sb.append(ColorPV);
         sb.append(FALSE);
         createColors(sb, 
         		_geom.getNumPolygons(), 
                     _geom.getPolygonColors());
		}
      sb.append(Str1CBracket);
      sb.append(Str1CBracket);
	}
   public boolean isAnimation() { return m_bIsAnimation; } 
   ///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseGroup(StreamTokenizer st) throws IOException {	
		Hashtable group = new Hashtable();
		// Reads children, bboxCenter, bboxSize and Separator fields until the closing brace. The
		// opening brace must follow Group directly, otherwise null is returned. A Separator is
		// pushed back so that parseSeparator can read and check its name.
		st.nextToken();
		if (("Group").equals(st.sval) == false) throw new IOException(st.toString());
		if (st.nextToken() != '{') return null; 
		String key = null;
		while ((key = parseWord(st)) != null) {
			Object descr = null;
			if (key.equals("children")) {
				descr = parseMFNode(st);
				group.put("children", descr);
			} else if (key.equals("bboxCenter")) {
					descr = parsePdVector(st, 3);
			if (descr != null)
					group.put("bboxCenter", descr);
			} else if (key.equals("bboxSize")) {
				descr = parsePdVector(st, 3);
				if (descr != null)
						group.put("bboxSize", descr);
			} else if (key.equals("Separator")) {
				st.pushBack();
				descr = parseSeparator(st);
				if (descr != null)
						group.put("Separator", descr);
			}
		}
		return group;
	}	
	///////////////////////////////////////////////////////////////
   //
	private static java.awt.Color parseColor(StreamTokenizer st) throws IOException {	
		// Reads three word tokens as red, green and blue in 0..1, the range the float Color
		// constructor requires. A non-word token before all three, normally the closing bracket of
		// a list, gives null and ends the list in parseColorArray.
		int size = 3;
		float colorVal[] = new float[size];
		for (int j = 0; j < size; j++) {
			if (st.nextToken() != StreamTokenizer.TT_WORD) return null;
				colorVal[j] = (float)jv.loader.PgLoader.parseDouble(st.sval);

		}
		return new java.awt.Color(colorVal[0], colorVal[1], colorVal[2]);
	}
	///////////////////////////////////////////////////////////////
   //
	private static PdVector parsePdVector(StreamTokenizer st, int size) throws IOException {
		// Returns null as soon as a non-word token comes before all size values are read.
		PdVector doubVal = new PdVector(size);
		// Example: with size 3, the tokens 1 2.5 -3 give (1, 2.5, -3).
		for (int j= 0; j < size; j++) {
			if (st.nextToken() != StreamTokenizer.TT_WORD)
				return null;
			doubVal.setEntry(j, jv.loader.PgLoader.parseDouble(st.sval));
		}
		return doubVal;
	}
	///////////////////////////////////////////////////////////////
   //
	private static Hashtable parseWorldInfo(StreamTokenizer st) throws IOException {	
		Hashtable worldInfo = new Hashtable();
		// Reads info, a bracketed list of strings joined with newlines, and title, a single
		// string; other field names are passed over. While it runs, '"' is a quote character so
		// that each string arrives as one token, and the final ordinaryChar call restores the
		// setting parse installed.
		st.nextToken();
		if (("WorldInfo").equals(st.sval) == false) throw new IOException(st.toString());
		st.nextToken();
	
		String key;
		st.quoteChar('"');

		while ((key = parseWord(st)) != null) {
			if (key.equals("info")) {
					// This read consumes the opening bracket; parseString's null on the closing
					// bracket ends the loop.
					st.nextToken(); // bracket
					// save info strings
					String infoStore = null;
					String infoObj;
					while ((infoObj = parseString(st)) != null) {
						if (infoStore == null) {
							infoStore = st.sval;
						} else
							infoStore += "\n" + st.sval;
					}
					if (infoStore != null)
						worldInfo.put("info", infoStore);
			} else if (key.equals("title")) {
					Object infoObj = parseString(st);
					if (infoObj != null)
						worldInfo.put("title", infoObj);					
			} 
		}
		st.ordinaryChar('"');
		return worldInfo;
	}


}
