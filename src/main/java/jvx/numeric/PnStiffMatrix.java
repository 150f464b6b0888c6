/*
 * Sparse square matrix kept row by row in slot arrays, which subclasses fill in init by asking
 * getIndex for the slot of a column and writing the value there. getEntry reads one entry and mult
 * applies the matrix. getIndex always fills the first free slot, so the used slots of a row come
 * first and every scan can stop at the first -1.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Sparse stiffness matrix of a surface, one row per vertex. Row r holds m_snoe[r] slots; slot s
 * stores the column m_sindx[r][s], or -1 for a free slot, and the value m_stiff[r][s]. The
 * subclasses allocate the rows and assemble them in init(PgElementSet).
 */
public abstract class PnStiffMatrix extends PsObject {
	/** Number of vertices, the number of rows and columns. */
	protected int			m_nop;
	/** Number of elements of the surface the rows were reserved for. */
	protected int			m_noe;
	/** Number of slots of each row. */
	protected PiVector		m_snoe;
	/** Columns of the slots of each row, -1 for a free slot. */
	protected PiVector[]	m_sindx;
	/** Values of the slots of each row. */
	protected PdVector[]	m_stiff;

	/** Create a matrix named after the surface; the subclass allocates and assembles the rows. */
	public PnStiffMatrix(PgElementSet set) {
		setName(PsConfig.getMessage(45056)+" "+set.getName());
	}
	/** Assemble the matrix on a surface with the sizes the rows were reserved for. */
	public abstract void init(PgElementSet set);

	/**
	 * Get the slot of a column in a row. A column not yet in the row takes the first free slot;
	 * a full row grows by one slot.
	 */
	public int getIndex(int row, int col) {
		int[] ind = m_sindx[row].m_data;
		int s = 0;
		// The scan stops at the column itself, so a repeated column gets its old slot back, or at
		// the first -1.
		while (s < ind.length && ind[s] != -1 && ind[s] != col)
			s++;
		// No match and no free slot: the row grows by one and the new slot is the old length, e.g.
		// a full row of 6 slots returns 6. ind is read again so the write below goes to the
		// resized row.
		if (s == ind.length) {
			m_snoe.m_data[row] = s+1;
			m_sindx[row].setSize(s+1);
			m_stiff[row].setSize(s+1);
			ind = m_sindx[row].m_data;
		}
		// Writing col changes nothing for a found slot and claims a free one; the caller sets or
		// adds the value at the returned slot of m_stiff.
		ind[s] = col;
		return s;
	}
	/** Get the entry of a row in a column, 0 where the row holds none. */
	public double getEntry(int row, int col) {
		// Linear search over all m_snoe[row] slots; a column with no slot counts as 0.
		for (int s=0; s<m_snoe.m_data[row]; s++)
			if (m_sindx[row].m_data[s] == col)
				return m_stiff[row].m_data[s];
		return 0.;
	}
	/**
	 * Multiply the matrix with a vector per vertex: y[r] = sum over c of A[r][c] x[c], for
	 * vectors of any dimension, e.g. one coordinate per vertex or all coordinates at once.
	 */
	public void mult(PdVector[] x, PdVector[] y) {
		for (int r=0; r<m_nop; r++) {
			y[r].setConstant(0.);
			// A row never allocated yields the zero vector.
			if (m_sindx[r] == null)
				continue;
			int[] ind = m_sindx[r].m_data;
			double[] val = m_stiff[r].m_data;
			// Each used slot adds val[s] times the vector of its column to y[r]. x and y must be
			// distinct arrays: y[r] is zeroed before row r reads x.
			for (int s=0; s<ind.length && ind[s] != -1; s++)
				y[r].blendBase(y[r], val[s], x[ind[s]]);
		}
	}
}
