/*
 * Once its parent is set, titles itself with the tube's name and shows the inspector of the tube's
 * thickness, whose changes PgTube.update then turns into new tubes.
 */
package jvx.geom;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Control panel of a PgTube: the slider of the thickness of its tubes. */
public class PgTube_CP extends PsPanel {
	/** Set the tube and add the slider of its thickness. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgTube.
		PgTube tube = (PgTube)parent;
		setTitle(PsConfig.getMessage(51054)+" "+tube.getName());
		add(tube.m_thickness.newInspector("_IP"));
	}
}
