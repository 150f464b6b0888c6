/*
 * Runs a time value from its minimum to its maximum on a worker thread. Each step comes every
 * m_sleep milliseconds and its new value goes to the registered time listeners. The time lives in
 * a PuDouble, so a move of its slider arrives through update and takes the same setTime path as
 * the animation steps. start creates the thread, and stop clears m_bRunning and waits for the
 * thread to end. run clears the flag itself when it reaches the last time and then refreshes the
 * panels.
 */
package jv.anim;

import java.util.Vector;

import jv.number.PuDouble;
import jv.object.PsObject;
import jv.object.PsUtil;

/**
 * Animation: a time running from the minimum to the maximum time in a thread of its own. Each
 * change of the time is sent to the time listeners. Its info panel (PsAnimation_IP) has play,
 * stop and a time slider.
 */
public class PsAnimation extends PsObject implements Runnable {
	/** Time of the animation, its slider is in the info panel. */
	protected PuDouble	m_time;
	/**
	 * Holds PsTimeListenerIf objects; addTimeListener keeps out duplicates.
	 */
	protected Vector	m_listener	= new Vector();
	protected Thread	m_thread;
	protected boolean	m_bRunning;
	/** Milliseconds between two frames. */
	protected long		m_sleep		= 40;

	/** Create an animation from time 0 to 1 in steps of 0.02; the name labels its time slider. */
	public PsAnimation(String name) {
		setName(name);
		m_time = new PuDouble(name, this);
		m_time.setDefBounds(0., 1., 0.02, 0.1);
		m_time.setDefValue(0.);
		m_time.init();
	}
	/** Add a listener which gets each new time. */
	public void addTimeListener(PsTimeListenerIf listener) {
		if (!m_listener.contains(listener))
			m_listener.addElement(listener);
	}
	/** Get the current time. */
	public double getTime() {
		return m_time.getValue();
	}
	/** Get the first time. */
	public double getMinTime() {
		return m_time.getMin();
	}
	/** Get the last time. */
	public double getMaxTime() {
		return m_time.getMax();
	}
	/** Set the time, kept within the first and the last time, and send it to the listeners. */
	public void setTime(double time) {
		// Clamping: with bounds 0 and 1, setTime(1.3) stores 1 and setTime(-0.2) stores 0.
		time = Math.max(getMinTime(), Math.min(getMaxTime(), time));
		m_time.setValue(time);
		// Sending to a copy of the list lets a listener add listeners without disturbing this
		// loop.
		Object[] listener = m_listener.toArray();
		for (int i=0; i<listener.length; i++)
			((PsTimeListenerIf)listener[i]).setTime(new PsTimeEvent(time));
	}
	/** Is the animation playing. */
	public boolean isRunning() {
		return m_bRunning;
	}
	/** Play from the current time to the last time, from the first time if at the last one. */
	public void start() {
		if (m_bRunning)
			return;
		if (getTime() >= getMaxTime())
			setTime(getMinTime());
		m_bRunning = true;
		m_thread = new Thread(this, getName());
		m_thread.start();
	}
	/** Stop playing and wait until the current frame is done. */
	public void stop() {
		m_bRunning = false;
		PsUtil.join(m_thread);
	}
	/** Advance the time by the line increment of the slider each frame until the last time or stop. */
	public void run() {
		while (m_bRunning && getTime() < getMaxTime()) {
			try {
				Thread.sleep(m_sleep);
			} catch (InterruptedException e) {
				break;
			}
			// Checked again after the sleep, so a stop during the pause does not advance the time
			// one more step.
			if (m_bRunning)
				setTime(getTime()+m_time.getLineIncr());
		}
		m_bRunning = false;
		m_thread = null;
		updatePanels(this);
	}
	/** A move of the time slider sets the time. */
	public boolean update(Object event) {
		if (event == m_time) {
			setTime(m_time.getValue());
			return true;
		}
		return super.update(event);
	}
}
