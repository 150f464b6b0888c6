/*
 * Stores a dense matrix as a row array and changes it in place through identity, outer product,
 * sum, scaling and left or right products. The products build a new array and assign it to m_data,
 * so a reference to the old public array keeps the old values.
 */
package jv.vecmath;

/**
 * Matrix of doubles, stored by rows: m_data[row][col].
 */
public class PdMatrix {
	/** Entries, m_data[row][col]. */
	public double[][] m_data;

	/** Square zero matrix of size n x n. */
	public PdMatrix(int n) {
		this(n, n);
	}
	/** Zero matrix with the given number of rows and columns. */
	public PdMatrix(int rows, int cols) {
		m_data = new double[rows][cols];
	}

	/**
	 * Array of n non-null matrices of size rows x cols. The matrices of old are kept, missing
	 * ones are new zero matrices.
	 */
	public static PdMatrix[] realloc(PdMatrix[] old, int n, int rows, int cols) {
		// An array of the right length is reused and filled in place. Kept matrices are not
		// resized; rows and cols apply only to new ones. For example, old of length 2 with n = 3
		// gives a new array holding old[0], old[1] and one new zero matrix.
		PdMatrix[] res = (old != null && old.length == n) ? old : new PdMatrix[n];
		for (int i=0; i<n; i++)
			res[i] = (old != null && i < old.length && old[i] != null) ? old[i] : new PdMatrix(rows, cols);
		return res;
	}
	/** Set to the identity matrix. */
	public void setIdentity() {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data[i].length; j++)
				m_data[i][j] = (i == j) ? 1. : 0.;
	}
	/** this = v*v^T, the outer product of v with itself. */
	public void adjoint(PdVector v) {
		int n = v.m_data.length;
		// Reallocates only when the matrix is not n x n; v = (1, 2) gives [[1, 2], [2, 4]].
		if (m_data.length != n || (n > 0 && m_data[0].length != n))
			m_data = new double[n][n];
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				m_data[i][j] = v.m_data[i]*v.m_data[j];
	}
	/** this += m. */
	public void add(PdMatrix m) {
		// Loops over this matrix's size, so m must be at least as large.
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data[i].length; j++)
				m_data[i][j] += m.m_data[i][j];
	}
	/** this *= s. */
	public void multScalar(double s) {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data[i].length; j++)
				m_data[i][j] *= s;
	}
	/** this = a*this. */
	public void leftMult(PdMatrix a) {
		m_data = mult(a.m_data, m_data);
	}
	/** this = this*a. */
	public void rightMult(PdMatrix a) {
		m_data = mult(m_data, a.m_data);
	}
	/** Product of two matrices a*b in a new array. */
	private static double[][] mult(double[][] a, double[][] b) {
		// The inner size is b's row count, and each row of a needs b.length entries; a 2x3 times a
		// 3x2 gives a 2x2.
		int rows = a.length, cols = b.length == 0 ? 0 : b[0].length;
		double[][] res = new double[rows][cols];
		for (int i=0; i<rows; i++)
			for (int j=0; j<cols; j++) {
				double s = 0.;
				for (int k=0; k<b.length; k++)
					s += a[i][k]*b[k][j];
				res[i][j] = s;
			}
		return res;
	}
}
