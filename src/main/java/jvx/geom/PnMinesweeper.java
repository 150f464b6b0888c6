/*
 * Plays minesweeper on the faces of an element set, with the set as the game board. setGeometry
 * must come first: it builds for every face the list of faces that share a vertex with it. init
 * then draws the mines at random and counts the mined neighbours of each face. Picks in the
 * display reach pickInitial, which either marks a face or opens it, and the face colours are
 * redrawn from the per-face arrays m_bMine, m_bOpen and m_count. All of these arrays are indexed
 * by element and are rebuilt on each init.
 */
package jvx.geom;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Minesweeper on the faces of a surface. Mines lie on some faces; a click opens a face and
 * colours it by the number of mined faces with a common vertex; a click with shift marks a
 * face (tag 1); a click on an opened face whose marked neighbours match its count opens the
 * other neighbours. Opening a mine ends the game, opening all other faces wins it.
 */
public class PnMinesweeper extends PjWorkshop implements PvPickListenerIf {
	/** Colour of covered faces. */
	protected static final Color COVERED = new Color(190, 190, 190);
	/**
	 * Same object as the workshop geometry, cast once in setGeometry.
	 */
	protected PgElementSet	m_elementSet;
	/** Faces with a common vertex, for each face. */
	protected PiVector[]	m_corona;
	/**
	 * True for each face that holds a mine.
	 */
	protected boolean[]		m_bMine;
	/**
	 * True for each face the player has opened.
	 */
	protected boolean[]		m_bOpen;
	/** Number of mined neighbours of each face. */
	protected int[]			m_count;
	/**
	 * Number of mines in the current game; at least 1.
	 */
	protected int			m_numMines;
	/**
	 * Once set, open and mark ignore every click until the next init.
	 */
	protected boolean		m_bGameOver;
	/**
	 * Start of the game in milliseconds; the win message shows the elapsed time in whole seconds.
	 */
	protected long			m_startTime;
	protected Random		m_random	= new Random();

	/** Create the game. */
	public PnMinesweeper() {
		// init runs here only for this exact class, so a subclass can finish its own setup before
		// it calls init.
		super(PsConfig.getMessage(51012));
		if (getClass() == PnMinesweeper.class)
			init();
	}
	/** Set the surface to play on and find the neighbours of its faces. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		// A geometry that is not an element set fails here with a ClassCastException.
		m_elementSet = (PgElementSet)geom;
		m_corona = getCorona(m_elementSet);
	}
	/** Get the faces with a common vertex of each face of an element set. */
	static PiVector[] getCorona(PgElementSet geom) {
		// Works in two passes. The first lists for every vertex the faces that use it. The second
		// joins, for each face, the lists of its own vertices, leaving out the face itself and any
		// repeats. On a quad grid an inner face ends with 8 neighbours.
		int ne = geom.getNumElements();
		// One vector per vertex, which addEntry fills below.
		PiVector[] star = PiVector.realloc(null, geom.getNumVertices());
		for (int e=0; e<ne; e++) {
			int[] v = geom.getElement(e).m_data;
			for (int k=0; k<v.length; k++)
				star[v[k]].addEntry(e);
		}
		PiVector[] corona = PiVector.realloc(null, ne);
		for (int e=0; e<ne; e++) {
			int[] v = geom.getElement(e).m_data;
			for (int k=0; k<v.length; k++)
				for (int j=0; j<star[v[k]].getSize(); j++) {
					int f = star[v[k]].m_data[j];
					// A face that shares an edge with e turns up in the lists of two vertices, but
					// getIndexOf makes sure it is added only once.
					if (f != e && corona[e].getIndexOf(f) < 0)
						corona[e].addEntry(f);
				}
		}
		return corona;
	}
	/** Set the display whose picks are the clicks of the game. */
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		// With a null display no listener is added, and no clicks arrive.
		if (display != null)
			display.addPickListener(this);
	}
	/** Start a new game: about every eighth face is mined, all faces are covered. */
	public void init() {
		super.init();
		// Without a board there are no arrays, and pickInitial ignores picks while m_bOpen is
		// null.
		if (m_elementSet == null)
			return;
		int ne = m_elementSet.getNumElements();
		m_bMine = new boolean[ne];
		m_bOpen = new boolean[ne];
		m_count = new int[ne];
		// Integer division: 20 faces give 2 mines, 5 faces give 1 because of the minimum.
		m_numMines = Math.max(1, ne/8);
		// i advances only when a new face is mined, so the loop ends with exactly m_numMines
		// distinct mines.
		for (int i=0; i<m_numMines; ) {
			int e = m_random.nextInt(ne);
			if (!m_bMine[e]) {
				m_bMine[e] = true;
				i++;
			}
		}
		for (int e=0; e<ne; e++) {
			// Clears marks left from a previous game, then counts the mined faces in the corona;
			// the face itself is never counted.
			m_elementSet.clearTagElement(e, 1);
			for (int j=0; j<m_corona[e].getSize(); j++)
				if (m_bMine[m_corona[e].m_data[j]])
					m_count[e]++;
		}
		m_bGameOver = false;
		m_startTime = System.currentTimeMillis();
		// The colour array has to exist before updateColors writes into it.
		m_elementSet.assureElementColors();
		m_elementSet.showElementColors(true);
		updateColors();
	}
	/** Stop listening to picks and give the surface its colours back. */
	public void close() {
		// Stops clicks, then restores the saved copy of the geometry, so the colours and marks of
		// the game do not outlive the workshop.
		if (m_display != null)
			m_display.removePickListener(this);
		if (m_geom != null && m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		super.close();
	}

	/** Open a face; an opened face whose marked neighbours match its count opens its other neighbours. */
	public void open(int e) {
		// Marked faces cannot be opened, neither directly nor by the neighbour rule below.
		if (m_bGameOver || m_elementSet.hasTagElement(e, 1))
			return;
		// A click on an opened face opens all covered neighbours once the number of marked
		// neighbours equals its count. Each of those calls opens just one face, with no further
		// spreading, and a wrong mark opens a mine and ends the game. If no neighbour opens,
		// nothing changes, so no repaint is needed.
		if (m_bOpen[e]) {
			int marked = 0;
			for (int j=0; j<m_corona[e].getSize(); j++)
				if (m_elementSet.hasTagElement(m_corona[e].m_data[j], 1))
					marked++;
			if (marked == m_count[e])
				for (int j=0; j<m_corona[e].getSize(); j++)
					if (!m_bOpen[m_corona[e].m_data[j]])
						open(m_corona[e].m_data[j]);
			return;
		}
		// A mine may be opened too, which is what ends the game.
		m_bOpen[e] = true;
		if (m_bMine[e]) {
			m_bGameOver = true;
		} else {
			// The game is won when the only covered faces left are the mines: with 80 faces and 10
			// mines, the 70th safe opening leaves 10 covered.
			int closed = 0;
			for (int f=0; f<m_bOpen.length; f++)
				if (!m_bOpen[f])
					closed++;
			if (closed == m_numMines) {
				m_bGameOver = true;
				PsDebug.message(PsConfig.getMessage(58019)+" "+m_numMines+" "+PsConfig.getMessage(58020)+" "
					+m_bOpen.length+" "+PsConfig.getMessage(58021)+" "+(System.currentTimeMillis()-m_startTime)/1000+" "
					+PsConfig.getMessage(58022));
			}
		}
		updateColors();
	}
	/** Mark a covered face as a supposed mine, or unmark it. */
	public void mark(int e) {
		// Only covered faces can be marked, and only while the game runs; a second mark removes
		// the first.
		if (m_bGameOver || m_bOpen[e])
			return;
		if (m_elementSet.hasTagElement(e, 1))
			m_elementSet.clearTagElement(e, 1);
		else
			m_elementSet.setTagElement(e, 1);
	}
	/**
	 * Colour the faces: covered grey, opened from white (no mined neighbour) to red by the count;
	 * when the game is over the mines are black, the one opened red.
	 */
	protected void updateColors() {
		// Covered faces are grey. Opened faces use hue 60 minus 10 per mined neighbour and
		// saturation 40 per neighbour, capped at 255: a count of 0 gives saturation 0, white, and
		// a count of 3 gives hue 30 and saturation 120.
		Color[] col = m_elementSet.getElementColors();
		for (int e=0; e<m_bOpen.length; e++) {
			// After the game ends every mine is shown, and the one that was opened is red.
			if (m_bMine[e] && m_bGameOver)
				col[e] = m_bOpen[e] ? Color.red : Color.black;
			else if (!m_bOpen[e])
				col[e] = COVERED;
			else
				col[e] = PdColor.hsv2rgb(60-10*m_count[e], Math.min(255, 40*m_count[e]), 255);
		}
	}

	/** A click on a face of the surface opens it, with shift it marks it. */
	public void pickInitial(PvPickEvent pos) {
		// Ignores picks on other geometries, picks off any face, and picks before a game exists.
		if (pos.getGeometry() != m_elementSet || pos.getElementInd() < 0 || m_bOpen == null)
			return;
		// The shift state comes from the AWT event that is being dispatched.
		AWTEvent ev = EventQueue.getCurrentEvent();
		if (ev instanceof InputEvent && ((InputEvent)ev).isShiftDown())
			mark(pos.getElementInd());
		else
			open(pos.getElementInd());
		// Notifies the workshop's listeners after the move.
		update(this);
	}
	/** Not used. */
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {}
	/** Not used. */
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {}
	/** Not used. */
	public void pickDisplay(PvPickEvent pos) {}
	/** Not used. */
	public void dragDisplay(PvPickEvent pos) {}
	/** Not used. */
	public void dragInitial(PvPickEvent pos) {}
	/** Not used. */
	public void markVertices(PvPickEvent pos) {}
	/** Not used. */
	public void unmarkVertices(PvPickEvent pos) {}
	/** Not used. */
	public void selectGeometry(PgGeometryIf geom) {}
}
