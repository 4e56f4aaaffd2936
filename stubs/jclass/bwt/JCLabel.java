package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import jclass.util.JCString;

/**
 * A label showing a JCString (text with markup and links) or an image, aligned within its insets.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCLabel extends JCComponent {
	/** A JCString or an Image. */
	private Object m_label;
	private String m_text;
	private int m_alignment = 4;
	private int m_prefWidth, m_prefHeight;
	private Object m_userData;

	public JCLabel() {
		this(new JCString());
	}

	public JCLabel(String s) {
		setLabel(s);
	}

	public JCLabel(JCString s) {
		setLabel(s);
	}

	/** Text with JCString markup. */
	public void setLabel(String s) {
		setLabel(JCString.parse(this, s == null ? "" : s));
	}

	public void setLabel(JCString s) {
		m_text = s.toString();
		changed(s);
	}

	public void setLabel(Image i) {
		m_text = "";
		changed(i);
	}

	/** The JCString or Image shown, the same instance that was set. */
	public Object getLabel() {
		return m_label;
	}

	/** Plain text, shown as it is; '\n' breaks lines. */
	public void setText(String s) {
		m_text = s;
		changed(new JCString(s));
	}

	public String getText() {
		return m_text;
	}

	private void changed(Object label) {
		m_label = label;
		if (m_prefWidth <= 0 || m_prefHeight <= 0)
			invalidate();
		repaint();
	}

	public void setAlignment(int a) {
		m_alignment = a;
		repaint();
	}

	public void setInsets(Insets i) {
		m_insets = (Insets) i.clone();
		invalidate();
	}

	/** A size of 0 or less on an axis keeps the natural size there. */
	public void setPreferredSize(int w, int h) {
		m_prefWidth = w;
		m_prefHeight = h;
		invalidate();
	}

	public void setDoubleBuffer(boolean b) {
		m_doubleBuffer = b;
	}

	public void setUserData(Object o) {
		m_userData = o;
	}

	public Object getUserData() {
		return m_userData;
	}

	private Dimension contentSize() {
		if (m_label instanceof Image)
			return new Dimension(Math.max(0, ((Image) m_label).getWidth(this)), Math.max(0, ((Image) m_label).getHeight(this)));
		return ((JCString) m_label).getSize(this);
	}

	public Dimension getPreferredSize() {
		Dimension d = contentSize();
		return new Dimension(m_prefWidth > 0 ? m_prefWidth : d.width + m_insets.left + m_insets.right,
				m_prefHeight > 0 ? m_prefHeight : d.height + m_insets.top + m_insets.bottom);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	protected void draw(Graphics g) {
		super.draw(g);
		Dimension d = contentSize();
		int[] o = alignedOrigin(d.width, d.height, m_alignment);
		if (m_label instanceof Image)
			g.drawImage((Image) m_label, o[0], o[1], this);
		else
			((JCString) m_label).draw(g, this, o[0], o[1]);
	}

	/** A newly loaded image changes the natural size. */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if ((flags & (WIDTH | HEIGHT)) != 0)
			invalidate();
		return super.imageUpdate(img, flags, x, y, w, h);
	}
}
