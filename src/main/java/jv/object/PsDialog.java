/*
 * Builds modal or modeless windows with a configurable button bar. getBottomButtons makes the
 * buttons for a bit mask and maps each button to its bit. A press goes to actionPerformed, which
 * stores the bit as user action, forwards it to the registered listeners, and hides and disposes
 * the dialog for OK, Cancel and Close. Listeners can change the outcome through setUserAction
 * before the close check. Closing through the window frame disposes the dialog without recording a
 * button.
 */
package jv.object;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dialog of the program with optional bottom buttons; children are stacked vertically unless
 * another layout is set. Each button has a bit as id:
 * 1 Cancel, 4 OK, 8 Reset, 16 Close, 32 Save, 64 Clear. A press records the id for
 * getUserAction(), sends an ActionEvent whose getID() is the bit to the action listeners,
 * and closes the dialog on OK, Cancel and Close unless a listener set another user action.
 */
public class PsDialog extends Dialog implements PsUpdateIf, ActionListener, WindowListener {
	/** Button bits in the order the buttons are shown. */
	private static final int[] BUTTONS = {4, 32, 64, 8, 16, 1};

	/**
	 * These fields are set only by getBottomButtons and only for bits in its mask, so they are
	 * null otherwise; the Clear button has no field.
	 */
	protected Button m_bSave;
	protected Button m_bOk;
	protected Button m_bCancel;
	protected Button m_bReset;
	protected Button m_bClose;
	protected PsUpdateIf m_parent;
	/**
	 * Listeners are notified in the order they were added; the same listener added twice is called
	 * twice.
	 */
	private Vector m_listener = new Vector();
	/**
	 * Maps each button made here to its bit as an Integer; buttons from repeated getBottomButtons
	 * calls all stay mapped.
	 */
	private Hashtable m_buttonId = new Hashtable();
	/**
	 * Stays 0 until a button is pressed; closing through the window frame leaves it unchanged.
	 */
	private int m_userAction;

	/** Create a dialog; a null owner is replaced by a new hidden frame. */
	public PsDialog(Frame owner, String title, boolean modal) {
		// Dialog is given a non-null owner here, hence the fresh hidden frame when none is passed.
		super(owner != null ? owner : new Frame(), title, modal);
		setLayout(new PsStackLayout(2));
		addWindowListener(this);
	}
	/** Initialize the dialog; the base does nothing. */
	public void init() {
	}
	/** Set the parent. */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	/** Handle an update event; the base handles none and returns false. */
	public boolean update(Object event) {
		return false;
	}
	/** Add a receiver of the button events. */
	public void addActionListener(ActionListener listener) {
		m_listener.addElement(listener);
	}
	/** Get the id of the last pressed bottom button, 0 if none. */
	public int getUserAction() {
		return m_userAction;
	}
	/** Set the user action; a listener that sets 0 on OK keeps the dialog open. */
	public void setUserAction(int action) {
		m_userAction = action;
	}

	/**
	 * Create a panel with one button per set bit of the mask; this dialog listens to them.
	 * @return panel, or null for mask 0.
	 */
	public Panel getBottomButtons(int mask) {
		if (mask == 0)
			return null;
		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));
		// Walking BUTTONS fixes the order regardless of the mask: mask 5 (OK 4 + Cancel 1) shows
		// OK, then Cancel. Bits without an entry, such as 2, are ignored.
		for (int i = 0; i < BUTTONS.length; i++) {
			int id = BUTTONS[i];
			if ((mask & id) == 0)
				continue;
			Button b = new Button(getLabel(id));
			b.addActionListener(this);
			m_buttonId.put(b, Integer.valueOf(id));
			if (id == 1) m_bCancel = b;
			else if (id == 4) m_bOk = b;
			else if (id == 8) m_bReset = b;
			else if (id == 16) m_bClose = b;
			else if (id == 32) m_bSave = b;
			panel.add(b);
		}
		return panel;
	}
	/** Label of a bottom button. */
	private static String getLabel(int id) {
		switch (id) {
		case 1: return PsConfig.getMessage(58099);
		case 4: return PsConfig.getMessage(58098);
		case 8: return PsConfig.getMessage(54015);
		case 32: return PsConfig.getMessage(54066);
		case 64: return PsConfig.getMessage(54032);
		// 16 is the only other id in BUTTONS, so it falls through to the Close label.
		default: return "Close";
		}
	}

	/** Handle a bottom button: record its id, inform the listeners, close on OK, Cancel and Close if the id stays. */
	public void actionPerformed(ActionEvent event) {
		Integer id = (Integer)m_buttonId.get(event.getSource());
		// Events from sources not made by getBottomButtons are ignored.
		if (id == null)
			return;
		m_userAction = id.intValue();
		ActionEvent ev = new ActionEvent(this, m_userAction, event.getActionCommand());
		// The array snapshot lets a listener add listeners during the call without disturbing the
		// loop.
		Object[] listener = m_listener.toArray();
		for (int i = 0; i < listener.length; i++)
			((ActionListener)listener[i]).actionPerformed(ev);
		// This check runs after the listeners, so a listener that changed the action decides
		// whether the dialog closes.
		if (m_userAction == 1 || m_userAction == 4 || m_userAction == 16) {
			setVisible(false);
			dispose();
		}
	}

	/** Closing the window disposes the dialog. */
	public void windowClosing(WindowEvent e) {
		dispose();
	}
	/** Called after the dialog is disposed; subclasses release their references. */
	public void windowClosed(WindowEvent e) {
	}
	/** Not used. */
	public void windowOpened(WindowEvent e) {
	}
	/** Not used. */
	public void windowIconified(WindowEvent e) {
	}
	/** Not used. */
	public void windowDeiconified(WindowEvent e) {
	}
	/** Not used. */
	public void windowActivated(WindowEvent e) {
	}
	/** Not used. */
	public void windowDeactivated(WindowEvent e) {
	}
}
