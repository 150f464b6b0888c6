package jvx.geom;

import java.util.Vector;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop constructing the boundary curves of an element set and,
 * optionally, boundary constraints such as straight lines and planes.
 */
public class PwBoundary extends PjWorkshop	{
	
	/** Flag which defines whether the construction of the boundary
	 *  in ok() is followed by constructing boundary constraints.
	 */
	protected boolean		m_bMakeBoundaryConstraints;

	/** Tolerance parameter for a line is relative. 
	 */
	protected PuDouble		m_lineTol = new PuDouble(PsConfig.getMessage(54045), this);
	
	/** Default Value for Tolerance Parameter.
	 */	
	protected double		m_defaultLineTol = 0.001;

	/** Tolerance parameter for a plane, Initially absolute.
	 */
	protected PuDouble		m_planeTol = new PuDouble(PsConfig.getMessage(54046), this);
	
	/** Default Value for Tolerance Parameter.
	 */	
	protected double		m_defaultPlaneTol = 0.001;

/** Close workshop and dialog. 
 *  Informs parent about changes in geometry.
 */
public void close() {
	// Corner marks are removed before listeners are told and the dialog closes, so no marks stay
	// on the geometry.
	PwCleanMesh.removeMarks((PgPointSet)m_geom);
	update(this);
	super.close();
}
/** Reset workshop to state on activation.
 */
public void reset() {
	super.reset();
	// Restores the geometry saved when the workshop was activated, then informs listeners.
	m_geom.copy(m_geomSave);
	update(this);
}
/**
 * Initializes a constraint for a boundary.
 *
 * The boundary gets a line constraint if all its vertices lie on a straight line
 * within the line tolerance, a plane constraint if all its vertices lie in a plane
 * within the plane tolerance, and a free form constraint otherwise.
 */
public static void makeBoundaryConstraint(PgElementSet geom, int bndIndex,
										  double lineTol, double planeTol) {
	boolean plane = false;
	boolean found = false;
	boolean straight = false;
	PiVector vertexInd;
	double dist,distStart,distEnd;
	int i;

	if (! geom.hasBoundary())
		PsDebug.warning("Missing Boundary");
	PgBndPolygon[] bndPolyList = geom.getBoundaries();
	if (bndPolyList.length-1 < bndIndex)
		PsDebug.warning("bndIndex to high");
	vertexInd = bndPolyList[bndIndex].getVertexInd();
	int numVertices = bndPolyList[bndIndex].getNumVertices();
	PdVector[] vertex = geom.getVertices();
	// With fewer than two vertices the boundary gets no constraint at all.
	if (numVertices < 2)
		return;
	
	/*
	 * A line is given by startpoint, endpoint and direction.
	 * A plane is given by startpoint, endpoint and a normal vector to the plane.
	 */
	straight = true;
	// Chord from first to last vertex. A closed or collapsed boundary has a chord of 1e-10 or less
	// and is never taken as straight.
	dist = PdVector.dist(vertex[vertexInd.m_data[0]],vertex[vertexInd.m_data[numVertices-1]]);
	/*
	 * we might have numVertices > 2 but boundary
	 * the same points dist < eps
	 */
	if (dist > 1e-10) {
		// Each interior vertex must satisfy the triangle inequality almost as an equality. lineTol
		// is relative: with chord 10, distStart 6 and distEnd 4.005, the ratio (6+4.005)/10 is
		// 1.0005, which stays within a lineTol of 0.001.
		for (i = 1; i < (numVertices -1); i++) {
			distStart = PdVector.dist(vertex[vertexInd.m_data[0]],
									  vertex[vertexInd.m_data[i]]);
			distEnd = PdVector.dist(vertex[vertexInd.m_data[numVertices-1]],
									vertex[vertexInd.m_data[i]]);
			// line defined by startPoint and endPoint	    			
			if (distStart > dist) {
				// endPoint lies between startpoint and point
				// check if direction is the same
				if (((dist+distEnd)/distStart) > (1+lineTol))
					straight = false;
			} else {
				if (distEnd > dist) {
					// startPoint lies between endpoint,and point
					if (((dist+distStart)/distEnd) > (1+lineTol))
						straight = false;
				} else {
					// point lies between startPoint and endPoint
					if (((distStart+distEnd)/dist) > (1+lineTol))
						straight = false;
				}
			}
		}
	}
	// line Constraint	
	else straight = false;
	
	if (straight == true) {
		PgBndConstraint constraint = new PgBndConstraint(geom.getDimOfVertices());
		// In this code shape 4 is a line, 5 a plane and 3 free form. m_dir is the unit direction
		// from the first vertex to the last.
		constraint.setShape(4);
		constraint.m_start = PdVector.copyNew(vertex[vertexInd.m_data[0]]);
		constraint.m_end = PdVector.copyNew(vertex[vertexInd.m_data[numVertices-1]]);
		PdVector dir = PdVector.subNew( vertex[vertexInd.m_data[numVertices-1]],
										vertex[vertexInd.m_data[0]]);
		dir.normalize();
		constraint.m_dir = dir;
		// set constraint
		bndPolyList[bndIndex].setBndConstraint(constraint);
		constraint = null;
		// A straight boundary never goes on to the plane test.
		return;
	}
	/*
	 * check plane
	 *
	 * find three noncolinear points to get the normal of the plane,
	 * all points belong to plane if all dotproducts with normal to plane
	 * close enough to zero.
	 */
	if (numVertices < 3)
		return;

	PdVector planeNormal = new PdVector();
	// Tries vertex triples in order and stops at the first one whose cross product is not zero.
	// normalize returns false for a zero vector, which means the three points are collinear.
	for (int ii = 0; ii < numVertices - 2; ii++) {
			for (int jj = ii + 1; jj < numVertices -1; jj++) {
				for (int kk = numVertices-1; kk > jj; kk--) {
					// try to find normal to plane		
					PdVector b = PdVector.subNew(vertex[vertexInd.m_data[jj]],
											  	 vertex[vertexInd.m_data[ii]]);
					PdVector c = PdVector.subNew(vertex[vertexInd.m_data[kk]],
												 vertex[vertexInd.m_data[ii]]);
					planeNormal = PdVector.crossNew(b,c);
					if (planeNormal.normalize() == false) {
						continue;			
					}
					// center of the circle through the three points
					PdVector inPlane = PdVector.crossNew(planeNormal,b);
					inPlane.normalize();
					c.normalize();
					PdVector planePoint = PdVector.blendNew(0.5,vertex[vertexInd.m_data[jj]],0.5,vertex[vertexInd.m_data[ii]]);
					double d = PdVector.dot(PdVector.subNew(PdVector.blendNew(0.5,vertex[vertexInd.m_data[kk]],0.5,vertex[vertexInd.m_data[ii]]),planePoint), c);
					inPlane.multScalar(d / PdVector.dot(inPlane,c));
					planePoint.add(inPlane);

					// three points are non collinear
					found = true;
	    			// This break leaves only the kk loop. The found checks below leave the two
	    			// outer loops.
	    			break;
				}
				if (found) {
					break;
				}
			}
	        if (found) 	break;
	}

	if (found) {
		plane = true;
		for (i = 1; i < numVertices; i++) {
			// planeTol is an absolute distance to the plane through the first vertex, because
			// planeNormal has unit length. A vertex 0.002 off the plane fails the default
			// tolerance of 0.001.
			if (Math.abs(PdVector.dot(PdVector.subNew(vertex[vertexInd.m_data[i]],vertex[vertexInd.m_data[0]]), planeNormal)) > planeTol) {
				// point is not lying in plane
				plane = false;
				break;	
			}
		}
	}

	// If no non-collinear triple was found, the boundary is also free form.
	if (plane == false) {
		// free form constraint
		PgBndConstraint constraint = new PgBndConstraint(geom.getDimOfVertices());
		constraint.setShape(3);
		bndPolyList[bndIndex].setBndConstraint(constraint);
		constraint = null;
	} else {
		// plane constraint
		PgBndConstraint constraint = new PgBndConstraint(geom.getDimOfVertices());
		constraint.setShape(5);
		constraint.m_start = PdVector.copyNew(vertex[vertexInd.m_data[0]]);
		constraint.m_end = PdVector.copyNew(vertex[vertexInd.m_data[numVertices-1]]);
		// For a plane constraint, m_dir holds the unit normal, not a direction along the curve.
		constraint.m_dir = planeNormal;
		bndPolyList[bndIndex].setBndConstraint(constraint);
		constraint = null;
	}	
}

/** Constructor.
 */
public PwBoundary() {
	super(PsConfig.getMessage(51065));
	if (getClass() == PwBoundary.class) init();
}

/** Construct boundary constraints (e.g. straight lines, planes etc..)
 * of all boundaries. Afterwards the corner directions of planar
 * boundaries sharing an end point are set; closed planar boundaries
 * get no corner directions.
 */
public void makeBoundaryConstraints() {
	// first get everybody all constraints right
	PgElementSet geom = (PgElementSet)m_geom;
	if (! geom.hasBoundary())
		PsDebug.warning("Missing Boundary");
	PgBndPolygon[] bndPolyList = geom.getBoundaries();
	// All constraints are built before the corner pass, so that pass can see the constraint of
	// every other boundary.
	for (int i = 0; i < bndPolyList.length; i++) {
		makeBoundaryConstraint(	geom, i, m_lineTol.getValue(),
								m_planeTol.getValue());
	}
	// now set corner constraints for shared corners
	for (int i = 0; i < bndPolyList.length; i++) {
		PgBndConstraint constraint = bndPolyList[i].getBndConstraint();
		// Only plane constraints get corner directions.
		if ((constraint != null) && (constraint.hasShape(5))) {
			int bndSize = bndPolyList[i].getNumVertices();
			PiVector index = bndPolyList[i].getVertexInd();
			int startPoint = index.getEntry(0);
			int endPoint = index.getEntry(bndSize -1);
			// construct corner constraint for this curve
			if (startPoint != endPoint) {
				for (int j = 0; j < bndPolyList.length; j++) {
					if (i!=j) {
						// dont check against same boundary 
						PgBndConstraint jConstraint = bndPolyList[j].getBndConstraint();
						if ((jConstraint != null) && (jConstraint.hasShape(5))) {
							// two curves define corner
							int jBndSize = bndPolyList[j].getNumVertices();
							PiVector jIndex = bndPolyList[j].getVertexInd();
							// crossproduct of two directions is tangent of corner
							PdVector corner = PdVector.crossNew(constraint.m_dir,jConstraint.m_dir);
							corner.normalize();

							// find out which start/end corresponds to the shared corner
							if (startPoint == jIndex.getEntry(0)) {
								// startPoint is shared corner
								constraint.m_startDir = (PdVector)corner.clone();
								jConstraint.m_startDir = (PdVector)corner.clone();
							} else {
								if (startPoint == jIndex.getEntry(jBndSize -1)) {
									constraint.m_startDir = (PdVector)corner.clone();
									jConstraint.m_endDir = (PdVector)corner.clone();
								} else {
									// endPoint is shared corner
									if (endPoint == jIndex.getEntry(0)) {
										constraint.m_endDir = (PdVector)corner.clone();
										jConstraint.m_startDir = (PdVector)corner.clone();
									} else {
										if (endPoint == jIndex.getEntry(jBndSize -1)) {
											constraint.m_endDir = (PdVector)corner.clone();
											jConstraint.m_endDir = (PdVector)corner.clone();
										}
									}
								}
							}
						}
					}
				}
			} else {
				// closed curve has no corner directions
				constraint.m_startDir = null;
				constraint.m_endDir = null;
			}
		}
	}
}

/** Trace of objects updated.
 */
public boolean update(Object source) {	
	// Tolerance changes are absorbed here and take effect only when constraints are next built.
	if (source == m_lineTol) 	return true;
	if (source == m_planeTol)	return true;

	return super.update(source);
}
public void setEnabledMakeConstraints(boolean make) {
	m_bMakeBoundaryConstraints = make;
}
public boolean isEnabledMakeConstraints() {
	return m_bMakeBoundaryConstraints;
}
//	----------------------------------------------------------------
//	Methods
//	----------------------------------------------------------------

/** Construct the boundary and, depending on flag, its constraints, then close.
 */

public void ok() {
	// Constraints need the boundaries, so makeBoundary must run first.
	makeBoundary();
	if (m_bMakeBoundaryConstraints)
		makeBoundaryConstraints();
	close();
}
/** Setup a GUI.
 */
public void init() {
	super.init();
	setEnabledMakeConstraints(true);
	// Range is 0 to 100 times the default, which is 0.1 for 0.001, with step sizes 1 and 10 times
	// the default.
	m_lineTol.setDefBounds(	0.0, 100
								* m_defaultLineTol,
								1.0
									* m_defaultLineTol,
								10
									* m_defaultLineTol);
	m_lineTol.setDefValue(m_defaultLineTol);
	m_lineTol.init();
	m_planeTol.setDefBounds(0.0, 100
								* m_defaultPlaneTol,
									1.0
										* m_defaultPlaneTol,
									10
										* m_defaultPlaneTol);
	m_planeTol.setDefValue(m_defaultPlaneTol);
	m_planeTol.init();
}
/**
 * Remove all boundary curves of the geometry.
 */
protected void removeBoundary() {
	if (m_geom == null)
		return;
	if (((PgElementSet)m_geom).hasBoundary())
		((PgElementSet)m_geom).removeBoundaries();
}
/**
 * Construct all boundary curves of geometry.
 */
protected void makeBoundary() {
	if (m_geom == null)
		return;
	makeBoundary((PgElementSet)m_geom);
}
/**
 * Construct all boundary curves of geometry by joining its boundary edges.
 */
public static void makeBoundary(PgElementSet geom) {
	// Boundaries are always rebuilt from scratch. If no boundary edge is found, the geometry is
	// left without boundaries.
	if (geom.hasBoundary())
		geom.removeBoundaries();
	Vector forest = new Vector();
	PiVector[] elemList = geom.getElements();
	PiVector[] neighb = geom.getNeighbours();
	int numElements = geom.getNumElements();
	int k,n;
	for (int i = 0; i < numElements; i++) {
		n = elemList[i].getSize();
		for (int j = 0; j < n; j++) {
			// compute border
			if (neighb[i].m_data[j] == -1) {
				// treePoints gets the border edge opposite to vertex j of the i-th element
				PiVector treePoints = new PiVector(2);
				k = (j + 1) % n;
				treePoints.m_data[0]= elemList[i].m_data[k];
				k = (j + 2) % n;
				treePoints.m_data[1]= elemList[i].m_data[k];
				// push pair of points onto forest
				forest.addElement(treePoints);
			}
		}
	}
	if (forest.size() == 0)
		return;
	PgPolygonSet polySet = new PgPolygonSet(geom.getDimOfVertices());
	int numVertices = geom.getNumVertices();
	// The polygon set uses all vertices of geom, so edge indices stay valid there and in the
	// boundary polygons.
	polySet.setNumVertices(numVertices);
	if (numVertices < 1)
		return;
	polySet.setVertices(geom.getVertices());
	int numEdges = forest.size();
	polySet.setNumPolygons(numEdges);

	for (int i = 0; i < numEdges; i++) {
	    polySet.setPolygon(i, ((PiVector)forest.elementAt(i)).m_data[0],((PiVector)forest.elementAt(i)).m_data[1]);
	}
	PwCleanMesh.joinPolygons(polySet);
	// The count is read again after joining and may be smaller than the number of border edges.
	int numPolygons = polySet.getNumPolygons();
	PgBndPolygon[] polyList = new PgBndPolygon[numPolygons];
	for (int i = 0; i < numPolygons; i++) {
		polyList[i] = new PgBndPolygon(geom.getDimOfVertices());
		int size = polySet.getPolygon(i).getSize();
		polyList[i].setNumVertices(size);
		polyList[i].setElementSet(geom);
		polyList[i].getVertexInd().copy(polySet.getPolygon(i));
		polyList[i].makeElementInd();	
	}
	geom.setBoundary(polyList);
}

}
