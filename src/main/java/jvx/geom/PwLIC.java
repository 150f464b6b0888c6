/*
 * compute() chooses an integrator for the first vector field and builds the packed PwTexture
 * image, with one size×size cell per element. It then fills a noise array with one value per pixel
 * and lets PwTexture.paintPacked call back for each pixel with its element and barycentric point.
 * The callback traces the line both ways with rk and averages the noise at the line's points,
 * using getPixel to map each point back to a noise index.
 */
package jvx.geom;

import java.awt.image.BufferedImage;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdBary;

import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
 * Workshop making a line integral convolution texture of the first vector field of a triangulated
 * element set: each element gets a cell of the texture image, as in PwTexture, which first holds
 * white noise; each pixel of a triangle then gets the mean of the noise at the points of the
 * integral line through it, traced forward and backward. The texture varies little along the
 * field and much across it.
 */
public class PwLIC extends PjWorkshop {
	/** Element set that is linked to this workshop. */
	protected PgElementSet	m_elemSet;
	/** Side of the cell of an element in pixels. */
	protected PuInteger		m_size;
	/** Number of integration steps forward and backward. */
	protected PuInteger		m_width;
	protected PuDouble		m_stepSize;
	protected boolean		m_bFast;
	protected boolean		m_bIgnoreDir;

	/** Constructor. */
	public PwLIC() {
		super(PsConfig.getMessage(54109));
		m_size		= new PuInteger(PsConfig.getMessage(54110), this);
		m_width		= new PuInteger(PsConfig.getMessage(54111), this);
		m_stepSize	= new PuDouble(PsConfig.getMessage(54114), this);
		if (getClass() == PwLIC.class)
			init();
	}
	/** Set the parameters to their defaults. */
	public void init() {
		super.init();
		m_size.setDefBounds(2, 256, 1, 8);
		m_size.setDefValue(16);
		m_size.init();
		m_width.setDefBounds(1, 100, 1, 5);
		m_width.setDefValue(30);
		m_width.init();
		m_stepSize.setDefBounds(0.001, 1., 0.001, 0.01);
		m_stepSize.setDefValue(0.02);
		m_stepSize.init();
		m_bFast = false;
		m_bIgnoreDir = false;
	}
	/** Set the triangulated element set. */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elemSet = geom;
	}
	/** Set Euler steps instead of Runge-Kutta steps. */
	public void setFast(boolean flag) { m_bFast = flag; }
	/** Read a field of vertex vectors as line field whose sign follows the direction of travel. */
	public void setIgnoreDirection(boolean flag) { m_bIgnoreDir = flag; }

	/** Compute the texture image and the element texture coordinates. */
	public void compute() {
		if (m_elemSet == null || m_elemSet.getNumVectorFields() == 0 || m_elemSet.getDimOfElements() != 3) {
			PsDebug.warning(PsConfig.getMessage(58014));
			return;
		}
		PgVectorField field = m_elemSet.getVectorField(0);
		PnGeodesicRK rk;
		// A field whose getBasedOn() is 1 goes to PnElementRK. The ignore-direction option only
		// chooses between the two vertex integrators.
		if (field.getBasedOn() == 1)
			rk = new PnElementRK(m_elemSet);
		else if (m_bIgnoreDir)
			rk = new PnVertexRKIgnoreDirection(m_elemSet);
		else
			rk = new PnVertexRK(m_elemSet);
		rk.setVectorField(field);
		rk.setFirstOrder(m_bFast);
		int size = m_size.getValue();
		BufferedImage image = PwTexture.makePackedTexture(m_elemSet, size);
		int width = image.getWidth(), cols = width/size;
		// Each pixel gets one uniform value in [0, 1), stored row by row, so the index from
		// getPixel reads it directly.
		float[] noise = new float[width*image.getHeight()];
		Random random = new Random();
		for (int i=0; i<noise.length; i++)
			noise[i] = random.nextFloat();
		// One polygon is reused for every pixel and both directions. Each solve replaces its
		// points, so the forward sum must be taken before the backward solve.
		PgPolygonOnElementSet line = new PgPolygonOnElementSet(m_elemSet);
		PwTexture.paintPacked(m_elemSet, image, size, (e, k, bary) -> {
			double sum = 0.;
			int num = 0;
			for (int dir=1; dir>=-1; dir-=2) {
				// The backward line uses the negated step, with dir = -1.
				rk.solve(line, e, bary, dir*m_stepSize.getValue(), m_width.getValue());
				// The start is counted once, in the forward line.
				for (int l=dir>0 ? 0 : 1; l<line.getNumVertices(); l++) {
					sum += noise[getPixel(line.getElemInd(l), line.getBary(l), size, cols, width)];
					num++;
				}
			}
			// The mean lies in [0, 1), so grey runs from 0 to 255 and is the same in all three
			// channels. A mean of 0.5 gives 128, the pixel 0x808080.
			int grey = (int)Math.round(255.*sum/num);
			return grey<<16 | grey<<8 | grey;
		});
		update(this);
	}
	/** Get the index, row by row, of the pixel of the image that holds a point of an element. */
	private static int getPixel(int elem, PdBary bary, int size, int cols, int width) {
		// Clamping keeps a point on the far border, such as a coordinate of 1.0, inside its own
		// cell.
		int i = Math.max(0, Math.min(size-1, (int)(bary.m_data[1]*size)));
		int j = Math.max(0, Math.min(size-1, (int)(bary.m_data[2]*size)));
		// Cells run row by row, cols per row. With size 16, cols 8, width 128, element 10 and
		// coordinates 0.25 and 0.25: i = j = 4, row 1, column 2, and the index is (16+4)*128+32+4
		// = 2596.
		return (elem/cols*size+j)*width+elem%cols*size+i;
	}
}
