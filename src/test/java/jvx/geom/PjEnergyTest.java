/*
 * Minimises the Dirichlet energy of a wavy grid in the energy workshop and checks the run from the
 * outside. An update listener records the energy at each step while the minimiser runs on its own
 * thread, and waitStopped polls until it ends. The test then checks that the energy falls to the
 * area of the flat grid, that boundary vertices stay put, and that the dialog's fields show the
 * totals. A long run is then stopped, and the reset button restores both the waves and the initial
 * energy.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.TextField;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;
import jvx.numeric.PnDiriEnergy;
import jvx.project.PjWorkshop_Dialog;

/** Job 3: minimising the Dirichlet energy in the energy workshop, opened as the element set menu opens it. */
public class PjEnergyTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** A triangulated 8 x 8 grid, waves inside and its boundary in the plane z = 0. */
	static PgElementSet wavy() {
		PgElementSet g = PwCleanMeshTest.grid(8, 8, true);
		for (PdVector v : g.getVertices())
			v.m_data[2] = 0.5*Math.sin(Math.PI*v.m_data[0]/4)*Math.sin(Math.PI*v.m_data[1]/2);
		return g;
	}
	static PjWorkshop_Dialog open(PjEnergy energy, PgElementSet g) {
		energy.setGeometry(g);
		energy.setEnergy(new PnDiriEnergy());
		// Reset runs after the geometry and energy are set, so the minimiser starts from them.
		energy.reset();
		return PwCleanMeshTest.open(energy);
	}
	static void waitStopped(PjEnergy energy) throws InterruptedException {
		// Polls at most 1000 times 10 ms, about 10 s, because minimising runs on another thread.
		for (int i=0; i<1000 && energy.isMinimizing(); i++) Thread.sleep(10);
		assertFalse(energy.isMinimizing());
	}

	@Test public void minimize() throws InterruptedException {
		PgElementSet g = wavy();
		PjEnergy energy = new PjEnergy();
		PjWorkshop_Dialog dlg = open(energy, g);
		List<Double> e = new ArrayList<>();
		energy.m_minimizer.addUpdateListener(new PsUpdateIf() {
			public boolean update(Object o) { e.add(energy.m_minimizer.getCurrentEnergy()); return true; }
		});
		double e0 = energy.m_minimizer.getInitialEnergy();
		press(dlg, 54278);
		waitStopped(energy);
		// The run makes 10 updates, matching the 10 / 10 shown in the loop field below.
		assertEquals(10, e.size());
		assertTrue(e.get(0) < e0);
		for (int i=1; i<e.size(); i++)
			assertTrue(e.get(i) <= e.get(i-1)+1e-12);
		// Flat, of area 64, its boundary kept.
		assertEquals(64., e.get(9), 1e-6);
		for (int i=0; i<g.getNumVertices(); i++) {
			PdVector v = g.getVertex(i);
			assertEquals(0., v.m_data[2], 1e-9);
			if (v.m_data[0] == 0 || v.m_data[1] == 0 || v.m_data[0] == 8 || v.m_data[1] == 8)
				assertEquals(i, 9*v.m_data[1]+v.m_data[0], 0.);
		}
		List<TextField> t = find(dlg, TextField.class, new ArrayList<>());
		// The first field shows initial and final energy as floats, separated by " / ".
		assertEquals((float)e0+" / "+(float)e.get(9).doubleValue(), t.get(0).getText());
		assertEquals("10 / 10", t.get(1).getText());

		// Stop ends a long run; Reset gives the waves back.
		energy.m_minimizer.setNumLoops(1000000);
		press(dlg, 54278);
		// True right after the press, because the run goes on in the background.
		assertTrue(energy.isMinimizing());
		press(dlg, 54018);
		assertFalse(energy.isMinimizing());
		assertTrue(energy.m_minimizer.getCurrentLoop() < 1000000);
		press(dlg, 54015);
		// Compared exactly against a freshly built wavy grid.
		assertEquals(wavy().getVertex(40).m_data[2], g.getVertex(40).m_data[2], 0.);
		assertEquals(e0, energy.m_minimizer.getInitialEnergy(), 0.);
	}
}
