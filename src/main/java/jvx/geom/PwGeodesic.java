package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;
import jvx.thirdParty.acmeGui.ErrorBox;

/**
 * Computation of geodesic polygons restricted to a triangulated geometry.
 * It provides different methods to choose from: "straightest" or "shortest" curve on polygonal
 * surface.
 */
public class PwGeodesic extends  	PjWorkshop
							implements	PvPickListenerIf{

	/** Elementset that is linked to this workshop. */
	protected PgElementSet m_geom = null;

	/** Storage of elements of geometry showing status. */
	protected boolean m_isShowingElements = false;

	/** Storage of edges of geometry showing status. */
	protected boolean m_isShowingEdges = false;

	/** Display that gives access to polygon to be manipulated and picks. */
	protected PvDisplayIf 	m_disp = null;

	/** Element index of start polygon end point.  */
	protected PuInteger	m_startElem;

	/** Element index of original polygon end point.  */
	protected PuInteger	m_endElem;

	/** Maximum length of the polygon for geodesic generation. */
	protected PuDouble	m_maxLen;

	/** Start angle to create geodesic in element. */
	protected PuDouble 	m_angle;

	/** Actual length of polygon. */
	protected double m_len = -1;

	/** Barycentric coordinates of polygon start point. */
	protected PdBary 		m_startbary = new PdBary(1./3, 1./3, 1./3);

	/** Barycentric coordinates of polygon end point. */
	protected PdBary 		m_endbary = new PdBary(1./3, 1./3, 1./3);

	/** Local geodesic curve. */
	protected PgPolygonOnElementSet		m_polyOnEs = null;

	/** Global Polygon. */
	protected PgPolygon		m_poly = null;

	/** Status variable containing information about where to pick next vertex on polygon. */
	protected boolean 		m_bPickStartingPoint = true;

	/** Status variable telling whether pick is enabled or not. */
	protected boolean m_bPickEnabled = false;

	/**
	 * Scratch vectors reused by showWay when computing the start angle.
	 */
	private PdVector m_edge = new PdVector(3);
	private PdVector m_dir = new PdVector(3);

	protected static final int SHORTEST		=0; // shortest way
	protected static final int STRAIGHTEST	=1; // straightest way

	/** Variable that keeps track of method ;
	 * 0 shortest method
	 * 1 straightest method */
	protected int m_method = SHORTEST;

	public PwGeodesic(){
		super(PsConfig.getMessage(51020));
		m_startElem = 	new PuInteger(PsConfig.getMessage(54067), this);
		m_endElem = 	new PuInteger(PsConfig.getMessage(54068), this);
		m_maxLen	= 	new PuDouble (PsConfig.getMessage(54069), this);
		m_angle	=		new PuDouble (PsConfig.getMessage(54070), this);

		// setup polygon
		m_poly = new PgPolygon(3);
		m_poly.setName(PsConfig.getMessage(45007)+"["+PsObject.getNumObjects()+"]");
		m_poly.setGlobalEdgeSize(2.0);

		m_startElem.setDefBounds(0, 0, 1, 2);
		m_startElem.setDefValue(0);
		m_startElem.init();
		m_endElem.setDefBounds(0, 0, 1, 2);
		m_endElem.setDefValue(0);
		m_endElem.init();

		// init runs only for this exact class, so a subclass can finish its constructor first and
		// call init itself.
		if (this.getClass() == PwGeodesic.class) {
			init();
		}
	}

	/**
	 * Initialization of parameters. Here you can set the bounds for user interface parameters.
	 */
	public void init(){
		super.init();
		m_maxLen.setDefBounds(0.0, 200.0, 0.5, 5.);
		m_maxLen.setDefValue(0.1);
		m_maxLen.init();

		m_angle.setDefBounds(-180., 180., 1., 10.);
		m_angle.setDefValue(0.);
		m_angle.init();

		setActualLength(-1.);

		setMethodShortest();
	}

	/**
	 * Set local geometry and initialize parameters. Geometries which are not
	 * triangulated are rejected.
	 */
	public void setGeometry(PgElementSet geom){
		super.setGeometry (geom);
		if (geom.getDimOfElements() != 3){
			PsDebug.warning("Not triangulated.");
			m_bPickEnabled = false;
			return;
		}else m_bPickEnabled = true;
		if (m_geom != null){
			m_geom.removeUpdateListener(this);
		}
		m_geom = geom;
		// Display flags are saved here and restored in removeGeometry.
		m_isShowingElements = m_geom.isShowingElements();
		m_geom.showElements(false);
		m_isShowingEdges = m_geom.isShowingEdges();
		m_geom.showEdges(true);
		m_geom.addUpdateListener(this);
		m_geom.makeElementNormals();
		double diam = m_geom.getDiameter();
		// Length bound is 5 times the diameter, e.g. diameter 2 gives bound 10 and value 0.2.
		diam *= 5;
		m_maxLen.setBounds(0., diam, diam/100, diam/50);
		m_maxLen.setValue(diam/50);
		setElemBounds();
		int numElm = m_geom.getNumElements();
		// Defaults place start and end at one and two thirds of the element list, e.g. 300
		// elements give 100 and 200.
		m_startElem.setValue(numElm/3);
		m_endElem.setValue(2*numElm/3);
	}

	/** Set bounds of start and end element index to number of elements of geometry. */
	private void setElemBounds(){
		int numElm = m_geom.getNumElements();
		// An element set with no elements gives an upper bound of −1.
		m_startElem.setBounds(0, numElm-1, 1, 2);
		m_endElem.setBounds(0, numElm-1, 1, 2);
	}

	/*
	 * Next pick sets the starting point.
	 */
	public void setPickFirst(){
		m_bPickStartingPoint = true;
		update(this);
	}

	/*
	 * @return True if pick starting point, else False.
	 */
	protected boolean getPickFirst(){
		return m_bPickStartingPoint;
	}

	/** Set method 'shortest' */
	protected void setMethodShortest(){
		m_method = SHORTEST;
		m_maxLen.setEnabled(false);
		m_angle.setEnabled(false);
		m_endElem.setEnabled(true);
		if (m_poly != null) m_poly.setName(PsConfig.getMessage(45008)+"["+PsObject.getNumObjects()+"]");
		update(this);
		showWay(m_startElem.getValue(), m_startbary, m_endElem.getValue(), m_endbary);
	}

	/** Set barycentric coordinates of starting point. */
	public void setStartBary(PdBary bary){
		if (bary == null) return;
		m_startbary.copy(bary);
		update(m_startElem);
	}

	/**
	 * Recomputes the way from the current start and end parameters.
	 */
	public void showWay(){
		showWay(m_startElem.getValue(), m_startbary, m_endElem.getValue(), m_endbary);
	}

	/**
	 * Computes the way by the current method, shows it and updates length and angle; failure hides
	 * the polygon and sets length −1.
	 */
	protected void showWay(int st, PdBary bst, int en, PdBary ben){
		if (m_geom == null) return;
		m_polyOnEs = null;
		if (m_method == SHORTEST){
			// Show the shortest way.
			m_polyOnEs = getShortest(m_geom, bst, st, ben, en);

		}else{
			// Show the straightest way.
			m_polyOnEs = new PgPolygonOnElementSet(m_geom);

			// Initial direction: direction of edge number 2;
			PdBaryDir dir = PdBaryDir.copyNew(PdBaryDir.TRIANGLE_EDGE[2]);
			// rotate in element to match alpha
			PwBary.rotateInElement(m_geom, st, dir,
							 m_angle.getValue()/180*Math.PI, dir, false);
			// The direction is scaled to unit length in the element's metric so that exp walks
			// exactly m_maxLen.
			double len = PwBary.norm(m_geom, st, dir, false);
			// normalize vector to given length.
			dir.multScalar(1./len);
			// Explore the element.
			m_polyOnEs.exp(st, bst, dir, m_maxLen.getValue());
		}
		if (m_polyOnEs != null){
			// Show the way as polygon.
			m_polyOnEs.getPolygon(m_poly);
			m_poly.setVisible(true);
			m_poly.update(null);
			double len = m_poly.getLength();
			if (m_method == SHORTEST) m_maxLen.setValue(len);
			setActualLength(len);
			if (m_method == SHORTEST){
				// compute angle from start to end vertex.
				PdVector st0 = m_poly.getVertex(0);
				int dim = st0.getSize() - 1;
				if (dim > m_dir.m_data.length) dim = m_dir.m_data.length - 1;
				m_dir.copy(m_poly.getVertex(1));
				for (int i=dim; i>=0; i--)
					m_dir.m_data[i] -= st0.m_data[i];
				PiVector elem = m_geom.getElement(st);
				PdVector v = m_geom.getVertex(elem.getEntry(0));
				dim = v.getSize() - 1;
				if (dim > m_edge.m_data.length) dim = m_edge.m_data.length - 1;
				m_edge.copy(m_geom.getVertex(elem.getEntry(1)));
				for (int i=dim; i>=0; i--)
					m_edge.m_data[i] -= v.m_data[i];
				// The sign comes from comparing the turn from edge 0→1 to the first segment with
				// the element normal, so the stored angle is oriented like m_angle, which is in
				// degrees.
				double alpha = PdVector.angle(m_dir, m_edge);
				PdVector normal = PdVector.crossNew(m_edge, PdVector.subNew(
					m_geom.getVertex(elem.getEntry(2)), m_geom.getVertex(elem.getEntry(0))));
				if (PdVector.dot(PdVector.crossNew(m_edge, m_dir),normal) < 0.){
					alpha *= -1;
				}
				m_angle.setValue(alpha);
			}else{
				// In straightest mode the end point is taken from the path's last vertex, so
				// switching to shortest reuses it.
				m_endElem.setValue(m_polyOnEs.getElemInd(m_polyOnEs.getNumVertices()-1));
				m_endbary.copy(m_polyOnEs.getBary(m_polyOnEs.getNumVertices()-1));
			}

		}else{
			m_poly.setVisible(false);
			setActualLength(-1);
			m_poly.update(null);

			(new ErrorBox(PsConfig.getFrame(), PsConfig.getMessage(58027),
			PsConfig.getMessage(58028))).show();
		}
	}

	/**
	 * Handle updates of the geometry and of the parameters. Parameter changes
	 * recompute the way and inform the update listeners.
	 */
	public boolean update(Object event){
		if (event == null) return super.update(null);
		if (event == m_geom){
			// Updates this workshop sent itself are ignored to avoid recomputing in a loop.
			if (isUpdateSender()) return true;
			setElemBounds();
			showWay();
			return super.update(null);
		}else if (event == m_startElem){
			showWay();
			return super.update(null);
		}else if (event == m_endElem){
			showWay();
			return super.update(null);
		}else if (event == m_maxLen){
			showWay();
			return super.update(null);
		}else if (event == m_angle){
			showWay();
			return super.update(null);
		}
		return super.update(event);
	}

	/** Set index of start element and update.  */
	public void setStartElement(int ind){
		m_startElem.setValue(ind);
		update(m_startElem);
	}

	/**
	 * The first or last point is set depending on m_bPickStartingPoint.
	 */
	public void pickInitial(PvPickEvent e){
		// Picks count only when they hit an element and a sub element.
		if (m_bPickEnabled && e.getElemInd() >=0 && e.getElementSubInd()>=0){
			if (m_bPickStartingPoint){
				m_startbary = e.getBary();
				m_startElem.setValue(e.getElemInd());
			}else{
				m_endbary = e.getBary();
				m_endElem.setValue(e.getElemInd());
			}
			showWay();
		}
	}

	public void dragInitial(PvPickEvent e){
		pickInitial(e);
	}
	public void pickVertex(PgGeometryIf geom, int ind, PdVector pos){}
	public void markVertices(PvPickEvent e){}
	public void unmarkVertices(PvPickEvent e){}
	public void dragVertex(PgGeometryIf geom, int ind, PdVector pos){}
	public void pickDisplay(PvPickEvent e){}
	public void dragDisplay(PvPickEvent e){}
	public void selectGeometry(PgGeometryIf geom){
		// Picking stays enabled only while the selected geometry is the linked one.
		m_bPickEnabled = (geom == m_geom);
	}

	/** get Actual length of polygon. */
	public double getActualLength(){
		return m_len;
	}

	/** Set actual length of polygon and update. */
	private void setActualLength(double len){
		m_len = len;
		update(this);
	}

	public void cancel(){
		super.cancel();
	}

	/** Close workshop action.*/
	public void close() {
		removeGeometry();
		if (m_disp != null && m_poly != null){
			m_disp.removeGeometry(m_poly);
			m_disp.removePickListener(this);
			m_disp.update(null);
		}
		super.close();
	}

	/** Set display that should communicate with this workshop. */
	public void setDisplay(PvDisplayIf disp){
		if (m_disp != null){
			m_disp.removePickListener(this);
			m_disp.removeGeometry(m_poly);
		}
		m_disp = disp;
		if (m_disp == null) return;
		m_disp.addPickListener(this);
		m_disp.addGeometry(m_poly);
	}

	/** Get display that communicates with this workshop. */
	public PvDisplayIf getDisplay(){
		return m_disp;
	}

	/** Create a new polygon, add it to the display and reinitialize. */
	protected void fixpolygon(){
		// The previous polygon stays in the display; later computations go into the new one.
		m_poly = new PgPolygon(3);
		if (m_disp != null) m_disp.addGeometry(m_poly);
		init();
	}

	/** Return method. 0: shortest, 1: straightest. */
	protected int getMethod(){
		return m_method;
	}

	/**
	 * Tool to close workshop.
	 */
	public void ok(){
		fixpolygon();
		super.ok();
	}

	/**
	 * Straightest mode uses angle and length instead of an end element, so the next pick sets the
	 * start point.
	 */
	public void setMethodStraightest(){
		m_method = STRAIGHTEST;
		m_endElem.setEnabled(false);
		m_maxLen.setEnabled(true);
		m_angle.setEnabled(true);
		if (m_poly != null) m_poly.setName(PsConfig.getMessage(45009)+"["+PsObject.getNumObjects()+"]");
		update(this);
		setPickFirst();
		showWay(m_startElem.getValue(), m_startbary, m_endElem.getValue(), m_endbary);
	}

	public PgPolygon getPolygon(){
		return m_poly;
	}

	public PgPolygonOnElementSet getPolygonOnElementSet(){
		return m_polyOnEs;
	}

	/**
	 * Next pick sets the end point.
	 */
	public void setPickLast(){
		m_bPickStartingPoint = false;
		update(this);
	}

	/** Set index of end element and update.  */
	public void setEndElement(int ind){
		m_endElem.setValue(ind);
		update(m_endElem);
	}

	/** Set barycentric coordinates of end point. */
	public void setEndBary(PdBary bary){
		if (bary == null) return;
		m_endbary.copy(bary);
		update(m_endElem);
	}

	/** Remove geometry, restore its display flags and update listeners. */
	public void removeGeometry() {
		super.removeGeometry();
		if (m_geom != null){
			m_geom.removeUpdateListener(this);
			// Flags are restored only where they were overridden in setGeometry.
			if (!m_geom.isShowingElements()) m_geom.showElements(m_isShowingElements);
			if (m_geom.isShowingEdges()) m_geom.showEdges(m_isShowingEdges);
			m_geom.update(m_geom);
		}
		m_geom = null;
		m_bPickEnabled = false;
	}

	/**
	 * Compute combinatorial distance (number of edges) of all vertices to a given set of vertices.
	 * @param geom Global geometry
	 * @param startVerts Indices of vertices with distance zero.
	 * @return Distance of each vertex, -1 for vertices which cannot be reached.
	 */
	public static PiVector getDijkstraDistance(PgElementSet geom, PiVector startVerts){
		int numVertices = geom.getNumVertices();
		int numElements = geom.getNumElements();
		PiVector dist = new PiVector(numVertices);
		dist.setConstant(-1);
		// Duplicate start vertices are harmless; each is set to 0 and searched in the first round.
		for (int i=0; i<startVerts.getSize(); i++)
			dist.setEntry(startVerts.m_data[i], 0);

		// Elements adjacent to each vertex.
		int[] numVertElems = new int[numVertices];
		PiVector[] vertElems = PiVector.realloc(null, numVertices, 6);
		PiVector[] elements = geom.getElements();
		for (int i=0; i<numElements; i++){
			int size = elements[i].getSize();
			for (int j=0; j<size; j++){
				int v = elements[i].getEntry(j);
				// Capacity grows to 2n+1: 0→1, 1→3, 3→7.
				if (vertElems[v].getSize() <= numVertElems[v])
					vertElems[v].setSize(2*numVertElems[v]+1);
				vertElems[v].setEntry(numVertElems[v], i);
				numVertElems[v]++;
			}
		}
		// Trimming makes getSize equal the real count for the later loops.
		for (int i=0; i<numVertices; i++)
			vertElems[i].setSize(numVertElems[i]);

		// Vertices connected to each vertex by an edge.
		int[] numNeighbours = new int[numVertices];
		PiVector[] neighbours = PiVector.realloc(null, numVertices, 6);
		for (int i=0; i<numElements; i++){
			int size = elements[i].getSize();
			for (int j=0; j<size; j++){
				int v0 = elements[i].getEntry((j+1)%size);
				int v1 = elements[i].getEntry((j+2)%size);
				int ind = neighbours[v0].getIndexOf(v1);
				// A match at or beyond the counter is in an unused slot of the preallocated vector
				// and counts as not found, so each edge is stored once per endpoint.
				if (ind == -1 || ind >= numNeighbours[v0]){
					if (neighbours[v0].getSize() <= numNeighbours[v0])
						neighbours[v0].setSize(2*numNeighbours[v0]+1);
					neighbours[v0].setEntry(numNeighbours[v0], v1);
					numNeighbours[v0]++;
					if (neighbours[v1].getSize() <= numNeighbours[v1])
						neighbours[v1].setSize(2*numNeighbours[v1]+1);
					neighbours[v1].setEntry(numNeighbours[v1], v0);
					numNeighbours[v1]++;
				}
			}
		}
		for (int i=0; i<numVertices; i++)
			neighbours[i].setSize(numNeighbours[i]);

		// Breadth first search starting from the given vertices.
		PiVector next = new PiVector(numVertices);
		int numNext = 0;
		PiVector front = new PiVector(numVertices);
		front.copy(0, startVerts, 0, startVerts.getSize());
		int numFront = startVerts.getSize();
		while (numFront > 0){
			for (int i=0; i<numFront; i++){
				int v = front.getEntry(i);
				for (int j=0; j<neighbours[v].getSize(); j++){
					int w = neighbours[v].getEntry(j);
					// Distance is set on discovery, so each vertex enters the next front once and
					// the front never exceeds numVertices; unreached vertices keep −1.
					if (dist.getEntry(w) == -1){
						dist.setEntry(w, dist.getEntry(v)+1);
						next.setEntry(numNext, w);
						numNext++;
					}
				}
			}
			front.copy(0, next, 0, numNext);
			numFront = numNext;
			numNext = 0;
		}
		return dist;
	}

 	/**
	 * Compute shortest path on element set between two points given in barycentric
	 * coordinates of a start and an end element.
	 * @param geom Global geometry
	 * @param bstart Barycentric coordinates of start point.
	 * @param startElem Element containing start point.
	 * @param bend Barycentric coordinates of end point.
	 * @param endElem Element containing end point.
	 * @return Shortest polygon on ElementSet from start to end point, or null on failure.
	 */
	public static PgPolygonOnElementSet getShortest(PgElementSet geom,
							PdBary bstart, int startElem, PdBary bend,
							int endElem){
		if (geom == null){
			PsDebug.warning("No valid geometry.");
			return null;
		}
		if (endElem >= geom.getNumElements() || startElem >= geom.getNumElements() ||
			startElem < 0 || endElem < 0){
			PsDebug.warning("No valid start and/or end element,start="+startElem+
				",end="+endElem+".");
			return null;
		}
		// Get connecting strip of triangles.
		int[] connTrias = getConnectingStrip(geom, startElem, endElem);
		if (connTrias == null) return null;
		// Start and end lie in one flat triangle, so the straight segment is already shortest.
		if (connTrias.length == 1){
			PgPolygonOnElementSet segment = new PgPolygonOnElementSet(geom);
			segment.setNumVertices(2);
			segment.setVertex(0, startElem, bstart);
			segment.setVertex(1, endElem, bend);
			return segment;
		}

		boolean converged = false;
		PiVector vertices = new PiVector(1);
		PiVector sides = new PiVector(1);
		PgPointSet joinpath = null;
		PdBaryDir dir = new PdBaryDir(3);
		PdVector cplx = new PdVector(0);
		int loopCntr = 0;
		while (!converged){
			loopCntr++;
			// After 2000 rounds an error is logged; after 2005 the loop exits and the joinpath of
			// the last round is used.
			if (loopCntr > 2000) PsDebug.error("Caught in loop.");
			if (loopCntr > 2005) break;
			// Get all relevant vertices for shortest path.
			PgPolygon[] pl = getShortestInStrip(geom, bstart, bend, connTrias, sides, vertices, dir);
			if (pl == null || pl.length<3 || pl[2] == null){
				PsDebug.warning("Could not compute straightest way, fatal error!");
				return null;
			}
			joinpath = pl[2];

			// Check at each vertex of the path whether the angles on both sides are
			// large enough. If not, the strip is enlarged by the vertex star and the
			// path is recomputed.
			int len = vertices.getSize();
			cplx.setSize(len);
			converged = true;
			// Tolerance grows with strip length, e.g. 11 triangles give 1.5e-4 + 1e-10, so long
			// strips are not enlarged over rounding noise.
			double feps = 1.5e-05*(connTrias.length-1)+1e-10;
			for (int i=0; i<len && converged; i++){
				PdVector edge1global = new PdVector(2);
				edge1global.sub(joinpath.getVertex(i+1),joinpath.getVertex(i));
				PdVector edge2global = new PdVector(2);
				edge2global.sub(joinpath.getVertex(i+1),joinpath.getVertex(i+2));
				// Get unoriented angle in radians.
				double cplxI = PdVector.angle(edge1global, edge2global)/180*Math.PI;
				// Left-side vertices (side 0) keep a positive angle and right-side vertices a
				// negative one; a negative determinant turns it into the reflex angle 2π−cplxI.
				if (sides.getEntry(i) == 0){
					double det = edge1global.getEntry(0)*edge2global.getEntry(1)-
								 edge1global.getEntry(1)*edge2global.getEntry(0);
					if (det < 0.) cplxI = 2.*Math.PI-cplxI;
					cplx.setEntry(i, cplxI);
				}else{
					double det = edge2global.getEntry(0)*edge1global.getEntry(1)-
								 edge2global.getEntry(1)*edge1global.getEntry(0);
					if (det < 0.) cplxI = 2.*Math.PI-cplxI;
					cplx.setEntry(i, -cplxI);
				}
				int v = vertices.getEntry(i);
				// Find first element in strip containing the vertex.
				PiVector[] elems = geom.getElements();
				int startindex = -1;
				int startel = -1;
				for (int ie=0; ie<connTrias.length && startel == -1; ie++){
					for (int je=0; je<3; je++){
						if (elems[connTrias[ie]].getEntry(je) == v){
							startindex = ie;
							startel = connTrias[ie];
							break;
						}
					}
				}
				PgVertexStar vStar = new PgVertexStar();
				vStar.makeVertexStar(geom, v, startel);
				if (vStar.isClosed()){
					// Sum of angles of all elements that contain the vertex.
					double vertAngles = PwBary.getVertexAngles(vStar, geom, new PdVector());
					// Rescales the planar angle to a full turn of 2π; e.g. vertAngles=1.5π and
					// cplxI=0.75π store π. This scaled value is what rotateAtVertex receives
					// later.
					cplx.setEntry(i, cplx.getEntry(i)/vertAngles*2*Math.PI);
					double excess = vertAngles-2*Math.PI;

					// Convergence needs a vertex angle sum of at least 2π minus feps, and the
					// unfolded angle between π and vertAngles−π on the path's side; e.g.
					// vertAngles=2.4π allows cplxI in [π, 1.4π] plus feps. Any other vertex
					// enlarges the strip and the path is recomputed.
					if (excess < -feps || cplxI < (vertAngles-excess)/2-feps ||
									   cplxI > (vertAngles+excess)/2+feps){
						// Not converged: enlarge triangle strip.
						converged = false;
						int numStar = vStar.getSize(); // number of adjacent elements.
						PiVector vStarElem = vStar.getElement();

						int eind = startindex + 1;
						int el = connTrias[eind];
						// direction of triangle strip.
						int dir2 = 1;
						// The walk direction around the star is +1 when star element 1 follows the
						// strip, otherwise −1.
						if (vStarElem.getEntry(1) != el) dir2 = -1;
						// Find position on triangle strip.
						int cc;
						for (cc = dir2; eind < connTrias.length-1 &&
								vStarElem.getEntry((cc+numStar)%numStar) == connTrias[eind]; cc += dir2, eind++) {}
						// The loop stops one step past the last matching element, so both eind and
						// cc are stepped back.
						if (vStarElem.getEntry((cc+numStar)%numStar) != connTrias[eind]){
							eind = eind - 1;
							cc = cc - dir2;
						}
						// Star elements not yet in the strip; e.g. a star of 6 with cc=2 adds
						// 6−2−1=3 elements.
						int numNew = numStar-Math.abs(cc)-1;
						// The new strip is the old prefix up to startindex, then the star elements
						// around the other side of the vertex, then the old suffix from eind, so
						// it still runs from start to end element.
						int[] newTrias = new int[(startindex+1)+(connTrias.length-eind)+numNew];

						// Create new triangle strip from old strip and the remaining vertex star.
						for (int s = 0; s <= startindex; s++) newTrias[s] = connTrias[s];
						int direc = dir2*-1;
						for (int s=1; s <= numNew; s++)
							newTrias[startindex+s] = vStarElem.getEntry((s*direc+numStar)%numStar);
						for (int s=0; s < connTrias.length-eind; s++)
							newTrias[startindex+numNew+s+1] = connTrias[eind+s];
						connTrias = newTrias;
					}
				}
			}
		}

		// now we compute the path from joinpath.
		PgPolygonOnElementSet polyOnElemShortest = new PgPolygonOnElementSet(geom);
		PgPolygonOnElementSet local = new PgPolygonOnElementSet(geom);
		local.setAccuracy(1.0E-11);
		PdBary tmpCoord = new PdBary(3);
		tmpCoord.copy(bstart);
		int tmpElem = connTrias[0];
		PdBaryDir newDir = new PdBaryDir(3);
		newDir.copy(dir);
		polyOnElemShortest.setNumVertices(1);
		polyOnElemShortest.setVertex(0, tmpElem, tmpCoord);

		int numSegments = joinpath.getNumVertices()-1;
		int currentNumVert = 1; // already a vertex
		for (int ind=0; ind<numSegments; ind++){
			// Compute length to next vertex,
			double stepLength = PdVector.dist(joinpath.getVertex(ind),
								joinpath.getVertex(ind+1));
			// Interior steps stop BARYEPS short of the path vertex so the point stays inside the
			// element before being snapped; the last step uses the full length to land on the end
			// point.
			if (ind <numSegments-1) stepLength -= PgPolygonOnElementSet.BARYEPS;

			newDir = local.exp(tmpElem, tmpCoord, newDir, stepLength);
			newDir.multScalar(-1.);

			// add local to polyOnElemShortest
			polyOnElemShortest.setNumVertices(currentNumVert-1);
			polyOnElemShortest.addPolygon(local);
			if (ind < numSegments-1){
				currentNumVert = polyOnElemShortest.getNumVertices();
				int endElAt = polyOnElemShortest.getElemInd(currentNumVert-1);
				tmpCoord = polyOnElemShortest.getBary(currentNumVert-1);
				// search for largest coordinate.
				int maxInd = 0;
				double maxCoord = 0;
				// The point lies just short of a mesh vertex, so its largest coordinate marks that
				// vertex; e.g. (0.99999, 0.00001, 0) becomes (1, 0, 0).
				for (int ie=0; ie<3; ie++) if (tmpCoord.m_data[ie] > maxCoord){
					maxInd = ie;
					maxCoord = tmpCoord.m_data[ie];
				}
				// snap point to the vertex with largest coordinate.
				tmpCoord.m_data[maxInd] =1.;
				tmpCoord.m_data[(maxInd+1)%3] =0;
				tmpCoord.m_data[(maxInd+2)%3] =0;
				polyOnElemShortest.setVertex(currentNumVert-1, endElAt, tmpCoord);

				// rotate direction at this vertex.
				tmpElem = PwBary.rotateAtVertex(geom,endElAt, maxInd,newDir, newDir,
												tmpCoord, cplx.getEntry(ind));
			}
		}
		return polyOnElemShortest;
	}

	/**
	 * Get connecting strip of triangles between start and end triangle by a breadth
	 * first search over element neighbours. The strip starts with the start element
	 * and ends with the end element.
	 *@param geom The underlying global ElementSet.
	 *@param start Element where path starts.
	 *@param end Last element on path.
	 *@return Sequence of elements of a connecting strip, or null if none exists.
	 */
	protected static int[] getConnectingStrip(PgElementSet geom, int start, int end){
		int nump = geom.getNumElements();
		if (start<0 || start>=nump || end<0 || end>=nump){
			PsDebug.warning("Wrong start="+start+" or end="+end+" element.");
			return null;
		}
		// Queue of visited elements.
		int[] conn = new int[nump];
		int numDone = 0;
		int numConn = 0;
		// Depth of each element, 0 if not visited.
		int[] depth = new int[nump];
		int[] parents = new int[nump];
		conn[0] = start;
		// Depth starts at 1 so that 0 marks unvisited, and the depth of the end element equals the
		// number of strip elements; e.g. depth 3 gives start, one middle element, end.
		depth[start] = 1;
		numConn++;
		// Equal start and end return the one-element strip [start] without searching.
		boolean found = (end == start);

		PiVector[] neighbourEls = geom.getNeighbours();
		for (; !found && numDone<numConn; numDone++){
			int el = conn[numDone];
			int dep = depth[el];
			// look at neighbours.
			PiVector neighList = neighbourEls[el];
			int sizeNei = neighList.getSize();
			for (int ie2=0; ie2<sizeNei; ie2++){
				int ie = neighList.getEntry(ie2);
				// Negative neighbour indices mark boundary edges and are skipped.
				if (ie >=0 && depth[ie] == 0){
					depth[ie] = dep+1;
					conn[numConn] = ie;
					parents[ie] = el;
					numConn++;
					if (ie == end){
						found = true;
						break;
					}
				}
			}
		}
		if (!found) return null;
		int numStrip = depth[end];
		int[] path = new int[numStrip];
		int cur = end;
		for (int i=numStrip-1; i>=0; i--){
			// follow parents
			path[i] = cur;
			// The start has no parent entry, so the walk stays on it; path[0] must then be start.
			if (cur != start) cur = parents[cur];
		}

		if (path[0] != start){
			PsDebug.warning("Broken neighbourhood information!");
			return null;
		}
		return path;
	}

	/**
	 * Unfold the left and right boundary of a triangle strip into the plane and compute
	 * the shortest path inside the unfolded strip.
	 * @return Polygons of left boundary, right boundary and shortest path.
	 */
	public static PgPolygon[] getShortestInStrip(PgElementSet geom, PdBary bstart,
				PdBary bend, int[] connTrias, PiVector sides, PiVector vertices,
				PdBaryDir startDir){
		if (geom == null || geom.getDimOfElements() != 3){
			PsDebug.warning("Geometry not triangulated.");
			return null;
		}
		if (connTrias == null || connTrias.length == 0){
			PsDebug.warning("Not a valid strip.");
			return null;
		}
		// sides: whether path vertex lies on left or right boundary of strip.
		// vertices: indices of path vertices.
		if (sides!= null) sides.setSize(0);
		if (vertices!= null) vertices.setSize(0);
		int len = connTrias.length;

		// A single triangle has no strip to unfold; getShortest handles that case before calling
		// this.
		if (len == 1) {return null;} // Only in one triangle.

		PiVector[] elements = geom.getElements();
		// Neighbour edInd is the next strip element; the two other local vertices are the shared
		// edge, and ig swaps which of them counts as left.
		PiVector elementList = geom.getNeighbour(connTrias[0]);
		// Local index of edge shared by first and second element.
		int edInd = -1;
		for (int k=0; k<3; k++)
			if (elementList.getEntry(k) == connTrias[1]) edInd = k;
		if (edInd == -1){
			PsDebug.warning("Not a valid strip (not connected).");
			return null;
		}

		PdBaryDir dirL = new PdBaryDir(3);
		PdBaryDir dirR = new PdBaryDir(3);
		PdBary triaDirGL = new PdBary(3);
		PdBary triaDirGR = new PdBary(3);
		// Each boundary gets at most one vertex per triangle plus start and end, so 3*len entries
		// suffice.
		PdVector[] xgeom = new PdVector[2]; // x coordinates, [0] left, [1] right side.
		PdVector[] ygeom = new PdVector[2]; // y coordinates.
		PiVector[] elGeom = new PiVector[2]; // global vertex indices.

		for (int ig=0; ig<2; ig++){ // computing left/right boundary of strip.
			xgeom[ig] = new PdVector(3*len);
			ygeom[ig] = new PdVector(3*len);
			elGeom[ig] = new PiVector(3*len);

			int inL = 2, inR = 1;
			if (ig == 1){
				inL = 1; inR = 2;
			}
			triaDirGL.m_data[(edInd+inL)%3] = 1.;
			triaDirGL.m_data[edInd] = 0.;
			triaDirGL.m_data[(edInd+inR)%3] = 0.;
			dirL.sub(bstart,triaDirGL);
			triaDirGR.m_data[(edInd+inL)%3] = 0.;
			triaDirGR.m_data[edInd] = 0.;
			triaDirGR.m_data[(edInd+inR)%3] = 1.;
			dirR.sub(triaDirGR,triaDirGL);

			double entranceAngleV = Math.abs(PwBary.getOrientedAngle(geom, connTrias[0], dirL, dirR, false));
			double baseLen = PwBary.norm(geom, connTrias[0], dirL, false);
			PdVector globStart;
			if (ig ==1){
				dirL.multScalar(-1.);
				dirR.sub(triaDirGR,bstart);
				double entranceAngV2 =
					-Math.abs(PwBary.getOrientedAngle(geom, connTrias[0], dirR, dirL, false));
				// The right boundary's first vertex is placed at the negative angle from the left
				// one, so both boundaries share one planar frame with the start point at the
				// origin.
				globStart = new PdVector(baseLen*Math.cos(entranceAngV2),
								baseLen*Math.sin(entranceAngV2));
			}else{
				globStart = new PdVector(baseLen,0.);
			}
			PdVector globDir = new PdVector(2);
			globDir.copy(globStart);
			globDir.multScalar(-1.);
			int nextVertAt = (edInd+inL)%3;
			int vertV = elements[connTrias[0]].getEntry(nextVertAt);
			// Start point of path at origin.
			xgeom[ig].setEntry(0,0.);
			ygeom[ig].setEntry(0,0.);
			// −1 marks the start point, which is not a mesh vertex; the end point is marked the
			// same way below.
			elGeom[ig].setEntry(0,-1);
			xgeom[ig].setEntry(1,globStart.getEntry(0));
			ygeom[ig].setEntry(1,globStart.getEntry(1));
			elGeom[ig].setEntry(1,vertV);

			int cc2 = 2; // actual vertex
			int ck = 0; // triangle strip index
			while (ck+1 < len){
				// Sum angles of all following elements sharing the current boundary vertex.
				boolean found = true;
				int ck0 = ck;
				// Sums the angles of all consecutive strip elements in the fan around the current
				// boundary vertex before placing the next vertex.
				while (found){
					if (++ck >= len) break;
					found = false;
					for (int iv=0; iv<3 && !found; iv++){
						if (elements[connTrias[ck]].getEntry(iv) == vertV){
							found = true;
							nextVertAt = iv;
						}
					}
					if (found){
						dirL.m_data[nextVertAt] = -1.;
						dirL.m_data[(nextVertAt+inL)%3] = 0.;
						dirL.m_data[(nextVertAt+inR)%3] = 1.;
						if (ck != len-1){
							dirR.m_data[nextVertAt] = -1.;
							dirR.m_data[(nextVertAt+inL)%3] = 1.;
							dirR.m_data[(nextVertAt+inR)%3] = 0.;
						}else{  // last element
							triaDirGL.m_data[nextVertAt] = 1.;
							triaDirGL.m_data[(nextVertAt+inL)%3] = 0.;
							triaDirGL.m_data[(nextVertAt+inR)%3] = 0.;
							dirR.sub(bend,triaDirGL);
						}
						entranceAngleV += Math.abs(PwBary.getOrientedAngle(geom, connTrias[ck],
									 dirL, dirR, false));
						baseLen = PwBary.norm(geom, connTrias[ck], dirR, false);
					}
				}

				// No step means the next element does not contain the boundary vertex, so the
				// strip is not connected.
				if (--ck == ck0){
					PsDebug.warning("Not a valid strip (not connected).");
					return null;
				}

				// place the next vertex by rotating the actual direction.
				if (ig == 1)  entranceAngleV *= -1;
				globDir.normalize();
				double lx = globDir.getEntry(0), ly = globDir.getEntry(1);
				globDir.setEntry(0, Math.cos(entranceAngleV)*lx-
								  Math.sin(entranceAngleV)*ly);
				globDir.setEntry(1, Math.sin(entranceAngleV)*lx+
								  Math.cos(entranceAngleV)*ly);
				globDir.multScalar(baseLen);

				globStart.add(globDir);
				globDir.multScalar(-1.);
				xgeom[ig].setEntry(cc2,globStart.getEntry(0));
				ygeom[ig].setEntry(cc2,globStart.getEntry(1));
				nextVertAt = (nextVertAt+inL)%3;
				vertV = elements[connTrias[ck]].getEntry(nextVertAt);
				elGeom[ig].setEntry(cc2,vertV);
				cc2++;
				dirL.m_data[nextVertAt] = -1.;
				dirL.m_data[(nextVertAt+inL)%3] = 0.;
				dirL.m_data[(nextVertAt+inR)%3] = 1.;
				dirR.m_data[nextVertAt] = -1.;
				dirR.m_data[(nextVertAt+inL)%3] = 1.;
				dirR.m_data[(nextVertAt+inR)%3] = 0.;
				entranceAngleV = Math.abs(PwBary.getOrientedAngle(geom, connTrias[ck],
										 dirL, dirR, false));
			}
			xgeom[ig].setSize(cc2);
			ygeom[ig].setSize(cc2);
			// last vertex is end point.
			elGeom[ig].setEntry(cc2-1,-1);
			elGeom[ig].setSize(cc2);
		}

		PgPolygon[] pl = new PgPolygon[3];
		for (int q=0; q<2; q++){
			pl[q] = new PgPolygon(2);
			int numVert = elGeom[q].getSize();
			pl[q].setNumVertices(numVert);
			for (int k=0; k<numVert; k++){
				pl[q].setVertex(k, new PdVector(xgeom[q].getEntry(k),ygeom[q].getEntry(k)));
			}
		}

		// Now compute shortest path between the two boundary lines.
		int numJoin = 1;
		int numPathVert = 0;
		boolean done = false;
		pl[2] = new PgPolygon(2);
		pl[2].setDimOfVectors(2);
		pl[2].setNumVertices(1);
		pl[2].setVertex(0, new PdVector(xgeom[0].getEntry(0), ygeom[0].getEntry(0)));
		do {
			numJoin++;
			int next = nextVertexOfShortestInStrip(xgeom[0], ygeom[0], xgeom[1], ygeom[1]);
			int side = 0;
			boolean lastButOne = false;
			// A negative result selects the right line. Index size−1 is the end point itself;
			// size−2 is the last mesh vertex, after which the end point is appended.
			if (next < 0){
				side = 1;
				next *= -1;
				if (next == xgeom[1].getSize()-1){
					done = true;
				}else if (next == xgeom[1].getSize()-2){
					done = true;
					lastButOne = true;
				}
			}else if (next == xgeom[0].getSize()-1){
				done = true;
			}else if (next == xgeom[0].getSize()-2){
				done = true;
				lastButOne = true;
			}
			pl[2].setNumVertices(numJoin);
			pl[2].setVertex(numJoin-1, new PdVector(xgeom[side].getEntry(next), ygeom[side].getEntry(next)));
			if (lastButOne){
				// add end point.
				numJoin++;
				pl[2].setNumVertices(numJoin);
				pl[2].setVertex(numJoin-1, new PdVector(xgeom[0].getEntry(xgeom[0].getSize()-1),
						ygeom[0].getEntry(ygeom[0].getSize()-1)));
			}
			int vert = elGeom[side].getEntry(next);
			// Only mesh vertices are recorded in vertices and sides, never the end point.
			if (lastButOne || !done){
				numPathVert++;
				if (vertices != null){
					vertices.setSize(numPathVert);
					vertices.setEntry(numPathVert-1, vert);
				}
				if (sides != null){
					sides.setSize(numPathVert);
					sides.setEntry(numPathVert-1, side);
				}
			}
			// Both lines are re-rooted at the new path vertex: the chosen line is shifted so it
			// starts there, and the other line starts there too and keeps its vertices from ind
			// on.
			if (!done){
				// Restart both boundary lines at the new path vertex.
				int ind = 0;
				int other = (side+1)%2;
				int inL, inR;
				if (side == 0){
					inL = 2; inR = 1;
				}else{
					inL = 1; inR = 2;
				}
				int vertNext = elGeom[side].getEntry(next+1);
				int stripInd = -1;
				int locInd = 0;
				for (int k=0; k<len; k++){
					for (locInd=0; locInd<3 && elements[connTrias[k]].getEntry(locInd) != vert; locInd++) {}
					if (locInd < 3 && elements[connTrias[k]].getEntry((locInd+inL)%3) == vertNext){
						stripInd = k;
						break;
					}
				}
				int vertOther = elements[connTrias[stripInd]].getEntry((locInd+inR)%3);
				int offset = 0;
				int iv;
				do {
					offset++;
					for (iv=0; iv<3 && elements[connTrias[stripInd+offset]].getEntry(iv) != vertOther; iv++) {}
					if (iv < 3) locInd = iv;
				} while (iv < 3 && stripInd+offset < len-1);
				if (iv >= 3) offset--;
				int vertOtherNext = elements[connTrias[stripInd+offset]].getEntry((locInd+inR)%3);
				// When the other vertex is in the last strip element, the other line resumes at
				// its final edge.
				if (stripInd+offset == len-1){
					ind = xgeom[other].getSize()-2;
				}else{
					for (; ind < xgeom[other].getSize()-1 && (elGeom[other].getEntry(ind) != vertOther
							|| elGeom[other].getEntry(ind+1) != vertOtherNext); ind++) {}
				}
				for (int m=next; m<xgeom[side].getSize(); m++){
					xgeom[side].setEntry(m-next, xgeom[side].getEntry(m));
					ygeom[side].setEntry(m-next, ygeom[side].getEntry(m));
					elGeom[side].setEntry(m-next, elGeom[side].getEntry(m));
				}
				xgeom[side].setSize(xgeom[side].getSize()-next);
				ygeom[side].setSize(ygeom[side].getSize()-next);
				elGeom[side].setSize(elGeom[side].getSize()-next);
				xgeom[other].setEntry(0, xgeom[side].getEntry(0));
				ygeom[other].setEntry(0, ygeom[side].getEntry(0));
				elGeom[other].setEntry(0, elGeom[side].getEntry(0));
				for (int m=ind; m<xgeom[other].getSize(); m++){
					xgeom[other].setEntry(m-ind+1, xgeom[other].getEntry(m));
					ygeom[other].setEntry(m-ind+1, ygeom[other].getEntry(m));
					elGeom[other].setEntry(m-ind+1, elGeom[other].getEntry(m));
				}
				xgeom[other].setSize(xgeom[other].getSize()-ind+1);
				ygeom[other].setSize(ygeom[other].getSize()-ind+1);
				elGeom[other].setSize(elGeom[other].getSize()-ind+1);
			}
		} while (!done);

		if (startDir != null){
			// Initial direction of the path in the start element.
			double angle = -PdVector.angle(new PdVector(1., 0.), pl[2].getVertex(1))/180*Math.PI;
			triaDirGL.m_data[(edInd+2)%3] = 1.;
			triaDirGL.m_data[edInd] = 0.;
			triaDirGL.m_data[(edInd+1)%3] = 0.;
			dirL.sub(triaDirGL, bstart);
			PwBary.rotateInElement(geom, connTrias[0], dirL, angle, startDir, false);
			double norm = PwBary.norm(geom, connTrias[0], startDir, false);
			// A near-zero norm leaves the direction unscaled instead of dividing by it.
			if (norm > 1e-10) startDir.multScalar(1./norm);
		}
		return pl;
	}

	/**
	 * Find next vertex of shortest path in an unfolded strip given by its left line (xa, ya)
	 * and right line (xb, yb), both starting at the current path vertex.
	 * @return Index of vertex on left line, or negative index of vertex on right line.
	 */
	private static int nextVertexOfShortestInStrip(PdVector xa, PdVector ya,
			   PdVector xb, PdVector yb){

		PdVector dh = new PdVector(2);
		// Angles on both lines are measured from the first left edge.
		dh.set(xa.getEntry(1)-xa.getEntry(0), ya.getEntry(1)-ya.getEntry(0));
		dh.normalize();

		PdVector[] x = new PdVector[2], y = new PdVector[2];
		x[0] = xa;
		x[1] = xb;
		y[0] = ya;
		y[1] = yb;

		int[] numVert = {xa.getSize(), xb.getSize()};
		PdVector[] angl = new PdVector[2], len = new PdVector[2];
		PdVector a = new PdVector(2), b = new PdVector(2);

		// Compute angles relative to first left edge and distances of all vertices.
		for (int h=0; h<2; h++){
			angl[h] = new PdVector(numVert[h]);
			len[h] = new PdVector(numVert[h]);
			for (int j=1; j<numVert[h]; j++){
				a.set(x[h].getEntry(j)-x[h].getEntry(0), y[h].getEntry(j)-y[h].getEntry(0));
				double ll = a.length();
				len[h].setEntry(j,ll);
				if (ll == 0){
					angl[h].setEntry(j,0.);
					continue;
				}

				double cosAngle = PdVector.dot(a,dh)/ll;
				// Clamped because rounding can push the cosine slightly outside [−1, 1].
				if (cosAngle < -1) cosAngle = -1;
				else if (cosAngle > 1) cosAngle = 1;
				double ang = Math.acos(cosAngle);

				double det1 = dh.getEntry(0)*a.getEntry(1)-dh.getEntry(1)*a.getEntry(0);
				if (det1 < 0) ang *= -1.;

				// Angles are unwrapped along each line so they may leave [−π, π] and stay
				// comparable vertex to vertex.
				if (j > 1){
					// make angle continuous with respect to previous vertex.
					int side = -1;
					a.set(x[h].getEntry(j-1)-x[h].getEntry(0), y[h].getEntry(j-1)-y[h].getEntry(0));
					double px = -a.getEntry(1);
					double py = a.getEntry(0);
					b.set(x[h].getEntry(j)-x[h].getEntry(j-1), y[h].getEntry(j)-y[h].getEntry(j-1));
					double ip = b.getEntry(0)*px+b.getEntry(1)*py;
					// The sign of the turn from the previous vertex decides in which direction 2π
					// may be added; within 1e-10 the nearest value is taken.
					if (ip < -1e-10){
						side = 0;
					}else if (ip > 1e-10){
						side = 1;
					}

					double ang1 = angl[h].getEntry(j-1);
					if (side == 0){ // angle should not be bigger than ang1.
						while (ang > ang1+1e-10) ang -= Math.PI*2;
						while (ang + Math.PI*2 < ang1+1e-10) ang += Math.PI*2;
					}else if (side == 1){ // angle should not be smaller than ang1.
						while (ang < ang1 - 1e-10) ang += Math.PI*2;
						while (ang - Math.PI*2 > ang1 -1e-10) ang -= Math.PI*2;
					}else{ // take angle closest to ang1.
						while (Math.abs(ang-2*Math.PI-ang1) < Math.abs(ang-ang1))
							ang -= Math.PI*2;
						while (Math.abs(ang+2*Math.PI-ang1) < Math.abs(ang-ang1))
							ang += Math.PI*2;
					}
				}
				angl[h].setEntry(j,ang);
			}
		}

		// Search for the vertex visible from the start which bends the path.
		int ind = 1;
		boolean stop = false;
		int cur = 0;		// actual line.
		int other = 1;
		int sgn = 1;		// orientation of actual line.
		int numSwitch = 0;
		while (!stop){
			// More than three switches are treated as a loop.
			if (numSwitch > 3){
				PsDebug.error("Caught in loop.");
				break;
			}
			// advance while the angle decreases.
			do {
				if (ind == numVert[cur]-1){
					stop = true;
				}else if (sgn*angl[cur].getEntry(ind) > sgn*angl[cur].getEntry(ind+1)){
					ind++;
				}else{
					stop = true;
				}
			}while (!stop);
			double iang = angl[cur].getEntry(ind);

			// first later vertex on actual line with smaller angle.
			int indBack = -1;
			int k = ind+1;
			boolean found = false;
			while (k < numVert[cur] && !found){
				if (sgn*angl[cur].getEntry(k) < sgn*iang){
					found = true;
					continue;
				}
				k++;
			}
			if (found) indBack = k;

			// first vertex on other line with larger angle.
			int indOther = -1;
			int ko = 1;
			boolean foundOther = false;
			do {
				if (sgn*angl[other].getEntry(ko) > sgn*iang){
					foundOther = true;
				}else{
					ko++;
				}
			}while (ko < numVert[other] && !foundOther);
			if (foundOther) indOther = ko;

			stop = false;
			double lenI = len[cur].getEntry(ind);
			// lengths of the ray at angle iang where it crosses the lines.
			double lenBack = 0.;
			if (indBack > 0){
				// Distance along the ray at angle iang is interpolated linearly in angle between
				// the bracketing vertices; e.g. angles 0.2 and 0.6 with lengths 1 and 3 give 1.5
				// at iang 0.3.
				lenBack = (iang-angl[cur].getEntry(indBack-1))
						/ (angl[cur].getEntry(indBack)-angl[cur].getEntry(indBack-1))
						* (len[cur].getEntry(indBack)-len[cur].getEntry(indBack-1)) + len[cur].getEntry(indBack-1);
			}
			double lenOther = 0.;
			if (indOther > 0){
				lenOther = (iang-angl[other].getEntry(indOther-1))
						/ (angl[other].getEntry(indOther)-angl[other].getEntry(indOther-1))
						* (len[other].getEntry(indOther)-len[other].getEntry(indOther-1)) + len[other].getEntry(indOther-1);
			}
			// The vertex is final when no line crosses the ray, or both lines are at their end
			// point; the sign encodes the line.
			if (indBack < 0 && indOther < 0 || indOther == numVert[other]-1 && ind == numVert[cur]-1){
				ind *= sgn;
				stop = true;
				continue;
			}
			// A nearer crossing on the same line continues the search there.
			if (indBack >= 0 && (indOther < 0 || lenBack < lenOther)){
				ind = indBack;
				continue;
			}
			// Switching lines flips sgn and restarts at index 1.
			if (indOther >= 0 && (lenI > lenOther || sgn*iang < sgn*angl[other].getEntry(1))){
				// switch to other line.
				cur = (cur+1)%2;
				other = (other+1)%2;
				sgn *= -1;
				ind = 1;
				numSwitch++;
				continue;
			}
			ind *= sgn;
			stop = true;
		}
		return ind;
	}
}
