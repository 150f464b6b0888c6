/*
 * Checks the boundary workshop on a 3 by 3 quad grid with one raised vertex. In the first pass the
 * boundary splits into four sides, and each side gets a shape that depends on whether it holds the
 * raised vertex. In the second pass the dialog is reopened, the field under message 54047 is set
 * to 0, and the boundary stays one closed curve. After each test every open window is disposed, so
 * dialogs from one test do not leak into the next.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.press;
import static jvx.geom.PwCleanMeshTest.*;
import static org.junit.Assert.*;

import java.awt.Window;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;

/** Job 4: boundary polygons of an open grid, split at corners, with line, plane and free constraints. */
public class PwBoundaryTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Open the workshop as the element set menu does. */
	static PjWorkshop_Dialog open(PgElementSet g) {
		// The geometry has to be set before the dialog opens, because the dialog is built around
		// the workshop it is given.
		PjWorkshop w = new PwBoundary();
		w.setGeometry(g);
		return PwCleanMeshTest.open(w);
	}
	@Test public void boundaryWithConstraints() {
		PgElementSet g = grid(3, 3, false);
		// Lift a vertex of the side y=0 out of the plane: that side stays planar but is no line.
		g.getVertex(1).m_data[2] = 0.5;
		PjWorkshop_Dialog d = open(g);
		// Opening the dialog leaves four vertices with tag 1, and the press clears them.
		assertEquals(4, numTagged(g, 1));
		press(d, 58098);
		assertEquals(0, numTagged(g, 1));
		PgBndPolygon[] bnd = g.getBoundaries();
		assertEquals(4, bnd.length);
		int lines = 0;
		for (int i=0; i<4; i++) {
			assertEquals(4, bnd[i].getNumVertices());
			// An index of -1 must not appear among the element indices of any side.
			assertEquals(-1, bnd[i].getElementInd().getIndexOf(-1));
			// Vertex 1 lies on the side y=0, which was lifted, so that side must carry shape 5 and
			// the other three are counted as lines.
			if (bnd[i].getVertexInd().getIndexOf(1) >= 0)
				assertTrue(bnd[i].getBndConstraint().hasShape(5));
			else if (bnd[i].getBndConstraint().hasShape(4))
				lines++;
		}
		assertEquals(3, lines);

		// Without corners the boundary is one closed curve, which is not planar.
		d = open(g);
		// Typing 0 here changes the tags already on the vertices, as the next line checks.
		type(d, PsConfig.getMessage(54047), "0");
		assertEquals(0, numTagged(g, 1));
		press(d, 58098);
		assertEquals(1, g.getNumBoundaries());
		// The 4 by 4 vertex grid has 12 boundary vertices, and the closed polygon repeats the
		// first one, which gives 13.
		assertEquals(13, g.getBoundaries()[0].getNumVertices());
		assertTrue(g.getBoundaries()[0].getBndConstraint().hasShape(3));
	}
}
