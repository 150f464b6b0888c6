/*
 * Drives the transform and mark-with-sphere workshops through their AWT widgets with no user
 * present. Each test shows a grid or surface in a fresh viewer and opens a workshop dialog through
 * a menu entry found by message id. It then types into text fields, ticks boxes, presses buttons
 * and sends mouse events by calling listeners or the display directly, and checks vertex
 * positions, tags and drawn pixels. The static helpers find, fire, type, press, check and mouse
 * are shared by the other workshop tests through static import. The viewer and grid fields are
 * replaced on each open, and all windows are disposed after every test.
 */
package jvx.geom;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PdVector_IP;
import jv.number.PuDouble_IP;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;
import jvx.loader.PsExportInfoTest;
import jvx.surface.PgParmSurface;
import jvx.project.PjWorkshop_Dialog;

/** Jobs 1 and 2: the transform and mark-with-sphere workshops, opened from the viewer's method menu. */
public class PgPointSet_MenuTest {
	/**
	 * Set by both open methods; mouse and click read the display from it.
	 */
	PvViewer m_viewer;
	/**
	 * Set only by open(int, int), so tests that open another geometry must keep their own
	 * reference.
	 */
	PgElementSet m_grid;

	/**
	 * Disposing every window stops dialogs and viewer frames of one test from lingering into the
	 * next.
	 */
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Show a grid of n x n vertices (i, j, 0) in a viewer; open a menu item. */
	PjWorkshop_Dialog open(int n, int label) {
		// A grid of n-1 by n-1 quads has n x n vertices; for n = 3 that is 9 vertices, vertex 8 at
		// (2, 2, 0).
		m_grid = PwCleanMeshTest.grid(n-1, n-1, false);
		return open(m_grid, label);
	}
	/** Show a geometry in a viewer; open a menu item. */
	PjWorkshop_Dialog open(PgElementSet geom, int label) {
		m_viewer = new PvViewer(new String[0]);
		m_viewer.addGeometry(geom);
		// The menu entry is looked up by its message text, so the label must match the item's text
		// exactly.
		return PsExportInfoTest.menu(m_viewer, PsConfig.getMessage(label));
	}
	/** Send an action event to the listeners of a menu item, button or text field, as AWT does. */
	public static void fire(Object src) {
		// Any source that is neither a menu item nor a button is cast to TextField, and other
		// kinds throw ClassCastException.
		ActionListener[] ls = src instanceof MenuItem ? ((MenuItem)src).getActionListeners()
			: src instanceof Button ? ((Button)src).getActionListeners() : ((TextField)src).getActionListeners();
		// Only menu items pass an action command; buttons and text fields get a null command.
		String cmd = src instanceof MenuItem ? ((MenuItem)src).getActionCommand() : null;
		// Listeners run synchronously on the calling thread, not on the event queue, so their
		// effects are in place when fire returns.
		for (ActionListener l : ls) l.actionPerformed(new ActionEvent(src, ActionEvent.ACTION_PERFORMED, cmd));
	}
	/** The components of a kind inside a container, in order. */
	public static <T> List<T> find(Container c, Class<T> kind, List<T> list) {
		// Depth first and pre-order: a match is added before anything inside it, so list indices
		// follow the panel layout the tests count on.
		for (Component k : c.getComponents()) {
			if (kind.isInstance(k)) list.add(kind.cast(k));
			// Recursion continues into matched containers too, so a matching component nested in
			// another match is listed after it.
			if (k instanceof Container) find((Container)k, kind, list);
		}
		return list;
	}
	/** Type values into the fields of a panel and press Enter in each. */
	static void type(Container panel, Object... value) {
		// Value i goes into the i-th field in tree order; later fields are left alone, and more
		// values than fields throws IndexOutOfBoundsException.
		List<TextField> fields = find(panel, TextField.class, new ArrayList<>());
		for (int i=0; i<value.length; i++) {
			// Numbers become text by Java string conversion, for example Math.PI becomes
			// 3.141592653589793.
			fields.get(i).setText(""+value[i]);
			fire(fields.get(i));
		}
	}
	/** Press the first button with the label. */
	public static void press(Container dialog, String label) {
		for (Button b : find(dialog, Button.class, new ArrayList<>()))
			if (b.getLabel().equals(label)) {
				fire(b);
				return;
			}
		// Reached only when no button in the tree carries the label.
		fail("no button "+label);
	}
	/** Press the first button with the label of a message id. */
	public static void press(Container dialog, int label) {
		press(dialog, PsConfig.getMessage(label));
	}
	public static void check(Checkbox box, boolean state) {
		// setState does not notify item listeners, so they are called by hand with SELECTED or
		// DESELECTED.
		box.setState(state);
		for (java.awt.event.ItemListener l : box.getItemListeners())
			l.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}
	/** Send a mouse event to the display at the screen point of (x, y, 0) of its first geometry, seen from above as the display starts. */
	static void mouse(PvViewer viewer, int id, double x, double y) {
		PvDisplay disp = (PvDisplay)viewer.getDisplay();
		PgPointSet g = (PgPointSet)disp.getGeometries()[0];
		PdVector[] b = g.getAmbientBounds();
		// Pixels per unit, assuming the display first fits half the geometry's diameter into 0.45
		// of its shorter side; a 400 x 300 display and diameter 3 give s = 0.45*300/1.5 = 90.
		double s = 0.45*Math.min(disp.getWidth(), disp.getHeight())/(g.getDiameter()/2);
		// x is measured from the centre of the bounding box; a point at the box centre, such as
		// (1.5, 1.5) on a 0..3 grid, lands on the display centre.
		int px = (int)Math.round(disp.getWidth()/2.+s*(x-(b[0].m_data[0]+b[1].m_data[0])/2));
		// Screen y grows downward, so the offset is subtracted.
		int py = (int)Math.round(disp.getHeight()/2.-s*(y-(b[0].m_data[1]+b[1].m_data[1])/2));
		// Dispatched straight to the display with time 0, no modifiers and one click.
		disp.dispatchEvent(new MouseEvent(disp, id, 0, 0, px, py, 1, false));
	}
	/** Click the display at the screen point of (x, y, 0); return the image drawn. */
	static BufferedImage click(PvViewer viewer, double x, double y) {
		mouse(viewer, MouseEvent.MOUSE_CLICKED, x, y);
		// Reads the display's image after the click has been handled; the cast assumes it is a
		// BufferedImage.
		return (BufferedImage)((PvDisplay)viewer.getDisplay()).getImage();
	}
	static void assertVertex(PdVector v, double x, double y, double z) {
		assertArrayEquals(new double[] {x, y, z}, v.m_data, 1e-9);
	}

	@Test public void transform() {
		// A 3 x 3 grid from (0, 0) to (2, 2) with centre (1, 1, 0).
		PjWorkshop_Dialog dlg = open(3, 51076);
		// Sliders: scale x, y, z, translate x, y, z, rotate x, y, z.
		List<PuDouble_IP> s = find(dlg, PuDouble_IP.class, new ArrayList<>());
		// The count pins the slider order that the indices below depend on.
		assertEquals(9, s.size());
		type(s.get(0), 2);			// about the centre (1, 1, 0): x of vertex 0 from 0 to -1
		type(s.get(4), 1);			// y + 1
		type(s.get(6), Math.PI);	// half turn about the x axis through the centre (1, 2, 0)
		// Vertex 0 (0, 0): scale gives x = 1+2*(0-1) = -1, translate gives y = 1, the half turn
		// about y = 2, z = 0 maps y to 4-1 = 3. Vertex 8 (2, 2) likewise goes to (3, 3) and then
		// (3, 1).
		assertVertex(m_grid.getVertex(0), -1, 3, 0);
		assertVertex(m_grid.getVertex(8), 3, 1, 0);
		press(dlg, 54015);
		// Pressing 54015 puts every vertex back where it started.
		assertVertex(m_grid.getVertex(0), 0, 0, 0);
		assertVertex(m_grid.getVertex(8), 2, 2, 0);
		type(s.get(5), 3);
		// A new translation acts on the restored grid, so only z of vertex 8 changes, by 3.
		assertVertex(m_grid.getVertex(8), 2, 2, 3);
		press(dlg, 58099);
		// Pressing 58099 undoes the transform and hides the dialog.
		assertVertex(m_grid.getVertex(8), 2, 2, 0);
		assertFalse(dlg.isVisible());
	}

	@Test public void typedScaleHeldInBounds() {
		PjWorkshop_Dialog dlg = open(3, 51076);
		PuDouble_IP scaleY = find(dlg, PuDouble_IP.class, new ArrayList<>()).get(1);
		type(scaleY, 0);		// held at the lower bound 0.1, about the centre y = 1
		// Scaling by 0.1 about y = 1 moves y from 0 to 1+0.1*(0-1) = 0.9.
		assertVertex(m_grid.getVertex(0), 0, 0.9, 0);
		type(scaleY, 1);
		// Typing 1 restores the original, so scales are not multiplied onto earlier ones.
		assertVertex(m_grid.getVertex(0), 0, 0, 0);
	}

	@Test public void markWithSphere() {
		// A 4 x 4 grid from (0, 0) to (3, 3): 9 quads, the middle quad 4 having corners 5, 6, 9
		// and 10.
		PjWorkshop_Dialog dlg = open(4, 51078);
		PwMarkWithSphere_IP ip = find(dlg, PwMarkWithSphere_IP.class, new ArrayList<>()).get(0);
		PwMarkWithSphere ws = ip.m_pwWorkshop;
		// The first number field is the sphere radius, as the distance check at the end shows.
		type(find(ip, PuDouble_IP.class, new ArrayList<>()).get(0), 0.8);
		check(ip.m_cMarkElements, true);
		// A click in the middle of the display hits the middle quad at (1.5, 1.5, 0).
		click(m_viewer, 1.5, 1.5);
		assertEquals(1.5, ws.m_centerOfSphere.m_data[0], 0.05);
		// With radius 0.8 about (1.5, 1.5), the middle corners lie sqrt(0.5), about 0.71, away;
		// the next nearest vertices lie about 1.58 away, so exactly these four are tagged.
		for (int i=0; i<16; i++)
			assertEquals("vertex "+i, i == 5 || i == 6 || i == 9 || i == 10, m_grid.getVertex(i).hasTag(1));
		for (int e=0; e<9; e++)
			assertEquals("element "+e, e == 4, m_grid.getElement(e).hasTag(1));
		// Inverting swaps the marks: the far vertex 0 gets its tag and the middle ones lose
		// theirs.
		check(ip.m_cInvert, true);
		assertTrue(m_grid.getVertex(0).hasTag(1));
		assertFalse(m_grid.getVertex(5).hasTag(1));
		assertFalse(m_grid.getElement(4).hasTag(1));
		// Typing a centre moves the marks and the circle.
		type(find(ip, PdVector_IP.class, new ArrayList<>()).get(0), 0, 0, 0);
		// With the box still ticked, vertex 0 now lies inside the sphere and so loses its tag.
		assertFalse(m_grid.getVertex(0).hasTag(1));
		// The drawn circle follows the typed centre at the radius 0.8.
		assertEquals(0.8, PdVector.dist(ws.m_circle.getVertex(0), ws.m_centerOfSphere), 1e-9);
	}
	@Test public void markWithSphereAtTheEdge() {
		// The parametric surface over [-5, 5]^2 has element normals; the click hits an element at its edge.
		PgParmSurface s = new PgParmSurface();
		PjWorkshop_Dialog dlg = open(s, 51078);
		PwMarkWithSphere ws = find(dlg, PwMarkWithSphere_IP.class, new ArrayList<>()).get(0).m_pwWorkshop;
		// A point near the corner (-5, -5) of the parameter domain.
		click(m_viewer, -4.9, -4.9);
		assertEquals(-4.9, ws.m_centerOfSphere.m_data[0], 0.05);
		assertEquals(-4.9, ws.m_centerOfSphere.m_data[1], 0.05);
		// Vertex 0 is near the clicked corner and is marked; vertex 399 is not.
		assertTrue(s.getVertex(0).hasTag(1));
		assertFalse(s.getVertex(399).hasTag(1));
	}
	@Test public void marksShow() {
		PjWorkshop_Dialog dlg = open(4, 51078);
		PwMarkWithSphere_IP ip = find(dlg, PwMarkWithSphere_IP.class, new ArrayList<>()).get(0);
		type(find(ip, PuDouble_IP.class, new ArrayList<>()).get(0), 0.8);
		int red = java.awt.Color.red.getRGB();
		// The marked vertex 5 at (1, 1) is a red dot; the middle element is marked after its box is ticked.
		BufferedImage img = click(m_viewer, 1.5, 1.5);
		PvDisplay disp = (PvDisplay)m_viewer.getDisplay();
		// The same pixels per unit as in mouse.
		double s = 0.45*Math.min(disp.getWidth(), disp.getHeight())/(m_grid.getDiameter()/2);
		// Vertex 5 at (1, 1) lies 0.5 left of and 0.5 below the centre (1.5, 1.5), hence the signs
		// of the offsets.
		assertEquals(red, img.getRGB((int)Math.round(disp.getWidth()/2.-s*0.5), (int)Math.round(disp.getHeight()/2.+s*0.5)));
		// Vertex 0 at (0, 0) lies outside the sphere and is not drawn red.
		assertNotEquals(red, img.getRGB((int)Math.round(disp.getWidth()/2.-s*1.5), (int)Math.round(disp.getHeight()/2.+s*1.5)));
		// A pixel 3 px off the centre falls inside the middle quad, which is not red until
		// elements are marked.
		assertNotEquals(red, img.getRGB(disp.getWidth()/2+3, disp.getHeight()/2+3));
		check(ip.m_cMarkElements, true);
		// The image is read again from the display after the tick.
		assertEquals(red, ((BufferedImage)disp.getImage()).getRGB(disp.getWidth()/2+3, disp.getHeight()/2+3));
	}
}
