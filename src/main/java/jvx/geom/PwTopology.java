/*
 * Computes the topological counts of an element set from its elements and neighbour table, and
 * cuts the set open. The counts (vertices, edges, faces, boundary curves, components) combine into
 * the Euler characteristic and genus. cut and splitAlongMarkedEdges each collect a list of vertex
 * pairs and pass it to cutAlongEdges. cutAlongEdges joins the pairs into polygons and hands them
 * to PwCleanMesh. Throughout, neighbour k of an element lies across the edge between corners k+1
 * and k+2, so every method relies on the neighbours matching the current elements.
 */
package jvx.geom;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop showing the topology of an element set: the numbers of vertices, edges, faces,
 * boundaries and components, the Euler characteristic and the genus. It cuts the set into simply
 * connected regions, and cuts a set along its marked edges.
 */
public class PwTopology extends PjWorkshop {
	/** Element set that is linked to this workshop. */
	protected PgElementSet	m_elemSet;

	/** Constructor. */
	public PwTopology() {
		super(PsConfig.getMessage(51070));
		if (getClass() == PwTopology.class)
			init();
	}
	/** Set the element set. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_elemSet = (PgElementSet)geom;
	}
	/** Get the number of vertices used by the elements. */
	public int getNumVertices() {
		// Vertices that no element uses are not counted.
		boolean[] used = new boolean[m_elemSet.getNumVertices()];
		int num = 0;
		for (int e=0; e<m_elemSet.getNumElements(); e++) {
			int[] v = m_elemSet.getElement(e).m_data;
			for (int k=0; k<v.length; k++)
				if (!used[v[k]]) {
					used[v[k]] = true;
					num++;
				}
		}
		return num;
	}
	/** Get the number of edges: an inner edge counts once, a boundary edge once. */
	public int getNumEdges() {
		// An inner edge is counted only from the element of smaller index, where the neighbour
		// index is greater than e, and a boundary edge (negative neighbour) is counted from its
		// single element.
		PiVector[] nb = m_elemSet.getNeighbours();
		int num = 0;
		for (int e=0; e<m_elemSet.getNumElements(); e++)
			for (int k=0; k<nb[e].getSize(); k++)
				if (nb[e].m_data[k] < 0 || nb[e].m_data[k] > e)
					num++;
		return num;
	}
	/** Get the number of faces. */
	public int getNumElements() { return m_elemSet.getNumElements(); }
	/** Get the number of boundary curves: the components of the graph of the boundary edges. */
	public int getNumBoundaries() {
		PiVector[] nb = m_elemSet.getNeighbours();
		// A union-find forest over vertices: -1 marks a vertex not yet seen on a boundary edge.
		int[] root = new int[m_elemSet.getNumVertices()];
		for (int i=0; i<root.length; i++)
			root[i] = -1;
		int num = 0;
		for (int e=0; e<m_elemSet.getNumElements(); e++) {
			int[] v = m_elemSet.getElement(e).m_data;
			for (int k=0; k<v.length; k++)
				if (nb[e].m_data[k] < 0) {
					// The boundary edge opposite corner k joins corners k+1 and k+2.
					int a = v[(k+1)%v.length], b = v[(k+2)%v.length];
					if (root[a] == -1) {
						root[a] = a;
						// Each new boundary vertex starts its own curve, and each merge of two
						// trees removes one, so num ends as the number of trees.
						num++;
					}
					if (root[b] == -1) {
						root[b] = b;
						num++;
					}
					a = getRoot(root, a);
					b = getRoot(root, b);
					if (a != b) {
						// No path compression is done, so getRoot may walk long chains on long
						// boundaries.
						root[a] = b;
						num--;
					}
				}
		}
		return num;
	}
	/** Get the root of a vertex in a forest given by the parent of each vertex. */
	private static int getRoot(int[] root, int v) {
		while (root[v] != v)
			v = root[v];
		return v;
	}
	/** Get the number of components, elements joined across their common edges. */
	public int getNumComponents() {
		int numElements = m_elemSet.getNumElements();
		PiVector[] nb = m_elemSet.getNeighbours();
		// Every root of the dual spanning forest starts one component.
		int[] from = getDualTree(nb, numElements);
		int num = 0;
		for (int e=0; e<numElements; e++)
			if (from[e] == -1)
				num++;
		return num;
	}
	/** Get the Euler characteristic, vertices - edges + faces. */
	public int getEulerCharacteristic() {
		// Example: a closed cube surface of quads has 8 - 12 + 6 = 2.
		return getNumVertices()-getNumEdges()+getNumElements();
	}
	/**
	 * Get the genus of an orientable set, from the Euler characteristic 2*components - 2*genus -
	 * boundaries.
	 */
	public int getGenus() {
		// Example: the cube gives (2*1 - 2 - 0)/2 = 0, and a single triangle gives (2*1 - 1 - 1)/2
		// = 0. The result is only meaningful for orientable sets.
		return (2*getNumComponents()-getEulerCharacteristic()-getNumBoundaries())/2;
	}
	/**
	 * Get a spanning tree of each component of the dual graph, grown breadth first from its
	 * first element: the element each element is reached from, -1 for the roots.
	 */
	private static int[] getDualTree(PiVector[] nb, int numElements) {
		int[] from = new int[numElements];
		boolean[] seen = new boolean[numElements];
		// Each element enters the queue once, so numElements slots are enough for all components
		// together.
		int[] queue = new int[numElements];
		for (int r=0; r<numElements; r++) {
			if (seen[r])
				continue;
			seen[r] = true;
			from[r] = -1;
			int first = 0, last = 0;
			queue[last++] = r;
			while (first < last) {
				int e = queue[first++];
				for (int k=0; k<nb[e].getSize(); k++) {
					int n = nb[e].m_data[k];
					// Negative entries are boundary edges and are never crossed.
					if (n >= 0 && !seen[n]) {
						seen[n] = true;
						from[n] = e;
						queue[last++] = n;
					}
				}
			}
		}
		return from;
	}
	/**
	 * Cut the element set into simply connected regions: along each inner edge that the dual
	 * spanning tree does not cross. Without ends, the branches of these edges that end inside the
	 * set are left uncut, so that only loops and paths between boundaries are cut.
	 */
	public void cut(boolean bWithoutEnds) {
		int numElements = m_elemSet.getNumElements();
		PiVector[] nb = m_elemSet.getNeighbours();
		int[] from = getDualTree(nb, numElements);
		Vector edges = new Vector();
		int[] degree = new int[m_elemSet.getNumVertices()];
		for (int e=0; e<numElements; e++) {
			int[] v = m_elemSet.getElement(e).m_data;
			for (int k=0; k<v.length; k++) {
				int n = nb[e].m_data[k];
				// n > e takes each inner edge once, and the from tests skip the edges that the
				// dual tree crosses. The remaining edges are the ones the cut must open so that
				// every region stays a tree-connected disc.
				if (n > e && from[n] != e && from[e] != n) {
					PiVector edge = new PiVector(v[(k+1)%v.length], v[(k+2)%v.length]);
					edges.addElement(edge);
					degree[edge.m_data[0]]++;
					degree[edge.m_data[1]]++;
				}
			}
		}
		if (bWithoutEnds) {
			// markBoundary sets the vertex tags that are tested below as tag 13.
			m_elemSet.markBoundary();
			// Pruning repeats until a full pass removes nothing, because removing one dangling
			// edge can leave its other end with degree one.
			for (boolean removed=true; removed; ) {
				removed = false;
				for (int i=edges.size()-1; i>=0; i--) {
					int[] ab = ((PiVector)edges.elementAt(i)).m_data;
					// An edge is dropped when one of its ends has degree one and is not tagged 13
					// by markBoundary, so dangling branches inside the set disappear while paths
					// ending at such tagged vertices stay.
					if (degree[ab[0]] == 1 && !m_elemSet.hasTagVertex(ab[0], 13)
						|| degree[ab[1]] == 1 && !m_elemSet.hasTagVertex(ab[1], 13)) {
						degree[ab[0]]--;
						degree[ab[1]]--;
						edges.removeElementAt(i);
						removed = true;
					}
				}
			}
		}
		cutAlongEdges(m_elemSet, edges);
		// The workshop announces itself so that panels such as PwTopology_IP recompute their
		// numbers.
		update(this);
	}
	/**
	 * Cut a set open along its inner edges whose two vertices are marked (tag 1): each such edge
	 * becomes two boundary edges. A cut removes the marks of all vertices.
	 */
	public static void splitAlongMarkedEdges(PgElementSet geom) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		PiVector[] nb = geom.getNeighbours();
		Vector edges = new Vector();
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] v = geom.getElement(e).m_data;
			for (int k=0; k<v.length; k++) {
				int a = v[(k+1)%v.length], b = v[(k+2)%v.length];
				// The neighbour test keeps only inner edges, each taken once from its
				// smaller-index element.
				if (nb[e].m_data[k] > e && geom.hasTagVertex(a, 1) && geom.hasTagVertex(b, 1))
					edges.addElement(new PiVector(a, b));
			}
		}
		cutAlongEdges(geom, edges);
	}
	/** Join edges, each given by its two vertices, to polygons and cut the set along them. */
	private static void cutAlongEdges(PgElementSet geom, Vector edges) {
		// With no edges, nothing is built and the set is left unchanged.
		if (edges.size() == 0)
			return;
		PgPolygonSet cuts = new PgPolygonSet(geom.getDimOfVertices());
		// The polygon set shares the vertex numbering of the element set, so edge indices can be
		// used directly as polygon vertices.
		cuts.setNumVertices(geom.getNumVertices());
		for (int i=0; i<edges.size(); i++)
			cuts.addPolygon((PiVector)edges.elementAt(i));
		// Polygons end at boundary vertices, whose copies the cut makes per sector of their star.
		geom.markBoundary();
		for (int v=0; v<geom.getNumVertices(); v++)
			if (geom.hasTagVertex(v, 13))
				cuts.setTagVertex(v, 1);
		PwCleanMesh.joinPolygons(cuts);
		PwCleanMesh.cutAlongPolygonSet(geom, cuts);
	}
}
