/*
 * Builds two point sets with points on the diagonal of the unit cube, registers two elements of
 * each in a tree over their common box, and checks which pairs of elements the tree reports by
 * comparing the bisection cells that hold them.
 */
package jvx.geom;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Job 6: elements of two point sets compared by the bisection cells of their common box. */
public class PnTreeTest {
	static PgPointSet points(double... x) {
		PgPointSet ps = new PgPointSet(3);
		ps.setNumVertices(x.length);
		for (int i=0; i<x.length; i++)
			ps.setVertex(i, new PdVector(x[i], x[i], x[i]));
		return ps;
	}
	@Test public void compare() {
		PnTree t = new PnTree(points(0., 1., 0.1, 0.2), points(0.9, 0.8, 0.05, 0.45));
		t.addElement(0, new PiVector(2, 3));
		t.addElement(0, new PiVector(0, 1));
		t.addElement(1, new PiVector(0, 1));
		// Set 0 has element 0 over 0.1 and 0.2 and element 1 over 0 and 1; set 1 has element 0
		// over 0.9 and 0.8 and element 1 over 0.05 and 0.45.
		t.addElement(1, new PiVector(2, 3));
		// Small cells at opposite corners of the box are apart, [0,0.5]^3 holds the cell of 0.1 and 0.2.
		assertFalse(t.compare(0, 0, 1, 0));
		assertTrue(t.compare(0, 0, 1, 1));
		// Element 1 of set 0 spans the whole box, so it sits in the root cell.
		assertFalse(t.compare(1, 0, 1, 1));
		// An element spanning the box is in the root cell, which contains every cell.
		assertTrue(t.compare(0, 1, 1, 0));
		assertTrue(t.compare(0, 1));
	}
}
