/*
 * Static operations on triangulated element sets. getConjugateMidpoints numbers the edges, one
 * number per edge shared by two triangles, and spreads the conjugate over the edge midpoints
 * triangle by triangle, breadth first in each connected component. The make methods then rebuild
 * vertices and elements from these values, and finish recomputes neighbours and normals and
 * renames the surface. All of them read the neighbour table, which must be current, and every
 * element must be a triangle, or the surface is left unchanged with a warning.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Discrete conjugate of a triangulated, consistently oriented surface. Each coordinate function
 * u is conjugated through the cotangent weights: in a triangle (i, j, k), taken in its order,
 * the conjugate u* at the midpoints of the edges opposite i and j differs by
 * u*(m_i) - u*(m_j) = (cot(j) (u_i - u_k) + cot(i) (u_j - u_k))/2, which turns the triangle's
 * midpoint triangle by 90 degrees in its plane. The midpoints are reached triangle by triangle
 * across the edges, starting in each component with the midpoint of the first triangle's first
 * edge at the origin; on a discrete minimal surface the values do not depend on the path, and a
 * piece of a catenoid gives a piece of a helicoid.
 * makeNonConforming, makeConforming and makeConformingToFull replace the surface by its conjugate,
 * named "Conjugate of" its name; makeNonConformingToFull and makeNonConformingToQuarter turn one
 * form of a non-conforming surface into the other.
 */
public class PnConjugate {
	/**
	 * Replace the surface by its non-conforming conjugate: one vertex at each edge midpoint, and
	 * per triangle the triangle of its three edge midpoints.
	 */
	public static void makeNonConforming(PgElementSet es) {
		// Filled by getConjugateMidpoints with the edge number opposite each corner.
		int[][] edge = new int[es.getNumElements()][3];
		PdVector[] mid = getConjugateMidpoints(es, edge);
		if (mid == null)
			return;
		PiVector[] elem = es.getElements();
		// One vertex per edge; elements keep their count but now index edges.
		es.setNumVertices(mid.length);
		for (int i=0; i<mid.length; i++)
			es.setVertex(i, mid[i]);
		for (int e=0; e<edge.length; e++)
			elem[e].set(edge[e], 3);
		finish(es);
	}
	/**
	 * Replace the surface by its conforming conjugate: the same triangles, each vertex at the mean
	 * over its triangles of the conjugate extended linearly from their edge midpoints to the vertex.
	 */
	public static void makeConforming(PgElementSet es) {
		int[][] edge = new int[es.getNumElements()][3];
		PdVector[] mid = getConjugateMidpoints(es, edge);
		if (mid == null)
			return;
		PiVector[] elem = es.getElements();
		int nv = es.getNumVertices();
		// One sum per vertex, averaged below.
		PdVector[] v = PdVector.realloc(null, nv, es.getDimOfVertices());
		int[] num = new int[nv];
		for (int e=0; e<edge.length; e++)
			for (int k=0; k<3; k++) {
				// Each triangle adds its linear extension at each of its corners; e.g. a vertex in
				// 6 triangles gets the sum of 6 values and is divided by 6.
				v[elem[e].m_data[k]].add(corner(mid, edge[e], k));
				num[elem[e].m_data[k]]++;
			}
		for (int i=0; i<nv; i++)
			if (num[i] > 0) {
				v[i].multScalar(1./num[i]);
				es.setVertex(i, v[i]);
			}
		finish(es);
	}
	/**
	 * Replace the surface by its non-conforming conjugate in full triangles: each triangle gets
	 * three vertices of its own, where the conjugate extended linearly from its edge midpoints
	 * takes its corners; neighbouring triangles meet at the midpoints of their common edges.
	 */
	public static void makeConformingToFull(PgElementSet es) {
		int ne = es.getNumElements();
		int[][] edge = new int[ne][3];
		PdVector[] mid = getConjugateMidpoints(es, edge);
		if (mid == null)
			return;
		PiVector[] elem = es.getElements();
		// Three vertices per triangle; e.g. 10 triangles give 30 vertices, and triangle e uses 3e
		// to 3e+2.
		es.setNumVertices(3*ne);
		for (int e=0; e<ne; e++)
			for (int k=0; k<3; k++) {
				es.setVertex(3*e+k, corner(mid, edge[e], k));
				elem[e].m_data[k] = 3*e+k;
			}
		finish(es);
	}
	/**
	 * Turn a non-conforming surface given by the triangles of its edge midpoints, as made by
	 * makeNonConforming, into its full triangles, three vertices of their own each.
	 */
	public static void makeNonConformingToFull(PgElementSet es) {
		convert(es, true);
	}
	/**
	 * Turn a non-conforming surface given by its full triangles, as made by makeConformingToFull,
	 * into the triangles of their edge midpoints, three vertices of their own each.
	 */
	public static void makeNonConformingToQuarter(PgElementSet es) {
		convert(es, false);
	}
	/**
	 * Replace each triangle by its full triangle, whose edge opposite corner k has vertex k as its
	 * midpoint, or by its midpoint triangle, whose vertex k is the midpoint of the edge opposite
	 * corner k.
	 */
	private static void convert(PgElementSet es, boolean bFull) {
		// Only triangles can be converted.
		if (es.getDimOfElements() != 3) {
			PsDebug.warning("surface is no triangulation");
			return;
		}
		int ne = es.getNumElements();
		PdVector[] v = es.getVertices();
		PiVector[] elem = es.getElements();
		// All new positions are computed before the vertices are rewritten, since the old
		// positions are read while computing them.
		PdVector[] tri = new PdVector[3*ne];
		for (int e=0; e<ne; e++)
			for (int k=0; k<3; k++)
				tri[3*e+k] = bFull ? corner(v, elem[e].m_data, k)
					: PdVector.blendNew(.5, v[elem[e].m_data[(k+1)%3]], .5, v[elem[e].m_data[(k+2)%3]]);
		es.setNumVertices(3*ne);
		for (int e=0; e<ne; e++)
			for (int k=0; k<3; k++) {
				es.setVertex(3*e+k, tri[3*e+k]);
				elem[e].m_data[k] = 3*e+k;
			}
		makeNeighbourAndNormals(es);
	}
	/** The conjugate at corner k of a triangle, extended from its edge midpoints. */
	private static PdVector corner(PdVector[] mid, int[] edge, int k) {
		// m_(k+1) + m_(k+2) - m_k; with m_i the midpoint opposite corner i this gives back corner
		// k, e.g. (p_k+p_(k+2))/2 + (p_k+p_(k+1))/2 - (p_(k+1)+p_(k+2))/2 = p_k.
		PdVector c = PdVector.subNew(mid[edge[(k+1)%3]], mid[edge[k]]);
		c.add(mid[edge[(k+2)%3]]);
		return c;
	}
	/** New neighbours, normals and name of a surface replaced by its conjugate. */
	private static void finish(PgElementSet es) {
		makeNeighbourAndNormals(es);
		es.setName(PsConfig.getMessage(45002)+" "+es.getName());
	}
	/** Make the neighbours and the normals that the surface has again. */
	private static void makeNeighbourAndNormals(PgElementSet es) {
		es.makeNeighbour();
		// Only normals the surface already has are recomputed.
		if (es.hasVertexNormals())
			es.makeVertexNormals();
		else if (es.hasElementNormals())
			es.makeElementNormals();
	}
	/**
	 * Get the conjugate at the edge midpoints, one value per edge, and fill edge[e][k] with the
	 * edge opposite corner k of triangle e; null for a surface of other elements than triangles.
	 */
	private static PdVector[] getConjugateMidpoints(PgElementSet es, int[][] edge) {
		if (es.getDimOfElements() != 3) {
			PsDebug.warning("surface is no triangulation");
			return null;
		}
		int ne = es.getNumElements();
		PiVector[] elem = es.getElements();
		PiVector[] nb = es.getNeighbours();
		PdVector[] v = es.getVertices();
		int numEdges = 0;
		for (int e=0; e<ne; e++)
			for (int k=0; k<3; k++) {
				int n = nb[e].m_data[k];
				// An edge shared with an already numbered neighbour reuses its number, found
				// through the neighbour's local index of the corner opposite that edge; boundary
				// edges and first visits get a new number.
				edge[e][k] = n >= 0 && n < e ? edge[n][es.getOppVertexLocInd(e, k)] : numEdges++;
			}
		PdVector[] mid = new PdVector[numEdges];
		boolean[] bDone = new boolean[ne];
		// Each triangle is queued only once, so ne entries suffice.
		int[] queue = new int[ne];
		double[] ctg = new double[3];
		for (int seed=0; seed<ne; seed++) {
			if (bDone[seed])
				continue;
			// The seed's first midpoint is fixed at the origin, which sets the free translation of
			// each component.
			mid[edge[seed][0]] = new PdVector(es.getDimOfVertices());
			bDone[seed] = true;
			int first = 0, last = 0;
			queue[last++] = seed;
			while (first < last) {
				int e = queue[first++];
				int[] c = elem[e].m_data;
				PuVectorGeom.ctg(ctg, v[c[0]], v[c[1]], v[c[2]]);
				// Midpoints relative to the one opposite corner 0: m_1 - m_0 and m_2 - m_0.
				PdVector[] off = {new PdVector(v[c[0]].getSize()), diff(v, c, ctg, 0), diff(v, c, ctg, 2)};
				off[1].multScalar(-1.);
				int a = 0;
				// A triangle is queued from a neighbour that set their shared midpoint, or is a
				// seed with its first midpoint set, so a known midpoint a always exists.
				while (mid[edge[e][a]] == null)
					a++;
				for (int k=0; k<3; k++)
					if (mid[edge[e][k]] == null) {
						// m_k = m_a + (m_k - m_0) - (m_a - m_0).
						mid[edge[e][k]] = PdVector.subNew(off[k], off[a]);
						mid[edge[e][k]].add(mid[edge[e][a]]);
					}
				for (int k=0; k<3; k++) {
					int n = nb[e].m_data[k];
					if (n >= 0 && !bDone[n]) {
						bDone[n] = true;
						queue[last++] = n;
					}
				}
			}
		}
		return mid;
	}
	/**
	 * Difference m_i - m_(i+1) of the conjugate at the midpoints opposite corners i and i+1 of a
	 * triangle, with k = i+2: (cot(i+1) (p_i - p_k) + cot(i) (p_i+1 - p_k))/2.
	 */
	private static PdVector diff(PdVector[] v, int[] c, double[] ctg, int i) {
		// E.g. i = 2 gives j = 0 and k = 1, so the result is m_2 - m_0 with the cotangents of
		// corners 0 and 2.
		int j = (i+1)%3, k = (i+2)%3;
		return PdVector.blendNew(ctg[j]/2., PdVector.subNew(v[c[i]], v[c[k]]), ctg[i]/2., PdVector.subNew(v[c[j]], v[c[k]]));
	}
}
