/*
 * Gives static access to the program's working directory, taken from PsConfig's code base, and to
 * its author info.
 */
package jv.rsrc;

import jv.object.PsConfig;

/** Settings of the running program: its working directory and its author. */
public class PsJavaView {
	/** Get the directory the program runs in, with trailing separator. */
	public static String getWorkingDirectory() {
		return PsConfig.getCodeBase();
	}
	/** Get the author of the running program: none is set, so null. */
	public static PsAuthorInfo getAuthorInfo() {
		// Callers must handle null.
		return null;
	}
}
