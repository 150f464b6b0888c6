package jvx.geom;

import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * The Workshop PwMarkWithSphere marks vertices or elements in polygon or
 * element sets which are located within a sphere around a given centre point.
 * The marked vertices resp. elements can be inverted using a flag.
 * Marked vertices, elements, polygons and edges carry tag 1.
 */
public class PwMarkWithSphere extends PjWorkshop implements PvPickListenerIf {
  protected PuDouble m_Radius = new PuDouble(PsConfig
      .getMessage(54308), this);
  protected PdVector m_centerOfSphere;
  protected PdVector_IP m_center_IP;
  protected boolean m_bInvertMarks;
  protected boolean m_bMarkElem;
  protected boolean m_bAddToSelection;
  protected PgPointSet m_geom;
  protected PgPolygon m_circle;
  protected int m_numVertOfCircle;
  protected PdVector m_normal;

  /**
   * Constructor
   */
  public PwMarkWithSphere() {
    super(PsConfig.getMessage(48017));
    // Only the exact class calls init here. Subclasses call it after their own construction so it
    // does not run twice.
    if (getClass() == PwMarkWithSphere.class) init();
  }

  /**
   * Initialize.
   */
  public void init() {
    super.init();
    m_Radius.setDefBounds(0.0, 10.0, 0.1, 1.0);
    m_Radius.setDefValue(1.0);
    m_Radius.init();
    m_bInvertMarks = false;
    m_bMarkElem = false;
    m_bAddToSelection = false;
    m_centerOfSphere = new PdVector();
    m_center_IP = new PdVector_IP();
    m_center_IP.setParent(this);
    m_center_IP.setTitle(PsConfig.getMessage(54407));
    // The circle is a closed 3D polygon of 64 vertices, drawn without vertex points.
    m_circle = new PgPolygon(3);
    m_numVertOfCircle = 64;
    m_circle.setNumVertices(m_numVertOfCircle);
    m_circle.setClosed(true);
    m_circle.showVertices(false);
    m_circle.setName(PsConfig.getMessage(45057));
  }

  /**
   * Returns the name of this workshop.
   */
  public String getName() {
    return super.getName();
  }

  /**
   * Close is called before instance will be destroyed. Free all resources and
   * release all references to shared instances of other objects to enable their
   * deletion as well.
   */
  public void close() {
    // Detaches from picking and removes the circle from every display it was added to.
    m_display.removePickListener(this);
    Enumeration e = m_displayList.elements();
    while (e.hasMoreElements()) {
      PvDisplayIf disp = (PvDisplayIf) e.nextElement();
      disp.removeGeometry(m_circle);
      disp.update(disp);
    }
    super.close();
  }

  /**
   * Set display.
   * @param display PvDisplay
   */
  public void setDisplay(PvDisplayIf display) {
    super.setDisplay(display);
    if (m_display != null) {
      m_display.addPickListener(this);
      // Before any pick, the circle's plane faces the viewer.
      m_normal = m_display.getCamera().getViewDir();
    }
  }

  /**
   * Mark vertices which are located within the sphere.
   */
  public void markVertices() {
    int numVertices = m_geom.getNumVertices();
    PdVector vt;
    int dimOfVertices = m_geom.getDimOfVertices();
    double radius = m_Radius.getValue();
    // Comparing squared distances avoids a square root. Radius 2 gives 4, so a vertex at offset
    // (1, 1, 1), squared distance 3, is marked. Points exactly on the sphere count as inside.
    double radiusSquare = radius * radius;
    double length2 = 0;
    int i, j;

    for (i = 0; i < numVertices; i++) {
      vt = m_geom.getVertex(i);
      // Without add-to-selection every vertex is unmarked first, so earlier marks vanish. With it,
      // vertices already marked are kept and skipped.
      if (m_bAddToSelection == false) vt.clearTag(1);
      else if (vt.hasTag(1)) continue;
      for (j = 0; j < dimOfVertices; j++)
        length2 += (vt.m_data[j] - m_centerOfSphere.m_data[j])
            * (vt.m_data[j] - m_centerOfSphere.m_data[j]);
      if (length2 <= radiusSquare) vt.setTag(1);
      // The sum is declared outside the loop, so it must be reset for each vertex.
      length2 = 0;
    }

    // Inversion flips every vertex, including marks kept from an earlier selection. It runs before
    // elements are derived, so elements follow the inverted marks.
    if (m_bInvertMarks) {
      for (i = 0; i < numVertices; i++) {
        vt = m_geom.getVertex(i);
        if (vt.hasTag(1)) vt.clearTag(1);
        else vt.setTag(1);
      }
    }

    // An element is marked only when all of its vertices are marked.
    if (m_bMarkElem) markElementsFromVertices();
  }

  /**
   * Mark elements from marked vertices.
   */
  protected void markElementsFromVertices() {
    int i, idx, j, n;
    if (m_geom instanceof PgElementSet) {
      PgElementSet egeom = (PgElementSet) m_geom;
      int numElements = egeom.getNumElements();
      boolean allMarked = true;
      PiVector elements[] = egeom.getElements();
      PdVector vertices[] = egeom.getVertices();
      for (i = 0; i < numElements; i++) {
        n = elements[i].getSize();
        for (j = 0; j < n; j++) {
          idx = elements[i].m_data[j];
          if (!vertices[idx].hasTag(1)) {
            allMarked = false;
            break;
          }
        }
        if (allMarked) elements[i].setTag(1);
        else {
          elements[i].clearTag(1);
          // allMarked lives outside the loop, so it is reset after each element that is not fully
          // marked. An element with no vertex indices stays allMarked and gets tag 1.
          allMarked = true;
        }
      }
    } else if (m_geom instanceof PgPolygonSet) {
      PgPolygonSet pgeom = (PgPolygonSet) m_geom;
      int numPolygons = pgeom.getNumPolygons();
      boolean allMarked = true;
      PiVector polygons[] = pgeom.getPolygons();
      PdVector vertices[] = pgeom.getVertices();
      for (i = 0; i < numPolygons; i++) {
        n = polygons[i].getSize();
        for (j = 0; j < n; j++) {
          idx = polygons[i].m_data[j];
          if (!vertices[idx].hasTag(1)) {
            allMarked = false;
            break;
          }
        }
        if (allMarked) polygons[i].setTag(1);
        else {
          polygons[i].clearTag(1);
          allMarked = true;
        }
      }
    } else if (m_geom instanceof PgPolygon) {
      PgPolygon polygon = (PgPolygon) m_geom;
      PiVector edges[] = polygon.getEdges();
      PdVector vertices[] = polygon.getVertices();
      for (i = 0; i < edges.length; i++) {
        if (edges[i] == null) continue;
        // Only the first two indices of an edge are tested. Null or shorter edges keep whatever
        // tag they had.
        if ((edges[i].getSize() < 2)) continue;
        if ((vertices[edges[i].m_data[0]]
            .hasTag(1))
            && (vertices[edges[i].m_data[1]]
                .hasTag(1)))
          edges[i].setTag(1);
        else edges[i].clearTag(1);
      }
    } else PsDebug.warning("Cannot mark Elements/Polygons "
        + m_geom.getName() + " " + "is not a PgElementSet, "
        + "PgPolygonSet or PgPolygon.");
  }

  /**
   * Remove the marks of all elements of the given element set.
   * @param set PgElementSet
   */
  protected static void removeMarks(PgElementSet set) {
    // Only element tags are cleared; vertex tags stay.
    int numElements = set.getNumElements();
    PiVector elements[] = set.getElements();
    for (int i = 0; i < numElements; i++)
      elements[i].clearTag(1);
  }

  /**
   * Cancel: Close Workshop and all connected dialogs and unmark vertices. Do
   * not undo further modifications.
   */
  public void cancel() {
    int n = m_geom.getNumVertices();
    PdVector vertices[] = m_geom.getVertices();
    for (int i = 0; i < n; i++)
      vertices[i].clearTag(1);
    // Element, polygon or edge tags are recomputed from the now unmarked vertices even when
    // element marking is off.
    markElementsFromVertices();
    m_geom.update(m_geom);
    close();
  }

  /*
   * Does nothing.
   * @param update boolean
   */
  public void setMarkElements(boolean update) {
  }

  /**
   * Does nothing.
   * @param event PvPickEvent
   */
  public void markVertices(PvPickEvent event) {

  }

  /**
   * Does nothing.
   * @param event PvPickEvent
   */
  public void unmarkVertices(PvPickEvent event) {

  }

  /*
   * A PvPickEvent was triggered by the given event.
   * @param event PvPickEvent
   */
  public void pickDisplay(PvPickEvent event) {

  }

  /*
   * A PvPickEvent was triggered by the given event.
   * @param event PvPickEvent
   */
  public void dragDisplay(PvPickEvent event) {
    pickDisplay(event);
  }

  /*
   * Pick is called as the PvPickHandler has picked the geometry specified by
   * the ID of the selected vertex.
   */
  public void pickVertex(PgGeometryIf geom, int id, PdVector vect) {

  }

  /*
   * Drag is called as the selected vertex or facet is dragged to a new
   * location.
   */
  public void dragVertex(PgGeometryIf geom, int id, PdVector vect) {

  }

  /*
   * A PvPickEvent was triggered by the given event.
   */
  public void selectGeometry(PgGeometryIf geom) {

  }

  /**
   * Initial pick method. Moves the center of the sphere to the picked point,
   * marks the vertices and recomputes the circle.
   */
  public void pickInitial(PvPickEvent event) {
    PgGeometryIf  geom = event.getGeometry();
    // Picks on the drawn circle are ignored so it never becomes the marked geometry.
    if (geom == m_circle) return;
    // A pick on a geometry that is not a point set keeps the previous m_geom.
    if (geom != null && geom instanceof PgPointSet) m_geom = (PgPointSet) geom;
    int centerSize = m_centerOfSphere.getSize();
    int dim = m_geom.getDimOfVertices();
    PdVector point = event.getVertex();
    int pointSize = point.getSize();
    // Copies the picked point into the centre. Missing coordinates become 0 and extra ones are
    // dropped, e.g. a pick (2, 5) gives the centre (2, 5, 0) when the centre has three entries.
    if (pointSize < centerSize) {
      for (int i = 0; i < pointSize; i++)
        m_centerOfSphere.m_data[i] = point.m_data[i];
      for (int i = pointSize; i < centerSize; i++) m_centerOfSphere.m_data[i] = 0;
    } else for (int i = 0; i < centerSize; i++)
      m_centerOfSphere.m_data[i] = point.m_data[i];
    m_center_IP.update(m_centerOfSphere);
    markVertices();
    PgElementSet egeom = null;
    if (m_geom instanceof PgElementSet && dim == 3)
      egeom = (PgElementSet) m_geom;
    // For a 3D element set with neighbour and normal data, the circle's plane uses the picked
    // normal plus the normals of its neighbouring elements across inner edges, normalized, which smooths the plane
    // around the picked spot.
    if (egeom != null && egeom.getNeighbours() != null
        && egeom.getElementNormals() != null) {
      PiVector nei = egeom.getNeighbour(event.getElementInd());
      int numNei = nei.getSize();
      m_normal = event.getNormal();
      for (int i = 0; i < numNei; i++)
        if (nei.m_data[i] != -1)
          m_normal.add(egeom.getElementNormal(nei.m_data[i]));
      m_normal.normalize();
    } else {
      m_normal = null;
      if (m_display != null)
        m_normal = m_display.getCamera().getViewDir();
      else
        m_normal = event.getNormal();

      // computeCircle needs a 3D normal of nonzero length, otherwise the z axis is used.
      if (m_normal == null || m_normal.length() < 1e-10
          || m_normal.getSize() < 3)
        m_normal = new PdVector(0, 0, 1);
    }
    computeCircle(m_normal, m_numVertOfCircle);
    m_circle.update(m_circle);
    m_geom.update(m_geom);
  }

  /**
   * Drag is called as the selected vertex or facet is dragged to a new
   * location.
   */
  public void dragInitial(PvPickEvent event) {
    // Dragging recentres the sphere continuously by repeating the pick.
    pickInitial(event);
  }

  /**
   * Set center of the sphere.
   * @param cent PdVector
   */
  public void setCenter(PdVector cent) {
    // Only the first three coordinates are copied, so cent needs at least three.
    m_centerOfSphere.m_data[0] = cent.m_data[0];
    m_centerOfSphere.m_data[1] = cent.m_data[1];
    m_centerOfSphere.m_data[2] = cent.m_data[2];
    m_center_IP.update(m_centerOfSphere);
  }

  /**
   * Set the radius of the sphere and update its panels.
   * @param radius double
   */
  public void setRadius(double radius) {
    m_Radius.setValue(radius);
    m_Radius.updatePanels(m_Radius);
  }

  /**
   * @param invert whether the marks are to be inverted
   */
  public void setInvertMarks(boolean invert) {
    m_bInvertMarks = invert;
  }

  /**
   * Handles all updates.
   * @param event Object
   * @return boolean
   */
  public boolean update(Object event) {
    if (event == m_Radius) {
      markVertices();
      computeCircle(m_normal, m_numVertOfCircle);
      m_circle.update(m_circle);
      m_geom.update(m_geom);
      return true;
    } else if (event == m_center_IP) {
      markVertices();
      computeCircle(m_normal, m_numVertOfCircle);
      m_circle.update(m_circle);
      m_geom.update(m_geom);
      return true;
    }
    return super.update(event);
  }

  /**
   * @param normal
   * @param numPoints
   */
  protected void computeCircle(PdVector normal, int numPoints) {
    if (normal == null || normal.getSize() != 3) return;
    // A near-zero normal empties the circle instead of drawing it.
    if (m_normal.length() < 1e-10) {
      m_circle.setNumVertices(0);
      m_circle.update(m_circle);
      return;
    }
    if (m_circle.getNumVertices() != numPoints)
      m_circle.setNumVertices(numPoints);
    // v1 and v2 are perpendicular to the normal and to each other. setLength scales both to the
    // radius whatever the normal's length.
    PdVector v1 = PdVector.normalToVectorNew(normal);
    PdVector v2 = PdVector.crossNew(normal, v1);
    double radius = m_Radius.getValue();
    v1.setLength(radius);
    v2.setLength(radius);
    // Angle step between circle vertices, e.g. 2π/64 ≈ 0.098 rad for 64 points. Vertex i is centre
    // + r·cos(i·d)·v1 + r·sin(i·d)·v2.
    double d = 2.0 * Math.PI / numPoints;
    PdVector vertices[] = m_circle.getVertices();
    for (int i = 0; i < numPoints; i++) {
      vertices[i].blend(Math.cos(d * i), v1, Math.sin(d * i), v2);
      vertices[i].add(m_centerOfSphere);
    }
  }

  /**
   * Select is called by workshop as its geometry or another dragged into the
   * display.
   */
  public void setGeometry(PgPointSet pts) {
    m_geom = pts;
    // The centre always has three entries; pickInitial pads or truncates picks to this size.
    m_centerOfSphere.setSize(3);
    // The initial centre is a random vertex. The index floor(n·random) lies in 0..n-1, so the set
    // needs at least one vertex.
    m_centerOfSphere.copyArray(m_geom.getVertex((int) ((m_geom
        .getNumVertices())*Math.random())));
    m_center_IP.setVector(m_centerOfSphere);
    m_displayList = m_geom.getDisplayList();
    Enumeration e = m_displayList.elements();
    while (e.hasMoreElements())
      ((PvDisplayIf) e.nextElement()).addGeometry(m_circle);
    double diag = m_geom.getDiameter();
    // Bounds follow the geometry size: diameter 8 gives the range 0..8, steps 0.08 and 0.8, and a
    // start value of 2.
    m_Radius.setBounds(0.0, diag, diag / 100, diag / 10);
    m_Radius.setValue(diag / 4.0);

    m_Radius.update(m_Radius);
  }

}
