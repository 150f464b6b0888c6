/*
 * Opens the topology workshop on a torus, an octahedron, slit grids and a disc. It reads the
 * panel's seven value labels as one string and presses the cut buttons. It also calls the static
 * split along marked edges and checks the resulting components.
 */
package jvx.geom;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Label;
import java.awt.Window;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;

/** Job 1: the topology workshop and the split along marked edges, called as the element set menu calls them. */
public class PwTopologyTest {
	/**
	 * Panel of the dialog opened last; open sets it and values reads it.
	 */
	PwTopology_IP	m_ip;

	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Open the topology workshop on a geometry as the menu does. */
	PjWorkshop_Dialog open(PgElementSet g) {
		PjWorkshop topology = new PwTopology();
		topology.setGeometry(g);
		PjWorkshop_Dialog dlg = PwCleanMeshTest.open(topology);
		m_ip = find(dlg, PwTopology_IP.class, new ArrayList<>()).get(0);
		return dlg;
	}
	/** The shown vertices, edges, faces, boundaries, components, Euler characteristic and genus. */
	String values() {
		// Joins the label texts with single spaces, and the trim drops the leading one.
		String s = "";
		for (Label l : m_ip.m_lValue)
			s += " "+l.getText();
		return s.trim();
	}

	@Test public void torusSphereAndSplitGrid() {
		PjWorkshop_Dialog dlg = open(PwReebTest.torus(12, 8));
		// 12x8 torus: 96 vertices, 288 edges, 192 triangles, no boundary, one component, Euler
		// characteristic 96 - 288 + 192 = 0, genus 1.
		assertEquals("96 288 192 0 1 0 1", values());
		// Cut open into a disc: one boundary, Euler characteristic 1, genus 0.
		press(dlg, 54200);
		// Only the tail is compared, since the cut changes the vertex and edge counts while the
		// 192 faces stay.
		assertTrue(values().endsWith(" 192 1 1 1 0"));
		close();
		// Without the ends only two loops are cut, at least 8+12-1 edges, instead of all 97 edges
		// that the dual spanning tree does not cross; each cut edge becomes two.
		dlg = open(PwReebTest.torus(12, 8));
		press(dlg, 54201);
		assertTrue(values().endsWith(" 192 1 1 1 0"));
		// Edges added by the cut: the second value minus the 288 edges from before.
		int numCut = Integer.parseInt(values().split(" ")[1])-288;
		assertTrue(numCut >= 19 && numCut < 97);
		close();

		// Octahedron: a sphere.
		open(PwSmoothTest.sphere(0, 0.));
		// 6 - 12 + 8 = 2, so genus 0 and no boundary.
		assertEquals("6 12 8 0 1 2 0", values());
		close();

		// A grid of 4x4 squares with the inner vertices (1,2), (2,2), (3,2) marked: cut along the
		// two edges between them, it keeps one component and gains the slit as boundary.
		PgElementSet grid = PwCleanMeshTest.grid(4, 4, true);
		// Indices 11 to 13 are row 2, columns 1 to 3 of the 5x5 vertex grid, where index = 5y + x.
		for (int i=11; i<=13; i++)
			grid.setTagVertex(i, 1);
		PwTopology.splitAlongMarkedEdges(grid);
		open(grid);
		// Only the middle vertex 12 doubles (25 to 26) and the two slit edges double (56 to 58).
		// The slit is a second boundary, so χ = 26 - 58 + 32 = 0.
		assertEquals("26 58 32 2 1 0 0", values());
		// Cut along the column x=2 from border to border, the grid falls into its two halves.
		grid = PwCleanMeshTest.grid(4, 4, true);
		// Indices 2, 7, 12, 17, 22 form the column x = 2 from the bottom border to the top border.
		for (int i=2; i<25; i+=5)
			grid.setTagVertex(i, 1);
		PwTopology.splitAlongMarkedEdges(grid);
		PgElementSet[] half = PwCleanMesh.splitIntoComponents(grid);
		assertEquals(2, half.length);
		for (int i=0; i<2; i++) {
			assertEquals(16, half[i].getNumElements());
			// Each half has 16 of the 32 triangles and spans exactly 2 in x, the difference of its
			// upper and lower bounds.
			assertEquals(2., half[i].getAmbientBounds()[1].m_data[0]-half[i].getAmbientBounds()[0].m_data[0], 0.);
		}
	}
	@Test public void cutDiscAtBoundaryVertex() {
		// A square in a square around a centre: the cut edges meet at a boundary vertex, which the cut must not pinch.
		PgElementSet disc = PwCleanMeshTest.mesh(new double[][] {{0, 0, 0}, {1, 1, 0}, {-1, 1, 0}, {-1, -1, 0}, {1, -1, 0},
			{0, 3, 0}, {-3, 0, 0}, {0, -3, 0}, {3, 0, 0}}, new int[][] {{0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 1},
			{1, 5, 2}, {2, 5, 6}, {2, 6, 3}, {3, 6, 7}, {3, 7, 4}, {4, 7, 8}, {4, 8, 1}, {1, 8, 5}});
		// The disc has 12 triangles around vertex 0, so one boundary and 12 faces must remain
		// after the cut.
		press(open(disc), 54200);
		assertTrue(values(), values().endsWith(" 12 1 1 1 0"));
	}
}
