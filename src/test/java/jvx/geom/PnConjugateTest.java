/*
 * Checks that the conjugate of half a catenoid is a piece of a helicoid, for each of the three
 * forms of the conjugation. For every fourth meridian of the catenoid it collects the matching
 * points of the result and asserts they lie on one horizontal line. The height of that line must
 * differ from the first meridian's height by the meridian's angle.
 */
package jvx.geom;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/** Job 4: the conjugate of a piece of a catenoid is a piece of a helicoid, in the three forms of the element set menu. */
public class PnConjugateTest {
	static final int NU = 24, NV = 16;

	/** Half a catenoid (cosh v cos u, cosh v sin u, v), u in [0, pi], v in [-1, 1], vertex (i, j) at index j*(NU+1)+i. */
	static PgElementSet catenoid() {
		PgElementSet g = PwCleanMeshTest.grid(NU, NV, true);
		g.setName("catenoid");
		for (PdVector v : g.getVertices()) {
			// Grid x runs 0..NU onto u in [0, pi], grid y runs 0..NV onto w in [-1, 1].
			double u = Math.PI*v.m_data[0]/NU, w = -1.+2.*v.m_data[1]/NV;
			v.set(new double[] {Math.cosh(w)*Math.cos(u), Math.cosh(w)*Math.sin(u), w}, 3);
		}
		return g;
	}
	/**
	 * The meridian u = i*pi/NU of the catenoid becomes a straight horizontal line of the helicoid
	 * at height about -u, up to a shift: its points lie on the line through the first and last of
	 * them, at one height. Return that height.
	 */
	static double assertHorizontalLine(PdVector[] p) {
		PdVector d = PdVector.subNew(p[p.length-1], p[0]);
		double len = d.length();
		d.normalize();
		for (PdVector q : p) {
			PdVector r = PdVector.subNew(q, p[0]);
			// Removes the component along d, leaving the offset from the chord, which is then
			// measured against the chord length.
			r.blendBase(r, -r.dot(d), d);
			assertEquals(0., r.length()/len, 0.005);
			// The height tolerance also scales with the chord length, 0.5% of it.
			assertEquals(p[0].m_data[2], q.m_data[2], 0.005*len);
		}
		return p[0].m_data[2];
	}

	@Test public void helicoid() {
		for (int form=0; form<3; form++) {
			PgElementSet g = catenoid();
			if (form == 0) PnConjugate.makeConforming(g);
			else if (form == 1) PnConjugate.makeNonConforming(g);
			else PnConjugate.makeConformingToFull(g);
			assertEquals("Conjugate of catenoid", g.getName());
			double z0 = 0.;
			for (int i=0; i<NU; i+=4) {
				// The meridian's vertices; the midpoints of its edges, opposite corner 1 of the
				// triangles (a, c, d) right of it; or the corners a and d of these triangles.
				PdVector[] p = new PdVector[form == 0 ? NV+1 : form == 1 ? NV : 2*NV];
				for (int j=0; j<p.length; j++) {
					// t indexes the second triangle of the quad in row j and column i of the
					// triangulated grid; in form 2 two points share each row.
					int t = 2*((form == 2 ? j/2 : j)*NU+i)+1;
					// Form 2 takes vertices 3*t and 3*t+2, each triangle there having three
					// vertices of its own.
					p[j] = g.getVertex(form == 0 ? j*(NU+1)+i : form == 1 ? g.getElement(t).m_data[1] : 3*t+2*(j%2));
				}
				double z = assertHorizontalLine(p);
				if (i == 0) z0 = z;
				// Meridian i rises or falls by i*pi/NU relative to meridian 0; i = 4 gives pi/6,
				// about 0.52.
				assertEquals(i*Math.PI/NU, Math.abs(z-z0), 0.01);
			}
		}
	}
}
