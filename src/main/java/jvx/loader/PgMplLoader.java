/*
 * Writes all geometries as one PLOT3D, gathering every shape of a kind into a single POLYGONS,
 * CURVES or POINTS call, with brackets as list syntax.
 */
package jvx.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jv.loader.PgWriter;
import jv.project.PgJvxSrc;

/** Writer of a Maple PLOT3D of POLYGONS of the faces, CURVES of the polylines and POINTS of point sets. */
public class PgMplLoader extends PgWriter {
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		String[] head = {"POLYGONS(", "CURVES(", "POINTS("};
		List<List<String>> shapes = shapes(geoms, "[", "]");
		List<String> items = new ArrayList<String>();
		for (int i=0; i<3; i++)
			if (!shapes.get(i).isEmpty()) items.add(head[i]+String.join(",\n", shapes.get(i))+")");
		writer.write(header("# ", "", geoms)+"PLOT3D(\n"+String.join(",\n", items)+"\n);\n");
		return true;
	}
}
