package jclass.bwt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A tabbed container: tab i along the top shows the i-th added page, filling the area under the
 * tabs; only the current page is visible. Clicking a tab calls tabManagerChangeBegin, switches the
 * page and calls tabManagerChangeEnd. A '\n' in a tab label starts a second line.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCTabManager extends JCContainer {
	private static final int PAD = 6;
	private String[] m_labels = new String[0];
	private int m_current;
	private Vector m_listeners = new Vector();

	public JCTabManager() {
		setLayout(null);
		addMouseListener(new SymMouse());
	}

	/** Only tabs along the top are drawn. */
	public void setTabSide(int s) {
	}

	public void setTabLabels(String[] l) {
		m_labels = (String[]) l.clone();
		invalidate();
		repaint();
	}

	public Component getCurrentPage() {
		return getComponentCount() > m_current ? getComponent(m_current) : null;
	}

	/** Drops the tab label at index; the caller removes its page. */
	public void removeTab(int index, boolean redraw) {
		String[] l = new String[m_labels.length - 1];
		System.arraycopy(m_labels, 0, l, 0, index);
		System.arraycopy(m_labels, index + 1, l, index, l.length - index);
		setTabLabels(l);
	}

	public void setCurrentPage(Component page) {
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i) == page)
				setCurrentTab(i, true);
	}

	public void setCurrentTab(int index, boolean redraw) {
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setVisible(i == index);
		m_current = index;
		repaint();
	}

	public void addTabManagerListener(JCTabManagerListener l) {
		m_listeners.addElement(l);
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		comp.setVisible(comp == getCurrentPage());
	}

	private String[] lines(int tab) {
		String label = tab < m_labels.length ? m_labels[tab] : "";
		StringTokenizer st = new StringTokenizer(label, "\n");
		String[] l = new String[st.countTokens()];
		for (int i = 0; i < l.length; i++)
			l[i] = st.nextToken();
		return l;
	}

	private int tabHeight() {
		int n = 1;
		for (int i = 0; i < getComponentCount(); i++)
			n = Math.max(n, lines(i).length);
		return n * getFontMetrics(getFont()).getHeight() + PAD;
	}

	/** Tab widths, one per page. */
	private int[] tabWidths() {
		FontMetrics fm = getFontMetrics(getFont());
		int[] w = new int[getComponentCount()];
		for (int i = 0; i < w.length; i++) {
			String[] l = lines(i);
			for (int j = 0; j < l.length; j++)
				w[i] = Math.max(w[i], fm.stringWidth(l[j]));
			w[i] += 2 * PAD;
		}
		return w;
	}

	public void doLayout() {
		Insets i = getInsets();
		Dimension d = getSize();
		int th = tabHeight();
		for (int n = 0; n < getComponentCount(); n++)
			getComponent(n).setBounds(i.left + 2, i.top + th + 2, d.width - i.left - i.right - 4,
					d.height - i.top - i.bottom - th - 4);
	}

	public Dimension getPreferredSize() {
		Dimension p = new Dimension();
		for (int n = 0; n < getComponentCount(); n++) {
			Dimension c = getComponent(n).getPreferredSize();
			p.width = Math.max(p.width, c.width);
			p.height = Math.max(p.height, c.height);
		}
		Insets i = getInsets();
		return new Dimension(p.width + i.left + i.right + 4, p.height + i.top + i.bottom + tabHeight() + 4);
	}

	public void paint(Graphics g) {
		Insets in = getInsets();
		Dimension d = getSize();
		FontMetrics fm = getFontMetrics(getFont());
		int th = tabHeight(), x = in.left, top = in.top;
		int[] w = tabWidths();
		g.setColor(getBackground());
		g.draw3DRect(in.left, top + th, d.width - in.left - in.right - 1, d.height - in.top - in.bottom - th - 1, true);
		for (int i = 0; i < w.length; i++) {
			int y = (i == m_current) ? top : top + 2;
			g.setColor(getBackground());
			g.fillRect(x, y, w[i], top + th + 2 - y);
			g.setColor(getBackground().brighter());
			g.drawLine(x, top + th, x, y);
			g.drawLine(x, y, x + w[i] - 1, y);
			g.setColor(getBackground().darker());
			g.drawLine(x + w[i] - 1, y + 1, x + w[i] - 1, top + th);
			g.setColor(getForeground());
			String[] l = lines(i);
			for (int j = 0; j < l.length; j++)
				g.drawString(l[j], x + PAD, y + PAD / 2 + fm.getAscent() + j * fm.getHeight());
			x += w[i];
		}
	}

	class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			if (e.getY() < getInsets().top || e.getY() >= getInsets().top + tabHeight())
				return;
			int[] w = tabWidths();
			int x = getInsets().left, tab = -1;
			for (int i = 0; i < w.length && tab < 0; x += w[i++])
				if (e.getX() >= x && e.getX() < x + w[i])
					tab = i;
			if (tab < 0)
				return;
			JCTabManagerEvent ev = new JCTabManagerEvent(JCTabManager.this, tab != m_current);
			for (int i = 0; i < m_listeners.size(); i++)
				((JCTabManagerListener) m_listeners.elementAt(i)).tabManagerChangeBegin(ev);
			setCurrentTab(tab, true);
			for (int i = 0; i < m_listeners.size(); i++)
				((JCTabManagerListener) m_listeners.elementAt(i)).tabManagerChangeEnd(ev);
		}
	}
}
