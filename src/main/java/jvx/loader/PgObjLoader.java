/*
 * Writes all non-null geometries into one OBJ text, each as a named object. OBJ indices count over
 * the whole file, so running offsets shift each geometry's 0-based indices past the lines written
 * before it.
 */
package jvx.loader;

import java.io.IOException;
import java.io.Writer;

import jv.loader.PgWriter;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Writer of Wavefront OBJ: v lines (vn, vt when ticked), then f lines of faces and l lines of polylines, 1-based. */
public class PgObjLoader extends PgWriter {
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		writer.write(header("# ", "", geoms));
		// Offsets of the vertices, normals and textures of the geometries written before.
		int numV = 0, numN = 0, numT = 0;
		for (PgJvxSrc geom : geoms) {
			if (geom == null) continue;
			writer.write("o "+geom.getName()+"\n");
			int nv = geom.getNumVertices();
			// Normals and textures are written only when ticked (bits 3 and 5) and present, and
			// then one per vertex.
			PdVector[] n = m_option.get(3) ? geom.getVertexNormals() : null;
			PdVector[] t = m_option.get(5) ? geom.getVertexTextures() : null;
			for (int i=0; i<nv; i++) writer.write("v "+xyz(geom.getVertices()[i], " ")+"\n");
			for (int i=0; n != null && i<nv; i++) writer.write("vn "+xyz(n[i], " ")+"\n");
			for (int i=0; t != null && i<nv; i++) writer.write("vt "+xyz(t[i], " ")+"\n");
			for (int i=0; i<geom.getNumElements(); i++) {
				writer.write("f");
				for (int k : geom.getElements()[i].m_data)
					writer.write(" "+(numV+k+1)+(t != null ? "/"+(numT+k+1) : n != null ? "/" : "")+(n != null ? "/"+(numN+k+1) : ""));
				writer.write("\n");
			}
			for (PiVector p : geom.getPolygons()) {
				writer.write("l");
				for (int k : p.m_data) writer.write(" "+(numV+k+1));
				writer.write("\n");
			}
			numV += nv;
			// Offsets grow only by the lines actually written, so later indices match the vn and
			// vt lines.
			numN += n != null ? nv : 0;
			numT += t != null ? nv : 0;
		}
		return true;
	}
}
