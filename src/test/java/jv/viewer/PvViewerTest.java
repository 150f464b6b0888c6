/*
 * Drives the viewer end to end on small model texts written into a temporary folder: starting with
 * file arguments, opening more files, rejecting broken ones, saving and reloading in several
 * formats, and reading colours. The last test checks that menu labels and panel titles are not
 * bare numbers. Every test that builds a viewer keeps it in m_viewer so close can dispose its
 * frame.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;

/** The jobs of the start: reading OFF, STL and VRML models into the viewer and writing them. */
public class PvViewerTest {
	/**
	 * A cube in OFF: header of 8 vertices, 6 faces, 12 edges; each face line gives 4 corner
	 * indices and an r g b colour.
	 */
	public static final String CUBE = "OFF\n8 6 12\n-1 -1 -1\n1 -1 -1\n1 1 -1\n-1 1 -1\n-1 -1 1\n1 -1 1\n1 1 1\n-1 1 1\n"
		+"4 0 3 2 1 1 0 0\n4 4 5 6 7 0 1 0\n4 0 1 5 4 0 0 1\n4 2 3 7 6 1 1 0\n4 1 2 6 5 1 0 1\n4 0 4 7 3 0 1 1\n";
	/**
	 * Two STL triangles sharing the corners (0,0,0) and (1,1,0); startShowsModels expects them to
	 * load as 4 vertices, not 6.
	 */
	static final String STL = "solid tri\nfacet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex 1 0 0\nvertex 1 1 0\nendloop\nendfacet\n"
		+"facet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex 1 1 0\nvertex 0 1 0\nendloop\nendfacet\nendsolid tri\n";
	/**
	 * A face set and a line set in one group; each shape loads as a geometry of its own.
	 */
	static final String WRL = "#VRML V2.0 utf8\nGroup { children [\n"
		+"Shape { geometry DEF face IndexedFaceSet { coord Coordinate { point [ 0 0 0, 1 0 0, 1 1 0, 0 1 0 ] } coordIndex [ 0 1 2 3 -1 ] } }\n"
		+"Shape { geometry DEF line IndexedLineSet { coord Coordinate { point [ 0 0 1, 1 1 1 ] } coordIndex [ 0 1 -1 ] } }\n] }\n";
	/**
	 * A fresh folder per test, removed by the rule afterwards.
	 */
	@Rule public TemporaryFolder m_dir = new TemporaryFolder();
	PvViewer m_viewer;

	/**
	 * Writes the text as ASCII into the folder and returns the path that viewer and loader take.
	 */
	String file(String name, String text) throws Exception {
		File f = new File(m_dir.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("US-ASCII"));
		return f.getPath();
	}
	/**
	 * Tests without a viewer leave m_viewer null.
	 */
	@After public void close() {
		if (m_viewer != null) m_viewer.getFrame().dispose();
	}
	@Test public void startShowsModels() throws Exception {
		m_viewer = new PvViewer(new String[] {file("cube.off", CUBE), file("tri.stl", STL), file("scene.wrl", WRL)});
		// One geometry from OFF, one from STL and two from VRML make four.
		assertEquals(4, m_viewer.getDisplay().getGeometries().length);
		assertTrue(m_viewer.getFrame().getTitle().endsWith(m_viewer.getDisplay().getSelectedGeometry().getName()));
		// Index 1 is the STL model, so geometries keep the order of the arguments.
		PgElementSet tri = (PgElementSet)m_viewer.getDisplay().getGeometries()[1];
		assertEquals(4, tri.getNumVertices());
		assertEquals(2, tri.getNumElements());
		assertEquals(3, tri.getDimOfElements());
		// The OFF cube keeps its quads, elements of dimension 4, while STL gives triangles.
		assertEquals(4, ((PgElementSet)m_viewer.getDisplay().getGeometries()[0]).getDimOfElements());
	}
	@Test public void openAddsModel() throws Exception {
		m_viewer = new PvViewer(new String[] {file("cube.off", CUBE)});
		PgGeometry[] geoms = m_viewer.open(file("tri.stl", STL));
		assertEquals(2, m_viewer.getDisplay().getGeometries().length);
		// open returns the new geometries and selects the first.
		assertSame(geoms[0], m_viewer.getDisplay().getSelectedGeometry());
		// tri is both the file's base name and the solid's name.
		assertEquals("jvx: tri", m_viewer.getFrame().getTitle());
	}
	@Test public void badFilesGiveNoGeometry() throws Exception {
		m_viewer = new PvViewer(new String[0]);
		// An OFF without its keyword and with too few vertex lines, and an STL cut off inside a
		// vertex: open returns null for each and adds nothing.
		assertNull(m_viewer.open(file("bad.off", "8 6 12\n0 0 0\n")));
		assertNull(m_viewer.open(file("cut.stl", "solid cut\nfacet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex 1 0\n")));
		assertEquals(0, m_viewer.getDisplay().getGeometries().length);
	}
	@Test public void saveRoundTrip() throws Exception {
		PgLoader loader = new PgLoader();
		PgGeometry[] cube = loader.loadGeometry(file("cube.off", CUBE));
		// The cube is saved and reloaded in each format, zipped OFF too.
		for (String ext : new String[] {"off", "stl", "wrl", "off.zip"}) {
			String name = new File(m_dir.getRoot(), "out."+ext).getPath();
			assertTrue(ext, loader.saveGeometry(cube, name));
			// corners compares faces by coordinates, so a changed vertex numbering does not
			// matter.
			assertEquals(ext, corners((PgElementSet)cube[0]), corners((PgElementSet)loader.loadGeometry(name)[0]));
		}
	}
	@Test public void mendedReadings() throws Exception {
		PgLoader loader = new PgLoader();
		PgElementSet g = (PgElementSet)loader.loadGeometry(file("c.wrl", "#VRML V2.0 utf8\nShape { appearance Appearance { texture ImageTexture { url \"maps/x.jpg\" } }\n"
			+"geometry IndexedFaceSet { coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0 ] } color Color { color [ 1 0 0, 0 1 0, 0 0 1 ] } coordIndex [ 0 1 2 -1 ] } }\n"))[0];
		// The vertex colour is read although the shape names a texture image that is not in the
		// folder.
		assertEquals(java.awt.Color.red, g.getVertexColors()[0]);
		// A solid without a name still loads both facets.
		assertEquals(2, ((PgElementSet)loader.loadGeometry(file("anon.stl", STL.replace("solid tri", "solid")))[0]).getNumElements());
		// The last face line has no newline and no colour; the face still loads and the set gets
		// no element colours.
		assertNull(((PgElementSet)loader.loadGeometry(file("last.off", "OFF\n3 1 0\n0 0 0\n1 0 0\n0 1 0\n3 0 1 2"))[0]).getElementColors());
	}
	@Test public void colourReadings() throws Exception {
		PgLoader loader = new PgLoader();
		// OFF colours are r g b a; the alpha is neither a coordinate nor a face size, and written colours read back.
		PgElementSet off = (PgElementSet)loader.loadGeometry(file("rgba.off", "COFF\n4 2 0\n0 0 0 1 0 0 1\n1 0 0 0 1 0 1\n1 1 0 0 0 1 1\n0 1 0 1 1 0 1\n"
			+"3 0 1 2 1 0 0 1\n3 0 2 3 0 0 1 1\n"))[0];
		// Vertex 3 is 0 1 0 1 1 0 1: its y is 1, so colour values are not taken as coordinates.
		assertEquals(1., off.getVertices()[3].m_data[1], 0.);
		assertEquals(Color.green, off.getVertexColors()[1]);
		// Face 1 is 3 0 2 3 0 0 1 1: its third index is 3, so the alpha of the line before was not
		// taken as a face size.
		assertEquals(3, off.getElements()[1].m_data[2]);
		assertEquals(Color.blue, off.getElementColors()[1]);
		String out = new File(m_dir.getRoot(), "out.off").getPath();
		assertTrue(loader.saveGeometry(new PgGeometry[] {off}, out));
		// Vertex 3's colour 1 1 0 comes back as yellow after saving.
		assertEquals(Color.yellow, ((PgElementSet)loader.loadGeometry(out)[0]).getVertexColors()[3]);
		// VRML line sets: a bracketed colour index per polyline; smooth colours picked through coordIndex.
		String lines = "coord Coordinate { point [ 0 0 0, 1 0 0, 1 1 0 ] } coordIndex [ 0 1 -1, 1 2 -1 ] color Color { color ";
		PgGeometry[] wrl = loader.loadGeometry(file("lines.wrl", "#VRML V2.0 utf8\n"
			+"Shape { geometry DEF flat IndexedLineSet { "+lines+"[ 1 0 0, 0 0 1 ] } colorPerVertex FALSE colorIndex [ 1 0 ] } }\n"
			+"Shape { geometry DEF smooth IndexedLineSet { "+lines+"[ 0 0 1, 0 0 1, 1 0 0 ] } } }\n"));
		// colorIndex [1 0] gives the first polyline colour 1, blue, and the second colour 0, red.
		assertArrayEquals(new Color[] {Color.blue, Color.red}, ((PgPolygonSet)named(wrl, "flat")).getPolygonColors());
		// Without colorPerVertex FALSE the colours are per vertex: polyline 0 1 has blue at both
		// ends, polyline 1 2 the mean of blue and red, (.5, 0, .5).
		assertArrayEquals(new Color[] {Color.blue, new Color(.5f, 0f, .5f)}, ((PgPolygonSet)named(wrl, "smooth")).getPolygonColors());
		// A material colour holds in its own file only.
		String face = " geometry IndexedFaceSet { coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0 ] } coordIndex [ 0 1 2 -1 ] } }\n";
		PgElementSet green = (PgElementSet)loader.loadGeometry(file("green.wrl", "#VRML V2.0 utf8\nShape { appearance Appearance { material Material { diffuseColor 0 1 0 } }"+face))[0];
		// diffuseColor 0 1 0 becomes the global element colour.
		assertEquals(Color.green, green.getGlobalElementColor());
		// It is written before the geometry, so it reads back on it.
		String back = new File(m_dir.getRoot(), "back.wrl").getPath();
		assertTrue(loader.saveGeometry(new PgGeometry[] {green}, back));
		assertEquals(Color.green, ((PgElementSet)loader.loadGeometry(back)[0]).getGlobalElementColor());
		PgElementSet plain = (PgElementSet)loader.loadGeometry(file("plain.wrl", "#VRML V2.0 utf8\nShape {"+face))[0];
		// A shape without material keeps the default of a new set, so the green of the earlier
		// file did not carry over.
		assertEquals(new PgElementSet(3).getGlobalElementColor(), plain.getGlobalElementColor());
	}
	/** The geometry of the given name, null if none. */
	static PgGeometry named(PgGeometry[] geoms, String name) {
		// Linear search; the first geometry of that name wins.
		for (PgGeometry g : geoms)
			if (name.equals(g.getName())) return g;
		return null;
	}
	/** The corner coordinates of each element, independent of the vertex numbering. */
	public static List<String> corners(PgElementSet g) {
		List<String> list = new ArrayList<>();
		for (int i=0; i<g.getNumElements(); i++) {
			StringBuilder s = new StringBuilder();
			// Corners are joined as coordinate text in element order, so equal lists also need the
			// same element order and the same first corner.
			for (int v : g.getElements()[i].m_data) s.append(java.util.Arrays.toString(g.getVertices()[v].m_data));
			list.add(s.toString());
		}
		return list;
	}
	@Test public void menuAndPanelTitlesAreWords() {
		// A class name instead of a file makes the viewer show a new PgParmSurface.
		m_viewer = new PvViewer(new String[] {"jvx.surface.PgParmSurface"});
		java.awt.MenuBar bar = m_viewer.getFrame().getMenuBar();
		assertTrue(bar.getMenuCount() > 1);
		for (int i=0; i<bar.getMenuCount(); i++)
			assertFalse(bar.getMenu(i).getLabel(), bar.getMenu(i).getLabel().matches("[0-9]+"));
		jvx.surface.PgParmSurface s = (jvx.surface.PgParmSurface)m_viewer.getDisplay().getSelectedGeometry();
		jv.object.PsPanel cp = s.newInspector("_CP");
		// The control panel must hold exactly two titled panels, counted at any depth.
		assertEquals(2, titles(cp));
	}
	/** The number of titled panels inside a container, each title being words. */
	static int titles(java.awt.Container c) {
		int n = 0;
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof jv.object.PsPanel && ((jv.object.PsPanel)k).hasTitle()) {
				assertFalse(((jv.object.PsPanel)k).getTitle().getText().matches("[0-9]+"));
				n++;
			}
			// Recurses into every container, titled panels included, so nested titled panels count
			// too.
			if (k instanceof java.awt.Container) n += titles((java.awt.Container)k);
		}
		return n;
	}
}
