package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

/**
* This class is defines a PgElementSet (surface/curve) as parametrically
* defined surface/curve. The values of the parameter are defined by a PgDomainDescr
* object and the geometry values are computed from the domain by evaluating a
* set of functions each for one of the components of the geometry dimension.
* This PgParmSurface object is just a container for the domain, a corresponding
* function and a surface/curve. When it is updated it updates the its values by
* computing all the vertices on the surface according to the updated domain and
* function.
*/

public class PgParmSurface extends PgElementSet {

	/**
	 * Both the domain and the function are built with this count, so the surface always has two
	 * parameters, u and v.
	 */
	static final protected int m_numVariables = 2;

	/** Domain description for parmetrization of surface. */
	protected PgDomainDescr m_domainDescr;

	/**
	 * Function evaluated on domain for giving final vertex location on
	 * parametrically defined surface
	 */
	protected PuFunction m_function;

	/** Optional surface which receives a copy of the computed surface. */
	protected PgElementSet m_surface;

	/**
	* Set the local surface. The values in the local surface are then
	* re-computed each time when the surface is computed.
	*/
	public boolean setSurface(PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface");
			return false;
		}
		m_surface = surface;
		return true;
	}

	/**
	* Set the domain in which the function is defined.
	*/
	public boolean setDomain(PgDomainDescr domainDescr) {
		if (domainDescr == null) {
			PsDebug.warning("missing domain");
			return false;
		}
		m_domainDescr = domainDescr;
		// Registering as parent lets domain changes arrive in update and trigger a recomputation.
		m_domainDescr.setParent(this);
		return true;
	}

	/**
	* Constructor with default dimension 3.
	*/
	public PgParmSurface() {
		this(3);
	}

	/**
	* Constructor with given dimension of vertices.
	*/
	public PgParmSurface(int dim) {
		super(dim);
		setTag(7);

		// Add domain to parmSurface for defining parameter space.
		setDomain(new PgDomainDescr(m_numVariables));
		m_domainDescr.setName(PsConfig.getMessage(15030));
		m_domainDescr.setMaxSize(-10., -10., 10., 10.);
		m_domainDescr.setSize(-5., -5., 5., 5.);
		m_domainDescr.setDiscr(20, 20);
		// Add function for defining dependence of target space form parameter
		// space.
		setFunction(new PuFunction(m_numVariables, dim));
		m_function.setName(PsConfig.getMessage(15044));
		// Set a default function.
		m_function.setExpression("u", 0);
		m_function.setExpression("v", 1);
		m_function.setExpression("sin(u)*cos(v)", 2);
		// init runs only for this exact class, so a subclass can finish its own constructor before
		// calling init itself.
		if (getClass() == PgParmSurface.class)
			init();
	}

	/**
	* This update method responds to changes of the domain and the function.
	*/
	public boolean update(Object event) {
		// A change of domain or function rebuilds the vertices and the copy, then is passed on as
		// a change of this object.
		if (event == m_domainDescr) {
			computeSurface();
			if (m_surface != null)
				m_surface.update(null);
			return super.update(this);
		} else if (event == m_function) {
			computeSurface();
			if (m_surface != null)
				m_surface.update(null);
			return super.update(this);
		} else
			return super.update(event);
	}

	/**
	 * Set the function to be evaluated on defined domain. Each component
	 * returns one of the componentes of the vector function. If the number of
	 * components in the function are different from the number of dimension of
	 * the PgParmSurface object, then a warning is issued and the new function is
	 * not set.
	 */
	public boolean setFunction(PuFunction function) {
		if (function == null) {
			PsDebug.warning("missing function");
			return false;
		}
		if (function.getNumFunctions() != getDimOfVertices()) {
			PsDebug.warning("number of functions different than dimension of vertices.");
			return false;
		}
		m_function = function;
		m_function.setParent(this);
		return true;
	}

	/**
	* Create a virtual texture from UV-coordinates.
	*/
	public boolean makeVertexTextureFromUV() {
		// An empty surface or a missing domain is treated as success with nothing to do.
		if (m_numVertices == 0)
			return true;

		if (m_domainDescr == null)
			return true;

		int numU = m_domainDescr.getNumULines();
		int numV = m_domainDescr.getNumVLines();

		// Textures follow the grid order of computeSurface, so the vertex count must equal the
		// grid size.
		if (m_numVertices != numU * numV) {
			PsDebug.warning("Product of u- and v-lines does not match numVertices.");
			return false;
		}
		assureVertexTextures();
		// Initialize VertexTextures with UV's
		double u, v;
		int index = 0;
		PdVector[] textures = getVertexTextures();
		for (int i = 0; i < numU; i++) {
			// Spreads u over 0 to 1, so with numU = 21, line i = 10 gets u = 0.5.
			u = (double) i / (numU - 1.);
			for (int j = 0; j < numV; j++) {
				v = (double) j / (numV - 1.);
				textures[index].m_data[0] = u;
				textures[index++].m_data[1] = v;
			}
		}
		return true;
	}

	/** Initialize the ParmSurface and make surface */
	public void init() {
		super.init();
		// The domain is initialized first so the grid sizes read by computeSurface are set.
		m_domainDescr.init();
		computeSurface();
	}

	/**
	 * Compute surface from domain and function.
	 */
	public boolean computeSurface() {
		int numU = m_domainDescr.getNumULines();
		int numV = m_domainDescr.getNumVLines();
		// Vertex (i, j) lands at index i*numV + j, with v varying fastest.
		setNumVertices(numU * numV);
		// Create parameter vector p.
		double[] pntDomain = new double[m_numVariables];
		PdVector pntTarget = new PdVector(m_dim);
		int index = 0;
		for (int i = 0; i < numU; i++) {
			for (int j = 0; j < numV; j++) {
				m_domainDescr.eval(pntDomain, i, j);
				// Evaluate function.
				m_function.eval(pntTarget.m_data, pntDomain);
				setVertex(index++, pntTarget);
			}
		}
		// Quads are built only after the vertices exist, and normals only after the quads.
		setDimOfElements(4);
		makeQuadrConn(numU, numV);
		makeQuadrBnd(numU, numV);
		makeElementNormals();
		makeVertexNormals();
		// Copying last gives the target the connectivity, boundary and normals too.
		if (m_surface != null)
			m_surface.copy(this);		
		return true;
	}
}
