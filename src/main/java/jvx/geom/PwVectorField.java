/*
 * Builds and edits vector fields on an attached point set or element set by adding, to a saved
 * base field, contributions from centers. Center positions live in the m_centers point set, while
 * m_centerType and the fifteen m_parameters vectors hold one entry per center and are resized
 * together with it. Each recomputation in calculateVF restarts the selected field m_VF from its
 * snapshot m_saveVF and sums each center's term, so edits do not accumulate until fixVF copies the
 * result into the snapshot. update dispatches on the event source, and m_bUpdateSender suppresses
 * reactions to updates the workshop sends itself.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.vecmath.PuVectorGeom;

import jvx.project.PjWorkshop;

/**
*	Implementation of a Workshop for creating and manipulating vector fields.
*
************************************************************************************************/

//--------------------------------------------------------------------------------------------
public class PwVectorField extends PjWorkshop { 
//--------------------------------------------------------------------------------------------

/**
* Center type: rotation around the center.
*/
	public static final int TYPE_ROTATION		= 0;

/**
* Center type: field pointing towards the center.
*/
	public static final int TYPE_GRADIENT		= 1;

/**
* Center type: constant direction.
*/
	public static final int TYPE_STRAIGHT		= 2;

/**
* Center type: linear field.
*/
	public static final int TYPE_LINEAR			= 3;

/**
* Vector field which behaves like the poly k function for the complex numbers.
*/
	public static final int TYPE_Z_K			= 4;

/**
* Vector field which behaves like z-k / |z-k|^l for the complex numbers.
*/
	public static final int TYPE_1_Z_K			= 5;


	/**
	* largest center type allowed for the current dimension
	*/
	protected int m_typeMax =TYPE_1_Z_K; 
	
/**
* names of vector fields
*/
    protected final String[] TYPE_STRINGS = {
        PsConfig.getMessage(54210),
        PsConfig.getMessage(54211),
        PsConfig.getMessage(54212),
        PsConfig.getMessage(54213),
        PsConfig.getMessage(54214),
        PsConfig.getMessage(54395),
    };

    
	/**
	 * Vertex colors for center markers: the selected center is drawn yellow and the others red;
	 * calculateVF applies them only while a center is selected.
	 */
	private static final Color COLOR_NOTSELECTED = Color.red;
	private static final Color COLOR_SELECTED    = Color.yellow;


	/**
	 * Same object as m_pointSet when the geometry is an element set, otherwise null; element-based
	 * fields, normals and tangential projection need it.
	 */
	protected PgElementSet m_elemSet = null;
	
	/**
	 * Attached geometry; while it is null, several operations return early with a warning.
	 */
	protected PgPointSet  m_pointSet = null;
	
	/**
	 * Element and edge visibility from before setGeometry changed them, restored by removeGeometry
	 * and cancel.
	 */
	protected boolean m_bIsShowingElements =false;
	protected boolean m_bIsShowingEdges    =false;	

	/**
	 * Per-center type, one of the TYPE_ constants, indexed like the vertices of m_centers.
	 */
	protected PiVector	m_centerType = null;
	protected PgPointSet	m_centers = null;
	/**
	* determines the dimension of the underlying geometry
	*/
	protected int  m_dim = 0;

	/**
	* chooses which center to work on
	*/
	protected PuInteger m_centerIndex;
	
	/**
	 * When true, base vectors and center terms are projected onto the tangent plane of the normal;
	 * setGeometry turns it off for geometries without elements.
	 */
	protected boolean   m_bMakeTangential = true;

	/**
	* chooses which vector field to lok at
	*/
	protected PuInteger m_VFIndex;
	/**
	* is only an internal copy of the number of vector fields to make
	* comparisons simpler
	*/
	protected int			m_numVF = 0;
	/**
	 * Snapshot of the selected field without center contributions; calculateVF starts each vector
	 * from it, and fixVF and selectVF refresh it.
	 */
	protected PgVectorField m_saveVF = null;
	
	/**
	 * Field currently being edited; its vectors are overwritten on every recomputation.
	 */
	protected PgVectorField m_VF = null;
	
	/**
	 * Display holding the center markers; setDisplay and updateStateFromGeometry add m_centers to
	 * it and remove them from it.
	 */
	protected PvDisplayIf m_disp;

	/**
	 * Sliders for the selected center; update writes each slider's value into the matching
	 * m_parameters slot. These four are read by the rotation type.
	 */
	protected PuDouble   m_slope;
	protected PuDouble   m_principleA;
	protected PuDouble   m_principleB;
	protected PuDouble   m_angleExp;

	/**
	 * Slope for the gradient type only.
	 */
	protected PuDouble   m_slope2;

	/**
	 * Influence and angle read by the straight type.
	 */
	protected PuDouble   m_centerInfluence;
	protected PuDouble   m_angleStraight;

	/**
	 * Matrix entries for the linear type.
	 */
	protected PuDouble   m_xStretch;
	protected PuDouble   m_yStretch;
	protected PuDouble   m_rotation;
	protected PuDouble   m_sheer;

	/**
	 * Factor and power for the TYPE_Z_K field.
	 */
	protected PuDouble   m_zkFact;
	protected PuInteger  m_power;
	
	/**
	 * Factor and power for the TYPE_1_Z_K field.
	 */
	protected PuDouble   m_1_zkFact;
	protected PuInteger  m_1_zkPower;

	/**
	 * Indices into m_parameters and P_DEF_VALUES; each slot is read by the center types named in
	 * its slider group, e.g. P_SLOP2 only by TYPE_GRADIENT.
	 */
	protected static final int P_INFL  = 0;
	protected static final int P_ANGSTR= 1;

	protected static final int P_SLOP = 2;
	protected static final int P_PRINCA = 3;
	protected static final int P_PRINCB = 4;
	protected static final int P_ANGEXP = 5;

	protected static final int P_SLOP2 = 6;

	protected static final int P_XSTRETCH = 7;
	protected static final int P_YSTRETCH = 8;
	protected static final int P_ROTATION = 9;
	protected static final int P_SHEER = 10;

	protected static final int P_ZKFACT = 11;
	protected static final int P_POWER = 12;

	protected static final int P_1_ZKFACT=13;
	protected static final int P_1_ZKPOWER=14;

	/**
	 * Must equal the number of P_ indices and the length of P_DEF_VALUES, since every loop over
	 * m_parameters runs to it.
	 */
	protected static final int NUM_PARAMS = 15;
	
	/**
	 * Values a center's parameters receive when it is added by addCenter or appears as a new
	 * vertex of m_centers; these are separate from the slider defaults set in init.
	 */
	protected static final double[] P_DEF_VALUES = {
		1.0,	// P_INFL
		0.0,	// P_ANGSTR
		
		0.2,	// P_SLOP
		2.0,	// P_PRINCA
		1.0,	// P_PRINCB
		30,		// P_ANGEXP
		
		1.0,	// P_SLOP2
		
		0.1,	// P_XSTRETCH
		0.1,	// P_YSTRETCH
		0.1,	// P_ROTATION
		0.0,	// P_SHEER
		1.0,	// P_ZKFACT
		2,		// P_POWER
		1.0,	// P_1_ZKFACT
		1		// P_1_ZKPOWER
	};
	
	/**
	 * One PdVector per parameter, each with one entry per center, so
	 * m_parameters[P_SLOP].getEntry(j) is the slope of center j.
	 */
	protected PdVector[] m_parameters = new PdVector[NUM_PARAMS];
//-----------------------------------------------------------------------------

	public PwVectorField() {
		// Creates the workshop without a display.
		this(null);
	}

	/**
	 * Each slider is created with this workshop; the two index sliders hide their config buttons.
	 */
	public PwVectorField(PvDisplayIf pdi) {
		super(PsConfig.getMessage(51059));
		setName(PsConfig.getMessage(54215));
		m_VFIndex = new PuInteger(PsConfig.getMessage(54216), this);
		m_VFIndex.setEnabledConfigButton(false);
		m_centerIndex = new PuInteger(PsConfig.getMessage(54217), this);
		m_centerIndex.setEnabledConfigButton(false);
		m_slope = new PuDouble(PsConfig.getMessage(54218), this);
		m_slope2 = new PuDouble(PsConfig.getMessage(54218), this);
		m_principleA = new PuDouble(PsConfig.getMessage(54219), this);
		m_principleB = new PuDouble(PsConfig.getMessage(54220), this);
		m_angleExp = new PuDouble(PsConfig.getMessage(54179), this);
		m_centerInfluence = new PuDouble(PsConfig.getMessage(54307), this);
		m_angleStraight = new PuDouble(PsConfig.getMessage(54179), this);
		m_xStretch = new PuDouble(PsConfig.getMessage(54222), this);
		m_yStretch = new PuDouble(PsConfig.getMessage(54223), this);
		m_rotation = new PuDouble(PsConfig.getMessage(54224), this);
		m_sheer = new PuDouble(PsConfig.getMessage(54331), this);
		m_zkFact = new PuDouble(PsConfig.getMessage(54225), this);
		m_power = new PuInteger(PsConfig.getMessage(54226), this);
		m_1_zkFact = new PuDouble(PsConfig.getMessage(54225), this);
		m_1_zkPower = new PuInteger(PsConfig.getMessage(54226), this);

		// Starts as an empty 3D marker set with vertex colors; updateStateFromGeometry replaces it
		// when the geometry's dimension differs.
		m_centers = new PgPointSet(3);
		m_centers.setName(PsConfig.getMessage(45050));
		m_centers.setGlobalVertexSize(3);
		m_centers.setNumVertices(0);
		m_centers.showVertexColors(true);
		m_centers.setParent(this);

		m_centerType = new PiVector(0);
		m_centerType.setName(PsConfig.getMessage(45051));
		for (int i=0; i<NUM_PARAMS; i++) {
			m_parameters[i] = new PdVector(0);
			m_parameters[i].setName(PsConfig.getMessage(45052)+" "+(i+1));
		}
		setDisplay(pdi);
		// init runs here only when the object is exactly this class, not a subclass.
		if (getClass() == PwVectorField.class) {
			init();
		}
	}
    
	/**
	 * centerIndex is zero-based, and type may not exceed m_typeMax, which is TYPE_STRAIGHT in 3D
	 * and TYPE_1_Z_K in 2D; the final update recomputes the field.
	 */
	public void setCenterType(int centerIndex, int type) {
		if (m_centers == null) {
			PsDebug.warning("No centers.");
			return;
		}
		if (centerIndex < 0 || centerIndex >= m_centers.getNumVertices()) {
			PsDebug.warning("Invalid center index = "+centerIndex+".");
			return;
		}
		if (type < 0 || type > m_typeMax) {
			PsDebug.warning("Invalid center type = "+type+".");
			return;
		}
		m_centerType.setEntry(centerIndex, type);
		update(m_centerIndex);
	}

	/**
	 * Zero-based index into the center types.
	 */
	public int getCenterType(int centerIndex) {
		return m_centerType.getEntry(centerIndex);
	}

	/**
	* Remove all centers from the current vectorfield.
	*/
	public void clearCenter() {
		// Shrinks positions, types and all parameter vectors to zero together so they stay
		// parallel; the index bounds collapse to 0, the value meaning no center is selected.
		if (m_centers == null) {
			PsDebug.warning("No centers.");
			return;
		}
		m_centers.setNumVertices(0);
		m_centerType.setSize(0);
		for (int i=0; i<NUM_PARAMS; i++) {
			m_parameters[i].setSize(0);
		}
		m_centerIndex.setBounds(0,0,0,0);
		update(m_centerIndex);
	}

	public void removeVF(int i) {
		// The index is zero-based into the geometry's field list; the 1-based m_VFIndex drops to
		// the range 0..0 once the last field is gone.
		if (m_pointSet == null) return;
		if (i < 0 || i >= m_pointSet.getNumVectorFields()) return;
		m_pointSet.removeVectorField(m_pointSet.getVectorField(i));
		m_numVF--;
		if (m_numVF > 0) {
			m_VFIndex.setBounds(1, m_numVF, 1, 2);
		} else {
			m_VFIndex.setBounds(0, 0, 1, 2);
		}
		m_VFIndex.update(m_VFIndex);
		m_pointSet.update(m_pointSet);
		// update vf field if there is one
		if (m_VF != null) {
			calculateVF();
			m_VF.update(null);
		}
		// Marks the following point set update as self-sent so update does not rerun
		// updateStateFromGeometry for it.
		m_bUpdateSender = true;
		m_pointSet.update(null);
		m_bUpdateSender = false;
	}

	public void fixVF() {
		// Copies the current field, center terms included, into the snapshot and then removes the
		// centers, so the recomputation reproduces the same vectors as the new base.
		if (m_VF == null) return;
		if (m_saveVF == null) {
			m_saveVF = new PgVectorField(m_dim);
		}
		m_saveVF.copy(m_VF);
		clearCenter();
		calculateVF();
		m_VF.update(null);
		m_pointSet.update(null);
	}

		/**
	 * This method is called when the values of the vector field should be recomputed
	 */
	public void calculateVF() {
		// Each vector starts from the snapshot, or zero beyond its length, is made tangential in
		// 3D, then receives the sum of every center's term evaluated at a vertex or at an element
		// barycenter depending on the field's basis.
		PdVector   center;
		PdVector   basePoint = null;
		PdVector   normal = null;
		if (m_centers == null) {
			PsDebug.warning("No centers.");
			return;
		}
		if (m_VF == null) {
			PsDebug.warning("No vector field selected.");
			return;
		}
			
		int numVectors = m_VF.getNumVectors();
		// Nothing to do for an empty field.
		if (numVectors < 1) return;
		int numOldVectors = m_saveVF.getNumVectors();
		int numCenters = m_centers.getNumVertices();
		int centerIndex = m_centerIndex.getValue();
		
		// check if centers should be shown and update them
		if (centerIndex > 0 && m_centers.getNumVertices() > 0) {
			for (int i=0; i<numCenters; i++) {
				m_centers.setVertexColor(i, COLOR_NOTSELECTED);
			}
			m_centers.setVertexColor(m_centerIndex.getValue() -1, COLOR_SELECTED);
		}

		// 0 selects one vector per vertex and 1 one per element, as the branches below use it.
		int basedOn = m_VF.getBasedOn();
		
		PdVector[]   vertices     = m_pointSet.getVertices();
		PiVector[]   elements = null;
		PdVector[]   elemNormals = null;
		PdVector[]   vertNormals = null;
		if (m_elemSet != null) {
			elements     = m_elemSet.getElements();
			elemNormals  = m_elemSet.getElementNormals();
			vertNormals  = m_elemSet.getVertexNormals();
		}
		
		PdVector[]   vectors      = m_VF.getVectors();
		PdVector[]	 oldVectors   = m_saveVF.getVectors();
		PdVector	 vector      = new PdVector(m_dim);
		PdVector	 eval = new PdVector(m_dim);
		
		for (int i=0; i<numVectors; i++) {
			// Restarting from the snapshot keeps center terms from piling onto an earlier
			// evaluation.
			if (i < numOldVectors) {
				vectors[i].copy(oldVectors[i]);
			} else {
				vectors[i].setConstant(0.0);
			}
			
			if (basedOn == 0) {
				// vertex based
				basePoint = vertices[i];
				if (vertNormals != null) {
					normal = vertNormals[i];
				}
			} else if (basedOn == 1) {
				// element based: use the element's barycenter
				basePoint = new PdVector(m_dim);
				int iNVerts = elements[i].getSize();
				for (int j = 0; j < iNVerts; j++)
					basePoint.add(vertices[elements[i].getEntry(j)]);
				// Barycenter: a triangle with vertices (0,0), (3,0) and (0,3) gives (1,1).
				basePoint.multScalar(1.0 / iNVerts);
				normal = elemNormals[i]; 
			}
			
			// A unit normal is needed for the projections and for the cross product in the
			// rotation type.
			if (normal != null) {
				normal.normalize();
			}
			
			// Projects the base vector; tangential mode is off for plain point sets, which carry
			// no normals.
			if (m_bMakeTangential && m_dim > 2) {
				PuVectorGeom.projectOntoPlane(vectors[i], normal);
			}
			
			for (int j = 0; j < numCenters; j++) {
				center = m_centers.getVertex(j);

				// Type values outside the cases below add nothing.
				switch (m_centerType.getEntry(j)) {
					case TYPE_ROTATION:
						// Rotation field around the center, damped with distance.
						eval.sub(center, basePoint);
						if (m_dim > 2) { // 3d
							// Damps the offset by exp(-2·d/a), with a the first principal axis
							// clamped to at least 0.0001; with the default a = 2 and distance d =
							// 1 the factor is exp(-1), about 0.37.
							eval.multScalar(Math.exp(-2.0 * eval.length() / Math.max(m_parameters[P_PRINCA].getEntry(j),0.0001)));
							if (m_bMakeTangential && m_elemSet != null) {
								PuVectorGeom.projectOntoPlane(eval, normal);
							}
							eval.multScalar(m_parameters[P_SLOP].getEntry(j));
							// A cross product turns the damped offset into a field circulating
							// around the center: about the surface normal on element sets, about
							// the center's position vector on bare point sets; setLength then
							// restores the damped length.
							if (m_elemSet != null) {
								vector.cross(normal, eval);
							} else {
								vector.cross(center, eval);
							}
							vector.setLength(eval.length());
						} else {// 2d

							// Squared principal axes, clamped to 1e-10 so the divisions below stay
							// finite.
							double a2 = m_parameters[P_PRINCA].getEntry(j) * m_parameters[P_PRINCA].getEntry(j);
							if (a2 < 0.0000000001) {
								a2 = 0.0000000001;
							}						
							double b2 = m_parameters[P_PRINCB].getEntry(j) * m_parameters[P_PRINCB].getEntry(j);
							if (b2 < 0.0000000001) {
								b2 = 0.0000000001;
							}
							double k = m_parameters[P_SLOP].getEntry(j);
							double sqrtE = Math.sqrt(Math.exp(1.0));
							
							// The angle in degrees turns the offset into the ellipse's principal
							// frame (newX, newY).
							double phi = m_parameters[P_ANGEXP].getEntry(j) / 180.0 * Math.PI;						
							double sinX = Math.sin(phi);
							double cosX = Math.cos(phi);
							double dX = eval.getEntry(0);
							double dY = eval.getEntry(1);
							double newX = dX * cosX + dY * sinX;
							double newY = dY * cosX - dX * sinX;
							double gaussPart = Math.exp(-0.5 * ((newX * newX) / a2 + (newY * newY) / b2));
							
							// The result is sqrt(e)/2·k·(a²+b²) times the Gaussian's gradient
							// turned by 90 degrees, so it runs along the Gaussian's elliptic level
							// curves; for a = b = 1 and angle 0, at distance 1 its length is
							// k·sqrt(e)·exp(-1/2) = k.
							vector.setEntry(0, -k * sqrtE / 2.0 * (a2 + b2) * (newX * sinX / a2 +  newY * cosX / b2) * gaussPart);
							vector.setEntry(1, +k * sqrtE / 2.0 * (a2 + b2) * (newX * cosX / a2 -  newY * sinX / b2) * gaussPart);
						}
						vectors[i].add(vector);
						break;
					case TYPE_GRADIENT:
						// Field pointing towards the center, damped with distance
						// and scaled by m_parameters[P_SLOP2].
						eval.sub(center, basePoint);
						// Damping exp(-0.3·d): distance 1 keeps about 74% of the offset, which
						// points from the base point to the center.
						eval.multScalar(Math.exp(-2.0 * eval.length() * 0.15));
						if (m_bMakeTangential && (m_dim>2) && (m_elemSet != null)) {
							PuVectorGeom.projectOntoPlane(eval, normal);
						}
						eval.multScalar(m_parameters[P_SLOP2].getEntry(j));
						vectors[i].add(eval);
						break;
					case TYPE_STRAIGHT:
						// In 3D the direction is the center's position vector, normalized unless
						// nearly zero; in 2D it is the unit vector at angle P_ANGSTR degrees, e.g.
						// 90 gives about (0, 1).
						if (m_dim > 2) {
							eval.copy(center);
							if (m_bMakeTangential && m_elemSet != null) {
								PuVectorGeom.projectOntoPlane(eval, normal);
							}
							if (eval.length() > 0.0000000001) {
								eval.normalize();
							}
						} else {
							double phi = m_parameters[P_ANGSTR].getEntry(j) / 180.0 * Math.PI;
							eval.setEntry(0, Math.cos(phi));
							eval.setEntry(1, Math.sin(phi));
						}
						// P_INFL scales the direction; in 2D an influence of 2 adds a vector of
						// length 2.
						eval.multScalar(m_parameters[P_INFL].getEntry(j));
						vectors[i].add(eval);
						break;
					case TYPE_LINEAR:
						// Only in 2D. Here the offset runs from the center to the point and is
						// mapped by [[xStretch, sheer − rotation], [rotation, yStretch]]; with the
						// defaults 0.1, 0.1, 0.1 and 0, offset (1, 0) gives (0.1, 0.1).
						if (m_dim == 2) {
							eval.sub(basePoint, center);
							double dx = eval.getEntry(0);
							double dy = eval.getEntry(1);
							double rotation = m_parameters[P_ROTATION].getEntry(j);
							double sheer = m_parameters[P_SHEER].getEntry(j);
							vector.setEntry(0, m_parameters[P_XSTRETCH].getEntry(j) * dx - rotation * dy + sheer * dy);
							vector.setEntry(1, m_parameters[P_YSTRETCH].getEntry(j) * dy + rotation * dx);
							vectors[i].add(vector);
						}
						break;
					case TYPE_Z_K:
						// The poly k field: z^(k+1)
						if (m_dim == 2) {
							eval.sub(center, basePoint);
							// Offset scaled by 1/8 with y negated, i.e. the complex conjugate of
							// the scaled offset.
							double x = eval.getEntry(0) / 8;
							double y = -eval.getEntry(1) / 8;
							double real, imag;

							// k is the power minus one: power 1 adds the constant (1, 0), power 0
							// adds nothing, and power 3 squares the scaled conjugate once and
							// multiplies it by 3·fact.
							int k = (int) m_parameters[P_POWER].getEntry(j) - 1;
							if (k == 0) {
								real = 1;
								imag = 0;
							} else if (k >= 0) {
								double tmp, x0 = x, y0 = y;
								// Each pass multiplies (x, y) by the scaled conjugate offset, giving
								// its k-th power. With the default power 2, k is 1 and no pass
								// runs, so the result is 2·fact times the scaled conjugate offset.
								for (int l = 1; l < k; l++) {
									tmp = x * y0 + y * x0;
									x = x * x0 - y * y0;
									y = tmp;
								}
								double fact = m_parameters[P_ZKFACT].getEntry(j);
								real = x * ((k + 1) * fact);
								imag = y * ((k + 1) * fact);
							} else {
								real = 0;
								imag = 0;
							}
							vector.setEntry(0, real);
							vector.setEntry(1, imag);
							vectors[i].add(vector);
						}
						break;
					case TYPE_1_Z_K:
						// The poly k field: (z-k)^(-l+1)
						if (m_dim == 2) {
							eval.sub(center, basePoint);
							double x = eval.getEntry(0);
							double y = eval.getEntry(1);
							// k is the power plus one, so any power of 0 or more takes the branch
							// below; power 0 gives k = 1 and the zero factor -(k-1), adding
							// nothing.
							int k = (int) m_parameters[P_1_ZKPOWER].getEntry(j) + 1;
							double real, imag;
							if (k >= 1) {
								// div becomes |z|^(2k) and z below becomes z^k, so z^k/div is
								// 1/conj(z)^k. With the default power 1, div is |z|⁴ and z
								// becomes z².
								double div = x * x + y * y;
								for (int l = 1; l < k; l++) {
									div *= x * x + y * y;
								}
								// Near the center, where div falls below 1e-10, the term is set to
								// zero instead of dividing by a tiny value.
								if (div < 1E-10) {
									real = 0;
									imag = 0;
								} else {
									double tmp, x0 = x, y0 = y;
									for (int l = 1; l < k; l++) {
										tmp = x * y0 + y * x0;
										x = x * x0 - y * y0;
										y = tmp;
									}
									double fact = m_parameters[P_1_ZKFACT].getEntry(j);
									// Scale -(k-1)·fact/div: with power 1 and fact 1, z = (1, 0)
									// gives div 1, z² = (1, 0) and the result (-1, 0).
									real = x * (-(k - 1) * fact / div);
									imag = y * (-(k - 1) * fact / div);
								}
							} else {
								real = 0;
								imag = 0;
							}
							vector.setEntry(0, real);
							vector.setEntry(1, imag);
							vectors[i].add(vector);
						}
						break;
				}
			}
		}
		// Refreshes the Info inspector only when it exists and is visible.
		if (m_VF.hasInspector("Info") &&
					m_VF.getInspector("Info").isShowing()) {
				m_VF.getInspector("Info").update(m_VF);
		}
	}

	/**
	* Sets the center influence of the specified center.
	* Centers with higher influence are more likely to be dominant.
	* @param centerIndex the index of the center to manipulate.
	* @param influence the influence of the center.
	*/
	public void setCenterInfluence(int centerIndex, double influence) {
		// Same validation as setCenterType; the P_INFL slot is read only by TYPE_STRAIGHT, and the
		// update recomputes the field.
		if (m_centers == null) {
			PsDebug.warning("No centers.");
			return;
		}
		if (centerIndex < 0 || centerIndex >= m_centers.getNumVertices()) {
			PsDebug.warning("Invalid center index = "+centerIndex+".");
			return;
		}
        m_parameters[P_INFL].setEntry(centerIndex, influence);
		update(m_centerIndex);
	}

	public boolean update(Object event) {
		// A null event skips all handling here.
		if (event == null) {
			return super.update(event);
		}
		// 1-based selected center; 0 means none, and the parameter branches then store nothing.
		int center = m_centerIndex.getValue();
		if (event == this) {
			// recalculation follows below
			super.update(this);
		} else if (event == m_VFIndex) {
			// With no fields there is nothing to select; otherwise the 1-based value is clamped,
			// e.g. 5 with 3 fields selects index 2.
			if ( m_numVF == 0) return true;
			// select the vector field given by the index
			int vf = m_VFIndex.getValue();
			if (vf > m_numVF) {
				vf = m_numVF;
			} else if (vf < 1) {
				vf = 1;
			}
			selectVF(vf -1);
			return super.update(null);
		} else if (event == m_centers) {
			// Ignores updates the workshop itself sent to m_centers, such as from the center-index
			// branch below.
			if (m_bUpdateSender) return true;
			// adjust the parameter arrays to the number of centers
			if (m_centers.getNumVertices() > m_centerType.getSize()) {
				int oldsize = m_centerType.getSize();
				int newSize = m_centers.getNumVertices();
				m_centerType.setSize(newSize);
				for (int i=0; i<NUM_PARAMS; i++) {
					m_parameters[i].setSize(newSize);
				}
				for (int j = oldsize; j < newSize; j++) {
					m_centerType.setEntry(j, TYPE_ROTATION);
					for (int i=0; i<NUM_PARAMS; i++) {
						m_parameters[i].setEntry(j, P_DEF_VALUES[i]);
					}
				}
				m_centerIndex.setBounds(1, newSize, 1, 2);
			} else if (m_centers.getNumVertices() < m_centerType.getSize()) {
				int newSize = m_centers.getNumVertices();
				m_centerType.setSize(newSize);
				for (int i=0; i<NUM_PARAMS; i++) {
					m_parameters[i].setSize(newSize);
				}
				m_centerIndex.setBounds(1, newSize, 1, 2);
			} 
			
			// select the first tagged center
			int numC = m_centers.getNumVertices();
			int centIdx = m_centerIndex.getValue();
			for (int i = 0; i < numC; i++) {
				if (m_centers.hasTagVertex(i, 1)) {
					if (centIdx != (i+1)) {
						m_centerIndex.setValue(i+1);
					}
					break;
				}
			}

			if (m_pointSet != null && m_VF != null) {
				calculateVF();
				m_VF.update(null);
				m_bUpdateSender = true;
				m_pointSet.update(null);
				m_bUpdateSender = false;
				update(this);
			}

			
			return super.update(null);
		} else if (event == m_centerIndex) {
			// recalculate the selected vector field
			if (m_pointSet != null && m_VF != null) {
				calculateVF();
				m_VF.update(null);
				m_bUpdateSender = true;
				m_pointSet.update(null);
				m_bUpdateSender = false;
			}
			m_bUpdateSender = true;
			m_centers.update(m_centers);
			m_bUpdateSender = false;
			update(this);
			return super.update(null);
		} else if (event == m_pointSet) {
			// Self-sent point set updates are flagged by m_bUpdateSender; only outside changes
			// resynchronize the state.
			if (!m_bUpdateSender) {
				updateStateFromGeometry();
			}
			return super.update(null);
		} else if (event == m_centerInfluence) {
			// Each slider branch copies its value into the selected center's slot at index center
			// − 1 and continues to the recomputation after the chain.
			if (center > 0) {
				m_parameters[P_INFL].setEntry(center -1, m_centerInfluence.getValue());
			}
		} else if (event == m_angleStraight && center > 0) {
			if (center > 0) {
				m_parameters[P_ANGSTR].setEntry(center -1, m_angleStraight.getValue());
			}
		} else if (event == m_slope) {
			if (center > 0) {
				m_parameters[P_SLOP].setEntry(center -1, m_slope.getValue());
			}
			
		} else if (event == m_principleA) {
			if (center > 0) {
				m_parameters[P_PRINCA].setEntry(center -1, m_principleA.getValue());
			}
		} else if (event == m_principleB) {
			if (center > 0) {
				m_parameters[P_PRINCB].setEntry(center -1, m_principleB.getValue());
			}
		} else if (event == m_angleExp) {
			if (center > 0) {
				m_parameters[P_ANGEXP].setEntry(center -1, m_angleExp.getValue());
			}
		} else if (event == m_slope2) {
			if (center > 0) {
				m_parameters[P_SLOP2].setEntry(center -1, m_slope2.getValue());
			}
		} else if (event == m_xStretch) {
			if (center > 0) {
				m_parameters[P_XSTRETCH].setEntry(center -1, m_xStretch.getValue());
			}
		} else if (event == m_yStretch) {
			if (center > 0) {
				m_parameters[P_YSTRETCH].setEntry(center -1, m_yStretch.getValue());
			}
		} else if (event == m_rotation) {
			if (center > 0) {
				m_parameters[P_ROTATION].setEntry(center -1, m_rotation.getValue());
			}
		} else if (event == m_sheer) {
			if (center > 0) {
				m_parameters[P_SHEER].setEntry(center -1, m_sheer.getValue());
			}
		} else if (event == m_zkFact){
			if (center > 0) {
				m_parameters[P_ZKFACT].setEntry(center -1, m_zkFact.getValue());
			}
		} else if (event == m_power){
			if (center > 0) {
				m_parameters[P_POWER].setEntry(center -1, m_power.getValue());
			}
		} else if (event == m_1_zkFact) {
			if (center > 0) {
				m_parameters[P_1_ZKFACT].setEntry(center -1, m_1_zkFact.getValue());
			}
		} else if (event == m_1_zkPower) {
			if (center > 0) {
				m_parameters[P_1_ZKPOWER].setEntry(center -1, m_1_zkPower.getValue());
			}
		} else {
			// Unrecognized events go to the superclass without recomputing.
			return super.update(event);
		}			

		// Reached after event == this and after every parameter branch.
		if (m_VF != null && m_pointSet != null) {
			// a parameter of the selected center has changed
			calculateVF();
			m_VF.update(null);
		}

		// Without an attached geometry there is nothing to update.
		if (m_pointSet == null)
			return super.update(null);
		// Flagged as self-sent so the m_pointSet branch does not resynchronize.
		m_bUpdateSender = true;
		m_pointSet.update(null);
		m_bUpdateSender = false;
		return super.update(null);	
	}

	/**
	 * Creates a new vector field for specified geometry.
	 * If no geometry is set this method does nothing.
	 */
	public void makeNewVF(int basedOn) {
		// basedOn 0 needs only a point set; basedOn 1 also needs an element set.
		if (m_pointSet == null) {
			PsDebug.warning("No geometry set.");
			return;
		}
		if (basedOn == 1 && m_elemSet == null) {
			PsDebug.warning("No element set set.");
			return;
		}
		
		PgVectorField field = new PgVectorField(m_dim, basedOn);
		// The global object count is appended to tell fields apart.
		field.setName(PsConfig.getMessage(45053) +
					  "["+PsObject.getNumObjects()+"]");
		field.setGeometry(m_pointSet);
		
		m_numVF++;
		m_pointSet.addVectorField(field);
		m_VFIndex.setBounds(1, m_numVF, 1, 2);
		// Only the first field is selected automatically; later ones wait for the index slider.
		if (m_numVF == 1) {
			selectVF(0);
		} 
		m_VFIndex.update(m_VFIndex);
		m_pointSet.update(m_pointSet);
	}

	/**
	 * Selects the vector field with the given index of the geometry.
	 */
	public void selectVF(int index) {
		// index is zero-based.
		if (m_pointSet == null) {
			PsDebug.warning("No geometry set.");
			return;
		}
		if (index < 0 || index >= m_numVF) {
			PsDebug.warning("No valid vector field index = "+index+".");
			return;
		}
		// restore the previously selected field
		if (m_saveVF != null && m_VF != null) {
			// Copying the snapshot back discards center terms on the old field unless fixVF stored
			// them.
			m_VF.copy(m_saveVF);
		}
		m_VF = m_pointSet.getVectorField(index);
		if (m_saveVF == null) {
			m_saveVF = new PgVectorField(m_dim);
		}
		// The new field's current vectors become its base before centers are applied.
		m_saveVF.copy(m_VF);
		// The slider is 1-based.
		m_VFIndex.setValue(index + 1);
		calculateVF();
		m_VF.update(null);
		m_bUpdateSender = true;
		m_pointSet.update(null);
		m_bUpdateSender = false;
		update(this);
	}

	/**
	 * Adds a new center to the geometry which is a workspace of the current vector field.
	 * Default influence factor is chosen for the new center
	 * @param type, the type of the new center
	 */
	public void addCenter(int type) {
		if (m_centers == null) {
			PsDebug.warning("missing centers.");
			return;
		}
		// Random position with all coordinates equal, in [0, 0.5); e.g. 0.3 gives (0.3, 0.3, 0.3)
		// in 3D.
		PdVector point = new PdVector(m_dim);
		point.setConstant(Math.random() / 2.0);
		m_centers.addVertex(point);
		int newSize = m_centers.getNumVertices();
		// Types and parameters are grown before m_centers is notified, so they already match its
		// vertex count.
		m_centerType.setSize(newSize);
		m_centerType.setEntry(newSize -1, type);
		for (int i=0; i<NUM_PARAMS; i++) {
			m_parameters[i].setSize(newSize);
			m_parameters[i].setEntry(newSize -1, P_DEF_VALUES[i]);
		}
		m_centers.update(m_centers);
		// The 1-based index range widens to include the new center.
		m_centerIndex.setBounds(1, newSize, 1, 2);
		m_centerIndex.update(m_centerIndex);
	} 

	/**
	 * Adds a new center to the geometry which is a workspace of the current vector field.
	 * A random position is chosen for the center
	 * @param type, the type of the new center
	 * @param influence, controls the intensity of the center in the field
	 */
	public void addCenter(int type, double influence) {
		if (m_centers == null) {
			PsDebug.warning("No centers.");
			return;
		}
		PdVector point = new PdVector(m_dim);
		// Same as addCenter(type) except that P_INFL takes the given influence.
		point.setConstant(Math.random() / 2);
		m_centers.addVertex(point);
		int newSize = m_centers.getNumVertices();
		m_centerType.setSize(newSize);
		m_centerType.setEntry(newSize -1, type);
		// The influence is set to the given value, the other parameters to their defaults.
		for (int i=0; i<NUM_PARAMS; i++) {
			m_parameters[i].setSize(newSize);
            m_parameters[i].setEntry(newSize -1, i == P_INFL ? influence : P_DEF_VALUES[i]);
		}
		m_centers.update(m_centers);
		m_centerIndex.setBounds(1, newSize, 1, 2);
		m_centerIndex.update(m_centerIndex);
	}

	/**
	 * Adds a new center to the geometry which is a workspace of the current vector field.
	 * @param pos, positions of the new center
	 * @param type, the type of the new center
	 * @param influence, controls the intensity of the center in the field
	 */
	public void addCenter(PdVector pos, int type, double influence) {
		if (m_centers == null) {
			PsDebug.warning("No centers.");
			return;
		}
		// A new vector of dimension m_dim receives the values of pos, so the center does not share
		// pos.
		PdVector point = new PdVector(m_dim);
		point.copy(pos);
		m_centers.addVertex(point);
		int newSize = m_centers.getNumVertices();
		m_centerType.setSize(newSize);
		m_centerType.setEntry(newSize -1, type);
		for (int i=0; i<NUM_PARAMS; i++) {
			m_parameters[i].setSize(newSize);
            m_parameters[i].setEntry(newSize -1, i == P_INFL ? influence : P_DEF_VALUES[i]);
		}
		m_centers.update(m_centers);
		m_centerIndex.setBounds(1, newSize, 1, 2);
		m_centerIndex.update(m_centerIndex);
	}

	/**
	 * Adds a new center to the geometry which is a workspace of the current vector field.
	 * Default influence factor is chosen for the new center
	 * @param pos, positions of the new center
	 * @param type, the type of the new center
	 */
	public void addCenter(PdVector pos, int type) {
		if (m_centers == null) {
			PsDebug.warning("missing centers.");
			return;
		}
		// Like the previous overload but with the default influence.
		PdVector point = new PdVector(m_dim);
		point.copy(pos);
		m_centers.addVertex(point);
		int newSize = m_centers.getNumVertices();
		m_centerType.setSize(newSize);
		m_centerType.setEntry(newSize -1, type);
		for (int i=0; i<NUM_PARAMS; i++) {
			m_parameters[i].setSize(newSize);
			m_parameters[i].setEntry(newSize -1, P_DEF_VALUES[i]);
		}
		m_centers.update(m_centers);
		m_centerIndex.setBounds(1, newSize, 1, 2);
		m_centerIndex.update(m_centerIndex);
	}

	/**
	* get the seleted vectorfield index
	**/
	public int getSelectedVF() {
		// Zero-based, so -1 means no field is selected.
		return m_VFIndex.getValue() -1;
	}

	protected void makeNewVFWithOtherBase() {
		// Needs an element set and a selected m_VF; a vertex-based field becomes element-based by
		// averaging, an element-based one vertex-based by area weighting. The new field is added
		// but not selected.
		if (m_elemSet == null) return;
		
		PgVectorField field;
		
		if (m_VF.getBasedOn() == 0)  {
			field = new PgVectorField(m_dim, 1);
			getInterpolatedElementBased(m_VF, field);
			field.setName(PsConfig.getMessage(45053)+"["+PsObject.getNumObjects()+"]");
		} else if (m_VF.getBasedOn() == 1)  {
			field = new PgVectorField(m_dim, 0);
			getInterpolatedVertexBased(m_VF, field);
			field.setName(PsConfig.getMessage(45053)+"["+PsObject.getNumObjects()+"]");
		}  else {
			return;
		}
		m_numVF++;
		m_elemSet.addVectorField(field);
		m_VFIndex.setBounds(1, m_numVF, 1, 2);
		m_VFIndex.update(m_VFIndex);
		m_elemSet.update(m_elemSet);
	}

	public void setGeometry(PgPointSet geom) {
		// Detaches any previous geometry first so its listener and display state are restored.
		removeGeometry();
        super.setGeometry(geom);
		if(geom instanceof PgElementSet) {
			m_elemSet = (PgElementSet) geom;
			// Saves element and edge visibility, then hides faces and shows edges while the
			// workshop is attached.
			m_bIsShowingElements = m_elemSet.isShowingElements();
			
			m_elemSet.showElements(false);
			m_bIsShowingEdges = m_elemSet.isShowingEdges();
			m_elemSet.showEdges(true);
		} else {
			m_elemSet = null;
			// Without elements there are no normals, so tangential mode is turned off.
			m_bMakeTangential = false;
		}
        m_pointSet = geom;
		// Registered so the workshop hears the geometry's updates.
		m_pointSet.addUpdateListener(this);
		m_pointSet.showVectorArrows(true);
		updateStateFromGeometry();
		if (m_disp != null) {
			// Makes the center markers the display's selected geometry.
			m_disp.selectGeometry(m_centers);
		}
	}

	/**
	* get the selected center index
	**/
	public int getSelectedCenter() {
		// Zero-based; -1 when no center is selected.
		return m_centerIndex.getValue() -1;
	}

	/**
	*	set tangential mode, recalculate as it is necessary
	*/
	public void setMakeTangential(boolean tangential) {
		// Recomputes at once so the display matches the new mode.
		m_bMakeTangential = tangential;
		// update vf field and geometry if there is one
		if (m_VF != null) {
			calculateVF();
			m_bUpdateSender = true;
			m_pointSet.update(null);
			m_bUpdateSender = false;
		}
		update(this);
	}

	/**
	* get number of available vectorfields
	**/
	public int getNumVectorFields() {
		return m_numVF;
	}

	/**
	* remove a center
	*/
	public void removeCenter(int v) {

		if (m_centers == null) {
			PsDebug.warning("No centers.");
			return;
		}
		if (v < 0 || v >= m_centers.getNumVertices()) {
			return;
		}
		// After the vertex is removed, entries after v move down one place; getEntry(i + 1)
		// reaches at most the old last index because the arrays shrink only afterwards.
		m_centers.removeVertex(v);
		int newSize = m_centers.getNumVertices();
		
		for (int i = v; i < newSize; i++) {
			m_centerType.setEntry(i, m_centerType.getEntry(i+1));
			for (int j=0; j<NUM_PARAMS; j++) {
				m_parameters[j].setEntry(i,m_parameters[j].getEntry(i+1));
			}
		}
		
		m_centerType.setSize(newSize);
		for (int i=0; i<NUM_PARAMS; i++) {
			m_parameters[i].setSize(newSize);
		}
		m_centerIndex.setBounds(1, newSize, 1, 2);
		m_centerIndex.update(m_centerIndex);
		m_centers.update(m_centers);
	}

	public PgElementSet getElementSet() {
		return m_elemSet;
	}


	/**
	* return number of centers
	*/
	public int getNumCenters() {
		if (m_centers == null) {
			return 0;
		}
		return m_centers.getNumVertices();
	}

	public void setEnabledUpdates(boolean set) {
		// Disabling updates sets m_bUpdateSender, so update ignores m_centers events and skips
		// resynchronizing on m_pointSet events until re-enabled.
		m_bUpdateSender = !set;
	}

	public void init() {
		// The field index may go down to 0; the center index only when there are no centers.
		m_VFIndex.setDefBounds(0, m_numVF, 1, 2);
		m_VFIndex.setDefValue(m_numVF);
		m_VFIndex.init();

		int min=1;
		if (m_centers.getNumVertices() == 0) {
			min =0;
		}
		m_centerIndex.setDefBounds(min, m_centers.getNumVertices(), 1, 2);
		m_centerIndex.setDefValue(m_centers.getNumVertices());
		m_centerIndex.init();

		// Slider defaults differ in places from P_DEF_VALUES; a slider value reaches a center only
		// when the slider changes while that center is selected.
		m_slope.setDefBounds(-2.0, 2.0, 0.05, 0.5);
		m_slope.setDefValue(0.3);
		m_slope.init();

		m_principleA.setDefBounds(0.01, 5.0, 0.1, 1.0);
		m_principleA.setDefValue(1.0);
		m_principleA.init();

		m_principleB.setDefBounds(0.01, 5.0, 0.1, 1.0);
		m_principleB.setDefValue(1.0);
		m_principleB.init();

		m_angleExp.setDefBounds(-180.0, 180.0, 1.0, 10.0);
		m_angleExp.setDefValue(0.0);
		m_angleExp.init();

		m_slope2.setDefBounds(-2.0, 2.0, 0.05, 0.5);
		m_slope2.setDefValue(0.1);
		m_slope2.init();

		m_centerInfluence.setDefBounds(-5.0, 5.0, 0.1, 1.0);
		m_centerInfluence.setDefValue(1.0);
		m_centerInfluence.init();

		m_angleStraight.setDefBounds(-180.0, 180.0, 1.0, 10.0);
		m_angleStraight.setDefValue(0.0);
		m_angleStraight.init();

		m_xStretch.setDefBounds(-2.0, 2.0, 0.05, 0.5);
		m_xStretch.setDefValue(0.1);
		m_xStretch.init();

		m_yStretch.setDefBounds(-2.0, 2.0, 0.05, 0.5);
		m_yStretch.setDefValue(0.1);
		m_yStretch.init();

		m_rotation.setDefBounds(-2.0, 2.0, 0.05, 0.5);
		m_rotation.setDefValue(0.1);
		m_rotation.init();

		m_sheer.setDefBounds(-3.0, 3.0, 0.1, 0.5);
		m_sheer.setDefValue(0.0);
		m_sheer.init();

		m_zkFact.setDefBounds(0.0, 3.0, 0.1, 0.5);
		m_zkFact.setDefValue(0.1);
		m_zkFact.init();

		m_power.setDefBounds(0, 6, 1, 2);
		m_power.setDefValue(2);
		m_power.init();

		m_1_zkFact.setDefBounds(0.0, 3.0, 0.1, 0.5);
		m_1_zkFact.setDefValue(0.1);
		m_1_zkFact.init();

		m_1_zkPower.setDefBounds(0, 6, 1, 2);
		m_1_zkPower.setDefValue(2);
		m_1_zkPower.init();
	}

	protected void updateStateFromGeometry() {
		// Centers must share the geometry's dimension, so when it changes a new empty marker set
		// replaces the old one in the display.
		m_dim = m_pointSet.getDimOfVertices();
		if (m_centers == null || m_centers.getDimOfVertices() != m_dim) {
			if (m_centers != null && m_disp != null) {
				m_disp.removeGeometry(m_centers);
			}
			m_centers = new PgPointSet(m_dim);
			m_centers.setName(PsConfig.getMessage(45050));
			m_centers.setGlobalVertexSize(3);
			m_centers.setNumVertices(0);
			m_centers.showVertexColors(true);
			m_centers.setParent(this);
			if (m_disp != null) {
				m_disp.addGeometry(m_centers);
			}
		}
		// If the 1-based index now points at another field, that field is adopted, its snapshot
		// taken and the centers dropped.
		int vf  = m_VFIndex.getValue();
		if (vf > 0 && vf <= m_pointSet.getNumVectorFields()) {
			if (m_VF != m_pointSet.getVectorField(vf -1)) {
				m_VF = m_pointSet.getVectorField(vf -1);
				m_saveVF.copy(m_VF);
				clearCenter();
			} else if (m_saveVF != null && m_VF != null) {
				int saveDim = m_saveVF.getDimOfVectors();
				int dim = m_VF.getDimOfVectors();
				if ((m_saveVF.getNumVectors() != m_VF.getNumVectors()) ||
					(saveDim != dim)) {
					m_saveVF.copy(m_VF);
					clearCenter();
				}
			}
		}
		
		// compute the normals used for tangential projection
		if (m_elemSet != null) {
			// Normals are rebuilt for tangential projection and the 3D rotation type.
			m_elemSet.makeElementNormals();
			m_elemSet.makeVertexNormals();
		}
		// In 3D only types up to TYPE_STRAIGHT are allowed and the second axis and angle sliders
		// are disabled, since only the 2D rotation formula reads them.
		if (m_pointSet.getDimOfVertices() > 2) {
			m_principleA.setEnabled(true);
			m_principleB.setEnabled(false);
			m_angleExp.setEnabled(false);
			m_typeMax = TYPE_STRAIGHT;
		} else {
			m_principleA.setEnabled(true);
			m_principleB.setEnabled(true);
			m_angleExp.setEnabled(true);
			m_typeMax =TYPE_1_Z_K;
		}
		m_numVF = m_pointSet.getNumVectorFields();
		// Index bounds follow the field count, with minimum 0 when there are no fields.
		if (m_numVF != m_VFIndex.getMax()) {
			if (m_numVF < 1) {
				m_VFIndex.setBounds(0, m_numVF, 1, 2);
			} else {
				m_VFIndex.setBounds(1, m_numVF, 1, 2);
			}
			m_VFIndex.update(m_VFIndex);
		}

		// Index 0 means no field, so nothing is edited and the snapshot is dropped.
		if (m_VFIndex.getValue() == 0) {
			m_VF = null;
			m_saveVF = null;
		}
		// update vf field and geometry if there is one
		if (m_VF != null) {
			calculateVF();
			m_VF.update(null);
			m_bUpdateSender = true;
			m_pointSet.update(null);
			m_bUpdateSender = false;
		} 
		update(this);
	}
	
	/**
	*	Detaches the workshop from the current geometry and restores the
	*	display of its elements and edges.
	*/
	public void removeGeometry() {
		// Visibility is restored only where it is still as setGeometry left it: faces hidden,
		// edges shown.
		if (m_pointSet != null) {
			m_pointSet.removeUpdateListener(this);
		}
		if (m_elemSet != null) {
			if (!m_elemSet.isShowingElements()) {
				m_elemSet.showElements(m_bIsShowingElements);
			}
			if (m_elemSet.isShowingEdges()) {
				m_elemSet.showEdges(m_bIsShowingEdges);
			}
			m_elemSet.update(m_elemSet);
		}
		m_pointSet = null;
		m_elemSet = null;
		super.removeGeometry();
	}

	public void cancel() {
		// Restoring the snapshot discards every center contribution since the last fixVF or
		// selectVF.
		if (m_saveVF != null) {
			m_VF.copy(m_saveVF);
		}
		if (m_VF != null) {
			m_VF.update(m_VF);
		}
		clearCenter();
		if (m_elemSet != null) {
			if (!m_elemSet.isShowingElements()) {
				m_elemSet.showElements(m_bIsShowingElements);
			}
			if (m_elemSet.isShowingEdges()) {
				m_elemSet.showEdges(m_bIsShowingEdges);
			}
			m_elemSet.update(m_elemSet);
		}
		// Takes the center markers out of the display and stops listening to the geometry.
		if (m_centers != null && m_disp != null) {
			m_disp.removeGeometry(m_centers);
		}		
		if (m_pointSet != null) {
			m_pointSet.removeUpdateListener(this);
		}
	}

	public void selectCenter(int centerIndex) {
		// centerIndex is zero-based; the slider stores it plus one.
		m_centerIndex.setValue(centerIndex + 1);
		update(m_centerIndex);
	}

	public void close() {
		// fixVF first stores the current field as the snapshot, so the restore in cancel keeps the
		// center contributions.
		fixVF();
		cancel();
	}

	public void reset() {
	
	
	}

	/**
	* set display, remove centers from old display if necessary
	*/
	public void setDisplay(PvDisplayIf pdi) {
		// remove centers from the old display
		if (m_disp != null) {
			// Markers move from the old display to the new one; during construction m_disp is
			// still null, so only the add runs.
			if (m_centers != null) {
				m_disp.removeGeometry(m_centers);
			}
		}
		super.setDisplay(pdi);
		m_disp  = pdi;
		if (m_disp != null) {
			m_disp.addGeometry(m_centers);
		}
	}

	public static PgVectorField getInterpolatedElementBased(PgVectorField inField, PgVectorField outField) {
		// Needs an element set under inField and returns null otherwise.
		PgPointSet geom = inField.getGeometry();	
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("underlying geometry of vector field is no element set");
			return null;
		}

		PgElementSet elemSet  = (PgElementSet) geom;
		int  basedOn          = inField.getBasedOn();
		int  dim              = inField.getDimOfVectors();
		PdVector[] vectors    = inField.getVectors();
	
		if (elemSet == null) {
			PsDebug.warning("geometry of 'this' is no element set");
			return null;
		}

		// A null outField is replaced by a new field named after the input.
		if (outField == null) {
			outField = new PgVectorField(dim);
			outField.setName(PsConfig.getMessage(45054) + " "+inField.getName());
		}
		
		// Input that is already element-based is copied unchanged.
		if (basedOn == 1) {
			outField.copy(inField);
			return outField;
		}
		outField.setBasedOn(1);
		outField.setGeometry(elemSet);
		int      nElem         = elemSet.getNumElements();
		PiVector[]  elements = elemSet.getElements();
		for (int i = 0; i < nElem; i++) {
			PdVector  vector = new PdVector(dim);
			vector.setConstant(0.0);
			int       nVert = elements[i].getSize();
			// Unweighted mean of the element's vertex vectors: (3, 0), (0, 3) and (0, 0) give (1,
			// 1).
			for (int j = 0; j < nVert; j++) {
				vector.add(vectors[elements[i].getEntry(j)]);
			}
			vector.multScalar(1.0/nVert);
			outField.setVector(i, vector);
		}
		return outField;	
	}
	
	
	public static PgVectorField getInterpolatedVertexBased(PgVectorField inField, PgVectorField outField) {
		PgPointSet geom = inField.getGeometry();	
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("underlying geometry of vector field is no element set");
			return null;
		}

		PgElementSet elemSet = (PgElementSet) geom;
		int basedOn          = inField.getBasedOn();
		int dim              = inField.getDimOfVectors();
		PdVector[] vectors   = inField.getVectors();
	
		if (elemSet == null) {
			PsDebug.warning("geometry of 'this' is no element set");
			return null;
		}

		if (outField == null) {
			outField = new PgVectorField(dim);
			outField.setName(PsConfig.getMessage(45054)+" "+inField.getName());
		}

		// Input that is already vertex-based is copied unchanged.
		if (basedOn == 0) {
			outField.copy(inField);
			return outField;
		}
		
		outField.setBasedOn(0);
		outField.setGeometry(elemSet);
		int nVert = elemSet.getNumVertices();
		PgVertexStar elemStar = new PgVertexStar();
		
		// area weighted average of the vectors of adjacent elements
		PdVector elemVect = new PdVector(dim);
		for (int j = 0; j < nVert; j++) {
			PdVector vectorSum = new PdVector(dim);
			vectorSum.setConstant(0.0);
			// The star yields the indices of the elements around vertex j.
			elemStar.makeVertexStar(elemSet, j, -1);
			PiVector eStar = elemStar.getElement();
			int starSize = eStar.getSize();
			double areaSum = 0.0;
			// Area-weighted mean: areas 1 and 3 with vectors (1, 0) and (0, 1) give (0.25, 0.75).
			for (int i = 0; i < starSize; i++) {
				int eIndex = eStar.getEntry(i);
				double elemArea = elemSet.getAreaOfElement(eIndex);
				elemVect.copy(vectors[eIndex]);
				elemVect.multScalar(elemArea);
				vectorSum.add(elemVect);
				areaSum += elemArea;
 			}
			// A vertex with no adjacent area keeps the zero sum.
			if (areaSum > 0) {
				vectorSum.multScalar(1.0 / areaSum);
			}
			outField.setVector(j, vectorSum);
		}
		return outField;	
	}

	/**
	 * Computes one continuous vector field from two possible ones.
	 *
	 * @param vectors vector valued field  given by two vectors for each geometry 
	 *        vertex.
	 * @param geom the geometry on which the vector field is specified. 
	 *        This geometry must be a triangulation!!!
	 * @return a continuous vector field on the given geometry
	 */
	
	public static PdVector[][] vectorFieldFromEigenVectors(PdVector[][] vectors, PgElementSet geom) {
		// Works on 3D vectors and changes the given arrays in place; with a null geometry or too
		// few vectors they come back unchanged.
		PdVector tmp = new PdVector(3);
		PdVector w = new PdVector(3);

		if (geom == null) {
			PsDebug.warning("Given geometry is null. No action.");
			return vectors;
		}
		final int n = geom.getNumVertices();

		// Needs two rows with at least one vector per vertex.
		if (vectors.length < 2 || vectors[0].length < n || vectors[1].length < n) {
			PsDebug.warning("Given vectors do not have the necessary size.");
			return vectors;
		}
		// compute the vertex adjacency via the element neighbours
		PiVector[] elements = geom.getElements();
		PiVector[] neighbours = geom.getNeighbours();
		final int nElems = geom.getNumElements();

		boolean[] invert = new boolean[n];
		PdVector[] w2 = PdVector.realloc(null, 2, 3);
		PdMatrix mat = new PdMatrix(3);
		
		Vector[] listNeighbours = new Vector[n];
		for (int i = 0; i < n; i++) {
			listNeighbours[i] = new Vector(6, 6);
		}
		for (int i = 0; i < nElems; i++) {
			int eSize = elements[i].getSize();
			for (int j = 0; j < eSize; j++) {
				// For a triangle, the edge opposite vertex j joins the other two vertices; it is
				// recorded only when the neighbour across it has an index not above i, so an edge
				// shared by two elements is added once.
				if (neighbours[i].m_data[j] <= i) {
					int i1 = elements[i].m_data[(j + 1) % eSize];
					int i2 = elements[i].m_data[(j + 2) % eSize];
					listNeighbours[i1].addElement(new Integer(i2));
					listNeighbours[i2].addElement(new Integer(i1));
				} 
			}
		}
		PiVector[] neighbourElems = new PiVector[n];
		for (int i = 0; i < n; i++) {
			int neighbourSize = listNeighbours[i].size();
			neighbourElems[i] = new PiVector(neighbourSize);
			for (int j = 0; j < neighbourSize; j++) {
				neighbourElems[i].m_data[j]
					= ((Integer)listNeighbours[i].elementAt(j)).intValue();
			}
		}
		listNeighbours = null;

		boolean[] visited = new boolean[n];
		int[] path = new int[n];
		int[] parent = new int[n];
		PuPriorityQueue Q = new PuPriorityQueue(n);

		// simple prim
		int treeSize = 0;
		// Keys are -min of the first-vector lengths at both ends, so edges between vertices with
		// long first vectors are taken first, giving a maximum spanning tree; path records visit
		// order and parent the tree edge.
		Q.enqueue(0, 0.0);
		parent[0] = -1;
		while (treeSize < n) {
			int j = Q.extractMin();
			// An extractMin of -1 is treated as an empty queue; the first unvisited vertex then
			// starts a new tree with itself as parent.
			if (j == -1) {
				// There are isolated vertices - a bad case.
				for (int k = 0; k < n; k++) {
					if (!visited[k]) {
						Q.enqueue(k, 0.0);
						parent[k] = k;
						break;
					}
				}
				continue;
			}
			path[treeSize++] = j;
			visited[j] = true;
			int eSize = neighbourElems[j].getSize();
			for (int k = 0; k < eSize; k++) {
				int neigh = neighbourElems[j].m_data[k];
				if (!visited[neigh]) {
					double dist = -Math.min(vectors[0][j].length(), vectors[0][neigh].length());

					if (Q.isElement(neigh)) {
						if (Q.getKey(neigh) > dist) {
							Q.decreaseKey(neigh, dist);
							parent[neigh] = j;
						}
					} else {
						Q.enqueue(neigh, dist);
						parent[neigh] = j;
					}
				}
			}
		}	  	
		// Vertex normals supply the tangent frames for transporting vectors between vertices.
		geom.makeVertexNormals();
		PdVector[] normals = geom.getVertexNormals();
		// Cap on smoothing sweeps: 1000 elements give 100, and fewer than 500 give 50.
		int iter = Math.max(nElems / 10, 50);

		// generate copy of vectors with normalized vectors
		PdVector[][] normVect = new PdVector[2][];
		normVect[0] = PdVector.realloc(null, n, 3);
		normVect[1] = PdVector.realloc(null, n, 3);
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < n; i++) {
				normVect[k][i].copyArray(vectors[k][i]);
				// Normalized copies make the dot products compare directions only.
				normVect[k][i].normalize();
			}
		}
		int i;
		for (i = 1; i < n; i++) {
			int vertex = path[i];
			int prev = parent[vertex];
			// A rotation about normal(prev) × normal(vertex) by their oriented angle carries the
			// parent's vectors into the vertex's tangent frame.
			w.cross(normals[prev], normals[vertex]);
			PuReflect.makeRotation(mat,
								   w,
								   PdVector.angleWithOrientation(normals[prev],
										                         normals[vertex], w));
			w2[0].leftMultMatrix(mat, normVect[0][prev]);
			w2[1].leftMultMatrix(mat, normVect[1][prev]);

				// measure difference
				double o;
				double e;
			// e scores keeping the vertex's labels in the parent's effective order and o swapping
			// them; absolute dots ignore sign, since each eigenvector's sign is arbitrary.
			if (invert[prev]) {
				o = Math.abs(PdVector.dot(normVect[0][vertex], w2[0])) + 
					Math.abs(PdVector.dot(normVect[1][vertex], w2[1]));
				e = Math.abs(PdVector.dot(normVect[1][vertex], w2[0])) +
					Math.abs(PdVector.dot(normVect[0][vertex], w2[1]));
			} else {
				e = Math.abs(PdVector.dot(normVect[0][vertex], w2[0])) + 
					Math.abs(PdVector.dot(normVect[1][vertex], w2[1]));
				o = Math.abs(PdVector.dot(normVect[1][vertex], w2[0])) +
					Math.abs(PdVector.dot(normVect[0][vertex], w2[1]));
			}
			if (o > e) {
				invert[vertex] = true;
			}
		}
						
		boolean bDirty = true;
		int k = 0;
		// Sweeps flip a vertex's labeling whenever swapping matches its neighbours better, until a
		// sweep changes nothing or iter sweeps have run.
		while (bDirty && k < iter) {
			bDirty = false;
			k++;
			for (i = 0; i < n; i++) {
				int iNeighbors = neighbourElems[i].getSize();
				int x, y;
				double e = 0;
				double o = 0;
				// x and y pick this vertex's effective first and second vector.
				if (invert[i]) {
					x = 1;
					y = 0;
				} else {
					x = 0;
					y = 1;
				}
								
				for (int j = 0; j < iNeighbors; j++) {
					int neigh = neighbourElems[i].m_data[j];
					int xNeigh, yNeigh;
					if (invert[neigh]) {
						xNeigh = 1;
						yNeigh = 0;
					} else {
						xNeigh = 0;
						yNeigh = 1;
					}
										  
					w.cross(normals[neigh], normals[i]);
					PuReflect.makeRotation(mat,
										   w,
										   PdVector.angleWithOrientation(normals[neigh],
																		 normals[i],
																		 w));
					w2[0].leftMultMatrix(mat, normVect[0][neigh]);
					w2[1].leftMultMatrix(mat, normVect[1][neigh]);

					e += Math.abs(PdVector.dot(normVect[x][i], w2[xNeigh])) + 
						Math.abs(PdVector.dot(normVect[y][i], w2[yNeigh]));
					o += Math.abs(PdVector.dot(normVect[y][i], w2[xNeigh])) + 
						Math.abs(PdVector.dot(normVect[x][i], w2[yNeigh]));
				}

				if (o > e) {
					bDirty = true;
					invert[i] = !invert[i];
				}
			}
		}
				 	
		// Applies the labeling by swapping the two vectors where invert is set.
		for (i = 0; i < n; i++) {
			if (invert[i]) {
				tmp.copyArray(vectors[0][i]);
				vectors[0][i].copyArray(vectors[1][i]);
				vectors[1][i].copyArray(tmp); 
			}
		}
		// Post processing:
		// orient the vectors consistently along the spanning tree.
		int vertex;
		int prev;
		for (i = 1; i < n; i++) {
			vertex = path[i];
			prev = parent[vertex];
			w.cross(normals[prev], normals[vertex]);
			PuReflect.makeRotation(mat, w,
				PdVector.angleWithOrientation(normals[prev],
					                          normals[vertex], w));
			w2[0].leftMultMatrix(mat, vectors[0][prev]);
			w2[1].leftMultMatrix(mat, vectors[1][prev]);

			// A vector pointing against its transported parent is negated; vertices follow tree
			// order, so each parent is already oriented.
			if (PdVector.dot(vectors[0][vertex], w2[0]) < 0) {
				vectors[0][vertex].multScalar(-1);
			}
			if (PdVector.dot(vectors[1][vertex], w2[1]) < 0) {
				vectors[1][vertex].multScalar(-1);
			}
		}
		// Renormalized after the swaps and sign flips.
		for (int l = 0; l < 2; l++) {
			for (i = 0; i < n; i++) {
				normVect[l][i].copyArray(vectors[l][i]);
				normVect[l][i].normalize();
			}
		}

		bDirty = true;
		k = 0;
		// Sign smoothing: a vector whose summed alignment with its transported neighbours is
		// negative is negated, repeated under the same iter cap.
		while (bDirty && k < iter) {
			bDirty = false;
			k++;
			for (i = 0; i < n; i++) {
				int iNeighbors = neighbourElems[i].getSize(); 
				double e = 0;
				double o = 0;
								
				for (int j = 0; j < iNeighbors; j++) {
					int neigh = neighbourElems[i].m_data[j];
					int xNeigh = 0;
					int yNeigh = 1;
										  
					w.cross(normals[neigh], normals[i]);
					PuReflect.makeRotation(mat,
										   w,
										   PdVector.angleWithOrientation(normals[neigh],
																		 normals[i],
																		 w));
					w2[0].leftMultMatrix(mat, normVect[0][neigh]);
					w2[1].leftMultMatrix(mat, normVect[1][neigh]);

					e += PdVector.dot(normVect[0][i], w2[xNeigh]);
					o += PdVector.dot(normVect[1][i], w2[yNeigh]);
				}

				if (e < 0) {
					bDirty = true;
					vectors[0][i].multScalar(-1);
					normVect[0][i].multScalar(-1);
				}
				if (o < 0) {
					bDirty = true;
					vectors[1][i].multScalar(-1);
					normVect[1][i].multScalar(-1);
				}
			}
		}
		// Same array that was passed in.
		return vectors;
	}
}
