/*
 * Reports diagnostics as single console lines. Warnings and errors always go to System.err, while
 * plain messages go to System.out only while a shared static switch is on.
 */
package jv.object;

/** Warnings, errors and messages printed to the console; nothing opens a window. */
public class PsDebug {
	/**
	 * Shared by all callers and starts on.
	 */
	private static boolean m_bMessage = true;

	/** Print a warning to System.err. */
	public static void warning(String text) {
		System.err.println("Warning: " + text);
	}
	/** Print a warning with the exception that caused it to System.err. */
	public static void warning(Throwable cause, String text) {
		System.err.println("Warning: " + text + " (" + cause + ")");
	}
	/** Print an error to System.err. */
	public static void error(String text) {
		System.err.println("Error: " + text);
	}
	/** Print an error about an object to System.err. */
	public static void error(String text, Object object) {
		// PsObject arguments are shown by getName and others by String.valueOf, which prints
		// "null" for a null object.
		String name = object instanceof PsObject ? ((PsObject)object).getName() : String.valueOf(object);
		System.err.println("Error: " + text + " (" + name + ")");
	}
	/** Print a message to System.out while messages are enabled. */
	public static void message(String text) {
		if (m_bMessage)
			System.out.println(text);
	}
	/** Enable or disable the printing of messages. */
	public static void setMessage(boolean flag) {
		m_bMessage = flag;
	}
	/** Check whether messages are printed. */
	public static boolean isMessage() {
		return m_bMessage;
	}
}
