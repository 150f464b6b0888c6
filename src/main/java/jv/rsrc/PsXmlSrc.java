/*
 * Represents an element tree in memory. Each node has a name, a text that is never null, and an
 * ordered list of children. Lookups scan the children by exact name and build a fresh array on
 * every call. The static write method serializes a tree depth-first, with a UTF-8 declaration and
 * two spaces of indent per level.
 */
package jv.rsrc;

import java.util.Vector;

/**
 * Element of an XML tree: a name, a text and child elements, without attributes.
 * write(xml) gives the text of a tree, jv.loader.PsXmlLoader reads one from a file.
 */
public class PsXmlSrc {
	protected String	m_name;
	/**
	 * Never null, since setText turns null into "".
	 */
	protected String	m_text		= "";
	protected Vector	m_children	= new Vector();
	/** File the tree was read from, null if made in memory. */
	protected String	m_file;

	/** Create an element without text and children. */
	public PsXmlSrc(String name) {
		m_name = name;
	}
	/** Get the text, "" if none. */
	public String getText() {
		return m_text;
	}
	/** Set the text, null gives "". */
	public void setText(String text) {
		m_text = text == null ? "" : text;
	}
	/** Get the file the tree was read from, null if made in memory. */
	public String getFile() {
		return m_file;
	}
	/** Set the file the tree was read from. */
	public void setFile(String file) {
		m_file = file;
	}
	/** Append a child element. */
	public void addChild(PsXmlSrc child) {
		m_children.addElement(child);
	}
	/** Append a child element holding a text and return it. */
	public PsXmlSrc addChild(String name, String text) {
		PsXmlSrc child = new PsXmlSrc(name);
		child.setText(text);
		addChild(child);
		return child;
	}
	/** Get the first child of a name, or null. */
	public PsXmlSrc getChild(String name) {
		PsXmlSrc[] children = getChildren(name);
		// When several children share the name, the first one added wins.
		return children.length > 0 ? children[0] : null;
	}
	/** Get the text of the first child of a name, "" if there is none. */
	public String getChildText(String name) {
		PsXmlSrc child = getChild(name);
		return child == null ? "" : child.getText();
	}
	/** Get the children of a name in their order. */
	public PsXmlSrc[] getChildren(String name) {
		Vector list = new Vector();
		for (int i=0; i<m_children.size(); i++)
			if (((PsXmlSrc)m_children.elementAt(i)).m_name.equals(name))
				list.addElement(m_children.elementAt(i));
		PsXmlSrc[] children = new PsXmlSrc[list.size()];
		list.copyInto(children);
		return children;
	}
	/** Get the XML text of a tree, with declaration and one element per line. */
	public static String write(PsXmlSrc xml) {
		StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		write(xml, "", buf);
		return buf.toString();
	}
	/** Append an element indented; an element without children is written on one line with its text. */
	private static void write(PsXmlSrc xml, String indent, StringBuffer buf) {
		buf.append(indent+"<"+xml.m_name+">");
		// A leaf writes its escaped text between the tags. An element with children writes only
		// the children, so its own text is not output.
		if (xml.m_children.isEmpty())
			buf.append(escape(xml.m_text));
		else {
			buf.append("\n");
			// Each level adds two spaces. An "author" element holding a "firstName" child with
			// text A&B gives <author>, then the indented <firstName>A&amp;B</firstName>, then
			// </author>, each on its own line.
			for (int i=0; i<xml.m_children.size(); i++)
				write((PsXmlSrc)xml.m_children.elementAt(i), indent+"  ", buf);
			buf.append(indent);
		}
		buf.append("</"+xml.m_name+">\n");
	}
	/** Replace the characters &amp;, &lt; and &gt; by entities. */
	private static String escape(String text) {
		// & is replaced first so the & of the entities made for < and > is not escaped again.
		// Element names are written unescaped.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
