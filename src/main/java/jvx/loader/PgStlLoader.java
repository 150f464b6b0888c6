package jvx.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

import jv.loader.PgLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class implements a STL reader and writer for the jview framework.
 * STL is a native textbased file format for most rapid prototyping machines.
 */

public class PgStlLoader implements PgLoaderIf {

			/** 
			 * Parameters
			 */

			/**
			 * current number of loaded vertices
			 */
  protected int			m_numVertices= 0;

			/**
			 * current number of loaded elements.
			 */
	protected int			m_numElements= 0;

			/**
			 * number of loaded element normals
			 */
	protected int			m_numElementNormals= 0;

			/**
			 * Vector of Vertices
			 */
	protected Vector		m_vVertex;

			/**
			 * dimension of elements
			 */
	protected	int			m_dimOfElements= -1;

			/**
			 * Vector of element indices.
			 */
	protected Vector	m_vElement;

			/**
			 * Vector of element normals
			 */
	protected Vector	m_vElementNormal;

			/**
			 * name of geometry
			 */
	protected	String		m_name;

			/**
			 * flag that marks whether the geometries are animations
			 * relates to disparity among geometry array and animation array
			 */
  protected boolean m_bIsAnimation = false;

 		/**
 		 * Array of animations.
 		 */
  protected PgJvxSrc[][] m_animArr;

  		/**
   	 * Array of geometries.
  	 */
  protected PgJvxSrc[] m_geomArr;




	////////////////////////////////////////////////////////////////
	//                                                            //
	//            P U B L I C     M E T H O D S                   //
	//                                                            //
	////////////////////////////////////////////////////////////////

	/**
	 * Geometry options are ignored by this loader.
	 */
  public void setGeometryOption(BitSet bsets) { }

	public boolean isEnabledOptimization() {
    return true;
  }


	////////////////////////////////////////////////////////////////
	//                                                            //
	//              P R O T E C T E D    M E T H O D S            //
	//                                                            //
	////////////////////////////////////////////////////////////////

	/**
	 * Parse content of reader and set up content of geometry respectively.
	 */
	protected boolean parse(BufferedReader reader) {
		/**
		 * Store indices of decomposed elements on the fly since we 
		 * do not know the current numVertices required for allocation.
		 * We assume numVertices per element is limited to 200.
		 */
		int indices[]= new int[200];
		int numIndices= 0;
		m_vVertex		= new Vector();
		m_vElement	= new Vector();
		m_vElementNormal= new Vector();
		StreamTokenizer st= new StreamTokenizer(reader);
		// Line ends must be reported so the name loops after solid and endsolid stop at the end of
		// their line.
		st.eolIsSignificant(true);
		// Digits, '.', '-' and '+' are first made ordinary to switch off the tokenizer's number
		// parsing, then declared word characters. Numbers therefore arrive as TT_WORD strings in
		// sval and are converted by PgLoader.parseDouble, keeping the exact text for exponents
		// such as 1.5e-3.
		st.ordinaryChars('/','/');
		st.ordinaryChars('_','_');
		st.ordinaryChar('-');
		st.ordinaryChar('+');
		st.ordinaryChar('.');
		st.ordinaryChars('0','0');
		st.ordinaryChars('1','9');
		st.wordChars('^','^');
		st.wordChars('&','&');
		st.wordChars('$','$');
		st.wordChars('(','(');
		st.wordChars(')',')');
		st.wordChars('~','~');
		st.wordChars('@','@');
		st.wordChars('-','-');
		st.wordChars('+','+');
		st.wordChars('*','*');
		st.wordChars('0','0');
		st.wordChars('1','9');
		st.wordChars('.','.');
		st.wordChars(',',',');
		st.wordChars(';',';');
		st.wordChars('_','_');
		st.wordChars(':',':');
		st.wordChars('_','_');
		st.commentChar('#');
		m_numVertices= 0;
		m_numElementNormals= 0;
		m_numElements= 0;
		boolean bFacet = false, bLoop= false;
		try {
			while(true) {
				switch (st.nextToken()) {
					case StreamTokenizer.TT_WORD : {
						// Vertices count only between "outer loop" and "endloop". Each one is
						// stored anew with the running count as its index, so shared corners are
						// never merged. Two triangles give the elements {0,1,2} and {3,4,5} and
						// six vertices, even if corners coincide.
						if (bLoop && "vertex".equals(st.sval)) {
							PdVector vec= new PdVector(3);
							int i=0; 
							do {
								st.nextToken();
								vec.m_data[i] = PgLoader.parseDouble(st.sval);
							} while ((++i)<3);
							m_vVertex.addElement(vec);
							indices[numIndices++]= m_numVertices++;
						} else if (bFacet && "normal".equals(st.sval)) {
							PdVector vec= new PdVector(3);
							int i=0; 
							do {
								st.nextToken();
								vec.m_data[i] = PgLoader.parseDouble(st.sval);
							} while ((++i)<3);
							m_vElementNormal.addElement(vec);
							m_numElementNormals++;
						} else if (!bFacet && "facet".equals(st.sval)) {
							// A second "facet" before endfacet is not matched here and falls
							// through to the unknown-token error.
							bFacet= true;
						} else if (bFacet && "endfacet".equals(st.sval)) {
							bFacet= false;
							// A facet without vertices is an error, and parse then returns false.
							// After it is caught, numIndices and the flags are not needed again.
							if (numIndices> 0) {
								m_numElements++;
								PiVector vec= new PiVector(numIndices);
								vec.copy(indices, numIndices);
								numIndices= 0;
								m_vElement.addElement(vec);
							} else {
								throw (new IOException("face with no vertex"));
							}
						} else if (bFacet && "outer".equals(st.sval)) {
							// Both "outer" and "loop" open the loop, so "outer loop" and a bare
							// "loop" are both accepted.
							bLoop= true;
						} else if (bFacet && "loop".equals(st.sval)) {
							bLoop= true;
						} else if (bFacet && "endloop".equals(st.sval)) {
							bLoop= false;
						} else if ("solid".equals(st.sval)) {
							if (st.nextToken() == StreamTokenizer.TT_EOL) st.pushBack();
							m_name= st.sval;
							// skip name until line end
							while ((st.nextToken() != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF)) {
								if (st.sval!=null) m_name+= " "+st.sval;
							}
						}	else if ("endsolid".equals(st.sval)) {
							// A name after endsolid replaces the one given after solid.
							if (st.nextToken() == StreamTokenizer.TT_EOL) st.pushBack();
							if (st.sval!=null) m_name= st.sval;
							// skip name until line end
							while ((st.nextToken() != StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF)) {
								if (st.sval!=null) m_name+= " "+st.sval;
							}
						}	else {
							throw (new IOException("Unknown token = "+st.sval));
						}
					} break;
					case StreamTokenizer.TT_EOL				: continue;
     			// End of input counts as success even inside an open facet. Vertices of a facet
     			// not closed by endfacet stay in the vertex list but form no element.
     			case StreamTokenizer.TT_EOF				: return true;
					// Any other token, such as a quoted string or a character like '/', aborts
					// parsing.
					default										: throw (new IOException("unknown token type = "+st.ttype));
				}
			}
		} catch (IOException e) {
			PsDebug.warning("Exception thrown = "+e.toString()+
				"\n\tparsing broke abnormally in line="+st.lineno()+
				",\n\treading st.sval="+st.sval+",\n\tst.ttype="+st.ttype);
			return false;
		} 
	}




	////////////////////////////////////////////////////////////////
	//                                                            //
	//                 L O A D E R    I N T E R F A C E           //
	//                                                            //
	////////////////////////////////////////////////////////////////

	// (see PgLoaderIf for explanation of overwritten abstract methods)

	/**
	 * Read geometry from the content of an ascii file reader with format given by
	 * reader identification.
	 * @param	reader		BufferedReader that contains a file.
	 * @return array of geometries.
	 */
	public PgJvxSrc[] read(BufferedReader reader) {
		if (reader==null) {
			PsDebug.warning("missing reader");
			return null;
		}
		if (this.parse(reader) == false) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		PgJvxSrc geom= new PgJvxSrc();
		// An empty or missing solid name leaves the geometry's default name.
		if (m_name!=null && !m_name.equals("")) geom.setName(m_name);
		geom.setType(PgGeometryIf.ELEMENT_SET);
		if (m_numVertices>0) {
			geom.setNumVertices(m_numVertices);
			PdVector[] vArr= geom.getVertices();
			int i= 0;
			for (Enumeration e= m_vVertex.elements(); e.hasMoreElements(); ) {
				vArr[i++]= (PdVector) e.nextElement();
			}
			// All vertices have three coordinates, so the first one gives the dimension.
			geom.setDimOfVertices(((PdVector)m_vVertex.elementAt(0)).getSize());
		}
		if (m_numElements>0) {
			geom.setNumElements(m_numElements);
			PiVector[] vArr= geom.getElements();
			int i= 0;
			for (Enumeration e= m_vElement.elements(); e.hasMoreElements(); ) {
				vArr[i++]= (PiVector) e.nextElement();
			}
			// Normals are attached only if every facet supplied one. Otherwise the i-th normal
			// could not be matched to the i-th element, so none are used.
			if (m_numElementNormals==m_numElements) {
				geom.assureElementNormals();
				PdVector[] nArr= geom.getElementNormals();
				i= 0;
				for (Enumeration e= m_vElementNormal.elements(); e.hasMoreElements(); ) {
					nArr[i++]= (PdVector) e.nextElement();
			}
			} else {
				PsDebug.warning("0!=numElementNormals="+m_numElementNormals+
						" != "+m_numElements+"=numElements");
			}
			geom.setDimOfElements(m_dimOfElements);
		}
		geom.assureNeighbours();
		geom.showEdges(true);
		geom.showElements(true);
		PgJvxSrc[] geomArr= new PgJvxSrc[1];
		geomArr[0]= geom;
		return geomArr;
	}

		/**
 		 * Getter-method for animations.
  	 *
  	 * @return 2D array of animations if available, null otherwise.
 		 */
  public PgJvxSrc[][] getAnimations() {
    return m_animArr;
  }

		/**
 		 * Get converted geometries (1D array).
 		 * 
 		 * @return 1D array of geometries.
 		 */
  public PgJvxSrc[] getGeometries() {
    return m_geomArr;
  }

		/**
 		 * Return supplied display options or null if there are none.
 		 */
  public PvDisplayOption getDisplayOption() {
    return null;
  }

		public void setDisplayOption( PvDisplayOption option ) {
	}

		/**
	 * If this is set to true, the loader assumes that the file contains 
	 * an animation with a set of geometries	that have the same 
	 * topological setup (i.e. the same type, number of elements, vertices etc.)
	 *
	 * @param	beAnimation			Is this file expected to be an animation?
	 */
  public void setAnimation(boolean beAnimation) {
    m_bIsAnimation = beAnimation;
  }

	/**
	 * Write geometry into a writer in stl format.
	 * @param		writer		Writer object where geometries are written into.
	 * @param		geomArr		array of geometry which is stored
	 * @return true on success.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		if (geomArr==null || geomArr.length==0 || geomArr[0]==null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		PgJvxSrc geom= null;
		int count= 0;
		// Only the first geometry with the type code that read assigns is written. All others in
		// the array are ignored.
		do {
			geom = geomArr[count];
			if (geom.getType()==PgGeometryIf.ELEMENT_SET) break;
			count++;
			if (count==geomArr.length) {
				PsDebug.warning("geometry array did not contain an element set, STL export failed.");
				return false;
			}
		} while (true);
		writer.write("solid "+geom.getName()+"\n");
		PdVector[] verticesArr= geom.getVertices();
		PiVector[] elementsArr= geom.getElements();
		PdVector[] normalsArr	= geom.getElementNormals();
		String pad1= "\t";
		String pad2= "\t\t";
		String pad3= "\t\t\t";
		int numElements= geom.getNumElements();
		for (int i= 0; i<numElements; i++) {
			writer.write(pad1+"facet");
			// A facet without a stored normal is written as a bare "facet" line.
			if (normalsArr!=null && normalsArr[i]!=null) {
				String str= PuString.toString(normalsArr[i].m_data, true, false);
				writer.write(" normal "+str);
			}
			writer.write("\n");
			writer.write(pad2+"outer loop\n");
			int size= elementsArr[i].getSize();
			for (int j=0; j<size; j++) {
				// Each facet writes the coordinates of its own vertices, so shared vertices are
				// repeated once per facet.
				String str= PuString.toString(verticesArr[elementsArr[i].m_data[j]].m_data, true, false);
				writer.write(pad3+"vertex "+str+"\n");
			}
			writer.write(pad2+"endloop\n");
			writer.write(pad1+"endfacet\n");
		}
		writer.write("endsolid "+geom.getName());
		return true;
	}
	
  /**
	 * Unified loading method of this loader class.
	 * @return true when a loading to the Loader's central data structure has
	 * succeeded, false if not
	 */
	public boolean load(BufferedReader reader) {
		// On failure m_geomArr becomes null, so getGeometries returns null afterwards.
		this.m_geomArr = this.read(reader);
		if (this.m_geomArr == null) {
			return (false);
		} else {
			return (true);
		}
	}
	
	  /**
		 * Returns whether the loader was set to expect an animation.
		 */
  public boolean isAnimation() {
    return m_bIsAnimation;
  }
  public PgGeometryIf[] getSpecializedGeometries() {
	  return null;
  }
}
