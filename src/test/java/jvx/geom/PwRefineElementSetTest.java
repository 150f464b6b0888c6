/*
 * Refines a single triangle and a single quad twice through the workshop dialog and checks that
 * the result covers the same flat, consistently oriented area. Pressing 58099 then brings back the
 * one original element.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Window;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jvx.project.PjWorkshop_Dialog;

/** Job 5: subdivision of a triangle and a quad, opened as the element set menu's case 26 does. */
public class PwRefineElementSetTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test public void refineTwice() {
		double[][][] vert = {{{0, 0, 0}, {2, 0, 0}, {0, 1, 0}}, {{0, 0, 0}, {2, 0, 0}, {2, 1, 0}, {0, 1, 0}}};
		for (int n=3; n<=4; n++) {
			PgElementSet g = PwCleanMeshTest.mesh(vert[n-3], new int[][] {n == 3 ? new int[] {0, 1, 2} : new int[] {0, 1, 2, 3}});
			PwRefineElementSet ws = new PwRefineElementSet();
			ws.setGeometry(g);
			// No display is given; the workshop works on the geometry alone.
			ws.setDisplay(null);
			PjWorkshop_Dialog dlg = PwCleanMeshTest.open(ws);
			press(dlg, 54160);
			press(dlg, 54160);
			// Each press turns every element into 4, so 1 becomes 4 and then 16.
			assertEquals(16, g.getNumElements());
			assertEquals(n, g.getDimOfElements());
			// The same shape: equal area, all in the plane, turned like the original.
			double area = 0.;
			g.makeElementNormals();
			for (int e=0; e<16; e++) {
				area += g.getAreaOfElement(e);
				assertEquals(1., g.getElementNormal(e).m_data[2], 1e-12);
			}
			// The triangle with base 2 and height 1 has area 1; the 2x1 quad has area 2.
			assertEquals(n == 3 ? 1. : 2., area, 1e-12);
			for (int i=0; i<g.getNumVertices(); i++)
				assertEquals(0., g.getVertex(i).m_data[2], 0.);
			press(dlg, 58099);
			assertEquals(1, g.getNumElements());
		}
	}
}
