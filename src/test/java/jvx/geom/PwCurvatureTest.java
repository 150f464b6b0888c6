/*
 * Checks PwCurvature on a cube and a small triangulated grid. It checks the total and per vertex
 * Gauss curvature, the mean curvature vector, curvature colors, principal directions built from
 * normals weighted by angle or area, and principal directions from edge curvature. The last part
 * renders those vector fields off screen and counts the non-white pixels before and after the
 * fields are removed.
 */
package jvx.geom;

import static jvx.geom.PwCleanMeshTest.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/** Job 5: the curvature calls of the element set menu on small meshes. */
public class PwCurvatureTest {
	/** Count the pixels of a display that are not white. */
	static int numDrawn(PvDisplay disp) {
		// This assumes the display image is a BufferedImage.
		BufferedImage img = (BufferedImage)disp.getImage();
		int n = 0;
		for (int x=0; x<img.getWidth(); x++)
			for (int y=0; y<img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff)
					n++;
		return n;
	}
	@Test public void gaussAndMeanCurvature() {
		PdVector k = new PdVector();
		// Each cube corner meets three right angles, a defect of 2*pi - 3*pi/2 = pi/2, and 8
		// corners give 4*pi.
		assertEquals(4*Math.PI, PwCurvature.getGaussCurvature(cube(false), k), 1e-12);
		assertEquals(Math.PI/2, k.m_data[0], 1e-12);
		// A reused vector of the right size is filled anew.
		assertEquals(4*Math.PI, PwCurvature.getGaussCurvature(cube(false), k), 1e-12);
		assertEquals(Math.PI/2, k.m_data[0], 1e-12);

		PgElementSet g = grid(2, 2, true);
		PwCurvature.getMeanCurvature(g);
		// Vertex 4 is the interior vertex of the flat 3 by 3 vertex grid, so its mean curvature
		// vector is zero.
		assertEquals(0., g.getVertexNormal(4).length(), 1e-12);
		// Lift the interior vertex: its mean curvature vector is vertical.
		g.getVertex(4).m_data[2] = 0.5;
		PwCurvature.getMeanCurvature(g);
		PdVector h = g.getVertexNormal(4);
		assertEquals(0., Math.hypot(h.m_data[0], h.m_data[1]), 1e-12);
		// The scalar overload's entry for vertex 4 equals the length of the vertex normal set by
		// the vector call.
		assertEquals(h.length(), PwCurvature.getMeanCurvature(g, new PdVector()).m_data[4], 1e-12);

		PwCurvature.makeColorFromGaussCurvature(g);
		// The flat boundary has the least curvature, hue 0, the lifted vertex the most.
		assertEquals(PdColor.hsv2rgb(0, 255, 255), g.getVertexColor(0));
		assertNotEquals(g.getVertexColor(0), g.getVertexColor(4));
		assertNotNull(g.getElementColors());
	}
	@Test public void principalCurvature() {
		PgElementSet g = grid(2, 2, true);
		PwCurvature.getPrincipalCurvatureAngle(g);
		PwCurvature.getPrincipalCurvatureArea(g);
		assertEquals(6, g.getNumVectorFields());
		// The normals around the interior vertex of a plane give one eigenvector along z, weighted
		// by the squares of the angles, or of the areas, at the vertex.
		assertEquals(3*Math.PI*Math.PI/4, g.getVectorField(0).getVector(4).m_data[2], 1e-12);
		// Each of the six triangles has area 0.5, so the weight is 6 * 0.25 = 1.5.
		assertEquals(6*0.5*0.5, g.getVectorField(3).getVector(4).m_data[2], 1e-12);
		// All the normals are parallel, so only the first eigenvector is nonzero.
		assertEquals(0., g.getVectorField(4).getVector(4).length(), 1e-12);
		// A missing or wrongly sized destination is allocated with vectors.
		assertEquals(6., PwCurvature.getPrincipalCurvature(g, null)[0][4].m_data[2], 1e-12);
		assertEquals(3*Math.PI*Math.PI/4, PwCurvature.getPrincipalCurvatureAngle(g, new PdVector[3][1])[0][4].m_data[2], 1e-12);
		assertEquals(6*0.5*0.5, PwCurvature.getPrincipalCurvatureArea(g, new PdVector[2][])[0][4].m_data[2], 1e-12);

		g = grid(2, 2, true);
		g.getVertex(4).m_data[2] = 0.5;
		// The lifted vertex 4 gives edge curvatures from which two principal direction fields are
		// built.
		PwCurvature.getPrincipalCurvatureFromEdgeCurvature(g);
		assertEquals(2, g.getNumVectorFields());
		PdVector u = g.getVectorField(0).getVector(4), v = g.getVectorField(1).getVector(4);
		assertTrue(u.length() > v.length() && v.length() > 0.);
		assertEquals(0., u.dot(v), 1e-12);
		// The directions are orthogonal and horizontal, and u is the longer one.
		assertEquals(0., u.m_data[2], 1e-12);

		// The display draws the vectors as lines.
		g.showElements(false);
		g.showEdges(false);
		PvDisplay disp = new PvDisplay();
		disp.setSize(200, 200);
		disp.addGeometry(g);
		disp.fit();
		assertTrue(numDrawn(disp) > 0);
		g.removeVectorField(g.getVectorField(1));
		g.removeVectorField(g.getVectorField(0));
		assertEquals(0, numDrawn(disp));
	}
}
