package jv.rsrc;

import java.io.File;

/** Settings of the running program: its working directory and its author. */
public class PsJavaView {
	/** Author of the running program, none at first. */
	protected static PsAuthorInfo	m_authorInfo;

	/** Get the directory the program runs in, with trailing separator. */
	public static String getWorkingDirectory() {
		return System.getProperty("user.dir")+File.separator;
	}
	/** Get the author of the running program, null if none. */
	public static PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}
}
