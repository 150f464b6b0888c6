/*
 * Runs the minimisation on a worker thread: minimize starts run, and stop sets a volatile flag
 * that both the loop and the conjugate-gradient iterations test. solve moves the surface's
 * vertices in place, which is why the energy is assembled again before each later loop. setSurface
 * must come before setEnergy or minimize, since both assemble on the stored domain and surface.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.object.PsUtil;
import jv.vecmath.PdVector;

/**
 * Minimises an energy of Dirichlet type (a PnDiriEnergy or a subclass) over the vertex values
 * of a surface, starting from their current values, in a thread of its own. Each loop assembles
 * the energy on the current surface and solves for its minimum by conjugate gradients, the fixed
 * vertices kept. After each loop the minimizer updates itself, which tells its panels and
 * parent; when it ends, finished or stopped, it does so with isStopped() true.
 */
public class PnEnergyMinimizer extends PsObject implements Runnable {
	/** Domain giving the metric of the energy. */
	protected PgElementSet		m_domain;
	/** Surface whose vertices are the unknowns. */
	protected PgElementSet		m_surface;
	/** Energy to be minimised. */
	protected PnDiriEnergy		m_energy;
	/** Number of loops of a minimisation. */
	protected int				m_numLoops		= 10;
	/** Whether the domain is updated after each loop. */
	protected boolean			m_bUpdateDomain	= true;
	/** Thread of the running minimisation, null when stopped. */
	protected volatile Thread	m_thread;
	/** Asks the running minimisation to end. */
	protected volatile boolean	m_bStop;
	/** Energy when the minimisation started. */
	protected double			m_initialEnergy;
	/** Energy after the last loop. */
	protected double			m_currentEnergy;
	/** Number of loops done. */
	protected int				m_currentLoop;

	/** Set the domain of the energy and the surface holding the unknowns. */
	public void setSurface(PgElementSet domain, PgElementSet surface) {
		m_domain = domain;
		m_surface = surface;
	}
	/** Set the energy and assemble it on the current domain and surface. */
	public void setEnergy(PnDiriEnergy energy) {
		m_energy = energy;
		m_currentLoop = 0;
		// Without a domain the energy is only stored; run assembles it in any case.
		if (m_domain == null)
			return;
		m_energy.init(m_domain, m_surface);
		m_initialEnergy = m_currentEnergy = m_energy.getEnergy();
	}
	/** Get the energy. */
	public PnDiriEnergy getEnergy() {
		return m_energy;
	}
	/** Update the domain after each loop or not. */
	public void enableUpdateDomain(boolean flag) {
		m_bUpdateDomain = flag;
	}
	/** Set the number of loops of a minimisation. */
	public void setNumLoops(int numLoops) {
		m_numLoops = numLoops;
	}
	/** Get the number of loops of a minimisation. */
	public int getNumLoops() {
		return m_numLoops;
	}
	/** Get the number of loops done. */
	public int getCurrentLoop() {
		return m_currentLoop;
	}
	/** Get the energy when the minimisation started. */
	public double getInitialEnergy() {
		return m_initialEnergy;
	}
	/** Get the energy after the last loop. */
	public double getCurrentEnergy() {
		return m_currentEnergy;
	}
	/** Start minimising in a thread of its own; ignored while running. */
	public synchronized void minimize() {
		if (m_thread != null)
			return;
		m_bStop = false;
		m_thread = new Thread(this, getName());
		m_thread.start();
	}
	/** Stop a running minimisation and wait until it has ended. */
	public void stop() {
		m_bStop = true;
		PsUtil.join(m_thread);
	}
	/** Is no minimisation running. */
	public boolean isStopped() {
		return m_thread == null;
	}
	/** Run the loops, then update with isStopped() true; the ends of several minimizers come one after another. */
	public void run() {
		// The energy is assembled afresh here, so changes made since setEnergy are taken in.
		m_energy.init(m_domain, m_surface);
		m_initialEnergy = m_currentEnergy = m_energy.getEnergy();
		for (m_currentLoop=0; m_currentLoop<m_numLoops && !m_bStop; ) {
			if (m_currentLoop > 0)
				m_energy.init(m_domain, m_surface);
			solve();
			m_currentEnergy = m_energy.getEnergy();
			m_currentLoop++;
			if (m_bUpdateDomain)
				m_domain.update(m_domain);
			// The intermediate update is skipped after the last loop and after a stop, since the
			// final update below follows.
			if (m_currentLoop < m_numLoops && !m_bStop)
				update(this);
		}
		// Locking on the class lets only one minimizer at a time clear its thread and send its
		// final update.
		synchronized (PnEnergyMinimizer.class) {
			// The thread is cleared before the update, so listeners see isStopped() true.
			m_thread = null;
			update(this);
		}
	}
	/** Minimise the assembled quadratic energy by conjugate gradients, the fixed vertices kept. */
	protected void solve() {
		PdVector[] x = m_surface.getVertices();
		PdVector[] r = m_energy.newVectors(), p = m_energy.newVectors(), hp = m_energy.newVectors();
		int n = r.length;
		// The residual r is minus the gradient, with fixed vertices zeroed so their values never
		// move; p starts equal to r.
		m_energy.getGradient(r);
		for (int i=0; i<n; i++) {
			if (m_energy.isFixed(i))
				r[i].setConstant(0.);
			r[i].multScalar(-1.);
			p[i].copy(r[i]);
		}
		// rr0 lets the loop stop once the residual norm has fallen by a factor of 1e-12; when it
		// is 0, no step is taken.
		double rr = PdVector.dot(r, r), rr0 = rr;
		// At most one iteration per unknown, the vertex count times the dimension, e.g. 300 for
		// 100 points in 3D.
		for (int it=0; it<n*x[0].getSize() && rr > 1.e-24*rr0 && !m_bStop; it++) {
			m_energy.multHessian(p, hp);
			for (int i=0; i<n; i++)
				if (m_energy.isFixed(i))
					hp[i].setConstant(0.);
			double php = PdVector.dot(p, hp);
			// Stops when the curvature along p is not positive, or is NaN, where a step would not
			// lower the energy.
			if (!(php > 0.))
				break;
			// The energy is quadratic, so a is the exact minimum along p, and the residual updates
			// by r - a Hp without a new gradient.
			double a = rr/php;
			for (int i=0; i<n; i++) {
				x[i].blendBase(x[i], a, p[i]);
				r[i].blendBase(r[i], -a, hp[i]);
			}
			double rrNew = PdVector.dot(r, r);
			for (int i=0; i<n; i++)
				p[i].blendBase(r[i], rrNew/rr, p[i]);
			rr = rrNew;
		}
	}
}
