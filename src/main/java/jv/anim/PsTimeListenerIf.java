package jv.anim;

/** Interface of objects moved by an animation: each change of its time is sent to them. */
public interface PsTimeListenerIf {
	/** Show the state at the time of the event. */
	boolean setTime(PsTimeEvent event);
}
