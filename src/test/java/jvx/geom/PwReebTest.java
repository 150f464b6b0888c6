/*
 * Checks the Reeb graph workshop using the height z on a torus. The torus built here has 4
 * critical points. The tests type a function, set the isocurve value, spacing and mode, and press
 * buttons. They then read the isocurves, the graph, the critical vertices and a distance function
 * directly from the workshop's fields.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble_IP;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 3: the Reeb graph workshop, opened as the element set menu opens it. */
public class PwReebTest {
	PwReeb		m_ws;
	PwReeb_IP	m_ip;

	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/**
	 * Make a triangulated torus of radii 2 and 1 whose axis is the y-axis, so that its height has
	 * a minimum, two saddles and a maximum.
	 */
	static PgElementSet torus(int nu, int nv) {
		// Vertex (i, j) has index i*nv+j, and each quad is split into two triangles, so there are
		// 2*nu*nv elements.
		double[][] v = new double[nu*nv][];
		int[][] e = new int[2*nu*nv][];
		for (int i=0; i<nu; i++)
			for (int j=0; j<nv; j++) {
				// r runs from 1 to 3. Since z = r*sin(u), the height spans [-3, 3], with the
				// saddles at -1 and 1 on the inner circle.
				double u = 2*Math.PI*i/nu, w = 2*Math.PI*j/nv, r = 2+Math.cos(w);
				v[i*nv+j] = new double[] {r*Math.cos(u), Math.sin(w), r*Math.sin(u)};
				// The modulo wraps the last row and column back to 0, which closes the surface in
				// both directions.
				int a = i*nv+j, b = (i+1)%nu*nv+j, c = (i+1)%nu*nv+(j+1)%nv, d = i*nv+(j+1)%nv;
				e[2*a] = new int[] {a, b, c};
				e[2*a+1] = new int[] {a, c, d};
			}
		return PwCleanMeshTest.mesh(v, e);
	}
	/** Show a geometry in a viewer and open the Reeb workshop on it as the menu does. */
	PjWorkshop_Dialog open(PgElementSet g) {
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(g);
		m_ws = new PwReeb();
		m_ws.setGeometry(g);
		m_ws.setDisplay(viewer.getDisplay());
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(m_ws);
		m_ip = find(dlg, PwReeb_IP.class, new ArrayList<>()).get(0);
		return dlg;
	}
	/** Count the vertices of a polygon set at a height. */
	static int numAtHeight(PgPolygonSet s, double z) {
		int n = 0;
		for (int i=0; i<s.getNumVertices(); i++)
			if (Math.abs(s.getVertex(i).m_data[2]-z) < 1e-9)
				n++;
		return n;
	}

	@Test public void reebGraphOfTorus() {
		PgElementSet g = torus(12, 8);
		PjWorkshop_Dialog dlg = open(g);
		type(m_ip.m_pFunction, "z");
		// The isocurves of the height 0.7, between the saddles at -1 and 1, are two closed curves around the tube.
		type(find(m_ip.m_pCurves, PuDouble_IP.class, new ArrayList<>()).get(0), 0.7);
		PgPolygonSet curves = m_ws.m_isocurves;
		assertEquals(2, curves.getNumPolygons());
		for (int i=0; i<2; i++)
			assertTrue(curves.isClosed(i));
		assertEquals(curves.getNumVertices(), numAtHeight(curves, 0.7));

		press(dlg, 54148);
		PgPolygonSet graph = m_ws.m_graph;
		// Connected with one loop: as many edges as nodes.
		assertEquals(graph.getNumVertices(), graph.getNumPolygons());
		assertTrue(graph.getNumVertices() > 4);

		// Minimum, two saddles, maximum; the indices add up to the Euler characteristic 0.
		press(dlg, 54146);
		assertEquals(4, m_ws.m_irrVert.getNumVertices());
		int sum = 0;
		for (int i=0; i<4; i++)
			sum += Integer.parseInt(m_ws.m_irrVert.getVertex(i).getName());
		assertEquals(0, sum);

		// Dijkstra distance from a marked vertex: the number of edges to it.
		g.setTagVertex(0, 1);
		press(dlg, 54140);
		PdVector f = m_ws.getFunction(null);
		assertEquals(0., f.m_data[0], 0.);
		assertEquals(1., f.m_data[1], 0.);
		// The diagonal a-c joins (0, 0) to (1, 1), index 9, so vertex 9 is one edge away. The
		// farthest vertex lies 6 columns round the 12, at distance 6.
		assertEquals(1., f.m_data[9], 0.);
		assertEquals(2., f.m_data[2], 0.);
		assertEquals(6., f.max(), 0.);
	}

	/** Readings of the value and spacing sliders and of a second Reeb graph. */
	@Test public void isocurveCutsAndRepeatedGraph() {
		PgElementSet g = torus(12, 8);
		PjWorkshop_Dialog dlg = open(g);
		type(m_ip.m_pFunction, "z");
		// The spacing runs up to half the range of the height, [-3, 3], and not down to 0.
		assertEquals(3., m_ws.m_discr.getMax(), 1e-12);
		check(m_ip.m_cCurves[3], true);
		Scrollbar bar = find(find(m_ip.m_pCurves, PuDouble_IP.class, new ArrayList<>()).get(1), Scrollbar.class, new ArrayList<>()).get(0);
		bar.setValue(0);
		// Scrollbar.setValue does not notify listeners, so the adjustment event is sent to the
		// first listener by hand.
		bar.getAdjustmentListeners()[0].adjustmentValueChanged(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 0));
		assertTrue(m_ws.m_discr.getValue() > 0.);
		// All curves with spacing 0.5 from the minimum: the cut 2.5 below the maximum is there.
		m_ws.m_discr.setValue(0.5);
		// setValue alone does not redraw the curves; update on the slider recomputes them.
		m_ws.update(m_ws.m_discr);
		// With spacing 0.5 from -3, the cuts are -3, -2.5, ..., 2.5, which includes 2.5.
		assertTrue(numAtHeight(m_ws.m_isocurves, 2.5) > 0);
		// Curves above the value, with the value at the maximum: the top vertex only.
		check(m_ip.m_cCurves[2], true);
		type(find(m_ip.m_pCurves, PuDouble_IP.class, new ArrayList<>()).get(0), 3.);
		// At u = pi/2 (i = 3) and j = 0 the height is exactly 3, so a single vertex sits at the
		// maximum.
		assertEquals(1, m_ws.m_isocurves.getNumVertices());
		// All curves of a constant function: the one cut at its value.
		check(m_ip.m_cCurves[3], true);
		type(m_ip.m_pFunction, "1");
		assertTrue(m_ws.m_isocurves.getNumPolygons() > 0);
		type(m_ip.m_pFunction, "z");

		press(dlg, 54148);
		// A copy is taken, because the second press may rebuild the graph's vertices.
		PdVector node = PdVector.copyNew(m_ws.m_graph.getVertex(1));
		press(dlg, 54148);
		assertArrayEquals(node.m_data, m_ws.m_graph.getVertex(1).m_data, 1e-12);
	}
}
