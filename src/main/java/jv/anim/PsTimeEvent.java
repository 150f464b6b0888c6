/*
 * Carries one time value to a listener; setTime builds one per listener.
 */
package jv.anim;

/** Event of an animation: the time it has reached. */
public class PsTimeEvent {
	protected double m_time;

	/** Create an event at a time. */
	public PsTimeEvent(double time) {
		m_time = time;
	}
	/** Get the time. */
	public double getTime() {
		return m_time;
	}
}
