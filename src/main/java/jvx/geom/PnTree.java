/*
 * Gives each list of vertex indices a code that records a path of nested cells. The search starts
 * from the bounding box shared by all point sets and halves the current cell in every coordinate,
 * following the first listed vertex. It keeps halving for as long as every listed vertex stays
 * inside the cell. Codes are stored per point set and can be compared across sets, because all
 * sets share one box and one dimension. Vertices come from the point set or from a vector supplied
 * through setVertices. Codes are computed when an element is added or set, so setVertices must
 * come first.
 */
package jvx.geom;

import java.util.BitSet;
import java.util.Vector;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PnTree {
	// --------------------------------------------------------------
	// Members
	// --------------------------------------------------------------
	protected PgPointSet[] m_pointSet;
	/**
	 * Entry k of m_position[s] is a boolean[m_dim][levels] code. Row i belongs to coordinate i.
	 * Column 0 is always true, and column j>0 is true when the cell lies in the upper half of
	 * coordinate i at level j.
	 */
	protected Vector[] m_position;
	protected PdVector m_bndBoxMin;
	protected PdVector m_bndBoxMax;
	/**
	 * Largest vertex dimension over all point sets, set by computeBndBox.
	 */
	protected int m_dim;
	/**
	 * When true for a subset, its vertices are read from m_vertex instead of from its point set.
	 */
	protected boolean[] m_bUseVector;
	protected Vector[] m_vertex;

	// --------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------

	// Constructors
	public PnTree(PgPointSet pPset) {
		this(new PgPointSet[] { pPset });
	}

	public PnTree(PgPointSet pPset, PgPointSet pPset2) {
		this(new PgPointSet[] { pPset, pPset2 });
	}

	public PnTree(PgPointSet[] pPset) {
		m_pointSet = pPset;
		// Must run first, since it sets m_dim and the box that computePosition uses.
		computeBndBox();
		int size = pPset.length;
		m_position = new Vector[size];
		m_bUseVector = new boolean[size];
		m_vertex = new Vector[size];
		for (int i = 0; i < size; i++) {
			m_position[i] = new Vector();
			m_bUseVector[i] = false;
		}
	}

	// Element manipulations
	public void addElement(int pIndex, PiVector pIndices) {
		m_position[pIndex].addElement(computePosition(pIndex, pIndices));
	}

	public void addElement(PiVector pIndices) {
		m_position[0].addElement(computePosition(0, pIndices));
	}

	public void setElement(int pIndex, PiVector pIndices) {
		// An index past the end appends, so the code lands at the end rather than at pIndex.
		if (m_position[0].size() > pIndex) {
			m_position[0].setElementAt(computePosition(0, pIndices), pIndex);
		} else {
			m_position[0].addElement(computePosition(0, pIndices));
		}
	}

	public void setElement(int pSubSet, int pIndex, PiVector pIndices) {
		if (m_position[pSubSet].size() > pIndex) {
			m_position[pSubSet].setElementAt(computePosition(pSubSet, pIndices),
					pIndex);
		} else {
			m_position[pSubSet].addElement(computePosition(pSubSet, pIndices));
		}
	}

	public void setElements(PiVector[] pIndices, int pNumElem) {
		m_position[0].removeAllElements();
		for (int i = 0; i < pNumElem; i++) {
			m_position[0].addElement(computePosition(0, pIndices[i]));
		}
	}

	public void setElements(int pSubSet, PiVector[] pIndices, int pNumElem) {
		m_position[pSubSet].removeAllElements();
		for (int i = 0; i < pNumElem; i++) {
			m_position[pSubSet].addElement(computePosition(pSubSet,
					pIndices[i]));
		}
	}

	/**
	 * Codes already stored are not recomputed; only later add or set calls use the new vertices.
	 */
	public void setVertices(int pSubset, Vector pVertices) {
		if (pVertices != null) {
			m_vertex[pSubset] = pVertices;
			m_bUseVector[pSubset] = true;
		} else {
			m_bUseVector[pSubset] = false;
		}
	}

	// Elementvergleiche
	public boolean compare(int pFirst, int pSecond) {
		boolean[][] vFirst = (boolean[][]) m_position[0].elementAt(pFirst);
		boolean[][] vSecond = (boolean[][]) m_position[0].elementAt(pSecond);

		int vFirstSize = vFirst[0].length;
		int vSecondSize = vSecond[0].length;
		int nb;

		if (vFirstSize < vSecondSize)
			nb = vFirstSize;
		else
			nb = vSecondSize;

		// Only the shorter length is checked, so codes of length 3 and 5 that agree in their first
		// three columns are equal; this holds when one cell lies inside the other.
		for (int i = 0; i < nb; i++)
			for (int j = 0; j < m_dim; j++)
				if (vFirst[j][i] != vSecond[j][i])
					return false;
		return true;
	}

	public boolean compare(int pSubFirst, int pFirst, int pSubSecond,
			int pSecond) {
		boolean[][] vFirst = (boolean[][]) m_position[pSubFirst]
				.elementAt(pFirst);
		boolean[][] vSecond = (boolean[][]) m_position[pSubSecond]
				.elementAt(pSecond);

		int vFirstSize = vFirst[0].length;
		int vSecondSize = vSecond[0].length;
		int nb;

		if (vFirstSize < vSecondSize)
			nb = vFirstSize;
		else
			nb = vSecondSize;

		for (int i = 0; i < nb; i++)
			for (int j = 0; j < m_dim; j++)
				if (vFirst[j][i] != vSecond[j][i])
					return false;
		return true;
	}

	public void removeElement(int pIndex) {
		m_position[0].removeElementAt(pIndex);
	}

	public void removeElement(int pSubSet, int pIndex) {
		m_position[pSubSet].removeElementAt(pIndex);
	}

	// Datenstruktur anlegen
	private boolean[][] computePosition(int pSubSet, PiVector pIndices) {
		PgPointSet pSet = m_pointSet[pSubSet];
		int numIndices = pIndices.getSize();
		PdVector[] vertices = new PdVector[numIndices];
		if (m_bUseVector[pSubSet]) {
			for (int i = 0; i < numIndices; i++)
				vertices[i] = (PdVector) m_vertex[pSubSet]
						.elementAt(pIndices.m_data[i]);
		} else {
			for (int i = 0; i < numIndices; i++)
				vertices[i] = pSet.getVertex(pIndices.m_data[i]);
		}
		BitSet[] pos = new BitSet[m_dim];
		for (int i = 0; i < m_dim; i++)
			pos[i] = new BitSet();
		// A lone vertex gets the root-only code, which compare finds equal to any other code.
		if (numIndices == 1) {
			boolean[][] returnValue = new boolean[m_dim][1];
			for (int i = 0; i < m_dim; i++)
				returnValue[i][0] = true;
			return returnValue;
		}

		double maxim = 0;
		for (int i = 1; i < numIndices; i++) {
			double test = PdVector.sqrDist(vertices[0], vertices[i]);
			if (test > maxim)
				maxim = test;
		}
		// Coinciding vertices would stay inside every cell and never stop the halving loop, so
		// they also get the root-only code.
		if (maxim == 0) {
			boolean[][] returnValue = new boolean[m_dim][1];
			for (int i = 0; i < m_dim; i++)
				returnValue[i][0] = true;
			return returnValue;
		}
		// Algorithmus
		PdVector curMin = PdVector.copyNew(m_bndBoxMin);
		PdVector curMax = PdVector.copyNew(m_bndBoxMax);
		int curPos = 0;
		boolean isInside = true;
		PdVector mean;
		boolean[] curFlag = new boolean[m_dim];
		while (isInside) {
			// A coordinate of the first vertex that lies above the midpoint picks the upper half,
			// and one that lies on the midpoint picks the lower half.
			mean = PdVector.blendNew(0.5, curMin, 0.5, curMax);
			for (int i = 0; i < m_dim; i++) {
				if (vertices[0].m_data[i] > mean.m_data[i]) {
					curFlag[i] = true;
					curMin.m_data[i] = mean.m_data[i];
				} else {
					curFlag[i] = false;
					curMax.m_data[i] = mean.m_data[i];
				}
			}
			// check whether all vertices still lie inside the current cell
			for (int j = 1; j < numIndices; j++)
				for (int i = 0; i < m_dim; i++)
					if (vertices[j].m_data[i] > curMax.m_data[i]
							|| vertices[j].m_data[i] < curMin.m_data[i])
						isInside = false;

			// The level at which a vertex left the cell is not recorded, and the loop ends.
			if (isInside) {
				for (int i = 0; i < m_dim; i++) {
					if (curFlag[i])
						pos[i].set(curPos);
					else
						pos[i].clear(curPos);
				}
				curPos++;
			}
		}
		// Datenformatumwandlung
		boolean[][] returnValue = new boolean[m_dim][curPos + 1];
		for (int i = 0; i < m_dim; i++)
			returnValue[i][0] = true;
		for (int j = 0; j < curPos; j++) {
			for (int i = 0; i < m_dim; i++) {
				returnValue[i][j + 1] = pos[i].get(j);
			}
		}
		// Rückgabe
		return returnValue;
	}

	private void computeBndBox() {
		PdVector[] min;
		PdVector[] max;
		int size = m_pointSet.length;
		min = new PdVector[size];
		max = new PdVector[size];
		// Maximale Vertex-Bereich Ambientdimension
		m_dim = 0;
		for (int i = 0; i < size; i++)
			if (m_pointSet[i].getDimOfVertices() > m_dim)
				m_dim = m_pointSet[i].getDimOfVertices();
		// Ambient-BndBox
		PdVector[] bndBox;
		for (int i = 0; i < size; i++) {
			bndBox = m_pointSet[i].getAmbientBounds();
			// Pads lower-dimensional bounds to m_dim so the componentwise min and max line up.
			bndBox[0].setSize(m_dim);
			bndBox[1].setSize(m_dim);
			min[i] = bndBox[0];
			max[i] = bndBox[1];
		}
		m_bndBoxMin = new PdVector(m_dim);
		m_bndBoxMax = new PdVector(m_dim);
		// The componentwise min and max over all sets give the one box shared by every subset.
		PdVector.min(m_bndBoxMin, min, size);
		PdVector.max(m_bndBoxMax, max, size);
	}
}
