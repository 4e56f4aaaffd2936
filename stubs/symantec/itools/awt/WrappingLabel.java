package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyVetoException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A label whose text is word-wrapped to its current width. Its preferred size keeps the current
 * width (the full text width before it has one) and is as high as the wrapped lines.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class WrappingLabel extends Canvas {
	private String m_text = "";

	public void setText(String s) throws PropertyVetoException {
		m_text = (s == null) ? "" : s;
		invalidate();
		repaint();
	}

	private FontMetrics metrics() {
		return getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
	}

	/** The text broken into lines no wider than width, at spaces and at '\n'. */
	private Vector wrap(FontMetrics fm, int width) {
		Vector lines = new Vector();
		StringTokenizer paras = new StringTokenizer(m_text, "\n");
		while (paras.hasMoreTokens()) {
			StringTokenizer words = new StringTokenizer(paras.nextToken(), " ");
			String line = "";
			while (words.hasMoreTokens()) {
				String w = words.nextToken();
				if (line.length() > 0 && fm.stringWidth(line + " " + w) > width) {
					lines.addElement(line);
					line = w;
				} else
					line = (line.length() == 0) ? w : line + " " + w;
			}
			lines.addElement(line);
		}
		return lines;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = metrics();
		int w = getSize().width > 0 ? getSize().width : fm.stringWidth(m_text);
		return new Dimension(w, wrap(fm, w).size() * fm.getHeight());
	}

	public void paint(Graphics g) {
		FontMetrics fm = metrics();
		Vector lines = wrap(fm, getSize().width);
		g.setColor(getForeground());
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.elementAt(i), 0, fm.getAscent() + i * fm.getHeight());
	}
}
