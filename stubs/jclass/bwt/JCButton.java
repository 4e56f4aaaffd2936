package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import jclass.util.JCString;

/**
 * A push button showing text and an image. A press arms it and a release disarms it (each reported
 * to the JCButtonListeners as begin and end); a release inside the armed button is a click, reported
 * to the JCActionListeners. A disabled button fires nothing.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCButton extends JCComponent {
	private JCString m_label = new JCString();
	protected boolean m_armed;
	private Vector m_actionListeners = new Vector();
	private Vector m_buttonListeners = new Vector();

	public JCButton() {
		addMouseListener(new SymMouse());
	}

	/** layout 0 puts the image left of the text, any other value right of it. */
	public JCButton(String text, Image image, int layout) {
		this();
		m_label = new JCString(text, image, layout);
	}

	public void addActionListener(JCActionListener l) {
		m_actionListeners.addElement(l);
	}

	public void addButtonListener(JCButtonListener l) {
		m_buttonListeners.addElement(l);
	}

	public Dimension getPreferredSize() {
		Dimension d = m_label.getSize(this);
		return new Dimension(d.width + 12, d.height + 8);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	protected void draw(Graphics g) {
		super.draw(g);
		Dimension d = getSize();
		g.setColor(getBackground());
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, !m_armed);
		int shift = m_armed ? 1 : 0;
		Dimension l = m_label.getSize(this);
		m_label.draw(g, this, (d.width - l.width) / 2 + shift, (d.height - l.height) / 2 + shift);
	}

	/** Calls the given JCButtonListener method (0 arm begin, 1 arm end, 2 disarm begin, 3 disarm end). */
	private void fireButton(int which) {
		JCButtonEvent e = new JCButtonEvent(this);
		for (int i = 0; i < m_buttonListeners.size(); i++) {
			JCButtonListener l = (JCButtonListener) m_buttonListeners.elementAt(i);
			if (which == 0) l.buttonArmBegin(e);
			else if (which == 1) l.buttonArmEnd(e);
			else if (which == 2) l.buttonDisarmBegin(e);
			else l.buttonDisarmEnd(e);
		}
	}

	class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			if (!isEnabled())
				return;
			fireButton(0);
			m_armed = true;
			repaint();
			fireButton(1);
		}

		public void mouseReleased(MouseEvent e) {
			if (!m_armed)
				return;
			fireButton(2);
			m_armed = false;
			repaint();
			fireButton(3);
			if (isEnabled() && contains(e.getX(), e.getY())) {
				JCActionEvent a = new JCActionEvent(JCButton.this);
				for (int i = 0; i < m_actionListeners.size(); i++)
					((JCActionListener) m_actionListeners.elementAt(i)).actionPerformed(a);
			}
		}
	}
}
