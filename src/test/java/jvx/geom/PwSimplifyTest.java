/*
 * Opens the simplification workshop through a viewer, as the menu does, on a sphere and on a bumpy
 * quad grid. It presses the panel's simplify button and checks element counts, closedness,
 * distance from the sphere, kept boundary vertices and the restoring press. One test drives the
 * priority queue directly.
 */
package jvx.geom;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import static jvx.geom.PgPointSet_MenuTest.*;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 1: the simplification workshop, opened as PgElementSet_Menu's case 14 does. */
public class PwSimplifyTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Open the workshop on a geometry as the menu does. */
	static PjWorkshop_Dialog open(PgElementSet geom) {
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(geom);
		PwSimplify simplify = new PwSimplify();
		simplify.setGeometry(geom);
		return PwCleanMeshTest.open(simplify);
	}
	/**
	 * Neighbours are recomputed first; a negative neighbour index means an edge without a second
	 * element, so any such edge makes the mesh open. A mesh without elements counts as closed.
	 */
	static boolean closed(PgElementSet s) {
		s.makeNeighbour();
		for (int e=0; e<s.getNumElements(); e++)
			for (int n : s.getNeighbour(e).m_data) if (n < 0) return false;
		return true;
	}

	@Test public void sphere() {
		// sphere(20, 21) has 20·(2 + 2·19) = 800 triangles, the count the panel shows first.
		PgElementSet s = PwVectorFieldTest.sphere(20, 21);
		PgElementSet orig = (PgElementSet)s.clone();
		PjWorkshop_Dialog dlg = open(s);
		PwSimplify_IP ip = find(dlg, PwSimplify_IP.class, new ArrayList<>()).get(0);
		assertEquals("800", ip.m_tNumEl.getText());
		fire(ip.m_bSimplify);
		// One press must go from 800 to 640 elements, a fifth fewer, and the panel's count must
		// follow.
		assertEquals(640, s.getNumElements());
		assertEquals("640", ip.m_tNumEl.getText());
		assertTrue(closed(s));
		for (int i=0; i<s.getNumVertices(); i++)
			assertEquals(1, s.getVertex(i).length(), 0.01);
		// This press must bring back all 800 elements and every vertex bit for bit, compared
		// against the clone taken before opening.
		press(dlg, 54015);
		assertEquals(800, s.getNumElements());
		for (int i=0; i<s.getNumVertices(); i++)
			assertArrayEquals(orig.getVertex(i).m_data, s.getVertex(i).m_data, 0);
	}

	@Test public void keepBoundaryOfQuads() {
		int n = 11;
		// 10x10 quads on 11x11 vertices, 100 elements; the z offset of at most 0.1 makes the
		// surface non-planar.
		PgElementSet g = PwCleanMeshTest.grid(n-1, n-1, false);
		for (PdVector v : g.getVertices()) v.m_data[2] = 0.1*Math.sin(v.m_data[0])*Math.cos(v.m_data[1]);
		PgElementSet orig = (PgElementSet)g.clone();
		PjWorkshop_Dialog dlg = open(g);
		PwSimplify_IP ip = find(dlg, PwSimplify_IP.class, new ArrayList<>()).get(0);
		check(ip.m_cKeepBoundary, true);
		fire(ip.m_bSimplify);
		// With the boundary kept the 100 quads go down to 80.
		assertEquals(80, g.getNumElements());
		int kept = 0;
		// Vertices with row i/n or column i%n equal to 0 or n-1 are the 4n-4 = 40 boundary
		// vertices of the original grid. Each must reappear at exactly zero distance somewhere in
		// the simplified mesh.
		for (int i=0; i<n*n; i++)
			if (i/n == 0 || i%n == 0 || i/n == n-1 || i%n == n-1)
				for (int j=0; j<g.getNumVertices(); j++)
					if (PdVector.dist(orig.getVertex(i), g.getVertex(j)) == 0) { kept++; break; }
		assertEquals(4*n-4, kept);
	}

	/** The queue's extractMin must leave the taken element out, also after the next enqueue. */
	@Test public void queueTakesBackAnExtractedElement() {
		PuPriorityQueue q = new PuPriorityQueue(5);
		q.enqueue(1, 1.);
		q.enqueue(2, 2.);
		q.enqueue(3, 3.);
		// Element 1 has the smallest key and comes out first. It must not come back when 4 is
		// enqueued, and it can then be enqueued again with key 0.5, so that it comes out before 2.
		assertEquals(1, q.extractMin());
		q.enqueue(4, 4.);
		assertFalse(q.isElement(1));
		assertTrue(q.enqueue(1, 0.5));
		assertEquals(1, q.extractMin());
		assertEquals(2, q.extractMin());
	}
}
