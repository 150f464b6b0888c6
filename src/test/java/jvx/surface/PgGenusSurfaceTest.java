/*
 * Starts the viewer with the genus surface class as argument and drives its control panel as a
 * user would. After each slider move it checks the vertex and element counts against formulas in
 * the genus. It also checks vertex coordinates after a cell width is typed, and the counts and
 * ambient bound once the circle box is ticked.
 */
package jvx.surface;

import static jvx.geom.PgPointSet_MenuTest.check;
import static jvx.geom.PwCleanMeshTest.after;
import static jvx.geom.PwCleanMeshTest.type;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import org.junit.After;
import org.junit.Test;

import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/** Job 1: the genus surface started from the viewer with its control panel and sliders. */
public class PgGenusSurfaceTest {
	PvViewer m_viewer;

	@After public void close() {
		// Only frames are disposed, which also removes the frame holding the control panel.
		for (Frame f : Frame.getFrames()) f.dispose();
	}
	/** Move a slider as a user does. */
	static void slide(Container panel, String label, int value) {
		// In AWT, setValue fires no AdjustmentEvent, so the listeners are called by hand with a
		// TRACK event.
		Scrollbar sb = after(panel, label, Scrollbar.class);
		sb.setValue(value);
		for (AdjustmentListener l : sb.getAdjustmentListeners())
			l.adjustmentValueChanged(new AdjustmentEvent(sb, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
	}
	@Test public void genusSurfaceWithControlPanel() {
		m_viewer = new PvViewer(new String[] {"jvx.surface.PgGenusSurface"});
		PgGenusSurface g = (PgGenusSurface)m_viewer.getDisplay().getSelectedGeometry();
		assertEquals(40, g.getNumVertices());
		assertEquals(44, g.getNumElements());
		PgGenusSurface_CP cp = null;
		// The panel is found as the first component of a visible frame, since the test keeps no
		// other reference to it.
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && f.getComponentCount() > 0 && f.getComponent(0) instanceof PgGenusSurface_CP)
				cp = (PgGenusSurface_CP)f.getComponent(0);
		assertNotNull(cp);

		slide(cp, PsConfig.getMessage(54341), 5);
		// Genus 5 gives 4+12*5 = 64 vertices and 2+14*5 = 72 elements; the start values 40 and 44
		// fit genus 3 in the same formulas.
		assertEquals(4+12*5, g.getNumVertices());
		assertEquals(2+14*5, g.getNumElements());

		// The holes keep their shape in wide cells: genus 3 with xSize 7.5.
		slide(cp, PsConfig.getMessage(54341), 3);
		type(cp, PsConfig.getMessage(54342), "7.5");
		PdVector[] v = g.getVertices();
		// Vertex 39 lies at x = xSize; vertices 4 and 8 sit at 0.2 and 0.8 of a cell 7.5/3 = 2.5
		// wide.
		assertEquals(7.5, v[39].m_data[0], 1e-12);
		assertEquals(0.2*2.5, v[4].m_data[0], 1e-12);
		assertEquals(0.8*2.5, v[8].m_data[0], 1e-12);
		assertEquals(0.2*1.7, v[4].m_data[1], 1e-12);
		assertEquals(0.8*1.7, v[6].m_data[1], 1e-12);

		check(cp.m_cCircle, true);
		slide(cp, PsConfig.getMessage(54341), 4);
		// With circles, genus 4 gives 12*4 = 48 vertices and 2+13*4 = 54 elements.
		assertEquals(12*4, g.getNumVertices());
		assertEquals(2+13*4, g.getNumElements());
		type(cp, PsConfig.getMessage(54399), "8");
		assertEquals(8., g.getAmbientBounds()[1].m_data[1], 1e-12);
	}
}
