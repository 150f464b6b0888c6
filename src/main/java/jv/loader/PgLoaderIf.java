package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;

import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

/** Interface of the loaders of a file format, reading into and writing from PgJvxSrc. */
public interface PgLoaderIf {
	/** Set the optional data fields to read or write. */
	void setGeometryOption(BitSet option);
	/** Do the read geometries need coincident vertices merged. */
	boolean isEnabledOptimization();
	/** Read geometries from a reader without closing it, null on error. */
	PgJvxSrc[] read(BufferedReader reader);
	/** Read geometries from a reader and keep them for getGeometries(). */
	boolean load(BufferedReader reader);
	/** Get the geometries of the last load, null if it failed. */
	PgJvxSrc[] getGeometries();
	/** Get the animations of the last load, null if none. */
	PgJvxSrc[][] getAnimations();
	/** Get specialized geometries of the last load, null if none. */
	PgGeometryIf[] getSpecializedGeometries();
	/** Get the display option of the last load, null if none. */
	PvDisplayOption getDisplayOption();
	/** Set the display option to write. */
	void setDisplayOption(PvDisplayOption option);
	/** Expect an animation when reading. */
	void setAnimation(boolean flag);
	/** Is an animation expected. */
	boolean isAnimation();
	/** Write geometries into a writer, true on success. */
	boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException;
}
