/*
 * Checks two explosion tools. On a cube the workshop moves the faces apart by a typed factor, and
 * the two button presses each restore the closed cube. On an octahedron a dialog animates a copy
 * of the polytope: the test runs the animation, stops it, and checks how far each face has moved,
 * with the default centre and again after the centre is moved to x=0.5. Disposing the dialog stops
 * and resets the animation, and a dialog without an explosion can also be closed.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.geom.PwCleanMeshTest.cube;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.anim.PsAnimation_IP;
import jv.geom.PgElementSet;
import jv.number.PuDouble_IP;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Jobs 2 and 3: explode a cube as the element set menu's case 23 does, and explode an octahedron as case 22 does. */
public class PwExplodeTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test public void explodeCube() {
		PgElementSet g = cube(false), orig = cube(false);
		PwExplode ws = new PwExplode();
		ws.setGeometry(g);
		// A null display is set before reset.
		ws.setDisplay(null);
		ws.reset();
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(ws);
		type(find(dlg, PuDouble_IP.class, new ArrayList<>()).get(0), 0.5);
		// Each face moves away from the centre by half the distance of its centre: the top face to z = 1.5.
		assertEquals(24, g.getNumVertices());
		for (int e=0; e<6; e++) {
			PdVector c = PwModel.center(orig, e);
			// A factor of 0.5 moves each face centre to 1.5 times its distance from the origin,
			// for example the top centre from z=1 to z=1.5.
			c.multScalar(1.5);
			assertArrayEquals(c.m_data, PwModel.center(g, e).m_data, 1e-9);
		}
		press(dlg, 54015);
		// The press rejoins the faces into 8 vertices, and vertex 6 is back exactly at (1, 1, 1).
		assertEquals(8, g.getNumVertices());
		assertArrayEquals(orig.getVertex(6).m_data, g.getVertex(6).m_data, 0.);
		type(find(dlg, PuDouble_IP.class, new ArrayList<>()).get(0), 1);
		press(dlg, 58099);
		assertEquals(8, g.getNumVertices());
		assertArrayEquals(orig.getVertex(6).m_data, g.getVertex(6).m_data, 0.);
	}

	@Test public void explodeOctahedron() throws Exception {
		PgElementSet oct = PwSmoothTest.sphere(0, 0.);
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(oct);
		PnExplode_Dialog dlg = PnExplodePolytope.getDialog(oct);
		assertTrue(dlg.isVisible());
		// The centre sliders are laid out above the animation panel.
		dlg.validate();
		assertTrue(find(dlg, PuDouble_IP.class, new ArrayList<>()).get(0).getHeight() > 0);
		PnExplodePolytope exp = dlg.m_expPolytope;
		PgElementSet copy = exp.m_geom;
		assertTrue(viewer.getDisplay().containsGeometry(copy));
		// The octahedron has vertices on the unit axes, so a face plane such as x+y+z=1 lies
		// 1/sqrt(3) from the origin.
		double h = 1./Math.sqrt(3.);
		PsAnimation_IP anim = find(dlg, PsAnimation_IP.class, new ArrayList<>()).get(0);
		press(anim, 54016);
		// The loop waits at most 5 seconds for the animation time to reach 0.3.
		for (int i=0; i<500 && exp.getAnimation().getTime() < 0.3; i++) Thread.sleep(10);
		press(anim, 54018);
		assertFalse(exp.getAnimation().isRunning());
		// Each face plane lies 1+t times as far from the centre.
		double t = exp.getAnimation().getTime();
		assertTrue(t >= 0.3);
		for (int e=0; e<8; e++)
			assertEquals((1+t)*h, PwModel.center(copy, e).length(), 1e-9);
		// The centre moved to x = 0.5: faces towards +x move less, the others more.
		type(find(dlg, PuDouble_IP.class, new ArrayList<>()).get(0), 0.5);
		assertEquals(0.5, exp.m_center.m_data[0], 0.);
		for (int e=0; e<8; e++) {
			PdVector c = PwModel.center(oct, e), n = (PdVector)c.clone();
			n.normalize();
			// With the centre at (0.5, 0, 0), the face plane's distance from it becomes h minus
			// the normal's x part times 0.5: faces facing +x move less.
			double dist = h-0.5*n.m_data[0];
			assertArrayEquals(PdVector.blendNew(1., c, t*dist, n).m_data, PwModel.center(copy, e).m_data, 1e-9);
		}
		press(anim, 54016);
		dlg.dispose();
		// Disposing the dialog stops the animation, resets its time to 0 and puts the copy back on
		// the octahedron.
		assertFalse(exp.getAnimation().isRunning());
		assertEquals(0., exp.getAnimation().getTime(), 0.);
		assertArrayEquals(PwModel.center(oct, 0).m_data, PwModel.center(copy, 0).m_data, 1e-9);
		assertFalse(dlg.isDisplayable());
	}

	/** Reading: a dialog without explosion can be closed. */
	@Test public void closeWithoutExplosion() {
		PnExplode_Dialog dlg = new PnExplode_Dialog("");
		dlg.setAnimPanel(new PsAnimation_IP());
		dlg.init();
		dlg.setVisible(true);
		dlg.dispose();
		assertFalse(dlg.isDisplayable());
	}
}
