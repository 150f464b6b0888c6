/*
 * Creates textures on meshes as the element set menu does. A distance texture and a patch texture
 * come from static calls on grids. The burn workshop, opened on a cube with a viewer, lays out a
 * texture atlas and paints element or vertex colours into it.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 5: distance, patch and burnt textures, made as the element set menu makes them. */
public class PwTextureTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test public void dijkstraAndPatchTexture() {
		// On a grid of 4x4 squares the distance from vertex 0 at (0,0) is the number of edges of
		// a shortest path, along the diagonals too: max(x, y).
		PgElementSet g = PwCleanMeshTest.grid(4, 4, true);
		PwTexture.makeDijkstraTexture(g);
		for (int i=0; i<25; i++)
			assertEquals(.5*Math.max(i%5, i/5), g.getVertexTexture(i).m_data[0], 0.);
		assertEquals(2, ((BufferedImage)g.getTextureImage()).getWidth());

		PgElementSet quads = PwCleanMeshTest.grid(3, 2, false);
		// 3x2 quads, each of which must be mapped to the full unit square, corner by corner in
		// element order.
		PwTexture.makePatchTexture(quads);
		double[][] square = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		for (PdVector[] t : quads.getElementTextures())
			for (int k=0; k<4; k++)
				assertArrayEquals(square[k], t[k].m_data, 0.);
	}
	@Test public void burnCube() {
		PgElementSet cube = PwCleanMeshTest.cube(false);
		// Element colours must exist before one colour per face is stored below.
		cube.assureElementColors();
		Color[] color = {Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.magenta};
		for (int e=0; e<6; e++)
			cube.getElementColors()[e] = color[e];
		PvViewer viewer = new PvViewer(new String[0]);
		viewer.addGeometry(cube);
		PwTexture burn = new PwTexture();
		burn.setGeometry(cube);
		burn.setDisplay(viewer.getDisplay());
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(burn);
		// The atlas size and the texture coordinates are checked after this press, the pixels only
		// after the next one.
		press(dlg, 54381);
		// Six cells of 16 pixels, three in a row; each face spans its cell.
		BufferedImage image = (BufferedImage)cube.getTextureImage();
		assertEquals(3*16, image.getWidth());
		assertEquals(2*16, image.getHeight());
		// Face 5 sits in the cell at column 5%3 = 2 and row 5/3 = 1, so its first corner is at
		// (2/3, 1/2) and its third at (1, 1).
		assertArrayEquals(new double[] {2./3., 0.5}, cube.getElementTextures()[5][0].m_data, 1e-12);
		assertArrayEquals(new double[] {1., 1.}, cube.getElementTextures()[5][2].m_data, 1e-12);
		press(dlg, 54382);
		// Face e fills the 16x16 cell starting at pixel column e%3·16 and row e/3·16; face 4
		// starts at (16, 16).
		for (int e=0; e<6; e++)
			for (int j=0; j<16; j++)
				for (int i=0; i<16; i++)
					assertEquals(color[e].getRGB(), image.getRGB(e%3*16+i, e/3*16+j));
		// Without element colours the vertex colours are blended: face 0 runs from the blue
		// vertex 0 at its first corner to the red vertex 2 at its third.
		cube.setElementColors(null);
		cube.setVertexColors(new Color[] {Color.blue, Color.red, Color.red, Color.red, Color.red, Color.red, Color.red, Color.red});
		// The image fetched earlier is read again, so this press must repaint that same image.
		press(dlg, 54382);
		// Pixel (0, 0) is at face 0's first corner and (15, 15) at its third, hence nearly pure
		// blue and nearly pure red.
		assertTrue(new Color(image.getRGB(0, 0)).getBlue() > 240);
		assertTrue(new Color(image.getRGB(15, 15)).getRed() > 240);
	}
}
