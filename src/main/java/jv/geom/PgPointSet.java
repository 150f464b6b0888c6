/*
 * Keeps a resizable list of vertex vectors plus optional per-vertex normals, texture coordinates
 * and colours, all index-aligned, so vertex i owns entry i of every array. setNumVertices and
 * removeVertices are the two places that resize these arrays together. Every removal path (single,
 * tagged, unused, merged) builds an index map for removeVertices. removeVertices also renumbers
 * the index vectors a subclass exposes through getIndexVectors. Vertex-based vector fields are
 * compacted along with the vertices. clone, setJvx and getJvx all go through copy, which clones
 * the vectors and rebuilds the vector fields to point at the new owner.
 */
package jv.geom;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

import jv.number.PdColor;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Set of points with optional normals, colours and texture coordinates. Tags of a vertex are kept in its vector. */
public class PgPointSet extends PgGeometry {
	/**
	 * Length of each vertex and normal vector; texture coordinates are allocated with length 2
	 * instead.
	 */
	protected int			m_dim;
	/**
	 * Count of live vertices; setNumVertices and removeVertices update it together with the
	 * per-vertex arrays.
	 */
	protected int			m_numVertices;
	protected PdVector[]	m_vertex			= new PdVector[0];
	/**
	 * Optional data, null when absent; when present, entry i belongs to vertex i and is resized
	 * and compacted with m_vertex.
	 */
	protected PdVector[]	m_vertexNormal;
	protected PdVector[]	m_vertexTexture;
	protected Image			m_textureImage;
	protected Color[]		m_vertexColor;
	protected Color			m_globalVertexColor	= Color.black;
	protected int			m_globalVertexSize	= 2;
	protected boolean		m_bShowVertices;
	protected boolean		m_bShowVertexColors;
	protected boolean		m_bShowVertexNormals;
	protected boolean		m_bShowVertexTexture;
	protected boolean		m_bShowVertexLabels;
	protected boolean		m_bShowVectorArrows;
	protected double		m_transparency;
	protected boolean		m_bShowTransparency;
	/**
	 * Holds PgVectorField objects; those with m_basedOn 0 carry one vector per vertex and are
	 * compacted by removeVertices.
	 */
	protected Vector		m_vectorField		= new Vector();
	protected PdMatrix		m_modelMatrix;

	/** Create an empty point set in a space of the given dimension. */
	public PgPointSet(int dim) {
		m_dim = dim;
	}
	/** Get the type, 30 for point sets. */
	public int getType() { return POINT_SET; }
	/** Get the dimension of the vertices. */
	public int getDimOfVertices() { return m_dim; }
	/** Set the dimension of the vertices; existing vertices keep their leading coordinates. */
	public void setDimOfVertices(int dim) {
		// The early return skips touching every vertex when nothing changes; only the first
		// m_numVertices vertex vectors are resized here.
		if (dim == m_dim)
			return;
		m_dim = dim;
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].setSize(dim);
	}
	/** Get the number of vertices. */
	public int getNumVertices() { return m_numVertices; }
	/** Set the number of vertices, keeping existing vertices with their normals, colours and textures. */
	public void setNumVertices(int num) {
		// Optional arrays are resized only when present, so an absent one stays null while
		// existing entries survive the realloc.
		m_vertex = PdVector.realloc(m_vertex, num, m_dim);
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, num, m_dim);
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, num, 2);
		if (m_vertexColor != null)
			m_vertexColor = PdColor.realloc(m_vertexColor, num);
		m_numVertices = num;
	}
	/** Get the number of vertices the arrays hold. */
	public int getMaxNumVertices() { return m_vertex.length; }
	/** Get the live array of vertices. */
	public PdVector[] getVertices() { return m_vertex; }
	/** Set the vertices by copying the given ones with their tags. */
	public void setVertices(PdVector[] vertex) {
		// setNumVertices makes room first, then each slot is replaced by a clone, so the caller's
		// vectors are not shared afterwards.
		setNumVertices(vertex.length);
		for (int i=0; i<vertex.length; i++)
			m_vertex[i] = (PdVector)vertex[i].clone();
	}
	/** Get a vertex. */
	public PdVector getVertex(int ind) { return m_vertex[ind]; }
	/** Set a vertex by copying the given one with its name. */
	public boolean setVertex(int ind, PdVector vertex) {
		m_vertex[ind].copy(vertex);
		m_vertex[ind].setName(vertex.getName());
		return true;
	}
	/** Set the coordinate of a vertex of a one-dimensional set. */
	public void setVertex(int ind, double value) {
		// Writes only the first coordinate; in a higher dimension the other coordinates keep their
		// values.
		m_vertex[ind].m_data[0] = value;
	}
	/** Append a copy of the vertex, return its index. */
	public int addVertex(PdVector vertex) {
		// The new slot and its optional data come from setNumVertices before the coordinates are
		// copied in.
		setNumVertices(m_numVertices+1);
		setVertex(m_numVertices-1, vertex);
		return m_numVertices-1;
	}
	/** Set a tag of a vertex. */
	public void setTagVertex(int ind, int tag) { m_vertex[ind].setTag(tag); }
	/** Clear a tag of a vertex. */
	public void clearTagVertex(int ind, int tag) { m_vertex[ind].clearTag(tag); }
	/** Does a vertex have the tag. */
	public boolean hasTagVertex(int ind, int tag) { return m_vertex[ind].hasTag(tag); }

	/** Remove a vertex; the following vertices move down by one. */
	public void removeVertex(int ind) {
		// Builds a shift map: for 4 vertices and ind 1 the loop gives {0,0,1,2}, the next line
		// makes it {0,-1,1,2}, and 3 vertices remain.
		int[] map = new int[m_numVertices];
		for (int i=0; i<m_numVertices; i++)
			map[i] = i < ind ? i : i-1;
		map[ind] = -1;
		removeVertices(map, m_numVertices-1);
	}
	/** Remove the vertices with tag 2. */
	public void removeMarkedVertices() {
		int[] map = new int[m_numVertices];
		int num = 0;
		for (int i=0; i<m_numVertices; i++)
			map[i] = hasTagVertex(i, 2) ? -1 : num++;
		// Skipping removeVertices when nothing is tagged leaves all arrays untouched.
		if (num < m_numVertices)
			removeVertices(map, num);
	}
	/** Get the number of vertices that no element or polygon uses; 0 for a plain point set. */
	public int getNumUnusedVertices() {
		int[] map = getUsedVertices();
		int num = 0;
		for (int i=0; map!=null && i<m_numVertices; i++)
			num += 1-map[i];
		return num;
	}
	/** Get 1 for each vertex that an element or polygon uses, else 0; null for a plain point set. */
	private int[] getUsedVertices() {
		PiVector[] ind = getIndexVectors();
		if (ind == null)
			return null;
		int[] map = new int[m_numVertices];
		// Every index stored in an index vector must lie in 0..m_numVertices-1 for this write; a
		// vertex used many times is still marked 1, not counted.
		for (int i=0; i<ind.length; i++)
			for (int k=0; k<ind[i].m_data.length; k++)
				map[ind[i].m_data[k]] = 1;
		return map;
	}
	/** Remove the vertices that no element or polygon uses; a plain point set keeps all. */
	public void removeUnusedVertices() {
		int[] map = getUsedVertices();
		if (map == null)
			return;
		int num = 0;
		for (int i=0; i<m_numVertices; i++)
			map[i] = map[i] == 1 ? num++ : -1;
		if (num < m_numVertices)
			removeVertices(map, num);
	}
	/** Get the index vectors that refer to the vertices, null for a plain point set. */
	protected PiVector[] getIndexVectors() { return null; }
	/**
	 * Move vertex i with its data to map[i], drop it when map[i] is -1, and renumber the index
	 * vectors. When several vertices go to one place, the one with the lowest index stays.
	 */
	protected void removeVertices(int[] map, int num) {
		// Every map value must be -1 or below num; each optional array is compacted only when
		// present, since compact returns null for null.
		m_vertex		= (PdVector[])compact(m_vertex, new PdVector[num], map);
		m_vertexNormal	= (PdVector[])compact(m_vertexNormal, new PdVector[num], map);
		m_vertexTexture	= (PdVector[])compact(m_vertexTexture, new PdVector[num], map);
		m_vertexColor	= (Color[])compact(m_vertexColor, new Color[num], map);
		// Only vertex-based fields share vertex indices; element-based fields keep their vectors
		// and length.
		for (int f=0; f<getNumVectorFields(); f++)
			if (getVectorField(f).m_basedOn == 0)
				getVectorField(f).m_vector = (PdVector[])compact(getVectorField(f).m_vector, new PdVector[num], map);
		m_numVertices = num;
		// For PgPolygonSet the returned array holds the polygon vectors themselves, so rewriting
		// entries renumbers the stored polygons; an index to a dropped vertex becomes -1.
		PiVector[] ind = getIndexVectors();
		for (int i=0; ind!=null && i<ind.length; i++)
			for (int k=0; k<ind[i].m_data.length; k++)
				ind[i].m_data[k] = map[ind[i].m_data[k]];
	}
	/** Put src[i] to dst[map[i]] where map[i] is not -1, the lowest i last; null for null. */
	static Object[] compact(Object[] src, Object[] dst, int[] map) {
		if (src == null)
			return null;
		// Walking from the end lets the lowest source index write last: with map {0,1,0}, src[2]
		// lands in dst[0] and is then overwritten by src[0]; slots no entry maps to stay null.
		for (int i=map.length-1; i>=0; i--)
			if (map[i] >= 0)
				dst[map[i]] = src[i];
		return dst;
	}

	/** Get the number of vector fields. */
	public int getNumVectorFields() { return m_vectorField.size(); }
	/** Get a vector field. */
	public PgVectorField getVectorField(int ind) { return (PgVectorField)m_vectorField.elementAt(ind); }
	/** Add a vector field. */
	public void addVectorField(PgVectorField field) { m_vectorField.addElement(field); }
	/** Remove a vector field. */
	public void removeVectorField(PgVectorField field) { m_vectorField.removeElement(field); }
	/** Remove all vector fields. */
	public void removeAllVectorFields() { m_vectorField.removeAllElements(); }
	/** Set the colour of the vectors of all vector fields. */
	public void setGlobalVectorColor(Color color) {
		for (int f=0; f<getNumVectorFields(); f++)
			getVectorField(f).setGlobalVectorColor(color);
	}
	/** Set the dimension of the vectors of all vector fields, keeping their leading entries. */
	public void setDimOfVectors(int dim) {
		for (int f=0; f<getNumVectorFields(); f++) {
			PgVectorField vf = getVectorField(f);
			vf.m_dim = dim;
			// Keeps each field's vector count and changes only the length of its vectors.
			vf.m_vector = PdVector.realloc(vf.m_vector, vf.m_vector.length, dim);
		}
	}

	/** Get the model matrix, null if none. */
	public PdMatrix getModelMatrix() { return m_modelMatrix; }
	/** Set the model matrix. */
	public void setModelMatrix(PdMatrix matrix) { m_modelMatrix = matrix; }

	/** Get the vertex normals, null if none. */
	public PdVector[] getVertexNormals() { return m_vertexNormal; }
	/** Set the vertex normals by copying. */
	public void setVertexNormals(PdVector[] normal) { m_vertexNormal = copyNew(normal, m_numVertices); }
	/** Allocate vertex normals if missing. */
	public void assureVertexNormals() {
		// Also reallocates when the length differs from m_numVertices, keeping the leading
		// normals.
		if (m_vertexNormal == null || m_vertexNormal.length != m_numVertices)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_numVertices, m_dim);
	}
	/** Are there vertex normals. */
	public boolean hasVertexNormals() { return m_vertexNormal != null; }
	/** Get a vertex normal. */
	public PdVector getVertexNormal(int ind) { return m_vertexNormal[ind]; }
	/** Set a vertex normal by copying. */
	public void setVertexNormal(int ind, PdVector normal) { m_vertexNormal[ind].copy(normal); }

	/** Get the vertex texture coordinates, null if none. */
	public PdVector[] getVertexTextures() { return m_vertexTexture; }
	/** Set the vertex texture coordinates by copying. */
	public void setVertexTextures(PdVector[] texture) { m_vertexTexture = copyNew(texture, m_numVertices); }
	/** Allocate vertex texture coordinates if missing. */
	public void assureVertexTextures() {
		if (m_vertexTexture == null || m_vertexTexture.length != m_numVertices)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_numVertices, 2);
	}
	/** Are there vertex texture coordinates. */
	public boolean hasVertexTextures() { return m_vertexTexture != null; }
	/** Get the texture coordinates of a vertex. */
	public PdVector getVertexTexture(int ind) { return m_vertexTexture[ind]; }
	/** Set the texture coordinates of a vertex by copying. */
	public void setVertexTexture(int ind, PdVector texture) { m_vertexTexture[ind].copy(texture); }
	/** Get the texture image, null if none. */
	public Image getTextureImage() { return m_textureImage; }
	/** Set the texture image, shared. */
	public void setTextureImage(Image image) { m_textureImage = image; }

	/** Get the vertex colours, null if none. */
	public Color[] getVertexColors() { return m_vertexColor; }
	/** Set the vertex colours by copying the array. */
	public void setVertexColors(Color[] color) { m_vertexColor = color==null ? null : PdColor.realloc(color, m_numVertices); }
	/** Allocate vertex colours if missing. */
	public void assureVertexColors() {
		if (m_vertexColor == null || m_vertexColor.length != m_numVertices)
			m_vertexColor = PdColor.realloc(m_vertexColor, m_numVertices);
	}
	/** Are there vertex colours. */
	public boolean hasVertexColors() { return m_vertexColor != null; }
	/** Get the colour of a vertex. */
	public Color getVertexColor(int ind) { return m_vertexColor[ind]; }
	/** Set the colour of a vertex, allocating vertex colours if missing. */
	public void setVertexColor(int ind, Color color) {
		// Allocates the array on first use, so a single colour can be set without an earlier
		// assureVertexColors.
		assureVertexColors();
		m_vertexColor[ind] = color;
	}
	/** Get the colour of vertices without own colour. */
	public Color getGlobalVertexColor() { return m_globalVertexColor; }
	/** Set the size of vertices in pixels. */
	public void setGlobalVertexSize(int size) { m_globalVertexSize = size; }

	/** Are vertices shown. */
	public boolean isShowingVertices() { return m_bShowVertices; }
	/** Show vertices. */
	public void showVertices(boolean flag) { m_bShowVertices = flag; }
	/** Show vertex colours. */
	public void showVertexColors(boolean flag) { m_bShowVertexColors = flag; }
	/** Show vertex normals. */
	public void showVertexNormals(boolean flag) { m_bShowVertexNormals = flag; }
	/** Show the vertex texture. */
	public void showVertexTexture(boolean flag) { m_bShowVertexTexture = flag; }
	/** Show vectors of vector fields with arrow heads. */
	public void showVectorArrows(boolean flag) { m_bShowVectorArrows = flag; }
	/** Show the indices of vertices. */
	public void showVertexLabels(boolean flag) { m_bShowVertexLabels = flag; }
	/** Get the transparency, 0 opaque to 1 invisible. */
	public double getTransparency() { return m_transparency; }
	/** Set the transparency, 0 opaque to 1 invisible. */
	public void setTransparency(double transparency) { m_transparency = transparency; }
	/** Is the transparency shown. */
	public boolean isShowingTransparency() { return m_bShowTransparency; }
	/** Show the transparency. */
	public void showTransparency(boolean flag) { m_bShowTransparency = flag; }

	/** Get the bounding box, the minimum and the maximum corner, null without vertices. */
	public PdVector[] getAmbientBounds() {
		if (m_numVertices == 0)
			return null;
		// Fresh vectors, filled from only the first m_numVertices vertices.
		PdVector[] bnd = {new PdVector(m_dim), new PdVector(m_dim)};
		PdVector.min(bnd[0], m_vertex, m_numVertices);
		PdVector.max(bnd[1], m_vertex, m_numVertices);
		return bnd;
	}
	/** Get the average of the vertices. */
	public PdVector getCenterOfGravity() {
		PdVector cog = new PdVector(m_dim);
		for (int i=0; i<m_numVertices; i++)
			cog.add(m_vertex[i]);
		// The guard leaves an empty set at the zero vector instead of dividing by zero; for (0,0)
		// and (2,4) the sum (2,4) times 1/2 gives (1,2).
		if (m_numVertices > 0)
			cog.multScalar(1./m_numVertices);
		return cog;
	}

	/** Fill this geometry from the data carrier of a loader. */
	public void setJvx(PgJvxSrc src) {
		// Delegates to copy, which takes vertex data only when the source is a PgPointSet.
		copy(src);
	}
	/** Get a data carrier holding this geometry, for writing. */
	public PgJvxSrc getJvx() {
		PgJvxSrc src = new PgJvxSrc();
		src.copy(this);
		// Takes the type from getType, so a subclass writes its own type without overriding this.
		src.setType(getType());
		return src;
	}

	/** Deep copy of the geometry. */
	public Object clone() {
		// super.clone shares every array with this; copy then swaps in cloned vertex, normal and
		// texture vectors and rebuilds the vector fields.
		PgPointSet geom = (PgPointSet)super.clone();
		geom.copy(this);
		return geom;
	}
	/** Copy the vertex data and display flags of another point set. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgPointSet))
			return;
		PgPointSet ps = (PgPointSet)object;
		m_dim					= ps.m_dim;
		m_numVertices			= ps.m_numVertices;
		// copyNew trims each array to the source's vertex count and clones every vector.
		m_vertex				= copyNew(ps.m_vertex, ps.m_numVertices);
		m_vertexNormal			= copyNew(ps.m_vertexNormal, ps.m_numVertices);
		m_vertexTexture			= copyNew(ps.m_vertexTexture, ps.m_numVertices);
		// The image object is shared, not copied.
		m_textureImage			= ps.m_textureImage;
		m_vertexColor			= ps.m_vertexColor==null ? null : PdColor.realloc(ps.m_vertexColor, ps.m_numVertices);
		m_globalVertexColor		= ps.m_globalVertexColor;
		m_globalVertexSize		= ps.m_globalVertexSize;
		m_bShowVertices			= ps.m_bShowVertices;
		m_bShowVertexColors		= ps.m_bShowVertexColors;
		m_bShowVertexNormals	= ps.m_bShowVertexNormals;
		m_bShowVertexTexture	= ps.m_bShowVertexTexture;
		m_bShowVertexLabels		= ps.m_bShowVertexLabels;
		m_transparency			= ps.m_transparency;
		m_bShowTransparency		= ps.m_bShowTransparency;
		// A fresh list avoids sharing field objects; each copy is re-pointed to this set because
		// PgVectorField.copy keeps the source's geometry.
		m_vectorField			= new Vector();
		for (int f=0; f<ps.getNumVectorFields(); f++) {
			PgVectorField vf = new PgVectorField(0);
			vf.copy(ps.getVectorField(f));
			vf.m_geometry = this;
			m_vectorField.addElement(vf);
		}
	}

	/** Deep copy of the first n vectors of an array, null for null. */
	protected static PdVector[] copyNew(PdVector[] src, int num) {
		if (src == null)
			return null;
		// A count beyond the array length is clamped so copying never reads past the end; null
		// entries stay null.
		num = Math.min(num, src.length);
		PdVector[] arr = new PdVector[num];
		for (int i=0; i<num; i++)
			arr[i] = src[i]==null ? null : (PdVector)src[i].clone();
		return arr;
	}
}
