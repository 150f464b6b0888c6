/*
 * Base for formats that are only written: every reading method returns null or false, so a load
 * through PgLoader with such a loader ends with no geometry. It keeps the option bits and the
 * display option that PgLoader hands it before write. For subclasses it offers text helpers:
 * header builds optional comment lines, xyz and points print coordinates, and shapes gathers the
 * faces, polylines and points of all geometries as strings.
 */
package jv.loader;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Loader of a format that is only written: it keeps the data fields and display option to write,
 * and reads nothing. Subclasses implement write.
 */
public abstract class PgWriter implements PgLoaderIf {
	/** Data fields to write (0 header, 1 author, 2 info, 3 normals, 4 colours, 5 texture, 6 vectors). */
	protected BitSet			m_option = new BitSet();
	protected PvDisplayOption	m_displayOption;

	public void setGeometryOption(BitSet option) {
		// The given set itself is kept, since it is assigned without copying, so later changes to
		// it apply to the next write.
		m_option = option;
	}
	public boolean isEnabledOptimization() {
		return false;
	}
	public PgJvxSrc[] read(BufferedReader reader) {
		return null;
	}
	public boolean load(BufferedReader reader) {
		return false;
	}
	public PgJvxSrc[] getGeometries() {
		return null;
	}
	public PgJvxSrc[][] getAnimations() {
		return null;
	}
	public PgGeometryIf[] getSpecializedGeometries() {
		return null;
	}
	public PvDisplayOption getDisplayOption() {
		return m_displayOption;
	}
	public void setDisplayOption(PvDisplayOption option) {
		m_displayOption = option;
	}
	public void setAnimation(boolean flag) {
	}
	public boolean isAnimation() {
		return false;
	}

	/** The header's comment lines when its tag is set (program and geometry names), else "". */
	protected String header(String open, String close, PgJvxSrc[] geoms) {
		// With bit 0 unset the header is empty. With open "# " and close "" it reads "# Produced
		// with <program> v.<version>", then one "# Geometry = <name>" line per non-null geometry.
		if (!m_option.get(0)) return "";
		StringBuffer buf = new StringBuffer(open+"Produced with "+PsConfig.getProgram()+" v."+PsConfig.getVersion()+close+"\n");
		for (PgJvxSrc geom : geoms)
			if (geom != null) buf.append(open+"Geometry = "+geom.getName()+close+"\n");
		return buf.toString();
	}
	/** Three coordinates of v as plain decimals between sep, missing ones 0; floats while PuString says so. */
	protected static String xyz(PdVector v, String sep) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<3; i++) {
			// Entries past the third are dropped and missing ones become 0, so the 2D vector (1,
			// 2) with sep ", " gives "1, 2, 0".
			double c = i < v.getSize() ? v.m_data[i] : 0.;
			// BigDecimal prints with no exponent and no trailing zeros: 1.0 becomes "1" and 1e-7
			// becomes "0.0000001".
			buf.append((i > 0 ? sep : "")+(PuString.m_bConvertDoubleToFloat ? PuString.toString((float)c)
				: BigDecimal.valueOf(c).stripTrailingZeros().toPlainString()));
		}
		return buf.toString();
	}
	/** The points ind of v as a list of triples, each list between open and close, e.g. {{x, y, z}, ...}. */
	protected static String points(PdVector[] v, int[] ind, String open, String close) {
		StringBuffer buf = new StringBuffer(open);
		for (int i=0; i<ind.length; i++)
			buf.append((i > 0 ? ", " : "")+open+xyz(v[ind[i]], ", ")+close);
		return buf.append(close).toString();
	}
	/** Lists of the point lists of all faces, of all polylines and of the points of point sets. */
	protected static List<List<String>> shapes(PgJvxSrc[] geoms, String open, String close) {
		// Index 0 collects faces, index 1 polylines and index 2 single points; the outer list has
		// a fixed size of three, while the inner lists grow.
		List<List<String>> shapes = Arrays.asList(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
		for (PgJvxSrc geom : geoms) {
			if (geom == null) continue;
			PdVector[] v = geom.getVertices();
			for (int i=0; i<geom.getNumElements(); i++)
				shapes.get(0).add(points(v, geom.getElements()[i].m_data, open, close));
			for (int i=0; i<geom.getNumPolygons(); i++)
				shapes.get(1).add(points(v, geom.getPolygons()[i].m_data, open, close));
			// Vertices count as points only for a point set, so the corners of faces and polylines
			// are not listed a second time.
			for (int i=0; geom.getType() == PgGeometryIf.POINT_SET && i<geom.getNumVertices(); i++)
				shapes.get(2).add(open+xyz(v[i], ", ")+close);
		}
		return shapes;
	}
}
