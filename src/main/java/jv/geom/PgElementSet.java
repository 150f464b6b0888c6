/*
 * Keeps a polygon surface as index vectors into the vertices of PgPointSet, with optional normals,
 * colours and textures per element and a neighbour table derived from the elements when first
 * asked for. setNumElements and flipEdges drop m_neighbour, while removeMarkedElements and
 * fixBoundaries rebuild it. getNeighbours and assureNeighbours recreate it on demand, and
 * makeNeighbour also rebuilds the boundary curves. Edges are matched through edgeKey, which gives
 * both directions the same key. markBoundary marks boundary vertices with vertex tag 13 for
 * fixBoundaries and resetBoundaryNormals.
 */
package jv.geom;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jv.number.PdColor;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Surface made of polygonal elements. Neighbour k of element e lies across the edge
 * (e[k+1], e[k+2]) opposite its local vertex k; -1 marks a boundary edge.
 * Tags of an element are kept in its index vector.
 */
public class PgElementSet extends PgPointSet {
	/**
	 * -1 means the elements may have different numbers of vertices; it is the start value until
	 * set.
	 */
	protected int			m_dimOfElements		= -1;
	protected int			m_numElements;
	/**
	 * Length equals m_numElements after setNumElements and removeMarkedElements.
	 */
	protected PiVector[]	m_element			= new PiVector[0];
	/**
	 * Null until computed; setNumElements and flipEdges drop it so that getNeighbours builds it
	 * again.
	 */
	protected PiVector[]	m_neighbour;
	protected PdVector[]	m_elementNormal;
	protected PdVector[][]	m_elementTexture;
	protected Color[]		m_elementColor;
	protected Color			m_globalElementColor	= new Color(200, 200, 255);
	protected Color			m_globalEdgeColor		= Color.black;
	protected boolean		m_bShowElements			= true;
	protected boolean		m_bShowEdges			= true;
	protected boolean		m_bShowElementColors;
	protected boolean		m_bShowSmoothElementColors;
	protected boolean		m_bShowElementFromVertexColors;
	protected boolean		m_bShowElementTexture;
	protected boolean		m_bShowBackface			= true;
	protected boolean		m_bShowBoundaries;
	/**
	 * Starts empty; removeBoundaries also leaves an empty array, and copy clones each curve.
	 */
	protected PgBndPolygon[]	m_boundary			= new PgBndPolygon[0];

	/** Create an empty element set in a space of the given dimension. */
	public PgElementSet(int dim) {
		super(dim);
	}
	/** Get the type, 33 for element sets. */
	public int getType() { return ELEMENT_SET; }
	/** Get the number of vertices of each element, -1 if they differ. */
	public int getDimOfElements() { return m_dimOfElements; }
	/** Set the number of vertices of each element, -1 if they differ. */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
		// Only a positive size resizes the elements; -1 leaves each element as it is.
		if (dim > 0)
			for (int i=0; i<m_numElements; i++)
				m_element[i].setSize(dim);
	}
	/** Get the number of elements. */
	public int getNumElements() { return m_numElements; }
	/** Set the number of elements, keeping existing ones; new elements get getDimOfElements() entries. */
	public void setNumElements(int num) {
		PiVector[] elem = new PiVector[num];
		// Kept elements are the same objects as before; new ones get the common size, or zero
		// entries when that is -1.
		for (int i=0; i<num; i++)
			elem[i] = i<m_numElements ? m_element[i] : new PiVector(Math.max(m_dimOfElements, 0));
		m_element = elem;
		// Normals and colours are resized to stay parallel to the elements; textures are not
		// touched.
		if (m_elementNormal != null)
			m_elementNormal = PdVector.realloc(m_elementNormal, num, m_dim);
		if (m_elementColor != null)
			m_elementColor = PdColor.realloc(m_elementColor, num);
		// The old neighbour table no longer fits the element count.
		m_neighbour = null;
		m_numElements = num;
	}
	/** Get the live array of elements. */
	public PiVector[] getElements() { return m_element; }
	/** Set the elements by copying the given ones. */
	public void setElements(PiVector[] elem) {
		setNumElements(elem.length);
		for (int i=0; i<elem.length; i++)
			m_element[i].copy(elem[i]);
	}
	/** Get an element. */
	public PiVector getElement(int ind) { return m_element[ind]; }
	/** Set an element by copying the given one. */
	public void setElement(int ind, PiVector elem) { m_element[ind].copy(elem); }
	/** Set a quadrilateral element. */
	public void setElement(int ind, int a, int b, int c, int d) {
		m_element[ind].setSize(4);
		m_element[ind].m_data[0] = a;
		m_element[ind].m_data[1] = b;
		m_element[ind].m_data[2] = c;
		m_element[ind].m_data[3] = d;
	}
	/** Get the vertices of an element. */
	public PdVector[] getElementVertices(int ind) {
		PdVector[] vert = new PdVector[m_element[ind].getSize()];
		for (int i=0; i<vert.length; i++)
			vert[i] = m_vertex[m_element[ind].m_data[i]];
		return vert;
	}
	/** Set the dimension of elements to their common size, -1 if the sizes differ. */
	public void assureDimOfElements() {
		// Every size is compared with that of element 0; with no elements the value stays as it
		// was.
		for (int i=0; i<m_numElements; i++)
			if (m_element[i].getSize() != m_element[0].getSize()) {
				m_dimOfElements = -1;
				return;
			}
		if (m_numElements > 0)
			m_dimOfElements = m_element[0].getSize();
	}
	/** Remove the elements with tag 2 with their data, then make the neighbours and boundaries again. */
	public void removeMarkedElements() {
		int[] map = new int[m_numElements];
		int num = 0;
		// Tag 2 maps an element to -1 and the others to consecutive new indices: if only element 1
		// of three is tagged, map is [0, -1, 1] and num is 2.
		for (int i=0; i<m_numElements; i++)
			map[i] = hasTagElement(i, 2) ? -1 : num++;
		// With nothing marked, all arrays and the neighbour table stay untouched.
		if (num == m_numElements)
			return;
		m_element			= (PiVector[])compact(m_element, new PiVector[num], map);
		m_elementNormal		= (PdVector[])compact(m_elementNormal, new PdVector[num], map);
		m_elementColor		= (Color[])compact(m_elementColor, new Color[num], map);
		m_elementTexture	= (PdVector[][])compact(m_elementTexture, new PdVector[num][], map);
		// Vector fields with m_basedOn 1 hold one vector per element, so they are compacted with
		// the same map.
		for (int f=0; f<getNumVectorFields(); f++)
			if (getVectorField(f).m_basedOn == 1)
				getVectorField(f).m_vector = (PdVector[])compact(getVectorField(f).m_vector, new PdVector[num], map);
		m_numElements = num;
		// The indices changed, so the neighbours and boundary curves are rebuilt.
		makeNeighbour();
	}
	/**
	 * Replace each element of more than three vertices by triangles filling it, each keeping the
	 * element's colour and the vectors of element-based fields; element textures are dropped.
	 */
	public static void triangulate(PgElementSet geom) {
		// tri collects the output elements in order, and from holds the index of the source
		// element of each.
		Vector tri = new Vector(), from = new Vector();
		for (int e=0; e<geom.m_numElements; e++) {
			PiVector[] t = {geom.m_element[e]};
			if (geom.m_element[e].getSize() > 3) {
				// The returned triangles use local corner numbers, which the loop below turns into
				// vertex indices: for element [10, 11, 12, 13], the local triangle [0, 2, 3]
				// becomes [10, 12, 13].
				t = PgUtil.triangulate(geom.getElementVertices(e), geom.m_element[e].getSize());
				for (int i=0; i<t.length; i++)
					for (int k=0; k<3; k++)
						t[i].m_data[k] = geom.m_element[e].m_data[t[i].m_data[k]];
			}
			for (int i=0; i<t.length; i++) {
				tri.addElement(t[i]);
				from.addElement(new Integer(e));
			}
		}
		// The old colours are held here because setElements resizes the colour array; each new
		// element then takes the colour of its source element through from.
		Color[] col = geom.m_elementColor;
		geom.setElements((PiVector[])tri.toArray(new PiVector[tri.size()]));
		geom.m_dimOfElements = 3;
		for (int i=0; col!=null && i<tri.size(); i++)
			geom.m_elementColor[i] = col[((Integer)from.elementAt(i)).intValue()];
		for (int f=0; f<geom.getNumVectorFields(); f++) {
			PgVectorField vf = geom.getVectorField(f);
			if (vf.m_basedOn != 1)
				continue;
			PdVector[] vec = vf.m_vector;
			vf.m_vector = new PdVector[tri.size()];
			// Each new element gets its own clone, so triangles of one source element do not share
			// a vector.
			for (int i=0; i<tri.size(); i++)
				vf.m_vector[i] = (PdVector)vec[((Integer)from.elementAt(i)).intValue()].clone();
		}
		// Per-corner texture data no longer matches the new elements.
		geom.m_elementTexture = null;
		if (geom.m_elementNormal != null)
			geom.makeElementNormals();
	}
	/** Get the elements and the boundaries' vertex indices. */
	protected PiVector[] getIndexVectors() {
		// Elements come first, then one entry per boundary curve; the entries are the live
		// vectors, not copies.
		PiVector[] ind = new PiVector[m_numElements+m_boundary.length];
		System.arraycopy(m_element, 0, ind, 0, m_numElements);
		for (int b=0; b<m_boundary.length; b++)
			ind[m_numElements+b] = m_boundary[b].getVertexInd();
		return ind;
	}
	/** Set a tag of an element. */
	public void setTagElement(int ind, int tag) { m_element[ind].setTag(tag); }
	/** Clear a tag of an element. */
	public void clearTagElement(int ind, int tag) { m_element[ind].clearTag(tag); }
	/** Does an element have the tag. */
	public boolean hasTagElement(int ind, int tag) { return m_element[ind].hasTag(tag); }

	/** Get the neighbour table, computed when missing. */
	public PiVector[] getNeighbours() {
		assureNeighbours();
		return m_neighbour;
	}
	/** Get the neighbours of an element. */
	public PiVector getNeighbour(int ind) { return getNeighbours()[ind]; }
	/** Get the local index o in the neighbour across edge k of element e whose edge (o+1, o+2) is the shared one. */
	public int getOppVertexLocInd(int e, int k) {
		// The neighbour across edge k must exist, since -1 there is no element index; a and b are
		// the ends of the shared edge.
		int[] v = m_element[e].m_data, w = m_element[getNeighbours()[e].m_data[k]].m_data;
		int a = v[(k+1)%v.length], b = v[(k+2)%v.length];
		for (int o=0; o<w.length; o++) {
			int c = w[(o+1)%w.length], d = w[(o+2)%w.length];
			// Both directions are accepted because the neighbour may run the shared edge either
			// way; -1 is returned if no edge matches.
			if (c == a && d == b || c == b && d == a)
				return o;
		}
		return -1;
	}
	/** Compute the neighbour table if missing. */
	public void assureNeighbours() {
		if (m_neighbour == null || m_neighbour.length != m_numElements)
			makeNeighbour();
	}
	/** Compute the neighbours of all elements, an edge matched in either direction, and the boundary curves. */
	public void makeNeighbour() {
		m_neighbour = new PiVector[m_numElements];
		HashMap edges = new HashMap();
		// In one pass over all edges, the first element to reach an edge stores itself and its
		// local index under the edge key. The second element removes that entry and links both
		// sides.
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			int n = v.length;
			m_neighbour[e] = new PiVector(n);
			m_neighbour[e].setConstant(-1);
			for (int k=0; k<n; k++) {
				// Edge k lies opposite local vertex k: in triangle [0, 1, 2], edge 0 is (1, 2),
				// edge 1 is (2, 0) and edge 2 is (0, 1).
				Long key = edgeKey(v[(k+1)%n], v[(k+2)%n]);
				int[] other = (int[])edges.remove(key);
				if (other == null) {
					edges.put(key, new int[] {e, k});
				} else {
					m_neighbour[e].m_data[k] = other[0];
					m_neighbour[other[0]].m_data[other[1]] = e;
				}
			}
		}
		// Every rebuild of the neighbours also rebuilds the boundary curves.
		jvx.geom.PwBoundary.makeBoundary(this);
	}

	/**
	 * Flip the inner edges of a triangulation whose two opposite angles sum to more than PI,
	 * until no such edge is left; an edge whose flip would double an edge stays.
	 */
	public void flipEdges() {
		if (m_dimOfElements != 3)
			return;
		for (boolean flipped=true; flipped; ) {
			flipped = false;
			// The table is built once per pass and is not updated by the flips below.
			PiVector[] nb = getNeighbours();
			// edges records every present edge, as a set with null values, to refuse flips that
			// would create an edge twice.
			HashMap edges = new HashMap();
			for (int e=0; e<m_numElements; e++)
				for (int k=0; k<3; k++)
					edges.put(edgeKey(m_element[e].m_data[k], m_element[e].m_data[(k+1)%3]), null);
			// Both elements of a flip are marked done, so their now stale neighbour entries are
			// not used again in this pass.
			boolean[] done = new boolean[m_numElements];
			for (int e=0; e<m_numElements; e++)
				for (int k=0; k<3 && !done[e]; k++) {
					int f = nb[e].m_data[k];
					if (f < 0 || done[f])
						continue;
					int[] v = m_element[e].m_data;
					// c is the vertex of e opposite the shared edge (a, b).
					int c = v[k], a = v[(k+1)%3], b = v[(k+2)%3];
					// d is the vertex of f opposite the same edge.
					int d = m_element[f].m_data[getOppVertexLocInd(e, k)];
					// The angles at c and d facing edge (a, b) are summed and compared with 180.
					// For a unit square split along a diagonal both are 90, the sum is not above
					// the bound and the edge stays, so cocircular points do not flip back and
					// forth.
					if (edges.containsKey(edgeKey(c, d))
						|| PdVector.angle(PdVector.subNew(m_vertex[a], m_vertex[c]), PdVector.subNew(m_vertex[b], m_vertex[c]))
						+PdVector.angle(PdVector.subNew(m_vertex[a], m_vertex[d]), PdVector.subNew(m_vertex[b], m_vertex[d])) <= 180.+1.e-9)
						continue;
					// The two new triangles share the edge (c, d) in place of (a, b).
					m_element[e].set(new int[] {c, a, d}, 3);
					m_element[f].set(new int[] {d, b, c}, 3);
					// The edge set follows the flip, so later flips in the same pass see it.
					edges.remove(edgeKey(a, b));
					edges.put(edgeKey(c, d), null);
					done[e] = done[f] = true;
					flipped = true;
				}
			// The next pass rebuilds the neighbours; the loop ends after a pass with no flip.
			m_neighbour = null;
		}
	}
	/** Get a key of the edge (a, b) that does not depend on its direction: min(a, b)*Integer.MAX_VALUE+max(a, b). */
	public static Long edgeKey(int a, int b) {
		// Both orders give one key: edgeKey(5, 3) and edgeKey(3, 5) are 3*2147483647+5 =
		// 6442450946, and the long product keeps the multiplication from overflowing int.
		return new Long(Math.min(a, b)*(long)Integer.MAX_VALUE+Math.max(a, b));
	}

	/** Make the quads of a grid of numU x numV vertices, vertex (i, j) having index i*numV+j. */
	public void makeQuadrConn(int numU, int numV) {
		// For numU 3 and numV 2 there are 2 quads; quad 0 is [0, 2, 3, 1], going from vertex (0,
		// 0) to (1, 0), (1, 1), (0, 1).
		setNumElements((numU-1)*(numV-1));
		for (int i=0; i<numU-1; i++)
			for (int j=0; j<numV-1; j++)
				setElement(i*(numV-1)+j, i*numV+j, (i+1)*numV+j, (i+1)*numV+j+1, i*numV+j+1);
	}
	/** Make the boundary of the grid of makeQuadrConn: neighbours, -1 across its border, and vertex tag 13 on the border. */
	public void makeQuadrBnd(int numU, int numV) {
		// The neighbour table leaves -1 across the border edges, which markBoundary then tags.
		makeNeighbour();
		markBoundary();
	}
	/** Copy the elements and neighbours of a set with as many vertices. */
	public void copyConnectivity(PgElementSet es) {
		// The element size is set before setNumElements so new elements are created with it.
		m_dimOfElements = es.m_dimOfElements;
		setNumElements(es.m_numElements);
		for (int i=0; i<m_numElements; i++)
			m_element[i].copy(es.m_element[i]);
		// The neighbour table is copied deeply, or is null when the source has none.
		m_neighbour = copyNew(es.m_neighbour, es.m_numElements);
	}
	/** Copy the elements of a set whose vertices may have another dimension; the vertices stay. */
	public void copyElementSet(PgElementSet es) {
		copyConnectivity(es);
	}
	/** Get the boundary curves, an empty array if none. */
	public PgBndPolygon[] getBoundaries() { return m_boundary; }
	/** Get the number of boundary curves. */
	public int getNumBoundaries() { return m_boundary.length; }
	/** Are there boundary curves. */
	public boolean hasBoundary() { return m_boundary.length > 0; }
	/** Set the boundary curves. */
	public void setBoundary(PgBndPolygon[] bnd) { m_boundary = bnd; }
	/** Remove all boundary curves. */
	public void removeBoundaries() { m_boundary = new PgBndPolygon[0]; }
	/** Set tag 13 on the vertices of boundary edges, clear it on the others. */
	public void markBoundary() {
		// Clearing first removes tags left from earlier calls on vertices no longer on the
		// boundary.
		for (int i=0; i<m_numVertices; i++)
			clearTagVertex(i, 13);
		PiVector[] nb = getNeighbours();
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			for (int k=0; k<v.length; k++)
				if (nb[e].m_data[k] == -1) {
					setTagVertex(v[(k+1)%v.length], 13);
					setTagVertex(v[(k+2)%v.length], 13);
				}
		}
	}
	/**
	 * Close cracks: vertices of boundary edges that lie at the same place are joined, then the
	 * neighbours and boundary curves are made again.
	 */
	public void fixBoundaries() {
		markBoundary();
		HashMap place = new HashMap();
		int[] map = new int[m_numVertices];
		int num = 0;
		for (int i=0; i<m_numVertices; i++) {
			// Only boundary vertices are joined, and only when their coordinates print the same,
			// so only at exactly equal places; the first vertex found at a place keeps its new
			// index.
			Object first = hasTagVertex(i, 13) ? place.get(java.util.Arrays.toString(m_vertex[i].m_data)) : null;
			// Example: if vertices 1 and 4 are boundary vertices at one place, map is [0, 1, 2, 3,
			// 1] and num is 4.
			map[i] = first != null ? ((Integer)first).intValue() : num++;
			if (first == null && hasTagVertex(i, 13))
				place.put(java.util.Arrays.toString(m_vertex[i].m_data), new Integer(map[i]));
		}
		// If no vertex was joined, the set stays unchanged.
		if (num == m_numVertices)
			return;
		removeVertices(map, num);
		// Joined vertices make former boundary edges shared, so the neighbours and curves are
		// rebuilt.
		makeNeighbour();
	}
	/** Set the vertex normals of the vertices of boundary edges to zero. */
	public void resetBoundaryNormals() {
		if (m_vertexNormal == null)
			return;
		markBoundary();
		for (int i=0; i<m_numVertices; i++)
			if (hasTagVertex(i, 13))
				m_vertexNormal[i].setConstant(0.);
	}

	/** Get the element normals, null if none. */
	public PdVector[] getElementNormals() { return m_elementNormal; }
	/** Set the element normals by copying. */
	public void setElementNormals(PdVector[] normal) { m_elementNormal = copyNew(normal, normal==null ? 0 : normal.length); }
	/** Allocate element normals if missing. */
	public void assureElementNormals() {
		if (m_elementNormal == null || m_elementNormal.length != m_numElements)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_numElements, m_dim);
	}
	/** Are there element normals. */
	public boolean hasElementNormals() { return m_elementNormal != null; }
	/** Get the normal of an element. */
	public PdVector getElementNormal(int ind) { return m_elementNormal[ind]; }
	/** Compute unit element normals from the first three coordinates (Newell's sum over the edges). */
	public void makeElementNormals() {
		assureElementNormals();
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			PdVector nor = m_elementNormal[e];
			nor.setConstant(0.);
			// Below three coordinates the normal stays zero.
			if (m_dim < 3)
				continue;
			for (int k=0; k<v.length; k++) {
				double[] p = m_vertex[v[k]].m_data, q = m_vertex[v[(k+1)%v.length]].m_data;
				// Newell's sums: for the triangle (0,0,0), (1,0,0), (0,1,0), only the edge from
				// (1,0,0) to (0,1,0) adds to the third entry, (1-0)*(0+1) = 1, giving (0, 0, 1)
				// for this counter-clockwise order.
				nor.m_data[0] += (p[1]-q[1])*(p[2]+q[2]);
				nor.m_data[1] += (p[2]-q[2])*(p[0]+q[0]);
				nor.m_data[2] += (p[0]-q[0])*(p[1]+q[1]);
			}
			nor.normalize();
		}
	}
	/** Compute unit vertex normals as the average of the normals of the adjacent elements. */
	public void makeVertexNormals() {
		makeElementNormals();
		m_vertexNormal = PdVector.realloc(null, m_numVertices, m_dim);
		// Unit element normals are summed without area weights before normalising.
		for (int e=0; e<m_numElements; e++)
			for (int k=0; k<m_element[e].getSize(); k++)
				m_vertexNormal[m_element[e].m_data[k]].add(m_elementNormal[e]);
		for (int i=0; i<m_numVertices; i++)
			m_vertexNormal[i].normalize();
	}
	/** Get the area of an element, a polygon in 3-space. */
	public double getAreaOfElement(int ind) {
		return PdVector.area(getElementVertices(ind));
	}

	/** Get the element colours, null if none. */
	public Color[] getElementColors() { return m_elementColor; }
	/** Set the element colours by copying the array. */
	public void setElementColors(Color[] color) { m_elementColor = color==null ? null : PdColor.realloc(color, m_numElements); }
	/** Allocate element colours if missing. */
	public void assureElementColors() {
		if (m_elementColor == null || m_elementColor.length != m_numElements)
			m_elementColor = PdColor.realloc(m_elementColor, m_numElements);
	}
	/** Get the colour of elements without own colour. */
	public Color getGlobalElementColor() { return m_globalElementColor; }
	/** Set the colour of elements without own colour. */
	public void setGlobalElementColor(Color color) { m_globalElementColor = color; }
	/** Get the colour of edges. */
	public Color getGlobalEdgeColor() { return m_globalEdgeColor; }
	/** Colour each element with the average colour of its vertices. */
	public void makeElementFromVertexColors() {
		// Without vertex colours the element colours are left as they are.
		if (m_vertexColor == null)
			return;
		assureElementColors();
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			int r = 0, g = 0, b = 0;
			for (int k=0; k<v.length; k++) {
				r += m_vertexColor[v[k]].getRed();
				g += m_vertexColor[v[k]].getGreen();
				b += m_vertexColor[v[k]].getBlue();
			}
			// Integer averages truncate: red values 255, 0, 0 give 85, and an element with no
			// vertices keeps its colour.
			if (v.length > 0)
				m_elementColor[e] = new Color(r/v.length, g/v.length, b/v.length);
		}
	}

	/** Get the element textures, one texture vector per corner, null if none. */
	public PdVector[][] getElementTextures() { return m_elementTexture; }
	/** Set the element textures. */
	public void setElementTextures(PdVector[][] texture) { m_elementTexture = texture; }
	/** Are there element textures. */
	public boolean hasElementTextures() { return m_elementTexture != null; }

	/** Are elements shown. */
	public boolean isShowingElements() { return m_bShowElements; }
	/** Show elements. */
	public void showElements(boolean flag) { m_bShowElements = flag; }
	/** Are edges shown. */
	public boolean isShowingEdges() { return m_bShowEdges; }
	/** Show edges. */
	public void showEdges(boolean flag) { m_bShowEdges = flag; }
	/** Are element colours shown. */
	public boolean isShowingElementColors() { return m_bShowElementColors; }
	/** Show element colours. */
	public void showElementColors(boolean flag) { m_bShowElementColors = flag; }
	/** Are element colours shown smoothly. */
	public boolean isShowingSmoothElementColors() { return m_bShowSmoothElementColors; }
	/** Show element colours smoothly. */
	public void showSmoothElementColors(boolean flag) { m_bShowSmoothElementColors = flag; }
	/** Are element colours taken from vertex colours. */
	public boolean isShowingElementFromVertexColors() { return m_bShowElementFromVertexColors; }
	/** Take element colours from vertex colours. */
	public void showElementFromVertexColors(boolean flag) { m_bShowElementFromVertexColors = flag; }
	/** Show the element texture. */
	public void showElementTexture(boolean flag) { m_bShowElementTexture = flag; }
	/** Show back faces. */
	public void showBackface(boolean flag) { m_bShowBackface = flag; }
	/** Show the boundary curves. */
	public void showBoundaries(boolean flag) { m_bShowBoundaries = flag; }

	/** Copy the elements and their data and display flags of another element set. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgElementSet))
			return;
		PgElementSet es = (PgElementSet)object;
		m_dimOfElements		= es.m_dimOfElements;
		m_numElements		= es.m_numElements;
		// Elements and neighbours are cloned one vector at a time by copyNew below.
		m_element			= copyNew(es.m_element, es.m_numElements);
		m_neighbour			= copyNew(es.m_neighbour, es.m_numElements);
		m_elementNormal		= copyNew(es.m_elementNormal, es.m_numElements);
		m_elementColor		= es.m_elementColor==null ? null : PdColor.realloc(es.m_elementColor, es.m_numElements);
		m_elementTexture	= es.m_elementTexture;
		// Textures are copied element by element, each with its corner vectors.
		if (m_elementTexture != null) {
			m_elementTexture = new PdVector[m_elementTexture.length][];
			for (int i=0; i<m_elementTexture.length; i++)
				m_elementTexture[i] = copyNew(es.m_elementTexture[i], es.m_elementTexture[i].length);
		}
		m_globalElementColor			= es.m_globalElementColor;
		m_globalEdgeColor				= es.m_globalEdgeColor;
		m_bShowElements					= es.m_bShowElements;
		m_bShowEdges					= es.m_bShowEdges;
		m_bShowElementColors			= es.m_bShowElementColors;
		m_bShowSmoothElementColors		= es.m_bShowSmoothElementColors;
		m_bShowElementFromVertexColors	= es.m_bShowElementFromVertexColors;
		m_bShowElementTexture			= es.m_bShowElementTexture;
		m_bShowBackface					= es.m_bShowBackface;
		m_bShowBoundaries				= es.m_bShowBoundaries;
		m_boundary						= new PgBndPolygon[es.m_boundary.length];
		for (int b=0; b<m_boundary.length; b++) {
			// Each curve is cloned and pointed at this set, so it no longer refers to the source's
			// elements.
			m_boundary[b] = (PgBndPolygon)es.m_boundary[b].clone();
			m_boundary[b].setElementSet(this);
		}
	}
	/** Deep copy of the index vectors of an array, null for null. */
	protected static PiVector[] copyNew(PiVector[] src, int num) {
		if (src == null)
			return null;
		PiVector[] arr = new PiVector[Math.min(num, src.length)];
		for (int i=0; i<arr.length; i++)
			arr[i] = src[i]==null ? null : (PiVector)src[i].clone();
		return arr;
	}
}
