/*
 * Edits the expressions of a PuFunction through one text field per function, built in setParent
 * from the number of functions. An accepted text is passed on through the function's own update. A
 * rejected text is replaced in its field by the expression the function kept.
 */
package jv.function;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Inspector of a PuFunction: a text field per function. Enter sets the typed expression and
 * updates the function, whose parent then rebuilds; an expression that does not parse is undone.
 */
public class PuFunction_IP extends PsPanel implements ActionListener {
	protected PuFunction	m_function;
	protected TextField[]	m_tExpr;

	/** Set the function and add its title and text fields. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_function = (PuFunction)parent;
		addTitle(m_function.getName());
		m_tExpr = new TextField[m_function.getNumFunctions()];
		for (int i=0; i<m_tExpr.length; i++) {
			// Each field is labelled with message 51074 and the function number counted from 1.
			m_tExpr[i] = addTextField(PsConfig.getMessage(51074)+" "+(i+1), 20);
			m_tExpr[i].addActionListener(this);
		}
	}
	/** Show the expressions of the function when it is the event. */
	public boolean update(Object event) {
		if (event != m_function || m_function == null)
			return super.update(event);
		for (int i=0; i<m_tExpr.length; i++)
			setText(m_tExpr[i], m_function.getExpression(i));
		return true;
	}
	/** Enter in a text field sets its expression. */
	public void actionPerformed(ActionEvent event) {
		for (int i=0; i<m_tExpr.length; i++) {
			if (event.getSource() != m_tExpr[i])
				continue;
			// The text is trimmed first; on failure, update(m_function) rewrites every field from
			// the stored expressions.
			if (m_function.setExpression(m_tExpr[i].getText().trim(), i))
				m_function.update(m_function);
			else
				update(m_function);
		}
	}
}
