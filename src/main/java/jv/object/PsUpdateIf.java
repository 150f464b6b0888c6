package jv.object;

/** Receiver of update events: objects, panels and dialogs pass changes on through update. */
public interface PsUpdateIf {
	/** Handle an update event, mostly the changed object itself; returns true if it was handled. */
	boolean update(Object event);
}
