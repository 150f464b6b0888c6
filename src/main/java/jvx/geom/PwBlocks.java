/*
 * Replaces an element set by a grid of cubes that fills its bounding box. blocks reads the bounds,
 * resizes the set to 8 vertices and 6 quadrilaterals per cube, writes every cube on its own
 * without shared vertices, and then rebuilds neighbours and whatever normals the set already had.
 * The counts along each axis are kept in m_discr and set through setDiscr.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Blocks workshop, a geometry generator for tutorials and testing: it replaces the element set
 * by discr[0] x discr[1] x discr[2] cubes, each with its own vertices, filling the bounding box
 * of the geometry.
 * @see PwBlocks_IP
 */
public class PwBlocks extends PjWorkshop {
	/** Number of blocks along the x, y and z axis. */
	protected int[]		m_discr;

	/** Constructor; ten blocks along each axis. */
	public PwBlocks() {
		super(PsConfig.getMessage(51043));
		// Set here and not in init, since the panel sets the numbers before it calls reset.
		m_discr = new int[] {10, 10, 10};
		if (getClass() == PwBlocks.class)
			init();
	}
	/** Set the number of blocks along an axis, 0, 1 or 2. */
	public void setDiscr(int axis, int n) {
		// No range check is done, so axis must be 0, 1 or 2.
		m_discr[axis] = n;
	}
	/** Replace the geometry by blocks filling its bounding box. */
	public void blocks() {
		PgElementSet geom = (PgElementSet)m_geom;
		PdVector[] bnd = geom.getAmbientBounds();
		// Without bounds or with vertices that are not in 3-space, the geometry is left unchanged.
		if (bnd == null || geom.getDimOfVertices() != 3)
			return;
		// Ten blocks per axis give 1000 blocks, 8000 vertices and 6000 faces.
		int num = m_discr[0]*m_discr[1]*m_discr[2];
		geom.setNumElements(0);
		geom.setNumVertices(0);
		geom.setNumVertices(8*num);
		geom.setNumElements(6*num);
		double[] size = new double[3];
		for (int k=0; k<3; k++)
			size[k] = (bnd[1].m_data[k]-bnd[0].m_data[k])/m_discr[k];
		int b = 0;
		for (int i=0; i<m_discr[0]; i++)
			for (int j=0; j<m_discr[1]; j++)
				for (int l=0; l<m_discr[2]; l++, b++) {
					// Corner c of the block has the offsets bit 0, 1 and 2 of c along x, y and z.
					for (int c=0; c<8; c++)
						geom.setVertex(8*b+c, new PdVector(bnd[0].m_data[0]+(i+(c&1))*size[0],
																  bnd[0].m_data[1]+(j+(c>>1&1))*size[1],
																  bnd[0].m_data[2]+(l+(c>>2&1))*size[2]));
					int v = 8*b;
					// The six faces, oriented outwards.
					geom.setElement(6*b,   v,   v+2, v+3, v+1);
					geom.setElement(6*b+1, v+4, v+5, v+7, v+6);
					geom.setElement(6*b+2, v,   v+1, v+5, v+4);
					geom.setElement(6*b+3, v+2, v+6, v+7, v+3);
					geom.setElement(6*b+4, v,   v+4, v+6, v+2);
					geom.setElement(6*b+5, v+1, v+3, v+7, v+5);
				}
		// Every element is a quadrilateral.
		geom.setDimOfElements(4);
		geom.makeNeighbour();
		// Normals are rebuilt only where the set already had them.
		if (geom.hasElementNormals())
			geom.makeElementNormals();
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();
	}
}
