package jv.project;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/** Camera of a display. */
public interface PvCameraIf {
	/** Get the viewing direction of the camera. */
	PdVector getViewDir();
	/** Get the view as a 4x4 matrix whose rotation rows are the screen axes right, up and towards the viewer. */
	PdMatrix getViewMatrix();
}
