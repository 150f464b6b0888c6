/*
 * Checks the three stiffness matrices against each other on a 16-vertex triangulated grid lifted
 * by a sine bump. The conforming matrix must be symmetric with zero row sums and a positive
 * diagonal. Both other matrices must equal four times it, entry by entry, to 1e-12.
 */
package jvx.numeric;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jvx.geom.PwCleanMeshTest;

/** Job 5: the three stiffness matrices on a small bumpy mesh. */
public class PnStiffMatrixTest {
	@Test public void rows() {
		// A triangulated 3 x 3 grid, vertex (i, j) at index 4j+i, with a bump.
		PgElementSet g = PwCleanMeshTest.grid(3, 3, true);
		for (PdVector v : g.getVertices())
			v.m_data[2] = 0.3*Math.sin(1.3*v.m_data[0]+0.7*v.m_data[1]);
		PnStiffMatrix c = new PnStiffDiriConforming(g);
		PnStiffMatrix[] m = {new PnStiffDiriNonConforming(g), new PnStiffAniso(g)};
		for (int i=0; i<16; i++) {
			double sum = 0.;
			for (int j=0; j<16; j++) {
				sum += c.getEntry(i, j);
				assertEquals(c.getEntry(j, i), c.getEntry(i, j), 1e-12);
				// Both others give the cotangent matrix without the factor 1/4 here, the anisotropic
				// one since every edge has full weight.
				for (PnStiffMatrix s : m)
					assertEquals(4*c.getEntry(i, j), s.getEntry(i, j), 1e-12);
			}
			assertEquals(0., sum, 1e-12);
			assertTrue(c.getEntry(i, i) > 0.);
		}
	}
}
