/*
 * Shows one of several panels at a time. addPanel puts a button in the top row and the panel into
 * a CardLayout under the same name, and that name is also the button label. A click passes the
 * label to setVisible, which flips the card and disables only the matching button.
 */
package jv.objectGui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;

/**
 * Panel with tabs: a row of buttons, one per named panel, above the panel shown.
 * The button of the shown tab is disabled.
 */
public class PsTabPanel extends Panel implements ActionListener {
	private Panel m_tabs;
	private Panel m_cards;
	private CardLayout m_cardLayout;

	/** Create an empty tab panel. */
	public PsTabPanel() {
		super(new BorderLayout());
		m_tabs = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		m_cardLayout = new CardLayout();
		m_cards = new Panel(m_cardLayout);
		add(m_tabs, BorderLayout.NORTH);
		add(m_cards, BorderLayout.CENTER);
	}
	/** Remove all tabs. */
	public void init() {
		m_tabs.removeAll();
		m_cards.removeAll();
	}
	/** Add a tab with a name; the first tab is shown. */
	public void addPanel(String name, PsPanel panel) {
		Button b = new Button(name);
		b.addActionListener(this);
		m_tabs.add(b);
		m_cards.add(panel, name);
		// Only the first panel added after construction or init is shown automatically; later ones
		// wait for a click.
		if (m_cards.getComponentCount() == 1)
			setVisible(name);
	}
	/** Show the tab with a name. */
	public void setVisible(String name) {
		// This setVisible takes a name and is distinct from Component.setVisible(boolean); it
		// never hides the tab panel itself.
		m_cardLayout.show(m_cards, name);
		for (int i = 0; i < m_tabs.getComponentCount(); i++) {
			Component b = m_tabs.getComponent(i);
			b.setEnabled(!name.equals(((Button)b).getLabel()));
		}
	}
	/** A tab button shows its tab. */
	public void actionPerformed(ActionEvent event) {
		setVisible(((Button)event.getSource()).getLabel());
	}
}
