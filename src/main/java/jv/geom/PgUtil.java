/*
 * Splits a simple polygon into triangles by ear clipping. It uses a normal built from all corners,
 * so corners in any plane of 3-space are handled alike, and so are shorter vectors, which are
 * padded with zeros.
 */
package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Geometric utilities. */
public class PgUtil {
	/** Get n-2 triangles with local indices 0..n-1 filling a planar polygon, by cutting off ears. */
	public static PiVector[] triangulate(PdVector[] poly, int n) {
		// Newell's method: each component sums products over consecutive corners, giving a normal
		// whose direction follows the winding of the polygon.
		double[] nor = new double[3];
		for (int i=0; i<n; i++)
			for (int k=0; k<3; k++)
				nor[k] += (x(poly[i], k+1)-x(poly[(i+1)%n], k+1))*(x(poly[i], k+2)+x(poly[(i+1)%n], k+2));
		// rest holds the original indices of corners not yet cut off; only its first m entries are
		// live.
		int[] rest = new int[n];
		for (int i=0; i<n; i++)
			rest[i] = i;
		PiVector[] tri = new PiVector[Math.max(n-2, 0)];
		for (int t=0, m=n; t<tri.length; t++, m--) {
			int ear = 0;
			// If no corner qualifies, the last one, m-1, is cut anyway, so exactly n-2 triangles
			// always come out.
			while (ear < m-1 && !isEar(poly, rest, m, ear, nor))
				ear++;
			tri[t] = new PiVector(3);
			for (int k=0; k<3; k++)
				tri[t].m_data[k] = rest[(ear+m-1+k)%m];
			// Shifts the tail left to drop the ear; rest {0,1,2,3} becomes {1,2,3}.
			System.arraycopy(rest, ear+1, rest, ear, m-ear-1);
		}
		return tri;
	}
	/** Is the corner i of the remaining polygon convex with no other corner inside its triangle. */
	private static boolean isEar(PdVector[] poly, int[] rest, int m, int i, double[] nor) {
		PdVector a = poly[rest[(i+m-1)%m]], b = poly[rest[i]], c = poly[rest[(i+1)%m]];
		// A zero or negative orientation means a reflex or collinear corner relative to the
		// normal.
		if (orient(a, b, c, nor) <= 0.)
			return false;
		// Checks the m-3 other corners; one lying on a triangle edge, where orient is 0, also
		// blocks the ear.
		for (int j=0; j<m-3; j++) {
			PdVector p = poly[rest[(i+2+j)%m]];
			if (orient(a, b, p, nor) >= 0. && orient(b, c, p, nor) >= 0. && orient(c, a, p, nor) >= 0.)
				return false;
		}
		return true;
	}
	/** Get the triple product ((b-a) x (c-a)) . nor. */
	private static double orient(PdVector a, PdVector b, PdVector c, double[] nor) {
		double s = 0.;
		for (int k=0; k<3; k++)
			s += nor[k]*((x(b, k+1)-x(a, k+1))*(x(c, k+2)-x(a, k+2))-(x(b, k+2)-x(a, k+2))*(x(c, k+1)-x(a, k+1)));
		return s;
	}
	/** Get coordinate k mod 3 of a vector, 0 past its end. */
	private static double x(PdVector v, int k) {
		// Indexing modulo 3 lets orient and the normal sum use k+1 and k+2 as the cyclic next
		// axes.
		return k%3 < v.m_data.length ? v.m_data[k%3] : 0.;
	}
}
