/*
 * Serves program-wide settings from static state. Message texts are read once, on the first
 * getMessage, from a resource class loaded by name whose getMessages array alternates keys and
 * texts. The main frame is shared the same way: the viewer sets it, and callers without one get a
 * hidden frame made on demand. The remaining getters return fixed values or system properties.
 */
package jv.object;

import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.util.Hashtable;

/** Program settings: message texts, main frame, code base, fonts and program data. */
public class PsConfig {
	/** Class holding the message table, loaded by name. */
	private static final String RESOURCE = "jvx.rsrc.PsResource";
	/**
	 * Keys are message ids as decimal strings. The table is null until the first getMessage.
	 */
	private static Hashtable m_messages;
	private static Frame m_frame;

	/** Get the text of a message; an id missing from the table gives the id as text. */
	public static String getMessage(int id) {
		if (m_messages == null)
			m_messages = loadMessages();
		String text = (String)m_messages.get(String.valueOf(id));
		return text != null ? text : String.valueOf(id);
	}
	/** Get a message whose text is given by the caller: returns text. */
	public static String getMessage(boolean flag, int id, String text) {
		return text;
	}
	/** Read the key/text pairs of the resource class. */
	private static Hashtable loadMessages() {
		Hashtable table = new Hashtable();
		try {
			String[] msg = ((PsResource)Class.forName(RESOURCE).newInstance()).getMessages();
			// Even indices are taken as keys and odd indices as texts. A trailing unpaired entry
			// is ignored.
			for (int i = 0; i + 1 < msg.length; i += 2)
				table.put(msg[i], msg[i + 1]);
		} catch (Exception e) {
			PsDebug.warning(e, "cannot load messages of " + RESOURCE);
		}
		return table;
	}
	/** Get the main frame set by the viewer, else a hidden frame kept for dialogs. */
	public static Frame getFrame() {
		if (m_frame == null)
			m_frame = new Frame();
		return m_frame;
	}
	/** Set the main frame; the viewer calls this. */
	public static void setFrame(Frame frame) {
		m_frame = frame;
	}
	/** Get the base directory: the working directory with trailing separator. */
	public static String getCodeBase() {
		return System.getProperty("user.dir") + File.separator;
	}
	/** Get the file separator of the system. */
	public static String getFileSeparator() {
		return File.separator;
	}
	/** Get the program name. */
	public static String getProgram() {
		return "jvx";
	}
	/** Get the program version. */
	public static String getVersion() {
		return "1.0";
	}
	/** Get the copyright line. */
	public static String getCopyright() {
		return "Copyright (c) the jvx authors";
	}
	/** Get the homepage; the program has none, the text points to its README. */
	public static String getHomepage() {
		return "see README";
	}
	/** Get the authors. */
	public static String getAuthors() {
		return "the jvx authors";
	}
	/** Get a font: type 3 is the bold header font, other types the plain text font. */
	public static Font getFont(int type) {
		// The size is always 12 points; only the style flag depends on the type.
		return new Font("Dialog", type == 3 ? Font.BOLD : Font.PLAIN, 12);
	}
	/** Check whether the program runs as an application; always true. */
	public static boolean isApplication() {
		return true;
	}
}
