/*
 * Exercises the element-set menu items through the viewer's menu bar, as a user does, and checks
 * the geometry or window that results. show puts a geometry into a fresh viewer after disposing
 * every open window, choose finds an item by its label in any menu or submenu and fires it, and
 * shown looks for a visible window that is, or holds, a component of a given class. Items that ask
 * a question first are driven through answer, which runs the choice and presses a button of the
 * dialog that appears.
 */
package jvx.geom;

import static jvx.geom.PgElementSet_Menu.*;
import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.loader.PsExportInfoTest.answer;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.surface.PgParmSurface;

/** The element-set menu: each item chosen in the viewer's menu bar, as a user does. */
public class PgElementSet_MenuTest {
	PvViewer m_viewer;

	@After public void close() {
		// Disposes every window of the process, not only this viewer's, so dialogs of one test do
		// not reach the next.
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Show a geometry in a new viewer. */
	void show(PgElementSet geom) {
		// A viewer per geometry, so earlier geometries and dialogs are gone.
		close();
		m_viewer = new PvViewer(new String[0]);
		m_viewer.addGeometry(geom);
	}
	/** Choose the item of a method in the viewer's menu bar. */
	void choose(int method) {
		// The label is the entry at the method's index in m_elementSetMethod of a new menu, so the
		// MTHD constants index that array.
		choose(m_viewer, new PgElementSet_Menu().m_elementSetMethod[method]);
	}
	/** Choose the item of a label in the viewer's menu bar. */
	public static void choose(PvViewer viewer, String label) {
		MenuBar bar = viewer.getFrame().getMenuBar();
		for (int i=0; i<bar.getMenuCount(); i++) {
			// The first menu holding the label wins.
			MenuItem item = item(bar.getMenu(i), label);
			if (item != null) {
				fire(item);
				return;
			}
		}
		// Fails the test when no menu holds the label.
		fail("no item "+label);
	}
	/** The item of a label in a menu or its submenus. */
	static MenuItem item(Menu menu, String label) {
		for (int k=0; k<menu.getItemCount(); k++) {
			MenuItem item = menu.getItem(k);
			// Submenus are searched first; only if nothing inside matches is the submenu's own
			// label compared.
			if (item instanceof Menu && item(((Menu)item), label) != null)
				return item(((Menu)item), label);
			if (item.getLabel().equals(label))
				return item;
		}
		return null;
	}
	/** Is a window showing that holds a component of a kind. */
	static boolean shown(Class kind) {
		for (Window w : Window.getWindows())
			if (w.isVisible() && (kind.isInstance(w) || !find(w, kind, new ArrayList<>()).isEmpty()))
				return true;
		return false;
	}
	/** Add an element-based field of the vector (1, 0, 0) to a set. */
	static PgElementSet withField(PgElementSet g) {
		PgVectorField vf = new PgVectorField(3, 1);
		// The field is tied to g before it is filled, one vector per element.
		vf.setGeometry(g);
		for (int e=0; e<g.getNumElements(); e++)
			vf.setVector(e, new PdVector(1, 0, 0));
		g.addVectorField(vf);
		return g;
	}

	@Test public void curvatureAndConjugateItems() {
		PgElementSet s = PwVectorFieldTest.sphere(12, 8);
		show(s);
		choose(MTHD_COLOR_FROM_GAUSS_CURVATURE);
		assertTrue(s.isShowingElementColors());
		// Gauss curvature colours each element.
		assertEquals(s.getNumElements(), s.getElementColors().length);
		choose(MTHD_PRINCIPAL_CURVATURE);
		// Principal curvature adds two fields; the area and angle variants add six more, eight in
		// all.
		assertEquals(2, s.getNumVectorFields());
		choose(MTHD_PRINCIPAL_CURVATURE_AREA);
		choose(MTHD_PRINCIPAL_CURVATURE_ANGLE);
		assertEquals(8, s.getNumVectorFields());
		// Mean curvature normals are radial on the sphere.
		choose(MTHD_MEAN_CURVATURE_NORMALS);
		PdVector n = s.getVertexNormal(30);
		// The expected 1 within 0.02 holds when the normal is parallel to vertex 30 and that
		// vertex has length 1.
		assertEquals(1., Math.abs(n.dot(s.getVertex(30)))/n.length(), 0.02);
		// The three conjugate items on a piece of a catenoid, a disc: a vertex per edge, per corner or per vertex.
		for (int m=MTHD_NON_CONFORMING; m<=MTHD_CONFORMING_TO_FULL; m++) {
			PgElementSet c = PnConjugateTest.catenoid();
			int nv = c.getNumVertices(), ne = c.getNumElements();
			show(c);
			choose(m);
			assertTrue(c.getName(), c.getName().startsWith(PsConfig.getMessage(45002)));
			assertEquals(ne, c.getNumElements());
			// The element count stays. Conforming to full gives 3 vertices per element; non
			// conforming gives nv+ne-1, the edge count of a disc by Euler's V-E+F=1; conforming
			// keeps nv.
			assertEquals(m == MTHD_CONFORMING_TO_FULL ? 3*ne : m == MTHD_NON_CONFORMING ? nv+ne-1 : nv, c.getNumVertices());
		}
		// The midpoint triangles of the conjugate turned to full triangles are those of Conforming to Full, and back.
		PgElementSet full = PnConjugateTest.catenoid();
		PnConjugate.makeConformingToFull(full);
		PgElementSet quarter = PnConjugateTest.catenoid();
		PnConjugate.makeNonConforming(quarter);
		// A clone is shown, so quarter stays as the reference.
		PgElementSet c = (PgElementSet)quarter.clone();
		show(c);
		choose(MTHD_NON_CONFORMING_TO_FULL);
		// Non conforming to full must match makeConformingToFull vertex by vertex within 1e-9.
		for (int i=0; i<full.getNumVertices(); i++)
			assertEquals(0., PdVector.dist(full.getVertex(i), c.getVertex(i)), 1e-9);
		choose(MTHD_NON_CONFORMING_TO_QUARTER);
		for (int i=0; i<c.getNumVertices(); i++)
			assertEquals(0., PdVector.dist(quarter.getVertex(quarter.getElement(i/3).m_data[i%3]), c.getVertex(i)), 1e-9);
	}
	@Test public void cleanUpItems() {
		// A flipped square of a grid is turned back.
		PgElementSet g = PwCleanMeshTest.grid(3, 3, false);
		// Element 4 gets reversed corners; makeNeighbour recomputes the neighbours the orientation
		// step needs.
		g.setElement(4, 5, 9, 10, 6);
		g.makeNeighbour();
		show(g);
		choose(MTHD_ORIENTATE);
		assertArrayEquals(new int[] {5, 6, 10, 9}, g.getElement(4).m_data);
		// A collapsed element and an element given twice are removed.
		PgElementSet t = PwCleanMeshTest.mesh(new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}},
			new int[][] {{0, 1, 2}, {0, 2, 3}, {2, 3, 0}, {1, 1, 2}});
		show(t);
		choose(MTHD_REMOVE_DEGENERATE_ELEMENTS);
		// {1,1,2} repeats a vertex and goes, 4 elements to 3.
		assertEquals(3, t.getNumElements());
		choose(MTHD_REMOVE_MULTIPLE_ELEMENTS);
		// {2,3,0} holds the corners of {0,2,3} in another order and goes, leaving 2.
		assertEquals(2, t.getNumElements());
		// Two triangles meeting at a vertex get a vertex each.
		PgElementSet bow = PwCleanMeshTest.mesh(new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {-1, 0, 0}, {-1, -1, 0}},
			new int[][] {{0, 1, 2}, {0, 3, 4}});
		show(bow);
		choose(MTHD_MAKE_MANIFOLD);
		// The shared vertex 0 is split, 5 vertices to 6.
		assertEquals(6, bow.getNumVertices());
	}
	@Test public void componentsAndBoundaries() {
		// Two squares side by side whose common edge has its vertices twice.
		double[][] v = {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}, {1, 0, 0}, {2, 0, 0}, {2, 1, 0}, {1, 1, 0}};
		int[][] e = {{0, 1, 2, 3}, {4, 5, 6, 7}};
		PgElementSet sq = PwCleanMeshTest.mesh(v, e);
		show(sq);
		choose(MTHD_SPLIT_TO_COMPONENTS);
		// Split adds the second square as a geometry of its own and leaves 4 vertices on the
		// first.
		assertEquals(2, m_viewer.getDisplay().getGeometries().length);
		assertEquals(4, sq.getNumVertices());
		// Fix boundary closes the crack, and the set stays one component.
		sq = PwCleanMeshTest.mesh(v, e);
		show(sq);
		// The doubled vertices make the common edge a crack, so each square has a boundary of its
		// own.
		assertEquals(2, sq.getNumBoundaries());
		choose(MTHD_FIX_BOUNDARY);
		assertEquals(1, m_viewer.getDisplay().getGeometries().length);
		// Fix boundary merges the two doubled pairs, 8 vertices to 6.
		assertEquals(6, sq.getNumVertices());
		assertEquals(1, sq.getNumBoundaries());
		assertEquals(7, sq.getBoundaries()[0].getNumVertices());
		// Boundary polygons: the workshop opens, OK makes the boundary of the grid.
		PgElementSet g = PwCleanMeshTest.grid(3, 3, false);
		show(g);
		g.removeBoundaries();
		choose(MTHD_MAKE_BOUNDARY);
		assertTrue(shown(PwBoundary_IP.class));
		// Confirms every visible dialog with the button named by message 58098, after which the
		// grid has a boundary.
		for (Window w : Window.getWindows())
			if (w.isVisible() && w instanceof Dialog) press(w, 58098);
		assertTrue(g.hasBoundary());
		// A marked line of vertices across the grid splits it in two.
		for (int i=1; i<16; i+=4)
			g.setTagVertex(i, 1);
		choose(MTHD_SPLIT_ALONG_POLYGON);
		// Splitting doubles the four tagged vertices, 16 to 20.
		assertEquals(20, g.getNumVertices());
	}
	@Test public void extremaAndDual() {
		// The top of a hill is its maximum.
		PgElementSet hill = PwCleanMeshTest.grid(4, 4, true);
		for (PdVector v : hill.getVertices())
			v.m_data[2] = -(v.m_data[0]-2)*(v.m_data[0]-2)-(v.m_data[1]-2)*(v.m_data[1]-2);
		show(hill);
		choose(MTHD_POINT_SET_FROM_MIN_MAX_CRIT);
		PgGeometryIf[] geoms = m_viewer.getDisplay().getGeometries();
		assertEquals(2, geoms.length);
		// One critical point only, the maximum at z = 0.
		assertEquals(1, ((PgPointSet)geoms[1]).getNumVertices());
		assertEquals(0., ((PgPointSet)geoms[1]).getVertex(0).m_data[2], 0.);
		// The dual of a cube is an octahedron.
		PgElementSet cube = PwCleanMeshTest.cube(false);
		show(cube);
		choose(MTHD_DUAL);
		// The cube's 6 faces become 6 vertices and its 8 corners 8 triangles.
		assertEquals(6, cube.getNumVertices());
		assertEquals(8, cube.getNumElements());
	}
	@Test public void textureItems() {
		PgElementSet g = PwCleanMeshTest.grid(3, 3, false);
		show(g);
		choose(MTHD_DIJKSTRA_STRIPES);
		assertTrue(g.getVertexTexture(15).m_data[0] > g.getVertexTexture(5).m_data[0]);
		choose(MTHD_TEXTURE_PATCH);
		// One texture per element, 9 for the 3x3 grid.
		assertEquals(9, g.getElementTextures().length);
		choose(MTHD_BURN_TEXTURE);
		assertTrue(shown(PwTexture_IP.class));
		PgParmSurface s = new PgParmSurface();
		show(s);
		choose(MTHD_TEXTURE_FROM_UV);
		// u maps to a texture coordinate of 1 at vertex 399.
		assertEquals(1., s.getVertexTexture(399).m_data[0], 1e-12);
	}
	@Test public void parameterLineItems() {
		PgElementSet g = PwCleanMeshTest.grid(3, 3, false);
		show(g);
		choose(MTHD_GET_PARAMETER_LINES);
		// The new line set is the selected geometry.
		PgPolygonSet lines = (PgPolygonSet)m_viewer.getDisplay().getSelectedGeometry();
		// The boundary and two inner lines in each direction.
		assertEquals(5, lines.getNumPolygons());
		choose(MTHD_REFINE_PARAMETER_LINES);
		// Refinement adds 3 vertices on each of the 24 edges of the 3x3 grid, 12 horizontal and 12
		// vertical, to its 16 vertices.
		assertEquals(16+24*3, g.getNumVertices());
	}
	@Test public void workshopItemsOpenTheirDialogs() {
		// A field is added so items that need one, such as Hodge splitting, open their workshops.
		PgElementSet sphere = withField(PwVectorFieldTest.sphere(12, 8));
		Object[][] item = {
			{MTHD_CELLOPERATOR, PnCellOperator_IP.class}, {MTHD_MINESWEEPER, PnMinesweeper_IP.class},
			{MTHD_SIMPLIFY, PwSimplify_IP.class}, {MTHD_CLIP, PwClip_IP.class}, {MTHD_SHORTEST_GEODESIC, PwGeodesic_IP.class},
			{MTHD_HODGE_SPLIT, PwHodge_IP.class}, {MTHD_EXPLODE_POLYTOPE, PnExplode_Dialog.class}, {MTHD_EXPLODE_ELEMENTSET, PwExplode_IP.class},
			{MTHD_UNFOLD, PwUnfold_IP.class}, {MTHD_REFINE, PwRefineElementSet_IP.class}, {MTHD_COMPUTE_INTEGRAL_LINE, PwVectorFieldVis_Dialog.class},
			{MTHD_MINIMIZE, PjEnergy_IP.class}, {MTHD_INTERSECT_WITH_PLANE, PwIntersectElementSet_IP.class}, {MTHD_TOPOLOGY, PwTopology_IP.class},
			{MTHD_REEB, PwReeb_IP.class}, {MTHD_GEODESIC_SHOOTER, PwShooter_IP.class}, {MTHD_CONSTRUCTION_BLOCKS, PwBlocks_IP.class},
			{MTHD_TEXTURE_FROM_ROT_DIV, PwRotDiv_IP.class}, {MTHD_LIC, PwLIC_IP.class}, {MTHD_SMOOTHING, PwSmooth_IP.class},
			{MTHD_MODELING, PwModel_IP.class},
		};
		for (Object[] it : item) {
			// A clone in a fresh viewer for each item, so one workshop does not change the set the
			// next one sees.
			show((PgElementSet)sphere.clone());
			choose((Integer)it[0]);
			// The class name is the failure message.
			assertTrue(it[1].toString(), shown((Class)it[1]));
		}
	}
	@Test public void questionsBeforeWorkshops() throws Exception {
		// Modeling on a cube with an unused vertex: No opens nothing, Yes removes the vertex first.
		PgElementSet cube = PwCleanMeshTest.cube(false);
		cube.addVertex(new PdVector(5, 5, 5));
		show(cube);
		answer(() -> choose(MTHD_MODELING), d -> press(d, "No"));
		assertFalse(shown(PwModel_IP.class));
		// No leaves the unused vertex, 9 in all.
		assertEquals(9, cube.getNumVertices());
		answer(() -> choose(MTHD_MODELING), d -> press(d, "Yes"));
		assertTrue(shown(PwModel_IP.class));
		assertEquals(8, cube.getNumVertices());
		// Geodesics on quads ask to triangulate.
		cube = PwCleanMeshTest.cube(false);
		show(cube);
		answer(() -> choose(MTHD_SHORTEST_GEODESIC), d -> press(d, "Yes"));
		// Yes turns the 6 quads into 12 triangles before the workshop opens.
		assertEquals(12, cube.getNumElements());
		assertTrue(shown(PwGeodesic_IP.class));
		// Integral lines on quads ask to triangulate; each triangle keeps the vector of its quad.
		cube = withField(PwCleanMeshTest.cube(false));
		show(cube);
		answer(() -> choose(MTHD_COMPUTE_INTEGRAL_LINE), d -> press(d, "Yes"));
		assertEquals(12, cube.getVectorField(0).getNumVectors());
		// Triangle 11 still holds (1,0,0).
		assertEquals(1., cube.getVectorField(0).getVector(11).m_data[0], 0.);
		assertTrue(shown(PwVectorFieldVis_Dialog.class));
		// Geodesics on a mesh with two vertices at one place ask to merge them.
		PgElementSet t = PwCleanMeshTest.mesh(new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}, {0, 0, 0}},
			new int[][] {{0, 1, 2}, {4, 2, 3}, {0, 4, 3}});
		show(t);
		answer(() -> choose(MTHD_SHORTEST_GEODESIC), d -> press(d, "Yes"));
		// Yes merges them, 5 vertices to 4.
		assertEquals(4, t.getNumVertices());
		assertTrue(shown(PwGeodesic_IP.class));
		// Hodge splitting without a vector field shows an error box only.
		show(PwCleanMeshTest.cube(false));
		choose(MTHD_HODGE_SPLIT);
		assertFalse(shown(PwHodge_IP.class));
		assertTrue(shown(jvx.thirdParty.acmeGui.ErrorBox.class));
		// Thick edges: the tube is shown and selected, and its control window opens.
		cube = PwCleanMeshTest.cube(false);
		show(cube);
		choose(MTHD_THICK_EDGES);
		// The tube is added as a second geometry.
		assertEquals(2, m_viewer.getDisplay().getGeometries().length);
		assertTrue(m_viewer.getDisplay().getSelectedGeometry() instanceof PgTube);
		assertTrue(shown(PgTube_CP.class));
	}
	@Test public void minimizeOnQuads() throws Exception {
		// Minimize on quads asks to triangulate: No opens nothing; Yes triangulates and the workshop flattens the raised middle.
		PgElementSet g = PwCleanMeshTest.grid(2, 2, false);
		// The middle vertex 4 of the 2x2 grid is raised to z = 1.
		g.getVertex(4).m_data[2] = 1;
		show(g);
		answer(() -> choose(MTHD_MINIMIZE), d -> press(d, "No"));
		assertFalse(shown(PjEnergy_IP.class));
		answer(() -> choose(MTHD_MINIMIZE), d -> press(d, "Yes"));
		// 4 quads become 8 triangles.
		assertEquals(8, g.getNumElements());
		for (Window w : Window.getWindows())
			if (w.isVisible() && !find(w, PjEnergy_IP.class, new ArrayList<>()).isEmpty()) {
				// Presses the workshop's button named by message 54278 and waits until the run
				// stops.
				press(w, 54278);
				PjEnergyTest.waitStopped(find(w, PjEnergy_IP.class, new ArrayList<>()).get(0).m_pjEnergy);
			}
		assertEquals(0., g.getVertex(4).m_data[2], 1e-9);
	}
	@Test public void unknownLabel() {
		PgElementSet g = PwCleanMeshTest.grid(2, 2, false);
		show(g);
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.setViewer(m_viewer);
		// Viewer and set are given to the menu by hand, not through the menu bar.
		menu.init(g);
		// applyMethod returns false for a label that is not one of its items.
		assertFalse(menu.applyMethod("no such item"));
	}
}
