// Stand-in for ErrorBox of the third-party dialog library jvx.thirdParty.acmeGui, which is not part
// of this project (see README): an error message with an OK button.
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

/** Error message with an OK button; no caller waits for it, so show() returns at once. */
public class ErrorBox extends ButtonDialog {
	/** Create an error message with a title and a text. */
	public ErrorBox(Frame frame, String title, String text) {
		super(frame, title, text, new String[] {"OK"}, false);
	}
}
