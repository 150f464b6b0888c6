/*
 * Checks the refine polygon workshop on a polygon set and on a single polygon. refineAndCoarsen
 * uses a sequence of refine and coarsen steps that is replayed on the control polygons whenever
 * they change. It also checks the static coarsening methods, which must undo the matching
 * refinement. fromMenu opens the workshop from the viewer's menus and checks that a moved control
 * vertex rebuilds the result. The polygon and assertEqualPolygons helpers build the inputs and
 * compare vertex coordinates.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;
import jvx.loader.PsExportInfoTest;
import jvx.project.PjWorkshop_Dialog;

/** Job 4: refining and coarsening polygons with the refine polygon workshop. */
public class PwRefinePolygonTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	static PgPolygon polygon(double[][] v) {
		PgPolygon p = new PgPolygon(3);
		p.setNumVertices(v.length);
		for (int i=0; i<v.length; i++)
			p.setVertex(i, new PdVector(v[i][0], v[i][1], v[i][2]));
		return p;
	}
	static void assertEqualPolygons(PgPolygon a, PgPolygon b) {
		assertEquals(a.getNumVertices(), b.getNumVertices());
		for (int i=0; i<a.getNumVertices(); i++)
			assertArrayEquals(a.getVertex(i).m_data, b.getVertex(i).m_data, 1e-12);
	}

	@Test public void refineAndCoarsen() {
		// A polygon set of an open polygon 0-1-2-3 and a closed triangle 4-5-6-4.
		PgPolygonSet set = new PgPolygonSet(3);
		double[][] v = {{0, 0, 0}, {1, 0, 0}, {2, 1, 0}, {3, 1, 0}, {0, 2, 0}, {1, 2, 0}, {0, 3, 0}};
		for (int i=0; i<v.length; i++)
			set.addVertex(new PdVector(v[i][0], v[i][1], v[i][2]));
		set.addPolygon(new PiVector(0, 1, 2, 3));
		set.addPolygon(new PiVector(4, 5, 6, 4));
		PvDisplay disp = new PvDisplay();
		disp.addGeometry(set);
		PwRefinePolygon ws = new PwRefinePolygon();
		ws.setGeometry(set);
		ws.setDisplay(disp);
		ws.showControlGrid(true);
		PgPolygonSet control = ws.m_controlPolygonSet;
		assertSame(control, disp.getSelectedGeometry());

		ws.addSequenceEntry(PwRefinePolygon.REFINE_DLG);
		ws.sequenceRefine();
		// The open 4-point polygon gets 3 new points, 4 + 3 = 7. The closed triangle 4-5-6-4 gets
		// 3 new points and keeps its repeated index, which also gives 7.
		assertEquals(7, set.getPolygon(0).getSize());
		assertEquals(7, set.getPolygon(1).getSize());
		// The point between vertices 1 and 2: 9/16 (1+2) - 1/16 (0+3).
		assertArrayEquals(new double[] {1.5, 0.5, 0}, set.getVertex(set.getPolygon(0).m_data[3]).m_data, 1e-12);

		// An edit of the control replays refine DLG and refine Chaikin on it.
		ws.addSequenceEntry(PwRefinePolygon.REFINE_CHAIKIN);
		control.getVertex(3).m_data[1] = 2.;
		control.update(control);
		// Chaikin keeps the end points and gives 2*(7-1) = 12 points for the open polygon. The
		// closed polygon's 6 edges give 12 points plus the repeated index, 13. The last point is
		// the moved end vertex at y = 2.
		assertEquals(12, set.getPolygon(0).getSize());
		assertEquals(13, set.getPolygon(1).getSize());
		assertEquals(2., set.getVertex(set.getPolygon(0).m_data[11]).m_data[1], 0.);

		// Coarsening Chaikin cancels the last step; coarsening DLG then gives back the control.
		ws.addSequenceEntry(PwRefinePolygon.COARSEN_CHAIKIN);
		// The edit to the control replays the whole sequence, now ending with the cancelling
		// coarsen step.
		control.update(control);
		assertEquals(7, set.getPolygon(0).getSize());
		PwRefinePolygon.coarsenDLG(set);
		assertEquals(control.getNumVertices(), set.getNumVertices());
		for (int p=0; p<2; p++)
			for (int i=0; i<4; i++)
				assertArrayEquals(control.getVertex(control.getPolygon(p).m_data[i]).m_data,
								  set.getVertex(set.getPolygon(p).m_data[i]).m_data, 1e-12);
		ws.showControlGrid(false);
		assertFalse(disp.containsGeometry(control));
		assertSame(set, disp.getSelectedGeometry());

		// A single polygon: Chaikin keeps the end points, and coarsening undoes refining.
		double[][] w = {{0, 0, 0}, {1, 0, 0}, {2, 1, 0}, {3, 1, 0}};
		PgPolygon poly = polygon(w);
		ws = new PwRefinePolygon();
		ws.setGeometry(poly);
		ws.addSequenceEntry(PwRefinePolygon.REFINE_CHAIKIN);
		ws.sequenceRefine();
		assertEquals(6, poly.getNumVertices());
		// The end edges get their midpoint, (0.5, 0, 0), and inner edges get points at 1/4 and
		// 3/4. 3/4*(1,0) + 1/4*(2,1) = (1.25, 0.25), which makes 6 points in all.
		assertArrayEquals(new double[] {0.5, 0, 0}, poly.getVertex(1).m_data, 1e-12);
		assertArrayEquals(new double[] {1.25, 0.25, 0}, poly.getVertex(2).m_data, 1e-12);
		PwRefinePolygon.coarsenChaikin(poly);
		assertEqualPolygons(polygon(w), poly);
		PwRefinePolygon.refineDLG(poly);
		PwRefinePolygon.coarsenDLG(poly);
		assertEqualPolygons(polygon(w), poly);
	}

	/** Reading: coarsening an open polygon of two vertices moves its end points. */
	@Test public void coarsenOpenEdge() {
		double[][] w = {{0, 0, 0}, {1, 0, 0}};
		PgPolygon poly = polygon(w);
		PwRefinePolygon.coarsenChaikin(poly);
		assertEqualPolygons(polygon(w), poly);
	}

	/** The menus of a polygon set and of a polygon open the workshop; a moved control vertex rebuilds the result. */
	@Test public void fromMenu() {
		PgPolygonSet set = new PgPolygonSet(3);
		set.setName("lines");
		PiVector ind = new PiVector(5);
		for (int i=0; i<5; i++) {
			set.addVertex(new PdVector(i, i%2, 0));
			ind.m_data[i] = i;
		}
		set.addPolygon(ind);
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(set);
		PjWorkshop_Dialog dlg = PsExportInfoTest.menu(viewer, PsConfig.getMessage(51060));
		press(dlg, 54175);
		// Chaikin on 5 points gives 2*(5-1) = 8.
		assertEquals(8, set.getPolygon(0).getSize());
		PgPolygonSet refined = (PgPolygonSet)set.clone();
		// DLG refine, then DLG coarsen: the Chaikin result again.
		press(dlg, 54177);
		// 8 points plus 7 inserted points gives 15.
		assertEquals(15, set.getPolygon(0).getSize());
		press(dlg, 54178);
		for (int i=0; i<8; i++)
			assertArrayEquals(refined.getVertex(refined.getPolygon(0).m_data[i]).m_data, set.getVertex(set.getPolygon(0).m_data[i]).m_data, 1e-12);
		check(find(dlg, Checkbox.class, new ArrayList<>()).get(0), true);
		PgPolygonSet control = (PgPolygonSet)viewer.getDisplay().getSelectedGeometry();
		control.getVertex(2).m_data[1] = 2;
		control.update(control);
		// Chaikin keeps the end vertices and puts the points at 1/4 and 3/4 of the inner edges.
		assertArrayEquals(new double[] {1.75, 1.75, 0}, set.getVertex(set.getPolygon(0).m_data[3]).m_data, 1e-12);
		assertEquals("lines", set.getName());
		// The result keeps its name and colour, while the control is drawn in red.
		assertEquals(Color.black, set.getGlobalPolygonColor());
		press(dlg, 54015);
		assertEquals(Color.red, control.getGlobalPolygonColor());
		press(dlg, 58098);

		PgPolygon poly = polygon(new double[][] {{0, 0, 0}, {1, 1, 0}, {2, 0, 0}, {3, 1, 0}, {4, 0, 0}});
		viewer.addGeometry(poly);
		press(PsExportInfoTest.menu(viewer, PsConfig.getMessage(51063)), 54175);
		// The same press on the polygon's menu gives 2*(5-1) = 8 vertices.
		assertEquals(8, poly.getNumVertices());
	}
}
