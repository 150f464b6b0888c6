/*
 * Converts in both directions between geometries and the XML tree of a JVX text. Reading parses
 * the whole text into a tree and builds one geometry per geometry element. The text of each data
 * child goes through rows into numbers, then into vectors, index vectors or colours. Writing
 * builds the tree the other way, with option bits choosing which optional children appear, and
 * serialises it in one call.
 */
package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;

import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.loader.PgWriter;
import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Reads and writes JVX, the program's own XML scene: title and author, and per geometry its name,
 * points, faces or polygons, and the ticked normals, colours, texture coordinates and vectors.
 * Data are written one row a line, e.g. a point as "0 1 0".
 */
public class PgJvxLoader extends PgWriter {
	/**
	 * Geometries of the last load, null when that load failed.
	 */
	protected PgJvxSrc[]	m_geomArr;

	public boolean load(BufferedReader reader) {
		m_geomArr = read(reader);
		// True only when read returned an array, so after a malformed text getGeometries gives
		// null.
		return m_geomArr != null;
	}
	public PgJvxSrc[] getGeometries() {
		return m_geomArr;
	}
	/** Read the geometries of a JVX text, null after a warning when it is malformed. */
	public PgJvxSrc[] read(BufferedReader reader) {
		try {
			PsXmlSrc xml = PsXmlLoader.read(reader);
			PsXmlSrc[] g = xml.getChildren("geometry");
			PgJvxSrc[] srcs = new PgJvxSrc[g.length];
			for (int i=0; i<g.length; i++) {
				PgJvxSrc src = srcs[i] = new PgJvxSrc();
				src.setName(g[i].getChildText("name"));
				// Title and author belong to the whole document, so every geometry gets the same
				// ones.
				if (xml.getChild("title") != null) src.setTitle(xml.getChildText("title"));
				if (xml.getChild("author") != null) {
					src.setAuthorInfo(new PsAuthorInfo());
					src.getAuthorInfo().setXml(xml.getChild("author"));
				}
				if (g[i].getChild("info") != null) {
					src.setGeometryInfo(new PsGeometryInfo());
					src.getGeometryInfo().setXml(g[i].getChild("info").getChild("geometry"));
				}
				// A geometry needs a points child: without it rows gives null and vectors throws,
				// which the catch turns into a failed read.
				PdVector[] v = vectors(rows(g[i], "points"));
				// The vertex dimension is the count of numbers on the first row, or 3 when there
				// are no points.
				src.setDimOfVertices(v.length > 0 ? v[0].getSize() : 3);
				src.setVertices(v);
				if (g[i].getChild("normals") != null) src.setVertexNormals(vectors(rows(g[i], "normals")));
				if (g[i].getChild("textures") != null) src.setVertexTextures(vectors(rows(g[i], "textures")));
				// Vertex colours are optional, since colors passes null through.
				src.setVertexColors(colors(rows(g[i], "colors")));
				// The type follows from which child exists, with faces checked before polygons;
				// the branch below reads that child.
				src.setType(g[i].getChild("faces") != null ? 33 : g[i].getChild("polygons") != null ? 32 : 30);
				if (src.getType() == PgGeometryIf.ELEMENT_SET) {
					src.setDimOfElements(-1);
					src.setElements(indices(rows(g[i], "faces")));
					src.setElementColors(colors(rows(g[i], "faceColors")));
				} else if (src.getType() == PgGeometryIf.POLYGON_SET) {
					src.setPolygons(indices(rows(g[i], "polygons")));
					src.showPolygons(true);
				}
				PsXmlSrc[] vf = g[i].getChildren("vectorField");
				for (int f=0; f<vf.length; f++) {
					PdVector[] vec = vectors(rows(vf[f], "vectors"));
					// basedOn must parse as an integer, or the whole read fails; an empty vectors
					// list gives a field of dimension 3.
					PgVectorField field = new PgVectorField(vec.length > 0 ? vec[0].getSize() : 3, Integer.parseInt(vf[f].getChildText("basedOn").trim()));
					field.setNumVectors(vec.length);
					for (int k=0; k<vec.length; k++) field.setVector(k, vec[k]);
					src.addVectorField(field);
				}
			}
			return srcs;
		} catch (Exception e) {
			PsDebug.warning("error reading jvx: "+e);
			return null;
		}
	}
	/** Write the geometries with the title and author of the first; the data fields as ticked. */
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		if (geoms == null || geoms.length == 0 || geoms[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		PsXmlSrc xml = new PsXmlSrc("jvx-model");
		// Option bits 0 to 6 tick title, author, geometry info, normals, colours (vertex and
		// face), textures and vector fields. Title and author come only from the first geometry.
		if (m_option.get(0) && geoms[0].getTitle() != null) xml.addChild("title", geoms[0].getTitle());
		if (m_option.get(1) && geoms[0].getAuthorInfo() != null) xml.addChild(geoms[0].getAuthorInfo().getXml());
		for (PgJvxSrc geom : geoms) {
			PsXmlSrc g = new PsXmlSrc("geometry");
			xml.addChild(g);
			g.addChild("name", geom.getName());
			if (m_option.get(2) && geom.getGeometryInfo() != null)
				g.addChild("info", "").addChild(geom.getGeometryInfo().getXml());
			int nv = geom.getNumVertices(), ne = geom.getNumElements();
			// Points are always written, since read requires them.
			g.addChild("points", lines(geom.getVertices(), nv));
			if (m_option.get(3) && geom.getVertexNormals() != null) g.addChild("normals", lines(geom.getVertexNormals(), nv));
			if (m_option.get(4) && geom.getVertexColors() != null) g.addChild("colors", lines(geom.getVertexColors(), nv));
			if (m_option.get(5) && geom.getVertexTextures() != null) g.addChild("textures", lines(geom.getVertexTextures(), nv));
			if (geom.getType() == PgGeometryIf.ELEMENT_SET) {
				g.addChild("faces", lines(geom.getElements(), ne));
				if (m_option.get(4) && geom.getElementColors() != null) g.addChild("faceColors", lines(geom.getElementColors(), ne));
			} else if (geom.getType() == PgGeometryIf.POLYGON_SET)
				g.addChild("polygons", lines(geom.getPolygons(), geom.getNumPolygons()));
			// Bit 6 is part of the loop condition, so no field is written when it is clear.
			for (int f=0; m_option.get(6) && f<geom.getNumVectorFields(); f++) {
				PgVectorField field = geom.getVectorField(f);
				PsXmlSrc vf = g.addChild("vectorField", "");
				vf.addChild("basedOn", String.valueOf(field.getBasedOn()));
				vf.addChild("vectors", lines(field.getVectors(), field.getNumVectors()));
			}
		}
		writer.write(PsXmlSrc.write(xml));
		return true;
	}

	/** Text of the first num entries one a line: coordinates of vectors, indices, or red, green and blue of colours. */
	private static String lines(Object[] arr, int num) {
		// The leading newline puts the first row on a line of its own after the opening tag.
		StringBuffer buf = new StringBuffer("\n");
		for (int i=0; i<num; i++) {
			if (arr[i] instanceof PdVector)
				buf.append(PuString.toString(((PdVector)arr[i]).m_data, true, false));
			else if (arr[i] instanceof PiVector)
				for (int j=0; j<((PiVector)arr[i]).m_data.length; j++) buf.append((j > 0 ? " " : "")+((PiVector)arr[i]).m_data[j]);
			else
				buf.append(((Color)arr[i]).getRed()+" "+((Color)arr[i]).getGreen()+" "+((Color)arr[i]).getBlue());
			buf.append("\n");
		}
		return buf.toString();
	}
	/** Numbers of the lines of a child's text, null when there is no such child. */
	private static double[][] rows(PsXmlSrc xml, String name) {
		if (xml.getChild(name) == null) return null;
		String text = xml.getChildText(name).trim();
		// An empty text gives no rows; splitting it would give one empty word that cannot be
		// parsed as a number.
		String[] line = text.isEmpty() ? new String[0] : text.split("\n");
		double[][] rows = new double[line.length][];
		for (int i=0; i<line.length; i++) {
			// Each line is trimmed and split on any whitespace, so indentation and repeated spaces
			// do not matter.
			String[] word = line[i].trim().split("\\s+");
			rows[i] = new double[word.length];
			for (int j=0; j<word.length; j++) rows[i][j] = PgLoader.parseDouble(word[j]);
		}
		return rows;
	}
	private static PdVector[] vectors(double[][] rows) {
		PdVector[] v = new PdVector[rows.length];
		for (int i=0; i<rows.length; i++) {
			v[i] = new PdVector();
			v[i].set(rows[i], rows[i].length);
		}
		return v;
	}
	private static PiVector[] indices(double[][] rows) {
		PiVector[] v = new PiVector[rows.length];
		for (int i=0; i<rows.length; i++) {
			v[i] = new PiVector(rows[i].length);
			// The cast truncates, e.g. 2.0 becomes index 2.
			for (int j=0; j<rows[i].length; j++) v[i].m_data[j] = (int)rows[i][j];
		}
		return v;
	}
	/** Colours of rows of red, green and blue, null for null. */
	private static Color[] colors(double[][] rows) {
		if (rows == null) return null;
		Color[] c = new Color[rows.length];
		// Each row needs at least three numbers, and AWT's Color throws for values outside 0 to
		// 255; either case fails the read.
		for (int i=0; i<rows.length; i++) c[i] = new Color((int)rows[i][0], (int)rows[i][1], (int)rows[i][2]);
		return c;
	}
}
