/*
 * Static helpers for reading input and handling file names. open gives a reader for a local path
 * or a URL. The name helpers split a path at the last slash or backslash, and join waits for a
 * thread to end.
 */
package jv.object;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/** File name helpers, opening of files and waiting for threads. */
public class PsUtil {
	/**
	 * Open a file path or a URL (http:, file:, ...) for reading.
	 * @return reader, or null after a warning if it cannot be opened.
	 */
	public static BufferedReader open(String file) {
		try {
			InputStream in;
			if (file.indexOf("://") > 0 || file.startsWith("file:"))
				in = new URL(file).openStream();
			else
				in = new FileInputStream(file);
			// The reader decodes bytes with the platform's default charset.
			return new BufferedReader(new InputStreamReader(in));
		} catch (Exception e) {
			// Any failure, including a malformed URL, ends in null.
			PsDebug.warning("cannot open " + file + ": " + e);
			return null;
		}
	}
	/** Get the file name without directory and without extension. */
	public static String getFileBaseName(String file) {
		// With no separator the index is -1, so the whole name is used; "dir/a.b.txt" gives "a.b".
		String name = file.substring(separatorIndex(file) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
	/** Get the directory of a file name with trailing separator, or "" if there is none. */
	public static String getFilePath(String file) {
		// "dir/a.txt" gives "dir/", and "a.txt" gives "" because the end index is 0.
		return file.substring(0, separatorIndex(file) + 1);
	}
	/** Get the extension of a file name without the dot, or "" if there is none. */
	public static String getFileExtension(String file) {
		String name = file.substring(separatorIndex(file) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
	/** Wait until a thread has ended; returns at once for null or the calling thread. */
	public static void join(Thread thread) {
		// Joining the calling thread would wait forever, hence the early return.
		if (thread == null || thread == Thread.currentThread())
			return;
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag cleared by the exception so the caller still sees it;
			// the thread may still be running.
			Thread.currentThread().interrupt();
		}
	}
	/** Index of the last '/' or '\\', -1 if none. */
	private static int separatorIndex(String file) {
		return Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
	}
}
