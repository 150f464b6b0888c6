/*
 * Runs the smoothing workshop on noisy subdivided octahedron spheres and flat grids. Helpers build
 * the meshes, measure roughness, open the dialog, and simulate text edits, choice selections and
 * button presses on its panel. Smoothing runs in the background, so the tests poll the workshop's
 * running flag and loop counter with short sleeps before checking. The tests cover stopping and
 * resetting a long run, a fixed boundary, the size kept or lost by two method entries in both
 * modes, flat grids, and a panel that remembers its method.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.geom.PwCleanMeshTest.grid;
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jvx.loader.PsExportInfoTest;
import jvx.project.PjWorkshop_Dialog;

/** Job 2: the smoothing workshop, opened as the element set menu's case 48 does. */
public class PwSmoothTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Make the unit sphere of an octahedron whose triangles are split into four level times, vertices moved radially by up to noise. */
	static PgElementSet sphere(int level, double noise) {
		// Level 0 is the octahedron: the six unit axis points and eight triangles.
		double[][] v = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
		int[][] f = {{0, 2, 4}, {2, 1, 4}, {1, 3, 4}, {3, 0, 4}, {2, 0, 5}, {1, 2, 5}, {3, 1, 5}, {0, 3, 5}};
		ArrayList<double[]> vert = new ArrayList<>(java.util.Arrays.asList(v));
		for (int l=0; l<level; l++) {
			// Edge midpoints are found again through this map, so the two triangles of an edge
			// share one new vertex and no duplicates arise.
			HashMap<Long, Integer> mid = new HashMap<>();
			int[][] g = new int[4*f.length][];
			for (int t=0; t<f.length; t++) {
				int[] m = new int[3];
				for (int k=0; k<3; k++) {
					int a = f[t][k], b = f[t][(k+1)%3];
					// The unordered edge (min, max) is packed into one long, unique while indices
					// stay below 100000; for example, edge (7, 3) gives the key 300007.
					Long key = Math.min(a, b)*100000L+Math.max(a, b);
					if (!mid.containsKey(key)) {
						// The midpoint is put on the unit sphere by normalising the sum of the
						// endpoints, which also absorbs the halving.
						double[] p = vert.get(a), q = vert.get(b), c = {p[0]+q[0], p[1]+q[1], p[2]+q[2]};
						double len = Math.sqrt(c[0]*c[0]+c[1]*c[1]+c[2]*c[2]);
						vert.add(new double[] {c[0]/len, c[1]/len, c[2]/len});
						mid.put(key, vert.size()-1);
					}
					m[k] = mid.get(key);
				}
				// A triangle (a, b, c) with midpoints m0 of ab, m1 of bc and m2 of ca becomes
				// three corner triangles plus the middle one (m0, m1, m2). The corner order is
				// kept, and each level has four times as many triangles, 8·4^level in all, 512 at
				// level 3.
				g[4*t] = new int[] {f[t][0], m[0], m[2]};
				g[4*t+1] = new int[] {m[0], f[t][1], m[1]};
				g[4*t+2] = new int[] {m[2], m[1], f[t][2]};
				g[4*t+3] = m;
			}
			f = g;
		}
		// A fixed seed gives the same noisy sphere, and so the same roughness, in every run.
		Random rnd = new Random(1);
		double[][] p = new double[vert.size()][];
		for (int i=0; i<p.length; i++) {
			// The radial scale is uniform in [1-noise, 1+noise); with noise 0 every vertex stays
			// exactly on the unit sphere.
			double s = 1.+noise*(2.*rnd.nextDouble()-1.);
			p[i] = new double[] {s*vert.get(i)[0], s*vert.get(i)[1], s*vert.get(i)[2]};
		}
		return PwCleanMeshTest.mesh(p, f);
	}
	/** Standard deviation of the distances of the vertices from the origin over their mean. */
	static double roughness(PgElementSet g) {
		double s = 0., s2 = 0.;
		int n = g.getNumVertices();
		for (int i=0; i<n; i++) {
			double r = g.getVertex(i).length();
			s += r;
			s2 += r*r;
		}
		// Uses the variance E[r²] - E[r]², so any perfect sphere gives 0 up to rounding. For radii
		// 0.9 and 1.1 it gives sqrt(1.01 - 1)/1 = 0.1. Without vertices the result is NaN.
		return Math.sqrt(s2/n-s*s/n/n)/(s/n);
	}
	static PjWorkshop_Dialog open(PgElementSet g) {
		PwSmooth smooth = new PwSmooth();
		smooth.setGeometry(g);
		return PwCleanMeshTest.open(smooth);
	}
	static void edit(TextField field, String text) {
		field.setText(text);
		// Each text listener is called at once with a value-changed event, so the panel has read
		// the new text before the test goes on.
		for (TextListener l : field.getTextListeners()) l.textValueChanged(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
	}
	/** Select an item of a choice by its index and tell its listeners. */
	static void choose(Choice choice, int index) {
		// Passes the label of the item at that index to the choice helper, which selects by label.
		PsExportInfoTest.choose(choice, choice.getItem(index));
	}
	/** Run the smoothing to its end. */
	static void run(PjWorkshop_Dialog dlg, PwSmooth ws) throws InterruptedException {
		// Starts the run, then polls every 10 ms, for about 10 s at most, until the running flag
		// drops; if the run is still going the assertion fails.
		press(dlg, 54377);
		for (int i=0; i<1000 && ws.m_bRunning; i++) Thread.sleep(10);
		assertFalse(ws.m_bRunning);
	}
	static PwSmooth_IP panel(PjWorkshop_Dialog dlg) {
		return find(dlg, PwSmooth_IP.class, new ArrayList<>()).get(0);
	}

	@Test public void smoothNoisySphere() throws Exception {
		PgElementSet g = sphere(3, 0.05);
		// Vertex 7 is copied before smoothing so that the reset can be checked bit for bit.
		PdVector v0 = (PdVector)g.getVertex(7).clone();
		double rough = roughness(g);
		PjWorkshop_Dialog dlg = open(g);
		PwSmooth_IP ip = panel(dlg);
		PwSmooth ws = ip.m_pwSmooth;
		// With this loop count the run cannot finish during the test, so it has to be stopped.
		edit(ip.m_tNumLoops, "1000000");
		press(dlg, 54377);
		// Waits for at least 20 loops, about 5 s at most. The run must still be going and must
		// already have halved the roughness.
		for (int i=0; i<500 && ws.m_currLoop < 20; i++) Thread.sleep(10);
		assertTrue(ws.m_bRunning);
		assertTrue(roughness(g) < rough/2);
		// After this press the running flag must be false at once, and the loop counter must not
		// move in the next 100 ms.
		press(dlg, 54018);
		assertFalse(ws.m_bRunning);
		int loop = ws.m_currLoop;
		Thread.sleep(100);
		assertEquals(loop, ws.m_currLoop);
		assertEquals(""+loop, ip.m_tCurrLoop.getText());
		// The button shows the label of message 54377 again exactly when the stopped run had not
		// reached its loop count.
		assertEquals(loop < 1000000, ip.m_bSmooth.getLabel().equals(jv.object.PsConfig.getMessage(54377)));
		// This press must restore the mesh from before smoothing: vertex 7 bit for bit, and the
		// roughness to 1e-12.
		press(dlg, 54378);
		assertArrayEquals(v0.m_data, g.getVertex(7).m_data, 0.);
		assertEquals(rough, roughness(g), 1e-12);
	}

	@Test public void keepBoundary() throws Exception {
		// 6x6 squares of triangles spanning 0..6 in x and y, with random heights up to 0.3 from a
		// fixed seed.
		PgElementSet g = grid(6, 6, true);
		Random rnd = new Random(2);
		for (int i=0; i<g.getNumVertices(); i++) g.getVertex(i).m_data[2] = 0.3*rnd.nextDouble();
		PgElementSet orig = (PgElementSet)g.clone();
		PjWorkshop_Dialog dlg = open(g);
		PwSmooth_IP ip = panel(dlg);
		check(ip.m_cKeepBoundary, true);
		edit(ip.m_tNumLoops, "30");
		run(dlg, ip.m_pwSmooth);
		for (int i=0; i<g.getNumVertices(); i++) {
			double[] p = orig.getVertex(i).m_data;
			// A vertex is on the boundary when x or y is 0 or 6; exactly those vertices must stay
			// put, and every inner vertex must move.
			boolean bnd = p[0] == 0 || p[1] == 0 || p[0] == 6 || p[1] == 6;
			assertEquals("vertex "+i, bnd, PdVector.dist(orig.getVertex(i), g.getVertex(i)) == 0.);
		}
	}

	/** The prescribed flow keeps the size of a sphere, the plain flow shrinks it, explicitly and implicitly. */
	@Test public void prescribedKeepsSize() throws Exception {
		// Four cases: the explicit and the implicit mode, each with method entries 1 and 3.
		for (int implicit=0; implicit<2; implicit++) {
			for (int entry=1; entry<4; entry+=2) {
				PgElementSet g = sphere(3, 0.05);
				double rough = roughness(g);
				PjWorkshop_Dialog dlg = open(g);
				PwSmooth_IP ip = panel(dlg);
				choose(ip.m_cMethod, entry);
				check(ip.m_cImplicit, implicit == 1);
				// Implicit runs take step 2 for 10 loops, explicit runs take step 0.5 for 40
				// loops.
				edit(ip.m_tStepwidth, implicit == 1 ? "2" : "0.5");
				edit(ip.m_tNumLoops, implicit == 1 ? "10" : "40");
				run(dlg, ip.m_pwSmooth);
				String what = (implicit == 1 ? "implicit" : "explicit")+" entry "+entry;
				assertTrue(what, roughness(g) < rough/2);
				double r = 0.;
				// The mean distance from the origin is summed as length over count per vertex.
				for (int i=0; i<g.getNumVertices(); i++) r += g.getVertex(i).length()/g.getNumVertices();
				// Entry 1 must keep the mean radius at 1 within 0.03, and entry 3 must bring it
				// below 0.85.
				if (entry == 1)
					assertEquals(what, 1., r, 0.03);
				else
					assertTrue(what+" "+r, r < 0.85);
				// Disposes this case's windows before the next case opens its own dialog.
				close();
			}
		}
	}

	/** Reading: smoothing the flat grids of triangles and of quads with the defaults keeps them in their square and plane. */
	@Test public void flatGrid() throws Exception {
		for (int tri=0; tri<2; tri++) {
			// tri 0 gives a 4x4 grid of quads and tri 1 a grid of triangles, both smoothed with
			// the panel's defaults.
			PgElementSet g = grid(4, 4, tri == 1);
			PjWorkshop_Dialog dlg = open(g);
			run(dlg, panel(dlg).m_pwSmooth);
			for (PdVector v : g.getVertices())
				assertTrue(Arrays.toString(v.m_data), Math.abs(v.m_data[0]-2.) <= 2. && Math.abs(v.m_data[1]-2.) <= 2. && v.m_data[2] == 0.);
			close();
		}
	}

	/** Reading: a panel opened again on the workshop shows the method entry chosen before. */
	@Test public void panelShowsMethodAgain() {
		PjWorkshop_Dialog dlg = open(sphere(1, 0.));
		PwSmooth ws = panel(dlg).m_pwSmooth;
		// After each entry is chosen in the first panel, a second dialog on the same workshop must
		// show that entry.
		for (int entry=0; entry<4; entry++) {
			choose(panel(dlg).m_cMethod, entry);
			PjWorkshop_Dialog again = PwCleanMeshTest.open(ws);
			assertEquals(entry, panel(again).m_cMethod.getSelectedIndex());
		}
	}
}
