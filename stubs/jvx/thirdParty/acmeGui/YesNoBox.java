// Stand-in for YesNoBox of the third-party dialog library jvx.thirdParty.acmeGui, which is not part
// of this project (see README): a modal question with the buttons No and Yes.
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

/** Modal question; show() returns when it is answered, and getAnswer() is 1 for yes. */
public class YesNoBox extends ButtonDialog {
	/** Create a question with a title and a text. */
	public YesNoBox(Frame frame, String title, String text) {
		super(frame, title, text, new String[] {"No", "Yes"}, true);
	}
}
