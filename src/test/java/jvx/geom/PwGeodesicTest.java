/*
 * Checks the geodesic workshop. open fills m_viewer, m_ws and m_ip for each geometry, and a
 * shortest path is picked by two clicks on a grid, then typed element indices on a triangulated
 * cube. A straightest path is given by start, length and angle. A geodesic is straight when its
 * length equals the distance between its ends. Finally a quad mesh is loaded, which leaves no path
 * and shows an error box.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.check;
import static jvx.geom.PgPointSet_MenuTest.click;
import static jvx.geom.PwCleanMeshTest.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;
import jvx.thirdParty.acmeGui.ErrorBox;

/** Jobs 1 and 2: shortest and straightest geodesics, opened as the element set menu opens them. */
public class PwGeodesicTest {
	PvViewer			m_viewer;
	PwGeodesic			m_ws;
	PwGeodesic_IP		m_ip;

	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Show a geometry in a viewer and open the geodesic workshop on it as the menu does. */
	PjWorkshop_Dialog open(PgElementSet g) {
		m_viewer = new PvViewer(new String[0]);
		m_viewer.addGeometry(g);
		m_ws = new PwGeodesic();
		m_ws.setDisplay(m_viewer.getDisplay());
		m_ws.setGeometry(g);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(m_ws);
		m_ip = PgPointSet_MenuTest.find(dlg, PwGeodesic_IP.class, new ArrayList<>()).get(0);
		return dlg;
	}
	static void assertStraight(PgPolygon p, double len) {
		// A polyline is never shorter than its chord, and it equals the chord only when it has no
		// bend, so the two checks together prove straightness.
		PdVector a = p.getVertex(0), b = p.getVertex(p.getNumVertices()-1);
		assertEquals(len, p.getLength(), 1e-9);
		assertEquals(len, PdVector.dist(a, b), 1e-9);
	}

	@Test public void shortest() {
		open(grid(4, 4, true));
		click(m_viewer, 0.5, 0.7);
		// m_cPickLast is switched on so that the next click sets the end of the path, not the
		// start.
		check(m_ip.m_cPickLast, true);
		click(m_viewer, 3.3, 2.6);
		PgPolygon p = m_ws.getPolygon();
		assertEquals(0.5, p.getVertex(0).m_data[0], 0.02);
		assertEquals(0.7, p.getVertex(0).m_data[1], 0.02);
		assertEquals(3.3, p.getVertex(p.getNumVertices()-1).m_data[0], 0.02);
		assertEquals(2.6, p.getVertex(p.getNumVertices()-1).m_data[1], 0.02);
		assertTrue(p.getNumVertices() > 2);
		assertStraight(p, m_ws.getActualLength());
		assertEquals(String.valueOf(m_ws.getActualLength()), m_ip.m_lLength.getText());

		// On a cube, from the centre of a triangle on the top to one on the front: the path
		// crosses the edge between them and is straight when the two faces are unfolded.
		PgElementSet cube = cube(false);
		PgElementSet.triangulate(cube);
		// The windows of the grid run are disposed before the workshop is reopened on the cube.
		close();
		PjWorkshop_Dialog dlg = open(cube);
		type(dlg, PsConfig.getMessage(54067), "2");		// (-1/3, -1/3, 1) on the top
		// The triangulated cube has 12 triangles, so 99 is held at the last index, 11.
		type(dlg, PsConfig.getMessage(54068), "99");	// held at the last element 11
		assertEquals(11, m_ws.m_endElem.getValue());
		type(dlg, PsConfig.getMessage(54068), "4");		// (-1/3, -1, -1/3) on the front
		p = m_ws.getPolygon();
		// Unfolded, the path runs 2/3 across the top to the edge y=-1 and then 4/3 down the front
		// to z=-1/3, with x fixed at -1/3, which gives 2.
		assertEquals(2., m_ws.getActualLength(), 1e-9);
		// Start, the cube's edge, the diagonal of the front, end.
		assertEquals(4, p.getNumVertices());
		assertArrayEquals(new double[] {-1/3., -1, 1}, p.getVertex(1).m_data, 1e-9);
	}

	@Test public void straightest() {
		PgElementSet g = grid(4, 4, true);
		open(g);
		click(m_viewer, 1.6, 0.3);
		check(m_ip.m_cStraightest, true);
		type(m_ip, PsConfig.getMessage(54069), "2.5");
		type(m_ip, PsConfig.getMessage(54070), "30");
		// The angle is measured from the first edge of the start element.
		PgPolygon p = m_ws.getPolygon();
		PdVector[] v = g.getElementVertices(m_ws.m_startElem.getValue());
		// The expected direction is the angle of the start element's first edge plus 30 degrees,
		// pi/6.
		double phi = Math.atan2(v[1].m_data[1]-v[0].m_data[1], v[1].m_data[0]-v[0].m_data[0])+Math.PI/6;
		PdVector a = p.getVertex(0), b = p.getVertex(p.getNumVertices()-1);
		assertStraight(p, 2.5);
		// The displacement from start to end, divided by the length 2.5, must be the unit vector
		// at phi.
		assertEquals(Math.cos(phi), (b.m_data[0]-a.m_data[0])/2.5, 1e-9);
		assertEquals(Math.sin(phi), (b.m_data[1]-a.m_data[1])/2.5, 1e-9);
		assertEquals(2.5, Double.parseDouble(m_ip.m_lLength.getText()), 1e-9);

		// The mesh turns into quadrilaterals: no geodesic, an error box.
		check(m_ip.m_cShortest, true);
		// Copying a quad grid into g and updating it replaces the triangles the workshop worked
		// on.
		g.copy(grid(4, 4, false));
		g.update(g);
		// The length is reported as -1 and the polygon is hidden when no geodesic is computed.
		assertEquals(-1., m_ws.getActualLength(), 0.);
		assertFalse(p.isVisible());
		boolean shown = false;
		for (Window w : Window.getWindows())
			shown |= w instanceof ErrorBox && w.isVisible() && ((ErrorBox)w).getTitle().equals(PsConfig.getMessage(58027));
		assertTrue(shown);
	}
}
