/*
 * Opens the geodesic shooter workshop on a flat triangulated 4x4 grid shown in a viewer. A click
 * in the display picks the start point, and the angle and length fields typed into the dialog
 * drive the shot. The test then checks the resulting polygon and the length label of the panel.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.number.PuDouble_IP;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 2: the geodesic shooter, opened as the element set menu opens it. */
public class PwShooterTest {
	/**
	 * Disposes every open window after each test, so the dialogs and viewer frames of one test do
	 * not stay open into the next.
	 */
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test public void straightLineOnFlatSquare() {
		PgElementSet g = PwCleanMeshTest.grid(4, 4, true);
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(g);
		PwShooter shooter = new PwShooter();
		shooter.setGeometry(g);
		shooter.setDisplay(viewer.getDisplay());
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(shooter);
		// Pick a point in the triangle (1,1), (2,1), (2,2), whose first edge points along x.
		click(viewer, 1.7, 1.2);
		// The first two number panels found in the dialog are length and angle; the angle is typed
		// before the length.
		List<PuDouble_IP> s = find(dlg, PuDouble_IP.class, new ArrayList<>());
		type(s.get(1), 30.);		// angle
		type(s.get(0), 2.5);		// length
		PgPolygon p = shooter.getPolygon();
		PdVector a = p.getVertex(0), b = p.getVertex(p.getNumVertices()-1);
		assertEquals(1.7, a.m_data[0], 0.02);
		assertEquals(1.2, a.m_data[1], 0.02);
		// More than three vertices means the path crossed several triangles rather than staying
		// inside the picked one.
		assertTrue(p.getNumVertices() > 3);
		PwGeodesicTest.assertStraight(p, 2.5);
		// On a plane the geodesic is a straight segment, so the end lies 2.5·(cos 30°, sin 30°) ≈
		// (2.165, 1.25) from the start.
		assertEquals(2.5*Math.cos(Math.PI/6), b.m_data[0]-a.m_data[0], 1e-9);
		assertEquals(2.5*Math.sin(Math.PI/6), b.m_data[1]-a.m_data[1], 1e-9);
		// The length label of the panel must show exactly the string form of the length the
		// shooter measured.
		assertEquals(String.valueOf(shooter.getActualLength()), find(dlg, PwShooter_IP.class, new ArrayList<>()).get(0).m_lLength.getText());
	}
}
