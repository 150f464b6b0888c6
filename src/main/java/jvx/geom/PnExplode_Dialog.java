/*
 * A non-modal dialog that always shows an animation panel and, in explosion mode, also shows three
 * number controls that move the explosion center. Before calling init, the caller sets the
 * polytope, the center vector, the animation panel and the mode, because init reads the center and
 * adds the panel. A change to any control writes straight into the shared center vector. It then
 * replays the current animation time so the polytope is redrawn. Closing the dialog in explosion
 * mode stops the animation and rewinds it to time 0.
 */
package jvx.geom;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.vecmath.PdVector;

/*=======================================================================*
 *     Dialog with the animation panel and the explosion center          *
 *-----------------------------------------------------------------------*/
public class PnExplode_Dialog extends PsDialog {

	/**
	 * data
	 */
	protected PdVector m_center;
	protected boolean m_bExplodePolytope;

	protected PuDouble m_centerX;
	protected PuDouble m_centerY;
	protected PuDouble m_centerZ;
	protected PnExplodePolytope m_expPolytope;
	protected PsAnimation_IP m_animPanel;

	/**
	 * Half-width of each coordinate's range; with a center x of 2 the x control spans 1 to 3.
	 */
	protected double m_diam = 1.;

	public PnExplode_Dialog(String pStr) {
		super(PsConfig.getFrame(), pStr, false);
		setSize(350, 300);
	}

	public void setExpPolytope(PnExplodePolytope polytope) {
		m_expPolytope = polytope;
	}

	public void explodePolytope(boolean pValue) {
		m_bExplodePolytope = pValue;
	}

	public void setCenter(PdVector pCenter) {
		m_center = pCenter;
	}

	public boolean update(Object pEvent) {
		if (pEvent == m_centerX) {
			// Writes into the vector passed to setCenter, so its holder sees the new coordinate.
			m_center.m_data[0] = m_centerX.getValue();
		} else if (pEvent == m_centerY) {
			m_center.m_data[1] = m_centerY.getValue();
		} else if (pEvent == m_centerZ) {
			m_center.m_data[2] = m_centerZ.getValue();
		} else {
			// Events from any other source go to the base dialog.
			return super.update(pEvent);
		}
		// Re-sends the unchanged time so the explosion is recomputed with the new center without
		// advancing the animation.
		m_expPolytope.setTime(new PsTimeEvent(m_expPolytope.getAnimation()
				.getTime()));
		return true;
	}

	public void setAnimPanel(PsAnimation_IP pPan) {
		m_animPanel = pPan;
	}

	public void dispose() {
		// The animation is stopped and rewound only in explosion mode.
		if (m_bExplodePolytope) {
			m_expPolytope.getAnimation().stop();
			m_expPolytope.getAnimation().setTime(0.);
		}
		super.dispose();
	}

	public void init() {
		super.init();
		if (m_bExplodePolytope) {
			// Four rows: a heading label followed by the x, y and z controls.
			Panel pan = new Panel(new GridLayout(4, 1));
			pan.add(new Label(PsConfig.getMessage(54037)));
			m_centerX = new PuDouble(PsConfig.getMessage(54038), this);
			// The range is fixed around the center as it stood when init ran.
			m_centerX.setBounds(m_center.m_data[0] - m_diam, m_center.m_data[0]
					+ m_diam);
			m_centerX.setDefValue(m_center.m_data[0]);
			m_centerX.init();
			pan.add(m_centerX.getInfoPanel());
			m_centerY = new PuDouble(PsConfig.getMessage(54039), this);
			m_centerY.setBounds(m_center.m_data[1] - m_diam, m_center.m_data[1]
					+ m_diam);
			m_centerY.setDefValue(m_center.m_data[1]);
			m_centerY.init();
			pan.add(m_centerY.getInfoPanel());
			m_centerZ = new PuDouble(PsConfig.getMessage(54040), this);
			m_centerZ.setBounds(m_center.m_data[2] - m_diam, m_center.m_data[2]
					+ m_diam);
			m_centerZ.setDefValue(m_center.m_data[2]);
			m_centerZ.init();
			pan.add(m_centerZ.getInfoPanel());
			add(pan);
		}
		add(m_animPanel);
		validate();
	}
}
