package jvx.surface;

import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;

/**
 * PgGenusSurface describes a surface with a given number of holes.
 */

public class PgGenusSurface extends PgElementSet{

	/**
	 * Holes in a row.
	 */
	public static int TYPE_HOLES_IN_A_ROW = 0;
	/**
	 * Holes on circle around origin of surface.
	 */
	public static int TYPE_HOLES_ON_A_CIRCLE = 1;
 
	protected PuInteger m_genus;
	protected PuDouble m_xSize;
	protected PuDouble m_ySize;
	protected PuDouble m_zSize;
	protected PuDouble m_holeBySize;
	protected PuDouble m_radius;
	protected PuDouble m_radius1;
	protected PuDouble m_radius2;
	protected int m_defGenus;
	protected double m_defxSize;		
	protected double m_defHoleBySize;
	protected int m_type;
	protected double m_oldQuot;
	protected boolean m_bfitSurface;


/**
 * PgGenusSurface constructor
 * Create new instance of PgGenusSurface, set some default values.
 */
public PgGenusSurface() {
	super(3);
	setTag(7);
		m_defGenus    = 3;
		m_defxSize    = 5.;
		m_defHoleBySize = 0.2;
		// This is the x-extent per hole that is kept when the genus changes: 5/3 ≈ 1.667.
		m_oldQuot = m_defxSize/m_defGenus;
	m_type = TYPE_HOLES_IN_A_ROW;
	// Only an exact PgGenusSurface runs init() here. A subclass must call init() itself, so that
	// it runs once and after the subclass constructor.
	if (this.getClass() == PgGenusSurface.class)
		init();
}
/**
 * Compute surface.
 */
public void computeSurface(){
	int genus = m_genus.getValue();
	// A genus of zero or less leaves the previous mesh in place.
	if(genus<=0)
		return;

	// The circle layout needs at least three holes. With genus 1 or 2, the row layout is built
	// even when m_type is TYPE_HOLES_ON_A_CIRCLE.
	if(m_type==TYPE_HOLES_IN_A_ROW || genus<3){
		int lenVertex = 12;
		// There are 4 end vertices at x=0 and 12 per hole. Genus 3 gives 40 vertices and 44
		// elements.
		this.setNumVertices(4+genus*lenVertex);
		int lenSimplex   = 14;
		this.setNumElements(2+genus*lenSimplex);
		// dx is the x-width of one hole cell. With xSize 5 and genus 3, it is about 1.667.
		double dx  = 1./genus*m_xSize.getValue();
		double dy  = m_ySize.getValue();
		double dz  = m_zSize.getValue();
		int i,j,k;
		i = 0;
		do{
			m_vertex[i].m_data[0] = 0.;
			m_vertex[i].m_data[1] = ((i/2))*dy;
			m_vertex[i].m_data[2] = ((i%2))*dz;
		} while(++i<4);
		double holeSize = m_holeBySize.getValue();
		for(k=0; k<genus; k++){
			i = 0;
			do{
				m_vertex[4+lenVertex*k+i].m_data[0] = k*dx+holeSize*dx;
			} while(++i<4);
			i = 4;
			do{
				m_vertex[4+lenVertex*k+i].m_data[0] = k*dx+(1.-holeSize)*dx;
			} while(++i<8);
			i = 8;
			do{
				m_vertex[4+lenVertex*k+i].m_data[0] = k*dx+dx;
			} while(++i<12);
			// Vertices 2m and 2m+1 share x and y and differ only in z (i%2). Pairs 0 and 2 lie at
			// the low y side of the hole, pairs 1 and 3 at the high side, and pair 4 and 5 on the
			// outer boundary at y=0 and y=dy.
			for(i=0; i<lenVertex; i++){
				switch((i>>1)){
					case 0:
					case 2:
						m_vertex[4+lenVertex*k+i].m_data[1] = dy*holeSize;
						break;
					case 1:
					case 3:
						m_vertex[4+lenVertex*k+i].m_data[1] = dy*(1.0-holeSize);
						break;
					case 4:
						m_vertex[4+lenVertex*k+i].m_data[1] = 0.;
						break;
					case 5:
						m_vertex[4+lenVertex*k+i].m_data[1] = dy;
				}
				m_vertex[4+lenVertex*k+i].m_data[2] = ((i%2))*dz;
			}
			// Indices here omit the +4. Local 0..3 is the left column shared with the previous
			// cell (the start vertices, or the previous hole's 8..11 at 12k..12k+3), and local
			// 4..15 is this hole's 12 vertices.
			setElement(k*lenSimplex  ,k*lenVertex    , k*lenVertex+ 12, k*lenVertex+ 13, k*lenVertex+  1);
			setElement(k*lenSimplex+1,k*lenVertex+ 2, k*lenVertex+  3, k*lenVertex+ 15, k*lenVertex+ 14);
			setElement(k*lenSimplex+2,k*lenVertex+ 4, k*lenVertex+  5, k*lenVertex+  9, k*lenVertex+  8);
			setElement(k*lenSimplex+3,k*lenVertex+ 6, k*lenVertex+ 10, k*lenVertex+ 11, k*lenVertex+  7);
			setElement(k*lenSimplex+4,k*lenVertex+ 4, k*lenVertex+  6, k*lenVertex+  7, k*lenVertex+  5);

			setElement(k*lenSimplex+5,k*lenVertex+ 8, k*lenVertex+  9, k*lenVertex+ 11, k*lenVertex+ 10);
			setElement(k*lenSimplex+6,k*lenVertex   , k*lenVertex+  4, k*lenVertex+  8, k*lenVertex+ 12);
			setElement(k*lenSimplex+7,k*lenVertex+12, k*lenVertex+  8, k*lenVertex+ 10, k*lenVertex+ 14);
			setElement(k*lenSimplex+8,k*lenVertex+14, k*lenVertex+ 10, k*lenVertex+  6, k*lenVertex+  2);
			setElement(k*lenSimplex+9,k*lenVertex+ 2, k*lenVertex+  6, k*lenVertex+  4, k*lenVertex     );
			
			setElement(k*lenSimplex+10,k*lenVertex+ 1, k*lenVertex+ 13, k*lenVertex+ 9, k*lenVertex+ 5);
			setElement(k*lenSimplex+11,k*lenVertex+13, k*lenVertex+ 15, k*lenVertex+11, k*lenVertex+ 9);
			setElement(k*lenSimplex+12,k*lenVertex+15, k*lenVertex+  3, k*lenVertex+ 7, k*lenVertex+11);
			setElement(k*lenSimplex+13,k*lenVertex+ 3, k*lenVertex+  1, k*lenVertex+ 5, k*lenVertex+ 7);
		}
		setElement(genus*lenSimplex, 0, 1, 3, 2);
		// After the loop k equals genus, so this closes the far end with the last hole's vertices
		// 12*genus..12*genus+3.
		setElement(genus*lenSimplex+1, k*lenVertex, k*lenVertex+2, k*lenVertex+3, k*lenVertex+1);

		makeNeighbour();
	}else if(m_type==TYPE_HOLES_ON_A_CIRCLE && genus>=3){
		double radius      = m_radius.getValue();
		// Each hole takes three angle steps. Genus 3 gives 2π/9, that is 40° per step.
		double dx    = 2.*Math.PI/(3*genus);
		// The inner circle radius is fixed at a tenth of the radius. m_holeBySize is not used in
		// this layout.
		double holeSize = 0.1 * radius;
		double radius1 = m_radius1.getValue()*radius;
		double radius2 = m_radius2.getValue()*radius;
		double dz  = m_zSize.getValue();
		this.setNumVertices(4+12*genus);
		// Each segment has 13 elements and no end cap, because the ring closes on itself.
		this.setNumElements(2+13*genus);

		// Vertices 0..3 sit at angle 0. The last segment's 12..15 land at angle 2π on the same
		// points, and identifyVertices below merges them.
		m_vertex[0].m_data[0] = 0;
		m_vertex[0].m_data[1] = holeSize;
		m_vertex[0].m_data[2] = 0; 
		m_vertex[1].m_data[0] = 0;
		m_vertex[1].m_data[1] = holeSize;
		m_vertex[1].m_data[2] = dz; 
		m_vertex[2].m_data[0] = 0;
		m_vertex[2].m_data[1] = radius;
		m_vertex[2].m_data[2] = 0; 
		m_vertex[3].m_data[0] = 0;
		m_vertex[3].m_data[1] = radius;
		m_vertex[3].m_data[2] = dz; 

		for (int i=0; i<genus; i++){
			double sinx1 = Math.sin(dx*(3*i+1));
			double cosx1 = Math.cos(dx*(3*i+1));
			m_vertex[4+12*i].m_data[0] = sinx1*radius1;
			m_vertex[4+12*i].m_data[1] = cosx1*radius1;
			m_vertex[4+12*i].m_data[2] = 0; 
			m_vertex[5+12*i].m_data[0] = sinx1*radius1;
			m_vertex[5+12*i].m_data[1] = cosx1*radius1;
			m_vertex[5+12*i].m_data[2] = dz; 
			m_vertex[6+12*i].m_data[0] = sinx1*radius2;
			m_vertex[6+12*i].m_data[1] = cosx1*radius2;
			m_vertex[6+12*i].m_data[2] = 0; 
			m_vertex[7+12*i].m_data[0] = sinx1*radius2;
			m_vertex[7+12*i].m_data[1] = cosx1*radius2;
			m_vertex[7+12*i].m_data[2] = dz; 

			double sinx2 = Math.sin(dx*(3*i+2));
			double cosx2 = Math.cos(dx*(3*i+2));
			m_vertex[8+12*i].m_data[0] = sinx2*radius1;
			m_vertex[8+12*i].m_data[1] = cosx2*radius1;
			m_vertex[8+12*i].m_data[2] = 0; 
			m_vertex[9+12*i].m_data[0] = sinx2*radius1;
			m_vertex[9+12*i].m_data[1] = cosx2*radius1;
			m_vertex[9+12*i].m_data[2] = dz; 
			m_vertex[10+12*i].m_data[0] = sinx2*radius2;
			m_vertex[10+12*i].m_data[1] = cosx2*radius2;
			m_vertex[10+12*i].m_data[2] = 0; 
			m_vertex[11+12*i].m_data[0] = sinx2*radius2;
			m_vertex[11+12*i].m_data[1] = cosx2*radius2;
			m_vertex[11+12*i].m_data[2] = dz; 

			double sinx3 = Math.sin(dx*(3*i+3));
			double cosx3 = Math.cos(dx*(3*i+3));
			m_vertex[12+12*i].m_data[0] = sinx3*holeSize;
			m_vertex[12+12*i].m_data[1] = cosx3*holeSize;
			m_vertex[12+12*i].m_data[2] = 0; 
			m_vertex[13+12*i].m_data[0] = sinx3*holeSize;
			m_vertex[13+12*i].m_data[1] = cosx3*holeSize;
			m_vertex[13+12*i].m_data[2] = dz; 
			m_vertex[14+12*i].m_data[0] = sinx3*radius;
			m_vertex[14+12*i].m_data[1] = cosx3*radius;
			m_vertex[14+12*i].m_data[2] = 0; 
			m_vertex[15+12*i].m_data[0] = sinx3*radius;
			m_vertex[15+12*i].m_data[1] = cosx3*radius;
			m_vertex[15+12*i].m_data[2] = dz; 

			setElement(i*13,  2+12*i, 3+12*i, 15+12*i, 14+12*i);
			setElement(1+i*13, 4+12*i,  5+12*i,  9+12*i,  8+12*i);
			setElement(2+i*13, 10+12*i, 8+12*i,  9+12*i, 11+12*i);
			setElement(3+i*13, 10+12*i,11+12*i,  7+12*i,  6+12*i);
			setElement(4+i*13, 4+12*i,6+12*i,  7+12*i,  5+12*i);

			setElement(5+i*13, 1+12*i,13+12*i,  9+12*i,  5+12*i);
			setElement(6+i*13, 13+12*i,15+12*i,  11+12*i,  9+12*i);
			setElement(7+i*13, 15+12*i,3+12*i,  7+12*i,  11+12*i);
			setElement(8+i*13, 3+12*i,1+12*i,  5+12*i,  7+12*i);

			setElement(9+i*13, 0+12*i, 4+12*i, 8+12*i,  12+12*i);
			setElement(10+i*13, 12+12*i, 8+12*i, 10+12*i,  14+12*i);
			setElement(11+i*13, 14+12*i, 10+12*i, 6+12*i,  2+12*i);
			setElement(12+i*13, 2+12*i, 6+12*i, 4+12*i,  0+12*i);
		}
		// Bottom and top faces as polygons through all segments.
		PiVector v = new PiVector(genus);
		// Vertex 12*i is the inner bottom corner at the start of segment i. Together they form the
		// bottom polygon around the inner circle.
		for (int i=0; i<genus;i++) v.m_data[i]=12*i;
		setElement(13*genus, v);
		// The top polygon lists its vertices in reverse, so its orientation is opposite to the
		// bottom face.
		for (int i=genus-1; i>=0;i--) v.m_data[genus-1-i]=1+12*i;
		setElement(13*genus+1, v);

		makeNeighbour();
		// This merges vertices closer than 1e-10, which joins the seam at angle 0 and 2π.
		PwCleanMesh.identifyVertices(this, 1.e-10);
		makeElementNormals();
	}
}
/**
 * Set the genus surface to a given genus.
 * @param genus genus of surface.
 */
public void setGenus(int genus) {
	m_genus.setValue(genus);
}
/**
 * fit surface.
 */
protected void	fitSurface() {
	if(m_displayList!=null) {
		Enumeration enumerate = m_displayList.elements();
		while (enumerate.hasMoreElements()) {
			((PvDisplayIf)enumerate.nextElement()).fit();
		}
	}
}
/**
 * Set heigth of surface.
 * @param ySize ySize of surface.
 */
public void setYSize(double ySize) {
	m_ySize.setValue(ySize);
}
/**
 * Get heigth of surface.
 * @return ySize of surface.
 */
public double getYSize() {
	return m_ySize.getValue();
}
/**
 * Set depth of surface.
 * @param zSize zSize of surface.
 */
public void setZSize(double zSize) {
	m_zSize.setValue(zSize);
}
/**
 * Get depth of surface.
 * @return zSize of surface.
 */
public double getZSize() {
	return m_zSize.getValue();
}
/**
 * Get genus of surface.
 * @return genus of surface.
 */
public int getGenus() {
	return m_genus.getValue();
}
/**
 * Set ratio size of holes and elements at boundary of surface.
 * @param sizeOfHoles ratio of hole size.
 */
public void setSizeOfHoles(double sizeOfHoles) {
	m_holeBySize.setValue(sizeOfHoles);
}
/**
 * Get ratio size of holes and elements at boundary of surface.
 * @return sizeOfHoles.
 */
public double getSizeOfHoles() {
	return m_holeBySize.getValue();
}
/**
 * Set size of inner border of circle-ring where holes are located (>0. and <1.).
 * @param radius0 inner border of circle-ring where holes are located.
 */
public void setInnerBorderOfHoles(double radius0) {
	m_radius1.setValue(radius0);
}
/**
 * Get size of inner border of circle-ring where holes are located (>0. and <1.).
 * @return radius0 inner border of circle-ring where holes are located.
 */
public double getInnerBorderOfHoles() {
	return m_radius1.getValue();
}
/**
 * Set size of radius of the surface.
 * @param radius radius of surface.
 */
public void setRadiusOfSurface(double radius) {
	m_radius.setValue(radius);
}
/**
 * Get size of radius of the surface.
 * @return radius of surface.
 */
public double getRadiusOfSurface() {
	return m_radius.getValue();
}
/**
 * Set size of outer border of circle-ring where holes are located (>0. and <1.).
 * @param radius2 outer border of circle-ring where holes are located
 */
public void setOuterBorderOfHoles(double radius2) {
	m_radius2.setValue(radius2);
}
/**
 * Get size of outer border of circle-ring where holes are located (>0. and <1.).
 * @return radius2 outer border of circle-ring where holes are located
 */
public double getOuterBorderOfHoles() {
	return m_radius2.getValue();
}
/**
 * Set x-size of surface.
 * @param xSize xSize of surface.
 */
public void setXSize(double xSize) {
	m_xSize.setValue(xSize);
}
/**
 * Get x-size of surface.
 * @return xSize of surface.
 */
public double getXSize() {
	return m_xSize.getValue();
}
/**
 * Get ordering of holes in surface.
 * @return ordering of holes.
 */
public int getOderingOfHoles() {
	return m_type;
}
/**
 * Initialize surface.
 */
public void init(){
	super.init();

		// This stays false during init, so the computeSurface below does not fit the displays.
		m_bfitSurface = false;

		m_genus  = new PuInteger(PsConfig.getMessage(54341), this);
		m_genus.setDefBounds (1,10,1,2);
		m_genus.setDefValue(3);
		m_genus.init();	

		m_holeBySize  = new PuDouble(PsConfig.getMessage(54398), this);
		m_holeBySize.setDefBounds (0.01,0.29,0.01,0.1);
		m_holeBySize.setDefValue(m_defHoleBySize);
		m_holeBySize.init();	

		m_xSize  = new PuDouble(PsConfig.getMessage(54342), this);
		m_xSize.setDefBounds (0.,20.,0.1,0.5);
		m_xSize.setDefValue(m_defxSize);
		m_xSize.init();	

		m_ySize  = new PuDouble(PsConfig.getMessage(54285), this);
		m_ySize.setDefBounds (0.,10.,0.1,0.5);
		// Default ySize is round(10/3*5)/10 = 1.7, and default zSize below is round(10/3/3*5)/10 =
		// 0.6.
		m_ySize.setDefValue( Math.round(10./m_defGenus*m_defxSize)/10.);
		m_ySize.init();	

		m_zSize  = new PuDouble(PsConfig.getMessage(54286), this);
		m_zSize.setDefBounds (0.,10.,0.1,0.5);
		m_zSize.setDefValue( Math.round(10./m_defGenus/3.*m_defxSize)/10.);
		m_zSize.init();	

		m_radius  = new PuDouble(PsConfig.getMessage(54399), this);
		m_radius.setDefBounds (0.,20.,0.1,1.);
		m_radius.setDefValue(m_defxSize);
		m_radius.init();	

		m_radius1  = new PuDouble(PsConfig.getMessage(54400), this);
		m_radius1.setDefBounds (0.,1.,0.01,0.1);
		m_radius1.setDefValue(0.3);
		m_radius1.init();	

		m_radius2  = new PuDouble(PsConfig.getMessage(54401), this);
		m_radius2.setDefBounds (0.,1.,0.01,0.1);
		m_radius2.setDefValue(0.5);
		m_radius2.init();	

	// This already calls computeSurface. The call below computes the same surface again.
	setOrderingOfHoles(TYPE_HOLES_IN_A_ROW);

	computeSurface();

	if(m_bfitSurface)
		fitSurface();
}
/**
 * Set ordering of holes in surface.
 * @param type ordering of holes.
 */
public void setOrderingOfHoles(int type) {
	if(type==TYPE_HOLES_IN_A_ROW) {
		m_type = TYPE_HOLES_IN_A_ROW;
		if(!m_xSize.isEnabled())     m_xSize.setEnabled(true);
		if(!m_ySize.isEnabled())     m_ySize.setEnabled(true);
		if(!m_zSize.isEnabled())     m_zSize.setEnabled(true);
		if(!m_holeBySize.isEnabled())	m_holeBySize.setEnabled(true);
		// The radius parameters only affect the circle layout, so they are disabled here.
		if( m_radius.isEnabled())    m_radius.setEnabled(false);
		if( m_radius1.isEnabled())   m_radius1.setEnabled(false);
		if( m_radius2.isEnabled())   m_radius2.setEnabled(false);
		computeSurface();
	}else if(type==TYPE_HOLES_ON_A_CIRCLE){
		m_type = TYPE_HOLES_ON_A_CIRCLE;
		if( m_xSize.isEnabled())     m_xSize.setEnabled(false);
		if( m_ySize.isEnabled())     m_ySize.setEnabled(false);
		if(!m_zSize.isEnabled())     m_zSize.setEnabled(true);
		if( m_holeBySize.isEnabled())	m_holeBySize.setEnabled(false);
		if(!m_radius.isEnabled())    m_radius.setEnabled(true);
		if(!m_radius1.isEnabled())   m_radius1.setEnabled(true);
		if(!m_radius2.isEnabled())   m_radius2.setEnabled(true);
		computeSurface();
	}else {
		// An unknown type leaves m_type and the mesh unchanged.
		PsDebug.warning("Cannot set order of holes, unknown ordering.");
	}
}
/**
 * Update method of genus surface.
 * Is executed if a value of genusSurface is changed.
 * @param comp updated or changed object.
 * @return boolean to indicate whether update action was performed.
 */
public boolean update(Object comp) {
	if( (comp==m_genus   ) || (comp==m_xSize     ) || (comp==m_ySize    ) || 
		(comp==m_zSize   ) || (comp==m_holeBySize) || (comp==m_radius   ) ||
		(comp==m_radius1 ) || (comp==m_radius2   ) 
		) {
		int genus = m_genus.getValue();
		// In row layout, a new genus rescales xSize to keep the per-hole width. For example,
		// 1.667*4 gives 6.667.
		if((comp==m_genus) && (m_type==TYPE_HOLES_IN_A_ROW)){
			m_xSize.setValue(m_oldQuot*genus);
				// The panels are refreshed because the value was set from code rather than from
				// the panel.
				m_xSize.updatePanels(m_xSize);
		}
		if((comp==m_xSize) && (m_type==TYPE_HOLES_IN_A_ROW)){
			// This records the per-hole width that the next genus change uses.
			m_oldQuot = m_xSize.getValue()/genus;
		}
		computeSurface();
		// this matches none of the parameters above, so the call passes to the superclass update.
		update(this);

		if(m_bfitSurface)
			fitSurface();
	} else {
		// Objects other than the parameters are handled by the superclass.
		return super.update(comp);
	}
	return true;
}
}
