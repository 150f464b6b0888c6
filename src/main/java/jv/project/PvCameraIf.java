package jv.project;

import jv.vecmath.PdVector;

/** Camera of a display. */
public interface PvCameraIf {
	/** Get the viewing direction of the camera. */
	PdVector getViewDir();
}
