// Stand-in for ButtonDialog of the third-party dialog library jvx.thirdParty.acmeGui, which is not
// part of this project (see README): a small AWT dialog with a text and a row of buttons, written
// from its callers.
package jvx.thirdParty.acmeGui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Dialog with a text and buttons; the answer is the index of the pressed button, -1 if none. */
public class ButtonDialog extends Dialog implements ActionListener {
	protected Button[]	m_button;
	protected int		m_answer	= -1;

	/** Create a dialog with a title, a text and buttons labelled in order. */
	public ButtonDialog(Frame frame, String title, String text, String[] label, boolean modal) {
		super(frame, title, modal);
		setLayout(new BorderLayout());
		add(new Label(text), BorderLayout.CENTER);
		Panel p = new Panel(new FlowLayout());
		m_button = new Button[label.length];
		for (int i=0; i<label.length; i++) {
			m_button[i] = new Button(label[i]);
			m_button[i].addActionListener(this);
			p.add(m_button[i]);
		}
		add(p, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { dispose(); }
		});
		pack();
	}
	/** Get the index of the pressed button, -1 if the dialog was closed otherwise. */
	public int getAnswer() { return m_answer; }
	/** A pressed button gives the answer and closes the dialog. */
	public void actionPerformed(ActionEvent e) {
		for (int i=0; i<m_button.length; i++)
			if (e.getSource() == m_button[i])
				m_answer = i;
		dispose();
	}
}
