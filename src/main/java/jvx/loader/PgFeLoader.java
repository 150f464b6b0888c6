/*
 * Writes all non-null geometries into one Surface Evolver datafile, numbering vertices from 1 on
 * across the geometries. Vertices, edges and faces are built in three buffers in one pass and
 * written only at the end, because faces refer to edges that get their numbers as they are first
 * met. The map keeps one number per vertex pair, so an edge shared by two faces or used by a
 * polyline is listed once.
 */
package jvx.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import jv.geom.PgElementSet;
import jv.loader.PgWriter;
import jv.project.PgJvxSrc;
import jv.vecmath.PiVector;

/**
 * Writer of a Surface Evolver datafile: numbered vertices, the edges of faces and polylines by
 * their two vertices, and the faces by their edges, negative where a face runs an edge backwards.
 */
public class PgFeLoader extends PgWriter {
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		writer.write(header("// ", "", geoms));
		StringBuffer vertices = new StringBuffer("vertices\n"), edges = new StringBuffer("\nedges\n"), faces = new StringBuffer("\nfaces\n");
		// Number of each edge by its key; an edge runs from its smaller vertex to its larger.
		Map<Long, Integer> edge = new HashMap<Long, Integer>();
		// numV is the offset of the current geometry's vertices in the global numbering; numF
		// counts faces over all geometries.
		int numV = 0, numF = 0;
		for (PgJvxSrc geom : geoms) {
			if (geom == null) continue;
			for (int i=0; i<geom.getNumVertices(); i++)
				vertices.append((numV+i+1)+" "+xyz(geom.getVertices()[i], " ")+"\n");
			for (int i=0; i<geom.getNumElements(); i++) {
				faces.append(++numF);
				int[] v = geom.getElements()[i].m_data;
				for (int k=0; k<v.length; k++)
					faces.append(" "+edge(edge, edges, numV+v[k]+1, numV+v[(k+1)%v.length]+1));
				faces.append("\n");
			}
			for (PiVector p : geom.getPolygons())
				for (int k=0; k+1<p.getSize(); k++) edge(edge, edges, numV+p.m_data[k]+1, numV+p.m_data[k+1]+1);
			numV += geom.getNumVertices();
		}
		// The faces section is left out when no geometry has elements.
		writer.write(vertices.toString()+edges+(numF > 0 ? faces : ""));
		return true;
	}
	/** The signed number of the edge from a to b, added to edges when it is new. */
	private static int edge(Map<Long, Integer> edge, StringBuffer edges, int a, int b) {
		Long key = PgElementSet.edgeKey(a, b);
		Integer num = edge.get(key);
		if (num == null) {
			num = edge.size()+1;
			edge.put(key, num);
			edges.append(num+" "+Math.min(a, b)+" "+Math.max(a, b)+"\n");
		}
		// The sign is negative when the face or polyline runs from the larger vertex to the
		// smaller.
		return a < b ? num : -num;
	}
}
