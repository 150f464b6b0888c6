/*
 * Runs mean curvature smoothing of a surface in a background thread started by start, one flow
 * step per loop, with a redraw every few steps and at the end. run first builds, once per
 * geometry, a triangulation that shares the surface's vertex objects, together with its stiffness
 * operator. Each step calls makeOperator, which reassembles the stiffness matrix at the current
 * positions and refills the vertex areas, normals, curvature vectors and the step scale.
 * Everything else reads these shared arrays, so makeOperator must run before makePrescribed, the
 * explicit update or the conjugate gradient solve of the implicit update.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.numeric.PnStiffAniso;
import jvx.project.PjWorkshop;

/**
 * Smoothing of a triangulated surface by mean curvature flow, in a thread of its own. Each step
 * moves the vertices by the step width times the mean curvature vector, -A x/(2 area) with the
 * anisotropic stiffness matrix A of PnStiffAniso and the vertex area, explicitly or implicitly.
 * A weakens each edge whose feature value exceeds the feature detection value, so such edges are
 * kept as features (a value of Double.MAX_VALUE detects none). Method 1, the prescribed flow,
 * moves only by the difference to a smoothed mean curvature, so that curved features stay and
 * the surface does not shrink. Polygons are split into triangles.
 */
public class PwSmooth extends PjWorkshop implements Runnable {
	/** Surface to smooth. */
	protected PgElementSet	m_geom;
	/** 0 mean curvature flow, 1 prescribed mean curvature flow. */
	protected int			m_method;
	/** Edges whose feature value in PnStiffAniso exceeds it are features. */
	protected PuDouble		m_featureDetect;
	/** Number of steps between two redraws. */
	protected int			m_numOfStepBetweenUpdates;
	/** Keep the marked (tag 1) vertices fixed. */
	protected boolean		m_bkeepSelected;
	/** Keep the boundary (tag 13) vertices fixed. */
	protected boolean		m_bkeepBoundary;
	/** Features get weight 0, else a weight falling off with their feature value. */
	protected boolean		m_bStepFunc;
	/** Implicit steps, else explicit ones. */
	protected boolean		m_bImplicit;
	/** Colour the vertices by their mean curvature. */
	protected boolean		m_bshowVertCol;
	/** Colour positive mean curvature red and negative green. */
	protected boolean		m_bUseRedGreen;
	/**
	 * Element normals are remade at each redraw when this is set.
	 */
	protected boolean		m_bUpdateElementNormals;
	/**
	 * Vertex normals are remade at each redraw when this is set.
	 */
	protected boolean		m_bUpdateVertexNormals;
	/**
	 * True while a run thread is live; start refuses a second run, and clearing it ends the loop
	 * after the current step.
	 */
	protected boolean		m_bRunning;
	/** Step width in units of the largest stable explicit step, m_scale. */
	protected double		m_stepwidth;
	/** Steps done in the current run. */
	protected int			m_currLoop;
	/** Steps of one run. */
	protected int			m_maxNumLoops;
	/** Prescribed flow: steps and step width smoothing the mean curvature. */
	protected int			m_prescSteps;
	/**
	 * Step width of that smoothing, in units of m_scale like m_stepwidth.
	 */
	protected double		m_prescStepWidth;
	/** Prescribed flow: the smoothed mean curvature is made again after this many steps. */
	protected int			m_prescRecompute;

	/**
	 * Thread of the current run; stop joins it, and run sets it back to null when it finishes.
	 */
	protected Thread		m_thread;
	/** Triangles of the elements, sharing the vertices of the surface, and their stiffness matrix A. */
	protected PgElementSet	m_tri;
	/**
	 * Built on m_tri by makeTriangles and reassembled at every step by makeOperator.
	 */
	protected PnStiffAniso	m_stiff;
	/** Vertex areas, vertex normals and mean curvature vectors of the current positions. */
	protected double[]		m_area;
	protected PdVector[]	m_normal, m_hvec;
	/** Prescribed mean curvature of the vertices. */
	protected PdVector[]	m_h0;
	/** Least vertex area over half the diagonal entry of A. */
	protected double		m_scale;

	/** Create the workshop. */
	public PwSmooth() {
		super(PsConfig.getMessage(51048));
		// Created in the constructor rather than in init, because init sets its bounds and default
		// value.
		m_featureDetect = new PuDouble(PsConfig.getMessage(54354), this);
		if (getClass() == PwSmooth.class)
			init();
	}
	/** Default values. */
	public void init() {
		super.init();
		m_method = 0;
		m_featureDetect.setDefBounds(.01, 1., .01, .1);
		m_featureDetect.setDefValue(.1);
		m_featureDetect.init();
		m_numOfStepBetweenUpdates = 5;
		m_stepwidth = 0.5;
		m_maxNumLoops = 100;
		m_prescSteps = 5;
		m_prescStepWidth = 0.5;
		m_prescRecompute = 10;
	}
	/** Set the surface to smooth. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;
		// A new surface drops the old triangles, so the next run or colour update rebuilds them
		// and the stiffness operator.
		m_tri = null;
	}

	/** Start a run of m_maxNumLoops steps in a thread. */
	public void start() {
		// Does nothing while a run is active or before a surface is set.
		if (m_bRunning || m_geom == null)
			return;
		m_bRunning = true;
		m_currLoop = 0;
		m_thread = new Thread(this, getName());
		m_thread.start();
	}
	/** Stop the run and wait for the current step to end. */
	public void stop() {
		m_bRunning = false;
		PsUtil.join(m_thread);
	}
	/** The run: steps with a redraw every m_numOfStepBetweenUpdates steps and at the end. */
	public void run() {
		// m_h0 is cleared so that, with method 1, the first step makes the prescribed curvature
		// from the current shape.
		makeTriangles();
		m_h0 = null;
		while (m_bRunning && m_currLoop < m_maxNumLoops) {
			step();
			m_currLoop++;
			// The max guards the modulo against zero; with 5, redraws follow steps 5, 10, 15, and
			// so on.
			if (m_currLoop%Math.max(1, m_numOfStepBetweenUpdates) == 0)
				redraw();
		}
		// The run clears its own flag and thread, so start can launch a new run after it finishes.
		m_bRunning = false;
		m_thread = null;
		redraw();
	}
	/** Stop a run before the geometry is restored. */
	public void cancel() {
		stop();
		super.cancel();
	}
	/** Stop a run. */
	public void close() {
		stop();
		super.close();
	}
	/** Put the vertices back to where they were when the workshop started. */
	public void resetVertices() {
		PgElementSet save = (PgElementSet)m_geomSave;
		// Only the vertices present in both sets are copied, in case their counts differ.
		for (int i=0; i<Math.min(m_geom.getNumVertices(), save.getNumVertices()); i++)
			m_geom.getVertex(i).copy(save.getVertex(i));
		m_currLoop = 0;
		// Restored positions need a new prescribed curvature.
		m_h0 = null;
	}
	/**
	 * Colour the vertices by their mean curvature if m_bshowVertCol, else switch vertex colours off:
	 * from red at the largest to blue at the least value, or positive values red and negative ones green.
	 */
	public void updateColors() {
		if (!m_bshowVertCol) {
			m_geom.showVertexColors(false);
			return;
		}
		// The operator is remade here so the colours reflect the current positions; this also
		// refreshes m_area and m_scale.
		makeTriangles();
		makeOperator();
		int nv = m_geom.getNumVertices();
		double[] h = new double[nv];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i=0; i<nv; i++) {
			// Signed mean curvature: the curvature vector projected on the unit normal.
			h[i] = PdVector.dot(m_hvec[i], m_normal[i]);
			min = Math.min(min, h[i]);
			max = Math.max(max, h[i]);
		}
		m_geom.assureVertexColors();
		for (int i=0; i<nv; i++) {
			// t lies in [-1, 1], scaled by the largest magnitude; with min -2 and max 4, h = -2
			// gives t = -0.5.
			double t = h[i]/Math.max(Math.abs(min), Math.abs(max));
			if (m_bUseRedGreen)
				m_geom.setVertexColor(i, t > 0. ? PdColor.blend(t, Color.red, 1.-t, Color.white) : PdColor.blend(-t, Color.green, 1.+t, Color.white));
			else
				m_geom.setVertexColor(i, PdColor.hsv2rgb((int)(240.*(max-h[i])/(max-min)), 255, 255));
		}
		m_geom.makeElementFromVertexColors();
		m_geom.showVertexColors(true);
	}

	/** Redraw the geometry and show the loop count. */
	protected void redraw() {
		if (m_bUpdateElementNormals)
			m_geom.makeElementNormals();
		if (m_bUpdateVertexNormals)
			m_geom.makeVertexNormals();
		if (m_bshowVertCol)
			updateColors();
		update(this);
	}
	/** One step of the flow. */
	protected void step() {
		makeOperator();
		int nv = m_geom.getNumVertices();
		// Example: least area 0.3 at a vertex with diagonal entry 1.2 gives m_scale 0.5, so width
		// 0.5 gives tau 0.25.
		double tau = m_stepwidth*m_scale;
		// The prescribed curvature is made on the first use and again every m_prescRecompute
		// steps, e.g. at loops 0, 10, 20.
		if (m_method == 1 && (m_h0 == null || m_currLoop%Math.max(1, m_prescRecompute) == 0))
			makePrescribed();
		boolean[] fixed = new boolean[nv];
		for (int i=0; i<nv; i++)
			fixed[i] = m_bkeepBoundary && m_geom.hasTagVertex(i, 13) || m_bkeepSelected && m_geom.hasTagVertex(i, 1) || m_area[i] == 0.;
		PdVector[] v = m_geom.getVertices();
		if (!m_bImplicit) {
			for (int i=0; i<nv; i++) {
				if (fixed[i])
					continue;
				// Explicit step: x plus tau times the curvature vector.
				v[i].blendBase(v[i], tau, m_hvec[i]);
				if (m_method == 1)
					v[i].blendBase(v[i], -tau*m_h0[i].m_data[0], m_normal[i]);
			}
			return;
		}
		// (M + tau/2 A) y = M x - tau/2 A x_fixed on the free vertices, with the vertex areas M
		// and x_fixed the positions of the fixed vertices, zero at the free ones.
		int dim = m_geom.getDimOfVertices();
		// x holds only the fixed positions, zero elsewhere, so b becomes A x_fixed.
		PdVector[] x = PdVector.realloc(null, nv, dim), b = PdVector.realloc(null, nv, dim);
		for (int i=0; i<nv; i++)
			if (fixed[i])
				x[i].copy(v[i]);
		m_stiff.mult(x, b);
		for (int i=0; i<nv; i++) {
			if (fixed[i]) {
				// Fixed rows are zero in both b and the start vector; apply also zeroes them, so
				// the solver never moves those entries.
				b[i].setConstant(0.);
				x[i].setConstant(0.);
				continue;
			}
			x[i].copy(v[i]);
			// b = area * v - tau/2 * (A x_fixed), the right side for a free vertex.
			b[i].blend(m_area[i], v[i], -tau/2., b[i]);
			if (m_method == 1)
				b[i].blendBase(b[i], -m_area[i]*tau*m_h0[i].m_data[0], m_normal[i]);
		}
		// The current positions serve as the starting guess.
		solve(b, x, fixed, tau);
		for (int i=0; i<nv; i++)
			if (!fixed[i])
				v[i].copy(x[i]);
	}
	/** Solve the implicit system for the free vertices by conjugate gradients, starting at x. */
	private void solve(PdVector[] b, PdVector[] x, boolean[] fixed, double tau) {
		int nv = b.length;
		int dim = b[0].getSize();
		PdVector[] r = PdVector.realloc(null, nv, dim), p = PdVector.realloc(null, nv, dim), q = PdVector.realloc(null, nv, dim);
		// Start residual r = b - (M + tau/2 A) x; the first search direction equals it.
		apply(x, q, fixed, tau);
		for (int i=0; i<nv; i++) {
			r[i].sub(b[i], q[i]);
			p[i].copy(r[i]);
		}
		// rr is the squared residual norm; the tolerance is relative to |b|^2, but never below
		// 1e-20.
		double rr = PdVector.dot(r, r), tol = 1.e-20*Math.max(1., PdVector.dot(b, b));
		// At most 10 iterations per vertex, as a cap if the tolerance is not reached.
		for (int it=0; it<10*nv && rr > tol; it++) {
			apply(p, q, fixed, tau);
			// alpha = (r.r)/(p.q), with q the operator applied to p.
			double alpha = rr/PdVector.dot(p, q);
			for (int i=0; i<nv; i++) {
				x[i].blendBase(x[i], alpha, p[i]);
				r[i].blendBase(r[i], -alpha, q[i]);
			}
			double rrNew = PdVector.dot(r, r);
			for (int i=0; i<nv; i++)
				p[i].blendBase(r[i], rrNew/rr, p[i]);
			rr = rrNew;
		}
	}
	/** q = (M + tau/2 A) p on the free vertices, zero on the fixed ones, where p is zero. */
	private void apply(PdVector[] p, PdVector[] q, boolean[] fixed, double tau) {
		// p is zero on fixed vertices, so A p collects only free entries; zeroing fixed rows
		// afterwards leaves the free block of the system.
		m_stiff.mult(p, q);
		for (int i=0; i<q.length; i++)
			if (fixed[i])
				q[i].setConstant(0.);
			else
				q[i].blend(m_area[i], p[i], tau/2., q[i]);
	}
	/** The prescribed mean curvature: the mean curvature of the vertices smoothed by m_prescSteps steps. */
	private void makePrescribed() {
		int nv = m_geom.getNumVertices();
		m_h0 = PdVector.realloc(null, nv, 1);
		for (int i=0; i<nv; i++)
			m_h0[i].m_data[0] = PdVector.dot(m_hvec[i], m_normal[i]);
		double tau = m_prescStepWidth*m_scale;
		PdVector[] lap = PdVector.realloc(null, nv, 1);
		for (int s=0; s<m_prescSteps; s++) {
			// Explicit diffusion of the curvature, h0 minus tau/(2 area) times A h0; vertices of
			// zero area keep their value.
			m_stiff.mult(m_h0, lap);
			for (int i=0; i<nv; i++)
				if (m_area[i] > 0.)
					m_h0[i].blendBase(m_h0[i], -tau/2./m_area[i], lap[i]);
		}
	}
	/** Split the elements of the surface into triangles sharing its vertices, once, and make their stiffness matrix. */
	private void makeTriangles() {
		if (m_tri != null)
			return;
		// The clone is triangulated, so the surface keeps its own polygons.
		m_tri = (PgElementSet)m_geom.clone();
		PgElementSet.triangulate(m_tri);
		m_tri.makeNeighbour();
		// The surface's vertex references go into the triangles' vertex array, so moving the
		// surface also moves the triangles.
		System.arraycopy(m_geom.getVertices(), 0, m_tri.getVertices(), 0, m_geom.getNumVertices());
		m_stiff = new PnStiffAniso(m_tri);
	}
	/**
	 * Assemble the stiffness matrix A with the feature detection value and step function, and
	 * make the vertex areas (a third of the areas of the triangles), area weighted vertex normals
	 * and mean curvature vectors -A x/(2 area) of the current positions.
	 */
	private void makeOperator() {
		m_stiff.setFeatureDetect(m_featureDetect.getValue());
		m_stiff.useStepFunction(m_bStepFunc);
		// Reassembled at each call, because the anisotropic weights depend on the current
		// positions.
		m_stiff.init(m_tri);
		int nv = m_geom.getNumVertices();
		PdVector[] v = m_geom.getVertices();
		m_area = new double[nv];
		m_normal = PdVector.realloc(null, nv, 3);
		m_hvec = PdVector.realloc(null, nv, m_geom.getDimOfVertices());
		PdVector p0 = new PdVector(3), p1 = new PdVector(3), p2 = new PdVector(3);
		for (int t=0; t<m_tri.getNumElements(); t++) {
			int[] tr = m_tri.getElement(t).m_data;
			p0.copyArray(v[tr[0]]);
			p1.copyArray(v[tr[1]]);
			p2.copyArray(v[tr[2]]);
			// The cross product's length is twice the triangle area; a right triangle with legs 1
			// gives length 1.
			PdVector n = PdVector.crossNew(PdVector.subNew(p1, p0), PdVector.subNew(p2, p0));
			for (int k=0; k<3; k++) {
				// Each corner gets a sixth of that length, which is a third of the area: 1/6 in
				// the example.
				m_area[tr[k]] += n.length()/6.;
				// Normals are added before normalising, so larger triangles weigh more.
				m_normal[tr[k]].add(n);
			}
		}
		// hvec = A v first; the scaling by -1/(2 area) follows below.
		m_stiff.mult(v, m_hvec);
		m_scale = Double.MAX_VALUE;
		for (int i=0; i<nv; i++) {
			m_normal[i].normalize();
			if (m_area[i] > 0.)
				m_hvec[i].multScalar(-.5/m_area[i]);
			double d = m_stiff.getEntry(i, i);
			if (d > 0.)
				m_scale = Math.min(m_scale, 2.*m_area[i]/d);
		}
	}
}
