/*
 * Sets up a PwGeodesic that always starts in straightest mode under its own name; all computing is
 * inherited.
 */
package jvx.geom;

import jv.object.PsConfig;

/**
 * Workshop shooting a straightest geodesic on a triangulated element set: from a picked point, in
 * the direction at an angle to the first edge of the picked element, for a given length. It is
 * the straightest mode of PwGeodesic.
 */
public class PwShooter extends PwGeodesic {

	/** Constructor. */
	public PwShooter() {
		super();
		setName(PsConfig.getMessage(51042));
		if (getClass() == PwShooter.class)
			init();
	}
	/** Set the parameters to their defaults, in straightest mode. */
	public void init() {
		super.init();
		// Runs after super.init, so the straightest mode is the one left set.
		setMethodStraightest();
	}
}
