/*
 * Builds the control panel for a mesh simplifier and keeps it in step with the simplifier it is
 * attached to. setParent links the panel to a PwSimplify, and update(parent) copies the
 * simplifier's flags into the checkboxes. It also resets the target element count from the current
 * mesh. Each checkbox toggle is passed straight to the simplifier, with two dependencies kept in
 * both directions. "Force simplify" is usable only while angle or normal checking is on. "Flip
 * edges" is usable only while angle checking is on and the elements are triangles. The button runs
 * an optional edge flip, then simplification down to the chosen element count.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwSimplify_IP extends PjWorkshop_IP
																					 implements ActionListener, ItemListener {
	/**
	 * Assigned only in setParent; every event handler and update dereferences it, so setParent
	 * must run before any checkbox event or button press reaches this panel.
	 */
	protected PwSimplify m_pwSimplify;
	/**
	 * Target number of elements left after simplification; update resets its bounds and default
	 * from the current element count.
	 */
	protected PuInteger		m_remainElements;
	protected Checkbox		m_cCheckNormals;
	protected Checkbox		m_cForceSimplify;
	protected Checkbox		m_cKeepBoundary;
	protected Checkbox		m_cKeepMarkedVertices;
	protected Checkbox		m_cCheckAngles;
	protected Checkbox		m_cFlipEdges;
	protected Button			m_bSimplify;
	protected TextField		m_tNumEl;

	protected int getDialogButtons() {
		return 13;
	}

	/**
	 * init runs only for this exact class, so a subclass can finish its own setup and then call
	 * init itself.
	 */
	public PwSimplify_IP() {
		if (getClass() == PwSimplify_IP.class) {
			init();
		}
	}
	/**
	 * Each branch handles one checkbox and returns, so a toggle never falls through to another
	 * checkbox's logic.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_cKeepBoundary) {
			m_pwSimplify.setEnabledKeepBoundary(m_cKeepBoundary.getState());
			return;
		}
		if (source == m_cKeepMarkedVertices) {
			m_pwSimplify.setEnabledKeepMarkedVertices(m_cKeepMarkedVertices.getState());
			return;
		}
		if (source == m_cCheckNormals) {
			m_pwSimplify.setEnabledCheckNormals(m_cCheckNormals.getState());
			// Forcing is only offered while at least one of the two checks is active; when both
			// are off, force is also cleared in the simplifier, not just greyed out.
			if (	(!m_cCheckAngles.getState()) && (!m_cCheckNormals.getState())	) {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}
			else {
				m_cForceSimplify.setEnabled(true);
			}
			return;
		}
		if (source == m_cForceSimplify) {
			m_pwSimplify.setEnabledForceSimplify(m_cForceSimplify.getState());
			return;
		}
		if (source == m_cCheckAngles) {
			m_pwSimplify.setEnabledCheckAngles(m_cCheckAngles.getState());
			// Turning angle checking off clears and disables edge flipping in both the panel and
			// the simplifier; turning it on re-enables flipping only for triangle meshes, and
			// leaves it unchecked.
			if (!m_cCheckAngles.getState()) {
				m_cFlipEdges.setState(false);
				m_cFlipEdges.setEnabled(false);
				m_pwSimplify.setEnabledFlipEdges(false);
			}
			else {
				// enable only if dimension of elements is 3
				if (m_pwSimplify.m_elementSet.getDimOfElements() == 3) {
					m_cFlipEdges.setEnabled(true);
				}
			}
			// The same force rule as for the normals checkbox, since turning angles off can leave
			// both checks off.
			if (	(!m_cCheckAngles.getState()) && (!m_cCheckNormals.getState())	) {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}
			else {
				m_cForceSimplify.setEnabled(true);
			}
			return;
		}
		if (source == m_cFlipEdges) {
			m_pwSimplify.setEnabledFlipEdges(m_cFlipEdges.getState());
			return;
		}
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast requires the parent to be a PwSimplify. Registering this panel as its
		// m_infoPanel ties the two together in both directions.
		m_pwSimplify = (PwSimplify) parent;
		m_pwSimplify.m_infoPanel = this;
	}
	/**
	 * The notice is two configured messages joined and closed with a period.
	 */
	public String getNotice() {
		return new String(PsConfig.getMessage(58045)+PsConfig.getMessage(58046) + ".");
	}
	public java.awt.Dimension getDialogSize() {
		return new Dimension(400, 400);
	}
	/**
	 * Only an update from the attached simplifier syncs the panel; any other event goes to the
	 * superclass. Checkboxes that the button press disabled are re-enabled here, while flip and
	 * force get the dependency rules re-applied.
	 */
	public boolean update(Object event) {
		if (event == m_pwSimplify) {
			// sync panel with data
			m_cCheckAngles.setEnabled(true);
			m_cCheckNormals.setEnabled(true);
			m_cKeepBoundary.setEnabled(true);
			m_cKeepMarkedVertices.setEnabled(true);
			PsPanel.setState(m_cCheckAngles, m_pwSimplify.isEnabledCheckAngles());
			PsPanel.setState(m_cCheckNormals, m_pwSimplify.isEnabledCheckNormals());
			PsPanel.setState(m_cForceSimplify, m_pwSimplify.isEnabledForceSimplify());
			PsPanel.setState(m_cKeepBoundary, m_pwSimplify.isEnabledKeepBoundary());
			PsPanel.setState(m_cKeepMarkedVertices, m_pwSimplify.isEnabledKeepMarkedVertices());
			// FlipEdges
			// enable only if dimension of elements is 3
			if (	(m_pwSimplify.m_elementSet.getDimOfElements() == 3)
						&& (m_cCheckAngles.getState())
					) {
				m_cFlipEdges.setEnabled(true);
			}
			else {
				m_cFlipEdges.setState(false);
				m_cFlipEdges.setEnabled(false);
				m_pwSimplify.setEnabledFlipEdges(false);
			}
			if (	(!m_cCheckAngles.getState()) && (!m_cCheckNormals.getState())	) {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}
			else {
				m_cForceSimplify.setEnabled(true);
			}
			int numElements = m_pwSimplify.m_elementSet.getNumElements();
			// Bounds run from 2 to the element count, with a step of 1, and the default keeps 80%
			// by integer division; e.g. 1000 elements give range 2..1000, last value 100 and
			// default 800, while 7 elements give default 56/10 = 5.
			m_remainElements.setDefBounds(2, numElements, 1 , numElements/10);
			m_remainElements.setDefValue(8*numElements/10);
			// init is called after the new bounds and default are set, so the control picks up the
			// values for the current mesh.
			m_remainElements.init();
			// Shows the current element count in the read-only field.
			m_tNumEl.setText((new Integer(numElements)).toString());
			return true;
		}
		return super.update(event);
	}
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_bSimplify) {
			// Options are frozen while simplification runs; they come back enabled through update
			// once the simplifier reports back.
			m_cCheckAngles.setEnabled(false);
			m_cCheckNormals.setEnabled(false);
			m_cKeepBoundary.setEnabled(false);
			m_cFlipEdges.setEnabled(false);
			m_cForceSimplify.setEnabled(false);
			m_cKeepMarkedVertices.setEnabled(false);
			// The original background is kept so it can be restored after the red "busy"
			// colouring.
			Color origColor = m_bSimplify.getBackground();
			m_bSimplify.setLabel(PsConfig.getMessage(54329));
			m_bSimplify.setBackground(Color.red);
			m_bSimplify.setEnabled(false);

			// flip edges if demanded
			if (m_cFlipEdges.getState() == true) {
				// Edge flipping runs on the element set before simplification, so simplification
				// works on the flipped mesh.
				m_pwSimplify.m_elementSet.flipEdges();
			}
			m_bSimplify.setLabel(PsConfig.getMessage(54350));
			
			// Simplifies toward the element count chosen in m_remainElements, then updates the
			// simplifier with itself as the event.
			m_pwSimplify.simplify(m_remainElements.getValue());
			m_pwSimplify.update(m_pwSimplify);
			
			// Restores the label given in init, the saved colour and the enabled state.
			m_bSimplify.setLabel(PsConfig.getMessage(54197));
			m_bSimplify.setBackground(origColor);
			m_bSimplify.setEnabled(true);
		}
		else {
			super.actionPerformed(event);
		}
	}
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54187));
		m_tNumEl = addTextField(PsConfig.getMessage(54188), 10);
		// The count field is display only; update fills it in.
		m_tNumEl.setEditable(false);
		m_remainElements = new PuInteger(PsConfig.getMessage(54189), null);
		add(m_remainElements.getInfoPanel());
		// checkbox panel
		PsPanel pan = new PsPanel();
		// A 3 by 2 grid that holds the six checkboxes in the order they are added below.
		pan.setLayout(new GridLayout(3,2));
		// keep boundary
		m_cKeepBoundary = new Checkbox(PsConfig.getMessage(54190), false);
		m_cKeepBoundary.addItemListener(this);
		pan.add(m_cKeepBoundary);
		// keep marked vertices
		m_cKeepMarkedVertices = new Checkbox(PsConfig.getMessage(54191), true);
		m_cKeepMarkedVertices.addItemListener(this);
		pan.add(m_cKeepMarkedVertices);
		// check normals
		m_cCheckNormals = new Checkbox(PsConfig.getMessage(54192), true);
		m_cCheckNormals.addItemListener(this);
		pan.add(m_cCheckNormals);
		// force simplification
		m_cForceSimplify = new Checkbox(PsConfig.getMessage(54193), true);
		m_cForceSimplify.addItemListener(this);
		pan.add(m_cForceSimplify);
		// check angles
		m_cCheckAngles = new Checkbox(PsConfig.getMessage(54194), false);
		m_cCheckAngles.addItemListener(this);
		pan.add(m_cCheckAngles);
		// flip edges
		m_cFlipEdges = new Checkbox(PsConfig.getMessage(54195), false);
		m_cFlipEdges.addItemListener(this);
		pan.add(m_cFlipEdges);
		add(pan);
		// simplify button
		pan = new PsPanel();
		pan.setLayout(new FlowLayout());
		m_bSimplify = new Button(PsConfig.getMessage(54197));
		m_bSimplify.addActionListener(this);
		pan.add(m_bSimplify);
		add(pan);
	}
}
