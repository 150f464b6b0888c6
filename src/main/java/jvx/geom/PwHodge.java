package jvx.geom;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnEnergyMinimizer;
import jvx.numeric.PnHodgeU;
import jvx.numeric.PnHodgeW;
import jvx.project.PjWorkshop;
import jvx.surface.PgGraph;

/**
 * This workshop calculates refined Helmholtz decompositions of a tangent 
 * vector field defined on a simplicial manifold. The decomposition is
 * obtained by minimizing the Dirichlet energies of the rotation potential 
 * and the divergence potential and therefore called Hodge decomposition.
 */
public class PwHodge extends PjWorkshop {
	
	/**
	 * Loop count each minimizer is set to in setVectorField.
	 */
	private static final int NUM_LOOPS = 1;
	/**
	 * Dimension of the vertices of the domain.
	 */
	protected int m_dimOfDomain = -1;
	
	/**
	 * Domain of the Helmholtz decomposition to be calculated.
	 */
	protected PgElementSet m_domain = null;
	
	/**
	 * Array covering displayed surfaces texture mapped by rotation free vector,
	 * divergence free vector field, and harmonic part.
	 * ( u = rotation free, w = divergence free, v = harmonic part ).
	 */
	protected PgElementSet[] m_texDomain = null;
	
	/**
	 * Vector field defined on the domain.
	 * m_vf is represented by m_gradU + m_coGradW + m_v (Helmholtz decomposition).
	 */
	protected PgVectorField m_vf = null;
	
	/**
	 * Minimizer for m_u on the domain.
	 */
	protected PnEnergyMinimizer m_diriU;
	
	/**
	 * Potential u stored as one-dimensional vertex values (surface used by m_diriU).
	 */
	protected PgElementSet m_u;
	
	/**
	 * Graph of potential u over the domain.
	 */
	protected PgGraph m_uGraph;
	
	/**
	 * The rotation free field.
	 */
	protected PgVectorField m_gradU;
	
	/**
	 * Minimizer for m_w on the domain.
	 */
	protected PnEnergyMinimizer m_diriW;
	
	/**
	 * Potential w stored as one-dimensional vertex values (surface used by m_diriW).
	 */
	protected PgElementSet m_w;
	
	/**
	 * Graph of potential w over the domain.
	 */
	protected PgGraph m_wGraph;
	
	/**
	 * The divergence free field.
	 */
	protected PgVectorField m_coGradW;
	
	/**
	 * The harmonic field.
	 */
	protected PgVectorField m_v;
	
	/**
	 * Selection parameter for the vector field defined on the domain.
	 */
	protected PuInteger m_selectedVF;
	
	/**
	 * Number of vector fields
	 */
	protected int m_numVF = 0;
	
	/**
	 * Flag to enforce zero gradient of u at boundaries.
	 */
	protected boolean m_bZeroBoundsU = false;
	
	/**
	 * Flag to enforce zero gradient of w at boundaries.
	 */
	protected boolean m_bZeroBoundsW = false;
	
	/**
	 * Energy for m_diriU.
	 */
	protected PnHodgeU m_hodgeUEnergy;
	
	/**
	 * Energy for m_diriW.
	 */
	protected PnHodgeW m_hodgeWEnergy;
	
	/**
	 * Boolean to re-minimize work when switching vector fields
	 */
	protected boolean m_bAutoUpdate = false;
		
	/**
	 * Boolean to indicate minimization is ready
	 */
	private boolean m_bUComputed = false;
	/**
	 * Set when w has been minimized. Together with m_bUComputed it gates completeDecomposition.
	 */
	private boolean m_bWComputed = false;
	
	/**
	 * Lock to avoid reentering minimization.
	 */
	private boolean m_bLock = false;
	
	/**
	 * Boolean to tell that minimization is in process
	 */
	private boolean m_bMinimizing = false;
	
	/**
	 * Boolean to tell whether this is the first time or a Vector Field was
	 * set.
	 */
	private boolean m_bFirstTime = true;
	
	/**
	 * Array of three displays for visualizing rotation free part,
	 * divergence free part and harmonic part
	 */
	protected PvDisplayIf[] m_display;
	/**
	 * One frame per display, at the same index as m_display.
	 */
	protected Frame[] m_frames;
	
	/**
	 * Set of rotation singularities.
	 */
	protected PgPolygonSet m_rotSing;
	
	/**
	 * Set of divergence singularities.
	 */
	protected PgPolygonSet m_divSing;
	
	/**
	 * Icons near rotation singularities.
	 */
	protected PgPolygonSet m_rotIcon;
	
	/**
	 * Icons near divergence singularities.
	 */
	protected PgPolygonSet m_divIcon;
	
	/**
	 * First direction field of rotation singularities.
	 */
	protected PgVectorField m_rotDir1;
	
	/**
	 * First direction field of divergence singularities.
	 */
	protected PgVectorField m_divDir1;
	
	/**
	 * Second direction field of rotation singularities.
	 */
	protected PgVectorField m_rotDir2;
	
	/**
	 * Second direction field of divergence singularities.
	 */
	protected PgVectorField m_divDir2;
	
	/**
	 * Offset of the graphs of u and w.
	 */
	protected PuDouble m_offset;
	
	/**
	 * Scaling factor of the graphs of u and w.
	 */
	protected PuDouble m_scale;


//	=================================================================
//	construction
//	=================================================================
	/**
	 * Constructor, sets the name and the view.
	 */
	public PwHodge() {
		super(PsConfig.getMessage(51021));
		m_u = new PgElementSet(1);
		m_u.setName("u");
		m_diriU = new PnEnergyMinimizer();
		m_diriU.setName("u "+PsConfig.getMessage(45010));
		m_diriU.setParent(this);
		m_w = new PgElementSet(1);
		m_w.setName("w");
		m_diriW = new PnEnergyMinimizer();
		m_diriW.setName("w "+PsConfig.getMessage(45010));
		m_diriW.setParent(this);
		m_texDomain		= new PgElementSet[3];
		m_display	    = new PvDisplayIf[3];
		m_selectedVF    = new PuInteger(PsConfig.getMessage(54078),this);
		m_offset 		= new PuDouble(PsConfig.getMessage(54346),this);
		m_scale		 	= new PuDouble(PsConfig.getMessage(54347),this);
		// init runs here only for this exact class, so a subclass must call init itself once its
		// own fields are set.
		if (getClass() == PwHodge.class) {
			init();
		}
	}
	
	/**
	 * Init parameters
	 */
	public void init(){
		// The selection is 1-based, from 1 to m_numVF.
		m_selectedVF.setDefBounds(1,m_numVF,1,2);
		m_selectedVF.setDefValue (m_numVF);
		m_selectedVF.init();
		m_offset.setDefBounds(-50.,50.,1,5);
		m_offset.setDefValue (4.);
		m_offset.init();
		m_scale.setDefBounds(0.,10.,.001,.5);
		m_scale.setDefValue (1.);
		m_scale.init();
		super.init();
	}
	
//	=================================================================
//	work
//	=================================================================

	/**
	 * Calculate the gradient of the potential m_u and assign it to m_gradU.
	 * m_gradU is calculated on an element basis as rotation free field.
	 */
	protected void computeGradient() {
		PdVector gradVertex;
		PnHodgeU pmEnergy = (PnHodgeU)m_diriU.getEnergy();
		PdVector[][] gradFi = pmEnergy.getGradFi();
		// Before the energy has computed its basis gradients, this returns and leaves m_gradU
		// unchanged.
		if(gradFi == null) return;
		int numElements = m_domain.getNumElements();
		PiVector [] elem = m_domain.getElements();
		PdVector [] u = m_u.getVertices();
		// One vector per element, matching the element based field created in setVectorField.
		m_gradU.setNumVectors(numElements);
		PdVector [] vector =m_gradU.getVectors();
		try {
			// Each element is a triangle, which setVectorField enforces. The gradient is the sum
			// over its three corners of the corner value of u times gradFi[i][j]. Example: corner
			// values 2, 0, 0 give twice gradFi[i][0]. Only the first m_dimOfDomain components are
			// filled.
			for (int i=0; i<numElements; i++){
				vector[i].setConstant(0.);			
				for (int j=0; j<3 ; j++){
					gradVertex = gradFi[i][j];	
					for (int k = 0; k<m_dimOfDomain; k++){
						vector[i].m_data[k]	+= u[elem[i].m_data[j]].m_data[0]*gradVertex.m_data[k];
					}
				}
			}
		} catch (NullPointerException ne){
			PsDebug.warning("Calculation aborted "+ne.toString());
		}
	}
	
	/**
	 * Calculate J*gradient of the potential m_w and assign it to m_coGradW.
	 * m_coGradW is calculated on an element basis as divergence free field.
	 */
	protected void computeJGradient() {
		PdVector jGradVertex;
		PnHodgeW pmEnergy = (PnHodgeW)m_diriW.getEnergy();
		PdVector[][] jGradFi = pmEnergy.getJGradFi();
		if(jGradFi == null) return;
		int numElements = m_domain.getNumElements();
		PiVector [] elem = m_domain.getElements();
		PdVector [] w = m_w.getVertices();
		m_coGradW.setNumVectors(numElements);
		PdVector [] vector =m_coGradW.getVectors();
		try {
			for (int i=0; i<numElements; i++){
				vector[i].setConstant(0.);			
				for (int j=0; j<3 ; j++){
					jGradVertex = jGradFi[i][j];	
					for (int k = 0; k<m_dimOfDomain; k++){
						vector[i].m_data[k]	+= w[elem[i].m_data[j]].m_data[0]*jGradVertex.m_data[k];
					}
				}
			}
		} catch (NullPointerException ne){
			PsDebug.warning("Calculation aborted "+ne.toString());
		}
	}
	
	/**
	 * Calculate m_v = m_vf - gradient - J*gradient using m_vf, m_coGradW 
	 * and m_gradU
	 */
	protected void computeHarmonic() {
		int numElements = m_domain.getNumElements();
		m_v.setNumVectors(numElements);
		PdVector [] vector =m_v.getVectors();		
		try {
			for (int i=0; i<numElements; i++){
				// v = vf - gradU - coGradW per element. This must run after both computeGradient
				// and computeJGradient, which is why only completeDecomposition calls it.
				vector[i].sub(m_vf.getVector(i), m_gradU.getVector(i));
				vector[i].sub(m_coGradW.getVector(i));
			}
		} catch (NullPointerException ne){
			PsDebug.warning("Calculation aborted "+ne.toString());
		}
	}
	
	/**
	 * Get rotation free  part of vector field.
	 */
	public PgVectorField getRotationFree() {
		return m_gradU; 
	}
	
	/**
	 * Get divergence free part of vector field.
	 */
	public PgVectorField getDivergenceFree() {
		return m_coGradW; 
	}
	
	/**
	 * Get harmonic part of vector field.
	 */
	public PgVectorField getHarmonic() {
		return m_v; 
	}
	
	/**
	 * Get graph of potential u.
	 */
	public PgGraph getUGraph() {
		return m_uGraph; 
	}
	
	/**
	 * Get graph of potential w.
	 */
	public PgGraph getWGraph() {
		return m_wGraph; 
	}
	
	/**
	 * Get potential u.
	 */
	public PgElementSet getPotentialU() {
		return m_u; 
	}
	
	/**
	 * Get potential w.
	 */
	public PgElementSet getPotentialW() {
		return m_w; 
	}
	
	public void reset()
	{ }
	
	/**
	 * Set flag to re-minimize work when switching to new vector field
	 * defined on existing domain
	 */
	public void setAutoUpdate(boolean flag) {
		m_bAutoUpdate = flag;
	}	
	
	/**
	 * Set flag to enforce zero gradient of u at boundaries and reset u.
	 */
	public void setZeroBoundsU(boolean flag) {
		m_bZeroBoundsU = flag;
		m_hodgeUEnergy.setZeroGradientAtBounds(flag);
		int numVertices = m_u.getNumVertices();
		// u restarts from zero so the next minimization is not seeded by a result computed under
		// the other boundary condition. This requires setVectorField to have created
		// m_hodgeUEnergy.
		for (int k=0; k<numVertices; k++) m_u.setVertex(k, 0.);
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
		if (m_bAutoUpdate) minimize();
	}
	
	/**
	 * Set flag to enforce zero gradient of w at boundaries and reset w.
	 */
	public void setZeroBoundsW(boolean flag) {
		m_bZeroBoundsW = flag;
		m_hodgeWEnergy.setZeroGradientAtBounds(flag);
		int numVertices = m_w.getNumVertices();
		// Same reset for w; m_hodgeWEnergy must already exist.
		for (int k=0; k<numVertices; k++) m_w.setVertex(k, 0.);
		m_diriW.setSurface(m_domain, m_w);
		m_diriW.setEnergy(m_hodgeWEnergy);
		if (m_bAutoUpdate) minimize();
	}
	
	/**
	 * Set m_bZeroBounds for u and w to flag.
	 */
	public void setZeroBounds(boolean flag) {
		m_bZeroBoundsU = flag;
		m_bZeroBoundsW = flag;
		m_hodgeUEnergy.setZeroGradientAtBounds(flag);
		m_hodgeWEnergy.setZeroGradientAtBounds(flag);
		int numVertices = m_u.getNumVertices();
		for (int k = 0; k < numVertices; k++)
			m_u.setVertex(k, 0.);
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
		numVertices = m_w.getNumVertices();
		for (int k = 0; k < numVertices; k++)
			m_w.setVertex(k, 0.);
		m_diriW.setSurface(m_domain, m_w);
		m_diriW.setEnergy(m_hodgeWEnergy);
		if (m_bAutoUpdate)
			minimize();
	}
		
	/**
	 * Returns true while minimization is in process.
	 */
	protected boolean isMinimizing() {
		return m_bMinimizing;
	}
		
	/**
	 * Set surface.
	 */
	public void setGeometry(PgGeometry geom) {
		if(!(geom instanceof PgElementSet)) {
			PsDebug.warning("argument geom is no PgElementSet");
			return;
		}
		PgElementSet des = (PgElementSet)geom;
		if(des.getNumVectorFields() <= 0) {
			PsDebug.warning("argument geom has no vector field");
			return;
		}
		int i;
		for(i=0;i<des.getNumVectorFields(); i++) {
			if(des.getVectorField(i).getBasedOn() == 1) break;
		}
		if(i >= des.getNumVectorFields()) {
			PsDebug.warning("argument geom has no element based vector field");
			return;
		}
		setVectorField(des, i);
		super.setGeometry(geom);
	}

	/**
	 * Set vector field index of surface i .
	 */
	public void setVectorField(PgElementSet newDomain, int i) {
		if(newDomain == null) {
			PsDebug.warning("Missing surface.");
			return;
		}
		
		if(newDomain.getDimOfElements() != 3) {
			PsDebug.warning("Domain is no triangulation.");
			return;
		}
		
		if((newDomain.getNumVectorFields()<=i) || (i<0)) {
			PsDebug.warning("Wrong vector field, index="+i+".");
			return;
		}
		
		if(newDomain.getVectorField(i).getBasedOn() != 1) {
			PsDebug.warning("Field parameter not element based.");
			return;
		}
		
		stop();
		m_bLock  = true;
		m_bFirstTime = true;
		
		// Old geometries must be removed from the displays before the references below are
		// replaced; otherwise they stay displayed and can no longer be reached.
		if(!allocateDisplays()) return;
		
		// Remove los geom de los displays:
		for(int j=0; j<3; j++) {
			m_display[j].removeGeometry(m_texDomain[j]);
		}
		
		m_display[0].removeGeometry(m_uGraph);
		m_display[1].removeGeometry(m_wGraph);
		
		m_display[0].removeGeometry(m_divSing);
		m_display[1].removeGeometry(m_rotSing);
		
		m_display[0].removeGeometry(m_divIcon);
		m_display[1].removeGeometry(m_rotIcon);
		
		// The dimension must be known before the fields, graphs and singularity sets below are
		// created with it.
		m_dimOfDomain = newDomain.getDimOfVertices();
		
		m_domain = newDomain;
		if ( ! m_domain.hasUpdateListener( this ) ) {
			m_domain.addUpdateListener (this);
		}
		m_vf = m_domain.getVectorField(i);
		if ( ! m_vf.hasUpdateListener( this ) ) {
			m_vf.addUpdateListener (this);
		}
		
		m_numVF = m_domain.getNumVectorFields();
		m_selectedVF.setBounds(1,m_numVF,1,2);
		m_selectedVF.setValue(i+1);
		
		m_hodgeUEnergy = new PnHodgeU();
		m_hodgeUEnergy.setVectorField(m_vf);
		m_hodgeUEnergy.setZeroGradientAtBounds(m_bZeroBoundsU);
		m_u.setNumVertices(m_domain.getNumVertices());
		// u and w share the element connectivity of the domain and carry one scalar per domain
		// vertex, so vertex i of u belongs to vertex i of the domain.
		m_u.copyElementSet(m_domain);
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
		m_diriU.enableUpdateDomain(false);
		m_diriU.setNumLoops(NUM_LOOPS);
		m_gradU = new PgVectorField(m_dimOfDomain);
		m_gradU.setBasedOn(1);
		m_gradU.setName(PsConfig.getMessage(45011)+" u");
		m_gradU.setGeometry(m_domain);
		// The graph lives one dimension above the domain; the extra coordinate holds the
		// potential.
		m_uGraph = new PgGraph(m_dimOfDomain+1);
		m_uGraph.setName(PsConfig.getMessage(45012)+" u");
		m_uGraph.addUpdateListener(this);
		m_uGraph.setSurfaces(m_domain, m_u);
		if(m_dimOfDomain > 2)
			m_uGraph.showAsNormalVariation(true);
		else
			m_uGraph.setOffset(4.);
		m_uGraph.showTransparency(true);
		m_uGraph.update(m_u);
		
		m_w.setNumVertices(m_domain.getNumVertices());
		m_w.copyElementSet(m_domain);
		m_hodgeWEnergy = new PnHodgeW();
		m_hodgeWEnergy.setVectorField(m_vf);
		m_hodgeWEnergy.setZeroGradientAtBounds(m_bZeroBoundsW);
		m_diriW.setSurface(m_domain, m_w);
		m_diriW.setEnergy(m_hodgeWEnergy);
		m_diriW.enableUpdateDomain(false);
		m_diriW.setNumLoops(NUM_LOOPS);
		m_coGradW = new PgVectorField(m_dimOfDomain);
		m_coGradW.setBasedOn(1);
		m_coGradW.setName(PsConfig.getMessage(45013)+" w");
		m_coGradW.setGeometry(m_domain);
		m_wGraph = new PgGraph(m_dimOfDomain+1);
		m_wGraph.setName(PsConfig.getMessage(45012)+" w");
		m_wGraph.addUpdateListener(this);
		m_wGraph.setSurfaces(m_domain, m_w);
		if(m_dimOfDomain > 2)
			m_wGraph.showAsNormalVariation(true);
		else
			m_wGraph.setOffset(4.);
		m_wGraph.showTransparency(true);
		m_wGraph.update(m_w);
		
		m_v = new PgVectorField(m_dimOfDomain);
		m_v.setBasedOn(1);
		m_v.setName(PsConfig.getMessage(45014)+" v");
		m_v.setGeometry(m_domain);
		
		// Set new Doman for display:
		for ( int  j=0; j<3; j++ ) {
			m_texDomain[j] = new PgElementSet(m_dimOfDomain);
			m_texDomain[j].setName(PsConfig.getMessage(45015)+" "+j);
			m_texDomain[j].copy(m_domain);
			// Each copy shows only its own component: the copied fields are removed and exactly
			// one part is added below.
			m_texDomain[j].removeAllVectorFields();
			m_texDomain[j].showElements(false);
			m_texDomain[j].showEdges(false);
			m_texDomain[j].showVectorArrows(true);
			m_texDomain[j].setGlobalVectorColor(Color.black);
			
			// Add corresponding vector field:
			switch ( j ) {
				case 0:
					m_texDomain[0].addVectorField(m_gradU);
					// The component field is reassigned from m_domain to its display copy, so its
					// arrows are drawn on that copy.
					m_gradU.setGeometry(m_texDomain[0]);
					break;
				case 1:
					m_texDomain[1].addVectorField(m_coGradW);
					m_coGradW.setGeometry(m_texDomain[1]);
					break;
				case 2:
					m_texDomain[2].addVectorField(m_v);
					m_v.setGeometry(m_texDomain[2]);
					break;
			}
			// Add domain to viewer display:
			m_display[j].addGeometry(m_texDomain[j]);
			m_display[j].fit();
		} // for j
		m_display[0].addGeometry(m_uGraph);
		m_display[1].addGeometry(m_wGraph);
		m_uGraph.setVisible(false);
		m_wGraph.setVisible(false);
		for(int  j=0; j<3; j++) {
			m_texDomain[j].setVisible(false);
		}
		
		// Singularity segments live in graph space, one dimension above the domain, while icons
		// stay in domain space.
		m_rotSing = new PgPolygonSet(m_dimOfDomain+1);
		m_rotSing.setName(PsConfig.getMessage(45060));
		m_rotSing.setVisible(false);
		m_divSing = new PgPolygonSet(m_dimOfDomain+1);
		m_divSing.setName(PsConfig.getMessage(45061));
		m_divSing.setVisible(false);
		m_rotDir1 = new PgVectorField(m_dimOfDomain+1);
		m_rotDir1.setName(PsConfig.getMessage(45062));
		m_rotDir1.setBasedOn(0);
		m_divDir1 = new PgVectorField(m_dimOfDomain+1);
		m_divDir1.setName(PsConfig.getMessage(45063));
		m_divDir1.setBasedOn(0);
		m_rotDir2 = new PgVectorField(m_dimOfDomain+1);
		m_rotDir2.setName(PsConfig.getMessage(45064));
		m_rotDir2.setBasedOn(0);
		m_divDir2 = new PgVectorField(m_dimOfDomain+1);
		m_divDir2.setName(PsConfig.getMessage(45065));
		m_divDir2.setBasedOn(0);
		m_rotIcon = new PgPolygonSet(m_dimOfDomain);
		m_rotIcon.setName(PsConfig.getMessage(45066));
		m_rotIcon.setVisible(false);
		m_divIcon = new PgPolygonSet(m_dimOfDomain);
		m_divIcon.setName(PsConfig.getMessage(45067));
		m_divIcon.setVisible(false);	
		
		m_display[0].addGeometry(m_divSing);
		m_display[0].addGeometry(m_divIcon);
		m_display[1].addGeometry(m_rotSing);
		m_display[1].addGeometry(m_rotIcon);
		
		m_display[0].fit();
		m_display[1].fit();
		
		// The lock is released before update so later minimize calls are accepted again.
		m_bLock = false;
		update(this);
	}	

//	=================================================================
//	minimization methods ------------------------------------
//	=================================================================
	/**
	 * Start decomposition.
	 */
	public void minimize() {
		if(m_domain == null || m_vf == null) {
			PsDebug.warning("No domain or vector field.");
			return;
		}
		// m_bLock is set while setVectorField rebuilds the potentials and fields, so nothing
		// starts on half-built objects.
		if(m_bLock) return;
		// A second start is ignored until completeDecomposition or stop clears m_bMinimizing.
		if(m_bMinimizing) return;
		m_bMinimizing = true;
		// Both flags are cleared before either minimizer starts, so a stop event from one alone
		// cannot complete the decomposition with a stale part from the other.
		m_bUComputed = false;
		m_bWComputed = false;
		update(this);
		m_diriU.minimize();	
		m_diriW.minimize();
	}
	
	/**
	 * Stop calculation of Hodge decomposition.
	 */
	public void stop() {
		m_diriU.stop();	
		m_diriW.stop();
		m_bMinimizing = false;
		update(this);
	}
	
//	=================================================================
//	display ---------------------------------------------
//	=================================================================
	/**
	 * Returns one of the three displays
	 */
	public PvDisplayIf getDisplay( int newIndex ) {	
		allocateDisplays();
		return m_display[newIndex];
	}
	
	/**
	 * This is usually called before the workshop shuts down
	 */
	public void close() {
		if (m_domain != null)
			m_domain.removeUpdateListener( this );
		if (m_vf != null)
			m_vf.removeUpdateListener( this );
		PvViewerIf viewer = getViewer();
		if (viewer == null) {
			PsDebug.warning("workshop needs viewer to open displays (use setViewer)");
			return;
		}
		// Remove displays from viewer:
		for(int j=0; j<3; j++)
			if(m_display[j] != null && viewer != null)
				viewer.removeDisplay(m_display[j]);
		super.close();
	}
	
	/**
	 * Set visible a certain singularities 
	 */
	public void setVisibleFeat(int i, boolean flag) {
		if(i == 0) {
			// Divergence singularity
			m_divSing.setVisible(flag);
			m_divSing.update(null);
			m_divIcon.setVisible(flag);
			m_divIcon.update(null);
		}
		else if(i == 1) {
			// Rotation singularity
			m_rotSing.setVisible(flag);
			m_rotSing.update(null);
			m_rotIcon.setVisible(flag);
			m_rotIcon.update(null);
		}
	}
	
	/**
	 * Get visibility of certain singularities.
	 */
	public boolean getVisibleFeat(int i) {
		if(i == 0) {
			// Divergence singularity
			return m_divSing.isVisible();
		}
		else if(i == 1) {
			// Rotation singularity
			return m_rotSing.isVisible();
		}
		return false;
	}
	
	/**
	 * Set visible the graph of u or w
	 */
	public void setVisibleGraph(int i, boolean flag) {
		if(i == 0) {
			m_uGraph.setVisible(flag);
			m_uGraph.update(null);
		}
		else if(i == 1){
			m_wGraph.setVisible(flag);
			m_wGraph.update(null);
		}
		else throw new ArrayIndexOutOfBoundsException("index = "+i);
	}
	
	/**
	 * Get visibility of the graph of u or w
	 */
	public boolean getVisibleGraph(int i) {
		if(i == 0) {
			return m_uGraph.isVisible();
		}
		else if(i == 1){
			return m_wGraph.isVisible();
		}
		else throw new ArrayIndexOutOfBoundsException("index = "+i);
	}
	
	/**
	 * Set the visibility of a certain display.
	 */
	public void setDisplayVisibility(int i, boolean flag) {
		// m_frames exists only after allocateDisplays has succeeded.
		if(flag) {
			m_frames[i].show();
			m_display[i].fit();
			m_frames[i].toFront();
		}
		else {
			m_frames[i].hide();
			m_frames[i].dispose();
		}
	}
	
	/**
	 * Get the visibility of a certain display.
	 */
	public boolean getDisplayVisibility(int i) {
		return m_frames[i].isVisible();
	}
	
	/**
	 * Set the visibility of a certain surface.
	 */
	public void setVisibleComponent(int i, boolean flag) {
		m_texDomain[i].setVisible(flag);
		m_texDomain[i].update(null);
	}
	
	/**
	 * Get the visibility of a certain component.
	 */
	public boolean getVisibleComponent(int i) {
		return m_texDomain[i].isVisible();
	}
	
	/**
	 * Set the inner size of a certain display frame.
	 */
	public void setDisplaySize(int d, int w, int h) {
		allocateDisplays();
		Insets ins = m_frames[d].getInsets();
		// w and h are the inner size, so the frame insets are added. Example: insets 30 at the top
		// and 5 elsewhere make 350 x 270 a 360 x 305 frame.
		m_frames[d].setSize(w + ins.left + ins.right, h + ins.top + ins.bottom);
	}
	
	/**
	 * Create the vertex set that contains the vertices of cGeom that are 
	 * local maxima/minima in local z-direction.
	 * @param cGeom  the PgElementSet to be investigated.
	 * @param negZ   color for vertices with sign -1.
	 * @param zeroZ  color for saddle vertices.
	 * @param posZ   color for vertices with sign 1.
	 * @param tol    the tolerance for approximate constancy of z-value.
	 */
	protected static PgPointSet createPointSetFromZMaxMinCrit(PgElementSet cGeom, Color negZ, Color zeroZ, Color posZ, double tol) {
		// Fewer than 3 coordinates leave no local z-direction, so null is returned; getZMaxMinCrit
		// does the same.
		if (cGeom.getDimOfVertices() < 3) {
			return null;
		}
		PgPointSet result = new PgPointSet(cGeom.getDimOfVertices());
		// take over model matrix
		result.setModelMatrix(cGeom.getModelMatrix());
		result.assureVertexColors();
		result.showVertexColors(true);
		result.setName(PsConfig.getMessage(45016)+" "+cGeom.getName());
		PdVector[] vertex = cGeom.getVertices();
		PdVector v = new PdVector(cGeom.getDimOfVertices());
		PiVector[] info	= getZMaxMinCrit(cGeom, tol);
		final int ne = info[0].getSize();
		for (int i = 0; i < ne; i++) {
			// create the vertices of info and store in new PgPointSet
			v.copy(vertex[info[0].m_data[i]]);
			if (info[1].m_data[i] == 1) {
				v.setName(" +");
				result.addVertex(v);
				// Index i matches the vertex just added, since result starts empty and gains
				// exactly one vertex per entry.
				result.setVertexColor( i, posZ);
			}
			else if (info[1].m_data[i] == -1) {
				v.setName(" -");
				result.addVertex(v);
				result.setVertexColor( i, negZ);
			}
			else {
				v.setName(" "+info[1].m_data[i]);
				result.addVertex(v);
				result.setVertexColor( i, zeroZ);
			}
		}
		return result;
	}

	/**
	 * Create PiVector array of indices of vertices of p which are local maxima
	 * or minima in local z-direction and their signs
	 * sSigns[i] = 1 if ith vertex is local maxima
	 * sSigns[i] = -1 if ith vertex is local minima
	 * sSigns[i] = other value, if ith vertex is saddle vertex with that index
	 * @param p       the polyhedron to be investigated.
	 * @param tol   the tolerance for approximate equality of z-values.
	 */
	protected static PiVector[] getZMaxMinCrit(PgElementSet p, double tol) {
		// return value
		PiVector idx, sign;
		// save index and vertex star
		int i;
		if (p.getDimOfVertices() < 3) return null;
		// use local z-direction
		double z, zMin, zMax;
		int zCoord = p.getDimOfVertices()-1;
		// get number of vertices
		int nv = p.getNumVertices();
		int nj = 0;
		idx 	= new PiVector();
		sign = new PiVector();
		PgVertexStar star = new PgVertexStar();
		PdVector[] vertices = p.getVertices();

		// compute the vertex elements
		int	element[] = new int[nv];
		for (i = 0; i < element.length; i++) element[i]	= -1;
		PiVector[] elements = p.getElements();
		int ne = p.getNumElements();
		// element[v] ends as the last element that contains v, or -1 for a vertex in no element.
		// makeVertexStar starts walking the star from that element.
		for (i = 0; i < ne; i++) {
			int ni = elements[i].getSize();
			for (int j = 0; j < ni; j++)
				element[elements[i].m_data[j]] = i;
		}
		// test for min/max
		for ( int n = 0; n < nv; n++ ) {
			star.makeVertexStar( p, n, element[n] );
			PiVector link = star.getLink();
			// Open stars are skipped, so boundary vertices are never reported as critical.
			if (star.isClosed() == false) continue;
			// we have a closed vertex star
			z = vertices[n].getEntry(zCoord);
			zMin = z - tol;
			zMax = z + tol;
			// test for maximal/minimal values
			ne = link.getSize();
			boolean isMin = true, isMax = true;
			// firstSg keeps the first nonzero sign found around the link
			int numCross = 0, sg = 0, firstSg = 0;
			for ( i = 0; i < ne; i++ ) {
				z = vertices[link.getEntry(i)].getEntry(zCoord);
				// isMin stays true only while every link vertex is at or below z - tol, and such
				// vertices get sign 1. isMax stays true only while every link vertex is at or
				// above z + tol, and those get -1. isMin is tested first, so a star where both
				// hold gets 1.
				if ( z > zMin ) isMin = false;
				if ( z < zMax ) isMax = false;
				if ( z > zMax && sg < 0 ) {
					numCross++;
					sg = 1;
				}
				else if ( z < zMin && z <= zMax && sg > 0 ) {
					numCross++;
					sg = -1;
				}
				else if ( sg == 0 ) {
					if ( z > zMax ) sg = 1;
					else if ( z < zMin ) sg = -1;
					firstSg = sg;
				}
			}
			final int minNumCross = 3;
			// The link is a cycle, so a last sign that differs from the first sign adds the change
			// between the last and the first neighbour.
			if (firstSg != sg) {
				numCross++;
			}
			// numCross counts the sign changes of the link heights around the closed star,
			// including the wrap from the last neighbour back to the first. Example: signs + + - -
			// give one change inside the loop and one at the wrap, so 2, and the vertex is skipped
			// as regular; + - + - give 4 and mark an ordinary saddle. A vertex is kept only if it
			// passed an extremum test or has at least 3 changes.
			if (!isMin && !isMax && numCross < minNumCross) {
				continue;
			}
			idx.addEntry(n);
			if (isMin) sign.addEntry(1);
			else if (isMax) sign.addEntry(-1);
			else sign.addEntry(numCross);
			nj++;
		}
		return new	PiVector[] { idx, sign };
	}

	////////////////////////////////////////////////////////////////
	//
	//  Miscellanea

	/**
	 * Returns true if we already calculated some decomposition (i.e. some vectors
	 * are already there).
	 */
	protected boolean alreadyGotSomething() {
		// False from setVectorField until the first completed decomposition.
		if(m_bFirstTime == true) return false;
		
		return true;
	}
	
	/**
	 * Complete the decomposition.
	 */
	private void completeDecomposition() {
		// Calculate harmonic part of desired vector field:
		computeHarmonic();
		
		m_bMinimizing = false;
		m_bFirstTime = false;
		
		for(int j=0; j<3; j++) {
			m_texDomain[j].update(null);
		}
		
		m_divSing.update(null);
		m_divIcon.update(null);
		
		m_rotSing.update(null);
		m_rotIcon.update(null);
		
		update(this);
	}
	
	/**
	 * Check whether the different displays are already allocated.
	 * If not, then allocate them.
	 */
	private boolean allocateDisplays() {
		if(m_display[0] == null) {
			PvViewerIf viewer = getViewer();
			if (viewer == null) {
				PsDebug.warning("workshop needs viewer to open displays (use setViewer)");
				return false;
			}
			m_display[0] = viewer.newDisplay(PsConfig.getMessage(54079),true);
			m_display[1] = viewer.newDisplay(PsConfig.getMessage(54080),true);	
			m_display[2] = viewer.newDisplay(PsConfig.getMessage(54081),true);
			// Set up Frames for Displays:
			int sx=10, sy=10, w=350, h=270;
			m_frames = new Frame[3];
			for(int j=0; j<3; j++) {
				m_frames[j] = m_display[j].getFrame();
				// Frames are placed side by side in one row: x = 10, 360, 710 and y = 10 for j =
				// 0, 1, 2.
				m_frames[j].setBounds(j%3*w+sx, j/3*h+sy, w, h);
				m_frames[j].setVisible(false);
			}
		}
		return true;
	}
	
	/**
	 * Method to update the workshop. Might be usefull if, for example, the
	 * geometry did update or the number of vector fields changed.
	 */
	public boolean update(Object event) {
		if (event == null) {
			return super.update(null);
		}
		else if(event == m_diriU) {
			
			if(m_diriU.isStopped()) {
				computeGradient();
				m_uGraph.update(m_u);
				computeFeatures(m_uGraph, m_texDomain[0], m_divSing, m_divIcon, m_divDir1, m_divDir2, true);

				m_bUComputed = true;
				if(m_bWComputed) {
					completeDecomposition();
				}
			}
			return true;
		}
		else if(event == m_diriW) {
			if(m_diriW.isStopped()) {
				computeJGradient();
				m_wGraph.update(m_w);
				computeFeatures(m_wGraph, m_texDomain[1], m_rotSing, m_rotIcon, m_rotDir1, m_rotDir2, false);

				m_bWComputed = true;
				// Each minimizer reports here when it stops. Both flags must be set before the
				// harmonic part is formed, so the decomposition completes after whichever of u and
				// w finishes second.
				if(m_bUComputed) {
					completeDecomposition();
				}
			}
			return true;
		}
		else if(event == m_domain) {
			// Events this workshop sent itself are only forwarded, so its own updates do not
			// trigger recomputation.
			if(m_bUpdateSender) return super.update(null);
			int numVF = m_domain.getNumVectorFields ();
			if(m_numVF != numVF) {
				m_numVF = numVF;
				m_selectedVF.setBounds(1,m_numVF,1,2);
				if(m_numVF < 1)
					m_selectedVF.setValue(0);
				m_selectedVF.update(null);
			}
			return super.update(null);
		}
		else if(event == m_vf) {
			if(m_bUpdateSender) return super.update(null);
			if(m_bAutoUpdate) minimize();
			return super.update(null);
		}
		else if(event == m_selectedVF) {
			if(m_bUpdateSender) return super.update(null);
			// The parameter is 1-based and the field index is 0-based. When there are no vector
			// fields the value is set to 0, and the resulting index -1 is rejected by
			// setVectorField.
			setVectorField(m_domain, m_selectedVF.getValue() - 1);
			if(m_bAutoUpdate) minimize();
			return super.update(null);
		}
		else if(event == m_offset) {
			if(m_bUpdateSender) return super.update(null);
			if(m_uGraph != null)
				m_uGraph.setOffset(m_offset.getValue());
			if(m_wGraph != null)
				m_wGraph.setOffset(m_offset.getValue());
			return super.update(null);
		}
		else if(event == m_scale) {
			if(m_bUpdateSender) return super.update(null);
			if(m_uGraph != null)
				m_uGraph.setScalingFactor(m_scale.getValue());
			if(m_wGraph != null)
				m_wGraph.setScalingFactor(m_scale.getValue());
			return super.update(null);
		}
		else if(event == m_uGraph) {
			// Features are recomputed on graph changes only after a first decomposition has
			// completed, since before that the potentials hold no result.
			if(alreadyGotSomething()) {
				computeFeatures(m_uGraph, m_texDomain[0], m_divSing, m_divIcon, m_divDir1, m_divDir2, true);
				m_divSing.update(null);
				m_divIcon.update(null);
				m_texDomain[0].update(null);
			}
			m_display[0].fit();
			return super.update(null);
		}
		else if(event == m_wGraph) {
			if(alreadyGotSomething()) {
				computeFeatures(m_wGraph, m_texDomain[1], m_rotSing, m_rotIcon, m_rotDir1, m_rotDir2, false);
				m_rotSing.update(null);
				m_rotIcon.update(null);
				m_texDomain[1].update(null);
			}
			m_display[1].fit();
			return super.update(null);
		}

		return super.update(event);
	}

	/*
	 * Calculates singularities of a potential as critical points of its graph.
	 * graph: graph of the potential
	 * texDomain: surface on which the corresponding vector field is displayed
	 * sing: receives one vertical segment per critical point, colored and labeled by its sign
	 * icon: icon set, which is cleared
	 */
	private void computeFeatures(PgElementSet graph, PgElementSet texDomain, PgPolygonSet sing, PgPolygonSet icon, PgVectorField dir1, PgVectorField dir2, boolean isU) {
		int texDim = texDomain.getDimOfVertices();
		PdVector[] vGraph = graph.getVertices();
		
		int numVertices = texDomain.getNumVertices();
		PdVector vd = new PdVector(numVertices);
		// The potential height is the coordinate just after the domain coordinates of the graph
		// vertex.
		for(int i = 0; i < numVertices; i++) vd.m_data[i] = vGraph[i].m_data[texDim];
		PdVector vertex = new PdVector(texDim+1);

		icon.setNumPolygons(0);
		icon.setNumVertices(0);
		icon.showVertices(false);
		icon.showPolygonColors(true);
		// With tol = -1e-10 the band is inverted: zMin is slightly above and zMax slightly below
		// the vertex height. A neighbour at exactly the same height then counts as higher in the
		// sign test and spoils neither extremum test, so no neighbour is ever treated as flat.
		PiVector[] crit = getZMaxMinCrit(graph, -1.E-10);
		int ne	= crit[0].getSize();

		sing.setNumVertices(2*ne);
		sing.setNumPolygons(ne);
		sing.assurePolygonColors();
		sing.assureVertexColors();
		sing.setGlobalVertexSize(3);
		sing.showVertexColors(true);
		sing.showPolygonColors(true);
		sing.showVertexLabels(true);

		for (int i = 0; i < ne; i++) {
			// Distinguish between foci and centers:
			Color col;
			String s;
			// Sign -1 is red, 1 is green, and anything else is a saddle drawn blue and labelled
			// with its crossing count.
			if ( crit[1].m_data[i] == -1 ) {
				col = Color.red;
				s = " -";
			}
			else if ( crit[1].m_data[i] == 1 ) {
				col = Color.green;
				s = " +";
			}
			else {
				col = Color.blue;
				s = " "+crit[1].m_data[i];
			}
			// Create segment from the critical point down to zero height:
			sing.setPolygonColor(i, col);
			sing.setVertexColor( 2*i, col );
			sing.setVertexColor( 2*i+1, col );

			vertex.copyArray(vGraph[crit[0].m_data[i]]);
			vertex.setName(s);
			sing.setVertex( 2*i, vertex );
			// Each critical point yields vertices 2i and 2i+1: the graph vertex itself and the
			// same point with its height set to 0. Example: graph vertex (x, y, z, h) gives the
			// segment to (x, y, z, 0).
			vertex.setEntry( vertex.getSize()-1, 0 );
			sing.setVertex( 2*i+1, vertex );
			sing.setPolygon( i, new PiVector(2*i,2*i+1) );
		}
	}
	
	/*
	 * Function to rotate vector qt around point p1 on plane (p0,p1,p2) by 90 grad.
	 */
	private PdVector rotate90(PdVector p0, PdVector p1, PdVector p2, PdVector qt, PdVector v1, PdVector v2) {
		int d = p0.getSize();
		// Get all necessary vectors and norms:
		if(qt == null) qt = new PdVector(d);
		if(v1 == null) v1 = new PdVector(d);
		if(v2 == null) v2 = new PdVector(d);
		v1.sub(p2, p1);
		v2.sub(p2, p0);
		qt.sub(p1, p0);
		// PdVector.angle returns degrees, so the angles are converted to radians before cos and
		// sin.
		double phi1 = PdVector.angle(v2, qt)*Math.PI/180;
		qt.multScalar(-1);
		double phi2 = PdVector.angle(v1, qt)*Math.PI/180;		
		v1.multScalar(Math.cos(phi1)/Math.sin(phi1));
		v2.multScalar(Math.cos(phi2)/Math.sin(phi2));
		// Result: cot(angle at p0) * (p2 - p1) + cot(angle at p1) * (p2 - p0). Whatever qt, v1 and
		// v2 held on entry is overwritten; null arguments are allocated.
		qt.add(v1,v2);
		return qt;
	}
	
	/*
	 * Function to determine if poly is valid around i-th vertex of element e.
	 */
	protected static boolean isOk2D(PgPolygonSet p, int e, PgElementSet element, PiVector vertices, int i) {
		// Make sure that the icon is actually inside the element under consideration:
		if(!inside2D(p, e, element.getVertex(vertices.m_data[i])))
			return false;
		
		// Make sure that the icon does not touch any singularities:
		for(int j = 0; j < vertices.getSize(); j++) {
			if(j == i) continue;
			if(inside2D(p, e, element.getVertex(vertices.m_data[j])))
				return false;
		}
		
		return true;
	}
	
	/*
	 * Function to determine if point lies inside polygon k of p in the plane.
	 */
	protected static boolean inside2D(PgPolygonSet p, int k, PdVector point) {
		// Check if polygon is valid:
		if(!p.isClosed(k))
			return false;
		
		int d = p.getDimOfVertices();
		PdVector[] v = p.getVertices();
		// Get Polygon:
		PiVector poly = p.getPolygon(k);
		int counter = 0;
		
		// The last index of the closed polygon is skipped.
		int num = poly.getSize()-1;

		PdVector vtx1 = new PdVector(d);
		PdVector vtx2 = new PdVector(d);
		
		for(int i = 0; i < num; i++) {
			int nextId = i+1;
			if(nextId >= num) nextId -= num;
			vtx1.copyArray(v[poly.m_data[i]]);
			vtx2.copyArray(v[poly.m_data[nextId]]);
			// Determine if edge p[i],p[i+1] cuts the horizontal ray from point:
			// Edge lies left of the point?
			if(vtx1.m_data[0]<point.m_data[0] && vtx2.m_data[0]<point.m_data[0]) {
				continue;
			}
			// Edge lies below or above the point?
			if(vtx1.m_data[1]<point.m_data[1] && vtx2.m_data[1]<point.m_data[1]) {
				continue;
			}
			if(vtx1.m_data[1]>point.m_data[1] && vtx2.m_data[1]>point.m_data[1]) {
				continue;
			}
			// Check actual coordinates:
			if(!(vtx2.m_data[0]-(vtx2.m_data[1]-point.m_data[1]) / (vtx2.m_data[1]-vtx1.m_data[1])*(vtx2.m_data[0]-vtx1.m_data[0])<point.m_data[0])) { 
				counter = counter+1;
			}
		}
		
		// Determine result:
		boolean result = true;
		// An odd number of crossings means the point is inside.
		if(counter%2 == 0) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Add vertices and polygon i of source to target with color col.
	 */
	private static void addVertAndPoly(PgPolygonSet target, PgPolygonSet source, int i, Color col){
		PiVector oldpoly = PiVector.copyNew(source.getPolygon(i));
		int dim = oldpoly.getSize();
		int k = target.getNumVertices ();
		for (int j=0; j<dim; j++) {
			target.addVertex(source.getVertex(oldpoly.m_data[j]));
			// Indices are renumbered to the appended copies. Example: a target with 5 vertices and
			// a source triangle gets the polygon (5, 6, 7). Shared vertices are appended again for
			// every polygon.
			oldpoly.m_data[j] = k++;
		}
		target.addPolygon(oldpoly);
		target.setPolygonColor(target.getNumPolygons()-1,col);
	}
		
}
