/*
 * Runs line integral convolution on a grid carrying a field and checks the texture it writes: its
 * size, one texture per element, and that pixel values vary far less along the field than across
 * it.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jvx.project.PjWorkshop_Dialog;

/** Job 4: line integral convolution, opened as the element set menu opens it. */
public class PwLICTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test public void constantFieldOnSquare() {
		PgElementSet g = PgElementSet_MenuTest.withField(PwCleanMeshTest.grid(4, 4, true));
		PwLIC lic = new PwLIC();
		lic.setGeometry(g);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(lic);
		press(dlg, 54100);
		BufferedImage image = (BufferedImage)g.getTextureImage();
		// 32 triangles in cells of 16 pixels, 6 in a row.
		assertEquals(6*16, image.getWidth());
		assertEquals(6*16, image.getHeight());
		assertEquals(32, g.getElementTextures().length);
		// The triangles 10, 12, 18 and 20 at the inner squares have the corners (i,j), (i+1,j),
		// (i+1,j+1) at (0,0), (1,0), (0,1) of their cells, so the field runs along the rows of the
		// cells. Mean differences of neighbouring pixels inside these triangles, along the rows and
		// across them:
		double along = 0., across = 0.;
		int num = 0;
		for (int e : new int[] {10, 12, 18, 20})
			for (int j=0; j<14; j++)
				for (int i=0; i+j<14; i++) {
					// Element e has its cell at column e%6 and row e/6; element 10 starts at pixel
					// (64, 16). The mask 255 keeps the lowest colour byte. Keeping i+j < 14 stays
					// inside the triangle and leaves room for x+1 and y+1.
					int x = e%6*16+i, y = e/6*16+j, p = image.getRGB(x, y) & 255;
					along += Math.abs(p-(image.getRGB(x+1, y) & 255));
					across += Math.abs(p-(image.getRGB(x, y+1) & 255));
					num++;
				}
		along /= num;
		across /= num;
		// The field runs along the rows, so the texture must change at most half as much along
		// them as across them.
		assertTrue(along+" "+across, 2*along < across);
	}
}
