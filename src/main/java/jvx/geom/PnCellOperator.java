/*
 * Cellular automaton on the faces of an element set, with one boolean per face. setGeometry
 * builds, per face, the lists of faces for both influence areas; init sets a random start and
 * turns on face colours; step computes a new generation from the chosen rule and area and colours
 * it. start runs steps in a thread of its own until stop clears m_bRunning, and close stops that
 * thread before restoring the saved geometry.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Cellular automaton on the faces of a surface: each face is alive or dead, and a generation
 * gives each face a new state from the live faces of its influence area, the faces with a
 * common edge or with a common vertex. Rule Life: a live face with 2 or 3 live faces in its area
 * lives on, a dead face with exactly 3 comes alive. Rule Majority: a face takes the state of
 * most faces of its area, and keeps its state at a tie. Live faces are coloured.
 */
public class PnCellOperator extends PjWorkshop implements Runnable {
	/**
	 * Colours of live and dead faces.
	 */
	protected static final Color ALIVE = new Color(200, 0, 0), DEAD = Color.white;
	protected PgElementSet	m_elementSet;
	/**
	 * State per face, replaced by a new array at each generation.
	 */
	protected boolean[]		m_bAlive;
	/** Rule: 0 Life, 1 Majority. */
	protected int			m_rule;
	/** Influence area: 0 faces with a common edge, 1 faces with a common vertex. */
	protected int			m_area;
	/** Faces of the influence areas, for each area and face. */
	protected PiVector[][]	m_areaOf;
	/** Generations since the start. */
	protected int			m_currLoop;
	/**
	 * Read by the run thread before each generation; stop clears it to end the run.
	 */
	protected boolean		m_bRunning;
	protected Thread		m_thread;
	/** Milliseconds between two generations of a run. */
	protected long			m_sleep		= 200;
	/**
	 * Source of the random start.
	 */
	protected Random		m_random	= new Random();

	/** Create the automaton. */
	public PnCellOperator() {
		super(PsConfig.getMessage(51011));
		if (getClass() == PnCellOperator.class)
			init();
	}
	/** Set the surface and find the influence areas of its faces. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_elementSet = (PgElementSet)geom;
		int ne = m_elementSet.getNumElements();
		PiVector[] nb = m_elementSet.getNeighbours();
		// Area 0 starts with one empty list per face and is filled below; area 1 is taken from
		// PnMinesweeper.getCorona.
		m_areaOf = new PiVector[][] {PiVector.realloc(null, ne), PnMinesweeper.getCorona(m_elementSet)};
		for (int e=0; e<ne; e++)
			for (int k=0; k<nb[e].getSize(); k++)
				if (nb[e].m_data[k] >= 0)
					m_areaOf[0][e].addEntry(nb[e].m_data[k]);
	}
	/** A random start: each face is alive with probability one third. */
	public void init() {
		super.init();
		// init is also called from the constructor, before any geometry is set.
		if (m_elementSet == null)
			return;
		m_bAlive = new boolean[m_elementSet.getNumElements()];
		for (int e=0; e<m_bAlive.length; e++)
			m_bAlive[e] = m_random.nextInt(3) == 0;
		m_currLoop = 0;
		// The colour array must exist before updateColors writes into it.
		m_elementSet.assureElementColors();
		m_elementSet.showElementColors(true);
		updateColors();
	}
	/** Stop a run and give the surface its colours back. */
	public void close() {
		// Stopped first so the thread no longer recolours while the surface is restored.
		stop();
		if (m_geom != null && m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		super.close();
	}

	/** Advance one generation. */
	public void step() {
		// A new array, so every face reads the previous generation; updating in place would make
		// the result depend on face order.
		boolean[] alive = new boolean[m_bAlive.length];
		for (int e=0; e<alive.length; e++) {
			PiVector area = m_areaOf[m_area][e];
			int live = 0;
			for (int j=0; j<area.getSize(); j++)
				if (m_bAlive[area.m_data[j]])
					live++;
			if (m_rule == 0)
				alive[e] = live == 3 || live == 2 && m_bAlive[e];
			else
				alive[e] = 2*live == area.getSize() ? m_bAlive[e] : 2*live > area.getSize();
		}
		m_bAlive = alive;
		m_currLoop++;
		updateColors();
	}
	/** Run generations in a thread until stop. */
	public void start() {
		// A second start during a run is ignored.
		if (m_bRunning)
			return;
		m_bRunning = true;
		m_thread = new Thread(this, PsConfig.getMessage(48002));
		m_thread.start();
	}
	/** Stop a run and wait for its current generation. */
	public void stop() {
		// Cleared before waiting, so the loop ends at its next check.
		m_bRunning = false;
		PsUtil.join(m_thread);
	}
	/** The run: a generation and a redraw, then a pause. */
	public void run() {
		while (m_bRunning) {
			step();
			// Passed to update after each generation so the surface and panels show it.
			update(this);
			try {
				Thread.sleep(m_sleep);
			} catch (InterruptedException e) {
				break;
			}
		}
		// The run clears its own thread reference when it ends.
		m_thread = null;
	}
	/** Colour live faces red, dead ones white. */
	protected void updateColors() {
		Color[] col = m_elementSet.getElementColors();
		// The colour array needs an entry for every face.
		for (int e=0; e<m_bAlive.length; e++)
			col[e] = m_bAlive[e] ? ALIVE : DEAD;
	}
}
