package jvx.geom;

import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

import jvx.project.PjWorkshop;

/**
 * PwTransform provides GUI to enter values for translation, scaling and 
 * rotation of vertices of a point cloud.
 * 
 */
public class PwTransform extends PjWorkshop {
    //-----------------------------------------------------------------
//  Instance variables
    //-----------------------------------------------------------------

    /**
     * Scale factor, separately for each coordinate.
     */
    protected PuDouble[] m_scale;	
    
    /**
     * Translation, separately for each coordinate.
     */
    protected PuDouble[] m_trans;
    
    /**
     * Rotation angle, separately for each coordinate axis.
     */
    protected PuDouble[] m_rotate;

   /**
     * Attribute describes separately for each coordinate old value
     * of the scale factor to remember scale factor which is used now.
     */
   protected double[] m_scaleOld;	

   /**
     * Attribute describes separately for each coordinate old value
     * of the translation to remember translation which is used now.
     */
   protected double[] m_transOld;

   /**
     * Attribute describes separately for each coordinate old value
     * of the rotation angle to remember rotation angle which is used now.
     */
   protected double[] m_rotateOld;
 
   /**
	 * Geometry in form of a PgPointSet.
	 */
    protected PgPointSet m_geom;    
    
    /** Dimension of Euclidian space. */
    protected int	m_dim;
    
    //-----------------------------------------------------------------
//  Constructors, Initialization, Creation
    //-----------------------------------------------------------------
    
    /**
     * Constructs a workshop PwTransform working on the given geometry.
     */
    public PwTransform(PgPointSet geom) {
        // Array sizes come from the geometry's vertex dimension, so the sliders match it; the
        // geometry is attached only after the arrays exist.
        this(geom.getDimOfVertices());
        setGeometry(geom);
	 }
    
    /**
     * Constructs an empty workshop PwTransform.
     */
    public PwTransform(int dim) {
        super(PsConfig.getMessage(48024));
        m_dim= dim;
        m_scale= new PuDouble[dim];
        m_trans= new PuDouble[dim];
        m_rotate= new PuDouble[dim];
        m_scaleOld= new double[dim];
        m_transOld= new double[dim];
        m_rotateOld= new double[dim];
        for(int i=0; i<dim; i++) {
            m_scale[i]= new PuDouble(PsConfig.getMessage(54384)+" "+i, this);
            m_rotate[i]= new PuDouble(PsConfig.getMessage(54385)+" "+i, this);
            m_trans[i]= new PuDouble(PsConfig.getMessage(54386)+" "+i, this);
        }
	 // Runs init only for this exact class, so a subclass can finish its own construction and call
	 // init itself.
	 if (this.getClass() == PwTransform.class)
		    init();
	}

    /** 
     *	Initialize workshop.
     */
    public void init() {
		super.init();
		for(int i=0; i<m_dim; i++) {
        	// The remembered values equal the slider defaults, so the first slider move is applied
        	// as a change from the untouched geometry.
        	m_scaleOld[i]= 1;
        	m_transOld[i]= 0;
        	m_rotateOld[i]= 0;
        	// The lower bound keeps the default factor away from zero, because update divides by
        	// the previous factor.
        	m_scale[i].setDefBounds(0.1, 10, 0.1, 1);
        	m_scale[i].setDefValue(1);
            m_scale[i].init();
            m_trans[i].setDefBounds(-10, 10, 0.1, 1);
        	m_trans[i].setDefValue(0);
            m_trans[i].init();
            // About one full turn (±2π) in either direction.
            m_rotate[i].setDefBounds(-6.28, 6.28, 0.1, 1);
        	m_rotate[i].setDefValue(0);
            m_rotate[i].init();
		}
	}
    
    /** 
     * Restart workshop.
     */
    public void reset() {
        // init first resets the sliders and remembered values, then the saved copy restores the
        // geometry, so both again describe the unchanged shape.
        init();
        m_geom.copy(m_geomSave);
    }

    //---------------------------------------------------------------------
    //  Methods    
    //---------------------------------------------------------------------

    /** 
     * Updates the workshop when change occurred in corresponding
     * geometry data set. 
     * @param event object describing the change.
     */ 
    public boolean update(Object event) {
        int dim= m_geom.getDimOfVertices();
        for(int i=0; i<dim; i++) {
            if(event == m_trans[i]) {
                // Only the difference from the last applied value is moved, so the geometry
                // follows the slider position: from 2 to 5 moves by 3.
                PwTransform.translate(m_geom, m_trans[i].getValue()-m_transOld[i], i);	
                m_transOld[i]= m_trans[i].getValue();
                // Notifies the geometry's listeners. Returning here handles at most one slider per
                // event.
                m_geom.update(m_geom);
                return true;
            }
            if(event == m_scale[i]) {
                // Applies the ratio to the last factor, so the total scale equals the slider
                // value: from 2 to 3 applies 1.5.
                PwTransform.scale(m_geom, m_scale[i].getValue()/m_scaleOld[i], i);	
                m_scaleOld[i]= m_scale[i].getValue();
                m_geom.update(m_geom);
                return true;
            }
            if(event == m_rotate[i]) {
                // Turns only by the change in angle, about the same axis, so the total turn
                // follows the slider.
                PwTransform.rotate(m_geom, m_rotate[i].getValue()-m_rotateOld[i], i);	
                m_rotateOld[i]= m_rotate[i].getValue();
                m_geom.update(m_geom);
                return true;
            }
        }
        // Events from other sources go to the superclass.
        return super.update(event);
	}
    
	/**
	 * Accept a new set of geometric data to work on. If the scene
	 * has dynamically changing geometries then this method is invoked 
	 * before the update method to adjust the geometry with the current
	 * set of data.
	 * @param geom set of geometry data.
	 */
	public void setGeometry(PgPointSet geom) {
		super.setGeometry(geom);
        m_geom= geom;
        // Translation range and steps follow the geometry size: diameter 2 gives -6..6 with steps
        // 0.02 and 0.2.
        double diameter= m_geom.getDiameter();
        for (int i=0; i<m_dim; i++) {
            m_trans[i].setBounds(-3.*diameter, 3.*diameter, 0.01*diameter, 0.1*diameter);
            // Lets the slider's inspector show the new bounds.
            m_trans[i].update(m_trans[i]);
        }
	}

	//---------------------------------------------------------------------
    //  Methods    
    //---------------------------------------------------------------------
    /** 
     * Scaling of the vertices of a geometry
     * @param geom input point cloud to which to apply the scaling.
     * @param scale scaling factor in coordinate given by index.
     * @param index of coordinate which is scaled.
     */ 
    public static void scale(PgPointSet geom, double scale, int index) {
        if (geom == null) {
            PsDebug.warning("Cannot scale geometry. Geometry s null.");
            return;
        }
        // A null geometry or an index outside the vertex dimension only logs a warning and leaves
        // the vertices unchanged.
        if (index < 0 || index >= geom.getDimOfVertices()) {
            PsDebug.warning("Cannot scale geometry. Given coordinate "+index+" "
                +"is out of range.");
            return;
        }
        PdVector[] vertices= geom.getVertices();
        int nbVertices= geom.getNumVertices();
        PdVector cog= geom.getCenterOfGravity();
        // Scales about the center of gravity along one coordinate, leaving the others unchanged:
        // center 1, value 3, factor 2 gives (3-1)*2+1 = 5.
        double center= cog.m_data[index];
        for (int i=0; i<nbVertices; i++) {
            vertices[i].m_data[index] = (vertices[i].m_data[index]-center)*scale+center;	
        }
    }

    /** 
     * Translating the vertices of a geometry
     * @param geom input point cloud to which to apply translation.
     * @param trans translation in coordinate given by index.
     * @param index of coordinate which is translated.
     */ 
    public static void translate(PgPointSet geom, double trans, int index) {
        if (geom == null) {
            PsDebug.warning("Cannot translate geometry. Geometry s null.");
            return;
        }
        if (index < 0 || index >= geom.getDimOfVertices()) {
            PsDebug.warning("Cannot translate geometry. Given coordinate "+index+" "
                +"is out of range.");
            return;
        }
        PdVector[] vertices= geom.getVertices();
        int nbVertices= geom.getNumVertices();
        for (int i=0; i<nbVertices; i++) {
            // Shifts every vertex by the same amount in one coordinate only.
            vertices[i].m_data[index]+=trans;
        }
    }

    /** 
     * Rotating the vertices of a geometry
     * @param geom input point cloud to which to apply rotation.
     * @param angle rotation angle in coordinate given by index.
     * @param index of coordinate which is rotated.
     */ 
    public static void rotate(PgPointSet geom, double angle, int index) {
        if (geom == null) {
            PsDebug.warning("Cannot rotate geometry. Geometry s null.");
            return;
        }
        if (index < 0 || index >= geom.getDimOfVertices()) {
            PsDebug.warning("Cannot rotate geometry. Given coordinate "+index+" "
                +"is out of range.");
            return;
        }
        PdVector cog= geom.getCenterOfGravity();
        int dim= geom.getDimOfVertices();
        PdVector base= new PdVector(dim);
        // Unit vector along the chosen coordinate; with the center of gravity it fixes the axis of
        // rotation.
        base.m_data[index]= 1;
        PdMatrix matrix= PuReflect.rotateLine(cog, base, angle);
        int nbVertices= geom.getNumVertices();
        PdVector[] vertices= geom.getVertices();
        // One scratch vector is reused for all vertices.
        PdVector aux= new PdVector(dim);
        for (int i=0; i<nbVertices; i++) {
            // The vertex is copied first, so the product reads the old coordinates while the
            // result is written back into the same vertex.
            aux.copyArray(vertices[i]);
            vertices[i].leftMultAffin(matrix, aux, true);
        }
    }

}
