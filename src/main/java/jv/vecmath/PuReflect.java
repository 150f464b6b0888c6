/*
 * Builds 4x4 homogeneous matrices for translations, scalings along the axes and rotations about
 * lines, writing PdMatrix.m_data rows directly. rotateLine has makeRotation fill the 3x3 block and
 * then adds the translation that keeps the line fixed. get pads short vectors with 0, so
 * two-dimensional input works.
 */
package jv.vecmath;

/**
 * Affine maps as matrices: translations, scalings and rotations of 3-space as 4x4
 * homogeneous matrices (last column = translation).
 */
public class PuReflect {
	/** 4x4 homogeneous matrix of the translation by t[0..2]. */
	public static PdMatrix translate(PdVector t) {
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i=0; i<3; i++)
			m.m_data[i][3] = get(t, i);
		return m;
	}
	/** 4x4 homogeneous matrix of the scaling by s[0..2] along the axes. */
	public static PdMatrix scale(PdVector s) {
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i=0; i<3; i++)
			m.m_data[i][i] = get(s, i);
		return m;
	}
	/**
	 * 4x4 homogeneous matrix of the rotation by angle (radians, right-handed about dir) about
	 * the line through point with direction dir[0..2]; further entries of dir are ignored.
	 */
	public static PdMatrix rotateLine(PdVector point, PdVector dir, double angle) {
		PdMatrix m = new PdMatrix(4);
		PdVector axis = new PdVector(get(dir, 0), get(dir, 1), get(dir, 2));
		makeRotation(m, axis, angle);
		// Translation p - R p keeps the points of the line fixed.
		for (int i=0; i<3; i++) {
			double t = get(point, i);
			for (int j=0; j<3; j++)
				t -= m.m_data[i][j]*get(point, j);
			m.m_data[i][3] = t;
		}
		return m;
	}
	/**
	 * Set m to the rotation by angle (radians, right-handed) about the axis through the origin.
	 * The upper left 3x3 block of m gets the rotation, the rest of m the identity.
	 */
	public static void makeRotation(PdMatrix m, PdVector axis, double angle) {
		// axis must have at least three entries, because these reads are not padded the way get
		// pads them.
		double x = axis.m_data[0], y = axis.m_data[1], z = axis.m_data[2];
		double len = Math.sqrt(x*x+y*y+z*z);
		// A zero axis is left as it is, with x = y = z = 0, which makes the block cos(angle) times
		// the identity.
		if (len > 0.) {
			x /= len;
			y /= len;
			z /= len;
		}
		double c = Math.cos(angle), s = Math.sin(angle), t = 1.-c;
		m.setIdentity();
		double[][] r = m.m_data;
		// This is Rodrigues' rotation formula, R = c I + s [axis]x + t axis axis^T, written out
		// entry by entry.
		r[0][0] = c+t*x*x;   r[0][1] = t*x*y-s*z; r[0][2] = t*x*z+s*y;
		r[1][0] = t*x*y+s*z; r[1][1] = c+t*y*y;   r[1][2] = t*y*z-s*x;
		r[2][0] = t*x*z-s*y; r[2][1] = t*y*z+s*x; r[2][2] = c+t*z*z;
	}
	/** Entry i of v, 0 past its end. */
	private static double get(PdVector v, int i) {
		return i < v.m_data.length ? v.m_data[i] : 0.;
	}
}
