/*
 * Plays the game of life on a 6 x 6 grid of quads through the cell operator workshop. For each of
 * the two rules and two neighbourhoods it steps three times by button and checks every face
 * against the reference next, which recomputes neighbours by brute force, and checks that colours
 * track the state. It then starts a continuous run, waits for some loops, stops it and checks the
 * loop counter stays frozen and is shown in the dialog.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.geom.PwCleanMeshTest.grid;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jvx.project.PjWorkshop_Dialog;

/** Job 1: the game of life on a grid of quads, opened as the element set menu's case 11 does. */
public class PnCellOperatorTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** The next state of a face, from the faces sharing an edge or, with corona, a vertex. */
	static boolean next(PgElementSet g, boolean[] alive, int e, boolean majority, boolean corona) {
		// Counts neighbours by comparing every face with face e, quadratic in the face count but
		// exact.
		int live = 0, num = 0;
		for (int f=0; f<g.getNumElements(); f++) {
			int common = 0;
			for (int a : g.getElement(e).m_data)
				if (g.getElement(f).getIndexOf(a) >= 0) common++;
			// Faces sharing two vertices share an edge; with corona one shared vertex is enough,
			// giving 8 neighbours for an inner quad instead of 4.
			if (f == e || common < (corona ? 1 : 2)) continue;
			num++;
			if (alive[f]) live++;
		}
		if (majority)
			return 2*live == num ? alive[e] : 2*live > num;
		// Conway's rule: a face lives with 3 live neighbours, or with 2 if it is already alive.
		return live == 3 || live == 2 && alive[e];
	}

	@Test public void gameOfLife() throws Exception {
		PgElementSet g = grid(6, 6, false);
		PnCellOperator ws = new PnCellOperator();
		ws.setGeometry(g);
		ws.reset();
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(ws);
		PnCellOperator_IP ip = find(dlg, PnCellOperator_IP.class, new ArrayList<>()).get(0);
		for (int rule=0; rule<2; rule++)
			for (int area=0; area<2; area++) {
				PwSmoothTest.choose(ip.m_cRule, rule);
				PwSmoothTest.choose(ip.m_cArea, area);
				for (int i=0; i<3; i++) {
					// Copied before stepping, because a step overwrites m_bAlive.
					boolean[] alive = ws.m_bAlive.clone();
					press(dlg, 54033);
					for (int e=0; e<36; e++) {
						assertEquals(rule+" "+area+" "+e, next(g, alive, e, rule == 1, area == 1), ws.m_bAlive[e]);
						assertEquals(ws.m_bAlive[e] ? PnCellOperator.ALIVE : PnCellOperator.DEAD, g.getElementColors()[e]);
					}
				}
				// Pressed after each rule and area pair, before the next pair is chosen.
				press(dlg, 54015);
			}
		int loop = ws.m_currLoop;
		press(dlg, 54034);
		// Waits up to 500 times 10 ms for three loops of the background run.
		for (int i=0; i<500 && ws.m_currLoop < loop+3; i++) Thread.sleep(10);
		assertTrue(ws.m_bRunning);
		press(dlg, 54018);
		assertFalse(ws.m_bRunning);
		loop = ws.m_currLoop;
		// With the run stopped, the counter must not move during 300 ms.
		Thread.sleep(300);
		assertEquals(loop, ws.m_currLoop);
		assertEquals(""+loop, ip.m_tCurrLoop.getText());
	}
}
