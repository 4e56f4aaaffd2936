package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Base of the drawn components (label, button, check box, scroll bar): a heavyweight Panel that
 * paints itself through {@link #draw}, optionally into an off-screen buffer, within its insets.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCComponent extends Panel {
	protected Insets m_insets = new Insets(2, 2, 2, 2);
	protected boolean m_doubleBuffer;

	public Insets getInsets() {
		return (Insets) m_insets.clone();
	}

	/** Redraws in the enabled or greyed look. */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}

	/** Paints without clearing first; draw() fills the background itself. */
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		if (!m_doubleBuffer || d.width <= 0 || d.height <= 0) {
			draw(g);
			return;
		}
		Image off = createImage(d.width, d.height);
		Graphics og = off.getGraphics();
		draw(og);
		og.dispose();
		g.drawImage(off, 0, 0, this);
	}

	/** Fills the background; subclasses then draw their content. */
	protected void draw(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
	}

	/** Offset of content of size (w, h) inside the insets for alignment a = 3 * vertical + horizontal. */
	protected int[] alignedOrigin(int w, int h, int a) {
		Insets i = m_insets;
		Dimension d = getSize();
		int freeW = d.width - i.left - i.right - w, freeH = d.height - i.top - i.bottom - h;
		return new int[] { i.left + Math.max(0, freeW * (a % 3) / 2), i.top + Math.max(0, freeH * (a / 3) / 2) };
	}
}
