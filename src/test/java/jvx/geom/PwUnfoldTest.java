/*
 * Unfolds a cube and a saddle fan of eight triangles in the unfolding workshop. Helpers express
 * points in the plane of one original element, check that the unfolded squares are flat, have
 * edges of 2 and do not cover each other, and test planar triangles for overlap. The tests press
 * the workshop's buttons and read its animation time, tree, number of parts and splice polygons.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.geom.PwCleanMeshTest.cube;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.number.PuDouble_IP;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 3: unfolding a cube, opened as the element set menu's case 25 does. */
public class PwUnfoldTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Coordinates of a point in the plane of an element of the cube, about its centre. */
	static double[] inPlane(PgElementSet orig, int e, PdVector p) {
		// e1 comes from PdVector.normalToVectorNew(n) and e2 = n × e1; the third coordinate is the
		// component along n, zero for points in the plane through the element's centre.
		orig.makeElementNormals();
		PdVector n = orig.getElementNormal(e), e1 = PdVector.normalToVectorNew(n), e2 = PdVector.crossNew(n, e1);
		PdVector d = PdVector.subNew(p, PwModel.center(orig, e));
		return new double[] {d.dot(e1), d.dot(e2), d.dot(n)};
	}
	/** The six squares lie flat in the plane of element e, with unit edges and without overlap. */
	static void assertFlat(PgElementSet orig, PgElementSet g, int e) {
		double[][] c = new double[6][];
		for (int f=0; f<6; f++) {
			c[f] = inPlane(orig, e, PwModel.center(g, f));
			int[] v = g.getElement(f).m_data;
			for (int k=0; k<4; k++) {
				// Every vertex must lie in the plane of e, and every edge must be 2 long.
				assertEquals(0., inPlane(orig, e, g.getVertex(v[k]))[2], 1e-9);
				assertEquals(2., PdVector.dist(g.getVertex(v[k]), g.getVertex(v[(k+1)%4])), 1e-9);
			}
		}
		// Any two centres must differ by at least 2 in one in-plane coordinate, up to 1e-9;
		// squares side by side differ by exactly 2.
		for (int f=0; f<6; f++)
			for (int h=0; h<f; h++)
				assertTrue(Math.max(Math.abs(c[f][0]-c[h][0]), Math.abs(c[f][1]-c[h][1])) > 2-1e-9);
	}

	@Test public void unfoldCube() {
		PgElementSet cube = cube(false), orig = cube(false);
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(cube);
		PvDisplayIf display = viewer.getDisplay();
		PwCleanMesh.removeMarks(cube);
		cube.showBackface(true);
		cube.update(cube);
		PwUnfold unfold = new PwUnfold();
		unfold.setGeometry(cube);
		unfold.setDisplay(display);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(unfold);
		PwUnfold_IP ip = find(dlg, PwUnfold_IP.class, new ArrayList<>()).get(0);

		press(dlg, 54208);
		// The animation must have run to its end at time 1.
		assertEquals(1., unfold.m_anim.getTime(), 0.);
		assertEquals(1, unfold.m_numOfParts);
		// A net of the six squares has 12 + 7 = 19 edges, so V - 19 + 6 = 1 gives the 14 vertices
		// in one part.
		assertEquals(14, cube.getNumVertices());
		assertFlat(orig, cube, 0);
		check(ip.m_cSplices, true);
		assertTrue(display.containsGeometry(unfold.m_splices));
		// Seven of the twelve edges are cut, each shows on both sides.
		assertEquals(14, unfold.m_splices.getNumPolygons());

		press(dlg, 54209);
		// This press must put every face corner back at its original position.
		for (int f=0; f<6; f++)
			for (int k=0; k<4; k++)
				assertArrayEquals(orig.getVertex(orig.getElement(f).m_data[k]).m_data, cube.getVertex(cube.getElement(f).m_data[k]).m_data, 1e-9);
		// Half way the neighbours of the root stand at 45 degrees.
		type(find(ip.m_animPanel, PuDouble_IP.class, new ArrayList<>()).get(0), 0.5);
		cube.makeElementNormals();
		// Only faces whose parent in the tree is the root 0 are checked; at time 0.5 they are
		// turned half of 90 degrees.
		for (int f=1; f<6; f++)
			if (unfold.m_tree.m_parent[f] == 0)
				assertEquals(45., PdVector.angle(cube.getElementNormal(0), cube.getElementNormal(f)), 1e-9);

		// Element 3 fixed: it stays in place, the others unfold into its plane.
		check(ip.m_cFixElement, true);
		// The field's action is fired after the text is set, so the workshop reads element 3.
		ip.m_tFixElement.setText("3");
		fire(ip.m_tFixElement);
		press(dlg, 54208);
		for (int k=0; k<4; k++)
			assertArrayEquals(orig.getVertex(orig.getElement(3).m_data[k]).m_data, cube.getVertex(cube.getElement(3).m_data[k]).m_data, 1e-9);
		assertFlat(orig, cube, 3);

		press(dlg, 58099);
		// This press must leave the cube with its 8 vertices again and take the splices out of the
		// display.
		assertEquals(8, cube.getNumVertices());
		assertFalse(display.containsGeometry(unfold.m_splices));
	}

	/** Reading: the checkbox for the unfolding from element indices is in the panel. */
	@Test public void weightCheckboxShown() {
		PwUnfold unfold = new PwUnfold();
		unfold.setGeometry(cube(false));
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(unfold);
		PwUnfold_IP ip = find(dlg, PwUnfold_IP.class, new ArrayList<>()).get(0);
		// The checkbox must be among the Checkbox components found anywhere in the dialog.
		assertTrue(find(dlg, Checkbox.class, new ArrayList<>()).contains(ip.m_cWeightElem));
	}

	/** Do two triangles of the plane overlap: a proper crossing of edges or a centre inside the other. */
	static boolean overlap(double[][] a, double[][] b) {
		// Runs twice, testing p against the centroid c of q and then the other way round. The
		// tolerances make shared corners and touching edges count as no overlap.
		for (int s=0; s<2; s++) {
			double[][] p = s == 0 ? a : b, q = s == 0 ? b : a;
			double[] c = {(q[0][0]+q[1][0]+q[2][0])/3, (q[0][1]+q[1][1]+q[2][1])/3};
			boolean in = true;
			for (int k=0; k<3; k++) {
				in &= side(p[k], p[(k+1)%3], c) > 1e-9;
				for (int j=0; j<3; j++)
					if (side(p[k], p[(k+1)%3], q[j])*side(p[k], p[(k+1)%3], q[(j+1)%3]) < -1e-12
						&& side(q[j], q[(j+1)%3], p[k])*side(q[j], q[(j+1)%3], p[(k+1)%3]) < -1e-12) return true;
			}
			// The second condition covers a clockwise p, with the centroid strictly right of all
			// three edges.
			if (in || -side(p[0], p[1], c) > 1e-9 && -side(p[1], p[2], c) > 1e-9 && -side(p[2], p[0], c) > 1e-9) return true;
		}
		return false;
	}
	static double side(double[] a, double[] b, double[] c) {
		// Twice the signed area of triangle a, b, c, positive when c lies left of the line from a
		// to b; (0,0), (1,0), (0,1) gives 1.
		return (b[0]-a[0])*(c[1]-a[1])-(b[1]-a[1])*(c[0]-a[0]);
	}

	/** Eight triangles around a vertex with more than 360 degrees unfold in pieces that do not overlap; improving does not add pieces. */
	@Test public void saddleInPieces() throws Exception {
		double[][] v = new double[9][];
		int[][] f = new int[8][];
		v[0] = new double[] {0, 0, 0};
		for (int i=0; i<8; i++) {
			// Rim vertices lie at unit distance at heights alternately 0.6 and -0.6. Each angle at
			// vertex 0 has cos = (0.7071 - 0.36)/1.36 ≈ 0.255, about 75°, so the fan sums to about
			// 602°.
			v[i+1] = new double[] {Math.cos(Math.PI*i/4), Math.sin(Math.PI*i/4), i%2 == 0 ? 0.6 : -0.6};
			f[i] = new int[] {0, 1+i, 1+(i+1)%8};
		}
		// Two meshes from the same data: g is unfolded, while orig keeps the 3D positions for
		// comparison.
		PgElementSet g = PwCleanMeshTest.mesh(v, f), orig = PwCleanMeshTest.mesh(v, f);
		PwUnfold unfold = new PwUnfold();
		unfold.setGeometry(g);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(unfold);
		press(dlg, 54208);
		// The same checks run on the first unfolding and again after an improvement.
		for (int run=0; run<2; run++) {
			assertTrue(unfold.m_numOfParts > 1);
			double[][][] tri = new double[8][3][];
			for (int e=0; e<8; e++)
				for (int k=0; k<3; k++) {
					PdVector p = g.getVertex(g.getElement(e).m_data[k]);
					// Every unfolded triangle must lie in the plane of original element 0 and keep
					// each edge length of its 3D triangle.
					tri[e][k] = inPlane(orig, 0, p);
					assertEquals(0., tri[e][k][2], 1e-9);
					assertEquals(PdVector.dist(orig.getVertex(f[e][k]), orig.getVertex(f[e][(k+1)%3])),
						PdVector.dist(p, g.getVertex(g.getElement(e).m_data[(k+1)%3])), 1e-9);
				}
			for (int e=0; e<8; e++)
				for (int h=0; h<e; h++)
					assertFalse(e+" "+h, overlap(tri[e], tri[h]));
			int parts = unfold.m_numOfParts;
			press(dlg, "Improve Unfolding");
			// The improvement runs in the background; the test waits up to about 5 s for the stop
			// flag, then requires no more parts than before.
			for (int i=0; i<500 && !unfold.m_bStopped; i++) Thread.sleep(10);
			assertTrue(unfold.m_bStopped);
			assertTrue(unfold.m_numOfParts <= parts);
		}
	}
}
