/*
 * Drives the clip workshop on a sphere mesh and measures the result by the range of a linear
 * function over the vertices. Clipping keeps the negative half, then the positive half. Split mode
 * cuts along the zero level, and fractionizing separates the two halves. Saving shows both halves
 * in the viewer, and the cutting curve is shown too. A second test checks that a split at level -1
 * leaves the sphere unchanged.
 */
package jvx.geom;

import static org.junit.Assert.*;
import static jvx.geom.PgPointSet_MenuTest.*;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.function.PuFunction_IP;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble_IP;
import jv.project.PgGeometryIf;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 3: the clip workshop, opened as PgElementSet_Menu's case 15 does. */
public class PwClipTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Largest and smallest value of a x + b y + c z over the vertices. */
	static double[] range(jv.geom.PgPointSet s, double a, double b, double c) {
		// r[0] is the minimum and r[1] the maximum, so a set with no vertices returns {MAX_VALUE,
		// -MAX_VALUE}.
		double[] r = {Double.MAX_VALUE, -Double.MAX_VALUE};
		for (int i=0; i<s.getNumVertices(); i++) {
			double[] v = s.getVertex(i).m_data;
			r[0] = Math.min(r[0], a*v[0]+b*v[1]+c*v[2]);
			r[1] = Math.max(r[1], a*v[0]+b*v[1]+c*v[2]);
		}
		return r;
	}

	@Test public void clipSphere() {
		PgElementSet s = PwVectorFieldTest.sphere(20, 21);
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(s);
		PwClip clip = new PwClip();
		clip.setGeometry(s);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(clip);
		// The function's update is called once so that the first clip has run before the initial
		// range check.
		clip.m_function.update(null);
		PwClip_IP ip = find(dlg, PwClip_IP.class, new ArrayList<>()).get(0);
		// The negative half: z <= 0 up to the equator, which is its boundary.
		assertArrayEquals(new double[] {-1, 0}, range(s, 0, 0, 1), 1e-12);
		check(ip.m_cPositive, true);
		assertArrayEquals(new double[] {0, 1}, range(s, 0, 0, 1), 1e-12);
		// Split mode: the sphere cut along the equator splits into two halves.
		check(ip.m_cPositive, false);
		check(ip.m_cClip, false);
		assertArrayEquals(new double[] {-1, 1}, range(s, 0, 0, 1), 1e-12);
		// Cutting alone keeps the sphere as one connected piece; only fractionizing separates it.
		assertEquals(1, PwCleanMesh.splitIntoComponents(s).length);
		check(ip.m_cFractionize, true);
		assertEquals(2, PwCleanMesh.splitIntoComponents(s).length);
		press(dlg, 54063);
		PgGeometryIf[] geom = viewer.getDisplay().getGeometries();
		assertEquals(2, geom.length);
		// The original geometry keeps the lower half and is named with " -", while the new
		// geometry holds the upper half.
		assertArrayEquals(new double[] {-1, 0}, range(s, 0, 0, 1), 1e-12);
		assertTrue(s.getName().endsWith(" -"));
		assertArrayEquals(new double[] {0, 1}, range((PgElementSet)geom[1], 0, 0, 1), 1e-12);
		assertTrue(geom[1].getName().endsWith(" +"));
		// The cutting circle: one closed polygon at z = 0.
		press(dlg, 54064);
		PgPolygonSet circle = (PgPolygonSet)viewer.getDisplay().getGeometries()[2];
		assertEquals(1, circle.getNumPolygons());
		assertTrue(circle.isClosed(0));
		// A closed polygon repeats its first vertex index, so its size is one more than its vertex
		// count.
		assertEquals(circle.getNumVertices()+1, circle.getPolygon(0).getSize());
		assertArrayEquals(new double[] {0, 0}, range(circle, 0, 0, 1), 1e-12);
		// A new function and level clip the saved lower half again.
		check(ip.m_cClip, true);
		type(find(dlg, PuFunction_IP.class, new ArrayList<>()).get(0), "x+y");
		type(find(dlg, PuDouble_IP.class, new ArrayList<>()).get(0), "0.5");
		// On the saved lower half, x+y is now clipped at the level 0.5, while z still reaches only
		// 0.
		assertEquals(0.5, range(s, 1, 1, 0)[1], 1e-12);
		assertEquals(0, range(s, 0, 0, 1)[1], 1e-12);
		// On the unit sphere, x+y has minimum -sqrt(2), about -1.414, and the level slider follows
		// that.
		assertEquals(-1.4, clip.m_level.getMin(), 0.05);
	}

	/** Split with an empty negative part leaves the geometry whole: the split finds nothing to move. */
	@Test public void splitWithEmptyNegativePart() {
		PgElementSet s = PwVectorFieldTest.sphere(20, 21);
		new PvViewer(new String[0]).addGeometry(s);
		PwClip clip = new PwClip();
		clip.setGeometry(s);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(clip);
		clip.m_function.update(null);
		check(find(dlg, PwClip_IP.class, new ArrayList<>()).get(0).m_cClip, false);
		type(find(dlg, PuDouble_IP.class, new ArrayList<>()).get(0), "-1");
		press(dlg, 54063);
		// At level -1 the negative part is empty, so element and vertex counts stay those of the
		// whole sphere.
		assertEquals(800, s.getNumElements());
		assertEquals(402, s.getNumVertices());
	}
}
