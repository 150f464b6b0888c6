/*
 * Editor panel that binds one PdVector to one text field per entry. setVector keeps the vector
 * itself and rebuilds the fields only when the number of entries changes. update(vector) writes
 * the entries into the fields, first rebuilding them if the size changed meanwhile. Enter in a
 * field parses its text into that entry and then calls update(this) on m_parent.
 */
package jv.number;

import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/**
 * Panel editing the entries of a PdVector in a row of text fields. Enter in a field
 * writes the entry into the vector and calls update(this) on the parent.
 * update(vector) shows the current entries.
 */
public class PdVector_IP extends PsPanel implements ActionListener {
	protected PdVector m_vector;
	protected Panel m_pEntries;
	protected TextField[] m_tEntry = new TextField[0];

	/** Create an empty panel; setVector gives it a vector. */
	public PdVector_IP() {
		m_pEntries = new Panel(new GridLayout(1, 1));
		add(m_pEntries);
	}
	/** Set the vector edited (kept, not copied) and show its entries. */
	public void setVector(PdVector vector) {
		m_vector = vector;
		int size = vector.getSize();
		if (m_tEntry.length != size) {
			m_pEntries.removeAll();
			// GridLayout rejects zero rows together with zero columns, so a vector of size 0 still
			// gets one column.
			m_pEntries.setLayout(new GridLayout(1, Math.max(size, 1)));
			m_tEntry = new TextField[size];
			for (int i = 0; i < size; i++) {
				m_tEntry[i] = new TextField(8);
				m_tEntry[i].addActionListener(this);
				m_pEntries.add(m_tEntry[i]);
			}
			// validate lays out the new fields before they are shown.
			validate();
		}
		update(m_vector);
	}
	/** Show the entries when the event is the edited vector. */
	public boolean update(Object event) {
		if (event != m_vector || m_vector == null)
			return super.update(event);
		// A vector resized elsewhere goes through setVector, which rebuilds the fields and then
		// calls update again.
		if (m_tEntry.length != m_vector.getSize()) {
			setVector(m_vector);
			return true;
		}
		for (int i = 0; i < m_tEntry.length; i++)
			setText(m_tEntry[i], String.valueOf(m_vector.m_data[i]));
		return true;
	}
	/** Enter in a field sets its entry and informs the parent. */
	public void actionPerformed(ActionEvent event) {
		for (int i = 0; i < m_tEntry.length; i++) {
			if (event.getSource() != m_tEntry[i])
				continue;
			try {
				m_vector.m_data[i] = Double.parseDouble(m_tEntry[i].getText().trim());
			} catch (NumberFormatException e) {
				// Invalid text leaves the entry unchanged and resets the field to the current
				// value; the parent is not informed.
				PsDebug.warning("not a number: " + m_tEntry[i].getText());
				update(m_vector);
				return;
			}
			if (m_parent != null)
				m_parent.update(this);
			return;
		}
	}
}
