/*
 * Checks Hodge splitting of a vector field on a flat triangulated square. The square is opened in
 * the workshop with the per triangle gradient of f = x*x + y. The test waits for the background
 * minimisation to finish and then compares the parts by their summed squared difference. It
 * toggles which component, graph and display is visible, and switches boundary conditions with
 * auto update on the rotated field. Further tests check critical point detection on a saddle and a
 * hill, and that a null update reaches the geometry once.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Jobs 1 and 2: Hodge splitting in its workshop, opened as the element set menu opens it, and critical points. */
public class PwHodgeTest {
	PwHodge				m_hodge;
	PwHodge_IP			m_ip;
	PjWorkshop_Dialog	m_dlg;

	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** A triangulated square [-1,1]^2 of n x n cells in the plane, vertex (i, j) at index j*(n+1)+i. */
	static PgElementSet disc(int n, int dim) {
		PgElementSet d = PwCleanMeshTest.grid(n, n, true);
		d.setDimOfVertices(dim);
		for (PdVector v : d.getVertices()) {
			// Grid coordinates 0 to n are mapped linearly onto -1 to 1, so for even n the middle
			// vertex lies at the origin.
			v.m_data[0] = 2.*v.m_data[0]/n-1.;
			v.m_data[1] = 2.*v.m_data[1]/n-1.;
		}
		return d;
	}
	/** Per triangle, the gradient of the linear interpolant of f = x*x + y, turned by 90 degrees if rot. */
	static void setField(PgElementSet g, PgVectorField vf, boolean rot) {
		PdVector[] v = g.getVertices();
		for (int t=0; t<g.getNumElements(); t++) {
			int[] c = g.getElement(t).m_data;
			double[] p0 = v[c[0]].m_data, p1 = v[c[1]].m_data, p2 = v[c[2]].m_data;
			double a = p1[0]-p0[0], b = p1[1]-p0[1], c2 = p2[0]-p0[0], d = p2[1]-p0[1];
			double f1 = f(p1)-f(p0), f2 = f(p2)-f(p0), det = a*d-b*c2;
			// This is Cramer's rule for a*gx + b*gy = f1 and c2*gx + d*gy = f2, the two edge
			// conditions of a linear function.
			double gx = (d*f1-b*f2)/det, gy = (a*f2-c2*f1)/det;
			// rot turns (gx, gy) by 90 degrees counterclockwise into (-gy, gx); each vector's data
			// is replaced by a new array of length 2.
			vf.getVector(t).m_data = rot ? new double[] {-gy, gx} : new double[] {gx, gy};
		}
	}
	static double f(double[] p) {
		return p[0]*p[0]+p[1];
	}
	/** Sum of |a - b|^2 over the vectors, b null for 0. */
	static double dist(PgVectorField a, PgVectorField b) {
		double s = 0.;
		for (int i=0; i<a.getNumVectors(); i++) {
			PdVector d = PdVector.copyNew(a.getVector(i));
			if (b != null) d.sub(b.getVector(i));
			// Each term is the squared norm of the difference, or of a itself when b is null.
			s += d.dot(d);
		}
		return s;
	}
	/** Open the workshop on a disc with the gradient field, as the menu does. */
	PgVectorField open() {
		PgElementSet disc = disc(8, 2);
		PgVectorField vf = new PgVectorField(2, 1);
		vf.setGeometry(disc);
		setField(disc, vf, false);
		disc.addVectorField(vf);
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(disc);
		m_hodge = new PwHodge();
		// The viewer is given to the workshop before the geometry is set.
		m_hodge.setViewer(viewer);
		m_hodge.setGeometry(disc);
		m_dlg = PwCleanMeshTest.open(m_hodge);
		m_ip = find(m_dlg, PwHodge_IP.class, new ArrayList<>()).get(0);
		return vf;
	}
	void waitDecomposed() throws InterruptedException {
		// Decomposition runs in the background, and this polls for at most 10 seconds.
		for (int i=0; i<1000 && m_hodge.isMinimizing(); i++) Thread.sleep(10);
		assertFalse(m_hodge.isMinimizing());
	}

	@Test public void split() throws InterruptedException {
		PgVectorField vf = open();
		// m_cRotFree stays disabled until a split has produced components.
		assertFalse(m_ip.m_cRotFree.isEnabled());
		// u free at the boundary, w zero there.
		check(m_ip.m_cBoundsU, false);
		check(m_ip.m_cBoundsW, true);
		press(m_dlg, 54090);
		waitDecomposed();
		double n = dist(vf, null);
		// A gradient has no rotation, so the whole field goes to the rotation free part and the
		// other two parts vanish, all relative to the field's squared norm n.
		assertEquals(0., dist(vf, m_hodge.getRotationFree())/n, 1e-12);
		assertEquals(0., dist(m_hodge.getDivergenceFree(), null)/n, 1e-12);
		assertEquals(0., dist(m_hodge.getHarmonic(), null)/n, 1e-12);
		// u is f up to a constant; its graph shows it at height u + 4.
		PdVector[] g = m_hodge.getUGraph().getVertices(), d = vf.getGeometry().getVertices();
		// The constant c is taken from vertex 0, and every other graph height must then equal f +
		// c.
		double c = g[0].m_data[2]-f(d[0].m_data);
		for (int i=0; i<g.length; i++)
			assertEquals(f(d[i].m_data)+c, g[i].m_data[2], 1e-6);

		// Visibility: a component, a graph and features share display 0, the harmonic part has display 2.
		assertTrue(m_ip.m_cRotFree.isEnabled());
		check(m_ip.m_cRotFree, true);
		assertTrue(m_hodge.getVisibleComponent(0) && m_hodge.getDisplayVisibility(0));
		check(m_ip.m_cUGraph, true);
		check(m_ip.m_cRotFree, false);
		assertTrue(m_hodge.getVisibleGraph(0) && m_hodge.getDisplayVisibility(0));
		assertTrue(m_hodge.getDisplay(0).containsGeometry(m_hodge.getUGraph()));
		check(m_ip.m_cUGraph, false);
		assertFalse(m_hodge.getDisplayVisibility(0));
		check(m_ip.m_cWGraph, true);
		assertTrue(m_hodge.getVisibleGraph(1) && m_hodge.getDisplayVisibility(1));
		check(m_ip.m_cHarmonic, true);
		assertTrue(m_hodge.getVisibleComponent(2) && m_hodge.getDisplayVisibility(2));

		// The rotated field, with u zero and w free at the boundary; auto decompose splits it anew.
		check(m_ip.m_cBoundsU, true);
		check(m_ip.m_cBoundsW, false);
		check(m_ip.m_cAutoUpdate, true);
		waitDecomposed();
		// The rotated field is divergence free, so after auto update it must all land in that
		// part.
		setField((PgElementSet)vf.getGeometry(), vf, true);
		vf.update(vf);
		waitDecomposed();
		assertEquals(0., dist(vf, m_hodge.getDivergenceFree())/n, 1e-12);
		assertEquals(0., dist(m_hodge.getRotationFree(), null)/n, 1e-12);
		assertEquals(0., dist(m_hodge.getHarmonic(), null)/n, 1e-12);
	}
	/** A saddle shaped grid z = x*x - y*y and a hill shaped one, z = -(x*x + y*y). */
	@Test public void criticalPoints() {
		for (int s=1; s>=-1; s-=2) {
			PgElementSet g = disc(6, 3);
			for (PdVector v : g.getVertices())
				v.m_data[2] = s*v.m_data[0]*v.m_data[0]-v.m_data[1]*v.m_data[1];
			PgPointSet p = PwHodge.createPointSetFromZMaxMinCrit(g, new Color(96,0,0), new Color(19,68,251), new Color(233,236,0), -1e-9);
			assertEquals(1, p.getNumVertices());
			// disc(6, 3) has its vertex 24, grid vertex (3, 3), at the origin, which is the only
			// critical point.
			assertArrayEquals(new double[] {0, 0, 0}, p.getVertex(0).m_data, 1e-12);
			assertEquals(s == 1 ? " 4" : " +", p.getVertex(0).getName());
			// The saddle gets the second color and the maximum the third.
			assertEquals(s == 1 ? new Color(19,68,251) : new Color(233,236,0), p.getVertexColor(0));
		}
	}
	/**
	 * A vertex whose link is higher, as high, higher and lower is regular: the neighbour at the
	 * same height counts as higher. An update of the workshop with null updates its geometry once.
	 */
	@Test public void regularVertexAndUpdate() {
		// Vertex 0 at height 0 has neighbours at heights 1, 0, 1 and -1 in order around it. With
		// the equal one counted as higher, this is one higher run and one lower run, so there is
		// no critical point.
		PgElementSet g = PwCleanMeshTest.mesh(new double[][] {{0, 0, 0}, {1, 0, 1}, {0, 1, 0}, {-1, 0, 1}, {0, -1, -1}},
			new int[][] {{0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 1}});
		assertEquals(0, PwHodge.createPointSetFromZMaxMinCrit(g, Color.red, Color.blue, Color.green, -1e-9).getNumVertices());

		open();
		int[] num = new int[1];
		m_hodge.getGeometry().addUpdateListener(new PsUpdateIf() {
			public boolean update(Object e) { num[0]++; return true; }
		});
		m_hodge.update(null);
		// The listener counts exactly one geometry update from update(null).
		assertEquals(1, num[0]);
	}
}
