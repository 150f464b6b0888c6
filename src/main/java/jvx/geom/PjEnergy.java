/*
 * Workshop holding a PnEnergyMinimizer, whose parent it is, so minimizer events reach update and
 * refresh the panels. setGeometry hands the element set to the minimizer as both domain and
 * surface, and minimize and stop forward to it. reset, close and cancel stop the minimizer first,
 * so it no longer moves vertices while the geometry is restored or the workshop goes away.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.project.PgGeometry;

import jvx.numeric.PnDiriEnergy;
import jvx.numeric.PnEnergyMinimizer;
import jvx.project.PjWorkshop;

/**
 * Workshop minimising an energy of the vertex positions of an element set, e.g. the Dirichlet
 * energy, whose minimum with the boundary held fixed is a discrete minimal surface. The geometry
 * changes loop by loop while the minimizer runs.
 */
public class PjEnergy extends PjWorkshop {
	/** Minimizer working on the geometry. */
	protected PnEnergyMinimizer	m_minimizer;

	/** Constructor. */
	public PjEnergy() {
		super(PsConfig.getMessage(54006));
		m_minimizer = new PnEnergyMinimizer();
		m_minimizer.setName(PsConfig.getMessage(54006));
		m_minimizer.setParent(this);
		// Only the exact class initialises here; subclasses are left to do so after their own
		// setup.
		if (getClass() == PjEnergy.class)
			init();
	}
	/** Set the element set, which is both the domain and the surface of the energy. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		// The geometry must be a PgElementSet.
		m_minimizer.setSurface((PgElementSet)geom, (PgElementSet)geom);
	}
	/** Set the energy to be minimised. */
	public void setEnergy(PnDiriEnergy energy) {
		m_minimizer.setEnergy(energy);
	}
	/** Start minimising. */
	public void minimize() {
		m_minimizer.minimize();
		// Refreshed so the panel buttons show whether a run is going on.
		updatePanels(this);
	}
	/** Stop minimising. */
	public void stop() {
		m_minimizer.stop();
	}
	/** Is a minimisation running. */
	public boolean isMinimizing() {
		return !m_minimizer.isStopped();
	}
	/** Stop and give the geometry back its positions from before the workshop. */
	public void reset() {
		stop();
		init();
		// Without a geometry there is nothing to restore.
		if (m_geom == null)
			return;
		m_geom.copy(m_geomSave);
		if (m_minimizer.getEnergy() != null)
			m_minimizer.setEnergy(m_minimizer.getEnergy());
	}
	/** Stop, then close. */
	public void close() {
		stop();
		super.close();
	}
	/** Stop, then restore the geometry and close. */
	public void cancel() {
		stop();
		super.cancel();
	}
	/** A loop or the end of the minimizer refreshes the panels. */
	public boolean update(Object event) {
		if (event == m_minimizer) {
			updatePanels(this);
			return true;
		}
		return super.update(event);
	}
}
