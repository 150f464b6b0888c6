// Stand-in for the renderer: a plain 2D orthographic drawing of the geometries, without lighting,
// textures or transparency. The 3D renderer itself is not part of this project (see README).
package jv.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Display drawing the visible geometries orthographically; a drag rotates, a click picks. */
public class PvDisplay extends Canvas implements PvDisplayIf, PvCameraIf, MouseListener, MouseMotionListener {
	protected Vector<PgGeometryIf>		m_geoms		= new Vector<>();
	protected Vector<PvPickListenerIf>	m_listeners	= new Vector<>();
	protected PgGeometryIf				m_selGeom;
	protected String					m_title;
	/** Rotation, its rows are the screen axes right, up and towards the viewer. */
	protected double[][]				m_rot		= {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
	protected double[]					m_center	= new double[3];
	protected double					m_radius	= 1.;
	protected int						m_x, m_y;
	/** Point set and index of the vertex being dragged, -1 if none. */
	protected PgPointSet				m_dragGeom;
	protected int						m_dragInd	= -1;
	/** Colour of marked vertices and elements, those with tag 1. */
	static final Color					MARK		= Color.red;

	/** A drawn item: a dot, a line strip or a filled polygon, at its depth. */
	static class Prim {
		int[]	m_x, m_y;
		double	m_depth;
		Color	m_fill, m_line;
		boolean	m_closed;
	}

	/** Create a display reacting to the mouse. */
	public PvDisplay() {
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public void addGeometry(PgGeometryIf geom) {
		if (m_geoms.contains(geom)) return;
		m_geoms.add(geom);
		((PgGeometry)geom).addDisplay(this);
		repaint();
	}
	public void removeGeometry(PgGeometryIf geom) {
		if (!m_geoms.remove(geom)) return;
		((PgGeometry)geom).removeDisplay(this);
		if (m_selGeom == geom) m_selGeom = null;
		repaint();
	}
	public boolean containsGeometry(PgGeometryIf geom) { return m_geoms.contains(geom); }
	public void selectGeometry(PgGeometryIf geom) { m_selGeom = geom; }
	public PgGeometryIf getSelectedGeometry() { return m_selGeom; }
	public PgGeometryIf[] getGeometries() { return m_geoms.toArray(new PgGeometryIf[0]); }
	public PgGeometryIf[] getVisibleGeometries() {
		Vector<PgGeometryIf> vis = new Vector<>();
		for (PgGeometryIf g : m_geoms) if (g.isVisible()) vis.add(g);
		return vis.toArray(new PgGeometryIf[0]);
	}
	public void addPickListener(PvPickListenerIf l) { if (!m_listeners.contains(l)) m_listeners.add(l); }
	public void removePickListener(PvPickListenerIf l) { m_listeners.remove(l); }
	public PvCameraIf getCamera() { return this; }
	/** Get the viewing direction, from the viewer into the scene. */
	public PdVector getViewDir() { return new PdVector(-m_rot[2][0], -m_rot[2][1], -m_rot[2][2]); }
	public PdMatrix getViewMatrix() {
		PdMatrix mat = new PdMatrix(4);
		for (int i=0; i<3; i++) System.arraycopy(m_rot[i], 0, mat.m_data[i], 0, 3);
		mat.m_data[3][3] = 1.;
		return mat;
	}
	public String getSceneTitle() { return m_title; }
	public void setSceneTitle(String title) { m_title = title; }
	public Frame getFrame() {
		Container c = getParent();
		while (c != null && !(c instanceof Frame)) c = c.getParent();
		return (Frame)c;
	}
	/** Repaint. */
	public boolean update(Object event) {
		repaint();
		return true;
	}
	/** Centre the view on the bounds of the visible geometries. */
	public void fit() {
		double[] min = null, max = null;
		for (PgGeometryIf g : getVisibleGeometries()) {
			PdVector[] b = ((PgGeometry)g).getAmbientBounds();
			if (b == null) continue;
			if (min == null) { min = new double[3]; max = new double[3]; java.util.Arrays.fill(min, Double.MAX_VALUE); java.util.Arrays.fill(max, -Double.MAX_VALUE); }
			for (int i=0; i<3; i++) {
				min[i] = Math.min(min[i], i<b[0].m_data.length ? b[0].m_data[i] : 0.);
				max[i] = Math.max(max[i], i<b[1].m_data.length ? b[1].m_data[i] : 0.);
			}
		}
		if (min == null) return;
		double r = 0.;
		for (int i=0; i<3; i++) {
			m_center[i] = (min[i]+max[i])/2.;
			r += (max[i]-min[i])*(max[i]-min[i]);
		}
		m_radius = r > 0. ? Math.sqrt(r)/2. : 1.;
		repaint();
	}
	/** Get an image of the current drawing. */
	public Image getImage() { return image(Math.max(getWidth(), 1), Math.max(getHeight(), 1)); }
	public void update(Graphics g) { paint(g); }
	/** Draw; a frame drawn while a workshop's thread changes a geometry is skipped, its update repaints. */
	public void paint(Graphics g) {
		try {
			g.drawImage(getImage(), 0, 0, null);
		} catch (RuntimeException e) {}
	}

	/** Draw into a new image of the given size. */
	BufferedImage image(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		for (Prim p : prims(w, h)) {
			int n = p.m_x.length;
			if (p.m_fill != null) {
				g.setColor(p.m_fill);
				if (n == 1) g.fillRect(p.m_x[0]-1, p.m_y[0]-1, 3, 3);
				else g.fillPolygon(p.m_x, p.m_y, n);
			}
			if (p.m_line == null) continue;
			g.setColor(p.m_line);
			if (p.m_closed) g.drawPolygon(p.m_x, p.m_y, n);
			else g.drawPolyline(p.m_x, p.m_y, n);
		}
		g.dispose();
		return img;
	}
	/** Get the items to draw in a picture of the given size, back to front. */
	Vector<Prim> prims(int w, int h) {
		Vector<Prim> list = new Vector<>();
		for (PgGeometryIf geom : getVisibleGeometries()) {
			PgPointSet ps = (PgPointSet)geom;
			double[][] p = project(ps, w, h);
			if (ps instanceof PgElementSet) {
				PgElementSet es = (PgElementSet)ps;
				Color[] col = es.isShowingElementColors() ? es.getElementColors() : null;
				PiVector[] elem = es.getElements();
				if (es.isShowingElements() || es.isShowingEdges())
					for (int i=0; i<es.getNumElements(); i++)
						add(list, p, elem[i].m_data, elem[i].hasTag(1) ? MARK : !es.isShowingElements() ? null : col != null ? col[i] : or(es.getGlobalElementColor(), Color.lightGray),
							es.isShowingEdges() ? or(es.getGlobalEdgeColor(), Color.black) : null, true);
			} else if (ps instanceof PgPolygonSet && ((PgPolygonSet)ps).isShowingPolygons()) {
				PgPolygonSet pls = (PgPolygonSet)ps;
				Color[] col = pls.getPolygonColors();
				for (int i=0; i<pls.getNumPolygons(); i++)
					add(list, p, pls.getPolygons()[i].m_data, null, col != null ? col[i] : or(pls.getGlobalPolygonColor(), Color.black), false);
			} else if (ps instanceof PgPolygon) {
				int[] ind = new int[ps.getNumVertices()];
				for (int i=0; i<ind.length; i++) ind[i] = i;
				add(list, p, ind, null, or(ps.getGlobalVertexColor(), Color.black), ((PgPolygon)ps).isClosed());
			}
			for (int f=0; f<ps.getNumVectorFields(); f++) {
				// Vectors as lines from their vertex or element centre, the longest a tenth of the view.
				PgVectorField vf = ps.getVectorField(f);
				double max = 0.;
				for (int i=0; i<vf.getNumVectors(); i++) max = Math.max(max, vf.getVector(i).length());
				for (int i=0; i<vf.getNumVectors() && max>0.; i++) {
					int[] ind = vf.getBasedOn() == 1 ? ((PgElementSet)ps).getElements()[i].m_data : new int[] {i};
					double[] d = vf.getVector(i).m_data;
					double[][] q = new double[2][3];
					for (int k=0; k<3; k++) {
						for (int j=0; j<ind.length; j++) q[0][k] += p[ind[j]][k]/ind.length;
						for (int j=0; j<3 && j<d.length; j++) q[1][k] += m_rot[k][j]*d[j]*0.045*Math.min(w, h)/max*(k == 1 ? -1 : 1);
						q[1][k] += q[0][k];
					}
					add(list, q, new int[] {0, 1}, null, or(vf.getGlobalVectorColor(), Color.black), false);
				}
			}
			// Vertices when shown, and marked vertices (tag 1) always, in the colour of marks.
			Color[] col = ps.getVertexColors();
			for (int i=0; i<ps.getNumVertices(); i++)
				if (ps.hasTagVertex(i, 1) || ps.isShowingVertices())
					add(list, p, new int[] {i}, ps.hasTagVertex(i, 1) ? MARK : col != null ? col[i] : or(ps.getGlobalVertexColor(), Color.black), null, false).m_depth += 1e-3;
		}
		list.sort((a, b) -> Double.compare(a.m_depth, b.m_depth));
		return list;
	}
	private static Color or(Color c, Color def) { return c != null ? c : def; }
	private static Prim add(Vector<Prim> list, double[][] p, int[] ind, Color fill, Color line, boolean closed) {
		Prim prim = new Prim();
		prim.m_x = new int[ind.length];
		prim.m_y = new int[ind.length];
		for (int i=0; i<ind.length; i++) {
			prim.m_x[i] = (int)Math.round(p[ind[i]][0]);
			prim.m_y[i] = (int)Math.round(p[ind[i]][1]);
			prim.m_depth += p[ind[i]][2]/ind.length;
		}
		prim.m_fill = fill;
		prim.m_line = line;
		prim.m_closed = closed;
		list.add(prim);
		return prim;
	}
	/** Get screen x, y and depth (larger is nearer) of the vertices of a geometry. */
	private double[][] project(PgPointSet geom, int w, int h) {
		PdVector[] v = geom.getVertices();
		double[][] p = new double[geom.getNumVertices()][3];
		double s = 0.45*Math.min(w, h)/m_radius;
		for (int i=0; i<p.length; i++) {
			for (int k=0; k<3; k++)
				for (int j=0; j<3 && j<v[i].m_data.length; j++)
					p[i][k] += m_rot[k][j]*(v[i].m_data[j]-m_center[j]);
			p[i][0] = w/2.+s*p[i][0];
			p[i][1] = h/2.-s*p[i][1];
			p[i][2] = s*p[i][2];
		}
		return p;
	}
	/** Get a pick event of the frontmost element under the screen point, null if none. */
	private PvPickEvent pick(int x, int y) {
		PvPickEvent ev = null;
		double depth = -Double.MAX_VALUE;
		for (PgGeometryIf geom : getVisibleGeometries()) {
			if (!(geom instanceof PgElementSet)) continue;
			PgElementSet es = (PgElementSet)geom;
			double[][] p = project(es, getWidth(), getHeight());
			PdVector[] v = es.getVertices();
			for (int e=0; e<es.getNumElements(); e++) {
				int[] el = es.getElements()[e].m_data;
				for (int k=1; k+1<el.length; k++) {
					// Barycentric coordinates of the point in the fan triangle (0, k, k+1).
					double[] a = p[el[0]], b = p[el[k]], c = p[el[k+1]];
					double det = (b[0]-a[0])*(c[1]-a[1])-(c[0]-a[0])*(b[1]-a[1]);
					if (det == 0.) continue;
					double u = ((x-a[0])*(c[1]-a[1])-(c[0]-a[0])*(y-a[1]))/det;
					double t = ((b[0]-a[0])*(y-a[1])-(x-a[0])*(b[1]-a[1]))/det;
					double z = (1-u-t)*a[2]+u*b[2]+t*c[2];
					if (u < 0 || t < 0 || u+t > 1 || z <= depth) continue;
					depth = z;
					PdVector pt = new PdVector(v[el[0]].m_data.length), nor = new PdVector(0., 0., 1.);
					for (int j=0; j<pt.m_data.length; j++)
						pt.m_data[j] = (1-u-t)*v[el[0]].m_data[j]+u*v[el[k]].m_data[j]+t*v[el[k+1]].m_data[j];
					if (pt.m_data.length == 3) {
						nor = PdVector.crossNew(PdVector.subNew(v[el[k]], v[el[0]]), PdVector.subNew(v[el[k+1]], v[el[0]]));
						nor.normalize();
					}
					ev = new PvPickEvent(es, e, new PdBary(1-u-t, u, t), pt, nor);
				}
			}
		}
		return ev;
	}
	/** A press near a vertex of the selected point or polygon set picks it: it alone gets tag 1, and a drag moves it. */
	public void mousePressed(MouseEvent e) {
		m_x = e.getX();
		m_y = e.getY();
		m_dragInd = -1;
		if (m_selGeom == null || m_selGeom.getType() == PgGeometryIf.ELEMENT_SET || !m_selGeom.isVisible()) return;
		m_dragGeom = (PgPointSet)m_selGeom;
		double[][] p = project(m_dragGeom, getWidth(), getHeight());
		for (int i=0; i<p.length; i++)
			if ((p[i][0]-m_x)*(p[i][0]-m_x)+(p[i][1]-m_y)*(p[i][1]-m_y) < 25. && m_dragInd == -1) m_dragInd = i;
		if (m_dragInd == -1) return;
		for (int i=0; i<p.length; i++) m_dragGeom.clearTagVertex(i, 1);
		m_dragGeom.setTagVertex(m_dragInd, 1);
		m_dragGeom.update(m_dragGeom);
	}
	/** Send the nearest vertex within a few pixels and the element under the cursor to the pick listeners. */
	public void mouseClicked(MouseEvent e) {
		if (m_listeners.isEmpty()) return;
		PgPointSet vGeom = null;
		int vInd = -1;
		double best = 25.;
		for (PgGeometryIf geom : getVisibleGeometries()) {
			double[][] p = project((PgPointSet)geom, getWidth(), getHeight());
			for (int i=0; i<p.length; i++) {
				double d = (p[i][0]-e.getX())*(p[i][0]-e.getX())+(p[i][1]-e.getY())*(p[i][1]-e.getY());
				if (d < best) { best = d; vGeom = (PgPointSet)geom; vInd = i; }
			}
		}
		PvPickEvent ev = pick(e.getX(), e.getY());
		for (PvPickListenerIf l : new Vector<>(m_listeners)) {
			if (vGeom != null) l.pickVertex(vGeom, vInd, vGeom.getVertex(vInd));
			if (ev != null) l.pickInitial(ev);
		}
	}
	/** Move a picked vertex; else send a drag on an element to the pick listeners, otherwise rotate. */
	public void mouseDragged(MouseEvent e) {
		if (m_dragInd != -1) {
			// The picked vertex moves with the mouse in the plane of the screen.
			double s = 0.45*Math.min(getWidth(), getHeight())/m_radius;
			PdVector v = m_dragGeom.getVertex(m_dragInd);
			for (int j=0; j<3 && j<v.m_data.length; j++)
				v.m_data[j] += (m_rot[0][j]*(e.getX()-m_x)-m_rot[1][j]*(e.getY()-m_y))/s;
			m_x = e.getX();
			m_y = e.getY();
			for (PvPickListenerIf l : new Vector<>(m_listeners)) l.dragVertex(m_dragGeom, m_dragInd, v);
			m_dragGeom.update(m_dragGeom);
			return;
		}
		PvPickEvent ev = m_listeners.isEmpty() ? null : pick(e.getX(), e.getY());
		if (ev != null) {
			for (PvPickListenerIf l : new Vector<>(m_listeners)) l.dragInitial(ev);
			return;
		}
		double a = (e.getX()-m_x)*0.01, b = (e.getY()-m_y)*0.01;
		m_x = e.getX();
		m_y = e.getY();
		double[][] r = {{Math.cos(a), 0, Math.sin(a)}, {0, 1, 0}, {-Math.sin(a), 0, Math.cos(a)}};
		double[][] s = {{1, 0, 0}, {0, Math.cos(b), -Math.sin(b)}, {0, Math.sin(b), Math.cos(b)}};
		m_rot = mult(s, mult(r, m_rot));
		repaint();
	}
	private static double[][] mult(double[][] a, double[][] b) {
		double[][] c = new double[3][3];
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				for (int k=0; k<3; k++) c[i][j] += a[i][k]*b[k][j];
		return c;
	}
	public void mouseReleased(MouseEvent e) { m_dragInd = -1; }
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
}
