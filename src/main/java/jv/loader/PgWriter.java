package jv.loader;

import java.io.BufferedReader;
import java.util.BitSet;

import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

/**
 * Loader of a format that is only written: it keeps the data fields and display option to write,
 * and reads nothing. Subclasses implement write.
 */
public abstract class PgWriter implements PgLoaderIf {
	/** Data fields to write (0 header, 1 author, 2 info, 3 normals, 4 colours, 5 texture, 6 vectors). */
	protected BitSet			m_option = new BitSet();
	protected PvDisplayOption	m_displayOption;

	public void setGeometryOption(BitSet option) {
		m_option = option;
	}
	public boolean isEnabledOptimization() {
		return false;
	}
	public PgJvxSrc[] read(BufferedReader reader) {
		return null;
	}
	public boolean load(BufferedReader reader) {
		return false;
	}
	public PgJvxSrc[] getGeometries() {
		return null;
	}
	public PgJvxSrc[][] getAnimations() {
		return null;
	}
	public PgGeometryIf[] getSpecializedGeometries() {
		return null;
	}
	public PvDisplayOption getDisplayOption() {
		return m_displayOption;
	}
	public void setDisplayOption(PvDisplayOption option) {
		m_displayOption = option;
	}
	public void setAnimation(boolean flag) {
	}
	public boolean isAnimation() {
		return false;
	}
}
