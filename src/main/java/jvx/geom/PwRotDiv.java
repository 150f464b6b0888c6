/*
 * Turns a per-element vector field on a triangle mesh into a coloured packed texture. compute
 * fills m_scalar with one value per vertex or, through makeEdges, per edge, fits the sliders to
 * the value range and calls makeTexture, which interpolates m_scalar across each texture cell and
 * colours it with getColor. m_scalar, m_edge and m_method must agree: setMethod drops m_scalar,
 * and update repaints on a slider change only while m_scalar is set, so the texture is never
 * painted with values of another method.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop making a texture from the rotation or divergence of a vector field with one vector per
 * triangle. The vertex rotation is the circulation of the field around the star of a vertex, the
 * vertex divergence its flux out of the star, each halved; the edge rotation and divergence are the
 * same around and out of the two triangles at an edge, where the field jumps. Each is divided by
 * a third of the area of its triangles, which gives 2 for the rotation field (-y, x) and the
 * divergence of the field (x, y). The values are interpolated linearly in each triangle, vertex
 * values from the corners and edge values through the edge midpoints, and coloured between the
 * negative, the zero and the positive colour.
 */
public class PwRotDiv extends PjWorkshop {
	/**
	 * PwRotDiv_IP uses these values as checkbox indices, so they must stay 0 to 3 in this order.
	 */
	public static final int	VERTEX_ROTATION		= 0;
	public static final int	EDGE_ROTATION		= 1;
	public static final int	VERTEX_DIVERGENCE	= 2;
	public static final int	EDGE_DIVERGENCE		= 3;

	/** Element set that is linked to this workshop. */
	protected PgElementSet	m_elemSet;
	/** One of VERTEX_ROTATION, EDGE_ROTATION, VERTEX_DIVERGENCE, EDGE_DIVERGENCE. */
	protected int			m_method;
	/** Index of the vector field. */
	protected PuInteger		m_vfIndex;
	/** Value shown in the zero colour. */
	protected PuDouble		m_zeroValue;
	/** Distance from the zero value shown in the full negative or positive colour. */
	protected PuDouble		m_maxValue;
	protected Color			m_negColor		= Color.blue;
	protected Color			m_zeroColor		= Color.white;
	protected Color			m_posColor		= Color.red;
	/** Values at the vertices or edges after compute. */
	protected PdVector		m_scalar;
	/** Index of the edge opposite each local vertex of each element. */
	protected int[][]		m_edge;
	/** Side of the cell of an element in the texture image, in pixels. */
	protected int			m_cellSize		= 16;

	/** Constructor. */
	public PwRotDiv() {
		super(PsConfig.getMessage(51079));
		m_vfIndex	= new PuInteger(PsConfig.getMessage(54312), this);
		m_zeroValue	= new PuDouble(PsConfig.getMessage(54316), this);
		m_maxValue	= new PuDouble(PsConfig.getMessage(54317), this);
		if (getClass() == PwRotDiv.class)
			init();
	}
	/** Set the parameters to their defaults. */
	public void init() {
		super.init();
		m_method = VERTEX_ROTATION;
		// setGeometry replaces these bounds with the actual number of vector fields.
		m_vfIndex.setDefBounds(0, 0, 1, 1);
		m_vfIndex.setDefValue(0);
		m_vfIndex.init();
		m_zeroValue.setDefBounds(-1., 1., .01, .1);
		m_zeroValue.setDefValue(0.);
		m_zeroValue.init();
		m_maxValue.setDefBounds(0., 2., .01, .1);
		m_maxValue.setDefValue(1.);
		m_maxValue.init();
		m_scalar = null;
	}
	/** Set the triangulated element set and choose its first field with one vector per element. */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elemSet = geom;
		int num = geom.getNumVectorFields();
		// With no fields the upper bound stays 0 rather than -1.
		m_vfIndex.setBounds(0, Math.max(0, num-1));
		// Running downwards leaves the lowest index of a field with getBasedOn 1 as the value;
		// with none the value is unchanged and compute warns.
		for (int i=num-1; i>=0; i--)
			if (geom.getVectorField(i).getBasedOn() == 1)
				m_vfIndex.setValue(i);
	}
	/** Get the method. */
	public int getMethod() { return m_method; }
	/**
	 * Set the method, VERTEX_ROTATION, EDGE_ROTATION, VERTEX_DIVERGENCE or EDGE_DIVERGENCE; the
	 * values are computed again at the next compute.
	 */
	public void setMethod(int method) {
		m_method = method;
		m_scalar = null;
	}
	/** Get the values at the vertices or edges, null before compute. */
	public PdVector getScalar() { return m_scalar; }

	/** A change of the zero or maximum value colours the texture again. */
	public boolean update(Object event) {
		// Slider changes repaint from the stored values without computing them again; other events
		// pass on unchanged.
		if ((event == m_zeroValue || event == m_maxValue) && m_scalar != null) {
			makeTexture();
			return super.update(this);
		}
		return super.update(event);
	}
	/**
	 * Compute the values, take zero as zero value and the largest absolute value as maximum, and
	 * make the texture.
	 */
	public void compute() {
		int vf = m_vfIndex.getValue();
		if (m_elemSet == null || vf >= m_elemSet.getNumVectorFields() || m_elemSet.getVectorField(vf).getBasedOn() != 1) {
			PsDebug.warning(PsConfig.getMessage(58114));
			return;
		}
		PgVectorField field = m_elemSet.getVectorField(vf);
		int numElements = m_elemSet.getNumElements();
		boolean bVertex = m_method == VERTEX_ROTATION || m_method == VERTEX_DIVERGENCE;
		boolean bRotation = m_method == VERTEX_ROTATION || m_method == EDGE_ROTATION;
		// In edge mode the edges are numbered first, so num is the edge count and m_edge belongs
		// to the current mesh.
		int num = bVertex ? m_elemSet.getNumVertices() : makeEdges();
		m_scalar = new PdVector(num);
		double[] area = new double[num];
		for (int e=0; e<numElements; e++) {
			PdVector[] p = m_elemSet.getElementVertices(e);
			PdVector normal = PdVector.crossNew(PdVector.subNew(p[1], p[0]), PdVector.subNew(p[2], p[0]));
			// The cross product's length is twice the triangle area, so a sixth of it is a third
			// of the area, the share each vertex or edge receives.
			double third = normal.length()/6.;
			normal.normalize();
			PdVector vec = field.getVector(e);
			for (int k=0; k<3; k++) {
				// The edge opposite local vertex k, counter-clockwise about the normal.
				PdVector edge = PdVector.subNew(p[(k+2)%3], p[(k+1)%3]);
				// For rotation the field is taken along the edge; normal × edge points into the
				// triangle, so the minus sign makes the divergence an outward flux.
				double value = bRotation ? vec.dot(edge) : -vec.dot(PdVector.crossNew(normal, edge));
				int ind = bVertex ? m_elemSet.getElement(e).m_data[k] : m_edge[e][k];
				// Around an edge the outer edges of a triangle add up to minus its edge k.
				m_scalar.m_data[ind] += bVertex ? .5*value : -value;
				// Each vertex or edge collects a third of every triangle it touches: an inner edge
				// gets two such thirds, a vertex of valence 6 six of them.
				area[ind] += third;
			}
		}
		double maxAbs = 0.;
		for (int i=0; i<num; i++) {
			// A value with no area, such as a vertex in no element, stays 0.
			if (area[i] > 0.)
				m_scalar.m_data[i] /= area[i];
			maxAbs = Math.max(maxAbs, Math.abs(m_scalar.m_data[i]));
		}
		// Example: values from -3 to 1.5 give maxAbs 3, a zero slider in -3..3 set to 0 and a max
		// slider in 0..6 set to 3.
		m_zeroValue.setBounds(-maxAbs, maxAbs);
		m_zeroValue.setValue(0.);
		m_maxValue.setBounds(0., 2.*maxAbs);
		m_maxValue.setValue(maxAbs);
		makeTexture();
		update(this);
	}
	/** Number the edges, each inner edge once, into m_edge; return their number. */
	private int makeEdges() {
		int numElements = m_elemSet.getNumElements();
		PiVector[] nb = m_elemSet.getNeighbours();
		m_edge = new int[numElements][3];
		int num = 0;
		for (int e=0; e<numElements; e++)
			for (int k=0; k<3; k++) {
				int n = nb[e].m_data[k];
				// Boundary edges and edges whose neighbour has a higher index get a new number;
				// otherwise the lower-index neighbour already numbered the shared edge, and it is
				// copied through the neighbour's local index of its opposite vertex. Example:
				// elements 0 and 1 share an edge, element 0 numbers it and element 1 copies it.
				m_edge[e][k] = n < 0 || n > e ? num++ : m_edge[n][m_elemSet.getOppVertexLocInd(e, k)];
			}
		return num;
	}
	/** Get the colour of a value between the negative, zero and positive colour. */
	public Color getColor(double value) {
		// Example: zero 0, max 2, value -1 give t -0.5, half zero colour and half negative colour;
		// values beyond the range clamp to the full colour, and a max of 0 gives the zero colour
		// everywhere.
		double t = m_maxValue.getValue() > 0. ? (value-m_zeroValue.getValue())/m_maxValue.getValue() : 0.;
		t = Math.max(-1., Math.min(1., t));
		return PdColor.blend(1.-Math.abs(t), m_zeroColor, Math.abs(t), t < 0. ? m_negColor : m_posColor);
	}
	/** Colour the texture image of the set by the interpolated values. */
	protected void makeTexture() {
		boolean bVertex = m_method == VERTEX_ROTATION || m_method == VERTEX_DIVERGENCE;
		PwTexture.paintPacked(m_elemSet, PwTexture.makePackedTexture(m_elemSet, m_cellSize), m_cellSize, (e, k, bary) -> {
			double value = 0.;
			for (int l=0; l<3; l++)
				value += bVertex ? bary.m_data[l]*m_scalar.m_data[m_elemSet.getElement(e).m_data[l]]
					: (1.-2.*bary.m_data[l])*m_scalar.m_data[m_edge[e][l]];
			return getColor(value).getRGB();
		});
	}
}
