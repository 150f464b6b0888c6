/*
 * Keeps the stiffness matrix and boundary flags of a domain and evaluates the quadratic energy,
 * its gradient and products with its Hessian on the surface's current vertices. init must run
 * first, and again whenever the domain changes, since matrix and flags are computed only there.
 * The gradient reuses multHessian, so a subclass that changes the Hessian changes the gradient
 * too.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Dirichlet energy of the vertex values x of a surface over a triangulated domain,
 * E(x) = 1/2 of the integral of |grad x|^2 = x^T L x, with L the cotangent stiffness matrix
 * PnStiffDiriConforming of the domain. With the surface as its own domain, E is its area, and
 * a minimum with the boundary held fixed is a discrete minimal surface. E is quadratic in x, so
 * PnEnergyMinimizer needs only its gradient and Hessian.
 */
public class PnDiriEnergy extends PsObject {
	/** Domain giving the metric. */
	protected PgElementSet		m_domain;
	/** Surface whose vertices hold the unknowns, one vector per domain vertex. */
	protected PgElementSet		m_surface;
	/** Cotangent stiffness matrix of the domain. */
	protected PnStiffMatrix		m_stiff;
	/** Whether boundary vertices keep their values. */
	protected boolean			m_bFixBoundary	= true;
	/** Boundary vertices of the domain. */
	protected boolean[]			m_bBoundary;

	/** Assemble the energy of a surface over a domain with the same vertices and elements. */
	public void init(PgElementSet domain, PgElementSet surface) {
		m_domain = domain;
		m_surface = surface;
		m_stiff = new PnStiffDiriConforming(domain);
		PiVector[] elem = domain.getElements();
		PiVector[] nb = domain.getNeighbours();
		m_bBoundary = new boolean[domain.getNumVertices()];
		// Elements are taken as triangles, with neighbour k across the edge opposite corner k, so
		// a missing neighbour marks the other two corners. Example: element (4, 7, 9) with no
		// neighbour 1 marks vertices 9 and 4.
		for (int e=0; e<domain.getNumElements(); e++)
			for (int k=0; k<3; k++)
				if (nb[e].m_data[k] < 0) {
					m_bBoundary[elem[e].m_data[(k+1)%3]] = true;
					m_bBoundary[elem[e].m_data[(k+2)%3]] = true;
				}
	}
	/** Does a vertex keep its value during minimisation. */
	public boolean isFixed(int vertex) {
		return m_bFixBoundary && m_bBoundary[vertex];
	}
	/** Get the energy at the current vertex values of the surface. */
	public double getEnergy() {
		PdVector[] x = m_surface.getVertices();
		PdVector[] lx = newVectors();
		m_stiff.mult(x, lx);
		double e = 0.;
		for (int i=0; i<lx.length; i++)
			e += x[i].dot(lx[i]);
		return e;
	}
	/** Get the gradient 2 L x of the energy at the current vertex values, one vector per vertex. */
	public void getGradient(PdVector[] grad) {
		// The surface's vertices are passed in, so the gradient is taken at their current
		// position.
		multHessian(m_surface.getVertices(), grad);
	}
	/** Multiply the Hessian 2 L of the energy with a vector per vertex. */
	public void multHessian(PdVector[] x, PdVector[] hx) {
		m_stiff.mult(x, hx);
		for (int i=0; i<hx.length; i++)
			hx[i].multScalar(2.);
	}
	/** New zero vectors, one per vertex of the surface, of its dimension. */
	public PdVector[] newVectors() {
		return PdVector.realloc(null, m_surface.getNumVertices(), m_surface.getDimOfVertices());
	}
}
