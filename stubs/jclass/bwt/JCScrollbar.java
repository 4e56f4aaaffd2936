package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A scroll bar drawn in one component: arrows step by 1, the track by the visible amount, and a
 * dragged thumb reports TRACK adjustments. The value range is kept, and clamped to
 * [min, max - visible], the AWT way by an unshown java.awt.Scrollbar.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCScrollbar extends JCComponent {
	private Scrollbar m_model;
	private Vector m_listeners = new Vector();
	/** Offset of the mouse in the thumb while it is dragged, else -1. */
	private int m_dragOffset = -1;

	/** Arguments in the order of java.awt.Scrollbar. */
	public JCScrollbar(int orientation, int value, int visible, int min, int max) {
		m_model = new Scrollbar(orientation, value, visible, min, max);
		SymMouse m = new SymMouse();
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	public void addAdjustmentListener(JCAdjustmentListener l) {
		m_listeners.addElement(l);
	}

	public int getValue() {
		return m_model.getValue();
	}

	public void setValue(int v) {
		m_model.setValue(v);
		repaint();
	}

	public int getVisibleAmount() {
		return m_model.getVisibleAmount();
	}

	public void setVisibleAmount(int v) {
		m_model.setVisibleAmount(v);
		repaint();
	}

	public void setValues(int value, int visible, int min, int max) {
		m_model.setValues(value, visible, min, max);
		repaint();
	}

	public void setMaximum(int m) {
		m_model.setMaximum(m);
		repaint();
	}

	private boolean vertical() {
		return m_model.getOrientation() == Scrollbar.VERTICAL;
	}

	public Dimension getPreferredSize() {
		return vertical() ? new Dimension(16, 100) : new Dimension(100, 16);
	}

	/** {length along the bar, arrow size, thumb start, thumb size}. */
	private int[] geometry() {
		Dimension d = getSize();
		int len = vertical() ? d.height : d.width;
		int arrow = Math.min(vertical() ? d.width : d.height, len / 3);
		int track = len - 2 * arrow, range = Math.max(1, m_model.getMaximum() - m_model.getMinimum());
		int size = Math.min(track, Math.max(8, track * m_model.getVisibleAmount() / range));
		int start = arrow + (track - size) * (getValue() - m_model.getMinimum())
				/ Math.max(1, range - m_model.getVisibleAmount());
		return new int[] { len, arrow, start, size };
	}

	protected void draw(Graphics g) {
		super.draw(g);
		int[] gm = geometry();
		int cross = vertical() ? getSize().width : getSize().height;
		fill3D(g, 0, gm[0], cross, true);
		fill3D(g, 0, gm[1], cross, false);
		fill3D(g, gm[0] - gm[1], gm[1], cross, false);
		fill3D(g, gm[2], gm[3], cross, false);
	}

	/** Draws a box (sunken: filled track) from position p along the bar, of length l. */
	private void fill3D(Graphics g, int p, int l, int cross, boolean sunken) {
		g.setColor(sunken ? getBackground().darker() : getBackground());
		if (vertical())
			g.fill3DRect(0, p, cross, l, !sunken);
		else
			g.fill3DRect(p, 0, l, cross, !sunken);
	}

	private void adjust(int value, int type) {
		int old = getValue();
		setValue(value);
		if (getValue() == old)
			return;
		JCAdjustmentEvent e = new JCAdjustmentEvent(m_model, type, getValue());
		e.setSource(this);
		for (int i = 0; i < m_listeners.size(); i++)
			((JCAdjustmentListener) m_listeners.elementAt(i)).adjustmentValueChanged(e);
	}

	class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			if (!isEnabled())
				return;
			int[] gm = geometry();
			int p = vertical() ? e.getY() : e.getX(), v = getValue(), vis = getVisibleAmount();
			if (p < gm[1])
				adjust(v - 1, AdjustmentEvent.UNIT_DECREMENT);
			else if (p >= gm[0] - gm[1])
				adjust(v + 1, AdjustmentEvent.UNIT_INCREMENT);
			else if (p < gm[2])
				adjust(v - vis, AdjustmentEvent.BLOCK_DECREMENT);
			else if (p >= gm[2] + gm[3])
				adjust(v + vis, AdjustmentEvent.BLOCK_INCREMENT);
			else
				m_dragOffset = p - gm[2];
		}

		public void mouseDragged(MouseEvent e) {
			if (m_dragOffset < 0)
				return;
			int[] gm = geometry();
			int p = (vertical() ? e.getY() : e.getX()) - m_dragOffset - gm[1];
			int free = Math.max(1, gm[0] - 2 * gm[1] - gm[3]);
			int span = m_model.getMaximum() - m_model.getMinimum() - getVisibleAmount();
			adjust(m_model.getMinimum() + Math.round((float) p * span / free), AdjustmentEvent.TRACK);
		}

		public void mouseReleased(MouseEvent e) {
			m_dragOffset = -1;
		}
	}
}
