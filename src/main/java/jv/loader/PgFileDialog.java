/*
 * An AWT file dialog that can offer files of one extension only, and that returns the chosen
 * directory and file joined into one path, or null when the user cancelled.
 */
package jv.loader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

/** File dialog for reading or writing model files. */
public class PgFileDialog extends FileDialog {
	/** Create a dialog of the given mode, FileDialog.LOAD or FileDialog.SAVE. */
	public PgFileDialog(Frame frame, String title, int mode) {
		super(frame, title, mode);
	}
	/** Offer only files with the given extension (without dot). */
	public void setExtension(String ext) {
		setFile("*."+ext);
		// The filter tests with endsWith, which is case-sensitive, so ext "off" accepts "cube.off"
		// but not "CUBE.OFF".
		setFilenameFilter((dir, name) -> name.endsWith("."+ext));
	}
	/** Get directory and file chosen, null when cancelled. */
	public String getFullFileName() {
		String dir = getDirectory(), file = getFile();
		if (file == null) return null;
		if (dir == null) return file;
		// A separator is added only when the directory does not already end with one; with
		// separator "/", "/data" and "cube.off" give "/data/cube.off".
		return dir.endsWith(File.separator) ? dir+file : dir+File.separator+file;
	}
}
