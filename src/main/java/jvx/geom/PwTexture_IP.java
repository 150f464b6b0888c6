/*
 * A control panel for a texture workshop that adds two buttons, whose clicks go straight to the
 * workshop's calculateSize and burn methods. setParent must be called with a PwTexture before any
 * click, because actionPerformed calls through m_pwTexture.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwTexture: Calculate Size makes the element texture
 * coordinates and the image, Burn Texture paints the colours into it.
 */
public class PwTexture_IP extends PjWorkshop_IP {
	protected PwTexture		m_pwTexture;
	protected Button		m_bSize;
	protected Button		m_bBurn;

	/** Constructor. */
	public PwTexture_IP() {
		super();
		// init runs only for this exact class, so a subclass can call init itself after its own
		// setup and the buttons are not added twice.
		if (getClass() == PwTexture_IP.class) init();
	}
	/** Set up the controls. */
	public void init() {
		super.init();
		m_bSize = new Button(PsConfig.getMessage(54381));
		m_bSize.addActionListener(this);
		add(m_bSize);
		m_bBurn = new Button(PsConfig.getMessage(54382));
		m_bBurn.addActionListener(this);
		add(m_bBurn);
	}
	/** Set the workshop. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast assumes the parent is a PwTexture, and any other workshop throws here.
		m_pwTexture = (PwTexture)parent;
		setTitle(m_pwTexture.getName());
	}
	/** Calculate the size or burn the texture. */
	public void actionPerformed(ActionEvent e) {
		// Clicks on other sources go to the superclass, which handles the standard workshop
		// buttons.
		if (e.getSource() == m_bSize)
			m_pwTexture.calculateSize();
		else if (e.getSource() == m_bBurn)
			m_pwTexture.burn();
		else
			super.actionPerformed(e);
	}
	/** Get the notice: what Calculate Size does. */
	public String getNotice() {
		return PsConfig.getMessage(54383);
	}
}
