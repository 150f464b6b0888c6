package jvx.geom;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** Interface panel of the boundary workshop.
 */

public class PwBoundary_IP extends PjWorkshop_IP implements ItemListener {
	
	/** Reference to source PwBoundary.
   */
    protected PwBoundary 	m_pwBoundary;

    /** Dialog to set the corner Threshold angle */
    protected PuDouble 		m_cornerAngle;

    /** Flag whether boundary constraints should be calculated automatically */
    protected Checkbox 		m_cMakeConstraints;
	
    /** Panel holding the tolerance inspectors of the workshop. */
    protected PsPanel	 	m_pTolerance;

/** Number of standard buttons in this interface. */
protected int getDialogButtons() {
	return 5;
}

/**
 * Constructor.
 */
public PwBoundary_IP() 
{
	super();
	// Same rule as the base panels: init runs only for this exact class.
	if (getClass() == PwBoundary_IP.class) init();
}


/** Handle item events from interface.
 */
public void itemStateChanged(ItemEvent e) {
	if (e.getSource() == m_cMakeConstraints) {
		m_pwBoundary.setEnabledMakeConstraints(m_cMakeConstraints.getState());
	}
}
/** Notify about activated interface.
 * Set Texts.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_pwBoundary = (PwBoundary)parent;
	setTitle(PsConfig.getMessage(54050));
	PgElementSet geom = (PgElementSet)m_pwBoundary.getGeometry();
	// Marks are cleared before re-marking, so only the corners for the current angle stay marked.
	// m_cornerAngle is created in init, which runs before setParent.
	PwCleanMesh.removeMarks(geom);
	PwCleanMesh.markCornerVertices(geom,m_cornerAngle.getValue());
	// The tolerance inspectors belong to the workshop, so they can only be added once the parent
	// is known.
	m_pTolerance.add(	m_pwBoundary.m_lineTol.newInspector("_IP"));
	m_pTolerance.add(	m_pwBoundary.m_planeTol.newInspector("_IP"));
	validate();
}

public String getNotice() {
	return PsConfig.getMessage(58024);
}

public java.awt.Dimension getDialogSize() {
	return new Dimension(400, 350);
}

/** Trace of objects updated.
 * Set new Corners in case I changed cornerAngle.
 */
public boolean update(Object source) {
	if (m_pwBoundary == null)
		return false;
	if (m_pwBoundary == source) {
		// The checkbox is set only when it differs from the workshop flag.
		if (m_cMakeConstraints.getState() != m_pwBoundary.isEnabledMakeConstraints())
			m_cMakeConstraints.setState(m_pwBoundary.isEnabledMakeConstraints());
		return super.update(source);
	} else { 
		// A new corner angle re-marks the corners, and the workshop is told so that its listeners
		// redraw.
		if (source == m_cornerAngle) {
			PgElementSet geom = (PgElementSet)m_pwBoundary.getGeometry();
			PwCleanMesh.removeMarks(geom);
			PwCleanMesh.markCornerVertices(geom,m_cornerAngle.getValue());
			// inform listeners about change of geometry.
			return m_pwBoundary.update(m_pwBoundary);
		} else {
			return super.update(source);
		}		
	}
}
/** Setup a local GUI.
 */
public void init() {
	super.init();
	m_cornerAngle = new PuDouble(PsConfig.getMessage(54047), this);
	// Default corner angle is 120, with bounds 0 to 200.
	m_cornerAngle.setDefValue(120);
	m_cornerAngle.setDefBounds(0,200,1,10);
	m_cornerAngle.init();		
	add(m_cornerAngle.getInfoPanel());
	Panel pCheck = new Panel(new GridLayout(1, 1));
	// Starts checked, matching the flag that the workshop sets to true in its init.
	m_cMakeConstraints = new Checkbox(PsConfig.getMessage(54048), true);
	m_cMakeConstraints.addItemListener(this);
	pCheck.add(m_cMakeConstraints);
	add(pCheck);
	m_pTolerance = new PsPanel();
	m_pTolerance.addSubTitle(PsConfig.getMessage(54049));
	add(m_pTolerance);
}
}
