package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

/**
 * A horizontal slider over the values 0..10 with a tick per value. Pressing or dragging the mouse
 * moves the thumb to the nearest value and fires an ActionEvent from the slider on each change;
 * a disabled slider is drawn grey and ignores the mouse. Its border is only ever switched off,
 * so none is drawn.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class Slider extends Canvas {
	private static final int MIN = 0, MAX = 10, MARGIN = 6;
	private int m_value = MIN;
	private Vector m_listeners = new Vector();

	public Slider() {
		SymMouse m = new SymMouse();
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	public int getValue() {
		return m_value;
	}

	public void setValue(int v) throws PropertyVetoException {
		m_value = Math.max(MIN, Math.min(MAX, v));
		repaint();
	}

	public void setShowBorder(boolean b) throws PropertyVetoException {
	}

	public void addActionListener(ActionListener l) {
		m_listeners.addElement(l);
	}

	/** Redraws in the enabled or greyed look. */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(87, 40);
	}

	private int xOf(int value) {
		return MARGIN + (getSize().width - 2 * MARGIN) * (value - MIN) / (MAX - MIN);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		int mid = d.height / 2;
		g.setColor(SystemColor.controlShadow);
		g.drawLine(MARGIN, mid - 1, d.width - MARGIN, mid - 1);
		g.setColor(SystemColor.controlHighlight);
		g.drawLine(MARGIN, mid, d.width - MARGIN, mid);
		g.setColor(isEnabled() ? getForeground() : SystemColor.textInactiveText);
		for (int v = MIN; v <= MAX; v++)
			g.drawLine(xOf(v), mid + 10, xOf(v), mid + 13);
		g.setColor(isEnabled() ? SystemColor.control : SystemColor.controlShadow);
		g.fill3DRect(xOf(m_value) - 4, mid - 9, 9, 18, true);
	}

	class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			mouseDragged(e);
		}

		public void mouseDragged(MouseEvent e) {
			int w = Math.max(1, getSize().width - 2 * MARGIN);
			int v = Math.max(MIN, Math.min(MAX, MIN + Math.round((float) (e.getX() - MARGIN) * (MAX - MIN) / w)));
			if (!isEnabled() || v == m_value)
				return;
			m_value = v;
			repaint();
			ActionEvent a = new ActionEvent(Slider.this, ActionEvent.ACTION_PERFORMED, String.valueOf(v));
			for (int i = 0; i < m_listeners.size(); i++)
				((ActionListener) m_listeners.elementAt(i)).actionPerformed(a);
		}
	}
}
