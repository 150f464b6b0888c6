package jvx.geom;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

import jvx.project.PjWorkshop;

/**
 * Smoothing of a triangulated surface by mean curvature flow, in a thread of its own. Each step
 * moves the vertices by the step width times the mean curvature vector, the cotangent Laplacian
 * of the positions divided by the vertex area, explicitly or implicitly. The anisotropic flow
 * weakens each edge by the angle between the normals of its triangles against the feature
 * detection value, so edges sharper than it are kept as features (a value of Double.MAX_VALUE
 * detects none). Method 1, the prescribed flow, moves only by the difference to a smoothed mean
 * curvature, so that curved features stay and the surface does not shrink. Polygons are split
 * into fans of triangles.
 */
public class PwSmooth extends PjWorkshop implements Runnable {
	/** Surface to smooth. */
	protected PgElementSet	m_geom;
	/** 0 mean curvature flow, 1 prescribed mean curvature flow. */
	protected int			m_method;
	/** Edges whose normals differ by more degrees are features. */
	protected PuDouble		m_featureDetect;
	/** Number of steps between two redraws. */
	protected int			m_numOfStepBetweenUpdates;
	/** Keep the marked (tag 1) vertices fixed. */
	protected boolean		m_bkeepSelected;
	/** Keep the boundary (tag 13) vertices fixed. */
	protected boolean		m_bkeepBoundary;
	/** Feature weight is a step function of the angle, else 1/(1+(angle/value)^2). */
	protected boolean		m_bStepFunc;
	/** Implicit steps, else explicit ones. */
	protected boolean		m_bImplicit;
	/** Colour the vertices by their mean curvature. */
	protected boolean		m_bshowVertCol;
	/** Colour positive mean curvature red and negative green. */
	protected boolean		m_bUseRedGreen;
	protected boolean		m_bUpdateElementNormals;
	protected boolean		m_bUpdateVertexNormals;
	protected boolean		m_bRunning;
	/** Step width in units of the largest stable explicit step, the least vertex area over the sum of its edge weights. */
	protected double		m_stepwidth;
	/** Steps done in the current run. */
	protected int			m_currLoop;
	/** Steps of one run. */
	protected int			m_maxNumLoops;
	/** Prescribed flow: steps and step width smoothing the mean curvature. */
	protected int			m_prescSteps;
	protected double		m_prescStepWidth;
	/** Prescribed flow: the smoothed mean curvature is made again after this many steps. */
	protected int			m_prescRecompute;

	protected Thread		m_thread;
	/** Triangles of the elements and the edges with their end vertices and triangles. */
	protected int[][]		m_tri;
	protected int[]			m_ea, m_eb, m_et1, m_et2;
	/** Edge weights, vertex areas, vertex normals and mean curvature vectors of the current positions. */
	protected double[]		m_w, m_area;
	protected PdVector[]	m_normal, m_hvec;
	/** Prescribed mean curvature of the vertices. */
	protected double[]		m_h0;
	/** Least vertex area over the sum of its edge weights. */
	protected double		m_scale;

	/** Create the workshop. */
	public PwSmooth() {
		super(PsConfig.getMessage(51048));
		m_featureDetect = new PuDouble(PsConfig.getMessage(54354), this);
		if (getClass() == PwSmooth.class)
			init();
	}
	/** Default values. */
	public void init() {
		super.init();
		m_method = 0;
		m_featureDetect.setDefBounds(1., 180., 1., 10.);
		m_featureDetect.setDefValue(30.);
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
		m_tri = null;
	}

	/** Start a run of m_maxNumLoops steps in a thread. */
	public void start() {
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
		makeEdges();
		m_h0 = null;
		while (m_bRunning && m_currLoop < m_maxNumLoops) {
			step();
			m_currLoop++;
			if (m_currLoop%Math.max(1, m_numOfStepBetweenUpdates) == 0)
				redraw();
		}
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
		for (int i=0; i<Math.min(m_geom.getNumVertices(), save.getNumVertices()); i++)
			m_geom.getVertex(i).copy(save.getVertex(i));
		m_currLoop = 0;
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
		makeEdges();
		makeOperator();
		int nv = m_geom.getNumVertices();
		double[] h = new double[nv];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i=0; i<nv; i++) {
			h[i] = PdVector.dot(m_hvec[i], m_normal[i]);
			min = Math.min(min, h[i]);
			max = Math.max(max, h[i]);
		}
		m_geom.assureVertexColors();
		for (int i=0; i<nv; i++) {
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
		double tau = m_stepwidth*m_scale;
		if (m_method == 1 && (m_h0 == null || m_currLoop%Math.max(1, m_prescRecompute) == 0))
			makePrescribed();
		boolean[] fixed = new boolean[nv];
		for (int i=0; i<nv; i++)
			fixed[i] = m_bkeepBoundary && m_geom.hasTagVertex(i, 13) || m_bkeepSelected && m_geom.hasTagVertex(i, 1) || m_area[i] == 0.;
		PdVector[] v = m_geom.getVertices();
		int dim = Math.min(3, m_geom.getDimOfVertices());
		if (!m_bImplicit) {
			for (int i=0; i<nv; i++) {
				if (fixed[i])
					continue;
				v[i].blendBase(v[i], tau, m_hvec[i]);
				if (m_method == 1)
					v[i].blendBase(v[i], -tau*m_h0[i], m_normal[i]);
			}
			return;
		}
		// (A + tau W) y_i - tau sum of w_ij y_j over the free j = A x_i + tau sum of w_ij x_j over the fixed j.
		double[] b = new double[nv], x = new double[nv];
		for (int d=0; d<dim; d++) {
			for (int i=0; i<nv; i++) {
				x[i] = fixed[i] ? 0. : v[i].m_data[d];
				b[i] = fixed[i] ? 0. : m_area[i]*(v[i].m_data[d]-(m_method == 1 ? tau*m_h0[i]*m_normal[i].m_data[d] : 0.));
			}
			for (int e=0; e<m_ea.length; e++) {
				if (fixed[m_eb[e]] && !fixed[m_ea[e]])
					b[m_ea[e]] += tau*m_w[e]*v[m_eb[e]].m_data[d];
				if (fixed[m_ea[e]] && !fixed[m_eb[e]])
					b[m_eb[e]] += tau*m_w[e]*v[m_ea[e]].m_data[d];
			}
			solve(b, x, fixed, tau);
			for (int i=0; i<nv; i++)
				if (!fixed[i])
					v[i].m_data[d] = x[i];
		}
	}
	/** Solve the implicit system for the free vertices by conjugate gradients, starting at x. */
	private void solve(double[] b, double[] x, boolean[] fixed, double tau) {
		int nv = b.length;
		double[] r = new double[nv], q = new double[nv];
		apply(x, q, fixed, tau);
		for (int i=0; i<nv; i++)
			r[i] = b[i]-q[i];
		double[] p = (double[])r.clone();
		double rr = dot(r, r), tol = 1.e-20*Math.max(1., dot(b, b));
		for (int it=0; it<10*nv && rr > tol; it++) {
			apply(p, q, fixed, tau);
			double alpha = rr/dot(p, q);
			for (int i=0; i<nv; i++) {
				x[i] += alpha*p[i];
				r[i] -= alpha*q[i];
			}
			double rrNew = dot(r, r);
			for (int i=0; i<nv; i++)
				p[i] = r[i]+rrNew/rr*p[i];
			rr = rrNew;
		}
	}
	/** q = K p on the free vertices, zero on the fixed ones. */
	private void apply(double[] p, double[] q, boolean[] fixed, double tau) {
		for (int i=0; i<q.length; i++)
			q[i] = fixed[i] ? 0. : m_area[i]*p[i];
		for (int e=0; e<m_ea.length; e++) {
			int a = m_ea[e], c = m_eb[e];
			double w = tau*m_w[e];
			if (!fixed[a])
				q[a] += w*(p[a]-(fixed[c] ? 0. : p[c]));
			if (!fixed[c])
				q[c] += w*(p[c]-(fixed[a] ? 0. : p[a]));
		}
	}
	private static double dot(double[] a, double[] b) {
		double s = 0.;
		for (int i=0; i<a.length; i++)
			s += a[i]*b[i];
		return s;
	}
	/** The prescribed mean curvature: the mean curvature of the vertices smoothed by m_prescSteps steps. */
	private void makePrescribed() {
		int nv = m_geom.getNumVertices();
		m_h0 = new double[nv];
		for (int i=0; i<nv; i++)
			m_h0[i] = PdVector.dot(m_hvec[i], m_normal[i]);
		double tau = m_prescStepWidth*m_scale;
		for (int s=0; s<m_prescSteps; s++) {
			double[] lap = new double[nv];
			for (int e=0; e<m_ea.length; e++) {
				double d = m_w[e]*(m_h0[m_eb[e]]-m_h0[m_ea[e]]);
				lap[m_ea[e]] += d;
				lap[m_eb[e]] -= d;
			}
			for (int i=0; i<nv; i++)
				if (m_area[i] > 0.)
					m_h0[i] += tau*lap[i]/m_area[i];
		}
	}
	/** Find the triangles and edges of the surface once. */
	private void makeEdges() {
		if (m_tri != null)
			return;
		Vector tri = new Vector();
		for (int e=0; e<m_geom.getNumElements(); e++) {
			int[] v = m_geom.getElement(e).m_data;
			for (int k=1; k+1<v.length; k++)
				tri.addElement(new int[] {v[0], v[k], v[k+1]});
		}
		m_tri = (int[][])tri.toArray(new int[tri.size()][]);
		HashMap edge = new HashMap();
		Vector list = new Vector();
		for (int t=0; t<m_tri.length; t++)
			for (int k=0; k<3; k++) {
				int a = m_tri[t][(k+1)%3], b = m_tri[t][(k+2)%3];
				Long key = PgElementSet.edgeKey(a, b);
				int[] ed = (int[])edge.get(key);
				if (ed == null) {
					edge.put(key, ed = new int[] {a, b, t, -1});
					list.addElement(ed);
				} else
					ed[3] = t;
			}
		int ne = list.size();
		m_ea = new int[ne];
		m_eb = new int[ne];
		m_et1 = new int[ne];
		m_et2 = new int[ne];
		for (int e=0; e<ne; e++) {
			int[] ed = (int[])list.elementAt(e);
			m_ea[e] = ed[0];
			m_eb[e] = ed[1];
			m_et1[e] = ed[2];
			m_et2[e] = ed[3];
		}
	}
	/**
	 * Edge weights (half the sum of the cotangents opposite the edge, at least 0, times the feature
	 * weight), vertex areas (a third of the areas of the triangles), area weighted vertex normals
	 * and mean curvature vectors of the current positions.
	 */
	private void makeOperator() {
		int nv = m_geom.getNumVertices();
		PdVector[] v = m_geom.getVertices();
		m_area = new double[nv];
		m_normal = PdVector.realloc(null, nv, 3);
		m_hvec = PdVector.realloc(null, nv, m_geom.getDimOfVertices());
		m_w = new double[m_ea.length];
		PdVector[] triNormal = new PdVector[m_tri.length];
		double[][] ctg = new double[m_tri.length][3];
		PdVector p0 = new PdVector(3), p1 = new PdVector(3), p2 = new PdVector(3);
		for (int t=0; t<m_tri.length; t++) {
			int[] tr = m_tri[t];
			p0.copyArray(v[tr[0]]);
			p1.copyArray(v[tr[1]]);
			p2.copyArray(v[tr[2]]);
			triNormal[t] = PdVector.crossNew(PdVector.subNew(p1, p0), PdVector.subNew(p2, p0));
			double area = triNormal[t].length()/2.;
			for (int k=0; k<3; k++) {
				m_area[tr[k]] += area/3.;
				m_normal[tr[k]].add(triNormal[t]);
			}
			if (area > 0.)
				PuVectorGeom.ctg(ctg[t], v[tr[0]], v[tr[1]], v[tr[2]]);
		}
		double lambda = m_featureDetect.getValue();
		for (int e=0; e<m_ea.length; e++) {
			for (int s=0; s<2; s++) {
				int t = s == 0 ? m_et1[e] : m_et2[e];
				if (t < 0)
					continue;
				for (int k=0; k<3; k++)
					if (m_tri[t][k] != m_ea[e] && m_tri[t][k] != m_eb[e])
						m_w[e] += Math.max(0., ctg[t][k])/2.;
			}
			if (m_et2[e] >= 0) {
				double angle = PdVector.angle(triNormal[m_et1[e]], triNormal[m_et2[e]]);
				m_w[e] *= m_bStepFunc ? (angle < lambda ? 1. : 0.) : 1./(1.+(angle/lambda)*(angle/lambda));
			}
			PdVector d = PdVector.subNew(v[m_eb[e]], v[m_ea[e]]);
			m_hvec[m_ea[e]].blendBase(m_hvec[m_ea[e]], m_w[e], d);
			m_hvec[m_eb[e]].blendBase(m_hvec[m_eb[e]], -m_w[e], d);
		}
		double[] sum = new double[nv];
		for (int e=0; e<m_ea.length; e++) {
			sum[m_ea[e]] += m_w[e];
			sum[m_eb[e]] += m_w[e];
		}
		m_scale = Double.MAX_VALUE;
		for (int i=0; i<nv; i++) {
			m_normal[i].normalize();
			if (m_area[i] > 0.)
				m_hvec[i].multScalar(1./m_area[i]);
			if (sum[i] > 0.)
				m_scale = Math.min(m_scale, m_area[i]/sum[i]);
		}
	}
}
