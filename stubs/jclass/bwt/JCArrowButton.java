package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

/**
 * A small button showing a down arrow, greyed while disabled.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCArrowButton extends JCButton {
	public Dimension getPreferredSize() {
		return new Dimension(16, 16);
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	protected void draw(Graphics g) {
		super.draw(g);
		Dimension d = getSize();
		int s = m_armed ? 1 : 0, cx = d.width / 2 + s, cy = d.height / 2 + s;
		g.setColor(isEnabled() ? getForeground() : SystemColor.textInactiveText);
		g.fillPolygon(new int[] { cx - 4, cx + 5, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
	}
}
