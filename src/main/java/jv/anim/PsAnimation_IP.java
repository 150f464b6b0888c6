/*
 * Shows the animation's time slider above a play button and a stop button, and enables exactly one
 * of the two buttons depending on whether the animation runs.
 */
package jv.anim;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Info panel of an animation: its time slider and the buttons to play and stop. */
public class PsAnimation_IP extends PsPanel implements ActionListener {
	protected PsAnimation	m_anim;
	protected Panel			m_pTime;
	protected Button		m_bPlay;
	protected Button		m_bStop;

	/** Create the panel; the slider is added when the animation is set as parent. */
	public PsAnimation_IP() {
		m_pTime = new Panel(new GridLayout(1, 1));
		add(m_pTime);
		Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bPlay = new Button(PsConfig.getMessage(54016));
		m_bPlay.addActionListener(this);
		p.add(m_bPlay);
		m_bStop = new Button(PsConfig.getMessage(54018));
		m_bStop.addActionListener(this);
		p.add(m_bStop);
		add(p);
	}
	/** Set the animation and show its time slider. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_anim = (PsAnimation)parent;
		// Clearing first keeps a second setParent from adding another slider.
		m_pTime.removeAll();
		m_pTime.add(m_anim.m_time.getInfoPanel());
		validate();
	}
	/** Play and stop are enabled by whether the animation runs. */
	public boolean update(Object event) {
		// Only its own animation is handled here; other events go to the base panel.
		if (event != m_anim || m_anim == null)
			return super.update(event);
		m_bPlay.setEnabled(!m_anim.isRunning());
		m_bStop.setEnabled(m_anim.isRunning());
		return true;
	}
	/** Play or stop the animation. */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_bPlay) {
			m_anim.start();
		} else if (event.getSource() == m_bStop) {
			m_anim.stop();
		}
		// Refreshing right after start or stop shows the new running state without waiting for
		// another event.
		update(m_anim);
	}
}
