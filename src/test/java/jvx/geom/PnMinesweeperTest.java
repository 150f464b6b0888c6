/*
 * Plays minesweeper on a triangulated sphere, both through mouse clicks posted to the event queue
 * and through direct pickInitial calls. Shift-clicks toggle a mark on the face under the display
 * centre and a plain click opens it. After a reset the test opens a safe face and checks its count
 * against count, then opens a mine and checks that the game is over and further picks open
 * nothing. Finally it checks that reset covers every face again and that closing the dialog stops
 * clicks from opening faces.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PvPickEvent;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 4: minesweeper on a triangulated sphere, opened as the element set menu's case 12 does. */
public class PnMinesweeperTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Number of mined faces with a common vertex. */
	static int count(PgElementSet g, boolean[] mine, int e) {
		int n = 0;
		for (int f=0; f<g.getNumElements(); f++) {
			boolean common = false;
			for (int a : g.getElement(e).m_data)
				common |= f != e && g.getElement(f).getIndexOf(a) >= 0;
			if (common && mine[f]) n++;
		}
		return n;
	}
	static int numOpen(PnMinesweeper ws) {
		int n = 0;
		for (boolean b : ws.m_bOpen) if (b) n++;
		return n;
	}
	/** Click in the middle of the display through the event queue, as a user does. */
	static void click(Component disp, int modifiers) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(disp, MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), modifiers, disp.getWidth()/2, disp.getHeight()/2, 1, false));
		// An empty task waits on the FIFO queue, so the posted click has been handled when this
		// returns.
		EventQueue.invokeAndWait(() -> {});
	}

	@Test public void playOnSphere() throws Exception {
		PgElementSet sphere = PwSmoothTest.sphere(1, 0.);
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(sphere);
		PnMinesweeper ws = new PnMinesweeper();
		ws.setGeometry(sphere);
		ws.setDisplay(viewer.getDisplay());
		ws.reset();
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(ws);
		// This sphere gets 4 mines.
		assertEquals(4, ws.m_numMines);

		// A click with shift marks the face in the middle, a click opens it.
		Component disp = (Component)viewer.getDisplay();
		click(disp, InputEvent.SHIFT_DOWN_MASK);
		int picked = -1;
		// The sphere is taken to have 32 faces; the last tagged face is kept.
		for (int e=0; e<32; e++) if (sphere.hasTagElement(e, 1)) picked = e;
		assertTrue(picked >= 0);
		click(disp, InputEvent.SHIFT_DOWN_MASK);
		assertFalse(sphere.hasTagElement(picked, 1));
		click(disp, 0);
		assertTrue(ws.m_bOpen[picked]);

		press(dlg, 54015);
		assertEquals(0, numOpen(ws));
		assertFalse(ws.m_bGameOver);
		int safe = 0, mine = 0;
		while (ws.m_bMine[safe]) safe++;
		while (!ws.m_bMine[mine]) mine++;
		// Picks face safe by index, without a mouse.
		ws.pickInitial(new PvPickEvent(sphere, safe, null, null, null));
		assertTrue(ws.m_bOpen[safe]);
		assertEquals(count(sphere, ws.m_bMine, safe), ws.m_count[safe]);
		assertNotEquals(PnMinesweeper.COVERED, sphere.getElementColors()[safe]);
		// A mine stays drawn in the covered colour while the game goes on.
		assertEquals(PnMinesweeper.COVERED, sphere.getElementColors()[mine]);
		ws.pickInitial(new PvPickEvent(sphere, mine, null, null, null));
		assertTrue(ws.m_bGameOver);
		int other = safe+1;
		while (ws.m_bMine[other]) other++;
		ws.pickInitial(new PvPickEvent(sphere, other, null, null, null));
		// After the game is over, even a safe face no longer opens.
		assertFalse(ws.m_bOpen[other]);

		// Reset starts a new game with all faces covered.
		press(dlg, 54015);
		assertFalse(ws.m_bGameOver);
		assertEquals(0, numOpen(ws));
		assertEquals(PnMinesweeper.COVERED, sphere.getElementColors()[safe]);
		press(dlg, "Close");
		click(disp, 0);
		// After closing, a click opens nothing and element colours are no longer shown.
		assertEquals(0, numOpen(ws));
		assertFalse(sphere.isShowingElementColors());
	}
}
