/*
 * Checks the intersection workshop on two element sets shown in one viewer. square() maps a
 * triangulated grid onto a plane, and open() starts the workshop on the passive set and selects
 * the passive and the active geometry in its lists. intersectSquares reads the intersection line,
 * then the passive square with the line added as edges, and then the square cut open along the
 * line. crossingOnKnifeEdge runs a plane through the vertical edges of a cube. After each step,
 * the button pressed with 58099 is seen to restore the passive set and remove the result.
 */
package jvx.geom;

import static org.junit.Assert.*;
import static jvx.geom.PgPointSet_MenuTest.*;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 2: the intersection workshop, opened as PgElementSet_Menu's case 33 does. */
public class PwIntersectElementSetTest {
	PvViewer m_viewer;
	PgElementSet m_passive, m_active;

	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** A triangulated square of 5 x 5 vertices through p, spanned by u and v. */
	static PgElementSet square(PdVector p, PdVector u, PdVector v) {
		// Grid coordinates (x, y) run from 0 to 4. The vertex at (j, i) goes to p + i*u + j*v, so
		// the passive square spans -1 to 1 in both x and y, and the active one spans y from -2.1
		// to 1.9 and z from -0.9 to 1.1 at x = 0.13.
		PgElementSet s = PwCleanMeshTest.grid(4, 4, true);
		for (PdVector x : s.getVertices()) {
			double i = x.m_data[1], j = x.m_data[0];
			x.blendBase(p, i, u);
			x.blendBase(x, j, v);
		}
		return s;
	}
	/** Open the workshop on the passive square, beside the active one, and select both. */
	PwIntersectElementSet_IP open() {
		PwIntersectElementSet intersect = new PwIntersectElementSet();
		intersect.setGeometry(m_passive);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(intersect);
		PwIntersectElementSet_IP ip = find(dlg, PwIntersectElementSet_IP.class, new ArrayList<>()).get(0);
		// Indices 0 and 1 follow the order in which the geometries were added to the viewer:
		// passive first, then active.
		ip.m_listPassive.select(0);
		ip.m_listActive.select(1);
		return ip;
	}

	@Test public void intersectSquares() {
		// The squares cross along the line x = 0.13, z = 0, y in [-1, 1].
		m_passive = square(new PdVector(-1, -1, 0), new PdVector(.5, 0, 0), new PdVector(0, .5, 0));
		m_active = square(new PdVector(.13, -2.1, -.9), new PdVector(0, 1, 0), new PdVector(0, 0, .5));
		m_viewer = new PvViewer(new String[0]);
		m_viewer.addGeometry(m_passive);
		m_viewer.addGeometry(m_active);
		PwIntersectElementSet_IP ip = open();
		check(ip.m_cGetPolygonSet, true);
		fire(ip.m_bIntersect);
		PgGeometryIf[] geom = m_viewer.getDisplay().getGeometries();
		// The two squares plus the new result, which is read as the third geometry.
		assertEquals(3, geom.length);
		PgPolygonSet line = (PgPolygonSet)geom[2];
		assertEquals(1, line.getNumPolygons());
		// The line is open, so its index list uses each vertex once; compare the closed loop in
		// the cube case.
		assertEquals(line.getNumVertices(), line.getPolygon(0).getSize());
		assertArrayEquals(new double[] {.13, .13}, PwClipTest.range(line, 1, 0, 0), 1e-12);
		assertArrayEquals(new double[] {0, 0}, PwClipTest.range(line, 0, 0, 1), 1e-12);
		assertArrayEquals(new double[] {-1, 1}, PwClipTest.range(line, 0, 1, 0), 1e-12);
		// Keeping adjacency, the passive square gets the line as edges and stays one piece.
		check(ip.m_cGetPolygonSet, false);
		check(ip.m_cFractionize0, true);
		fire(ip.m_bIntersect);
		// The passive grid starts with 25 vertices and 32 triangles; the line adds 9 vertices and
		// 8 triangles.
		assertEquals(25+9, m_passive.getNumVertices());
		assertEquals(32+8, m_passive.getNumElements());
		assertEquals(1, PwCleanMesh.splitIntoComponents(m_passive).length);
		press(ip.getParent(), 58099);
		assertEquals(25, m_passive.getNumVertices());
		assertEquals(2, m_viewer.getDisplay().getGeometries().length);
		// Without it, the square is cut open along the line and splits into two pieces.
		ip = open();
		fire(ip.m_bIntersect);
		fire(ip.m_bSplitToComponents);
		geom = m_viewer.getDisplay().getGeometries();
		assertEquals(3, geom.length);
		double[] x0 = PwClipTest.range(m_passive, 1, 0, 0), x1 = PwClipTest.range((PgElementSet)geom[2], 1, 0, 0);
		// Each piece reaches from one side, -1 or 1, to the cut at 0.13, so the end that is not -1
		// is compared.
		assertEquals(.13, x0[0] == -1 ? x0[1] : x0[0], 1e-12);
		assertEquals(.13, x1[0] == -1 ? x1[1] : x1[0], 1e-12);
		// The ranges [-1, 0.13] and [0.13, 1] sum to -1 + 0.13 + 0.13 + 1 = 0.26.
		assertEquals(0, x0[0]+x1[0]+x0[1]+x1[1]-.26, 1e-12);
		press(ip.getParent(), 58099);
		assertEquals(2, m_viewer.getDisplay().getGeometries().length);
		assertEquals(25, m_passive.getNumVertices());
		assertEquals(32, m_passive.getNumElements());
	}
	@Test public void crossingOnKnifeEdge() {
		// The knife z = 0.3 has its inner edge on x = y, through the cube's vertical edges at (-1, -1) and (1, 1).
		m_passive = PwCleanMeshTest.cube(false);
		PgElementSet.triangulate(m_passive);
		// Two triangles of the plane z = 0.3 whose shared diagonal runs from (-2, -2) to (3, 3),
		// along x = y.
		m_active = PwCleanMeshTest.mesh(new double[][] {{-2, -2, .3}, {3, -2, .3}, {3, 3, .3}, {-2, 3, .3}},
			new int[][] {{0, 1, 2}, {0, 2, 3}});
		m_viewer = new PvViewer(new String[0]);
		m_viewer.addGeometry(m_passive);
		m_viewer.addGeometry(m_active);
		PwIntersectElementSet_IP ip = open();
		check(ip.m_cGetPolygonSet, true);
		fire(ip.m_bIntersect);
		// One closed loop, each crossing once.
		PgPolygonSet line = (PgPolygonSet)m_viewer.getDisplay().getGeometries()[2];
		assertEquals(1, line.getNumPolygons());
		// The loop is closed, so its index list repeats the first vertex at the end and is one
		// longer than the vertex count.
		assertEquals(line.getNumVertices()+1, line.getPolygon(0).getSize());
		int[] loop = line.getPolygon(0).m_data;
		assertEquals(loop[0], loop[loop.length-1]);
		press(ip.getParent(), 58099);
		// Cut open, the cube falls into two parts.
		ip = open();
		fire(ip.m_bIntersect);
		fire(ip.m_bSplitToComponents);
		assertEquals(3, m_viewer.getDisplay().getGeometries().length);
	}
}
