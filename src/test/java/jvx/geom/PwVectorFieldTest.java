/*
 * Opens the vector field workshop through the viewer's menu. Helpers build a latitude and
 * longitude unit sphere, keep the opened workshop and panel in fields, and drive centres through
 * panel buttons, through setting and tagging a centre vertex as a pick does, or through mouse
 * events in the display. The tests check element and vertex based fields of each centre type on a
 * flat grid against worked values, tangential fields on a sphere, centre parameters and sliders,
 * and the workshop without a geometry or display.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.geom.PwSmoothTest.choose;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.loader.PsExportInfoTest;

/** Job 1: the vector field workshop, opened from the viewer's menu. */
public class PwVectorFieldTest {
	/**
	 * Workshop and panel of the window opened last by open; the viewer is kept for the mouse
	 * helpers.
	 */
	PwVectorField		m_ws;
	PwVectorField_IP	m_ip;
	PvViewer			m_viewer;

	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Make a unit sphere of latitude and longitude lines with a vertex at each pole. */
	static PgElementSet sphere(int nu, int nv) {
		PgElementSet g = new PgElementSet(3);
		// Vertex 0 is the south pole. Then come nv-1 rings of nu vertices from latitude π/nv - π/2
		// up to π/2 - π/nv, and last the north pole, so ring j, point i has index 1 + (j-1)·nu +
		// i.
		g.addVertex(new PdVector(0, 0, -1));
		for (int j=1; j<nv; j++)
			for (int i=0; i<nu; i++) {
				double u = 2*Math.PI*i/nu, v = Math.PI*j/nv-Math.PI/2;
				g.addVertex(new PdVector(Math.cos(v)*Math.cos(u), Math.cos(v)*Math.sin(u), Math.sin(v)));
			}
		int top = g.addVertex(new PdVector(0, 0, 1));
		java.util.Vector<int[]> e = new java.util.Vector<>();
		// Each longitude step adds a triangle at each pole and two per band between rings,
		// 2·nu·(nv-1) triangles in all; (12, 6) gives 120.
		for (int i=0; i<nu; i++) {
			// i1 wraps the last longitude back to 0 and closes the sphere.
			int i1 = (i+1)%nu;
			e.add(new int[] {0, 1+i1, 1+i});
			// The top cap uses the last ring, which starts at 1 + (nv-2)·nu.
			e.add(new int[] {top, 1+(nv-2)*nu+i, 1+(nv-2)*nu+i1});
			for (int j=0; j<nv-2; j++) {
				int a = 1+j*nu+i, b = 1+j*nu+i1;
				e.add(new int[] {a, b, b+nu});
				e.add(new int[] {a, b+nu, a+nu});
			}
		}
		g.setNumElements(e.size());
		for (int k=0; k<e.size(); k++)
			g.getElement(k).m_data = e.get(k);
		g.setDimOfElements(3);
		// Neighbours are computed only once all elements are set.
		g.makeNeighbour();
		return g;
	}
	/** Show a geometry in a viewer and choose the vector field item of its menu. */
	Container open(PgElementSet g) {
		m_viewer = new PvViewer(new String[0]);
		m_viewer.addGeometry(g);
		// Chooses the menu item labelled with message 51019 and finds the workshop's panel in the
		// window it opens.
		Container w = PsExportInfoTest.menu(m_viewer, PsConfig.getMessage(51019));
		m_ip = find(w, PwVectorField_IP.class, new ArrayList<>()).get(0);
		m_ws = m_ip.m_pwVF;
		return w;
	}
	/** Add a centre and choose its type; the display then moves it to a point. */
	void addCenter(int type, double x, double y) {
		fire(m_ip.m_bAddSing);
		choose(m_ip.m_lTypes, type);
		// The new centre is the last one, at index getNumCenters() - 1.
		moveCenter(m_ws.getNumCenters()-1, x, y);
	}
	/** Move a centre as a pick and drag in the display does: set it, tag it picked, update. */
	void moveCenter(int c, double x, double y) {
		// Every centre loses its pick tag first, so only centre c carries it when the update goes
		// out.
		for (int i=0; i<m_ws.getNumCenters(); i++)
			m_ws.m_centers.clearTagVertex(i, 1);
		m_ws.m_centers.getVertex(c).set(x, y);
		m_ws.m_centers.setTagVertex(c, 1);
		// The assertions after addCenter and moveCenter read the field this update leaves behind.
		m_ws.m_centers.update(m_ws.m_centers);
	}
	/** Press the mouse in the display at the point (x, y) of the grid seen from above, drag it to (u, v). */
	void drag(double x, double y, double u, double v) {
		mouse(m_viewer, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(m_viewer, MouseEvent.MOUSE_DRAGGED, u, v);
		mouse(m_viewer, MouseEvent.MOUSE_RELEASED, u, v);
	}
	/** Type a value into the inspector of a number. */
	static void set(jv.object.PsObject number, Object value) {
		type(number.getInspector("Info"), value);
	}
	static void assertVector(double x, double y, PdVector v) {
		assertArrayEquals(new double[] {x, y}, v.m_data, 1e-12);
	}

	@Test public void vectorFields() {
		PgElementSet g = PwCleanMeshTest.grid(4, 4, true);
		// Two-dimensional vertices, so the field vectors compare as plane pairs.
		g.setDimOfVertices(2);
		open(g);
		// A flat grid offers five centre types; the sphere below offers only 2.
		assertEquals(5, m_ws.m_typeMax);
		// An element based field: a constant centre, turned into a rotation about (2, 2).
		fire(m_ip.m_bNew);
		PgVectorField f0 = g.getVectorField(0);
		// The first field is element based (1); the vertex based field below reads 0.
		assertEquals(1, f0.getBasedOn());
		addCenter(PwVectorField.TYPE_STRAIGHT, 2, 2);
		// A straight centre gives the constant vector (1, 0) in every element.
		for (int e=0; e<g.getNumElements(); e++)
			assertVector(1, 0, f0.getVector(e));
		// A circular rotation: equal axes, no tilt.
		choose(m_ip.m_lTypes, PwVectorField.TYPE_ROTATION);
		set(m_ws.m_principleB, 2);
		set(m_ws.m_angleExp, 0);
		// c ends as centre - (v0 + v1 + v2)/3: start at centre - v0, then subtract a third of each
		// edge from v0. The rotation vector must be perpendicular to c and nonzero.
		for (int e=0; e<g.getNumElements(); e++) {
			PdVector c = PdVector.subNew(m_ws.m_centers.getVertex(0), g.getElementVertices(e)[0]);
			c.blendBase(c, -1/3., PdVector.subNew(g.getElementVertices(e)[1], g.getElementVertices(e)[0]));
			c.blendBase(c, -1/3., PdVector.subNew(g.getElementVertices(e)[2], g.getElementVertices(e)[0]));
			assertEquals(0., f0.getVector(e).dot(c), 1e-12);
			assertTrue(f0.getVector(e).length() > 0.);
		}
		// A press on the centre in the display picks it, and a drag moves it and its rotation.
		PdVector v5 = PdVector.copyNew(f0.getVector(5));
		// Drags from grid point (2, 2) to (1, 1), and the centre must follow within 0.02.
		drag(2, 2, 1, 1);
		assertEquals(1., m_ws.m_centers.getVertex(0).m_data[0], 0.02);
		assertEquals(1., m_ws.m_centers.getVertex(0).m_data[1], 0.02);
		PdVector[] t = g.getElementVertices(5);
		// off = centre - t0/3 - t1/3 - t2/3, the offset from element 5's centroid to the moved
		// centre.
		PdVector off = PdVector.subNew(m_ws.m_centers.getVertex(0), PdVector.blendNew(1/3., t[0], 1/3., t[1]));
		off.blendBase(off, -1/3., t[2]);
		assertEquals(0., f0.getVector(5).dot(off), 1e-12);
		assertTrue(PdVector.dist(v5, f0.getVector(5)) > 1e-3);
		// Fix keeps the field and clears the centres.
		fire(m_ip.m_bOk);
		assertEquals(0, m_ws.getNumCenters());
		PdVector kept = PdVector.copyNew(f0.getVector(5));

		// A vertex based field; each centre at (2, 2) alone, seen at vertex 0 = (0, 0).
		fire(m_ip.m_bNewVertexBased);
		PgVectorField f1 = g.getVectorField(1);
		assertEquals(0, f1.getBasedOn());
		assertArrayEquals(kept.m_data, f0.getVector(5).m_data, 0.);
		addCenter(PwVectorField.TYPE_GRADIENT, 2, 2);
		// Vertex 0 is sqrt(8) ≈ 2.83 from (2, 2), so damp = e^(-0.3·2.83) ≈ 0.43, in both
		// components.
		double damp = Math.exp(-0.3*Math.sqrt(8));
		assertVector(2*damp, 2*damp, f1.getVector(0));
		addCenter(PwVectorField.TYPE_LINEAR, 2, 2);
		// Centres add up: the linear centre adds (0, -0.4) at vertex 0.
		assertVector(2*damp, 2*damp-0.4, f1.getVector(0));
		// Removing the sink leaves the linear field.
		m_ws.selectCenter(0);
		fire(m_ip.m_bRemoveSing);
		assertEquals(1, m_ws.getNumCenters());
		assertVector(0, -0.4, f1.getVector(0));
		fire(m_ip.m_bClearSing);
		// z^k: 2 fact w with w the conjugate offset over 8; 1/z^k: -fact/conj(z)^2.
		addCenter(PwVectorField.TYPE_Z_K, 2, 2);
		// With z = 2+2i and fact 1, w = (2-2i)/8, so 2w = 0.5 - 0.5i.
		assertVector(0.5, -0.5, f1.getVector(0));
		fire(m_ip.m_bClearSing);
		addCenter(PwVectorField.TYPE_1_Z_K, 2, 2);
		// conj(z)² = (2-2i)² = -8i, and -1/(-8i) = -i/8 = (0, -0.125).
		assertVector(0, -0.125, f1.getVector(0));
		// Delete the selected field.
		fire(m_ip.m_bDel);
		// Deletes the selected field, so one of the two remains.
		assertEquals(1, g.getNumVectorFields());

		// Tangential fields on a sphere: a constant centre gives vectors in the tangent planes.
		close();
		PgElementSet s = sphere(12, 6);
		open(s);
		assertEquals(2, m_ws.m_typeMax);
		fire(m_ip.m_bNewVertexBased);
		choose(m_ip.m_lTypes, PwVectorField.TYPE_STRAIGHT);
		fire(m_ip.m_bAddSing);
		PgVectorField f = s.getVectorField(0);
		double max = 0.;
		for (int i=0; i<s.getNumVertices(); i++) {
			// Every vertex vector must be perpendicular to the vertex normal, and the longest must
			// be about 1.
			assertEquals(0., f.getVector(i).dot(s.getVertexNormal(i)), 1e-12);
			max = Math.max(max, f.getVector(i).length());
		}
		assertEquals(1., max, 0.1);
	}

	/** Readings: the powers of the z^k and 1/z^k centres, the default parameters and the sliders. */
	@Test public void centreParameters() {
		PgElementSet g = PwCleanMeshTest.grid(4, 4, true);
		g.setDimOfVertices(2);
		open(g);
		fire(m_ip.m_bNewVertexBased);
		PgVectorField f = g.getVectorField(0);
		// Sink and source have their own slope, from -2 to 2; the rotation slope starts at 0.3.
		assertEquals(-2., m_ws.m_slope2.getMin(), 0.);
		assertEquals(0.3, m_ws.m_slope.getValue(), 0.);
		// Power 4: 4 fact w^3 with w = (1-i)/4.
		addCenter(PwVectorField.TYPE_Z_K, 2, 2);
		set(m_ws.m_power, 4);
		// w² = -i/8 and w³ = (-1-i)/32; times 4 with fact 1 this is (-1-i)/8 = (-0.125, -0.125).
		assertVector(-0.125, -0.125, f.getVector(0));
		// Power 2: -2 fact/conj(z)^3 with z = 2+2i.
		fire(m_ip.m_bClearSing);
		addCenter(PwVectorField.TYPE_1_Z_K, 2, 2);
		set(m_ws.m_1_zkPower, 2);
		set(m_ws.m_1_zkFact, 0.5);
		// conj(z)³ = -8i·(2-2i) = -16 - 16i, so -2·0.5/(-16-16i) = (1-i)/32 = (0.03125, -0.03125).
		assertVector(0.03125, -0.03125, f.getVector(0));
		// Another centre, then back: the sliders show the selected centre's values.
		addCenter(PwVectorField.TYPE_LINEAR, 1, 1);
		set(m_ws.m_xStretch, 0.7);
		m_ws.selectCenter(0);
		// Selecting centre 0 shows its own values: fact 0.5 and the stretch default 0.1, also in
		// the inspector's text field.
		assertEquals(0.5, m_ws.m_1_zkFact.getValue(), 0.);
		assertEquals(0.1, m_ws.m_xStretch.getValue(), 0.);
		assertEquals("0.1", find(m_ws.m_xStretch.getInspector("Info"), TextField.class, new ArrayList<>()).get(0).getText());
		m_ws.selectCenter(1);
		assertEquals(0.7, m_ws.m_xStretch.getValue(), 0.);
		// A centre added with an influence keeps the default values of its other parameters.
		m_ws.addCenter(new PdVector(3, 3), PwVectorField.TYPE_STRAIGHT, 2.);
		m_ws.addCenter(PwVectorField.TYPE_ROTATION, 2.);
		for (int c=2; c<4; c++) {
			assertEquals(2., m_ws.m_parameters[0].getEntry(c), 0.);
			for (int i=1; i<PwVectorField.NUM_PARAMS; i++)
				assertEquals(PwVectorField.P_DEF_VALUES[i], m_ws.m_parameters[i].getEntry(c), 0.);
		}
	}

	/** Without a geometry the centres and sliders work; without a display cancel detaches the geometry. */
	@Test public void noGeometryNoDisplay() {
		// A workshop with no geometry, display or dialog.
		PwVectorField ws = new PwVectorField();
		ws.addCenter(PwVectorField.TYPE_ROTATION);
		ws.selectCenter(0);
		ws.m_slope.setValue(0.5);
		// The update copies the slider's 0.5 into the selected centre's entry of the slope
		// parameter.
		ws.update(ws.m_slope);
		assertEquals(0.5, ws.m_parameters[PwVectorField.P_SLOP].getEntry(0), 0.);
		ws.setMakeTangential(false);
		ws.clearCenter();
		assertEquals(0, ws.getNumCenters());
		PgElementSet g = PwCleanMeshTest.grid(2, 2, true);
		ws.setGeometry(g);
		// Both cancel and close must remove the workshop as update listener of the geometry it was
		// given.
		ws.cancel();
		assertFalse(g.hasUpdateListener(ws));
		ws.setGeometry(g);
		ws.close();
		assertFalse(g.hasUpdateListener(ws));
	}
}
