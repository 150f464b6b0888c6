/*
 * Builds the mesh fixtures and AWT helpers that the other workshop tests import, and tests the
 * clean mesh workshop and the static calls of PwCleanMesh. mesh turns raw arrays into an element
 * set with neighbours, and grid and cube build on it. open shows a workshop in a non-modal dialog,
 * and after and type find a text field by its label and commit a value to it. The tests then drive
 * the dialog with presses and typed values, and check vertex tags, counts and areas on the
 * resulting geometry.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;

/** Job 3, the clean mesh workshop, and job 5, the clean mesh calls of the element set menu. */
public class PwCleanMeshTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Make an element set of the given vertices and elements. */
	static PgElementSet mesh(double[][] vert, int[][] elem) {
		PgElementSet g = new PgElementSet(3);
		// Vertex count and element count must be set before the setVertex and setElement calls
		// that fill them.
		g.setNumVertices(vert.length);
		for (int i=0; i<vert.length; i++)
			g.setVertex(i, new PdVector(vert[i][0], vert[i][1], vert[i][2]));
		g.setNumElements(elem.length);
		for (int i=0; i<elem.length; i++) {
			PiVector e = new PiVector(elem[i].length);
			// The array is cloned, so later edits to the element never write back into the
			// caller's array.
			e.m_data = elem[i].clone();
			g.setElement(i, e);
		}
		g.assureDimOfElements();
		// makeNeighbour runs last, after every element is in place, because tests such as
		// getNeighbour and component splitting rely on the neighbour data.
		g.makeNeighbour();
		return g;
	}
	/** Make a grid of nx*ny unit squares in the plane z=0, each split into two triangles if tri. */
	public static PgElementSet grid(int nx, int ny, boolean tri) {
		// Vertex (i, j) sits at index j*(nx+1)+i: in grid(3, 3, ...), for example, vertex 5 is (1,
		// 1, 0).
		double[][] v = new double[(nx+1)*(ny+1)][];
		for (int j=0; j<=ny; j++)
			for (int i=0; i<=nx; i++)
				v[j*(nx+1)+i] = new double[] {i, j, 0};
		// Elements are numbered row by row from j=0.
		int[][] e = new int[(tri ? 2 : 1)*nx*ny][];
		for (int j=0, k=0; j<ny; j++)
			for (int i=0; i<nx; i++) {
				// a, b, c and d run counterclockwise seen from +z. For nx=3 and cell (1, 1) they
				// are 5, 6, 10 and 9, which is the element 4 that the orientate check expects.
				int a = j*(nx+1)+i, b = a+1, c = a+nx+2, d = a+nx+1;
				if (tri) {
					e[k++] = new int[] {a, b, c};
					// Both triangles share the diagonal a-c and keep the counterclockwise order of
					// the quad.
					e[k++] = new int[] {a, c, d};
				} else
					e[k++] = new int[] {a, b, c, d};
			}
		return mesh(v, e);
	}
	/** Make the cube [-1,1]^3 of 6 quads, with 24 vertices, four at each corner, if split. */
	static PgElementSet cube(boolean split) {
		double[][] c = {{-1, -1, -1}, {1, -1, -1}, {1, 1, -1}, {-1, 1, -1}, {-1, -1, 1}, {1, -1, 1}, {1, 1, 1}, {-1, 1, 1}};
		// Each face lists its corners counterclockwise seen from outside: face 1 at z=1 runs
		// (-1,-1), (1,-1), (1,1), (-1,1).
		int[][] f = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {2, 3, 7, 6}, {1, 2, 6, 5}, {0, 4, 7, 3}};
		if (!split)
			return mesh(c, f);
		double[][] v = new double[24][];
		int[][] e = new int[6][4];
		for (int i=0; i<24; i++) {
			// Vertex i is corner i%4 of face i/4, and face i/4 uses vertices 4*(i/4) to 4*(i/4)+3.
			// Every corner is touched by three faces, so it appears three times among the 24
			// vertices, with no index shared between faces.
			v[i] = c[f[i/4][i%4]];
			e[i/4][i%4] = i;
		}
		return mesh(v, e);
	}
	/** Open a workshop in a dialog, as the menus do. */
	static PjWorkshop_Dialog open(PjWorkshop w) {
		PjWorkshop_Dialog d = new PjWorkshop_Dialog(false);
		d.setParent(w);
		d.setVisible(true);
		return d;
	}
	/** The first component of a kind after the label, in the order of find. */
	public static <T> T after(Container c, String label, Class<T> kind) {
		// seen latches true at the first label whose text matches exactly. The label itself is
		// also tested against kind, so asking for a Label returns that label.
		boolean seen = false;
		for (Component k : find(c, Component.class, new ArrayList<>())) {
			seen |= k instanceof Label && ((Label)k).getText().equals(label);
			if (seen && kind.isInstance(k))
				return kind.cast(k);
		}
		// fail throws, so the null return is only there to satisfy the compiler.
		fail("no "+kind.getSimpleName()+" after "+label);
		return null;
	}
	/** Type a text into the field after the label and press Enter. */
	public static void type(Container c, String label, String text) {
		TextField t = after(c, label, TextField.class);
		// setText alone does not commit the value; fire delivers it to the field's listeners as
		// Enter would.
		t.setText(text);
		fire(t);
	}
	static int numTagged(PgElementSet g, int tag) {
		int n = 0;
		for (int i=0; i<g.getNumVertices(); i++)
			if (g.hasTagVertex(i, tag))
				n++;
		return n;
	}

	@Test public void identifyVerticesAndFlatten() {
		PgElementSet cube = cube(true);
		// Vertex 0 moves 0.01 away from its two copies, while every other corner keeps three
		// exactly coincident copies.
		cube.getVertex(0).m_data[0] += 0.01;
		PwCleanMesh ws = new PwCleanMesh();
		ws.setGeometry(cube);
		ws.reset();
		PjWorkshop_Dialog d = open(ws);
		// The default distance, 0.01 percent of the diameter, marks the coincident vertices only.
		assertEquals(23, numTagged(cube, 1));
		type(d, PsConfig.getMessage(54054), "1");
		// A distance of 1 reaches the moved vertex as well, so all 24 are marked.
		assertEquals(24, numTagged(cube, 1));
		press(d, 54055);
		// The 24 vertices merge back to the 8 corners, and no -1 remains among the neighbours, so
		// the cube is closed again.
		assertEquals(8, cube.getNumVertices());
		assertEquals(0, numTagged(cube, 1));
		assertEquals(4, cube.getElement(5).getSize());
		assertEquals(-1, cube.getNeighbour(5).getIndexOf(-1));

		// 4 by 4 cells split into two triangles each give 32 triangles.
		PgElementSet plane = grid(4, 4, true);
		ws = new PwCleanMesh();
		ws.setGeometry(plane);
		ws.reset();
		d = open(ws);
		press(d, 54057);
		// Four flat interior vertices are seeds; their stars of six triangles become hexagons.
		assertEquals(4, numTagged(plane, 1));
		press(d, 54058);
		// Each seed's six triangles become one hexagon, a net loss of 5 elements per seed: 32 - 20
		// = 12. Mixed triangles and hexagons then leave no common element size, which is reported
		// as -1.
		assertEquals(32-4*5, plane.getNumElements());
		assertEquals(-1, plane.getDimOfElements());
		double area = 0.;
		for (int i=0; i<plane.getNumElements(); i++)
			area += plane.getAreaOfElement(i);
		// Merging keeps the 4 by 4 square covered, so the total area stays 16.
		assertEquals(16., area, 1e-12);
	}
	@Test public void distanceFieldShowsTheAbsoluteValue() {
		PwCleanMesh ws = new PwCleanMesh();
		ws.setGeometry(grid(4, 4, true));
		ws.reset();
		PjWorkshop_Dialog d = open(ws);
		// 0.01 percent of the diameter sqrt(32) is shown when the distance becomes absolute.
		check(find(d, PwCleanMesh_IP.class, new ArrayList<>()).get(0).m_cAbsolute, true);
		// The grid spans 4 by 4, so its diameter is sqrt(32), about 5.657, and 1e-4 of it is about
		// 5.657e-4.
		assertEquals(1e-4*Math.sqrt(32), Double.parseDouble(after(d, PsConfig.getMessage(54054), TextField.class).getText()), 1e-15);
	}
	@Test public void okClearsMarksOfFlatRegions() {
		PgElementSet plane = grid(4, 4, true);
		PwCleanMesh ws = new PwCleanMesh();
		ws.setGeometry(plane);
		ws.reset();
		PjWorkshop_Dialog d = open(ws);
		press(d, 54057);
		press(d, 58098);
		// Removing degenerate elements, as the menu does, keeps the triangles that were marked.
		PuCleanMesh.removeDegenerateElements(plane);
		assertEquals(32, plane.getNumElements());
	}
	@Test public void cleanMeshCalls() {
		// A flipped element of a grid is turned back.
		PgElementSet g = grid(3, 3, false);
		// Element 4 of grid(3, 3, false) is {5, 6, 10, 9}, and this sets it in reverse order.
		g.setElement(4, 5, 9, 10, 6);
		g.makeNeighbour();
		PwCleanMesh.orientate(g);
		assertArrayEquals(new int[] {5, 6, 10, 9}, g.getElement(4).m_data);
		for (int i=0; i<9; i++)
			assertEquals(1., g.getElementNormal(i).m_data[2], 1e-12);
		assertTrue(PwCleanMesh.hasPlanarElements(g, 0.05));
		assertFalse(PwCleanMesh.isDegenerated(g));
		// The boundary and the two interior lines in each direction; each edge gets three new vertices.
		PwBoundary.makeBoundary(g);
		// The boundary plus two interior lines in each direction gives 5 polygons.
		assertEquals(5, PwCleanMesh.getParameterLines(g).getNumPolygons());
		PwCleanMesh.refineParameterLines(g, 2);
		// The 3 by 3 grid has 24 edges, 12 horizontal and 12 vertical, and each gains three
		// vertices, so 16 + 72 = 88.
		assertEquals(16+24*3, g.getNumVertices());
		// Element 4 now holds its 4 corners and 3 new vertices on each of its 4 edges, so 16.
		assertEquals(16, g.getElement(4).getSize());
		// The 12 boundary edges give 4 segments each, 48 vertices, plus the repeated first vertex.
		assertEquals(12*4+1, g.getBoundaries()[0].getNumVertices());
		// Raising vertex 6, an interior corner, bends the four quads around it out of plane by
		// more than 0.05.
		g.getVertex(6).m_data[2] = 0.5;
		assertFalse(PwCleanMesh.hasPlanarElements(g, 0.05));

		// Two disjoint squares are two components.
		PgElementSet sq = mesh(new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}, {2, 0, 0}, {3, 0, 0}, {3, 1, 0}, {2, 1, 0}},
			new int[][] {{0, 1, 2, 3}, {4, 5, 6, 7}});
		PgElementSet[] comp = PwCleanMesh.splitIntoComponents(sq);
		assertEquals(2, comp.length);
		assertEquals(4, comp[1].getNumVertices());
		// The second square's boundary is closed, so its 4 vertices are listed with the first
		// repeated.
		assertEquals(5, comp[1].getBoundaries()[0].getNumVertices());
		// Two triangles meeting at a vertex get a vertex each; an element given twice is removed once.
		PgElementSet bow = mesh(new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {-1, 0, 0}, {-1, -1, 0}},
			new int[][] {{0, 1, 2}, {0, 3, 4}, {2, 1, 0}});
		PwCleanMesh.identifyEqualElements(bow);
		assertEquals(2, bow.getNumElements());
		PwCleanMesh.makeManifold(bow);
		// Vertex 0 joins the two triangles only at a point, so it is split in two: 5 vertices plus
		// 1.
		assertEquals(6, bow.getNumVertices());
		// The entries sum to 5 whichever triangle keeps vertex 0 and whichever gets the new vertex
		// 5, because the check does not depend on that order.
		assertEquals(5, bow.getElement(0).getEntry(0)+bow.getElement(1).getEntry(0));
		// A collapsed edge is degenerate; marks are removed.
		bow.getVertex(2).m_data[0] = 1.;
		bow.getVertex(2).m_data[1] = 0.;
		assertTrue(PwCleanMesh.isDegenerated(bow));
		bow.setTagVertex(1, 1);
		PwCleanMesh.removeMarks(bow);
		assertEquals(0, numTagged(bow, 1));
	}
	@Test public void mendedReadings() {
		// hasPlanarElements tests the last vertex of a quad too.
		assertFalse(PwCleanMesh.hasPlanarElements(mesh(new double[][] {{0, 0, 0}, {10, 0, 0}, {10, 1, 0}, {0, 1, 0.2}},
			new int[][] {{0, 1, 2, 3}}), 0.05));
		// markVertices tags both vertices of a pair.
		PgElementSet g = mesh(new double[][] {{0.005, 0, 0.008}, {0, 0, 0}, {1, 1, 1}}, new int[][] {{0, 1, 2}});
		PwCleanMesh.markVertices(g, 0.01);
		assertEquals(2, numTagged(g, 1));
		// The vertex 7 on vertex 0 is replaced in both triangles of its star.
		double[][] v = new double[8][];
		int[][] e = new int[7][];
		for (int k=0; k<6; k++) {
			v[k+1] = new double[] {Math.cos(k*Math.PI/3), Math.sin(k*Math.PI/3), 0};
			e[k] = new int[] {0, k+1, k+2};
		}
		v[0] = v[7] = new double[3];
		// Vertex 7 sits at the origin like vertex 0, so e[5] and e[6] both use the coordinates of
		// the origin twice.
		e[5] = new int[] {0, 6, 7};
		e[6] = new int[] {7, 1, 0};
		g = mesh(v, e);
		PwCleanMesh.identifyNeighbouredVertices(g);
		// Merging 7 into 0 turns e[5] into {0, 6, 0} and e[6] into {0, 1, 0}. Both are dropped,
		// leaving 8-1 vertices and 7-2 elements.
		assertEquals(7, g.getNumVertices());
		assertEquals(5, g.getNumElements());
		// Cutting a grid along its middle row, with a flipped element at the end of the cut.
		g = grid(3, 3, false);
		// Element 2 was {2, 3, 7, 6}, and this sets it in reverse order.
		g.setElement(2, 2, 6, 7, 3);
		g.makeNeighbour();
		PgPolygonSet cut = new PgPolygonSet(3);
		cut.setNumPolygons(1);
		// The cut runs along the row y=1, vertices 4 to 7.
		cut.setPolygon(0, new PiVector(4, 5, 6, 7));
		PwCleanMesh.cutAlongPolygonSet(g, cut);
		// The 4 vertices on the cut are doubled, 16 + 4, and the grid falls into two components.
		assertEquals(20, g.getNumVertices());
		assertEquals(2, PwCleanMesh.splitIntoComponents(g).length);
		// An element taken from a queue of one is no longer in it.
		PuPriorityQueue q = new PuPriorityQueue(3);
		q.enqueue(2, 1.);
		assertEquals(2, q.extractMin());
		q.enqueue(1, 0.5);
		assertFalse(q.isElement(2));
	}
	@Test public void parameterLinesOfALoadedGrid() throws Exception {
		// A grid of 4 x 4 quads read from an OFF file holds its boundary: it comes first, closed.
		StringBuilder off = new StringBuilder("OFF\n25 16 0\n");
		for (int i=0; i<25; i++)
			off.append(i%5+" "+i/5+" 0\n");
		for (int a=0; a<19; a++)
			if (a%5 < 4)
				off.append("4 "+a+" "+(a+1)+" "+(a+6)+" "+(a+5)+"\n");
		java.io.File f = java.io.File.createTempFile("grid", ".off");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), off.toString().getBytes("US-ASCII"));
		PgElementSet g = (PgElementSet)new jv.loader.PgLoader().loadGeometry(f.getPath())[0];
		PgPolygonSet lines = PwCleanMesh.getParameterLines(g);
		assertEquals(7, lines.getNumPolygons());
		// The closed boundary has 16 vertices plus the repeated first one; the 6 remaining
		// polygons are the three interior lines in each direction, 5 vertices each.
		assertEquals(17, lines.getPolygon(0).getSize());
		for (int i=1; i<7; i++)
			assertEquals(5, lines.getPolygon(i).getSize());
	}
}
