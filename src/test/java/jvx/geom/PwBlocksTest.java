/*
 * Runs the construction blocks workshop on a 1 x 2 x 3 box of six quads. The three integer fields
 * are set to 2, 3 and 4 and a button builds the blocks, after which the test checks the element
 * and component counts, the bounds and one face's area. A second button restores the original box.
 */
package jvx.geom;

import static org.junit.Assert.*;
import static jvx.geom.PgPointSet_MenuTest.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.number.PuInteger_IP;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Job 4: the construction blocks workshop, opened as PgElementSet_Menu's case 43 does. */
public class PwBlocksTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test public void blocksOfCube() {
		PgElementSet cube = new PgElementSet(3);
		cube.setNumVertices(8);
		// Bit 0 of c sets x to 0 or 1, bit 1 sets y to 0 or 2, bit 2 sets z to 0 or 3.
		for (int c=0; c<8; c++) cube.setVertex(c, new PdVector(c&1, 2*(c>>1&1), 3*(c>>2&1)));
		cube.setNumElements(6);
		cube.setElement(0, 0, 2, 3, 1);
		cube.setElement(1, 4, 5, 7, 6);
		cube.setElement(2, 0, 1, 5, 4);
		cube.setElement(3, 2, 6, 7, 3);
		cube.setElement(4, 0, 4, 6, 2);
		cube.setElement(5, 1, 3, 7, 5);
		// The cube is shown in a viewer before the workshop is set up.
		new PvViewer(new String[0]).addGeometry(cube);
		PwBlocks blocks = new PwBlocks();
		blocks.setGeometry(cube);
		blocks.reset();
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(blocks);
		List<PuInteger_IP> discr = find(dlg, PuInteger_IP.class, new ArrayList<>());
		for (int i=0; i<3; i++)
			type(discr.get(i), i+2);
		press(dlg, 54044);
		// 2*3*4 = 24 blocks of 6 faces each give 144 faces in 24 components.
		assertEquals(144, cube.getNumElements());
		assertEquals(24, PwCleanMesh.splitIntoComponents(cube).length);
		PdVector[] bnd = cube.getAmbientBounds();
		assertArrayEquals(new double[] {0, 0, 0}, bnd[0].m_data, 0);
		assertArrayEquals(new double[] {1, 2, 3}, bnd[1].m_data, 1e-12);
		// One block spans 1/2 x 2/3 x 3/4.
		PdVector[] corner = cube.getElementVertices(0);
		// Block sides are 1/2, 2/3 and 3/4; the first face is an x-y face of area 1/2*2/3.
		assertEquals(0.5*2/3., PdVector.area(corner), 1e-12);
		press(dlg, 58099);
		// Pressing 58099 brings back the six faces and eight corners.
		assertEquals(6, cube.getNumElements());
		assertEquals(8, cube.getNumVertices());
		assertArrayEquals(new double[] {1, 2, 3}, cube.getVertex(7).m_data, 0);
	}
}
