/*
 * Parses XML with the DOM parser of javax.xml and copies the element tree into PsXmlSrc nodes,
 * keeping tag names, child order and the text of leaf elements. read(String) returns null on any
 * failure and records the file name; read(Reader) lets the exception through and records no file.
 */
package jv.loader;

import java.io.File;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import jv.object.PsDebug;
import jv.rsrc.PsXmlSrc;

/** Reads an XML file into a tree of PsXmlSrc elements with the JDK's XML parser. */
public class PsXmlLoader {
	/**
	 * Read an XML file; attributes, comments and the text around child elements are dropped.
	 * @return a PsXmlSrc, or null after a warning if the file cannot be read.
	 */
	public static Object read(String file) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
			PsXmlSrc xml = convert(root);
			xml.setFile(file);
			return xml;
		} catch (Exception e) {
			PsDebug.warning(e, "cannot read xml file "+file);
			return null;
		}
	}
	/** Read an XML text as read(file) does; throws when it is malformed. */
	public static PsXmlSrc read(Reader reader) throws Exception {
		return convert(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement());
	}
	/** Make the element and its children, the text being that of an element without children. */
	private static PsXmlSrc convert(Element elem) {
		PsXmlSrc xml = new PsXmlSrc(elem.getTagName());
		StringBuffer text = new StringBuffer();
		boolean hasChildren = false;
		// Children are visited in document order, so the PsXmlSrc children keep the order of the
		// file; comments and processing instructions match neither branch and are dropped.
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				xml.addChild(convert((Element)n));
				hasChildren = true;
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(n.getNodeValue());
		}
		// Text is kept only on leaf elements: <a>x<b>y</b>z</a> gives an element a without text,
		// holding a child b with text "y". Whitespace inside a leaf is kept as it is.
		if (!hasChildren)
			xml.setText(text.toString());
		return xml;
	}
}
