/*
 * Writes one HTML page for the first geometry only. The page has a heading with its title, or its
 * name when it has no title, the author's first and last name when author info is present, and an
 * applet whose model parameter names the JVX file of the stored base name.
 */
package jvx.loader;

import java.io.IOException;
import java.io.Writer;

import jv.loader.PgWriter;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlSrc;

/**
 * Writes an HTML page with the scene title and author of the first geometry and an applet of the
 * program's jar showing the model's JVX file of the page's base name.
 */
public class PgHtmlLoader extends PgWriter {
	/** Base name of the page and of the JVX file it shows. */
	protected String	m_baseName;

	/** Create the writer of a page whose file has the given base name. */
	public PgHtmlLoader(String baseName) {
		m_baseName = baseName;
	}
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
		if (geoms == null || geoms.length == 0 || geoms[0] == null)
			return false;
		String title = geoms[0].getTitle() != null ? geoms[0].getTitle() : geoms[0].getName();
		writer.write("<html>\n<head><title>"+title+"</title></head>\n<body>\n<h1>"+title+"</h1>\n");
		if (geoms[0].getAuthorInfo() != null) {
			PsXmlSrc author = geoms[0].getAuthorInfo().getXml();
			writer.write("<p>"+author.getChildText("firstName")+" "+author.getChildText("lastName")+"</p>\n");
		}
		writer.write("<applet code=\"jv.viewer.PvViewer.class\" archive=\"jvx.jar\" width=\"600\" height=\"500\">\n"
			+"<param name=\"model\" value=\""+m_baseName+".jvx\">\n</applet>\n</body>\n</html>\n");
		return true;
	}
}
