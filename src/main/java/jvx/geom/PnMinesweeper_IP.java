package jvx.geom;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * User interface class containing a panel (or frame) with all elements which
 * allow user interaction with the corresponding update component.
 */
public class PnMinesweeper_IP extends PjWorkshop_IP implements ActionListener {

	// Fields:
	/** Reference to data where this interface belongs to. */
	protected PnMinesweeper m_minesweeper;

	// Operator buttons:
	protected Button m_bReset;

	/**
	 * Dialog button flags shown by this panel.
	 */
	protected int getDialogButtons() {
		return 16;
	}

	/**
	 * Constructor which creates Panel and its GUI elements.
	 */
	public PnMinesweeper_IP() {
		// Builds the reset button panel. Only this exact class calls init() from the constructor.
		// A subclass adds its own components first and then calls init() itself, so init never
		// runs twice or too early.
		this.setTitle(PsConfig.getMessage(51012));

		// Note:
		// Next lines create panel with FlowLayout and
		// below button aligned to center.
		Panel panelOperations = new Panel();
		panelOperations.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		panelOperations.add(m_bReset);
		this.add(panelOperations);

		// Automatically initialize standard panels and layout
		if (getClass() == PnMinesweeper_IP.class)
			init();
	}

	/**
	 * Set the Parent of this GUI.
	 */
	public void setParent(PsUpdateIf parent) {
		// The parent must be a PnMinesweeper; any other type throws ClassCastException here.
		super.setParent(parent);
		m_minesweeper = (PnMinesweeper) parent;
	}

	/**
	 * Provide text for Status Bar of Viewer
	 */
	public String getNotice() {
		return PsConfig.getMessage(58023);
	}

	/**
	 * Action performed when action occurs.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == m_bReset) {
			// Reset must come before update so that the update sees the reset state. Other events
			// fall through to the base class.
			m_minesweeper.reset();
			m_minesweeper.update(m_minesweeper);
		} else
			super.actionPerformed(evt);
	}

	/**
	 * Initialize the panel: Add it to the dialog itself.
	 */
	public void init() {
		super.init();
	}
}
