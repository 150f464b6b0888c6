/*
 * Computes rotation and divergence of the rotation field on a disc with the workshop. Vertex
 * rotation, edge rotation and vertex divergence are each picked by a checkbox and computed by one
 * button, and the scalar values, the edge index table and the texture colours are checked.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jvx.project.PjWorkshop_Dialog;

/** Job 3: rotation and divergence of a vector field, opened as the element set menu opens the workshop. */
public class PwRotDivTest {
	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/**
	 * Make a disc about the origin: a centre and rings of 12 vertices at the radii 1, 2, 3, each
	 * ring turned by 0.2 against the one inside, joined by triangles; the rotation field (-y, x)
	 * is taken at the centre of each triangle.
	 */
	static PgElementSet disc() {
		// 1 centre + 3 rings of 12 = 37 vertices; 12 fan triangles + 2 bands of 24 = 60 elements.
		double[][] v = new double[37][];
		int[][] e = new int[12*5][];
		v[0] = new double[3];
		for (int i=0; i<3; i++)
			for (int j=0; j<12; j++) {
				// Each ring is turned by a further 0.2, so no edge lies along a ray from the
				// centre.
				double a = Math.PI*j/6+0.2*i;
				v[1+12*i+j] = new double[] {(i+1)*Math.cos(a), (i+1)*Math.sin(a), 0};
			}
		for (int j=0; j<12; j++) {
			e[j] = new int[] {0, 1+j, 1+(j+1)%12};
			for (int i=0; i<2; i++) {
				// a and a1 are neighbours on ring i, and b and b1 the matching vertices on ring
				// i+1. Each quad between the rings is split along a-b1.
				int a = 1+12*i+j, b = a+12, b1 = 13+12*i+(j+1)%12, a1 = b1-12;
				e[12+24*i+2*j] = new int[] {a, b, b1};
				e[13+24*i+2*j] = new int[] {a, b1, a1};
			}
		}
		PgElementSet g = PwCleanMeshTest.mesh(v, e);
		// The second argument 1 puts the vectors at the elements, one per triangle.
		PgVectorField vf = new PgVectorField(3, 1);
		vf.setGeometry(g);
		for (int k=0; k<g.getNumElements(); k++) {
			PdVector[] p = g.getElementVertices(k);
			double x = (p[0].m_data[0]+p[1].m_data[0]+p[2].m_data[0])/3, y = (p[0].m_data[1]+p[1].m_data[1]+p[2].m_data[1])/3;
			vf.setVector(k, new PdVector(-y, x, 0));
		}
		g.addVectorField(vf);
		return g;
	}

	@Test public void rotationFieldOfDisc() {
		PgElementSet g = disc();
		PwRotDiv rotDiv = new PwRotDiv();
		rotDiv.setGeometry(g);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(rotDiv);
		PwRotDiv_IP ip = find(dlg, PwRotDiv_IP.class, new ArrayList<>()).get(0);
		// Vertex rotation: 2 at the centre and the inner rings, that is, at the inner vertices.
		press(dlg, 54327);
		// The field (-y, x) has rotation 2 everywhere. Indices 0 to 24 are the centre and the two
		// inner rings, and the outer ring lies on the boundary.
		for (int i=0; i<25; i++)
			assertEquals(2., rotDiv.getScalar().m_data[i], 1e-9);
		// The texture: the first triangle, at the centre, is coloured as 2 throughout.
		BufferedImage image = (BufferedImage)g.getTextureImage();
		// Both pixels lie in the cell of triangle 0 at the centre, which is coloured as the value
		// 2.
		assertEquals(rotDiv.getColor(2.).getRGB(), image.getRGB(2, 2));
		assertEquals(rotDiv.getColor(2.).getRGB(), image.getRGB(10, 4));
		assertEquals(3, g.getElementTextures()[0].length);
		// Edge rotation: 2 at each inner edge, whose two triangles are both in the disc.
		check(ip.m_cMethod[1], true);
		press(dlg, 54327);
		// Euler's formula for a disc, 37 - E + 60 = 1, gives E = 96 edges.
		assertEquals(96, rotDiv.getScalar().getSize());
		int numInner = 0;
		for (int e=0; e<g.getNumElements(); e++)
			for (int k=0; k<3; k++)
				if (g.getNeighbour(e).m_data[k] >= 0) {
					assertEquals(2., rotDiv.getScalar().m_data[rotDiv.m_edge[e][k]], 1e-9);
					numInner++;
				}
		// The 12 outer edges have no neighbour, and each of the 84 inner edges is seen from both
		// of its triangles, 2*84 = 168.
		assertEquals(2*(96-12), numInner);
		// Vertex divergence: 0 at the inner vertices.
		check(ip.m_cMethod[2], true);
		press(dlg, 54327);
		// The field (-y, x) has divergence 0.
		for (int i=0; i<25; i++)
			assertEquals(0., rotDiv.getScalar().m_data[i], 1e-9);
	}
}
