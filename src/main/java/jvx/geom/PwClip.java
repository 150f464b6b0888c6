/*
 * Clips a saved element set along the level set of a function of x, y and z. Changes of the
 * function or the level come in through update, which sets the level bounds to the function's
 * range and calls intersectWithFunction. That method restores the saved geometry, finds the edges
 * where f minus level changes sign, splits the elements there and collects the resulting chords
 * into m_polygonSet. splitFunctionIntersectedGeometry then separates the two sides by the sign of
 * each element.
 */
package jvx.geom;

import java.util.TreeMap;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.vecmath.PiVector;

/**
 * Clips an element set at the level set f = level of a function f(x, y, z). The saved geometry
 * is split along the level curve, which is kept in m_polygonSet; the part where f is above the
 * level can be moved out into an element set of its own.
 */
public class PwClip extends PwIntersectElementSet {
	/** The function f of x, y and z. */
	protected PuFunction	m_function;
	/** The level of f where the geometry is cut. */
	protected PuDouble		m_level;

	/** Constructor; clips at z = 0. */
	public PwClip() {
		setName(PsConfig.getMessage(51015));
		m_function = new PuFunction(3, 1);
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(51074));
		// The default function is z, so the geometry is cut by a horizontal plane.
		m_function.setExpression("z", 0);
		m_level = new PuDouble(PsConfig.getMessage(54059), this);
		if (getClass() == PwClip.class)
			init();
	}
	/** A new function sets the bounds of the level to its range; both cut the geometry again. */
	public boolean update(Object event) {
		if (event != m_function && event != m_level)
			return super.update(event);
		if (event == m_function && m_geomSave != null) {
			PgElementSet save = (PgElementSet)m_geomSave;
			// Range of f over the saved vertices. For a range of -1 to 1 the slider steps are 0.02
			// and 0.2, and the current level is clamped into the range. min stays above max only
			// when there are no vertices.
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int i=0; i<save.getNumVertices(); i++) {
				double f = m_function.eval(0, save.getVertex(i).m_data);
				min = Math.min(min, f);
				max = Math.max(max, f);
			}
			if (min <= max) {
				m_level.setBounds(min, max, (max-min)/100, (max-min)/10);
				m_level.setValue(Math.min(max, Math.max(min, m_level.getValue())));
			}
		}
		// A change of either the function or the level recomputes the cut.
		if (m_geom != null) {
			intersectWithFunction();
			m_geom.update(m_geom);
		}
		return true;
	}
	/**
	 * Restore the saved geometry and split its elements along the level set, also cutting it
	 * open there if m_bFractionize[0] is set; the level curve goes to m_polygonSet.
	 */
	public void intersectWithFunction() {
		PgElementSet geom = (PgElementSet)m_geom;
		// The geometry is restored first so that cuts do not pile up on earlier ones.
		geom.copy(m_geomSave);
		double[] g = values(geom);
		TreeMap cut = new TreeMap();
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] el = geom.getElement(e).m_data;
			for (int k=0; k<el.length; k++) {
				// The endpoints are ordered so that an edge shared by two elements gives the same
				// key from both.
				int a = Math.min(el[k], el[(k+1)%el.length]), b = Math.max(el[k], el[(k+1)%el.length]);
				// A vertex exactly on the level counts as below. The value stored is where the
				// linear interpolant of g vanishes, measured from a: g[a]=1 and g[b]=-3 give 0.25.
				// The denominator is never zero because the signs differ.
				if (g[a] > 0. != g[b] > 0.)
					cut.put(PgElementSet.edgeKey(a, b), new double[] {g[a]/(g[a]-g[b])});
			}
		}
		Vector chords = splitElements(geom, cut);
		m_polygonSet.setNumPolygons(0);
		// The chords are index vectors into the split geometry, so the polygon set takes the same
		// vertices.
		m_polygonSet.setVertices(geom.getVertices());
		for (int k=0; k<chords.size(); k++)
			m_polygonSet.addPolygon((PiVector)chords.elementAt(k));
		PwCleanMesh.joinPolygons(m_polygonSet);
		if (m_bFractionize[0])
			cutAlong(geom, chords);
	}
	/**
	 * Move the elements where f is above the level out of the geometry.
	 * @return the moved elements as a new element set, null if none or all elements would move.
	 */
	public PgElementSet splitFunctionIntersectedGeometry() {
		PgElementSet geom = (PgElementSet)m_geom;
		double[] g = values(geom);
		boolean[] above = new boolean[geom.getNumElements()];
		int numPositive = 0;
		for (int e=0; e<above.length; e++) {
			int[] el = geom.getElement(e).m_data;
			double sum = 0.;
			// The sum of the vertex values decides the side, because after the split the vertices
			// on the curve are near zero: a triangle with values 0, 0 and 0.5 lies above.
			for (int k=0; k<el.length; k++)
				sum += g[el[k]];
			above[e] = sum > 0.;
			if (above[e])
				numPositive++;
		}
		// If no element or every element lies above, there is nothing to separate.
		if (numPositive == 0 || numPositive == above.length)
			return null;
		PgElementSet positive = (PgElementSet)geom.clone();
		// Each element gets tag 2 in the set that must lose it: the elements above in geom, the
		// others in positive.
		for (int e=0; e<above.length; e++)
			(above[e] ? geom : positive).setTagElement(e, 2);
		PgElementSet[] part = {geom, positive};
		for (int i=0; i<2; i++) {
			part[i].removeMarkedElements();
			part[i].removeUnusedVertices();
			part[i].makeNeighbour();
		}
		return positive;
	}
	/** Get f - level at the vertices. */
	private double[] values(PgElementSet geom) {
		double level = m_level.getValue();
		double[] g = new double[geom.getNumVertices()];
		for (int i=0; i<g.length; i++)
			g[i] = m_function.eval(0, geom.getVertex(i).m_data)-level;
		return g;
	}
}
