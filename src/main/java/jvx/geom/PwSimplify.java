/*
 * Reduces the element count of a 3D element set by repeated edge collapses. simplify builds
 * per-run state (element stars, quadrics, boundary flags), then keys each vertex in a priority
 * queue by the cost of the cheapest allowed collapse that evaluate finds for it. Each step
 * evaluates the extracted vertex again, joins its partner into it with collapse, and evaluates the
 * vertex and its neighbours again. Removed elements are only tagged during the run and dropped at
 * the end with unused vertices, so indices stay fixed throughout; setGeometry must come first.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_IP;

/**
 * Simplification of an element set to a given number of elements by edge collapses ordered by
 * the quadric error metric of Garland and Heckbert. Each vertex keeps the sum of the squared
 * distances to the planes of its elements (and of planes through its boundary edges); an edge
 * collapses into the point that minimizes the sum of its two quadrics, cheapest first. The
 * elements may be any polygons.
 */
public class PwSimplify extends PjWorkshop {
	/** Largest turn of an element normal, in degrees, allowed while normals are checked. */
	protected static final double	MAX_NORMAL_ANGLE	= 45.;
	/** Smallest element angle, in degrees, that a collapse may create while angles are checked. */
	protected static final double	MIN_ANGLE			= 10.;
	/** Weight of the planes through boundary edges, which keep the boundary in place. */
	protected static final double	BOUNDARY_WEIGHT		= 1000.;

	/** Element set being simplified. */
	protected PgElementSet	m_elementSet;
	/** Info panel, set by the panel itself. */
	protected PjWorkshop_IP	m_infoPanel;
	/**
	 * Options read during simplify, set through the setters and reset by init.
	 */
	protected boolean		m_bKeepBoundary;
	protected boolean		m_bKeepMarkedVertices;
	protected boolean		m_bCheckNormals;
	protected boolean		m_bCheckAngles;
	protected boolean		m_bForceSimplify;
	protected boolean		m_bFlipEdges;

	/** Elements around each vertex during a run; null for removed vertices. */
	private PiVector[]		m_star;
	/** Quadric of each vertex: entries aa, ab, ac, ad, bb, bc, bd, cc, cd, dd of a symmetric 4x4 matrix. */
	private double[][]		m_quadric;
	/**
	 * Boundary flag per vertex, read from tag 13 after markBoundary and ORed on collapse, so a
	 * joined vertex is boundary if either part was.
	 */
	private boolean[]		m_bBoundary;
	/** Cost, partner vertex and new position of the cheapest collapse of each vertex. */
	private double[]		m_cost;
	private int[]			m_partner;
	private PdVector[]		m_target;
	/** Whether the normal and angle tests are applied; force simplify drops them. */
	private boolean			m_bTest;
	/** Whether a collapse was refused by the normal or angle test. */
	private boolean			m_bRefused;

	/** Constructor. */
	public PwSimplify() {
		super(PsConfig.getMessage(51014));
		if (getClass() == PwSimplify.class)
			init();
	}
	/** Set the options to their defaults. */
	public void init() {
		super.init();
		m_bKeepBoundary			= false;
		m_bKeepMarkedVertices	= true;
		m_bCheckNormals			= true;
		m_bForceSimplify		= true;
		m_bCheckAngles			= false;
		m_bFlipEdges			= false;
	}
	/** Set the options to their defaults and restore the original geometry. */
	public void reset() {
		init();
		if (m_elementSet != null && m_geomSave != null)
			m_elementSet.copy(m_geomSave);
	}
	/** Set the element set to be simplified. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_elementSet = (PgElementSet)geom;
	}

	/** Collapses keep boundary vertices in place. */
	public void setEnabledKeepBoundary(boolean flag) { m_bKeepBoundary = flag; }
	/** Do collapses keep boundary vertices in place. */
	public boolean isEnabledKeepBoundary() { return m_bKeepBoundary; }
	/** Collapses keep marked vertices in place. */
	public void setEnabledKeepMarkedVertices(boolean flag) { m_bKeepMarkedVertices = flag; }
	/** Do collapses keep marked vertices in place. */
	public boolean isEnabledKeepMarkedVertices() { return m_bKeepMarkedVertices; }
	/** Refuse collapses that turn an element normal too far. */
	public void setEnabledCheckNormals(boolean flag) { m_bCheckNormals = flag; }
	/** Are collapses that turn an element normal too far refused. */
	public boolean isEnabledCheckNormals() { return m_bCheckNormals; }
	/** Refuse collapses that make thin elements. */
	public void setEnabledCheckAngles(boolean flag) { m_bCheckAngles = flag; }
	/** Are collapses that make thin elements refused. */
	public boolean isEnabledCheckAngles() { return m_bCheckAngles; }
	/** When only refused collapses are left, go on without the normal and angle tests. */
	public void setEnabledForceSimplify(boolean flag) { m_bForceSimplify = flag; }
	/** Does the simplification go on without the tests when only refused collapses are left. */
	public boolean isEnabledForceSimplify() { return m_bForceSimplify; }
	/** Flip edges of a triangulation after the simplification to improve its angles. */
	public void setEnabledFlipEdges(boolean flag) { m_bFlipEdges = flag; }

	/**
	 * Collapse edges, cheapest first, until the element set has at most numElements elements
	 * or no allowed collapse is left.
	 */
	public void simplify(int numElements) {
		PgElementSet geom = m_elementSet;
		int numVertices = geom.getNumVertices();
		int numAlive = geom.getNumElements();
		// Nothing is done when the target is already met; the quadrics need 3D vertices.
		if (numAlive <= numElements || geom.getDimOfVertices() != 3)
			return;
		geom.markBoundary();
		m_star = new PiVector[numVertices];
		m_quadric = new double[numVertices][10];
		m_bBoundary = new boolean[numVertices];
		m_cost = new double[numVertices];
		m_partner = new int[numVertices];
		m_target = new PdVector[numVertices];
		for (int v=0; v<numVertices; v++) {
			m_star[v] = new PiVector();
			m_bBoundary[v] = geom.hasTagVertex(v, 13);
			m_target[v] = new PdVector(3);
		}
		PiVector[] nb = geom.getNeighbours();
		// Each element adds its plane, weighted by its area, to the quadric of each corner, so
		// bending large flat regions costs more.
		for (int e=0; e<numAlive; e++) {
			int[] el = geom.getElement(e).m_data;
			PdVector[] corner = geom.getElementVertices(e);
			PdVector nor = normal(corner);
			double area = PdVector.area(corner);
			for (int k=0; k<el.length; k++) {
				m_star[el[k]].addEntry(e);
				// Example: a unit-area element in the plane z=0 adds 1 to entry cc, which gives
				// its corners an error of z squared.
				addPlane(m_quadric[el[k]], nor, corner[0], area);
				// Neighbour k lies across the edge opposite corner k; -1 means there is none.
				if (nb[e].m_data[k] == -1) {
					// A plane through the boundary edge (k+1, k+2), orthogonal to the element.
					PdVector a = corner[(k+1)%el.length], b = corner[(k+2)%el.length];
					PdVector side = PdVector.crossNew(PdVector.subNew(b, a), nor);
					// With a unit normal the side has the edge's length, so the boundary weight
					// grows with the squared edge length.
					double len = side.length();
					// A zero side, as for a degenerate element, adds no boundary plane.
					if (side.normalize()) {
						addPlane(m_quadric[el[(k+1)%el.length]], side, a, BOUNDARY_WEIGHT*len*len);
						addPlane(m_quadric[el[(k+2)%el.length]], side, a, BOUNDARY_WEIGHT*len*len);
					}
				}
			}
		}
		// The queue holds vertices keyed by cost; extractMin gives -1 when it is empty.
		PuPriorityQueue queue = new PuPriorityQueue(numVertices);
		m_bTest = true;
		m_bRefused = false;
		for (int v=0; v<numVertices; v++)
			if (evaluate(v))
				queue.enqueue(v, m_cost[v]);
		while (numAlive > numElements) {
			int v = queue.extractMin();
			if (v == -1) {
				// Only refused collapses are left: go on without the tests if forced.
				if (!m_bTest || !m_bRefused || !m_bForceSimplify)
					break;
				m_bTest = false;
				for (int u=0; u<numVertices; u++)
					if (evaluate(u))
						queue.enqueue(u, m_cost[u]);
				continue;
			}
			// Collapses nearby may have changed the star since the vertex was queued; a removed
			// vertex, or one with no allowed collapse left, is dropped here.
			if (!evaluate(v))
				continue;
			// The key of a vertex whose collapse got dearer is stale: put it back with its cost.
			if (m_cost[v] > queue.getKey(v)) {
				queue.enqueue(v, m_cost[v]);
				continue;
			}
			// w goes and v moves to the target; only elements left with fewer than three vertices
			// count as removed.
			numAlive -= collapse(v, m_partner[v], m_target[v]);
			// The collapse changes the stars of v and its neighbours, so their cheapest collapses
			// are found again.
			PiVector around = neighbours(v);
			around.addEntry(v);
			for (int i=0; i<around.getSize(); i++) {
				int u = around.m_data[i];
				if (!evaluate(u))
					continue;
				if (queue.isElement(u))
					queue.decreaseKey(u, m_cost[u]);
				else
					queue.enqueue(u, m_cost[u]);
			}
		}
		// Elements tagged in collapse and vertices no element uses any more are removed only now;
		// then neighbours, boundary and normals are rebuilt for the new mesh.
		geom.removeMarkedElements();
		geom.removeUnusedVertices();
		geom.assureDimOfElements();
		geom.makeNeighbour();
		if (geom.hasBoundary())
			PwBoundary.makeBoundary(geom);
		if (geom.hasElementNormals())
			geom.makeElementNormals();
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();
		if (m_bFlipEdges && geom.getDimOfElements() == 3)
			geom.flipEdges();
		m_star = null;
		m_quadric = null;
	}

	/**
	 * Find the cheapest allowed collapse of vertex v into one of its neighbours.
	 * @return false if there is none.
	 */
	private boolean evaluate(int v) {
		// Removed vertices have a null star; kept vertices and those in no element never move.
		if (m_star[v] == null || m_star[v].getSize() == 0 || isKept(v))
			return false;
		PiVector nv = neighbours(v);
		boolean found = false;
		double[] q = new double[10];
		PdVector p = new PdVector(3);
		for (int i=0; i<nv.getSize(); i++) {
			int w = nv.m_data[i];
			// Both ends change, v moves to the new point and w goes, so a kept partner is skipped.
			if (isKept(w))
				continue;
			for (int k=0; k<10; k++)
				q[k] = m_quadric[v][k]+m_quadric[w][k];
			double cost = position(q, v, w, p);
			// A partner not cheaper than the best found so far is skipped before the costly
			// isAllowed.
			if (found && cost >= m_cost[v])
				continue;
			if (!isAllowed(v, w, nv, p))
				continue;
			found = true;
			m_cost[v] = cost;
			m_partner[v] = w;
			m_target[v].copy(p);
		}
		// On false, m_cost, m_partner and m_target keep older values and must not be read.
		return found;
	}
	/** Does vertex v stay in place by the keep options. */
	private boolean isKept(int v) {
		return m_bKeepBoundary && m_bBoundary[v]
			|| m_bKeepMarkedVertices && m_elementSet.hasTagVertex(v, 1);
	}
	/**
	 * Get the point p minimizing the quadric q, or the best of the two vertices and their
	 * midpoint if the quadric has no single minimum.
	 * @return the quadric's value at p.
	 */
	private double position(double[] q, int v, int w, PdVector p) {
		// Entries 0, 1, 2, 4, 5, 7 form the symmetric 3x3 part A, entries 3, 6, 8 the vector b and
		// entry 9 the constant; the error p·Ap + 2b·p + c is smallest where Ap = -b.
		double det = q[0]*(q[4]*q[7]-q[5]*q[5])-q[1]*(q[1]*q[7]-q[5]*q[2])+q[2]*(q[1]*q[5]-q[4]*q[2]);
		double scale = Math.abs(q[0]*q[4]*q[7])+Math.abs(q[1]*q[5]*q[2]);
		// The determinant is compared with the size of A's entries, so a uniform scale of the mesh
		// does not change the choice. Example: two coplanar elements give a rank-one A, det 0, and
		// the fallback.
		if (Math.abs(det) > 1.e-10*scale) {
			// Cramer's rule for A p = -b.
			p.m_data[0] = -(q[3]*(q[4]*q[7]-q[5]*q[5])-q[1]*(q[6]*q[7]-q[5]*q[8])+q[2]*(q[6]*q[5]-q[4]*q[8]))/det;
			p.m_data[1] = -(q[0]*(q[6]*q[7]-q[8]*q[5])-q[3]*(q[1]*q[7]-q[5]*q[2])+q[2]*(q[1]*q[8]-q[6]*q[2]))/det;
			p.m_data[2] = -(q[0]*(q[4]*q[8]-q[5]*q[6])-q[1]*(q[1]*q[8]-q[6]*q[2])+q[3]*(q[1]*q[5]-q[4]*q[2]))/det;
			return error(q, p);
		}
		PdVector a = m_elementSet.getVertex(v), b = m_elementSet.getVertex(w);
		PdVector[] cand = {a, b, PdVector.blendNew(.5, a, .5, b)};
		// The first candidate always beats MAX_VALUE, so p is always set.
		double cost = Double.MAX_VALUE;
		for (int i=0; i<3; i++)
			if (error(q, cand[i]) < cost) {
				cost = error(q, cand[i]);
				p.copy(cand[i]);
			}
		return cost;
	}
	/** Get the value of the quadric q at the point p. */
	private static double error(double[] q, PdVector p) {
		double x = p.m_data[0], y = p.m_data[1], z = p.m_data[2];
		// The doubled terms count each off-diagonal entry twice, as the full symmetric matrix
		// would.
		return q[0]*x*x+2*q[1]*x*y+2*q[2]*x*z+2*q[3]*x+q[4]*y*y+2*q[5]*y*z+2*q[6]*y
			+q[7]*z*z+2*q[8]*z+q[9];
	}
	/** Add the squared distance to the plane through a with unit normal n, times weight. */
	private static void addPlane(double[] q, PdVector n, PdVector a, double weight) {
		// The plane as (a, b, c, d), zero on the plane and equal to the signed distance for a unit
		// normal; the loops fill the upper triangle of its outer product in the order of the
		// quadric entries.
		double[] pl = {n.m_data[0], n.m_data[1], n.m_data[2], -PdVector.dot(n, a)};
		int k = 0;
		for (int i=0; i<4; i++)
			for (int j=i; j<4; j++)
				q[k++] += weight*pl[i]*pl[j];
	}

	/**
	 * May the edge (v, w) collapse into p: the mesh stays a manifold, the kept vertices stay,
	 * and while tested, no element normal turns too far and no element gets too thin.
	 * @param nv the neighbours of v.
	 */
	private boolean isAllowed(int v, int w, PiVector nv, PdVector p) {
		PgElementSet geom = m_elementSet;
		PiVector nw = neighbours(w);
		// An element holding v and w must hold them as an edge.
		PiVector both = new PiVector();
		// both collects the elements that hold v and w.
		for (int i=0; i<m_star[v].getSize(); i++) {
			int e = m_star[v].m_data[i];
			int[] el = geom.getElement(e).m_data;
			int k = geom.getElement(e).getIndexOf(w);
			if (k == -1)
				continue;
			// v and w in one element but not adjacent would collapse a diagonal and pinch the
			// element, so the collapse is refused.
			if (el[(k+1)%el.length] != v && el[(k+el.length-1)%el.length] != v)
				return false;
			both.addEntry(e);
		}
		// Two boundary vertices collapse only along a boundary edge.
		if (m_bBoundary[v] && m_bBoundary[w] && both.getSize() != 1)
			return false;
		// A common neighbour is allowed only as third vertex of a triangle on the edge, else
		// two edges would merge into one of more than two elements.
		int numCommon = 0;
		for (int i=0; i<nw.getSize(); i++) {
			int x = nw.m_data[i];
			if (x == v || nv.getIndexOf(x) == -1)
				continue;
			numCommon++;
			boolean inTriangle = false;
			for (int j=0; j<both.getSize(); j++) {
				PiVector el = geom.getElement(both.m_data[j]);
				if (el.getSize() == 3 && el.getIndexOf(x) != -1)
					inTriangle = true;
			}
			if (!inTriangle)
				return false;
		}
		// The joined vertex keeps at least three neighbours, so a tetrahedron stays.
		if (nv.getSize()+nw.getSize()-2-numCommon < 3)
			return false;
		// Force mode, or both tests off, keeps only the structural checks above.
		if (!m_bTest || !m_bCheckNormals && !m_bCheckAngles)
			return true;
		for (int s=0; s<2; s++) {
			PiVector star = m_star[s == 0 ? v : w];
			for (int i=0; i<star.getSize(); i++) {
				int[] el = geom.getElement(star.m_data[i]).m_data;
				// Triangles on the edge vanish, so they are not tested; a larger polygon on the
				// edge only loses a corner and is tested.
				if (el.length == 3 && both.getIndexOf(star.m_data[i]) != -1)
					continue;
				PdVector[] before = geom.getElementVertices(star.m_data[i]);
				PdVector[] after = collapsed(el, v, w, p);
				if (m_bCheckNormals && PdVector.angle(normal(before), normal(after)) > MAX_NORMAL_ANGLE
					|| m_bCheckAngles && minAngle(after) < Math.min(MIN_ANGLE, minAngle(before))) {
					// Recorded so that simplify knows dropping the tests may allow more collapses.
					m_bRefused = true;
					return false;
				}
			}
		}
		return true;
	}
	/** Get the corners of an element after v and w are joined at p. */
	private PdVector[] collapsed(int[] el, int v, int w, PdVector p) {
		PdVector[] corner = new PdVector[el.length];
		int n = 0;
		for (int k=0; k<el.length; k++) {
			boolean joined = el[k] == v || el[k] == w;
			int prev = el[(k+el.length-1)%el.length];
			// A joined corner right after another joined corner is the far end of the edge and
			// merges into the first. Example: [v, w, a, b] gives [p, a, b].
			if (joined && (prev == v || prev == w))
				continue;
			corner[n++] = joined ? p : m_elementSet.getVertex(el[k]);
		}
		PdVector[] res = new PdVector[n];
		System.arraycopy(corner, 0, res, 0, n);
		return res;
	}
	/** Get the unit normal of a polygon, by Newell's sum over its edges; zero if degenerate. */
	private static PdVector normal(PdVector[] corner) {
		PdVector nor = new PdVector(3);
		for (int k=0; k<corner.length; k++) {
			double[] a = corner[k].m_data, b = corner[(k+1)%corner.length].m_data;
			nor.m_data[0] += (a[1]-b[1])*(a[2]+b[2]);
			nor.m_data[1] += (a[2]-b[2])*(a[0]+b[0]);
			nor.m_data[2] += (a[0]-b[0])*(a[1]+b[1]);
		}
		nor.normalize();
		return nor;
	}
	/** Get the smallest interior angle of a polygon in degrees. */
	private static double minAngle(PdVector[] corner) {
		// Fewer than three corners count as angle 0, which the angle test treats as too thin.
		if (corner.length < 3)
			return 0.;
		double[] ang = new double[corner.length];
		PdVector.angle(ang, corner);
		double min = Double.MAX_VALUE;
		for (int k=0; k<ang.length; k++)
			min = Math.min(min, ang[k]*180./Math.PI);
		return min;
	}

	/**
	 * Join vertex w to vertex v at position p. Elements on the edge lose w; those left with
	 * fewer than three vertices are tagged for removal.
	 * @return number of removed elements.
	 */
	private int collapse(int v, int w, PdVector p) {
		PgElementSet geom = m_elementSet;
		// v takes the new position; w's vertex stays in the list, unused, until
		// removeUnusedVertices.
		geom.getVertex(v).copy(p);
		int removed = 0;
		for (int i=0; i<m_star[w].getSize(); i++) {
			int e = m_star[w].m_data[i];
			PiVector el = geom.getElement(e);
			int k = el.getIndexOf(w);
			if (el.getIndexOf(v) == -1) {
				// An element without v just relabels w as v and joins v's star.
				el.m_data[k] = v;
				m_star[v].addEntry(e);
				continue;
			}
			// Otherwise w is deleted from the element by shifting the rest down: a triangle
			// becomes an edge, a quad a triangle.
			System.arraycopy(el.m_data, k+1, el.m_data, k, el.getSize()-k-1);
			el.setSize(el.getSize()-1);
			if (el.getSize() < 3) {
				// Tagged, not deleted, so element indices in the stars stay valid; the element
				// leaves the stars of its remaining vertices, v among them, while w's own star is
				// untouched because w is no longer in it.
				geom.setTagElement(e, 2);
				for (int j=0; j<el.getSize(); j++)
					remove(m_star[el.m_data[j]], e);
				removed++;
			}
		}
		// A null star marks w as removed for evaluate.
		m_star[w] = null;
		m_bBoundary[v] |= m_bBoundary[w];
		for (int k=0; k<10; k++)
			m_quadric[v][k] += m_quadric[w][k];
		return removed;
	}
	/** Get the vertices joined to v by an edge of an element. */
	private PiVector neighbours(int v) {
		PiVector res = new PiVector();
		for (int i=0; i<m_star[v].getSize(); i++) {
			int[] el = m_elementSet.getElement(m_star[v].m_data[i]).m_data;
			int k = m_elementSet.getElement(m_star[v].m_data[i]).getIndexOf(v);
			// Only the previous and next corners count, so the diagonals of a quad are not
			// neighbours.
			int a = el[(k+1)%el.length], b = el[(k+el.length-1)%el.length];
			if (res.getIndexOf(a) == -1)
				res.addEntry(a);
			if (res.getIndexOf(b) == -1)
				res.addEntry(b);
		}
		return res;
	}
	/** Remove the entry e from a list. */
	private static void remove(PiVector list, int e) {
		int k = list.getIndexOf(e);
		if (k == -1)
			return;
		// The order of the other entries is kept; a missing entry is ignored.
		System.arraycopy(list.m_data, k+1, list.m_data, k, list.getSize()-k-1);
		list.setSize(list.getSize()-1);
	}
}
