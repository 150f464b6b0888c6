package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * This class allows to define a surface in nD, which is graph of a function
 * f: R^n defined over an m-dim. domain R^m -> R^n == (R^m, f(R^m)). It contains an
 * PgElementSet as domain and an PgElementSet as surface.
 */

public class PgGraph extends PgElementSet {

	// instance variables
	protected int m_dimOfDomain;
	/**
	 * Each vertex of this set holds the domain coordinates first, then the surface coordinates.
	 * setSurfaces keeps their sum equal to m_dim, e.g. 3 + 1 = 4.
	 */
	protected int m_dimOfSurface;
	protected PgElementSet m_domain;
	protected PuFunction m_function;
	protected PgElementSet m_surface;
	/**
	 * Can be true only when the domain is 3-dim with vertex normals and the surface is 1-dim;
	 * every setter of the flag rechecks this.
	 */
	protected boolean m_bShowAsNormalVariation;
	protected PuDouble m_scalingFactor;
	protected PuDouble m_offset;

	/**
	 * This method allows to initialize the m_domain and m_surface
	 *    part of this object. This method should always be called
	 *    before using this object as a surface.
	 *    If the offset of the domain does not coincide with the offset of
	 *    the surface, showAsNormalVariation should be false. In other
	 *    words showAsNormalVariation can work just properly
	 *    if surface is centered on domain.
	 */
	public void setSurfaces(PgElementSet domain, PgElementSet surface) {
		// On mismatch nothing is stored, so the graph keeps its previous surfaces, or none. The
		// default constructor gives m_dim 3, so a 3-dim domain needs m_dim 4.
		if (domain.getDimOfVertices() + surface.getDimOfVertices() != m_dim) {
			PsDebug.warning(
				"Sum of vertex dimension of domain and surface unequal to m_dim");
			return;
		}
		// tell this graph the surfaces.
		m_domain = domain;
		m_surface = surface;

		// adopt geometry dimensions and connectivity.
		m_dimOfDomain = m_domain.getDimOfVertices();
		m_dimOfSurface = m_surface.getDimOfVertices();
		// Vertex count and elements come from the domain; the surface is expected to have the same
		// vertex count.
		setNumVertices(m_domain.getNumVertices());
		// copy structure
		copyConnectivity(m_domain);

		// check for normal variation.
		if (m_dimOfDomain != 3
			|| m_dimOfSurface != 1
			|| !m_domain.hasVertexNormals())
			m_bShowAsNormalVariation = false;

	}

	/**
	 * get the m_surface part of this object
	 */
	public PgElementSet getSurface() {
		// Writes back the stored values with the scale and offset of makeVertices undone. With
		// scale 0 they hold no surface values, and the surface is kept.
		double scale = m_scalingFactor.getValue();
		double offset = m_offset.getValue();
		PdVector v[] = m_surface.getVertices();
		for (int i = 0; i < m_numVertices; i++)
			for (int j = 0; j < m_dimOfSurface; j++)
				if (scale != 0.)
					v[i].m_data[j] = (m_vertex[i].m_data[m_dimOfDomain + j] - offset) / scale;
		return m_surface;
	}

	/**
	 * get the m_domain part of this object
	 */
	public PgElementSet getDomain() {
		// With normal variation on, the displacement along the domain normal by the stored surface
		// value is taken off again.
		PdVector v[] = m_domain.getVertices();
		PdVector n[] = m_domain.getVertexNormals();
		for (int i = 0; i < m_numVertices; i++)
			for (int j = 0; j < m_dimOfDomain; j++)
				v[i].m_data[j] = m_vertex[i].m_data[j]
					- (m_bShowAsNormalVariation ? n[i].m_data[j] * m_vertex[i].m_data[m_dimOfDomain] : 0.);
		return m_domain;
	}

	/**
	 * toString
	 * @return String
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("");
		buf.append(super.toString());
		buf.append("\t ******* PgGraph *********\n");
		if (m_domain == null || m_surface == null)
			return buf.toString();

		buf.append("\t m_domain    = " + m_domain.getName() + "\n");
		buf.append("\t m_surface    = " + m_surface.getName() + "\n");
		buf.append(m_domain.toString());
		buf.append(m_surface.toString());
		return buf.toString();
	}

	/**
	 * Standard constructor: create a surface with 3 dimensional vertix data.
	 */
	public PgGraph() {
		this(3);
	}

	/**
	 * Constructor: creates a surface with vertices in a given dimension.
	 * @param dim
	 *            vertex dimension.
	 */
	public PgGraph(int dim) {
		super(dim);
		// PgGraph_CP tests a domain for this same tag before showing its control panel.
		setTag(7);
		m_scalingFactor = new PuDouble(PsConfig.getMessage(54225), this);
		m_offset = new PuDouble(PsConfig.getMessage(54009), this);
		m_bShowAsNormalVariation = false;

		// Initialize immediately, if called from PgGraph
		if (this.getClass() == PgGraph.class)
			init();
	}

	/**
	 * Only the surface coordinates (indices m_dimOfDomain to m_dim-1) are taken from vert and
	 * mirrored into the surface vertex; its domain part is ignored.
	 */
	public boolean setVertex(int i, PdVector vert) {
		// Need to redefine method setVertex in order to update m_surface Vertex data.
		if (i < 0 || i > m_numVertices - 1) {
			PsDebug.warning("index=" + i + " out of range");
			return false;
		}
		if (vert == null) {
			PsDebug.warning("missing argument");
			return false;
		}

		PdVector vs[] = m_surface.getVertices();
		for (int j = m_dimOfDomain; j < m_dim; j++) {
			vs[i].m_data[j - m_dimOfDomain] = vert.m_data[j];
			m_vertex[i].m_data[j] = vert.m_data[j];
		}
		return true;
	}

	/**
	 * tell if surface is to be shown as normal variation.
	 */
	public boolean isShowingAsNormalVariation() {
		return m_bShowAsNormalVariation;
	}

	/**
	 * Show surface as variation of the domain. The normal of the domain is
	 * used as variation vector. Meaned value of function is not subtracted.
	 * Allows to scale value of function.
	 */
	public void showAsNormalVariation(boolean flag) {

		// The requested flag is dropped when the domain or surface does not allow normal
		// variation.
		m_bShowAsNormalVariation = flag;
		// check for normal variation.
		if (m_dimOfDomain != 3
			|| m_dimOfSurface != 1
			|| !m_domain.hasVertexNormals())
			m_bShowAsNormalVariation = false;

		makeSurface();
		makeVertices();
		update(null);
	}

	/**
	 * make second part of vertices (surface) according to surface function.
	 */
	public void makeSurface() {
		// Does nothing until domain, surface and function are all set. Each surface vertex
		// receives the function value at the matching domain vertex.
		if (m_domain == null || m_surface == null || m_function == null)
			return;
		if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
			PsDebug.warning(
				"domain and surface differ in numVertices."
					+ "\n\tdomain  = "
					+ m_domain.getName()
					+ " numVertices = "
					+ m_domain.getNumVertices()
					+ "\n\tsurface = "
					+ m_surface.getName()
					+ " numVertices = "
					+ m_surface.getNumVertices());
			return;
		}
		PdVector dVert[] = m_domain.getVertices();
		PdVector sVert[] = m_surface.getVertices();
		for (int i = 0; i < m_numVertices; i++)
			m_function.eval(sVert[i].m_data, dVert[i].m_data);
	}

	/**
	 * Update this object. Called by Observer, but also from geometries created
	 * earlier by this class. Processes events from m_domain, m_surface,
	 * m_function, the scaling factor and the offset. In these cases make new
	 * Vertices and update geometry.
	 * @param src
	 *            object to be updated.
	 */
	public boolean update(Object src) {
		// The order matters: resize and copy structure first, then evaluate the function, then
		// assemble vertices, which read the surface values.
		if (src == m_domain) {
			m_surface.setNumVertices(m_domain.getNumVertices());
			m_surface.copyElementSet(m_domain);
			setNumVertices(m_domain.getNumVertices());
			copyConnectivity(m_domain);
			// check for normal variation.
			if (m_dimOfDomain != 3
				|| m_dimOfSurface != 1
				|| !m_domain.hasVertexNormals())
				m_bShowAsNormalVariation = false;

			makeSurface();
			makeVertices();
			return super.update(null);

		} else if (src == m_surface) {
			// The function is not re-evaluated, so edited surface values are kept.
			makeVertices();
			return super.update(null);

		} else if (m_function != null && src == m_function) {
			makeSurface();
			makeVertices();
			return super.update(null);

		} else if (src == m_scalingFactor) {
			// Scale and offset are applied only in makeVertices; makeSurface also re-evaluates the
			// function here.
			makeSurface();
			makeVertices();
			return super.update(null);

		} else if (src == m_offset) {
			makeSurface();
			makeVertices();
			return super.update(null);
		}
		return super.update(src);
	}

	/**
	 * Copy previously created graph.
	 * @param source
	 *             source object to copy.
	 */
	public void copy(PsObject source) {
		super.copy(source);

		if (!(source instanceof PgGraph))
			return;
		PgGraph graph = (PgGraph) source;

		// getDomain and getSurface first sync the source's coordinates; both graphs then share the
		// same domain and surface objects.
		m_domain = graph.getDomain();
		m_surface = graph.getSurface();
		m_function = graph.getFunction();
		m_dimOfDomain = graph.m_dimOfDomain;
		m_dimOfSurface = graph.m_dimOfSurface;

		m_bShowAsNormalVariation = graph.m_bShowAsNormalVariation;
		m_offset.copy(graph.m_offset);
		m_scalingFactor.copy(graph.m_scalingFactor);
	}

	/**
	 * Set default value of scaling factor for display of functions.
	 * @param scale
	 *            scaling factor.
	 */
	public void setScalingFactor(double scale) {
		// Widens the bounds to admit the value, e.g. bounds [-5, 5] and scale 8 become [-5, 8].
		if (m_scalingFactor.getMax() < scale)
			m_scalingFactor.setBounds(m_scalingFactor.getMin(), scale);
		else if (m_scalingFactor.getMin() > scale)
			m_scalingFactor.setBounds(scale, m_scalingFactor.getMax());
		m_scalingFactor.setValue(scale);
		m_scalingFactor.update(m_scalingFactor);
	}

	/**
	 * Access method to scaling factor of display.
	 */
	public double getScalingFactor() {
		return m_scalingFactor.getValue();
	}

	/**
	 * make first part of vertices (from domain) and from values of function on
	 * domain as values of surface.
	 */
	public void makeVertices() {
		if (m_domain == null || m_surface == null)
			return;
		if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
			PsDebug.warning(
				"domain and surface differ in numVertices."
					+ "\n\tdomain  = "
					+ m_domain.getName()
					+ " numVertices = "
					+ m_domain.getNumVertices()
					+ "\n\tsurface = "
					+ m_surface.getName()
					+ " numVertices = "
					+ m_surface.getNumVertices());
			return;
		}
		PdVector dVert[] = m_domain.getVertices();
		PdVector sVert[] = m_surface.getVertices();
		PdVector nVert[] = null;
		if (m_domain.hasVertexNormals())
			nVert = m_domain.getVertexNormals();

		// A surface coordinate becomes scale*s+offset, e.g. s 0.5, scale 2, offset 1 give 2. With
		// normal variation, each domain point also moves along its normal by that amount, using
		// only the first surface component.
		double scale = m_scalingFactor.getValue();
		double offset = m_offset.getValue();

		for (int i = 0; i < m_numVertices; i++) {
			// first part of m_vertices from domain.
			for (int j = 0; j < m_dimOfDomain; j++) {
				// nVert is read only under this flag, which requires domain vertex normals.
				if (m_bShowAsNormalVariation)
					m_vertex[i].m_data[j] =
						dVert[i].m_data[j]
							+ nVert[i].m_data[j]
								* (scale * sVert[i].m_data[0] + offset);
				else
					m_vertex[i].m_data[j] = dVert[i].m_data[j];
			}
			// second part of m_vertices from scaled surface values.
			for (int j = 0; j < m_dimOfSurface; j++) {
				m_vertex[i].m_data[m_dimOfDomain + j] = scale * sVert[i].m_data[j] + offset;
			}
		}
		// Normals are rebuilt because all coordinates may have moved.
		makeVertexNormals();
	}

	/**
	 * Access method to finction part of this object.
	 */
	public PuFunction getFunction() {
		return m_function;
	}

	/**
	 * Set the function which defines the surface.
	 * @param function
	 *           function defined on m_domain
	 */
	public void setFunction(PuFunction function) {
		if (function == null) {
			PsDebug.warning("missing function");
			return;
		}
		// Before setSurfaces m_dimOfSurface is 0, so any function count is accepted.
		if (m_dimOfSurface != 0) {
			if (function.getNumFunctions() != m_dimOfSurface) {
				PsDebug.warning(
					"number of functions unequal to m_dim"
						+ "\n\tnumFunctions = "
						+ function.getNumFunctions()
						+ " != "
						+ m_dimOfSurface);
				return;
			}
		}
		m_function = function;
		// Makes later function changes arrive in update with src == m_function.
		m_function.setParent(this);
		makeSurface();
		makeVertices();
	}

	/**
	 * init method.
	 */
	public void init() {
		super.init();
		// Defaults: scale 1 in [-5, 5] and offset 0 in [-50, 50], so the graph first shows
		// unscaled function values.
		m_scalingFactor.setDefBounds(-5., 5., 0.1, 1.);
		m_scalingFactor.setDefValue(1.);
		m_scalingFactor.init();

		m_offset.setDefBounds(-50., 50., 0.1, 1.);
		m_offset.setDefValue(0.);
		m_offset.init();

	}

	/**
	 * Get current value of the offset added to the function values.
	 * @return current offset.
	 */
	public double getOffset() {
		return m_offset.getValue();
	}

	/**
	 * Set the offset added to the scaled function values. The bounds of the
	 * offset are widened if the value lies outside.
	 * @param offset
	 *            value of offset.
	 */
	public void setOffset(double offset) {
		// Bounds are widened as in setScalingFactor.
		if (m_offset.getMax() < offset)
			m_offset.setBounds(m_offset.getMin(), offset);
		else if (m_offset.getMin() > offset)
			m_offset.setBounds(offset, m_offset.getMax());
		m_offset.setValue(offset);
		m_offset.update(m_offset);
	}

}
