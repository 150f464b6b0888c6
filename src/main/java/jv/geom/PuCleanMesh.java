/*
 * Cleans up meshes by merging near-duplicate vertices and by dropping degenerate elements. It
 * builds the removal maps and tags, which the point set and element set then apply.
 */
package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/** Operations cleaning up meshes. */
public class PuCleanMesh {
	/**
	 * Merge vertices whose coordinates each differ by at most eps into the vertex of lowest index,
	 * renumber elements or polygons and remove the merged vertices.
	 * @return number of removed vertices
	 */
	public static int identifyVertices(PgPointSet ps, double eps) {
		int nv = ps.getNumVertices(), dim = ps.getDimOfVertices();
		PdVector[] v = ps.getVertices();
		double[] x = new double[nv];
		int[] order = new int[nv], map = new int[nv];
		for (int i=0; i<nv; i++) {
			x[i] = v[i].m_data[0];
			map[i] = -1;
		}
		// Sorting by the first coordinate lets the inner loop stop once a vertex lies more than
		// eps further along; the loops use order as vertex indices in ascending x.
		PuMath.heapsort(nv, x, order);
		int num = 0;
		for (int a=0; a<nv; a++) {
			int i = order[a];
			// A vertex already merged into an earlier one gets no index of its own.
			if (map[i] != -1)
				continue;
			map[i] = num++;
			for (int b=a+1; b<nv && x[order[b]] <= x[i]+eps; b++) {
				int j = order[b], k = 0;
				// k reaches dim only if every coordinate is within eps; for 1D points 0, 5, 0.001
				// and eps 0.01 the map becomes {0,1,0} and 1 vertex is removed.
				while (k < dim && Math.abs(v[i].m_data[k]-v[j].m_data[k]) <= eps)
					k++;
				if (map[j] == -1 && k == dim)
					map[j] = map[i];
			}
		}
		if (num == nv)
			return 0;
		// compact keeps the lowest-index vertex of each group in the shared slot, and the elements
		// or polygons are renumbered to it.
		ps.removeVertices(map, num);
		if (ps instanceof PgElementSet)
			((PgElementSet)ps).makeNeighbour();
		return nv-num;
	}
	/** Remove elements with fewer than three different vertices or with equal consecutive vertices, and make the neighbours. */
	public static void removeDegenerateElements(PgElementSet geom) {
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] v = geom.getElement(e).m_data;
			int diff = 0;
			for (int k=0; k<v.length; k++) {
				// The wrap to index 0 also catches a last vertex equal to the first.
				if (v[k] == v[(k+1)%v.length])
					geom.setTagElement(e, 2);
				int j = 0;
				// Counts an entry only if no earlier entry equals it, so {3,5,3,7} has three
				// distinct vertices.
				while (j < k && v[j] != v[k])
					j++;
				if (j == k)
					diff++;
			}
			if (diff < 3)
				geom.setTagElement(e, 2);
		}
		// Removal runs once after the loop, so element indices stay valid while tagging.
		geom.removeMarkedElements();
		geom.makeNeighbour();
	}
}
