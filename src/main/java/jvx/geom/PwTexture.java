package jvx.geom;

import java.awt.Color;
import java.awt.image.BufferedImage;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Textures of element sets. The workshop burns the element or vertex colours of a set into a
 * texture image: each element gets a square cell of the image, its corners placed as in the patch
 * texture, and the pixels of the cell inside the element get its colours. The texture coordinates
 * (x/width, y/height) belong to the point x, y of the image, whose pixel (i, j) covers
 * [i, i+1] x [j, j+1]. Static methods make a distance texture and a patch texture.
 */
public class PwTexture extends PjWorkshop {
	/** Element set that is linked to this workshop. */
	protected PgElementSet	m_elemSet;
	/** Side of the cell of an element in pixels. */
	protected int			m_cellSize	= 16;
	/** Image allocated by calculateSize. */
	protected BufferedImage	m_image;

	/** Constructor. */
	public PwTexture() {
		super(PsConfig.getMessage(54380));
		if (getClass() == PwTexture.class)
			init();
	}
	/** Set the element set. */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elemSet = geom;
	}
	/**
	 * Give each element a cell of the texture image, with element texture coordinates, and
	 * allocate the pixels of the image.
	 */
	public void calculateSize() {
		if (m_elemSet == null)
			return;
		int[] size = makePackedTexture(m_elemSet, m_cellSize);
		m_image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		m_elemSet.setTextureImage(m_image);
		m_elemSet.showElementTexture(true);
		update(this);
	}
	/**
	 * Paint the colours into the texture image, calculating its size first unless the set still has
	 * that image: the element colours if the set has them, else the vertex colours blended inside
	 * each element, else the global element colour.
	 */
	public void burn() {
		if (m_elemSet == null)
			return;
		if (m_image == null || m_elemSet.getTextureImage() != m_image)
			calculateSize();
		Color[] elemColor = m_elemSet.getElementColors();
		Color[] vertColor = m_elemSet.getVertexColors();
		int cols = m_image.getWidth()/m_cellSize;
		PdBary bary = new PdBary(3);
		for (int e=0; e<m_elemSet.getNumElements(); e++) {
			int[] v = m_elemSet.getElement(e).m_data;
			for (int j=0; j<m_cellSize; j++)
				for (int i=0; i<m_cellSize; i++) {
					int k = getPixelBary(v.length, (i+.5)/m_cellSize, (j+.5)/m_cellSize, bary);
					if (k < 0)
						continue;
					Color c;
					if (elemColor != null)
						c = elemColor[e];
					else if (vertColor != null) {
						int[] corner = {v[0], v[k], v[k+1]};
						double[] rgb = new double[3];
						for (int l=0; l<3; l++) {
							Color cl = vertColor[corner[l]];
							rgb[0] += bary.m_data[l]*cl.getRed();
							rgb[1] += bary.m_data[l]*cl.getGreen();
							rgb[2] += bary.m_data[l]*cl.getBlue();
						}
						c = new Color((int)Math.round(rgb[0]), (int)Math.round(rgb[1]), (int)Math.round(rgb[2]));
					} else
						c = m_elemSet.getGlobalElementColor();
					m_image.setRGB(e%cols*m_cellSize+i, e/cols*m_cellSize+j, c.getRGB());
				}
		}
		update(this);
	}

	/**
	 * Get the corners of an element of n corners in the unit square: the triangle (0,0), (1,0),
	 * (0,1), the square, or else a regular polygon inscribed in the square.
	 */
	static PdVector[] getPatch(int n) {
		PdVector[] p = new PdVector[n];
		for (int k=0; k<n; k++) {
			if (n == 3)
				p[k] = new PdVector(k == 1 ? 1. : 0., k == 2 ? 1. : 0.);
			else if (n == 4)
				p[k] = new PdVector(k == 1 || k == 2 ? 1. : 0., k >= 2 ? 1. : 0.);
			else
				p[k] = new PdVector(.5+.5*Math.cos(2.*Math.PI*k/n), .5+.5*Math.sin(2.*Math.PI*k/n));
		}
		return p;
	}
	/**
	 * Find a point of the unit square in the patch of an element of n corners, split into the
	 * triangles (0, k, k+1).
	 * @param bary receives the barycentric coordinates of the point in its triangle
	 * @return k of the triangle that holds the point, -1 if the point is outside
	 */
	static int getPixelBary(int n, double x, double y, PdBary bary) {
		PdVector[] p = getPatch(n);
		bary.setSize(3);
		for (int k=1; k<n-1; k++) {
			double ax = p[k].m_data[0]-p[0].m_data[0], ay = p[k].m_data[1]-p[0].m_data[1];
			double bx = p[k+1].m_data[0]-p[0].m_data[0], by = p[k+1].m_data[1]-p[0].m_data[1];
			double px = x-p[0].m_data[0], py = y-p[0].m_data[1], det = ax*by-ay*bx;
			bary.m_data[1] = (px*by-py*bx)/det;
			bary.m_data[2] = (ax*py-ay*px)/det;
			bary.m_data[0] = 1.-bary.m_data[1]-bary.m_data[2];
			if (bary.m_data[0] >= 0. && bary.m_data[1] >= 0. && bary.m_data[2] >= 0.)
				return k;
		}
		return -1;
	}
	/**
	 * Give each element a square cell of an image, row by row, and element texture coordinates
	 * that place its patch in the cell.
	 * @param size side of a cell in pixels
	 * @return width and height of the image in pixels
	 */
	static int[] makePackedTexture(PgElementSet geom, int size) {
		int numElements = geom.getNumElements();
		int cols = Math.max(1, (int)Math.ceil(Math.sqrt(numElements)));
		int rows = Math.max(1, (numElements+cols-1)/cols);
		PdVector[][] tex = new PdVector[numElements][];
		for (int e=0; e<numElements; e++) {
			tex[e] = getPatch(geom.getElement(e).getSize());
			for (int k=0; k<tex[e].length; k++) {
				tex[e][k].m_data[0] = (e%cols+tex[e][k].m_data[0])/cols;
				tex[e][k].m_data[1] = (e/cols+tex[e][k].m_data[1])/rows;
			}
		}
		geom.setElementTextures(tex);
		return new int[] {cols*size, rows*size};
	}
	/**
	 * Make vertex texture coordinates from the Dijkstra distance to vertex 0, the number of edges
	 * to it: u is half the distance and v is 0.5, so that the stripe texture, dark in its left
	 * half and light in its right, shows the distance rings as bands.
	 */
	public static void makeDijkstraTexture(PgElementSet geom) {
		if (geom == null || geom.getNumVertices() == 0) {
			PsDebug.warning("missing geometry");
			return;
		}
		PiVector dist = PwGeodesic.getDijkstraDistance(geom, new PiVector(1));
		geom.assureVertexTextures();
		for (int i=0; i<geom.getNumVertices(); i++)
			geom.setVertexTexture(i, new PdVector(.5*dist.m_data[i], .5));
		BufferedImage stripes = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		stripes.setRGB(0, 0, Color.darkGray.getRGB());
		stripes.setRGB(1, 0, Color.white.getRGB());
		geom.setTextureImage(stripes);
		geom.showVertexTexture(true);
	}
	/**
	 * Give each element the texture coordinates of the whole unit square, or of the triangle
	 * (0,0), (1,0), (0,1) for a triangle.
	 */
	public static void makePatchTexture(PgElementSet geom) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		PdVector[][] tex = new PdVector[geom.getNumElements()][];
		for (int e=0; e<tex.length; e++)
			tex[e] = getPatch(geom.getElement(e).getSize());
		geom.setElementTextures(tex);
		geom.showElementTexture(true);
	}
}
