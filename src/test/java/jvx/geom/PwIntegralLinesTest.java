/*
 * Checks the single and multiple integral line workshops through the dialog that holds both.
 * open() builds a 4x4 square that carries four vector fields, shows it in a viewer, gives both
 * workshops the square and the viewer's display, and opens the dialog. The tests then type values,
 * click the viewer or press buttons, and read the resulting lines back from the workshops. Every
 * test except restoreDisplayFlags calls open() first, because the fields below are only set there.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.geom.PwCleanMeshTest.grid;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/** Jobs 2 to 4: single and multiple integral lines in their dialog, opened as the element set menu opens it. */
public class PwIntegralLinesTest {
	/**
	 * Set by open() and read by the tests; each test that needs them calls open() before using
	 * them.
	 */
	PvViewer					m_viewer;
	PwSingleIntegralLine		m_single;
	PwIntegralLines				m_multi;
	PwVectorFieldVis_Dialog		m_dlg;
	PgElementSet				m_square;

	@After public void close() {
		// Disposes every AWT window, so that viewers and dialogs left by one test are not still
		// open during the next.
		for (Window w : Window.getWindows()) w.dispose();
	}
	/**
	 * Show a 4x4 square with the fields 1 (1, 0.5, 0), 2 the rotation about (2, 2), 3 (1, 0, 0)
	 * with the sign changing from vertex to vertex, all at the vertices, and 4 (1, 0, 0) at the
	 * elements; open both workshops in their dialog.
	 */
	void open() {
		// The triangulated 4x4 grid has 25 vertices and 32 triangles, 8 to each row of cells.
		m_square = grid(4, 4, true);
		for (int f=0; f<4; f++) {
			// Only the fourth field, f == 3, is built with 1 and so holds one vector per element;
			// the other three hold one vector per vertex.
			PgVectorField vf = new PgVectorField(3, f == 3 ? 1 : 0);
			vf.setGeometry(m_square);
			for (int i=0; i<vf.getNumVectors(); i++) {
				// For the element field, i runs up to 32, past the 25 vertices, so vertex 0 is
				// read instead; p is not used in that branch.
				double[] p = m_square.getVertex(f == 3 ? 0 : i).m_data;
				// At (3, 2) the rotation field gives (2-2, 3-2, 0) = (0, 1, 0), which is tangent
				// to the circle of radius 1 about (2, 2).
				vf.getVector(i).m_data = f == 0 ? new double[] {1, 0.5, 0} : f == 1 ? new double[] {2-p[1], p[0]-2, 0}
					: f == 2 ? new double[] {i%2 == 0 ? 1 : -1, 0, 0} : new double[] {1, 0, 0};
			}
			m_square.addVectorField(vf);
		}
		m_viewer = new PvViewer(new String[0]);
		m_viewer.addGeometry(m_square);
		PvDisplayIf display = m_viewer.getDisplay();
		m_single = new PwSingleIntegralLine();
		m_multi = new PwIntegralLines();
		m_single.setGeometry(m_square);
		m_multi.setGeometry(m_square);
		// Both workshops share the viewer's display, so the lines they make appear in the same
		// display that closeEndsBoth checks.
		m_multi.setDisplay(display);
		m_single.setDisplay(display);
		m_dlg = new PwVectorFieldVis_Dialog(m_single, m_multi);
		m_dlg.show();
	}
	/** Type a text into the field after the label in a panel of the dialog. */
	<T extends java.awt.Container> void type(Class<T> panel, int label, String text) {
		// Takes the first panel of the given class found in the dialog, then types the text into
		// the field that follows the label with that message number.
		PwCleanMeshTest.type(find(m_dlg, panel, new ArrayList<T>()).get(0), PsConfig.getMessage(label), text);
	}
	/** Get the start, the end and the length of a line. */
	static double[] ends(PgPolygon p) {
		PdVector a = p.getVertex(0), b = p.getVertex(p.getNumVertices()-1);
		// The result is {x0, y0, x1, y1, length}; the indices 0 to 4 used below refer to this
		// layout.
		return new double[] {a.m_data[0], a.m_data[1], b.m_data[0], b.m_data[1], p.getLength()};
	}

	@Test public void singleLine() {
		open();
		PwSingleIntegralLine_IP ip = find(m_dlg, PwSingleIntegralLine_IP.class, new ArrayList<>()).get(0);
		type(PwSingleIntegralLine_IP.class, 54097, "0.1");
		type(PwSingleIntegralLine_IP.class, 54098, "20");
		// A straight line along the field, of length step size times iterations times 1.118.
		click(m_viewer, 0.5, 1.);
		double[] e = ends(m_single.getIntegralLine());
		assertEquals(0.5, e[0], 0.02);
		assertEquals(1., e[1], 0.02);
		// The field is constant, so the end lies at exactly the start plus (2, 1), and the
		// tolerance can be 1e-12.
		assertEquals(e[0]+2., e[2], 1e-12);
		assertEquals(e[1]+1., e[3], 1e-12);
		assertEquals(Math.sqrt(5), e[4], 1e-12);
		assertTrue(m_single.getIntegralLine().getNumVertices() > 3);
		type(PwSingleIntegralLine_IP.class, 54097, "0.05");
		// Retyping the value recomputes the line from the same start without a new click, so the
		// length halves to sqrt(5)/2.
		assertEquals(Math.sqrt(5)/2, ends(m_single.getIntegralLine())[4], 1e-12);

		// The rotation: Runge-Kutta stays on the circle, Euler steps spiral outwards.
		type(PwSingleIntegralLine_IP.class, 54096, "2");
		type(PwSingleIntegralLine_IP.class, 54097, "0.1");
		click(m_viewer, 3., 2.);
		e = ends(m_single.getIntegralLine());
		double r = Math.hypot(e[0]-2, e[1]-2);
		assertEquals(r, Math.hypot(e[2]-2, e[3]-2), 1e-6);
		check(ip.m_cFast, true);
		e = ends(m_single.getIntegralLine());
		// Each Euler step of length h on the rotation multiplies the radius by sqrt(1+h^2). With h
		// = 0.1 and 20 steps this gives sqrt(1.01)^20 = 1.01^10.
		assertEquals(Math.pow(1.01, 10), Math.hypot(e[2]-2, e[3]-2)/r, 1e-9);

		// A field whose sign changes from vertex to vertex: a line only when its sign is ignored.
		type(PwSingleIntegralLine_IP.class, 54096, "3");
		type(PwSingleIntegralLine_IP.class, 54098, "15");
		// y = 1.3 lies between rows of vertices, so the line does not start on a grid line.
		click(m_viewer, 2., 1.3);
		check(ip.m_cIgnoreDir, true);
		PgPolygon line = m_single.getIntegralLine();
		for (int i=0; i<line.getNumVertices(); i++)
			assertEquals(line.getVertex(0).m_data[1], line.getVertex(i).m_data[1], 1e-12);
		// 15 steps of 0.1 give length 1.5 only when every step goes the same way, that is, when
		// the sign is ignored.
		assertEquals(1.5, line.getLength(), 1e-12);
	}

	@Test public void multipleLines() {
		open();
		PwIntegralLines_IP ip = find(m_dlg, PwIntegralLines_IP.class, new ArrayList<>()).get(0);
		// Element field, step 0.1, 5 iterations, which gives lines of length 0.5.
		type(PwIntegralLines_IP.class, 54096, "4");
		type(PwIntegralLines_IP.class, 54097, "0.1");
		type(PwIntegralLines_IP.class, 54098, "5");
		type(PwIntegralLines_IP.class, 54099, "8");
		fire(ip.m_bCompute);
		// From the centres of the elements 0, 8, 16, 24 along x, forward only.
		PgPolygonSet lines = m_multi.m_lines;
		assertEquals(4, lines.getNumPolygons());
		for (int k=0; k<4; k++) {
			// Elements 0, 8, 16 and 24 are the first triangles of the four rows; each line starts
			// at the centroid of its triangle.
			PdVector[] v = m_square.getElementVertices(8*k);
			PdVector a = lines.getVertex(lines.getPolygon(k).m_data[0]);
			PdVector b = lines.getVertex(lines.getPolygon(k).m_data[lines.getPolygon(k).getSize()-1]);
			assertEquals((v[0].m_data[0]+v[1].m_data[0]+v[2].m_data[0])/3, a.m_data[0], 1e-12);
			assertEquals(a.m_data[0]+0.5, b.m_data[0], 1e-12);
			assertEquals(a.m_data[1], b.m_data[1], 1e-12);
		}
		// Forward and backward: through the centres, twice as long.
		check(ip.m_cBothDirections, true);
		fire(ip.m_bCompute);
		assertEquals(4, lines.getNumPolygons());
		PdVector a = lines.getVertex(lines.getPolygon(1).m_data[0]);
		PdVector b = lines.getVertex(lines.getPolygon(1).m_data[lines.getPolygon(1).getSize()-1]);
		assertEquals(1., b.m_data[0]-a.m_data[0], 1e-12);
		// Polygon 1 starts in element 8, whose centroid lies at y = 1 + 1/3. Running both ways
		// gives 5 steps in each direction, so the line spans 1.0 in x.
		assertEquals(1+1/3., a.m_data[1], 1e-12);
		// From every element to the boundary, at most one line per element.
		check(ip.m_cBothDirections, false);
		check(ip.m_cLimit, true);
		// With 40 iterations each line runs on to the boundary, and the per-element limit of 1
		// keeps every element crossed by exactly one line.
		type(PwIntegralLines_IP.class, 54098, "40");
		type(PwIntegralLines_IP.class, 54099, "1");
		fire(ip.m_bCompute);
		for (int i=0; i<m_square.getNumElements(); i++)
			assertEquals(1, m_multi.m_numLinesInElement[i]);
		assertEquals(8, lines.getNumPolygons());
	}

	@Test public void closeEndsBoth() {
		open();
		click(m_viewer, 0.5, 1.);
		// A single line and the multiple lines are both made, so that closing the dialog can be
		// shown to remove both from the display.
		fire(find(m_dlg, PwIntegralLines_IP.class, new ArrayList<>()).get(0).m_bCompute);
		PgPolygon line = m_single.getIntegralLine();
		PvDisplayIf display = m_viewer.getDisplay();
		assertTrue(display.containsGeometry(line));
		assertTrue(display.containsGeometry(m_multi.m_lines));
		int[] numClose = new int[1];
		// Counts only action events whose ID is 16; exactly one such event must arrive from the
		// single Close press.
		m_dlg.addActionListener(ev -> numClose[0] += ev.getID() == 16 ? 1 : 0);
		press(m_dlg, "Close");
		assertEquals(1, numClose[0]);
		assertFalse(m_dlg.isVisible());
		assertFalse(display.containsGeometry(line));
		assertFalse(display.containsGeometry(m_multi.m_lines));
		// No more picks: a click draws no line.
		click(m_viewer, 1., 1.);
		assertNull(m_single.getIntegralLine());

		// Closing the window of the dialog ends both as well.
		close();
		open();
		click(m_viewer, 0.5, 1.);
		line = m_single.getIntegralLine();
		// Sends the window-closing event straight to the dialog, so the Close button is not used
		// in this case.
		m_dlg.dispatchEvent(new WindowEvent(m_dlg, WindowEvent.WINDOW_CLOSING));
		assertFalse(m_viewer.getDisplay().containsGeometry(line));
	}

	/** A start point beyond the elements of a newly set geometry drops the line. */
	@Test public void startOutsideNewGeometry() {
		open();
		// (3.5, 3.8) lies inside the 4x4 square but outside the 1x1 grid set next.
		click(m_viewer, 3.5, 3.8);
		PgPolygon line = m_single.getIntegralLine();
		assertTrue(m_viewer.getDisplay().containsGeometry(line));
		PgElementSet small = grid(1, 1, true);
		PgVectorField vf = new PgVectorField(3, 0);
		vf.setGeometry(small);
		small.addVectorField(vf);
		m_single.setGeometry(small);
		assertNull(m_single.getIntegralLine());
		assertFalse(m_viewer.getDisplay().containsGeometry(line));
	}

	/** Reading: the display flags a geometry had are restored, not those of an earlier one. */
	@Test public void restoreDisplayFlags() {
		// b starts with its elements hidden, so restoring each geometry's own flag can be told
		// apart from copying a's flag onto b.
		PgElementSet a = grid(2, 2, true), b = grid(2, 2, true);
		b.showElements(false);
		PwSingleIntegralLine ws = new PwSingleIntegralLine();
		ws.setGeometry(a);
		assertFalse(a.isShowingElements());
		ws.setGeometry(b);
		assertTrue(a.isShowingElements());
		ws.removeGeometry();
		assertFalse(b.isShowingElements());
	}
}
