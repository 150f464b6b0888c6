/*
 * Traces integral lines of a vector field on a triangulated element set and gathers them in a
 * polygon set. update keeps the 1-based field index within the number of fields of the geometry.
 * compute picks a solver for the field, traces from the centre of every n-th element forward and
 * optionally backward, trims each part with limit, counts it in the elements it passes with count,
 * and joins both parts into one polygon. m_numLinesInElement is shared state that later seeds
 * read, so the order of the seeds changes which lines survive the limit.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;

import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
 * Workshop that traces integral lines of a vector field on a triangulated element set from the
 * centre of every n-th element, forward or in both directions, and shows them as a polygon set.
 * With the limit on, a line ends where it reaches an element that already holds the given number
 * of lines, and no line starts there.
 */
public class PwIntegralLines extends PjWorkshop {
	protected PgElementSet	m_elemset;
	/**
	 * 1-based index of the vector field, 0 when the geometry has none.
	 */
	protected PuInteger		m_vfIndex;
	protected PuDouble		m_stepsize;
	protected PuInteger		m_numSteps;
	/**
	 * Stride between seed elements.
	 */
	protected PuInteger		m_nthElement;
	/**
	 * Highest number of lines per element while the limit is on.
	 */
	protected PuInteger		m_maxLines;
	protected boolean		m_bFast;
	protected boolean		m_bIgnoreDir;
	protected boolean		m_bBothDirections;
	protected boolean		m_bLimit;
	/** The lines, one polygon each. */
	protected PgPolygonSet	m_lines;
	/** Number of lines through each element after compute. */
	protected int[]			m_numLinesInElement;

	/** Constructor. */
	public PwIntegralLines() {
		super(PsConfig.getMessage(51046));
		setModal(false);
		m_vfIndex		= new PuInteger(PsConfig.getMessage(54096), this);
		m_stepsize		= new PuDouble(PsConfig.getMessage(54097), this);
		m_numSteps		= new PuInteger(PsConfig.getMessage(54098), this);
		m_nthElement	= new PuInteger(PsConfig.getMessage(54099), this);
		m_maxLines		= new PuInteger(PsConfig.getMessage(54300), this);
		m_lines = new PgPolygonSet(3);
		m_lines.setName(PsConfig.getMessage(54227));
		if (getClass() == PwIntegralLines.class)
			init();
	}
	/** Set the parameters to their defaults. */
	public void init() {
		super.init();
		// These bounds hold only until update sets them from the number of fields.
		m_vfIndex.setDefBounds(0, 0, 1, 2);
		m_vfIndex.setDefValue(0);
		m_vfIndex.init();
		m_stepsize.setDefBounds(0.001, 1.0, 0.01, 0.1);
		m_stepsize.setDefValue(0.4);
		m_stepsize.init();
		m_numSteps.setDefBounds(1, 1000, 1, 25);
		m_numSteps.setDefValue(20);
		m_numSteps.init();
		m_nthElement.setDefBounds(1, 100, 1, 10);
		m_nthElement.setDefValue(10);
		m_nthElement.init();
		m_maxLines.setDefBounds(1, 20, 1, 5);
		m_maxLines.setDefValue(1);
		m_maxLines.init();
		if (m_elemset != null)
			update(m_elemset);
	}
	/** Take a triangulated element set; others are rejected. */
	public void setGeometry(PgElementSet geom) {
		// A set that is not triangulated is rejected, and the previous geometry stays.
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Geometry is not triangulated - aborted.");
			return;
		}
		// The listener moves from the old set to the new one.
		if (m_elemset != null)
			m_elemset.removeUpdateListener(this);
		super.setGeometry(geom);
		m_elemset = geom;
		m_elemset.addUpdateListener(this);
		update(m_elemset);
	}
	/** Set Euler steps instead of Runge-Kutta steps. */
	public void setFast(boolean flag) { m_bFast = flag; }
	/** Read the field as line field whose sign follows the direction of travel. */
	public void setIgnoreDirection(boolean flag) { m_bIgnoreDir = flag; }
	/** Trace each line forward and backward. */
	public void setBothDirections(boolean flag) { m_bBothDirections = flag; }
	/** Limit the number of lines per element. */
	public void setLimit(boolean flag) { m_bLimit = flag; }

	/** A change of the geometry bounds the field index by the number of fields, 1-based. */
	public boolean update(Object event) {
		if (event == m_elemset && event != null) {
			int num = m_elemset.getNumVectorFields();
			// With 3 fields the bounds become 1 to 3, and a value of 0 becomes 1. With none, both
			// the bounds and the value are 0, and compute returns at once.
			m_vfIndex.setBounds(num > 0 ? 1 : 0, num, 1, 2);
			if (m_vfIndex.getValue() < 1 || m_vfIndex.getValue() > num)
				m_vfIndex.setValue(num > 0 ? 1 : 0);
			return super.update(null);
		}
		return super.update(event);
	}
	/** Trace the lines and show them. */
	public void compute() {
		// Cleared before the checks, so old lines vanish even when nothing can be traced.
		m_lines.setNumPolygons(0);
		m_lines.setNumVertices(0);
		int vf = m_vfIndex.getValue()-1;
		if (m_elemset == null || vf < 0 || vf >= m_elemset.getNumVectorFields())
			return;
		PgVectorField field = m_elemset.getVectorField(vf);
		PnGeodesicRK rk;
		// A field whose getBasedOn() returns 1 is traced by PnElementRK; all others use a vertex
		// solver, which can ignore the direction of the field.
		if (field.getBasedOn() == 1)
			rk = new PnElementRK(m_elemset);
		else if (m_bIgnoreDir)
			rk = new PnVertexRKIgnoreDirection(m_elemset);
		else
			rk = new PnVertexRK(m_elemset);
		rk.setVectorField(field);
		rk.setFirstOrder(m_bFast);
		int numElements = m_elemset.getNumElements();
		m_numLinesInElement = new int[numElements];
		// Barycentric centre of the seed element.
		PdBary centre = new PdBary(1./3., 1./3., 1./3.);
		PgPolygonOnElementSet forward = new PgPolygonOnElementSet(m_elemset);
		PgPolygonOnElementSet backward = new PgPolygonOnElementSet(m_elemset);
		PgPolygon line = new PgPolygon(m_elemset.getDimOfVertices());
		// With 25 elements and stride 10, the seeds are elements 0, 10 and 20.
		for (int e=0; e<numElements; e+=m_nthElement.getValue()) {
			// A seed in an element that is already full starts no line.
			if (m_bLimit && m_numLinesInElement[e] >= m_maxLines.getValue())
				continue;
			rk.solve(forward, e, centre, m_stepsize.getValue(), m_numSteps.getValue());
			int numFwd = limit(forward);
			int numBwd = 0;
			if (m_bBothDirections) {
				// A negative step traces the field backwards.
				rk.solve(backward, e, centre, -m_stepsize.getValue(), m_numSteps.getValue());
				numBwd = limit(backward);
			}
			// One polygon from the end of the backward part through the centre to the end of the
			// forward part.
			boolean[] seen = new boolean[numElements];
			count(forward, numFwd, seen);
			count(backward, numBwd, seen);
			PgPolygonOnElementSet poly = new PgPolygonOnElementSet(m_elemset);
			// The backward part runs in reverse and stops before index 0, the seed, which the
			// forward part already holds at its index 0.
			for (int i=numBwd-1; i>0; i--)
				poly.addVertex(backward.getElemInd(i), backward.getBary(i));
			for (int i=0; i<numFwd; i++)
				poly.addVertex(forward.getElemInd(i), forward.getBary(i));
			poly.getPolygon(line);
			// A line of fewer than two points draws nothing.
			if (line.getNumVertices() < 2)
				continue;
			PiVector ind = new PiVector(line.getNumVertices());
			for (int i=0; i<line.getNumVertices(); i++)
				ind.m_data[i] = m_lines.addVertex(line.getVertex(i));
			m_lines.addPolygon(ind);
		}
		if (m_display != null)
			m_display.addGeometry(m_lines);
		m_lines.update(m_lines);
	}
	/**
	 * Get the number of vertices of a line up to the point where it enters an element that holds
	 * the most lines allowed, all of them without limit.
	 */
	private int limit(PgPolygonOnElementSet poly) {
		int n = poly.getNumVertices();
		if (!m_bLimit)
			return n;
		// The start element is skipped so the line can leave its own seed. The point of entry is
		// kept: if the element at index 5 is full, 6 vertices remain.
		for (int i=1; i<n; i++)
			if (poly.getElemInd(i) != poly.getElemInd(0) && m_numLinesInElement[poly.getElemInd(i)] >= m_maxLines.getValue())
				return i+1;
		return n;
	}
	/**
	 * Count a line in the elements it runs through and that are not yet seen: the segment from a
	 * vertex to the next lies in the element of the vertex.
	 */
	private void count(PgPolygonOnElementSet poly, int num, boolean[] seen) {
		// A line of n vertices has n-1 segments, each counted in the element of its first vertex;
		// a single vertex counts its own element, and an empty line counts nothing.
		for (int i=0; i<(num > 1 ? num-1 : num); i++)
			if (!seen[poly.getElemInd(i)]) {
				seen[poly.getElemInd(i)] = true;
				m_numLinesInElement[poly.getElemInd(i)]++;
			}
	}
	/** Remove the lines from the display and release the geometry. */
	public void close() {
		// Takes the lines off the display and stops listening to the geometry before the workshop
		// closes.
		if (m_display != null) {
			m_display.removeGeometry(m_lines);
			m_display.update(null);
		}
		if (m_elemset != null)
			m_elemset.removeUpdateListener(this);
		m_elemset = null;
		super.close();
	}
}
