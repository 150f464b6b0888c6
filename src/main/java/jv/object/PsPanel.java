/*
 * Provides the base of the program's panels: a vertical stack layout by default, a title kept as
 * first child, helper rows, separator lines, and a margin with an optional gray frame. getInsets
 * and paint work together so the frame drawn at the edge sits outside the children's area. The
 * static setters change a control only when its value differs.
 */
package jv.object;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Panel of the program: children are stacked vertically unless another layout is given.
 * Has an optional title label, headings, separator lines, insets and a border.
 * Inspector panels of objects subclass it and override setParent, update and init.
 */
public class PsPanel extends Panel implements PsUpdateIf {
	/**
	 * Set by setParent; the base never reads it, so subclasses use it to reach the inspected
	 * object.
	 */
	protected PsUpdateIf m_parent;
	/**
	 * Null while there is no title; setTitle and removeTitle test it.
	 */
	private Label m_title;
	private int m_inset;
	private int m_borderType;

	/** Create a panel stacking its children vertically. */
	public PsPanel() {
		// Uses a gap of 2 pixels between stacked children.
		this(new PsStackLayout(2));
	}
	/** Create a panel with a layout. */
	public PsPanel(LayoutManager layout) {
		super(layout);
	}
	/** Initialize the panel; the base does nothing. */
	public void init() {
	}
	/** Set the parent, mostly the inspected object. */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	/** Handle an update event; the base handles none and returns false. */
	public boolean update(Object event) {
		return false;
	}

	/** Add a title label as first child. */
	public void addTitle(String title) {
		m_title = new Label(title);
		m_title.setFont(PsConfig.getFont(3));
		// Index 0 keeps the title above children added earlier.
		add(m_title, 0);
	}
	/** Get the title label, or null. */
	public Label getTitle() {
		return m_title;
	}
	/** Set the text of the title, adding the title if missing. */
	public void setTitle(String title) {
		if (m_title == null)
			addTitle(title);
		else
			m_title.setText(title);
	}
	/** Check whether the panel has a title. */
	public boolean hasTitle() {
		return m_title != null;
	}
	/** Remove the title label. */
	public void removeTitle() {
		if (m_title == null)
			return;
		remove(m_title);
		m_title = null;
	}
	/** Add a heading label. */
	public void addSubTitle(String title) {
		Label label = new Label(title);
		label.setFont(PsConfig.getFont(3));
		add(label);
	}
	/** Add a horizontal separator line of the given thickness. */
	public void addLine(final int thickness) {
		add(new Component() {
			public Dimension getPreferredSize() {
				// Width 10 is only a minimum hint, since the stack layout stretches the line to
				// full width. The height leaves 2 pixels above and below the line, so thickness 1
				// gives 5.
				return new Dimension(10, thickness + 4);
			}
			public void paint(Graphics g) {
				g.setColor(Color.gray);
				g.fillRect(0, 2, getWidth(), thickness);
			}
		});
	}
	/** Add a row of a label and a component. */
	public void addLabelComponent(String label, Component comp) {
		Panel row = new Panel(new GridLayout(1, 2));
		row.add(new Label(label));
		row.add(comp);
		add(row);
	}
	/** Add a row of a label and a text field with the given number of columns. */
	public TextField addTextField(String label, int columns) {
		TextField field = new TextField(columns);
		addLabelComponent(label, field);
		return field;
	}

	/** Set the margin on all sides in pixels. */
	public void setInsetSize(int size) {
		m_inset = size;
	}
	/** Set the border type; any type other than 0 draws a line around the panel. */
	public void setBorderType(int type) {
		m_borderType = type;
	}
	/** Margins: the inset size, plus 2 pixels when a border is drawn. */
	public Insets getInsets() {
		// E.g. inset 5 with a border gives 7 on each side, so the 1-pixel frame at the edge stays
		// clear of the children.
		int s = m_inset + (m_borderType != 0 ? 2 : 0);
		return new Insets(s, s, s, s);
	}
	/** Draw the border, then the children. */
	public void paint(Graphics g) {
		if (m_borderType != 0) {
			g.setColor(Color.gray);
			// Subtracting 1 from width and height keeps the right and bottom edges inside the
			// panel.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		super.paint(g);
	}

	/** Set the state of a checkbox if it differs; no item event is sent. */
	public static void setState(Checkbox box, boolean state) {
		if (box.getState() != state)
			box.setState(state);
	}
	/** Set the text of a text field if it differs. */
	public static void setText(TextField field, String text) {
		// text must not be null, since equals is called on it. An equal text is left in place, so
		// the field is not rewritten on each update.
		if (!text.equals(field.getText()))
			field.setText(text);
	}
	/** Select an item of a choice if another one is selected. */
	public static void select(Choice choice, int index) {
		// Only a different index triggers select, so repeated updates with the same value leave
		// the choice as it is.
		if (choice.getSelectedIndex() != index)
			choice.select(index);
	}
}
