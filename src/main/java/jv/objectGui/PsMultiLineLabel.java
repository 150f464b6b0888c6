/*
 * Draws a text over several lines. getLines splits it into paragraphs at '\n' and fills each line
 * greedily with blank-separated words up to the inner width. getPreferredSize and paint both use
 * these same lines, so size and drawing agree. The width comes from the current size, or a fixed
 * default before layout, and a 2-pixel margin surrounds the text.
 */
package jv.objectGui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.object.PsConfig;

/** Label showing a text in several lines: it breaks at '\n' and wraps words to its width. */
public class PsMultiLineLabel extends Component {
	/** Width used for wrapping before the label has a size. */
	private static final int DEFAULT_WIDTH = 360;
	private String m_text;

	/** Create a label with a text. */
	public PsMultiLineLabel(String text) {
		m_text = text;
	}
	/** Set the text and lay out again. */
	public void setText(String text) {
		m_text = text;
		invalidate();
		repaint();
	}
	/** Size of the wrapped lines. */
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(font());
		Vector lines = getLines(fm);
		int w = 0;
		for (int i = 0; i < lines.size(); i++)
			w = Math.max(w, fm.stringWidth((String)lines.elementAt(i)));
		// The height is the number of lines times the line height plus the margins; the width is
		// the widest line, which may be narrower than the wrap width.
		return new Dimension(w + 4, lines.size() * fm.getHeight() + 4);
	}
	/** Draw the wrapped lines. */
	public void paint(Graphics g) {
		g.setFont(font());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Vector lines = getLines(fm);
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String)lines.elementAt(i), 2, 2 + fm.getAscent() + i * fm.getHeight());
	}
	private Font font() {
		return getFont() != null ? getFont() : PsConfig.getFont(0);
	}
	/** Break the text at '\n' and wrap words to the current width. */
	private Vector getLines(FontMetrics fm) {
		// The 4 removed pixels are the 2-pixel margins on each side, which paint and
		// getPreferredSize also use.
		int width = (getWidth() > 0 ? getWidth() : DEFAULT_WIDTH) - 4;
		Vector lines = new Vector();
		// Limit -1 keeps empty paragraphs, so "a\n\nb" gives three lines with an empty middle one.
		String[] para = (m_text == null ? "" : m_text).split("\n", -1);
		for (int p = 0; p < para.length; p++) {
			// Runs of blanks count as one separator, so extra spaces are not kept.
			StringTokenizer words = new StringTokenizer(para[p], " ");
			String line = "";
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				String next = line.length() == 0 ? word : line + " " + word;
				// A line always takes its first word, so a word wider than the width sits alone on
				// an overlong line.
				if (line.length() > 0 && fm.stringWidth(next) > width) {
					lines.addElement(line);
					line = word;
				} else
					line = next;
			}
			lines.addElement(line);
		}
		return lines;
	}
}
