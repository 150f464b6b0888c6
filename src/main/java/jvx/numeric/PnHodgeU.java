/*
 * Adds a linear and a constant term to the Dirichlet energy, reusing the parent's stiffness matrix
 * and boundary detection. init also stores the triangle areas and hat-function gradients.
 * getLinear recomputes b from these and the field on every call, so the field may change between
 * evaluations without a new init. The potential lives in the first coordinate of each surface
 * vertex, the only one b touches.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Energy of the potential u of an element based vector field v on a triangulated domain,
 * the sum over the triangles t of area(t) |grad u - v|^2 = 2 u^T L u - 2 b.u + sum area(t) |v|^2,
 * with L the cotangent stiffness matrix and b_k the sum of area(t) v.grad phi_k over the
 * triangles at vertex k. Its minimiser gives the rotation free part grad u of v. The field is
 * read anew at each evaluation.
 */
public class PnHodgeU extends PnDiriEnergy {
	/** Element based vector field on the domain. */
	protected PgVectorField	m_vf;
	/** Areas of the triangles. */
	protected double[]		m_area;
	/** Gradients of the hat functions of the corners of each triangle. */
	protected PdVector[][]	m_gradFi;
	/** The same turned by 90 degrees in the triangle's plane. */
	protected PdVector[][]	m_jGradFi;

	/** Create the energy; boundary values are free. */
	public PnHodgeU() {
		// With the flag false, isFixed is false for every vertex.
		m_bFixBoundary = false;
	}
	/** Set the element based vector field to be split. */
	public void setVectorField(PgVectorField vf) {
		m_vf = vf;
	}
	/**
	 * Keep the boundary values, so that the energy's gradient is zero at the boundary; PwHodge
	 * sets them to 0 first, giving u = 0 on the boundary. Otherwise they are free. (The callers
	 * leave the meaning open; this reading fits PwHodge's reset of the values to 0.)
	 */
	public void setZeroGradientAtBounds(boolean flag) {
		m_bFixBoundary = flag;
	}
	/** Get the gradient of the hat function of each corner of each triangle, [elements][3]; null before init. */
	public PdVector[][] getGradFi() {
		return m_gradFi;
	}
	/** The vectors the unknowns enter with: grad phi. */
	protected PdVector[][] getBasis() {
		return m_gradFi;
	}
	/**
	 * Assemble the stiffness matrix and, per triangle (p0, p1, p2), grad phi_j, perpendicular to
	 * the opposite edge and of length 1/height, and J grad phi_j = (p_j+1 - p_j+2)/(2 area).
	 */
	public void init(PgElementSet domain, PgElementSet surface) {
		super.init(domain, surface);
		int ne = domain.getNumElements();
		PdVector[] v = domain.getVertices();
		PiVector[] elem = domain.getElements();
		m_area = new double[ne];
		m_gradFi = new PdVector[ne][3];
		m_jGradFi = new PdVector[ne][3];
		for (int t=0; t<ne; t++) {
			int[] c = elem[t].m_data;
			m_area[t] = domain.getAreaOfElement(t);
			for (int j=0; j<3; j++) {
				PdVector p = v[c[j]], p1 = v[c[(j+1)%3]], p2 = v[c[(j+2)%3]];
				PdVector e = PdVector.subNew(p2, p1);
				PdVector w = PdVector.subNew(p, p1);
				// w loses its part along the opposite edge, leaving the height vector from that
				// edge's line to p, and dividing by w.w gives length 1/height. Example: p at
				// height 2 gives a gradient of length 0.5.
				w.blendBase(w, -w.dot(e)/e.dot(e), e);
				m_gradFi[t][j] = PdVector.copyNew(w);
				m_gradFi[t][j].multScalar(1./w.dot(w));
				m_jGradFi[t][j] = PdVector.subNew(p1, p2);
				// |e| |w| is twice the triangle's area, as in the formula above.
				m_jGradFi[t][j].multScalar(1./e.length()/w.length());
			}
		}
	}
	/** Get the energy at the current values of the surface. */
	public double getEnergy() {
		PdVector[] x = m_surface.getVertices();
		PdVector[] b = getLinear();
		// Twice the parent's x^T L x, because the parent's energy is half the integral of |grad
		// u|^2.
		double e = 2.*super.getEnergy();
		for (int i=0; i<b.length; i++)
			e -= 2.*x[i].dot(b[i]);
		for (int t=0; t<m_area.length; t++)
			e += m_area[t]*m_vf.getVector(t).dot(m_vf.getVector(t));
		return e;
	}
	/** Get the gradient 4 L u - 2 b of the energy at the current values. */
	public void getGradient(PdVector[] grad) {
		// The overridden multHessian gives 4 L u here.
		multHessian(m_surface.getVertices(), grad);
		PdVector[] b = getLinear();
		for (int i=0; i<b.length; i++)
			grad[i].blendBase(grad[i], -2., b[i]);
	}
	/** Multiply the Hessian 4 L with a value per vertex. */
	public void multHessian(PdVector[] x, PdVector[] hx) {
		super.multHessian(x, hx);
		// The parent already doubles L x, so the result is 4 L x.
		for (int i=0; i<hx.length; i++)
			hx[i].multScalar(2.);
	}
	/** The linear part b of the energy. */
	private PdVector[] getLinear() {
		PdVector[] b = newVectors();
		PdVector[][] basis = getBasis();
		PiVector[] elem = m_domain.getElements();
		for (int t=0; t<m_area.length; t++)
			for (int j=0; j<3; j++)
				b[elem[t].m_data[j]].m_data[0] += m_area[t]*m_vf.getVector(t).dot(basis[t][j]);
		return b;
	}
}
