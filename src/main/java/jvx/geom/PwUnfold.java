/*
 * Unfolds an element set into the plane and animates the motion between the folded and the flat
 * state. makeTree builds a spanning tree of the elements with Prim's method on the saved geometry
 * m_geomSave, and then splits it into pieces that do not overlap. setTree rebuilds m_geom as a cut
 * copy in which corners are shared only across tree edges inside one piece, and it collects the
 * splice edges. On each animation time, timestep composes the per-element motions from transforms
 * and places the corners of the cut copy. A background thread (run) tries random trees and keeps
 * any that give fewer pieces. It shares m_tree, m_seed and m_corner with timestep through
 * synchronization on this workshop.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

import jvx.project.PjWorkshop;

/**
 * Unfolds a surface into the plane along a spanning tree of its elements. Each element turns
 * about the edge to its parent in the tree by the time of the animation times the angle between
 * their normals: folded at the first time, flat at the last. Where a flat element would overlap
 * an element of its piece, it starts a new piece; the pieces are laid out side by side. The
 * surface is cut along the edges that are no tree edges of a piece, the splices.
 */
public class PwUnfold extends PjWorkshop implements PsTimeListenerIf, Runnable {
	protected PgElementSet	m_geom;
	protected PsAnimation	m_anim;
	/**
	 * Whether the splice polygon set is added to the display.
	 */
	protected boolean		m_showSplice;
	/** Scale each frame to a diameter from m_diamBB[0] at the first to m_diamBB[1] at the last time. */
	protected boolean		m_bAutoFit;
	protected double[]		m_diamBB	= new double[2];
	/** 1: the tree takes elements in the order of their indices, 0: it keeps the longest edges. */
	protected int			m_weight;
	/**
	 * Root element when m_bFixElement is set and the index is in range, otherwise element 0 is
	 * used.
	 */
	protected int			m_fixedElement;
	protected boolean		m_bFixElement;
	/** The geometry lies in a plane. */
	protected boolean		m_isFlat;
	/**
	 * Number of pieces of the current tree, the quantity that improving tries to lower.
	 */
	protected int			m_numOfParts;
	/**
	 * False until setTree has run for the current geometry, which forces timestep to build a tree.
	 */
	protected boolean		m_isUnfold;
	/**
	 * Set true by run when improving has ended.
	 */
	protected boolean		m_bStopped	= true;
	/**
	 * Also the flag run polls, so clearing it ends the loop after the current try.
	 */
	protected boolean		m_bImprove;
	/** Seed of the random tree weights found by improving, 0 for none. */
	protected long			m_seed;
	protected Tree			m_tree;
	/** Vertex of the cut surface of each corner of each element. */
	protected int[][]		m_corner;
	protected PgPolygonSet	m_splices;

	/** A spanning tree of the elements with the pieces of its unfolding. */
	static class Tree {
		/**
		 * Element the tree grows from.
		 */
		int			m_root;
		int			m_numPieces;
		/** Elements with parents first, their parents (-1 for a root) and pieces. */
		int[]		m_order, m_parent, m_piece;
		/** Each element turns about the line through m_point along m_axis by m_angle, then moves by m_offset. */
		PdVector[]	m_point, m_axis, m_offset;
		/**
		 * Signed angle that turns the element's normal onto the normal of its parent, or onto the
		 * root's normal for a component root.
		 */
		double[]	m_angle;
	}

	/** Create the workshop with its animation. */
	public PwUnfold() {
		super(PsConfig.getMessage(51025));
		m_anim = new PsAnimation(PsConfig.getMessage(54207));
		m_anim.addTimeListener(this);
		if (getClass() == PwUnfold.class)
			init();
	}
	/** Set the surface to unfold. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;
		m_isUnfold = false;
		// Both ends of the auto-fit range start at the folded diameter.
		m_diamBB[0] = m_diamBB[1] = m_geom.getDiameter();
		m_geom.makeElementNormals();
		PdVector[] nor = m_geom.getElementNormals();
		m_isFlat = true;
		for (int e=0; e<m_geom.getNumElements(); e++)
			for (int k=0; k<m_geom.getElement(e).getSize(); k++)
				if (Math.abs(PdVector.dot(nor[0], PdVector.subNew(m_geom.getVertex(m_geom.getElement(e).m_data[k]), m_geom.getVertex(m_geom.getElement(0).m_data[0])))) > 1.e-9*m_diamBB[0])
					m_isFlat = false;
	}
	/** Show the time of the animation. */
	public boolean setTime(PsTimeEvent event) {
		timestep(event.getTime());
		return true;
	}
	/** Stop the animation. */
	public void stopAnimation() {
		m_anim.stop();
	}
	/** Stop animation and improving, remove the splices. */
	public void close() {
		stop();
		stopAnimation();
		if (m_display != null && m_splices != null) {
			m_display.removeGeometry(m_splices);
			m_display.update(m_display);
		}
		super.close();
	}
	/** Stop before the geometry is restored. */
	public void cancel() {
		stop();
		stopAnimation();
		super.cancel();
	}
	/** Is the splices shown. */
	public boolean isShowingSplices() {
		return m_showSplice;
	}
	/** Show the splices, the cut edges, in the display. */
	public void showSplices(boolean flag) {
		m_showSplice = flag;
		if (m_display == null || m_splices == null)
			return;
		if (flag)
			m_display.addGeometry(m_splices);
		else
			m_display.removeGeometry(m_splices);
		m_display.update(m_display);
	}
	/** Is an element fixed. */
	public boolean isEnabledFixingElement() {
		return m_bFixElement;
	}
	/** Fix the element m_fixedElement: it stays in place, the others unfold about it. */
	public void setEnabledFixingElement(boolean flag) {
		m_bFixElement = flag;
	}
	/** Get the index of the element that is fixed when fixing is enabled. */
	public int getFixedElement() {
		return m_fixedElement;
	}

	/** Place the elements at a time of the animation, unfolding first if not done for the current root. */
	public synchronized void timestep(double time) {
		if (m_geom == null)
			return;
		int root = m_bFixElement && m_fixedElement >= 0 && m_fixedElement < m_geom.getNumElements() ? m_fixedElement : 0;
		// A tree is built when none exists or the root has changed, for example after fixing
		// another element.
		if (!m_isUnfold || m_tree.m_root != root)
			setTree(makeTree((PgElementSet)m_geomSave, root, m_seed));
		// Fraction of the animation: with times 0 to 10, time 2.5 gives s = 0.25, so each element
		// has turned a quarter of its angle.
		double s = (time-m_anim.getMinTime())/(m_anim.getMaxTime()-m_anim.getMinTime());
		PgElementSet src = (PgElementSet)m_geomSave;
		PdMatrix[] trafo = transforms(m_tree, s);
		for (int e=0; e<m_corner.length; e++)
			for (int k=0; k<m_corner[e].length; k++)
				m_geom.getVertex(m_corner[e][k]).leftMultAffin(trafo[e], src.getVertex(src.getElement(e).m_data[k]), false);
		// The target diameter interpolates linearly between the two ends of the auto-fit range.
		double diam = (1.-s)*m_diamBB[0]+s*m_diamBB[1], cur = m_geom.getDiameter();
		if (m_bAutoFit && diam > 0. && cur > 0.) {
			PdVector c = PwModel.center(src, root);
			for (int i=0; i<m_geom.getNumVertices(); i++)
				m_geom.getVertex(i).blend(1.-diam/cur, c, diam/cur, m_geom.getVertex(i));
		}
		// Splice vertices are reset from the moved mesh on every step so that the red edges follow
		// the unfolding.
		for (int i=0; i<m_splices.getNumVertices(); i++)
			m_splices.getVertex(i).copy(m_geom.getVertex(i));
		showSplices(m_showSplice);
		m_splices.update(m_splices);
		update(this);
	}

	/** Try random trees in a thread, and take one that unfolds in fewer pieces. */
	public void start() {
		if (m_bImprove)
			return;
		m_bImprove = true;
		m_bStopped = false;
		new Thread(this, getName()).start();
	}
	/** Ask the improving to stop; m_bStopped is set when it has. */
	public void stop() {
		m_bImprove = false;
	}
	/** The improving: up to 1000 random trees, until one piece is reached or stop. */
	public void run() {
		Random rnd = new Random();
		// The loop also ends as soon as one piece is reached, since no tree can do better.
		for (int i=0; i<1000 && m_bImprove && m_numOfParts > 1; i++) {
			// Setting the low bit makes the seed nonzero, because seed 0 means no random weights
			// in makeTree.
			long seed = rnd.nextLong()|1;
			// Random trees keep the current root, so the fixed element stays fixed.
			Tree tree = makeTree((PgElementSet)m_geomSave, m_tree.m_root, seed);
			if (tree.m_numPieces < m_numOfParts) {
				synchronized (this) {
					m_seed = seed;
					// The new tree and seed are set together under the lock, so a concurrent
					// timestep never sees a tree that does not match m_corner.
					setTree(tree);
				}
				// Called outside the lock, which timestep takes again because it is synchronized.
				timestep(m_anim.getTime());
			}
		}
		m_bImprove = false;
		m_bStopped = true;
		update(this);
	}

	/** Take a tree: cut the surface along the edges that are no tree edges of a piece, make the splices. */
	protected void setTree(Tree tree) {
		PgElementSet src = (PgElementSet)m_geomSave;
		int ne = src.getNumElements();
		PiVector[] nb = src.getNeighbours();
		// Corners that meet across a tree edge of a piece are one vertex of the cut surface.
		int[] first = new int[ne+1];
		// first[e] is the index of element e's first corner in one flat numbering of all corners.
		// For triangles, element 2 starts at 6.
		for (int e=0; e<ne; e++)
			first[e+1] = first[e]+src.getElement(e).getSize();
		int[] uf = new int[first[ne]];
		for (int i=0; i<uf.length; i++)
			uf[i] = i;
		for (int e=0; e<ne; e++) {
			int p = tree.m_parent[e];
			// Root elements and elements that start a new piece stay disconnected from their
			// parent, which is what cuts the surface between pieces.
			if (p < 0 || tree.m_piece[p] != tree.m_piece[e])
				continue;
			int[] v = src.getElement(e).m_data, w = src.getElement(p).m_data;
			for (int k=0; k<v.length; k++)
				for (int j=0; j<w.length; j++)
					if (v[k] == w[j] && isEdge(v, k, p, nb[e]))
						union(uf, first[e]+k, first[p]+j);
		}
		int[] ind = new int[uf.length];
		Vector vert = new Vector();
		m_corner = new int[ne][];
		for (int e=0; e<ne; e++) {
			int[] v = src.getElement(e).m_data;
			m_corner[e] = new int[v.length];
			for (int k=0; k<v.length; k++) {
				int r = find(uf, first[e]+k);
				// The root corner of each class creates one vertex of the cut surface.
				if (r == first[e]+k) {
					ind[r] = vert.size();
					vert.addElement(src.getVertex(v[k]));
				}
				m_corner[e][k] = ind[r];
			}
		}
		// A class root can come after some of its corners in the numbering, and ind was still
		// unset when those corners were visited in the first pass, so every corner is looked up
		// again.
		for (int e=0; e<ne; e++)
			for (int k=0; k<m_corner[e].length; k++)
				m_corner[e][k] = ind[find(uf, first[e]+k)];
		Vector elem = new Vector();
		for (int e=0; e<ne; e++)
			elem.addElement(m_corner[e].clone());
		PwModel.setMesh(m_geom, vert, elem);
		// Splices: the edges of the cut surface that were inner edges.
		if (m_splices == null) {
			m_splices = new PgPolygonSet(m_geom.getDimOfVertices());
			m_splices.setName(PsConfig.getMessage(58048));
			m_splices.setGlobalPolygonColor(Color.red);
		}
		if (m_display != null)
			m_display.removeGeometry(m_splices);
		m_splices.setVertices(m_geom.getVertices());
		m_splices.setNumPolygons(0);
		PiVector[] cut = m_geom.getNeighbours();
		for (int e=0; e<ne; e++) {
			int n = m_corner[e].length;
			for (int k=0; k<n; k++)
				if (nb[e].m_data[k] >= 0 && cut[e].m_data[k] < 0)
					m_splices.addPolygon(new PiVector(m_corner[e][(k+1)%n], m_corner[e][(k+2)%n]));
		}
		m_tree = tree;
		m_numOfParts = tree.m_numPieces;
		m_isUnfold = true;
	}
	/** Is the corner k of an element on the edge to the element p. */
	private static boolean isEdge(int[] v, int k, int p, PiVector nb) {
		int n = v.length;
		// Neighbour j lies across the edge of corners j+1 and j+2. Corner k therefore touches the
		// edges of neighbours k-1 and k-2: for a triangle with k = 0, neighbours 2 and 1.
		return nb.m_data[(k+n-1)%n] == p || nb.m_data[(k+n-2)%n] == p;
	}
	private static int find(int[] uf, int i) {
		while (uf[i] != i)
			i = uf[i] = uf[uf[i]];
		return i;
	}
	private static void union(int[] uf, int i, int j) {
		// The root of i is attached below the root of j, with no balancing by rank.
		uf[find(uf, i)] = find(uf, j);
	}

	/**
	 * Make the tree of an element set from a root by Prim's method: the next element is the one
	 * across the edge of smallest weight, a random weight if seed is not 0, else its index if
	 * m_weight is 1, else minus the edge length. Then split it into pieces without overlap.
	 */
	protected Tree makeTree(PgElementSet src, int root, long seed) {
		int ne = src.getNumElements();
		PiVector[] nb = src.getNeighbours();
		src.makeElementNormals();
		PdVector[] nor = src.getElementNormals();
		// The seed fixes the random weights, so the tree of a kept seed can be rebuilt exactly
		// later in timestep.
		Random rnd = seed != 0 ? new Random(seed) : null;
		Tree tr = new Tree();
		tr.m_root = root;
		tr.m_order = new int[ne];
		tr.m_parent = new int[ne];
		tr.m_piece = new int[ne];
		tr.m_point = new PdVector[ne];
		tr.m_axis = new PdVector[ne];
		// Offsets start as zero vectors and only the first elements of later pieces get nonzero
		// ones in makePieces.
		tr.m_offset = PdVector.realloc(null, ne, 3);
		tr.m_angle = new double[ne];
		boolean[] in = new boolean[ne];
		// Heap entries are {weight, element, parent, corner of the parent opposite the shared
		// edge}, ordered by weight. Stale entries for elements already taken are skipped on poll.
		PriorityQueue heap = new PriorityQueue(11, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((double[])a)[0], ((double[])b)[0]);
			}
		});
		int num = 0;
		// Each pass of the outer loop grows one component of the dual graph. next then finds the
		// lowest element not yet reached to start the following component.
		for (int r=root, next=0; num<ne; ) {
			// A root of a component turns about its centre into the plane of the first root.
			heap.add(new double[] {0., r, -1, 0});
			while (!heap.isEmpty()) {
				double[] h = (double[])heap.poll();
				int f = (int)h[1], e = (int)h[2];
				if (in[f])
					continue;
				in[f] = true;
				// m_order lists every element after its parent, which transforms relies on to
				// compose motions in one pass.
				tr.m_order[num++] = f;
				tr.m_parent[f] = e;
				int[] w = src.getElement(f).m_data;
				if (e < 0) {
					tr.m_point[f] = PwModel.center(src, f);
					tr.m_axis[f] = PdVector.crossNew(nor[f], nor[root]);
					if (!tr.m_axis[f].normalize())
						tr.m_axis[f] = PdVector.normalToVectorNew(nor[f]);
				} else {
					int[] v = src.getElement(e).m_data;
					int k = (int)h[3], a = v[(k+1)%v.length], b = v[(k+2)%v.length];
					tr.m_point[f] = src.getVertex(a);
					tr.m_axis[f] = PdVector.subNew(src.getVertex(b), src.getVertex(a));
					tr.m_axis[f].normalize();
				}
				PdVector nTo = e < 0 ? nor[root] : nor[e];
				// atan2 of the sine (cross product along the axis) and the cosine (dot product)
				// gives the signed angle in (-pi, pi]. That angle turns nor[f] onto nTo about the
				// axis.
				tr.m_angle[f] = Math.atan2(PdVector.dot(PdVector.crossNew(nor[f], nTo), tr.m_axis[f]), PdVector.dot(nor[f], nTo));
				for (int k=0; k<w.length; k++) {
					int g = nb[f].m_data[k];
					if (g < 0 || in[g])
						continue;
					double len = PdVector.dist(src.getVertex(w[(k+1)%w.length]), src.getVertex(w[(k+2)%w.length]));
					// The smallest weight is taken first. A random weight gives a random tree, the
					// index weight gives index order, and minus the length makes the longest edges
					// tree edges first.
					heap.add(new double[] {rnd != null ? rnd.nextDouble() : m_weight == 1 ? g : -len, g, f, k});
				}
			}
			while (next < ne && in[next])
				next++;
			r = next;
		}
		makePieces(src, tr);
		return tr;
	}

	/** Split the tree into pieces whose flat elements do not overlap, and lay the pieces out side by side. */
	private void makePieces(PgElementSet src, Tree tr) {
		int ne = tr.m_order.length;
		// The flat state at s = 1, but still without piece offsets, because they are all zero
		// here.
		PdMatrix[] trafo = transforms(tr, 1.);
		// Coordinates in the plane of the root.
		PdVector nor = src.getElementNormal(tr.m_root), e1 = PdVector.normalToVectorNew(nor), e2 = PdVector.crossNew(nor, e1);
		PdVector c0 = PwModel.center(src, tr.m_root), x = new PdVector(3);
		double[][][] poly = new double[ne][][];
		for (int e=0; e<ne; e++) {
			int[] v = src.getElement(e).m_data;
			poly[e] = new double[v.length][2];
			for (int k=0; k<v.length; k++) {
				x.leftMultAffin(trafo[e], src.getVertex(v[k]), false);
				x.sub(c0);
				poly[e][k][0] = x.dot(e1);
				poly[e][k][1] = x.dot(e2);
			}
		}
		// The tolerance scales with the model, so elements that only touch along a shared edge are
		// not counted as overlapping.
		double eps = 1.e-6*src.getDiameter();
		Vector pieces = new Vector();
		for (int i=0; i<ne; i++) {
			int e = tr.m_order[i], p = tr.m_parent[e];
			// An element tries the piece of its parent first. A component root (parent -1) always
			// starts a new piece.
			Vector piece = p < 0 ? null : (Vector)pieces.elementAt(tr.m_piece[p]);
			for (int j=0; piece!=null && j<piece.size(); j++)
				if (overlap(poly[e], poly[((Integer)piece.elementAt(j)).intValue()], eps))
					piece = null;
			if (piece == null) {
				piece = new Vector();
				pieces.addElement(piece);
			}
			tr.m_piece[e] = pieces.indexOf(piece);
			piece.addElement(Integer.valueOf(e));
		}
		tr.m_numPieces = pieces.size();
		// The pieces in a row to the right of the first one, each moved by its shift minus the shift of its parent's piece.
		PdVector[] shift = new PdVector[tr.m_numPieces];
		double cursor = 0., bottom = 0.;
		for (int k=0; k<tr.m_numPieces; k++) {
			Vector piece = (Vector)pieces.elementAt(k);
			double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
			for (int j=0; j<piece.size(); j++) {
				double[][] q = poly[((Integer)piece.elementAt(j)).intValue()];
				for (int m=0; m<q.length; m++) {
					box[0] = Math.min(box[0], q[m][0]);
					box[1] = Math.min(box[1], q[m][1]);
					box[2] = Math.max(box[2], q[m][0]);
					box[3] = Math.max(box[3], q[m][1]);
				}
			}
			shift[k] = new PdVector(3);
			if (k == 0) {
				bottom = box[1];
			} else {
				// The piece is shifted so that its left side lies at cursor and its bottom lines
				// up with the bottom of the first piece.
				shift[k].blend(cursor-box[0], e1, bottom-box[1], e2);
				int r = ((Integer)piece.elementAt(0)).intValue();
				if (tr.m_parent[r] < 0) {
					// The root of a component may lie above or below the plane of the first root.
					x.leftMultAffin(trafo[r], tr.m_point[r], false);
					x.sub(c0);
					// The shift is corrected along the normal so that the piece lands in the plane
					// of the first root.
					shift[k].blendBase(shift[k], -x.dot(nor), nor);
				}
			}
			// A gap of a tenth of the diameter follows each piece. With diameter 10 and a first
			// box from x -1 to 3, cursor becomes 4. A second box from x 2 to 5 is then shifted by
			// 2 and moves cursor to 8.
			cursor = (k == 0 ? box[2] : cursor+box[2]-box[0])+0.1*src.getDiameter();
		}
		// The offset sits on the first element of each piece, and its descendants inherit it
		// through the parent matrix. The parent piece's shift is subtracted because the parent
		// motion already carries it.
		for (int k=1; k<tr.m_numPieces; k++) {
			int r = ((Integer)((Vector)pieces.elementAt(k)).elementAt(0)).intValue();
			tr.m_offset[r].copy(shift[k]);
			if (tr.m_parent[r] >= 0)
				tr.m_offset[r].sub(shift[tr.m_piece[tr.m_parent[r]]]);
		}
	}
	/** Do two convex polygons overlap by more than eps: no edge direction of either separates them. */
	private static boolean overlap(double[][] a, double[][] b, double eps) {
		for (int s=0; s<2; s++) {
			double[][] p = s == 0 ? a : b;
			for (int k=0; k<p.length; k++) {
				// (nx, ny) is the normal of edge k, a candidate separating direction.
				double nx = p[(k+1)%p.length][1]-p[k][1], ny = p[k][0]-p[(k+1)%p.length][0];
				double len = Math.sqrt(nx*nx+ny*ny);
				if (len == 0.)
					continue;
				double minA = Double.MAX_VALUE, maxA = -Double.MAX_VALUE, minB = Double.MAX_VALUE, maxB = -Double.MAX_VALUE;
				for (int m=0; m<a.length; m++) {
					double d = (a[m][0]*nx+a[m][1]*ny)/len;
					minA = Math.min(minA, d);
					maxA = Math.max(maxA, d);
				}
				for (int m=0; m<b.length; m++) {
					double d = (b[m][0]*nx+b[m][1]*ny)/len;
					minB = Math.min(minB, d);
					maxB = Math.max(maxB, d);
				}
				// Two intervals that are disjoint or overlap by at most eps separate the polygons.
				// This separating axis test is exact only for convex polygons.
				if (maxA <= minB+eps || maxB <= minA+eps)
					return false;
			}
		}
		return true;
	}

	/**
	 * Get the motion of each element at the fraction s of the unfolding, as homogeneous matrix. An
	 * element turns by s times its angle, then moves with its parent and by s times its offset.
	 */
	private static PdMatrix[] transforms(Tree tr, double s) {
		PdMatrix[] t = new PdMatrix[tr.m_order.length];
		for (int i=0; i<tr.m_order.length; i++) {
			int e = tr.m_order[i];
			// Each element turns by the fraction s of its angle about its own line.
			PdMatrix r = PuReflect.rotateLine(tr.m_point[e], tr.m_axis[e], s*tr.m_angle[e]);
			if (tr.m_parent[e] >= 0)
				r.leftMult(t[tr.m_parent[e]]);
			for (int a=0; a<3; a++)
				r.m_data[a][3] += s*tr.m_offset[e].m_data[a];
			t[e] = r;
		}
		return t;
	}
}
