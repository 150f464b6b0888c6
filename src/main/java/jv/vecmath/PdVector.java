/*
 * Holds a resizable array of doubles and the arithmetic, geometry and matrix products that act on
 * it, most of them writing the result into this vector in place. The static *New variants allocate
 * a result vector and hand it to the matching in-place method. Most two-vector operations loop
 * over this vector's length and index the arguments directly, so the arguments need at least that
 * many entries; dot is the exception and uses only the entries both vectors have. The angle and
 * area helpers are built from subNew, dot, length and cross, and the matrix products read
 * PdMatrix.m_data as an array of rows.
 */
package jv.vecmath;

/**
 * Vector of doubles. The size of the vector is always the length of m_data.
 */
public class PdVector extends P_Vector {
	/** Threshold below which a length counts as zero. */
	private static final double EPS = 1.e-14;
	/** Entries of the vector. */
	public double[] m_data;

	/** Vector of size 0. */
	public PdVector() {
		m_data = new double[0];
	}
	/** Vector of the given size, all entries zero. */
	public PdVector(int size) {
		m_data = new double[size];
	}
	/** Two-dimensional vector (x, y). */
	public PdVector(double x, double y) {
		m_data = new double[] {x, y};
	}
	/** Three-dimensional vector (x, y, z). */
	public PdVector(double x, double y, double z) {
		m_data = new double[] {x, y, z};
	}

	/** Deep copy including name and tags. */
	public Object clone() {
		PdVector v = (PdVector)super.clone();
		// Replacing m_data with a cloned array gives the copy its own entries, independent of this
		// vector's.
		v.m_data = (double[])m_data.clone();
		return v;
	}
	/** Number of entries. */
	public int getSize() {
		return m_data.length;
	}
	/** Change the size, keeping the first entries; new entries are zero. */
	public void setSize(int size) {
		// An equal size returns early, so the current array and any reference held to it stay in
		// use; any other size replaces m_data with a new array.
		if (size == m_data.length)
			return;
		double[] data = new double[size];
		// Shrinking keeps the leading entries and growing leaves the tail zero, e.g. (1,2) resized
		// to 4 gives (1,2,0,0).
		System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}
	/** Entry at index i. */
	public double getEntry(int i) {
		return m_data[i];
	}
	/** Set entry at index i. */
	public void setEntry(int i, double value) {
		m_data[i] = value;
	}
	/** First entry. */
	public double getFirstEntry() {
		return m_data[0];
	}
	/** Last entry. */
	public double getLastEntry() {
		// An empty vector makes the index -1, which throws ArrayIndexOutOfBoundsException.
		return m_data[m_data.length-1];
	}
	/** Set size 2 and entries (x, y). */
	public void set(double x, double y) {
		setSize(2);
		m_data[0] = x;
		m_data[1] = y;
	}
	/** Set size n and take the first n entries of src. */
	public void set(double[] src, int n) {
		setSize(n);
		// The size is set first so the copy fits; src must hold at least n entries or arraycopy
		// throws.
		System.arraycopy(src, 0, m_data, 0, n);
	}
	/** Set size n and take the n entries of src beginning at start. */
	public void set(int[] src, int start, int n) {
		setSize(n);
		// Each int is widened to double; src must hold the entries from start to start+n-1.
		for (int i=0; i<n; i++)
			m_data[i] = src[start+i];
	}
	/** Set all entries to value. */
	public void setConstant(double value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}
	/** Set all entries of all vectors to value. */
	public static void setConstant(PdVector[] v, double value) {
		for (int i=0; i<v.length; i++)
			v[i].setConstant(value);
	}
	/** Copy size and entries of v. */
	public void copy(PdVector v) {
		// The array is replaced only when the sizes differ, so copying between vectors of equal
		// size reuses this vector's storage.
		if (m_data.length != v.m_data.length)
			m_data = new double[v.m_data.length];
		System.arraycopy(v.m_data, 0, m_data, 0, v.m_data.length);
	}
	/** Copy the first min(size, v.size) entries of v, keeping the size of this vector. */
	public void copyArray(PdVector v) {
		// Entries of this vector past v's size keep their old values.
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}
	/** New vector with the entries of v. */
	public static PdVector copyNew(PdVector v) {
		PdVector res = new PdVector(v.m_data.length);
		res.copy(v);
		return res;
	}
	/**
	 * Array of n non-null vectors of size dim. The vectors of old are kept (resized to dim),
	 * missing ones are new zero vectors.
	 */
	public static PdVector[] realloc(PdVector[] old, int n, int dim) {
		// An array of length exactly n is reused in place, so the caller may get back the very
		// array it passed. Otherwise a new array is filled: old of length 2 with n = 3 gives a new
		// array holding old[0] and old[1], resized to dim, and a new zero vector at index 2.
		PdVector[] res = (old != null && old.length == n) ? old : new PdVector[n];
		for (int i=0; i<n; i++) {
			// Null slots and slots past the end of old get fresh zero vectors.
			if (old != null && i < old.length && old[i] != null) {
				res[i] = old[i];
				res[i].setSize(dim);
			} else
				res[i] = new PdVector(dim);
		}
		return res;
	}

	/** this += v. */
	public void add(PdVector v) {
		// The loop runs over this vector's size, so v must have at least as many entries.
		for (int i=0; i<m_data.length; i++)
			m_data[i] += v.m_data[i];
	}
	/** this = a + b. */
	public void add(PdVector a, PdVector b) {
		// The work is done entry by entry, so a or b may be this vector itself.
		for (int i=0; i<m_data.length; i++)
			m_data[i] = a.m_data[i]+b.m_data[i];
	}
	/** this -= v. */
	public void sub(PdVector v) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] -= v.m_data[i];
	}
	/** this = a - b. */
	public void sub(PdVector a, PdVector b) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = a.m_data[i]-b.m_data[i];
	}
	/** New vector a - b. */
	public static PdVector subNew(PdVector a, PdVector b) {
		PdVector res = new PdVector(a.m_data.length);
		res.sub(a, b);
		return res;
	}
	/** this *= s. */
	public void multScalar(double s) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] *= s;
	}
	/** this = s*a + t*b. */
	public void blend(double s, PdVector a, double t, PdVector b) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = s*a.m_data[i]+t*b.m_data[i];
	}
	/** New vector s*a + t*b. */
	public static PdVector blendNew(double s, PdVector a, double t, PdVector b) {
		PdVector res = new PdVector(a.m_data.length);
		res.blend(s, a, t, b);
		return res;
	}
	/** this = base + s*v. */
	public void blendBase(PdVector base, double s, PdVector v) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = base.m_data[i]+s*v.m_data[i];
	}
	/** this = a x b, for three-dimensional vectors. */
	public void cross(PdVector a, PdVector b) {
		// All three components are computed before any is written, so a or b may be this vector;
		// only entries 0 to 2 are read or written.
		double x = a.m_data[1]*b.m_data[2]-a.m_data[2]*b.m_data[1];
		double y = a.m_data[2]*b.m_data[0]-a.m_data[0]*b.m_data[2];
		double z = a.m_data[0]*b.m_data[1]-a.m_data[1]*b.m_data[0];
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}
	/** New vector a x b, for three-dimensional vectors. */
	public static PdVector crossNew(PdVector a, PdVector b) {
		PdVector res = new PdVector(3);
		res.cross(a, b);
		return res;
	}
	/** Scalar product with v. */
	public double dot(PdVector v) {
		return dot(this, v);
	}
	/** Scalar product of a and b over the common entries. */
	public static double dot(PdVector a, PdVector b) {
		// Using the shorter length lets vectors of different sizes be multiplied without an index
		// error, and surplus entries are ignored, e.g. (1,2,3).(4,5) = 14.
		int n = Math.min(a.m_data.length, b.m_data.length);
		double s = 0.;
		for (int i=0; i<n; i++)
			s += a.m_data[i]*b.m_data[i];
		return s;
	}
	/** Sum of the scalar products of the vectors of a and b, e.g. of all vertices at once. */
	public static double dot(PdVector[] a, PdVector[] b) {
		double s = 0.;
		// b must have at least a.length vectors; the sum equals the scalar product of all entries
		// laid end to end.
		for (int i=0; i<a.length; i++)
			s += dot(a[i], b[i]);
		return s;
	}
	/** Euclidean length. */
	public double length() {
		return Math.sqrt(dot(this, this));
	}
	/** Scale to length len (a negative len reverses the direction); a zero vector stays zero. */
	public void setLength(double len) {
		double l = length();
		// The l > 0 test skips a zero vector so there is no division by zero; for example len = -2
		// turns (3,4) into (-1.2,-1.6).
		if (l > 0.)
			multScalar(len/l);
	}
	/** Scale to unit length; returns false and leaves the vector unchanged if its length is about zero. */
	public boolean normalize() {
		double l = length();
		// Lengths under EPS count as zero, so a nearly zero vector is left as it is rather than
		// scaled by a factor above 1e14.
		if (l < EPS)
			return false;
		multScalar(1./l);
		return true;
	}
	/** Squared distance of a and b. */
	public static double sqrDist(PdVector a, PdVector b) {
		double s = 0.;
		// The loop runs over a's size, so b must be at least as long.
		for (int i=0; i<a.m_data.length; i++) {
			double d = a.m_data[i]-b.m_data[i];
			s += d*d;
		}
		return s;
	}
	/** Distance of a and b. */
	public static double dist(PdVector a, PdVector b) {
		return Math.sqrt(sqrDist(a, b));
	}
	/** Largest entry. */
	public double max() {
		// Entry 0 seeds the search, so the vector needs at least one entry; an empty vector throws
		// ArrayIndexOutOfBoundsException.
		double m = m_data[0];
		for (int i=1; i<m_data.length; i++)
			if (m_data[i] > m)
				m = m_data[i];
		return m;
	}
	/** Smallest entry. */
	public double min() {
		// Like max, this needs at least one entry.
		double m = m_data[0];
		for (int i=1; i<m_data.length; i++)
			if (m_data[i] < m)
				m = m_data[i];
		return m;
	}
	/** Largest absolute value of the entries, 0 for an empty vector. */
	public double maxAbs() {
		double m = 0.;
		for (int i=0; i<m_data.length; i++)
			m = Math.max(m, Math.abs(m_data[i]));
		return m;
	}
	/** res = componentwise maximum of the first n vectors of v. */
	public static void max(PdVector res, PdVector[] v, int n) {
		// The size of res sets which components are compared. n must be at least 1 because v[0]
		// seeds each component, and each of the first n vectors needs at least res's size.
		for (int i=0; i<res.m_data.length; i++) {
			double m = v[0].m_data[i];
			for (int k=1; k<n; k++)
				m = Math.max(m, v[k].m_data[i]);
			res.m_data[i] = m;
		}
	}
	/** res = componentwise minimum of the first n vectors of v. */
	public static void min(PdVector res, PdVector[] v, int n) {
		for (int i=0; i<res.m_data.length; i++) {
			double m = v[0].m_data[i];
			for (int k=1; k<n; k++)
				m = Math.min(m, v[k].m_data[i]);
			res.m_data[i] = m;
		}
	}
	/** Unit vector perpendicular to n (n not zero). */
	public static PdVector normalToVectorNew(PdVector n) {
		int dim = n.m_data.length;
		int k = 0;
		// k becomes the index of the entry with the smallest absolute value, the first such index
		// on ties, so the axis e_k is the one least aligned with n and its projection stays away
		// from zero.
		for (int i=1; i<dim; i++)
			if (Math.abs(n.m_data[i]) < Math.abs(n.m_data[k]))
				k = i;
		// e_k minus its projection onto n.
		PdVector res = new PdVector(dim);
		res.m_data[k] = 1.;
		// This sets res = e_k - (n_k/n.n) n, and blendBase works entry by entry so res can be its
		// own base. Example: n = (1,2,3) gives k = 0 and (13,-2,-3)/14, whose dot product with n
		// is 0.
		res.blendBase(res, -n.m_data[k]/dot(n, n), n);
		res.normalize();
		return res;
	}

	/** Unsigned angle between a and b in degrees, in [0,180]; 0 if one of them is zero. */
	public static double angle(PdVector a, PdVector b) {
		double l = a.length()*b.length();
		if (l == 0.)
			return 0.;
		// Rounding can push the cosine just outside [-1,1], where acos returns NaN, and the clamp
		// prevents that. Example: (1,0) and (0,1) give a cosine of 0 and 90 degrees.
		return Math.acos(Math.max(-1., Math.min(1., dot(a, b)/l)))*180./Math.PI;
	}
	/** Interior angles in radians of the triangle (a, b, c) at a, b and c, written to ang[0..2]. */
	public static void angle(double[] ang, PdVector a, PdVector b, PdVector c) {
		ang[0] = angle(b, a, c)*Math.PI/180.;
		ang[1] = angle(c, b, a)*Math.PI/180.;
		// The third angle is PI minus the other two, so the three add up to PI up to rounding and
		// one angle computation is saved.
		ang[2] = Math.PI-ang[0]-ang[1];
	}
	/** Interior angle in radians at each vertex of the polygon, written to ang[0..poly.length-1]. */
	public static void angle(double[] ang, PdVector[] poly) {
		int n = poly.length;
		for (int i=0; i<n; i++)
			ang[i] = angle(poly[(i+n-1)%n], poly[i], poly[(i+1)%n])*Math.PI/180.;
	}
	/** Angle in degrees at vertex p between the edges to a and b. */
	private static double angle(PdVector a, PdVector p, PdVector b) {
		// Both edge vectors start at p and are newly allocated on every call.
		return angle(subNew(a, p), subNew(b, p));
	}
	/**
	 * Signed angle in radians from a to b, in [-PI,PI]: positive if (a x b) points along axis.
	 * Three-dimensional vectors.
	 */
	public static double angleWithOrientation(PdVector a, PdVector b, PdVector axis) {
		double ang = angle(a, b)*Math.PI/180.;
		// A dot product of exactly 0, for example when a and b are parallel, keeps the angle
		// positive.
		return dot(crossNew(a, b), axis) < 0. ? -ang : ang;
	}
	/** Area of a (planar) polygon given by its vertices. */
	public static double area(PdVector[] poly) {
		int dim = poly[0].m_data.length;
		// For up to three dimensions the coordinates are padded to three so that cross can be
		// used.
		if (dim <= 3) {
			// Half the length of the sum of the cross products of successive edges from vertex 0.
			double[] s = new double[3];
			PdVector a = new PdVector(3), b = new PdVector(3), c = new PdVector(3);
			for (int i=1; i<poly.length-1; i++) {
				// Zeroing first keeps the padded coordinates at 0 when dim < 3.
				a.setConstant(0.);
				b.setConstant(0.);
				for (int k=0; k<dim; k++) {
					a.m_data[k] = poly[i].m_data[k]-poly[0].m_data[k];
					b.m_data[k] = poly[i+1].m_data[k]-poly[0].m_data[k];
				}
				c.cross(a, b);
				for (int k=0; k<3; k++)
					s[k] += c.m_data[k];
			}
			// For a planar polygon all the triangle cross products are parallel, and triangles on
			// the far side of the fan subtract, so non-convex polygons are measured too. Example:
			// the unit square (0,0),(1,0),(1,1),(0,1) gives s = (0,0,2) and area 1. Fewer than
			// three vertices give 0.
			return 0.5*Math.sqrt(s[0]*s[0]+s[1]*s[1]+s[2]*s[2]);
		}
		// Higher dimensions: sum of the fan triangles from vertex 0.
		double sum = 0.;
		for (int i=1; i<poly.length-1; i++) {
			PdVector a = subNew(poly[i], poly[0]);
			PdVector b = subNew(poly[i+1], poly[0]);
			double ab = dot(a, b);
			// Each triangle's area is half of sqrt(|a|^2 |b|^2 - (a.b)^2), with a clamp at 0 so
			// rounding cannot make the argument of sqrt negative; these areas are unsigned and are
			// simply added.
			sum += 0.5*Math.sqrt(Math.max(0., dot(a, a)*dot(b, b)-ab*ab));
		}
		return sum;
	}

	/** this = m*v for a matrix m with v.size columns; this gets m's number of rows. */
	public void leftMultMatrix(PdMatrix m, PdVector v) {
		int rows = m.m_data.length;
		// The product goes into a temporary array, so v may be this vector.
		double[] res = new double[rows];
		for (int i=0; i<rows; i++) {
			double s = 0.;
			// Only v.size columns of each row are read, so every row of m needs at least that
			// many.
			for (int j=0; j<v.m_data.length; j++)
				s += m.m_data[i][j]*v.m_data[j];
			res[i] = s;
		}
		// When the sizes differ, this vector takes the temporary array as its storage; otherwise
		// the old array is overwritten.
		if (m_data.length != rows)
			m_data = res;
		else
			System.arraycopy(res, 0, m_data, 0, rows);
	}
	/**
	 * this = m*(v,1) for a homogeneous (n+1)x(n+1) matrix m, v has n entries; the last column
	 * of m is the translation. If bHomogeneous the result is divided by the homogeneous coordinate.
	 */
	public void leftMultAffin(PdMatrix m, PdVector v, boolean bHomogeneous) {
		int n = m.m_data.length-1;
		// dim limits the transformed entries to those that both the matrix block and v have.
		int dim = Math.min(n, v.m_data.length);
		double[] res = new double[v.m_data.length];
		// Because the result starts as a copy of v, entries of v past dim pass through unchanged
		// and the result has v's size.
		System.arraycopy(v.m_data, 0, res, 0, res.length);
		for (int i=0; i<dim; i++) {
			// Each sum starts from the translation entry of row i. Example: a translation by
			// (1,2,3) maps (1,1,1) to (2,3,4).
			double s = m.m_data[i][n];
			for (int j=0; j<dim; j++)
				s += m.m_data[i][j]*v.m_data[j];
			res[i] = s;
		}
		if (bHomogeneous) {
			// w is the last row of m applied to (v,1).
			double w = m.m_data[n][n];
			for (int j=0; j<dim; j++)
				w += m.m_data[n][j]*v.m_data[j];
			// The division is skipped when w is 1, which would change nothing, and when w is 0,
			// which would give infinite entries.
			if (w != 1. && w != 0.)
				for (int i=0; i<dim; i++)
					res[i] /= w;
		}
		if (m_data.length != res.length)
			m_data = res;
		else
			System.arraycopy(res, 0, m_data, 0, res.length);
	}
}
