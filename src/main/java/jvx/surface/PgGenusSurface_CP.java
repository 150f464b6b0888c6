/*
 * Provides the control panel for a PgGenusSurface, where the user picks whether the holes sit in a
 * row or on a circle, sets the genus and the size sliders, and turns surface fitting on or off.
 * The constructor builds only the title, the introduction and the two type radio buttons.
 * setParent must run before any item event or update, because it stores the geometry and creates
 * the slider panel and the fit checkbox that itemStateChanged and update use. A type switch
 * changes the geometry's genus bounds and hole ordering, rebuilds the slider panel for that layout
 * and updates the geometry. update sets the checkboxes back from the geometry's state.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;

/**
 * class PgGenusSurface_CP is a control panel for objects of type PgGenusSurface.
 *  
 */

public class PgGenusSurface_CP extends PsPanel implements ItemListener {

	protected PgGenusSurface m_geom;
	protected PsPanel m_pSlider;
	protected Checkbox m_cRow, m_cCircle, m_cFitSurface;

	/**
	 * Standard Constructor
	 */
	public PgGenusSurface_CP() {
		setBorderType(3);
		addTitle(PsConfig.getMessage(58083));

		// Introduction:
		PsPanel panIntro = new PsPanel();
		panIntro.setInsetSize(5);
		panIntro.add(new PsMultiLineLabel(PsConfig.getMessage(54402)));
		add(panIntro);

		// The type
		addSubTitle(PsConfig.getMessage(54403));
		Panel panModel = new Panel(new PsSlotLayout(2));
		CheckboxGroup group = new CheckboxGroup();
		// Both radio buttons share one CheckboxGroup, so selecting one clears the other; row
		// starts as the selected one.
		m_cRow = new Checkbox(PsConfig.getMessage(54343), group,
				true);
		m_cCircle = new Checkbox(PsConfig.getMessage(54344),
				group, false);
		m_cRow.addItemListener(this);
		m_cCircle.addItemListener(this);
		panModel.add("1", m_cRow);
		panModel.add("1", m_cCircle);
		PsPanel pModel = new PsPanel();
		pModel.setInsetSize(5);
		pModel.add(panModel);
		add(pModel);

		// Initialize immediately, if called from PgGenusSurface_CP
		if (this.getClass() == PgGenusSurface_CP.class)
			init();
	}

	/**
	 * Relies on setParent having run, since m_geom, m_pSlider and m_cFitSurface are set only
	 * there.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_cRow) {
			// Row layout allows a genus down to 1, while the circle branch raises the lower bound
			// to 3; the upper bound is kept in both.
			m_geom.m_genus.setBounds(1, m_geom.m_genus.getMax());
			m_geom.m_genus.updatePanels(m_geom.m_genus);
			// The x size becomes m_oldQuot times the genus, so a quotient of 2 with genus 3 gives
			// an x size of 6.
			m_geom.m_xSize.setValue(m_geom.m_oldQuot * m_geom.m_genus.getValue());
			m_geom.m_xSize.updatePanels(m_geom.m_xSize);
			m_geom.setOrderingOfHoles(PgGenusSurface.TYPE_HOLES_IN_A_ROW);

			// The old sliders are cleared first so the new set replaces them instead of being
			// appended, and validate then lays out the changed panel.
			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_xSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_ySize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_holeBySize.newInspector("_IP"));

			validate();
			m_geom.update(m_geom);

			// Fitting runs after the update, and only when the geometry's fit flag is on.
			if (m_geom.m_bfitSurface) m_geom.fitSurface();

		} else if (source == m_cCircle) {
			m_geom.m_genus.setBounds(3, m_geom.m_genus.getMax());
			m_geom.m_genus.updatePanels(m_geom.m_genus);
			m_geom.setOrderingOfHoles(PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE);

			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			// radius of center circle.
			m_pSlider.add(m_geom.m_radius.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius1.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius2.newInspector("_IP"));

			validate();
			m_geom.update(m_geom);

			if (m_geom.m_bfitSurface) m_geom.fitSurface();

		} else if (source == m_cFitSurface) {
			// The geometry's fit flag follows the checkbox before the geometry is updated and
			// fitted.
			m_geom.m_bfitSurface = m_cFitSurface.getState();
			m_geom.update(m_geom);
			m_geom.fitSurface();
		}
	}

	/**
	 * The cast requires the parent to be a PgGenusSurface. The genus, size and fit sections are
	 * added here, below the parts the constructor built.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_geom = (PgGenusSurface) parent;

		// Genus.
		addSubTitle(PsConfig.getMessage(54404));
		Panel panGen = new Panel(new GridLayout(1, 1));
		panGen.add(m_geom.m_genus.newInspector("_IP"));
		add(panGen);

		// Sizes and Positions.
		addSubTitle(PsConfig.getMessage(54405));
		m_pSlider = new PsPanel();
		// If m_type matches neither layout, the slider panel is added empty.
		if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_IN_A_ROW) {
			m_cRow.setState(true);
			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_xSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_ySize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			m_pSlider.add(m_geom.m_holeBySize.newInspector("_IP"));

		} else if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE) {
			m_cCircle.setState(true);
			m_pSlider.removeAll();
			m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
			// radius of center circle.
			m_pSlider.add(m_geom.m_radius.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius1.newInspector("_IP"));
			m_pSlider.add(m_geom.m_radius2.newInspector("_IP"));
		}
		add(m_pSlider);

		//Fit.
		PsPanel panFit = new PsPanel();
		panFit.setInsetSize(5);
		m_cFitSurface = new Checkbox(PsConfig.getMessage(54406));
		m_cFitSurface.addItemListener(this);
		setState(m_cFitSurface, m_geom.m_bfitSurface);
		panFit.add(m_cFitSurface);
		add(panFit);
	}

	/**
	 * Reacts only to events from its own geometry. It selects a radio button only when it is not
	 * already selected, and the group clears the other one.
	 */
	public boolean update(Object event) {
		if (event == m_geom) {
			if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_IN_A_ROW
					&& !m_cRow.getState()) {
				m_cRow.setState(true);
			} else if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE
					&& !m_cCircle.getState()) {
				m_cCircle.setState(true);
			}
			setState(m_cFitSurface, m_geom.m_bfitSurface);
		}
		return super.update(event);
	}

	/**
	 * Only delegates to PsPanel. The constructor calls it only for an object of exactly this
	 * class, so subclasses can call it after their own setup.
	 */
	public void init() {
		super.init();
	}
}
