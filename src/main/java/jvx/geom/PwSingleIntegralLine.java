/*
 * Traces one integral line of a chosen vector field across a triangulated element set, starting
 * from a point the user picks in a display. Picks and drags record the start element and
 * barycentric coordinates. recompute then calls computeIntegralLine with the current field index,
 * step count, step size, first-order flag and direction mode. computeIntegralLine picks a
 * Runge-Kutta solver by how the field is stored and fills a single reused polygon. That polygon is
 * added to the display once. setGeometry hides elements and shows edges while the workshop is
 * active, remembering what it changed so that removeGeometry can restore it.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

public class PwSingleIntegralLine extends PjWorkshop implements PvPickListenerIf {


	/**
	 * One-based in the UI: value k selects vector field k-1, and 0 is used when the element set
	 * has no vector fields.
	 */
	protected PuInteger										m_vfIndex;
	protected PuDouble										m_stepsize;
	protected PuInteger										m_numSteps;
	/**
	 * Passed to the solver as its first-order switch.
	 */
	protected boolean												m_bFast						=false;
	
	/**
	 * The one line shown; recompute passes it back into computeIntegralLine, so the same polygon
	 * is refilled rather than replaced.
	 */
	protected PgPolygon									m_line 						=null;
	protected PgElementSet							m_elemset						=null;
	/**
	 * Record which display settings setGeometry changed, so removeGeometry undoes only those.
	 */
	protected boolean										m_bSwitchedElementsOff=false;
	protected boolean										m_bSwitchedEdgesOn		=false;
	protected int												m_elemIndex				=0;
	/**
	 * Start point of the line; while null, recompute draws nothing.
	 */
	protected PdBary										m_bary						=null;
	/**
	 * Only affects vertex-based fields, where it selects the direction-ignoring solver.
	 */
	protected boolean										m_bIgnoreDir			=false;

	/**
	 * Also clears the start point, so no line reappears on recompute until a new pick is made.
	 */
	public void removeIntegralLine() {
		if (m_line != null) {
			if (m_display != null) {
				m_display.removeGeometry(m_line);
				m_display.update(null);
			}
			m_line = null;
			m_bary = null;			
		}
	}

	public void setFast(boolean bFast) {
		m_bFast = bFast;
	}

	public boolean getFast() {
		return m_bFast;
	}

	/**
	 * Stores the mode and redraws the line with it.
	 */
	public void setIgnoreDirection(boolean bIgnoreDir) {
		m_bIgnoreDir = bIgnoreDir;
		update(this);
		recompute();
	}

	public boolean getIgnoreDirection() {
		return m_bIgnoreDir;
	}

	/**
	 * A null event is accepted without work. A change of the element set re-bounds the field
	 * selector before redrawing. A change of any of the three parameters only redraws. Other
	 * events return false.
	 */
	public boolean update(Object event) {
		if (event == null) {
			return true;
		}
		else if (event == m_elemset) {
			// update numbers of vector field
			int nNumVf = m_elemset.getNumVectorFields();
			if (nNumVf > 0) {
				// Selectable range becomes 1 to the number of fields; e.g. with 3 fields the
				// values 1..3 map to indices 0..2.
				m_vfIndex.setBounds(1, nNumVf, 1, 2);
				m_vfIndex.update(m_vfIndex);
			} else {
				// With no fields the selector is pinned to 0, and recompute then skips drawing
				// because it requires at least one field.
				m_vfIndex.setBounds(0, 0, 1, 2);
				m_vfIndex.setValue(0);
				m_vfIndex.update(m_vfIndex);			
			}
			recompute();
			return super.update(null);
		}
		else if (event == m_vfIndex || event == m_numSteps || event == m_stepsize) {
			recompute();
			return super.update(this);
		}
		return false;
	}

	/**
	 * Same as the full variant with direction handling turned on, that is with bIgnoreDirection
	 * false.
	 */
	public PgPolygon computeIntegralLine(
										PgElementSet esa, int index, int nElemIndex,
										PdBary bary, int nLength, 
										double dStepsize,	boolean bFast,
										PgPolygon line) {
		return computeIntegralLine(esa,index,nElemIndex,bary,nLength,dStepsize,bFast,line,false);
	}

	/**
	 * Dragging moves the start point, so the line follows the pointer.
	 */
	public void dragInitial(PvPickEvent e) {
		pickInitial(e);
	}

	/**
	 * Returns null without computing when any input is unusable: no element set, a field index
	 * outside 0..fields-1, an element index at or beyond the element count, coordinates that are
	 * not three barycentric values, a negative step count or a step size that is not positive.
	 * Otherwise the line passed in is refilled, or a new one is created, and returned.
	 */
	public PgPolygon computeIntegralLine(
										PgElementSet esa, int index, int nElemIndex,
										PdBary bary, int nLength, 
										double dStepsize,	boolean bFast,
										PgPolygon line,
										boolean bIgnoreDirection) {
		if (esa == null)
			return null;
		int nNumVf = esa.getNumVectorFields();
		if (nNumVf <= index)
			return null;
		if (index < 0)
			return null;
		int numEl = esa.getNumElements();
		if (numEl <= nElemIndex)
			return null;
		if ((bary == null) || (bary.getSize() != 3))
			return null;

		if (nLength < 0)
			return null;
		if (dStepsize <= 0)
			return null;
		
		if (line == null) {
			line = new PgPolygon(esa.getDimOfVertices());
			// A new line gets the vertex dimension of the element set and a name made unique by
			// the current object count.
			line.setName(PsConfig.getMessage(45047)+"["+PsObject.getNumObjects()+"]");			
		}
		// we determine upfront which type of Runge-Kutta solver we want to use
		PgVectorField vf = esa.getVectorField(index);
		PnGeodesicRK IRK;
		// 0: vector field based on vertices
		if (vf.getBasedOn() == 0) {
			if (bIgnoreDirection) {
				IRK = new PnVertexRKIgnoreDirection(esa);
				((PnVertexRKIgnoreDirection) IRK).setVectorField(vf);				
			} else {
				IRK = new PnVertexRK(esa);
				((PnVertexRK) IRK).setVectorField(vf);
			}
		} else {
			IRK = new PnElementRK(esa);
			((PnElementRK) IRK).setVectorField(vf);
		}
		// The solver writes its path into this polygon-on-surface object, which is then converted
		// into the output polygon.
		PgPolygonOnElementSet IPS = new PgPolygonOnElementSet(esa);
		IRK.setFirstOrder(bFast); 
		IRK.solve(IPS,nElemIndex,bary,dStepsize, nLength);
		IPS.getPolygon(line);
		return line;
	}
	public void setNumSteps(int numSteps) {
		m_numSteps.setValue(numSteps);
	}
	public int getNumSteps() {
		return m_numSteps.getValue();
	}
	public void dragVertex(PgGeometryIf geom, int index, PdVector p){}
	public void setStepSize(double stepSize) {
		m_stepsize.setValue(stepSize);
	}
	public double getStepSize() {
		return m_stepsize.getValue();
	}
	public void unmarkVertices(PvPickEvent e) {}
	public void pickInitial(PvPickEvent e) {
		// Picks on any geometry other than the one being worked on are ignored.
		if (e.getGeometry() != m_geom)
			return;
		m_bary = PdBary.copyNew(e.getBary());
		m_elemIndex = e.getElementInd();
		recompute();
	}
	public void cancel() {
		// The line is removed before the superclass cancel runs.
		removeIntegralLine();
		super.cancel();
	}
	public void markVertices(PvPickEvent e){}
	
	public void close() {
		// The line is removed while the display is still set, so it leaves that display;
		// setDisplay(null) then drops the pick listener.
		removeIntegralLine();
		setDisplay(null);
		super.close();
	}
	/**
	 * The pick listener moves from the old display to the new one, and an existing line is added
	 * to the new display so it stays visible.
	 */
	public void setDisplay(PvDisplayIf display) {
		if (m_display != null)
			m_display.removePickListener(this);
		super.setDisplay(display);
		if (m_display != null)
			m_display.addPickListener(this);
		if ((m_display != null)&&(m_line != null))
			m_display.addGeometry(m_line);
	}


	public PwSingleIntegralLine() {
		super(PsConfig.getMessage(51027));  // Title in the window
		// Non-modal, so the user can keep picking start points in the display while the dialog is
		// open.
		setModal(false);
		// The three controls are created with this workshop as their parent.
		m_vfIndex			= new PuInteger(PsConfig.getMessage(54096), this);
		m_stepsize		= new PuDouble(PsConfig.getMessage(54097), this);
		m_numSteps		= new PuInteger(PsConfig.getMessage(54098), this);
		if (getClass() == PwSingleIntegralLine.class) {
			init();
		}
	}

	public void selectGeometry(PgGeometryIf geom) {
	}

	/**
	 * A null geometry is rejected by the instanceof test. A mesh whose elements are not triangles
	 * is refused with a warning and leaves the current geometry in place.
	 */
	public void setGeometry(PgGeometry geom) {
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Geometry is no element set");
			return;
		}
		PgElementSet newGeom = (PgElementSet) geom;
		if ((newGeom != null) && (newGeom.getDimOfElements() != 3)) {
			PsDebug.warning("Geometry is not triangulated - aborted.");
			return;
		}
		if (m_elemset != null) {
			// Restores the previous geometry's display settings before switching.
			removeGeometry();
		}
		super.setGeometry(newGeom);
		m_elemset = newGeom;
		if (m_elemset != null) {
			// Registering as an update listener lets changes to the element set arrive in
			// update(m_elemset).
			m_elemset.addUpdateListener(this);
			// Elements are hidden and edges are shown so the line is visible on the mesh; each
			// flag records a change that removeGeometry must undo.
			if (m_elemset.isShowingElements()) {
				m_bSwitchedElementsOff = true;
				m_elemset.showElements(false);
			}
			if (!m_elemset.isShowingEdges()) {
				m_bSwitchedEdgesOn = true;
				m_elemset.showEdges(true);
			}
			update(m_elemset);
		}
	}

	public void setVectorFieldIndex(int index) {
		// Converts the zero-based index to the selector's one-based value; e.g. index 0 is stored
		// as 1.
		m_vfIndex.setValue(index + 1);
		update(this);
	}

	public int getVectorFieldIndex() {
		return m_vfIndex.getValue() - 1;
	}

	public void dragDisplay(PvPickEvent e) {}
	public void pickDisplay(PvPickEvent e) {}

	/**
	 * The field selector starts at 0..0 and is widened from the element set if one is present. The
	 * step size defaults to 0.4 within 0.001..1.0, and the step count to 20 within 1..1000.
	 */
	public void init() {
		m_vfIndex.setDefBounds(0, 0, 1, 2);
		m_vfIndex.setDefValue(0);
		m_vfIndex.init();
		if (m_elemset != null) {
			update(m_elemset);
		}
		m_stepsize.setDefBounds(0.001, 1.0, 0.01, 0.1);
		m_stepsize.setDefValue(0.4);
		m_stepsize.init();
		m_numSteps.setDefBounds(1, 1000, 1, 25);
		m_numSteps.setDefValue(20);
		m_numSteps.init();
		removeIntegralLine();		
	}
	
	/**
	 * Needs a current element set, since it is dereferenced. The flags are reset so the next
	 * geometry starts without stale restore actions.
	 */
	public void removeGeometry() {
		// restore the previous display of elements and edges
		m_elemset.removeUpdateListener(this);
		if (m_bSwitchedElementsOff) {
			m_elemset.showElements(true);
			m_elemset.update(null);
		}
		if (m_bSwitchedEdgesOn) {
			m_elemset.showEdges(false);
			m_elemset.update(null);
		}
		m_bSwitchedElementsOff = false;
		m_bSwitchedEdgesOn = false;
		super.removeGeometry();
	}

	public PgPolygon getIntegralLine() {
		return m_line;
	}

	/**
	 * Draws only when there is a geometry with at least one vector field and a picked start point.
	 */
	private void recompute() {
		boolean bExists = (m_line != null);
		if (	(m_elemset != null)
					&& (m_elemset.getNumVectorFields() > 0)
					&& (m_bary != null)) {
			PgPolygon line = computeIntegralLine(m_elemset, m_vfIndex.getValue()-1, m_elemIndex, m_bary,
																m_numSteps.getValue(), m_stepsize.getValue(), m_bFast, m_line,
																m_bIgnoreDir);
			// A start point outside the geometry, e.g. after a smaller one is set, drops the line.
			if (line == null) {
				removeIntegralLine();
				return;
			}
			m_line = line;
			// Only a newly created line is added to the display; a refilled one only needs its
			// update.
			if ((!bExists)&&(m_display != null))
				m_display.addGeometry(m_line);
			m_line.update(null);			
		}
	}

	public void pickVertex(PgGeometryIf geom, int index, PdVector p){}

}
