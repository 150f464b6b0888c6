/*
 * Drives the modeling workshop on a cube through its dialog, switching between modes and checking
 * vertex and element counts and sample vertices after each change. It also checks the save and
 * undo behaviour and the static dual() on a cube.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.geom.PwCleanMeshTest.cube;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.number.PuDouble_IP;
import jv.vecmath.PdVector;
import jvx.project.PjWorkshop_Dialog;

/** Job 1: the modeling workshop on a cube, opened as the element set menu's case 10 does, and the dual. */
public class PwModelTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	static void assertCounts(PgElementSet g, int nv, int ne) {
		assertEquals(nv, g.getNumVertices());
		assertEquals(ne, g.getNumElements());
	}
	/**
	 * Searches every vertex for one within 1e-9 of the point.
	 */
	static boolean hasVertex(PgElementSet g, double x, double y, double z) {
		for (int i=0; i<g.getNumVertices(); i++)
			if (PdVector.dist(g.getVertex(i), new PdVector(x, y, z)) < 1e-9) return true;
		return false;
	}

	@Test public void modelCube() {
		PgElementSet cube = cube(false);
		PwModel model = new PwModel();
		model.setGeometry(cube);
		// Resets the workshop after the geometry is set and before the dialog opens.
		model.reset();
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(model);
		PwModel_IP ip = find(dlg, PwModel_IP.class, new ArrayList<>()).get(0);
		assertTrue(ip.m_cShrink.getState());
		// Parameter 0.5: shrink halves each face about its centre.
		type(find(dlg, PuDouble_IP.class, new ArrayList<>()).get(0), 0.5);
		// Shrinking gives each of the 6 faces its own 4 vertices, which makes 24. The cube spans
		// -1 to 1, so halving the face z = 1 about (0, 0, 1) puts a corner at (0.5, 0.5, 1).
		assertCounts(cube, 24, 6);
		assertTrue(hasVertex(cube, 0.5, 0.5, 1));
		check(ip.m_cTruncate, true);
		assertCounts(cube, 24, 6);
		assertTrue(hasVertex(cube, 0.5, 1, 1));
		check(ip.m_cStellate, true);
		// The apex lies 0.5*sqrt(area) outside the centre of its face.
		assertCounts(cube, 14, 24);
		assertTrue(hasVertex(cube, 0, 0, 2));
		check(ip.m_cTruncateFill, true);
		assertCounts(cube, 24, 14);
		check(ip.m_cPunch, true);
		assertCounts(cube, 32, 24);
		check(ip.m_cExtrude, true);
		assertCounts(cube, 32, 30);
		assertTrue(hasVertex(cube, 1, 1, 2));

		// Save keeps the truncated cube and truncates it again; Undo brings back the saved one.
		check(ip.m_cTruncate, true);
		press(dlg, 54066);
		// Truncating the saved 24-vertex truncated cube again gives 72 vertices.
		assertCounts(cube, 72, 6);
		press(dlg, 54161);
		assertCounts(cube, 24, 6);
		// After one undo there is nothing left to undo, so the button is disabled.
		assertFalse(ip.m_bUndo.isEnabled());
		press(dlg, 58099);
		assertCounts(cube, 24, 6);
	}

	@Test public void dualOfCube() {
		PgElementSet g = cube(false);
		PwModel.dual(g);
		// One vertex per face of the cube and one triangle per corner.
		assertCounts(g, 6, 8);
		assertEquals(3, g.getDimOfElements());
		// The centres of the faces, and each triangle turned outwards like the cube's faces.
		assertTrue(hasVertex(g, 0, 0, 1));
		g.makeElementNormals();
		for (int e=0; e<8; e++)
			assertTrue(PdVector.dot(g.getElementNormal(e), PwModel.center(g, e)) > 0.);
	}
}
