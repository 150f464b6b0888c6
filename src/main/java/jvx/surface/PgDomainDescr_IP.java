/*
 * Builds the panel of a domain: a title, then one inspector per slider, the u bounds, the v bounds
 * and the two line counts.
 */
package jvx.surface;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Inspector of a PgDomainDescr: the sliders of the bounds and of the numbers of lines. */
public class PgDomainDescr_IP extends PsPanel {
	/** Set the domain and add its sliders. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgDomainDescr or the cast fails; its fields are reached directly
		// within the package.
		PgDomainDescr domain = (PgDomainDescr)parent;
		addTitle(domain.getName());
		add(domain.m_uMin.newInspector("_IP"));
		add(domain.m_uMax.newInspector("_IP"));
		add(domain.m_vMin.newInspector("_IP"));
		add(domain.m_vMax.newInspector("_IP"));
		add(domain.m_numU.newInspector("_IP"));
		add(domain.m_numV.newInspector("_IP"));
	}
}
