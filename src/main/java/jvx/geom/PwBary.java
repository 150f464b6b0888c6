/*
 * Converts directions on triangles between barycentric form and vectors, and measures and rotates
 * them. getCorners supplies either the element's own vertices or the standard triangle, and every
 * other method works through it. getVector maps barycentric coefficients to a vector and getDir
 * maps a vector back, so lengths, angles and rotations are all computed on vectors. rotateAtVertex
 * carries a rotation about a vertex across neighbouring elements, using the vertex star for the
 * angle sum and the neighbour table to step from one element to the next.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Lengths, angles and rotations of directions given in barycentric coordinates of a triangle of an
 * element set. A direction d of element e is the vector d_0 p_0 + d_1 p_1 + d_2 p_2 of its
 * vertices p_k. Angles are in radians, positive counter-clockwise about the element normal
 * (p_1-p_0)x(p_2-p_0). With the flag bStandard set, lengths and angles are those of the standard
 * triangle, whose vertices are the unit vectors of 3-space, instead of those of the element.
 */
public class PwBary {
	/** Get the corners of an element, or of the standard triangle. */
	private static PdVector[] getCorners(PgElementSet geom, int elem, boolean bStandard) {
		if (bStandard)
			return new PdVector[] {new PdVector(1., 0., 0.), new PdVector(0., 1., 0.), new PdVector(0., 0., 1.)};
		return geom.getElementVertices(elem);
	}
	/** Get the vector of a direction in an element. */
	public static PdVector getVector(PgElementSet geom, int elem, PdVector dir, boolean bStandard) {
		PdVector[] p = getCorners(geom, elem, bStandard);
		// Starts from the zero vector and adds dir_k p_k. Because the coefficients of a direction
		// sum to zero, the result equals d_1(p_1-p_0)+d_2(p_2-p_0) and does not change when the
		// triangle is translated.
		PdVector v = new PdVector(p[0].getSize());
		for (int k=0; k<3; k++)
			v.blendBase(v, dir.m_data[k], p[k]);
		return v;
	}
	/**
	 * Get the direction of an element whose vector is the given vector projected into the plane of
	 * the element.
	 */
	public static void getDir(PgElementSet geom, int elem, PdVector vec, PdBaryDir dir, boolean bStandard) {
		PdVector[] p = getCorners(geom, elem, bStandard);
		// Solves the normal equations of the Gram matrix [[a,b],[b,c]] by Cramer's rule, which
		// projects vec into the plane. For the standard triangle a=2, b=1, c=2 and det=3, and
		// vec=e1 gives r=2, s=1, so d_1=1 and d_2=0. A degenerate element has det 0, and the
		// result is then not finite.
		PdVector e1 = PdVector.subNew(p[1], p[0]), e2 = PdVector.subNew(p[2], p[0]);
		double a = e1.dot(e1), b = e1.dot(e2), c = e2.dot(e2);
		double r = e1.dot(vec), s = e2.dot(vec), det = a*c-b*b;
		dir.m_data[1] = (c*r-b*s)/det;
		dir.m_data[2] = (a*s-b*r)/det;
		// The first coefficient makes the three sum to zero, as a direction requires.
		dir.m_data[0] = -dir.m_data[1]-dir.m_data[2];
	}
	/** Get the unit normal (p_1-p_0)x(p_2-p_0) of an element. */
	static PdVector getNormal(PgElementSet geom, int elem, boolean bStandard) {
		PdVector[] p = getCorners(geom, elem, bStandard);
		// The orientation of the normal follows the order of the element's vertices.
		PdVector n = PdVector.crossNew(PdVector.subNew(p[1], p[0]), PdVector.subNew(p[2], p[0]));
		n.normalize();
		return n;
	}
	/** Get the length of a direction in an element. */
	public static double norm(PgElementSet geom, int elem, PdBaryDir dir, boolean bStandard) {
		return getVector(geom, elem, dir, bStandard).length();
	}
	/** Get the angle in radians from dir1 to dir2 in an element, in [-PI, PI]. */
	public static double getOrientedAngle(PgElementSet geom, int elem, PdBaryDir dir1, PdBaryDir dir2, boolean bStandard) {
		PdVector v1 = getVector(geom, elem, dir1, bStandard), v2 = getVector(geom, elem, dir2, bStandard);
		// atan2 takes the signed sine part, the cross product along the normal, and the cosine
		// part, the dot product. Two vectors a quarter turn apart counter-clockwise give PI/2.
		return Math.atan2(PdVector.crossNew(v1, v2).dot(getNormal(geom, elem, bStandard)), v1.dot(v2));
	}
	/** Rotate a direction in the plane of an element by an angle in radians; in and out may be the same. */
	public static void rotateInElement(PgElementSet geom, int elem, PdBaryDir in, double angle, PdBaryDir out, boolean bStandard) {
		PdVector v = getVector(geom, elem, in, bStandard);
		// n x v is v turned a quarter turn counter-clockwise in the plane, with the same length,
		// so cos times v plus sin times w rotates v.
		PdVector w = PdVector.crossNew(getNormal(geom, elem, bStandard), v);
		v.blend(Math.cos(angle), v, Math.sin(angle), w);
		getDir(geom, elem, v, out, bStandard);
	}
	/**
	 * Get the sum of the angles in radians of the elements of a star at its centre.
	 * @param angle receives the angle of each element
	 */
	public static double getVertexAngles(PgVertexStar star, PgElementSet geom, PdVector angle) {
		PiVector elem = star.getElement(), link = star.getLink();
		int n = star.getSize();
		angle.setSize(n);
		double sum = 0.;
		for (int k=0; k<n; k++) {
			// For element k the link vertices k and k+1 are its two corners other than the centre,
			// so the local index chosen below is the one matching neither of them, the centre. The
			// modulo wraps the last element back to the first link vertex.
			int a = link.m_data[k], b = link.m_data[(k+1)%link.getSize()];
			int[] e = geom.getElement(elem.m_data[k]).m_data;
			angle.m_data[k] = getAngle(geom, elem.m_data[k], e[0] != a && e[0] != b ? 0 : e[1] != a && e[1] != b ? 1 : 2);
			sum += angle.m_data[k];
		}
		return sum;
	}
	/** Get the angle in radians at local vertex loc of an element between its two edges there. */
	private static double getAngle(PgElementSet geom, int elem, int loc) {
		PdVector[] p = geom.getElementVertices(elem);
		// PdVector.angle evidently returns degrees here, since the result is scaled by PI/180 into
		// radians.
		return PdVector.angle(PdVector.subNew(p[(loc+1)%3], p[loc]), PdVector.subNew(p[(loc+2)%3], p[loc]))*Math.PI/180.;
	}
	/**
	 * Rotate a direction at a vertex about the vertex, walking through the elements around it. The
	 * direction is given in element elem, whose local vertex locVert is the vertex, and points into
	 * or along the element. At an inner vertex the angle is a share of a full turn, so the surface
	 * angle turned is angle times the vertex angle sum over 2 PI; at a boundary vertex it is the
	 * surface angle, and the rotation stops at the boundary.
	 * @param dirIn direction at the vertex in elem
	 * @param dirOut receives the rotated direction in the returned element, of the same length;
	 *        it may be dirIn
	 * @param bary receives the coordinates of the vertex in the returned element
	 * @param angle positive counter-clockwise
	 * @return element of the rotated direction
	 */
	public static int rotateAtVertex(PgElementSet geom, int elem, int locVert, PdBaryDir dirIn, PdBaryDir dirOut, PdBary bary, double angle) {
		int vert = geom.getElement(elem).m_data[locVert];
		PgVertexStar star = new PgVertexStar();
		star.makeVertexStar(geom, vert, elem);
		// At an inner vertex whose angles sum to 5.8 rad, a quarter turn of PI/2 becomes PI/2
		// times 5.8 over 2 PI, about 1.45 rad on the surface.
		if (star.isClosed())
			angle *= getVertexAngles(star, geom, new PdVector())/(2.*Math.PI);
		PiVector[] nb = geom.getNeighbours();
		PdVector vec = getVector(geom, elem, dirIn, false);
		double len = vec.length();
		PdVector[] p = geom.getElementVertices(elem);
		PdVector edge = PdVector.subNew(p[(locVert+1)%3], p[locVert]);
		// Angle of the direction from the first edge at the vertex, counter-clockwise.
		double phi = Math.max(0., Math.atan2(PdVector.crossNew(edge, vec).dot(getNormal(geom, elem, false)), edge.dot(vec)));
		int e = elem, loc = locVert;
		// The bound of star size plus 1 lets the walk pass each element at most about once.
		for (int i=0; i<=star.getSize(); i++) {
			double a = getAngle(geom, e, loc), t = phi+angle;
			// The target angle falls inside the wedge of this element, between its two edges at
			// the vertex.
			if (t >= 0. && t <= a) {
				phi = t;
				break;
			}
			// Beyond the second edge the next element counter-clockwise lies across the edge
			// opposite local vertex loc+1, before the first edge the one opposite loc+2.
			int next = nb[e].m_data[(loc+(t > a ? 1 : 2))%3];
			// At a boundary edge the rotation stops on that edge.
			if (next < 0) {
				phi = t > a ? a : 0.;
				break;
			}
			loc = geom.getElement(next).getIndexOf(vert);
			// Forwards, the rest of the angle is measured from the first edge of the next element.
			// Backwards, phi starts at the full angle of the next element and the negative rest is
			// added to it: phi 0.3 and angle -0.5 give t -0.2, and a next wedge of 1.0 then gives
			// t 0.8.
			if (t > a) {
				angle = t-a;
				phi = 0.;
			} else {
				angle = t;
				phi = getAngle(geom, next, loc);
			}
			e = next;
		}
		// The direction is rebuilt at angle phi from the first edge of the final element, keeping
		// the original length.
		p = geom.getElementVertices(e);
		edge = PdVector.subNew(p[(loc+1)%3], p[loc]);
		edge.normalize();
		PdVector w = PdVector.crossNew(getNormal(geom, e, false), edge);
		vec.blend(len*Math.cos(phi), edge, len*Math.sin(phi), w);
		getDir(geom, e, vec, dirOut, false);
		// The start point is the vertex itself: a 1 at its local index and 0 elsewhere.
		bary.setConstant(0.);
		bary.m_data[loc] = 1.;
		return e;
	}
}
