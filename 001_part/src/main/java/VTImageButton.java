import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
 * A push button that shows an image, with a flyover text (tooltip) while
 * the mouse is over it. A disabled button is drawn faded and does not fire.
 * A click sends an ActionEvent whose source is the button.
 */
public class VTImageButton extends Canvas {
	private Image m_image = null;
	private String m_flyover = null;
	private boolean m_pressed = false;
	private ActionListener m_actionListener = null;

	public VTImageButton() {
		// Mouse events reach processMouseEvent without any listener being registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setImage(Image image) {
		m_image = image;
		// invalidate is needed because the preferred size depends on the image.
		invalidate();
		repaint();
	}

	/**
	 * @param text shown while the mouse is over the button; null: none
	 */
	public void setFlyover(String text) {
		m_flyover = text;
	}

	public synchronized void addActionListener(ActionListener l) {
		m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}

	public Dimension getPreferredSize() {
		if (m_image == null)
			return new Dimension(22, 22);
		return new Dimension(m_image.getWidth(this) + 6, m_image.getHeight(this) + 6);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		if (m_image != null)
			g.drawImage(m_image, (d.width - m_image.getWidth(this)) / 2 + (m_pressed ? 1 : 0),
				(d.height - m_image.getHeight(this)) / 2 + (m_pressed ? 1 : 0), this);
		Color bg = getBackground();
		if (!isEnabled()) {
			// The background at alpha 160 of 255 over the image fades a disabled button.
			g.setColor(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 160));
			g.fillRect(0, 0, d.width, d.height);
		}
		g.setColor(bg);
		// The bevel is raised when idle and sunken while pressed.
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, !m_pressed);
	}

	protected void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			if (m_flyover != null)
				Flyover.popUp(this, 0, getSize().height + 2, new JCString(m_flyover));
			break;
		case MouseEvent.MOUSE_EXITED:
			Flyover.popDown();
			m_pressed = false;
			repaint();
			break;
		case MouseEvent.MOUSE_PRESSED:
			Flyover.popDown();
			// A press on a disabled button is not remembered, so its release fires nothing.
			m_pressed = isEnabled();
			repaint();
			break;
		case MouseEvent.MOUSE_RELEASED:
			// Fires only for a release inside the button after a press on it. Leaving the button
			// clears m_pressed through MOUSE_EXITED.
			if (m_pressed && isEnabled() && contains(e.getPoint()) && m_actionListener != null)
				m_actionListener.actionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, "", e.getModifiers()));
			m_pressed = false;
			repaint();
			break;
		}
		// Passed on so that registered mouse listeners still get the event.
		super.processMouseEvent(e);
	}

	/**
	 * The one flyover window on the screen (also used by ResizeableJCTable).
	 */
	static final class Flyover extends Window {
		/**
		 * Only one flyover exists at a time; popUp disposes the previous one.
		 */
		private static Flyover m_shown = null;

		private Flyover(Component c, JCString text) {
			super(Util.getParentFrame(c));
			setBackground(new Color(255, 255, 225));
			JCLabel label = new JCLabel(text);
			label.setFont(Util.getDefaultFont());
			add(label);
			pack();
		}

		/**
		 * Shows text at x, y of component c, replacing any flyover shown.
		 */
		static void popUp(Component c, int x, int y, JCString text) {
			popDown();
			// getLocationOnScreen throws IllegalComponentStateException for a component not
			// showing.
			if (!c.isShowing())
				return;
			m_shown = new Flyover(c, text);
			Point p = c.getLocationOnScreen();
			m_shown.setLocation(p.x + x, p.y + y);
			m_shown.setVisible(true);
		}

		static void popDown() {
			if (m_shown != null) {
				m_shown.dispose();
				m_shown = null;
			}
		}
	}
}
