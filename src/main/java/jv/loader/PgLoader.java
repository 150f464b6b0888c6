/*
 * Picks a format loader by the file's extension, ignoring a trailing .zip, and drives it to read
 * or write geometries. loadGeometry opens the file or the first zip entry and lets the loader
 * parse it. It then names unnamed sources and wraps each PgJvxSrc in a point, polygon or element
 * set. saveGeometry gives the loader the fields chosen by setTag and the display option, then
 * writes, through a zip entry when the name asks for one. saveDisplay writes display options as
 * JVD XML without any loader, and parseDouble reads one number from a StreamTokenizer.
 */
package jv.loader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.BitSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdMatrix;
import jvx.loader.PgByuLoader;
import jvx.loader.PgFeLoader;
import jvx.loader.PgHtmlLoader;
import jvx.loader.PgJvxLoader;
import jvx.loader.PgMgsLoader;
import jvx.loader.PgMplLoader;
import jvx.loader.PgObjLoader;
import jvx.loader.PgOffLoader;
import jvx.loader.PgStlLoader;
import jvx.loader.PgWrlLoader;

/**
 * Reads and writes geometries of a file with the loader of its extension (.off, .stl, .wrl, .jvx), or
 * only writes them (.byu, .fe, .mgs, .mpl, .obj, .html); each also as .zip. Writes displays (JVD).
 */
public class PgLoader {
	/** Data fields to write, null while none was set. */
	protected BitSet			m_tags;
	/**
	 * Handed to the loader in every saveGeometry call, including null.
	 */
	protected PvDisplayOption	m_displayOption;

	/**
	 * Read the next token as a number and join an exponent word such as e-3 or E5, which the
	 * tokenizer splits off. At end of line or file the token is pushed back and 0 returned.
	 */
	public static double parseDouble(StreamTokenizer st) throws IOException {
		int type = st.nextToken();
		// A number that arrives as a word token is parsed whole by parseDouble(String), which
		// throws NumberFormatException for a word that is not a number.
		if (type == StreamTokenizer.TT_WORD) return parseDouble(st.sval);
		// Any other token, such as end of line or end of file, is pushed back so the caller still
		// sees it, and 0 is returned.
		if (type != StreamTokenizer.TT_NUMBER) {
			st.pushBack();
			return 0.;
		}
		double val = st.nval;
		// Only a word of e or E, optionally followed by a minus and digits, counts as an exponent;
		// any other token is pushed back and the plain number returned. For example, tokens 1.5
		// and "e-3" give exponent "-3".
		if (st.nextToken() != StreamTokenizer.TT_WORD || !st.sval.matches("[eE](-?\\d+)?")) {
			st.pushBack();
			return val;
		}
		String exp = st.sval.substring(1);
		// A bare e or E means the sign was split off; only a '+' followed by a number completes
		// the exponent, otherwise the number is returned without one.
		if (exp.isEmpty()) {
			// 1E+5 arrives as 1, E, '+' and 5.
			if (st.nextToken() != '+' || st.nextToken() != StreamTokenizer.TT_NUMBER) {
				st.pushBack();
				return val;
			}
			exp = String.valueOf((long)st.nval);
		}
		// Scaling a BigDecimal shifts the decimal point exactly, so the double is rounded only
		// once: 1.1 with exponent -3 gives 0.0011, where a product of doubles could round again.
		return BigDecimal.valueOf(val).scaleByPowerOfTen(Integer.parseInt(exp)).doubleValue();
	}
	/** Parse a number such as 1.5e-3 or +2, throws NumberFormatException when there is none. */
	public static double parseDouble(String str) {
		// A null string fails with the same NumberFormatException as any other non-number, so
		// callers catch only that one exception type.
		if (str == null) throw new NumberFormatException("missing number");
		return Double.parseDouble(str);
	}
	/** Select an optional data field to write (0 header, 1 author, 2 info, 3 normals, 4 colours, 5 texture, 6 vectors). */
	public void setTag(int field, boolean flag) {
		// The set is created on first use; until then saveGeometry leaves the loader's own option
		// set in place.
		if (m_tags == null) m_tags = new BitSet();
		// These are the bits a writer checks; setTag(0, true), for example, makes PgWriter.header
		// write its comment lines.
		m_tags.set(field, flag);
	}
	/** Set the display option to write, null for none. */
	public void setDisplayOption(PvDisplayOption option) {
		m_displayOption = option;
	}
	/** Read the geometries of a file; warns and returns null when it cannot be read. */
	public PgGeometry[] loadGeometry(String file) {
		// A fresh loader is made on every call, so nothing from an earlier load is kept; for an
		// unknown extension getLoader has already warned.
		PgLoaderIf loader = getLoader(file);
		if (loader == null) return null;
		PgJvxSrc[] srcs = null;
		// try-with-resources closes the reader, and with it any zip stream, also when the loader
		// throws; a null reader is not closed and is tested below.
		try (BufferedReader reader = open(file)) {
			if (reader != null && loader.load(reader)) srcs = loader.getGeometries();
		} catch (Exception e) {
			PsDebug.warning("error reading "+file+": "+e);
		}
		// A failed open, a failed load and an empty result all end here with a warning and null.
		if (srcs == null || srcs.length == 0) {
			PsDebug.warning("no geometry read from "+file);
			return null;
		}
		// The base name comes from the path without .zip, so "cube.off.zip" names its sources as
		// "cube.off" would.
		String base = PsUtil.getFileBaseName(stripZip(file));
		PgGeometry[] geoms = new PgGeometry[srcs.length];
		for (int i=0; i<srcs.length; i++) {
			PgJvxSrc src = srcs[i];
			// Sources the loader left unnamed get the file name.
			if (src.getName().startsWith("PgJvxSrc_")) src.setName(srcs.length == 1 ? base : base+"["+i+"]");
			// The source type picks the class: ELEMENT_SET gives a PgElementSet, POLYGON_SET a
			// PgPolygonSet and any other type a plain PgPointSet, each of the source's vertex
			// dimension, which setJvx then fills.
			int dim = src.getDimOfVertices(), type = src.getType();
			PgPointSet geom = type == PgGeometryIf.ELEMENT_SET ? new PgElementSet(dim) : type == PgGeometryIf.POLYGON_SET ? new PgPolygonSet(dim) : new PgPointSet(dim);
			geom.setJvx(src);
			// The STL loader gives every corner its own vertex.
			if (loader.isEnabledOptimization()) PuCleanMesh.identifyVertices(geom, 0.);
			// Loaders leave the size of elements open; a set of triangles is one of dimension 3.
			if (geom instanceof PgElementSet) ((PgElementSet)geom).assureDimOfElements();
			geoms[i] = geom;
		}
		return geoms;
	}
	/** Write geometries into a file by its extension, zipped when the name ends with .zip; true on success. */
	public boolean saveGeometry(PgGeometryIf[] geoms, String file) {
		PgLoaderIf loader = getLoader(file);
		if (loader == null) return false;
		// Null entries of geoms stay null in srcs, so writers must skip them, as PgWriter.header
		// and shapes do; every non-null geometry must be a PgPointSet or a subclass for the cast.
		PgJvxSrc[] srcs = new PgJvxSrc[geoms.length];
		for (int i=0; i<geoms.length; i++)
			if (geoms[i] != null) srcs[i] = ((PgPointSet)geoms[i]).getJvx();
		// Without any setTag call the loader keeps its own option set; for a PgWriter that is an
		// empty set, which writes none of the optional fields.
		if (m_tags != null) loader.setGeometryOption(m_tags);
		loader.setDisplayOption(m_displayOption);
		try (OutputStream os = new FileOutputStream(file)) {
			ZipOutputStream zip = null;
			if (isZip(file)) {
				zip = new ZipOutputStream(os);
				// The entry is named after the file without its directory and .zip:
				// "out/cube.off.zip" gets the entry "cube.off".
				zip.putNextEntry(new ZipEntry(new File(stripZip(file)).getName()));
			}
			Writer writer = new BufferedWriter(new OutputStreamWriter(zip != null ? zip : os));
			boolean ok = loader.write(writer, srcs);
			// The BufferedWriter still holds characters, which must reach the zip stream before
			// finish writes the archive's closing records.
			writer.flush();
			// finish completes the archive without closing os, which try-with-resources closes
			// afterwards.
			if (zip != null) zip.finish();
			if (!ok) PsDebug.warning("could not write "+file);
			return ok;
		} catch (Exception e) {
			PsDebug.warning("error writing "+file+": "+e);
			return false;
		}
	}
	/** Write display options into a JVD file, XML with the scene title, author and camera of each; true on success. */
	public boolean saveDisplay(PvDisplayOption[] options, String file) {
		// The tree is a jvd root with one display element per option. Each holds a title, the
		// author's XML when one is set, and one camera element per non-null matrix, with each
		// matrix row on its own line.
		PsXmlSrc xml = new PsXmlSrc("jvd");
		for (PvDisplayOption option : options) {
			PsXmlSrc disp = xml.addChild("display", "");
			disp.addChild("title", option.getName());
			if (option.m_authorInfo != null) disp.addChild(option.m_authorInfo.getXml());
			// Slots left null when setCameraMatrix grew the array are skipped.
			for (PdMatrix mat : option.m_camMatrix) {
				if (mat == null) continue;
				StringBuffer rows = new StringBuffer("\n");
				for (double[] row : mat.m_data) rows.append(PuString.toString(row, true, false)+"\n");
				disp.addChild("camera", rows.toString());
			}
		}
		// UTF-8 is named so that the file does not depend on the platform's default encoding.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			writer.write(PsXmlSrc.write(xml));
			return true;
		} catch (IOException e) {
			PsDebug.warning("error writing "+file+": "+e);
			return false;
		}
	}

	private static boolean isZip(String file) {
		return file.toLowerCase().endsWith(".zip");
	}
	private static String stripZip(String file) {
		// Cuts the last four characters, which are ".zip" in any letter case, because isZip
		// compares in lower case.
		return isZip(file) ? file.substring(0, file.length()-4) : file;
	}
	/** Get the loader of the file's extension, warns and gives null for an unknown one. */
	private static PgLoaderIf getLoader(String file) {
		// Lowercasing makes "CUBE.OFF" and "cube.off" pick the same loader.
		String ext = PsUtil.getFileExtension(stripZip(file)).toLowerCase();
		switch (ext) {
			case "byu": return new PgByuLoader();
			case "fe": return new PgFeLoader();
			case "mgs": return new PgMgsLoader();
			case "mpl": return new PgMplLoader();
			case "obj": return new PgObjLoader();
			case "off": return new PgOffLoader();
			case "stl": return new PgStlLoader();
			case "wrl": return new PgWrlLoader();
			case "jvx": return new PgJvxLoader();
			// The HTML writer receives the base name of the file without .zip when it is built.
			case "html": return new PgHtmlLoader(PsUtil.getFileBaseName(stripZip(file)));
			default:
				PsDebug.warning("no loader for extension '"+ext+"' of "+file);
				return null;
		}
	}
	/** Open a file, or the single entry of a zip file. */
	private static BufferedReader open(String file) throws IOException {
		if (!isZip(file)) return PsUtil.open(file);
		// Only the first entry of the archive is read; any further entries are ignored.
		ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
		zip.getNextEntry();
		return new BufferedReader(new InputStreamReader(zip));
	}
}
