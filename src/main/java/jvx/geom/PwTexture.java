/*
 * Lays out each element of a set in its own square cell of a texture image, then paints each cell
 * from the set's element or vertex colours. calculateSize calls makePackedTexture, which picks a
 * near-square grid, writes element texture coordinates and puts a new image on the set. burn then
 * calls paintPacked, which must use the same cell size to recover that grid. getPatch gives the
 * patch shape used by both the layout and the pixel test in getPixelBary, so coordinates and
 * painted pixels agree. The distance and patch textures are separate static helpers.
 */
package jvx.geom;

import java.awt.Color;
import java.awt.image.BufferedImage;

import jv.geom.PgElementSet;
import jv.number.PdColor;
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
		// The image also becomes the set's texture image, which burn checks.
		m_image = makePackedTexture(m_elemSet, m_cellSize);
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
		// The layout is rebuilt if the set's texture image was replaced after the last
		// calculateSize.
		if (m_image == null || m_elemSet.getTextureImage() != m_image)
			calculateSize();
		// Both colour arrays are read once and captured by the colour callback.
		Color[] elemColor = m_elemSet.getElementColors();
		Color[] vertColor = m_elemSet.getVertexColors();
		paintPacked(m_elemSet, m_image, m_cellSize, (e, k, bary) -> {
			if (elemColor != null)
				return elemColor[e].getRGB();
			if (vertColor == null)
				return m_elemSet.getGlobalElementColor().getRGB();
			// The pixel's fan triangle (0, k, k+1) maps to the element's vertices v[0], v[k] and
			// v[k+1], blended with the barycentric weights.
			int[] v = m_elemSet.getElement(e).m_data;
			return PdColor.blend(bary.m_data[0], vertColor[v[0]], 1.,
				PdColor.blend(bary.m_data[1], vertColor[v[k]], bary.m_data[2], vertColor[v[k+1]])).getRGB();
		});
		update(this);
	}

	/**
	 * Get the corners of an element of n corners in the unit square: the triangle (0,0), (1,0),
	 * (0,1), the square, or else a regular polygon inscribed in the square.
	 */
	static PdVector[] getPatch(int n) {
		PdVector[] p = new PdVector[n];
		for (int k=0; k<n; k++) {
			// A triangle gives (0,0), (1,0), (0,1) and a quad gives (0,0), (1,0), (1,1), (0,1);
			// for n = 6, corner 1 lies near (.75, .93).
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
		// Fan triangles run from k = 1 to n-2; fewer than 3 corners gives no triangle and -1.
		for (int k=1; k<n-1; k++) {
			double ax = p[k].m_data[0]-p[0].m_data[0], ay = p[k].m_data[1]-p[0].m_data[1];
			double bx = p[k+1].m_data[0]-p[0].m_data[0], by = p[k+1].m_data[1]-p[0].m_data[1];
			// Cramer's rule for p = b1 a + b2 b; for a quad with k = 1 and the point (.75, .25),
			// b1 = .5, b2 = .25 and b0 = .25, so the point lies inside.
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
	 * Give each element a square cell of a new texture image of the set, row by row, and element
	 * texture coordinates that place its patch in the cell; show the element texture.
	 * @param size side of a cell in pixels
	 * @return the image
	 */
	static BufferedImage makePackedTexture(PgElementSet geom, int size) {
		int numElements = geom.getNumElements();
		// For 10 elements, cols = 4 and rows = 3, leaving 2 cells unused; an empty set still gets
		// a 1 x 1 grid.
		int cols = Math.max(1, (int)Math.ceil(Math.sqrt(numElements)));
		int rows = Math.max(1, (numElements+cols-1)/cols);
		PdVector[][] tex = new PdVector[numElements][];
		for (int e=0; e<numElements; e++) {
			// getPatch makes new vectors each call, so scaling them in place changes only this
			// element.
			tex[e] = getPatch(geom.getElement(e).getSize());
			for (int k=0; k<tex[e].length; k++) {
				// Element e sits in column e%cols and row e/cols; with cols 4 and 3 rows, element
				// 5's corner (1,0) becomes (.5, 1/3).
				tex[e][k].m_data[0] = (e%cols+tex[e][k].m_data[0])/cols;
				tex[e][k].m_data[1] = (e/cols+tex[e][k].m_data[1])/rows;
			}
		}
		geom.setElementTextures(tex);
		BufferedImage image = new BufferedImage(cols*size, rows*size, BufferedImage.TYPE_INT_RGB);
		geom.setTextureImage(image);
		geom.showElementTexture(true);
		return image;
	}
	/** Colour of a point of an element, for paintPacked. */
	interface PixelColor {
		/** Get the RGB of the point at bary in the triangle (0, k, k+1) of the patch of element e. */
		int getRGB(int e, int k, PdBary bary);
	}
	/** Paint the pixels of each element's patch in the image of makePackedTexture. */
	static void paintPacked(PgElementSet geom, BufferedImage image, int size, PixelColor color) {
		// The column count comes from the image width, so size must equal the size passed to
		// makePackedTexture.
		int cols = image.getWidth()/size;
		PdBary bary = new PdBary(3);
		for (int e=0; e<geom.getNumElements(); e++) {
			int n = geom.getElement(e).getSize();
			for (int j=0; j<size; j++)
				for (int i=0; i<size; i++) {
					// Samples at pixel centres; with size 16, the first one is at 1/32.
					int k = getPixelBary(n, (i+.5)/size, (j+.5)/size, bary);
					// Pixels outside the patch keep their previous colour.
					if (k >= 0)
						image.setRGB(e%cols*size+i, e/cols*size+j, color.getRGB(e, k, bary));
				}
		}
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
