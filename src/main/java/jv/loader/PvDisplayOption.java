/*
 * Holds a name, camera matrices by index and an author. setOptions fills them from a display, and
 * PgLoader.saveDisplay writes them as XML, reading the fields directly.
 */
package jv.loader;

import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsAuthorInfo;
import jv.vecmath.PdMatrix;

/** Display settings read from or written to a file, such as camera matrices. */
public class PvDisplayOption extends PsObject {
	/**
	 * Starts with one empty slot for camera 0; any slot may be null.
	 */
	protected PdMatrix[]	m_camMatrix	= new PdMatrix[1];
	protected PsAuthorInfo	m_authorInfo;

	/** Set the camera matrix of the given index, the array grows as needed. */
	public void setCameraMatrix(int ind, PdMatrix mat) {
		if (ind >= m_camMatrix.length)
			m_camMatrix = java.util.Arrays.copyOf(m_camMatrix, ind+1);
		m_camMatrix[ind] = mat;
	}
	/** Take the settings of a display: its scene title as name and its view as camera matrix. */
	public void setOptions(PvDisplayIf display) {
		// Without a scene title the name stays as it was.
		if (display.getSceneTitle() != null)
			setName(display.getSceneTitle());
		setCameraMatrix(0, display.getCamera().getViewMatrix());
	}
	/** Set the author of the scene. */
	public void setAuthorInfo(PsAuthorInfo info) {
		m_authorInfo = info;
	}
}
