/*
 * Keeps the parameter rectangle and the grid size as slider numbers owned by this object, and maps
 * grid indices to parameters for whatever samples a surface on the grid. setSize and setDiscr set
 * both default and current value, so init returns to the last such call, while setMaxSize only
 * moves the slider ranges.
 */
package jvx.surface;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsObject;

/**
 * Rectangle of parameters [uMin,uMax]x[vMin,vMax] and its discretisation in u- and v-lines.
 * Bounds and numbers of lines are sliders; a change in their panels (PgDomainDescr_IP)
 * updates the parent of the domain.
 */
public class PgDomainDescr extends PsObject {
	protected PuDouble	m_uMin, m_uMax, m_vMin, m_vMax;
	protected PuInteger	m_numU, m_numV;

	/** Create the domain of a function of numVariables variables, the rectangle holding two: the unit square with 10x10 lines. */
	public PgDomainDescr(int numVariables) {
		m_uMin = new PuDouble(PsConfig.getMessage(54000)+" u", this);
		m_uMax = new PuDouble(PsConfig.getMessage(54001)+" u", this);
		m_vMin = new PuDouble(PsConfig.getMessage(54000)+" v", this);
		m_vMax = new PuDouble(PsConfig.getMessage(54001)+" v", this);
		m_numU = new PuInteger(PsConfig.getMessage(54289), this);
		m_numV = new PuInteger(PsConfig.getMessage(54290), this);
		// Line counts stay at least 2, which eval needs as it divides by the count minus one.
		m_numU.setDefBounds(2, 100, 1, 10);
		m_numV.setDefBounds(2, 100, 1, 10);
		// The unit square with 10 lines each way gives a grid step of 1/9.
		setSize(0., 0., 1., 1.);
		setDiscr(10, 10);
	}
	/** Reset bounds and numbers of lines to the values last given by setSize and setDiscr. */
	public void init() {
		// Each slider goes back to its default value.
		m_uMin.init();
		m_uMax.init();
		m_vMin.init();
		m_vMax.init();
		m_numU.init();
		m_numV.init();
	}
	/** Set the range within which the sliders move the bounds. */
	public void setMaxSize(double uMin, double vMin, double uMax, double vMax) {
		// Both bounds of a direction share one range, so each can slide across all of it; nothing
		// keeps uMin below uMax.
		m_uMin.setDefBounds(uMin, uMax, 0.1, 1.);
		m_uMax.setDefBounds(uMin, uMax, 0.1, 1.);
		m_vMin.setDefBounds(vMin, vMax, 0.1, 1.);
		m_vMax.setDefBounds(vMin, vMax, 0.1, 1.);
	}
	/** Set the rectangle, also as its default. */
	public void setSize(double uMin, double vMin, double uMax, double vMax) {
		// Defaults first, so a later init returns to these values.
		m_uMin.setDefValue(uMin);
		m_uMax.setDefValue(uMax);
		m_vMin.setDefValue(vMin);
		m_vMax.setDefValue(vMax);
		m_uMin.setValue(uMin);
		m_uMax.setValue(uMax);
		m_vMin.setValue(vMin);
		m_vMax.setValue(vMax);
	}
	/** Set the numbers of u- and v-lines, also as their default. */
	public void setDiscr(int numU, int numV) {
		m_numU.setDefValue(numU);
		m_numV.setDefValue(numV);
		m_numU.setValue(numU);
		m_numV.setValue(numV);
	}
	/** Get the number of u-lines, the grid points along u. */
	public int getNumULines() {
		return m_numU.getValue();
	}
	/** Get the number of v-lines, the grid points along v. */
	public int getNumVLines() {
		return m_numV.getValue();
	}
	/** Write the parameters of grid point (i, j) into p. */
	public void eval(double[] p, int i, int j) {
		// Point i lies i/(numU-1) of the way from uMin to uMax: on [0,1] with 10 lines, i=3 gives
		// 3/9, about 0.333; i=0 and i=numU-1 give the bounds themselves.
		p[0] = m_uMin.getValue()+i*(m_uMax.getValue()-m_uMin.getValue())/(getNumULines()-1);
		p[1] = m_vMin.getValue()+j*(m_vMax.getValue()-m_vMin.getValue())/(getNumVLines()-1);
	}
}
