/*
 * Diagonalises a symmetric matrix by cyclic Jacobi sweeps on a copy and collects the rotations in
 * a second matrix. It then sorts the diagonal and copies eigenvalues and eigenvector columns out,
 * largest first. m must hold at least size rows and columns.
 */
package jvx.numeric;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Eigenvalues and eigenvectors of a symmetric matrix by Jacobi rotations.
 */
public class PnJacobi {
	/** Maximal number of sweeps over all off-diagonal entries. */
	private static final int MAX_SWEEPS = 50;

	/**
	 * Eigen decomposition of the symmetric size x size matrix m, which is not changed.
	 * The eigenvalues go to eigenValues.m_data[0..size-1] in descending order, and the unit
	 * eigenvector of eigenvalue j is written into the given vector eigenVectors[j].
	 */
	public static void computeEigenvectors(PdMatrix m, int size, PdVector eigenValues, PdVector[] eigenVectors) {
		int n = size;
		// a starts as a copy of m, so m is never written; v starts as the identity and becomes the
		// product of all rotations, so its columns are the eigenvectors.
		double[][] a = new double[n][n];
		double[][] v = new double[n][n];
		for (int i=0; i<n; i++) {
			for (int j=0; j<n; j++)
				a[i][j] = m.m_data[i][j];
			v[i][i] = 1.;
		}
		for (int sweep=0; sweep<MAX_SWEEPS; sweep++) {
			double off = 0., diag = 0.;
			for (int i=0; i<n; i++) {
				diag += a[i][i]*a[i][i];
				for (int j=i+1; j<n; j++)
					off += a[i][j]*a[i][j];
			}
			// Stop when the squared off-diagonal sum is negligible against the squared diagonal,
			// or exactly zero, which also ends the zero matrix at once; after MAX_SWEEPS sweeps
			// the diagonal is used as it stands.
			if (off <= 1.e-30*diag || off == 0.)
				break;
			for (int p=0; p<n-1; p++)
				for (int q=p+1; q<n; q++) {
					if (a[p][q] == 0.)
						continue;
					// Rotation in the (p,q) plane that annihilates a[p][q].
					double theta = (a[q][q]-a[p][p])/(2.*a[p][q]);
					// t is the tangent of the turn, the smaller root of t^2+2 theta t-1=0, so the
					// turn is at most 45 degrees; e.g. a[p][p]==a[q][q] gives theta=0, t=1,
					// c=s=1/sqrt(2).
					double t = (theta >= 0. ? 1. : -1.)/(Math.abs(theta)+Math.sqrt(theta*theta+1.));
					double c = 1./Math.sqrt(t*t+1.), s = t*c;
					// The column pass and then the row pass form R^T a R; the rows must see the
					// already rotated columns. v is multiplied by R from the right.
					for (int k=0; k<n; k++) {
						double akp = a[k][p], akq = a[k][q];
						a[k][p] = c*akp-s*akq;
						a[k][q] = s*akp+c*akq;
					}
					for (int k=0; k<n; k++) {
						double apk = a[p][k], aqk = a[q][k];
						a[p][k] = c*apk-s*aqk;
						a[q][k] = s*apk+c*aqk;
					}
					for (int k=0; k<n; k++) {
						double vkp = v[k][p], vkq = v[k][q];
						v[k][p] = c*vkp-s*vkq;
						v[k][q] = s*vkp+c*vkq;
					}
				}
		}
		// Order by descending eigenvalue; column j of v is the eigenvector of a[j][j].
		int[] order = new int[n];
		for (int i=0; i<n; i++)
			order[i] = i;
		// Insertion sort of the indices by diagonal value, largest first; equal values keep their
		// index order.
		for (int i=1; i<n; i++)
			for (int j=i; j>0 && a[order[j]][order[j]] > a[order[j-1]][order[j-1]]; j--) {
				int h = order[j];
				order[j] = order[j-1];
				order[j-1] = h;
			}
		// eigenValues is only grown, never shrunk, and extra entries stay as they were; each
		// eigenVectors[j] must already exist and is set to exactly n entries.
		if (eigenValues.getSize() < n)
			eigenValues.setSize(n);
		for (int j=0; j<n; j++) {
			int col = order[j];
			eigenValues.m_data[j] = a[col][col];
			if (eigenVectors[j].getSize() != n)
				eigenVectors[j].setSize(n);
			for (int k=0; k<n; k++)
				eigenVectors[j].m_data[k] = v[k][col];
		}
	}
}
