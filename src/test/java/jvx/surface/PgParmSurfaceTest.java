/*
 * Starts a parametric surface in the viewer and checks its default 20 by 20 grid with u over [-5,
 * 5]. It then edits the third coordinate function and the discretisation through the control
 * panel, and finally builds uv texture coordinates.
 */
package jvx.surface;

import static jvx.geom.PwCleanMeshTest.type;
import static jvx.surface.PgGenusSurfaceTest.slide;
import static org.junit.Assert.*;

import java.awt.Frame;

import org.junit.After;
import org.junit.Test;

import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/** Jobs 2 and 4: the parametric surface, its function and domain panels, and its uv texture. */
public class PgParmSurfaceTest {
	@After public void close() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}
	@Test public void functionAndDomainPanels() {
		PvViewer viewer = new PvViewer(new String[] {"jvx.surface.PgParmSurface"});
		PgParmSurface s = (PgParmSurface)viewer.getDisplay().getSelectedGeometry();
		assertEquals(400, s.getNumVertices());
		assertEquals(361, s.getNumElements());
		PdVector v = s.getVertex(21);
		// Vertex 21 = 1*20+1 has u = -5 + 10/19, one step of 10/19 over [-5, 5].
		assertEquals(-5.+10./19, v.m_data[0], 1e-12);
		assertEquals(Math.sin(v.m_data[0])*Math.cos(v.m_data[1]), v.m_data[2], 1e-12);
		PgParmSurface_CP cp = (PgParmSurface_CP)s.newInspector("_CP");

		String f3 = PsConfig.getMessage(51074)+" 3";
		type(cp, f3, "u*v");
		assertEquals(v.m_data[0]*v.m_data[1], s.getVertex(21).m_data[2], 1e-12);
		// An unbalanced expression is refused, and the stored expression and the vertices stay as
		// they were.
		type(cp, f3, "u*(v");
		assertEquals("u*v", s.m_function.getExpression(2));
		assertEquals(v.m_data[0]*v.m_data[1], s.getVertex(21).m_data[2], 1e-12);

		slide(cp, PsConfig.getMessage(54289), 10);
		// 10 points one way and 20 the other give 10*20 = 200 vertices and 9*19 = 171 elements.
		assertEquals(200, s.getNumVertices());
		assertEquals(171, s.getNumElements());
		type(cp, PsConfig.getMessage(54001)+" u", "1");
		// Typing 1 as the u bound puts the last vertex at u = 1.
		assertEquals(1., s.getVertex(199).m_data[0], 1e-12);
	}
	@Test public void textureFromUV() {
		PgParmSurface s = new PgParmSurface();
		assertTrue(s.makeVertexTextureFromUV());
		PdVector[] t = s.getVertexTextures();
		assertEquals(400, t.length);
		// Vertex 3*20+7 = 67 gets texture (3/19, 7/19), so each texture coordinate runs from 0 to
		// 1 in 19 steps.
		assertEquals(3./19, t[3*20+7].m_data[0], 1e-12);
		assertEquals(7./19, t[3*20+7].m_data[1], 1e-12);
	}
}
