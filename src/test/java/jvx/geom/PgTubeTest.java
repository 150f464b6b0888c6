/*
 * Builds a tetrahedron, gives it vertex normals if it lacks them, and wraps its edges in a tube
 * whose thickness is 0.1 times the diameter over the square root of the element count. It then
 * checks the tube's counts and that each tube vertex lies in the plane through an end of its edge
 * perpendicular to the edge, at half the thickness from it.
 */
package jvx.geom;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/** Job 4: thick edges of a tetrahedron, made as the element set menu's case 24 does. */
public class PgTubeTest {
	@Test public void thickEdgesOfTetrahedron() {
		PgElementSet tet = PwCleanMeshTest.mesh(new double[][] {{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}},
			new int[][] {{0, 1, 2}, {0, 3, 1}, {0, 2, 3}, {1, 3, 2}});
		PgTube tube = new PgTube(tet.getDimOfVertices());
		if (!tet.hasVertexNormals())
			tet.makeVertexNormals();
		// With 4 elements the divisor is sqrt(4) = 2.
		double thick = 0.1*tet.getDiameter()/Math.sqrt(tet.getNumElements());
		tube.setThickness(thick);
		tube.setElementSet(tet);
		// 6 edges times 6 quads give 36 elements, with 12 vertices per edge giving 72.
		assertEquals(36, tube.getNumElements());
		assertEquals(72, tube.getNumVertices());
		assertEquals(4, tube.getDimOfElements());
		// Six quads around each edge, their vertices at half the thickness from the edge, at its ends.
		for (int t=0; t<6; t++) {
			// The first two vertices of each block of 12 differ by exactly one edge vector, which
			// identifies the edge a to b.
			PdVector p = tube.getVertex(12*t), q = tube.getVertex(12*t+1);
			PdVector a = null, b = null;
			for (int i=0; i<4; i++)
				for (int j=0; j<4; j++) {
					PdVector d = PdVector.subNew(tet.getVertex(j), tet.getVertex(i));
					if (PdVector.dist(PdVector.subNew(q, p), d) < 1e-9) { a = tet.getVertex(i); b = tet.getVertex(j); }
				}
			assertNotNull(a);
			PdVector d = PdVector.subNew(b, a);
			d.normalize();
			for (int s=0; s<12; s++) {
				// Even slots lie around the start a and odd slots around the end b.
				PdVector r = PdVector.subNew(tube.getVertex(12*t+s), s%2 == 0 ? a : b);
				assertEquals(0., r.dot(d), 1e-9);
				assertEquals(thick/2, r.length(), 1e-9);
			}
		}
	}
}
