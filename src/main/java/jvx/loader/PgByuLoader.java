/*
 * Writes one or more element geometries as a single Movie.BYU text file. Geometries that are null
 * or have no elements are skipped. The rest are written in order as parts whose vertices and
 * polygons are numbered consecutively across parts, so a first pass collects the totals before
 * anything is written.
 */
package jvx.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jv.loader.PgWriter;
import jv.project.PgJvxSrc;
import jv.vecmath.PiVector;

/**
 * Writer of Movie.BYU: a line of the numbers of parts, vertices, polygons and connectivity entries,
 * a line per part with its first and last polygon, the coordinates, then each polygon's 1-based
 * indices with the last one negative. Each geometry with faces is a part.
 */
public class PgByuLoader extends PgWriter {
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		List<PgJvxSrc> parts = new ArrayList<PgJvxSrc>();
		int numV = 0, numE = 0, numI = 0;
		for (PgJvxSrc geom : geoms) {
			if (geom == null || geom.getNumElements() == 0) continue;
			parts.add(geom);
			numV += geom.getNumVertices();
			numE += geom.getNumElements();
			// numI counts all polygon corners, which is the number of connectivity entries written
			// below.
			for (int i=0; i<geom.getNumElements(); i++) numI += geom.getElements()[i].getSize();
		}
		writer.write(parts.size()+" "+numV+" "+numE+" "+numI+"\n");
		numE = 0;
		for (PgJvxSrc geom : parts) {
			writer.write((numE+1)+" "+(numE+geom.getNumElements())+"\n");
			numE += geom.getNumElements();
		}
		for (PgJvxSrc geom : parts)
			for (int i=0; i<geom.getNumVertices(); i++) writer.write(xyz(geom.getVertices()[i], " ")+"\n");
		// numV now becomes the running vertex offset of the current part.
		numV = 0;
		for (PgJvxSrc geom : parts) {
			for (int i=0; i<geom.getNumElements(); i++) {
				PiVector e = geom.getElements()[i];
				for (int j=0; j<e.getSize(); j++)
					writer.write((j > 0 ? " " : "")+(j < e.getSize()-1 ? 1 : -1)*(numV+e.m_data[j]+1));
				writer.write("\n");
			}
			numV += geom.getNumVertices();
		}
		return true;
	}
}
