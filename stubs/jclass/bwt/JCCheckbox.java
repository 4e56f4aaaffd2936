package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jclass.util.JCString;

/**
 * A check box (indicator 1, square) or radio item (indicator 2, round) with a text or JCString
 * label. A click toggles a standalone box and turns on a grouped one, turning the others off.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCCheckbox extends JCComponent {
	private static final int BOX = 12, GAP = 4;
	private JCString m_label;
	private int m_state;
	private int m_indicator = 1;
	private JCCheckboxGroup m_group;

	public JCCheckbox(String s) {
		this(new JCString(s), 0, null);
	}

	public JCCheckbox(JCString s) {
		this(s, 0, null);
	}

	public JCCheckbox(String s, int state, JCCheckboxGroup g) {
		this(new JCString(s), state, g);
	}

	public JCCheckbox(JCString s, int state, JCCheckboxGroup g) {
		m_label = s;
		m_group = g;
		if (g != null)
			g.m_members.addElement(this);
		setState(state);
		addMouseListener(new SymMouse());
	}

	public void setIndicator(int i) {
		m_indicator = i;
		repaint();
	}

	/** 1 = on, 0 = off; turning a grouped box on turns the others off. */
	public void setState(int s) {
		m_state = s;
		if (s == 1 && m_group != null)
			m_group.selected(this);
		repaint();
	}

	public int getState() {
		return m_state;
	}

	public Dimension getPreferredSize() {
		Dimension d = m_label.getSize(this);
		return new Dimension(BOX + GAP + d.width + m_insets.left + m_insets.right,
				Math.max(BOX, d.height) + m_insets.top + m_insets.bottom);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	protected void draw(Graphics g) {
		super.draw(g);
		int x = m_insets.left, y = (getSize().height - BOX) / 2;
		g.setColor(isEnabled() ? SystemColor.window : getBackground());
		if (m_indicator == 2) {
			g.fillOval(x, y, BOX, BOX);
			g.setColor(SystemColor.controlShadow);
			g.drawOval(x, y, BOX, BOX);
		} else {
			g.fillRect(x, y, BOX, BOX);
			g.setColor(SystemColor.controlShadow);
			g.drawRect(x, y, BOX, BOX);
		}
		g.setColor(isEnabled() ? getForeground() : SystemColor.textInactiveText);
		if (m_state == 1 && m_indicator == 2)
			g.fillOval(x + 3, y + 3, BOX - 5, BOX - 5);
		else if (m_state == 1) {
			g.drawLine(x + 3, y + 6, x + 5, y + 9);
			g.drawLine(x + 5, y + 9, x + 9, y + 3);
			g.drawLine(x + 3, y + 5, x + 5, y + 8);
			g.drawLine(x + 5, y + 8, x + 9, y + 2);
		}
		Dimension l = m_label.getSize(this);
		m_label.draw(g, this, x + BOX + GAP, (getSize().height - l.height) / 2);
	}

	class SymMouse extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (isEnabled())
				setState(m_group != null ? 1 : 1 - m_state);
		}
	}
}
