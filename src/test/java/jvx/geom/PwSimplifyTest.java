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
	/** A unit sphere of m meridians and k latitude bands, 2m(k-1) triangles. */
	static PgElementSet sphere(int m, int k) {
		PgElementSet s = new PgElementSet(3);
		s.setNumVertices(m*(k-1)+2);
		s.setVertex(0, new PdVector(0, 0, -1));
		s.setVertex(1, new PdVector(0, 0, 1));
		for (int i=1; i<k; i++)
			for (int j=0; j<m; j++) {
				double t = Math.PI*i/k-Math.PI/2, p = 2*Math.PI*j/m;
				s.setVertex(2+(i-1)*m+j, new PdVector(Math.cos(t)*Math.cos(p), Math.cos(t)*Math.sin(p), Math.sin(t)));
			}
		s.setNumElements(2*m*(k-1));
		int e = 0;
		for (int j=0; j<m; j++) {
			int j1 = (j+1)%m;
			s.setElement(e++, new jv.vecmath.PiVector(0, 2+j1, 2+j, 0));
			s.setElement(e++, new jv.vecmath.PiVector(1, 2+(k-2)*m+j, 2+(k-2)*m+j1, 0));
			for (int i=1; i<k-1; i++) {
				int a = 2+(i-1)*m+j, b = 2+(i-1)*m+j1, c = 2+i*m+j, d = 2+i*m+j1;
				s.setElement(e++, new jv.vecmath.PiVector(a, b, d, 0));
				s.setElement(e++, new jv.vecmath.PiVector(a, d, c, 0));
			}
		}
		s.setDimOfElements(3);
		s.makeNeighbour();
		return s;
	}
	/** Open the workshop on a geometry as the menu does. */
	static PjWorkshop_Dialog open(PgElementSet geom) {
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(geom);
		PwSimplify simplify = new PwSimplify();
		simplify.setGeometry(geom);
		PjWorkshop_Dialog dlg = new PjWorkshop_Dialog(false);
		dlg.setParent(simplify);
		dlg.update(simplify);
		dlg.show();
		return dlg;
	}
	static boolean closed(PgElementSet s) {
		s.makeNeighbour();
		for (int e=0; e<s.getNumElements(); e++)
			for (int n : s.getNeighbour(e).m_data) if (n < 0) return false;
		return true;
	}

	@Test public void sphere() {
		PgElementSet s = sphere(20, 21);
		PgElementSet orig = (PgElementSet)s.clone();
		PjWorkshop_Dialog dlg = open(s);
		PwSimplify_IP ip = find(dlg, PwSimplify_IP.class, new ArrayList<>()).get(0);
		assertEquals("800", ip.m_tNumEl.getText());
		fire(ip.m_bSimplify);
		assertEquals(640, s.getNumElements());
		assertEquals("640", ip.m_tNumEl.getText());
		assertTrue(closed(s));
		for (int i=0; i<s.getNumVertices(); i++)
			assertEquals(1, s.getVertex(i).length(), 0.01);
		press(dlg, 54015);
		assertEquals(800, s.getNumElements());
		for (int i=0; i<s.getNumVertices(); i++)
			assertArrayEquals(orig.getVertex(i).m_data, s.getVertex(i).m_data, 0);
	}

	@Test public void keepBoundaryOfQuads() {
		int n = 11;
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(n*n);
		for (int i=0; i<n*n; i++) g.setVertex(i, new PdVector(i/n, i%n, 0.1*Math.sin(i/n)*Math.cos(i%n)));
		g.makeQuadrConn(n, n);
		PgElementSet orig = (PgElementSet)g.clone();
		PjWorkshop_Dialog dlg = open(g);
		PwSimplify_IP ip = find(dlg, PwSimplify_IP.class, new ArrayList<>()).get(0);
		check(ip.m_cKeepBoundary, true);
		fire(ip.m_bSimplify);
		assertEquals(80, g.getNumElements());
		int kept = 0;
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
		assertEquals(1, q.extractMin());
		q.enqueue(4, 4.);
		assertFalse(q.isElement(1));
		assertTrue(q.enqueue(1, 0.5));
		assertEquals(1, q.extractMin());
		assertEquals(2, q.extractMin());
	}
}
