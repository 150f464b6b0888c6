/*
 * Builds a graph over a default parametric surface with a scalar field of 0.01 per vertex index.
 * It checks the graph's fourth coordinate, the scale and offset typed in the control panel, and
 * the normal-variation display. It also checks that copying the graph leaves the field and domain
 * unchanged.
 */
package jvx.surface;

import static jvx.geom.PgPointSet_MenuTest.check;
import static jvx.geom.PwCleanMeshTest.type;
import static org.junit.Assert.*;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.vecmath.PdVector;

/** Job 3: the graph of a scalar field over a surface, its scale and offset sliders and normal variation. */
public class PgGraphTest {
	@Test public void graphOfScalarField() {
		PgParmSurface domain = new PgParmSurface();
		PgElementSet field = new PgElementSet(1);
		field.setNumVertices(domain.getNumVertices());
		for (int i=0; i<field.getNumVertices(); i++)
			field.getVertex(i).m_data[0] = 0.01*i;
		PgGraph graph = new PgGraph(4);
		graph.setSurfaces(domain, field);
		graph.update(field);
		assertEquals(361, graph.getNumElements());
		PdVector w = graph.getVertex(30), d = domain.getVertex(30);
		assertEquals(d.m_data[2], w.m_data[2], 1e-12);
		// The graph has 4 coordinates: the first three follow the domain and the fourth is the
		// field value.
		assertEquals(0.3, w.m_data[3], 1e-12);

		PgGraph_CP cp = (PgGraph_CP)graph.newInspector("_CP");
		type(cp, PsConfig.getMessage(54225), "2");
		type(cp, PsConfig.getMessage(54009), "1");
		// Scale 2 and offset 1 give 2*0.3+1 = 1.6, the distance along the normal checked below.
		assertEquals(2*0.3+1, graph.getVertex(30).m_data[3], 1e-12);

		check(cp.m_cAsNormalVar, true);
		assertTrue(graph.isShowingAsNormalVariation());
		PdVector n = domain.getVertexNormals()[30];
		for (int j=0; j<3; j++)
			assertEquals(d.m_data[j]+1.6*n.m_data[j], graph.getVertex(30).m_data[j], 1e-12);

		// A copy reads the field and the domain back from the graph; both keep their values.
		PdVector d0 = PdVector.copyNew(d);
		// The new copy is dropped; only its effects on graph, field and domain are tested.
		new PgGraph(4).copy(graph);
		graph.update(field);
		assertEquals(0.3, field.getVertex(30).m_data[0], 1e-12);
		for (int j=0; j<3; j++)
			assertEquals(d0.m_data[j], d.m_data[j], 1e-12);
		assertEquals(2*0.3+1, graph.getVertex(30).m_data[3], 1e-12);
	}
}
