package jv.object;

/**
 * Base of the message tables. A subclass overrides getMessages and returns
 * pairs of message key and text; PsConfig loads the subclass by class name.
 */
public class PsResource {
	/** Get the flat array [key0, text0, key1, text1, ...]; the base holds no messages. */
	public String[] getMessages() {
		return new String[0];
	}
}
