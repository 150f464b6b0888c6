/*
 * Writes the faces, polylines and point sets of all geometries as one Graphics3D list. Each string
 * from shapes, in braces, is wrapped in its own Polygon, Line or Point call.
 */
package jvx.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jv.loader.PgWriter;
import jv.project.PgJvxSrc;

/** Writer of a Mathematica Graphics3D of a Polygon per face, a Line per polyline and a Point per point of a point set. */
public class PgMgsLoader extends PgWriter {
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		String[] head = {"Polygon[", "Line[", "Point["};
		List<List<String>> shapes = shapes(geoms, "{", "}");
		List<String> items = new ArrayList<String>();
		// The three lists from shapes follow the order of head: faces, polylines, points.
		for (int i=0; i<3; i++)
			for (String s : shapes.get(i)) items.add(head[i]+s+"]");
		writer.write(header("(* ", " *)", geoms)+"Graphics3D[{\n"+String.join(",\n", items)+"\n}]\n");
		return true;
	}
}
