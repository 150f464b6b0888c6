/*
 * Intersects two polygon element sets, or one set with itself, and can split and cut them along
 * the result. setGeometries fills the two slots and clears their options, breakElements and
 * cutAlongIntersection set the options, and intersect() does the work. In intersect(), PnTree
 * selects candidate element pairs, and cross() and crossing() find where triangle edges pierce
 * triangles. splitElements then inserts those points into the edges, and cutAlong duplicates
 * vertices along the chords. Every changed set is cloned once before its first change, and
 * cancel() uses these lists to undo.
 */
package jvx.geom;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Intersection of two element sets, the passive one in slot 0 and the active one in slot 1.
 * The intersection curve is kept as polygon set of single segments; on demand the elements of a
 * slot are split along the curve, and the slot is also cut open along it. Geometries that the
 * panel adds or overwrites are listed, so that cancel removes or restores them.
 */
public class PwIntersectElementSet extends PjWorkshop {
	/** Parameters closer than this to an end of an edge put the curve through that vertex. */
	protected static final double	EPS		= 1.e-9;

	/** Intersection curve of the last intersection, one polygon per segment. */
	protected PgPolygonSet		m_polygonSet;
	/** Per slot: cut the element set open along the curve. */
	protected boolean[]			m_bFractionize;
	/** Per slot: split the elements crossed by the curve along it, keeping their adjacency. */
	protected boolean[]			m_bBreak;
	/** The passive and the active element set. */
	protected PgElementSet[]	m_slot;
	/** Geometries added to displays, removed on cancel. */
	protected Vector			m_removeList;
	/** Element sets changed, and copies of their first state, restored on cancel. */
	protected Vector			m_updateList;
	/**
	 * Parallel to m_updateList: entry i is the clone of set i, taken when that set was first
	 * listed.
	 */
	protected Vector			m_updateSave;

	/** Constructor. */
	public PwIntersectElementSet() {
		super(PsConfig.getMessage(51033));
		m_polygonSet	= new PgPolygonSet(3);
		m_bFractionize	= new boolean[2];
		m_bBreak		= new boolean[2];
		m_slot			= new PgElementSet[2];
		m_removeList	= new Vector();
		m_updateList	= new Vector();
		m_updateSave	= new Vector();
		if (getClass() == PwIntersectElementSet.class)
			init();
	}
	/**
	 * Set the passive and the active element set, which may be the same; the options of both
	 * slots are cleared.
	 */
	public void setGeometries(PgElementSet passive, PgElementSet active) {
		m_slot[0] = passive;
		m_slot[1] = active;
		for (int s=0; s<2; s++)
			m_bFractionize[s] = m_bBreak[s] = false;
	}
	/** Split the elements of a slot along the intersection curve, keeping their adjacency, or leave them. */
	public void breakElements(int slot, boolean flag) {
		m_bBreak[slot] = flag;
	}
	/** Cut the element set of a slot open along the intersection curve. */
	public void cutAlongIntersection(int slot, boolean flag) {
		m_bFractionize[slot] = flag;
	}
	/** Remove this geometry from its displays on cancel. */
	public void addGeomToRemoveList(PgGeometry geom) {
		m_removeList.addElement(geom);
	}
	/** Restore this element set to its present state on cancel. */
	public void addGeomToUpdateList(PgElementSet geom) {
		// A set that is already listed is skipped, so its saved clone stays the state before its
		// first change rather than a later one.
		if (m_updateList.contains(geom))
			return;
		m_updateList.addElement(geom);
		m_updateSave.addElement(geom.clone());
	}
	/** Remove the added geometries, restore the changed ones and the workshop geometry, and close. */
	public void cancel() {
		for (int i=0; i<m_removeList.size(); i++) {
			PgGeometry geom = (PgGeometry)m_removeList.elementAt(i);
			Object[] disp = geom.getDisplayList().toArray();
			for (int d=0; d<disp.length; d++) {
				((PvDisplayIf)disp[d]).removeGeometry(geom);
				((PvDisplayIf)disp[d]).update(disp[d]);
			}
		}
		for (int i=0; i<m_updateList.size(); i++) {
			PgElementSet geom = (PgElementSet)m_updateList.elementAt(i);
			// The workshop geometry is not copied back here; it is left to super.cancel().
			if (geom != m_geom) {
				geom.copy((PgElementSet)m_updateSave.elementAt(i));
				geom.update(geom);
			}
		}
		// The lists are emptied so that a later cancel does not remove or restore the same
		// geometries again.
		m_removeList.removeAllElements();
		m_updateList.removeAllElements();
		m_updateSave.removeAllElements();
		super.cancel();
	}

	/**
	 * Compute the intersection curve of the two slots into m_polygonSet, and split or cut the
	 * slots whose options say so. Elements with a common vertex are not intersected when both
	 * slots hold the same set.
	 */
	public void intersect() {
		// The curve is emptied first, so each run starts over and an early return leaves no curve.
		m_polygonSet.setNumPolygons(0);
		m_polygonSet.setNumVertices(0);
		PgElementSet[] geom = m_slot;
		if (geom[0] == null || geom[1] == null || geom[0].getNumElements() == 0 || geom[1].getNumElements() == 0)
			return;
		// When both slots hold the same set, j starts at i+1, so each unordered pair is tested
		// once and no element is tested against itself.
		boolean self = geom[0] == geom[1];
		int num0 = geom[0].getNumElements(), num1 = geom[1].getNumElements();
		PnTree tree = new PnTree(geom[0], geom[1]);
		tree.setElements(0, geom[0].getElements(), num0);
		tree.setElements(1, geom[1].getElements(), num1);
		// point maps rounded coordinates to curve vertices and is shared by all pairs, so a
		// crossing found twice yields one vertex. cut[s] maps an edge key of slot s to the Vector
		// of crossing parameters on that edge.
		HashMap point = new HashMap();
		TreeMap[] cut = {new TreeMap(), new TreeMap()};
		Vector pts = new Vector();
		for (int i=0; i<num0; i++)
			for (int j=self ? i+1 : 0; j<num1; j++) {
				if (!tree.compare(0, i, 1, j))
					continue;
				int[] a = geom[0].getElement(i).m_data, b = geom[1].getElement(j).m_data;
				// In the self case, elements with a common vertex, such as neighbours, are never
				// intersected.
				if (self && shareVertex(a, b))
					continue;
				// Each pair of fan triangles of the two elements meets in a segment.
				for (int s=1; s<a.length-1; s++)
					for (int r=1; r<b.length-1; r++) {
						pts.removeAllElements();
						int[] ta = {a[0], a[s], a[s+1]}, tb = {b[0], b[r], b[r+1]};
						// Both directions are needed because each end of the segment lies where an
						// edge of one triangle pierces the other, and either triangle may hold
						// that edge.
						cross(0, ta, a, 1, tb, self, point, cut, pts);
						cross(1, tb, b, 0, ta, self, point, cut, pts);
						if (pts.size() < 2)
							continue;
						// When more than two points are found, the pair farthest apart becomes the
						// segment. For points at 0, 0.4 and 1 along a line, that pair is 0 and 1,
						// and the inner point is left out of the curve.
						int p = 0, q = 1;
						double max = -1.;
						for (int k=0; k<pts.size(); k++)
							for (int l=k+1; l<pts.size(); l++) {
								double d = PdVector.dist(m_polygonSet.getVertex(((Integer)pts.elementAt(k)).intValue()),
																 m_polygonSet.getVertex(((Integer)pts.elementAt(l)).intValue()));
								if (d > max) {
									max = d;
									p = k;
									q = l;
								}
							}
						m_polygonSet.addPolygon(new PiVector(((Integer)pts.elementAt(p)).intValue(), ((Integer)pts.elementAt(q)).intValue()));
					}
			}
		// In the self case every crossing was recorded under slot 0, so only that slot is
		// processed.
		for (int s=0; s<(self ? 1 : 2); s++) {
			// Either option triggers splitElements, since cutting needs the split. A slot that the
			// curve never crosses stays unchanged and unlisted.
			if (!m_bBreak[s] && !m_bFractionize[s] || cut[s].isEmpty())
				continue;
			addGeomToUpdateList(geom[s]);
			TreeMap param = new TreeMap();
			for (Iterator it=cut[s].entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				Vector t = (Vector)entry.getValue();
				double[] d = new double[t.size()];
				for (int k=0; k<d.length; k++)
					d[k] = ((Double)t.elementAt(k)).doubleValue();
				java.util.Arrays.sort(d);
				param.put(entry.getKey(), d);
			}
			Vector chords = splitElements(geom[s], param);
			// cutAlong must run after the split, because the chords are element edges only once
			// the elements have been split.
			if (m_bFractionize[s])
				cutAlong(geom[s], chords);
		}
	}
	private static boolean shareVertex(int[] a, int[] b) {
		for (int k=0; k<a.length; k++)
			for (int l=0; l<b.length; l++)
				if (a[k] == b[l])
					return true;
		return false;
	}
	/**
	 * Intersect the edges of triangle ta of a slot with triangle tb of the other slot. Each
	 * crossing becomes a vertex of m_polygonSet, found again by its place, and is added to pts;
	 * a crossing on an edge of the element el is also noted in cut, once per edge.
	 */
	private void cross(int slot, int[] ta, int[] el, int other, int[] tb, boolean self,
							 HashMap point, TreeMap[] cut, Vector pts) {
		// In the self case both slots hold the same set, so crossings from both directions are
		// recorded under slot 0 and merge on the same edges.
		int keySlot = self ? 0 : slot;
		PdVector[] tri = new PdVector[3];
		for (int k=0; k<3; k++)
			tri[k] = m_slot[other].getVertex(tb[k]);
		for (int k=0; k<3; k++) {
			// The ends are ordered so that lo < hi, which makes t always run from the smaller
			// index. The same edge seen from two elements then gives the same t, matching the edge
			// key and the ascending order used by splitElements.
			int lo = Math.min(ta[k], ta[(k+1)%3]), hi = Math.max(ta[k], ta[(k+1)%3]);
			PdVector p = m_slot[slot].getVertex(lo), q = m_slot[slot].getVertex(hi);
			double t = crossing(p, q, tri);
			if (t < 0.)
				continue;
			PdVector x = PdVector.blendNew(1.-t, p, t, q);
			// Points that round to the same multiples of EPS in every coordinate are taken as one
			// curve vertex.
			String at = Math.round(x.m_data[0]/EPS)+":"+Math.round(x.m_data[1]/EPS)+":"+Math.round(x.m_data[2]/EPS);
			Integer ind = (Integer)point.get(at);
			if (ind == null) {
				ind = new Integer(m_polygonSet.addVertex(x));
				point.put(at, ind);
			}
			// A second key made of slot, edge and place goes into the same map. put returns null
			// only the first time, so a crossing met again from another fan triangle is not noted
			// twice on its edge.
			if (point.put(keySlot+":"+lo+":"+hi+":"+at, ind) == null) {
				int pos = Math.abs(indexOf(el, lo)-indexOf(el, hi));
				// A point is noted only on a real edge of the element, meaning two vertices next
				// to each other in its cyclic list (difference 1, or length-1 for the closing
				// edge). A fan diagonal such as a[0]–a[2] of a quad gets no point.
				if (pos == 1 || pos == el.length-1) {
					Long edge = PgElementSet.edgeKey(lo, hi);
					if (cut[keySlot].get(edge) == null)
						cut[keySlot].put(edge, new Vector());
					((Vector)cut[keySlot].get(edge)).addElement(new Double(t));
				}
			}
			if (!pts.contains(ind))
				pts.addElement(ind);
		}
	}
	/**
	 * Get the parameter t of the point p+t(q-p) where the segment crosses the triangle, or -1.
	 * A point on the plane of the triangle counts as lying in front of it.
	 */
	private static double crossing(PdVector p, PdVector q, PdVector[] tri) {
		PdVector nor = PdVector.crossNew(PdVector.subNew(tri[1], tri[0]), PdVector.subNew(tri[2], tri[0]));
		double dp = PdVector.dot(nor, PdVector.subNew(p, tri[0])), dq = PdVector.dot(nor, PdVector.subNew(q, tri[0]));
		// Both ends on the same side, or both on the plane, give no crossing. A degenerate
		// triangle has a zero normal, so dp = dq = 0 and it is skipped too.
		if (dp >= 0. == dq >= 0.)
			return -1.;
		// The signed distances are interpolated linearly: dp = 1 and dq = -3 give t = 1/(1+3) =
		// 0.25.
		double t = dp/(dp-dq);
		PdVector x = PdVector.blendNew(1.-t, p, t, q);
		for (int k=0; k<3; k++) {
			PdVector side = PdVector.crossNew(PdVector.subNew(tri[(k+1)%3], tri[k]), PdVector.subNew(x, tri[k]));
			// The point is inside when it lies to the left of all three edges, seen along the
			// normal. A point exactly on an edge gives zero and still counts as inside.
			if (PdVector.dot(side, nor) < 0.)
				return -1.;
		}
		return t;
	}

	/**
	 * Insert points into edges of an element set and split the elements along the chords
	 * between them. An element with exactly two points of the curve, inserted points or
	 * vertices the curve passes, is split in two along the chord between them, unless they
	 * follow each other, where the curve runs along an edge.
	 * @param cut maps the key of an edge (a, b), a &lt; b, to the ascending parameters t of
	 *        its points (1-t)a+tb; a parameter within EPS of an end puts the curve through that vertex.
	 * @return the chords along the curve, as vertex pairs.
	 */
	protected static Vector splitElements(PgElementSet geom, TreeMap cut) {
		java.util.BitSet onCurve = new java.util.BitSet();
		HashMap index = new HashMap();
		for (Iterator it=cut.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			long key = ((Long)entry.getKey()).longValue();
			// Decoding assumes the key holds a times Integer.MAX_VALUE plus b, with b below
			// Integer.MAX_VALUE.
			int a = (int)(key/Integer.MAX_VALUE), b = (int)(key%Integer.MAX_VALUE);
			double[] t = (double[])entry.getValue();
			PiVector ind = new PiVector();
			for (int k=0; k<t.length; k++) {
				// A parameter within EPS of an end reuses that vertex instead of adding a new one,
				// so the curve passes through it. Every point, whether new or reused, is marked in
				// onCurve.
				int v = t[k] < EPS ? a : t[k] > 1.-EPS ? b
					: geom.addVertex(PdVector.blendNew(1.-t[k], geom.getVertex(a), t[k], geom.getVertex(b)));
				onCurve.set(v);
				if (v != a && v != b && ind.getIndexOf(v) == -1)
					ind.addEntry(v);
			}
			// The inserted points are keyed by edge, so both elements at an edge receive the same
			// new vertices and stay adjacent after the split.
			index.put(entry.getKey(), ind);
		}
		Vector chords = new Vector();
		Vector pieces = new Vector();
		Vector parent = new Vector();
		int numElements = geom.getNumElements();
		for (int e=0; e<numElements; e++) {
			int[] el = geom.getElement(e).m_data;
			PiVector list = new PiVector();
			for (int k=0; k<el.length; k++) {
				int a = el[k], b = el[(k+1)%el.length];
				list.addEntry(a);
				PiVector ind = (PiVector)index.get(PgElementSet.edgeKey(a, b));
				// A walk from a to b with a < b takes the points in ascending t, and otherwise in
				// reverse. For edge (3,7) with x at 0.2 and y at 0.6, a walk from 7 to 3 lists 7,
				// y, x.
				for (int l=0; ind!=null && l<ind.getSize(); l++)
					list.addEntry(ind.m_data[a < b ? l : ind.getSize()-1-l]);
			}
			PiVector at = new PiVector();
			for (int k=0; k<list.getSize(); k++)
				if (onCurve.get(list.m_data[k]))
					at.addEntry(k);
			int n = list.getSize();
			// Only elements with exactly two curve points record a chord and may be split. An
			// element with fewer or more points keeps its inserted points but stays whole.
			if (at.getSize() == 2) {
				int i = at.m_data[0], j = at.m_data[1];
				chords.addElement(new PiVector(list.m_data[i], list.m_data[j]));
				// Adjacent positions, including the wrap from last to first, mean the curve runs
				// along an edge. The chord is kept for cutting, but the element is not split.
				if (j != i+1 && (i != 0 || j != n-1)) {
					// With n = 6, i = 1 and j = 4, this piece holds positions 4, 5, 0, 1 and the
					// first piece holds positions 1 to 4. Both pieces contain the two chord ends.
					PiVector piece = new PiVector(n-j+i+1);
					for (int k=0; k<piece.getSize(); k++)
						piece.m_data[k] = list.m_data[(j+k)%n];
					pieces.addElement(piece);
					parent.addElement(new Integer(e));
					PiVector first = new PiVector(j-i+1);
					first.copy(0, list, i, j-i+1);
					list = first;
				}
			}
			geom.getElement(e).copy(list);
		}
		geom.setNumElements(numElements+pieces.size());
		for (int k=0; k<pieces.size(); k++) {
			geom.setElement(numElements+k, (PiVector)pieces.elementAt(k));
			if (geom.getElementColors() != null)
				geom.getElementColors()[numElements+k] = geom.getElementColors()[((Integer)parent.elementAt(k)).intValue()];
		}
		geom.assureDimOfElements();
		geom.makeNeighbour();
		if (geom.hasElementNormals())
			geom.makeElementNormals();
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();
		return chords;
	}
	/**
	 * Cut an element set open along chords, edges of its elements: around each vertex of a chord,
	 * the elements joined by edges that are no chords keep one copy of the vertex.
	 */
	protected static void cutAlong(PgElementSet geom, Vector chords) {
		java.util.HashSet cutEdge = new java.util.HashSet();
		HashMap star = new HashMap();
		for (int k=0; k<chords.size(); k++) {
			int[] c = ((PiVector)chords.elementAt(k)).m_data;
			cutEdge.add(PgElementSet.edgeKey(c[0], c[1]));
			star.put(new Integer(c[0]), new PiVector());
			star.put(new Integer(c[1]), new PiVector());
		}
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] el = geom.getElement(e).m_data;
			for (int k=0; k<el.length; k++)
				if (star.get(new Integer(el[k])) != null)
					((PiVector)star.get(new Integer(el[k]))).addEntry(e);
		}
		for (Iterator it=star.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			int v = ((Integer)entry.getKey()).intValue();
			int[] elem = ((PiVector)entry.getValue()).m_data;
			// Each element of the star gets the class of the first element it is joined to.
			int[] group = new int[elem.length];
			for (int i=0; i<elem.length; i++)
				group[i] = i;
			// The pass repeats until nothing changes: an element takes the smaller class of an
			// element joined to it by an uncut edge at v. For elements 0, 1 and 2, 3 separated by
			// chords at v, the classes end as 0, 0, 2, 2.
			for (boolean changed=true; changed; ) {
				changed = false;
				for (int i=0; i<elem.length; i++)
					for (int j=0; j<elem.length; j++) {
						int x = commonEdge(geom.getElement(elem[i]).m_data, geom.getElement(elem[j]).m_data, v);
						if (i != j && group[j] < group[i] && x != -1 && !cutEdge.contains(PgElementSet.edgeKey(v, x))) {
							group[i] = group[j];
							changed = true;
						}
					}
			}
			HashMap copy = new HashMap();
			for (int i=0; i<elem.length; i++) {
				// The class of element 0 keeps v, and each other class gets one new vertex at the
				// same place. In the example, elements 2 and 3 share one copy.
				if (group[i] == group[0])
					continue;
				Integer c = (Integer)copy.get(new Integer(group[i]));
				if (c == null) {
					c = new Integer(geom.addVertex(geom.getVertex(v)));
					copy.put(new Integer(group[i]), c);
				}
				PiVector el = geom.getElement(elem[i]);
				el.m_data[el.getIndexOf(v)] = c.intValue();
			}
		}
		geom.makeNeighbour();
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();
	}
	/** Get the other vertex of an edge at v that both elements have, or -1. */
	private static int commonEdge(int[] a, int[] b, int v) {
		// v must occur in a. x holds the next and the previous vertex of v in a, so each candidate
		// forms an edge with v in either orientation.
		int k = indexOf(a, v);
		int[] x = {a[(k+1)%a.length], a[(k+a.length-1)%a.length]};
		for (int i=0; i<2; i++) {
			int l = indexOf(b, x[i]);
			if (l != -1 && (b[(l+1)%b.length] == v || b[(l+b.length-1)%b.length] == v))
				return x[i];
		}
		return -1;
	}
	private static int indexOf(int[] el, int v) {
		for (int k=0; k<el.length; k++)
			if (el[k] == v)
				return k;
		return -1;
	}
}
