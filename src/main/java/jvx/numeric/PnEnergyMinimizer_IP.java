/*
 * Shows a minimizer's progress in two read-only fields, filled on each update that the minimizer
 * sends; any other event goes to the panel's default handling.
 */
package jvx.numeric;

import java.awt.TextField;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of an energy minimizer: its name, the initial and current energy and the current
 * and number of loops.
 */
public class PnEnergyMinimizer_IP extends PsPanel {
	protected PnEnergyMinimizer	m_minimizer;
	protected TextField			m_tEnergy;
	protected TextField			m_tLoops;

	/** Constructor. */
	public PnEnergyMinimizer_IP() {
		super();
		// Only this exact class calls init here, so a subclass calls it itself once its own setup
		// is done.
		if (getClass() == PnEnergyMinimizer_IP.class) init();
	}
	/** Set up the fields. */
	public void init() {
		super.init();
		addTitle("");
		m_tEnergy = addTextField(PsConfig.getMessage(54262), 20);
		m_tEnergy.setEditable(false);
		m_tLoops = addTextField(PsConfig.getMessage(54264), 20);
		m_tLoops.setEditable(false);
	}
	/** Set the minimizer. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PnEnergyMinimizer, or the cast throws.
		m_minimizer = (PnEnergyMinimizer)parent;
		setTitle(m_minimizer.getName());
	}
	/** Show the energies and loops of the minimizer. */
	public boolean update(Object event) {
		if (m_minimizer == null || event != m_minimizer)
			return super.update(event);
		// Float casts shorten the text, e.g. 12.5 / 3.25.
		setText(m_tEnergy, (float)m_minimizer.getInitialEnergy()+" / "+(float)m_minimizer.getCurrentEnergy());
		setText(m_tLoops, m_minimizer.getCurrentLoop()+" / "+m_minimizer.getNumLoops());
		return true;
	}
}
