package jclass.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A rich-text string: text runs, inline images, colour, font, underline and hyperlink changes.
 * Replaces the outside library class of the same name; written from this project's callers only.
 * <p>
 * Markup read by {@link #parse}: <code>[color=R-G-B]</code>, <code>[default_color]</code>,
 * <code>[FONT=spec]</code>, <code>[DEFAULT_FONT]</code>, <code>[href=X]</code>...<code>[/href]</code>,
 * <code>[image=N]</code>, escapes <code>\[ \] \\</code>; '\n' breaks a line; any other bracketed
 * text is shown as it is. Drawing components use {@link #getSize} and {@link #draw}; the default
 * font and colour come from the drawing component.
 */
public class JCString {
	/** Added with add(Object): the text that follows is underlined. */
	public static final Object UNDERLINE = new Object();
	private static final Object DEFAULT_COLOR = new Object();
	private static final Object DEFAULT_FONT = new Object();
	private static final Object HREF_END = new Object();
	private static final Vector s_images = new Vector();

	/** Text, Color, Font, Image, Href or one of the markers, in order. */
	private Vector m_items = new Vector();
	/** Link rectangles of the last draw: pairs of Rectangle and href value. */
	private Vector m_links = new Vector();

	private static final class Href {
		final String m_url;
		Href(String url) { m_url = url; }
	}

	/** One laid-out text run or image. */
	private static final class Piece {
		Object m_what;
		Font m_font;
		Color m_color;
		boolean m_underline;
		String m_href;
		int m_line, m_x, m_w, m_asc, m_desc;
	}

	public JCString() {
	}

	public JCString(String text) {
		add(text);
	}

	/** Text with an icon; layout 0 puts the image before the text, any other value after it. */
	public JCString(String text, Image image, int layout) {
		if (layout == 0)
			add(image);
		add(text);
		if (layout != 0)
			add(image);
	}

	/** Appends text ('\n' starts a new line), an inline Image, or a Color or UNDERLINE for the text that follows. */
	public void add(Object o) {
		m_items.addElement(o);
	}

	/** Stores an image for the <code>[image=N]</code> tag and returns its N. */
	public static synchronized int registerImage(Image i) {
		s_images.addElement(i);
		return s_images.size() - 1;
	}

	/** Builds a JCString from markup; fonts and colours are resolved by the drawing component. */
	public static JCString parse(Component c, String markup) {
		JCString js = new JCString();
		StringBuffer text = new StringBuffer();
		int n = markup.length();
		for (int i = 0; i < n; i++) {
			char ch = markup.charAt(i);
			if (ch == '\\' && i + 1 < n && "[]\\".indexOf(markup.charAt(i + 1)) >= 0) {
				text.append(markup.charAt(++i));
				continue;
			}
			int end = (ch == '[') ? markup.indexOf(']', i) : -1;
			Object tag = (end < 0) ? null : tag(markup.substring(i + 1, end));
			if (tag == null) {
				text.append(ch);
				continue;
			}
			js.add(text.toString());
			text.setLength(0);
			js.m_items.addElement(tag);
			i = end;
		}
		js.add(text.toString());
		return js;
	}

	/** The item for one tag, or null when the text is not a known tag. */
	private static Object tag(String t) {
		String l = t.toLowerCase();
		try {
			if (l.equals("default_color"))
				return DEFAULT_COLOR;
			if (l.equals("default_font"))
				return DEFAULT_FONT;
			if (l.equals("/href"))
				return HREF_END;
			if (l.startsWith("href="))
				return new Href(t.substring(5));
			if (l.startsWith("font="))
				return Font.decode(t.substring(5));
			if (l.startsWith("color=")) {
				String[] rgb = t.substring(6).split("-");
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
						Integer.parseInt(rgb[2].trim()));
			}
			if (l.startsWith("image=")) {
				return s_images.elementAt(Integer.parseInt(t.substring(6).trim()));
			}
		} catch (RuntimeException e) {
			// malformed values are shown as text
		}
		return null;
	}

	/** Lays the items out as Pieces in lines; the last element is int[] {width, height, then top and ascent of each line}. */
	private Vector layout(Component c) {
		Font deff = (c.getFont() == null) ? new Font("Dialog", Font.PLAIN, 12) : c.getFont();
		Color defc = (c.getForeground() == null) ? Color.black : c.getForeground();
		Font font = deff;
		Color color = defc;
		boolean ul = false;
		String href = null;
		int line = 0, x = 0;
		Vector pieces = new Vector();
		for (int i = 0; i < m_items.size(); i++) {
			Object o = m_items.elementAt(i);
			if (o == DEFAULT_COLOR) color = defc;
			else if (o == DEFAULT_FONT) font = deff;
			else if (o == UNDERLINE) ul = true;
			else if (o == HREF_END) href = null;
			else if (o instanceof Href) href = ((Href) o).m_url;
			else if (o instanceof Color) color = (Color) o;
			else if (o instanceof Font) font = (Font) o;
			else if (o instanceof Image || o instanceof String) {
				String s = (o instanceof String) ? (String) o : null;
				int start = 0;
				do {
					int nl = (s == null) ? -1 : s.indexOf('\n', start);
					Piece p = new Piece();
					p.m_font = font;
					p.m_color = color;
					p.m_underline = ul;
					p.m_href = href;
					p.m_line = line;
					p.m_x = x;
					if (s == null) {
						p.m_what = o;
						p.m_w = Math.max(0, ((Image) o).getWidth(c));
						p.m_asc = Math.max(0, ((Image) o).getHeight(c));
					} else {
						p.m_what = s.substring(start, nl < 0 ? s.length() : nl);
						FontMetrics fm = c.getFontMetrics(font);
						p.m_w = fm.stringWidth((String) p.m_what);
						p.m_asc = fm.getAscent();
						p.m_desc = fm.getDescent();
					}
					pieces.addElement(p);
					x += p.m_w;
					if (nl >= 0) {
						line++;
						x = 0;
					}
					start = nl + 1;
				} while (start > 0);
			}
		}
		// per line: text ascent and descent, widened for images taller than the text (centred on it)
		int[] asc = new int[line + 1], desc = new int[line + 1], width = new int[line + 1];
		for (int i = 0; i < pieces.size(); i++) {
			Piece p = (Piece) pieces.elementAt(i);
			asc[p.m_line] = Math.max(asc[p.m_line], p.m_what instanceof Image ? 0 : p.m_asc);
			desc[p.m_line] = Math.max(desc[p.m_line], p.m_desc);
			width[p.m_line] = Math.max(width[p.m_line], p.m_x + p.m_w);
		}
		int[] dims = new int[2 + 2 * (line + 1)];
		for (int i = 0; i < pieces.size(); i++) {
			Piece p = (Piece) pieces.elementAt(i);
			int extra = p.m_asc - asc[p.m_line] - desc[p.m_line];
			if (p.m_what instanceof Image && extra > 0) {
				asc[p.m_line] += extra / 2;
				desc[p.m_line] += extra - extra / 2;
			}
		}
		for (int l = 0; l <= line && !pieces.isEmpty(); l++) {
			dims[2 + 2 * l] = dims[1];
			dims[3 + 2 * l] = asc[l];
			dims[0] = Math.max(dims[0], width[l]);
			dims[1] += asc[l] + desc[l];
		}
		pieces.addElement(dims);
		return pieces;
	}

	/** The size of the whole string drawn with the component's font. */
	public Dimension getSize(Component c) {
		Vector v = layout(c);
		int[] dims = (int[]) v.lastElement();
		return new Dimension(dims[0], dims[1]);
	}

	/** Draws the string with its top-left corner at (x, y) and records its link areas. */
	public void draw(Graphics g, Component c, int x, int y) {
		Vector v = layout(c);
		int[] dims = (int[]) v.lastElement();
		Vector links = new Vector();
		for (int i = 0; i < v.size() - 1; i++) {
			Piece p = (Piece) v.elementAt(i);
			int top = y + dims[2 + 2 * p.m_line], base = top + dims[3 + 2 * p.m_line];
			int bottom = y + ((p.m_line + 1) * 2 + 2 < dims.length ? dims[4 + 2 * p.m_line] : dims[1]);
			int px = x + p.m_x;
			if (p.m_what instanceof Image) {
				g.drawImage((Image) p.m_what, px, (top + bottom - p.m_asc) / 2, c);
			} else {
				g.setFont(p.m_font);
				g.setColor(p.m_color);
				g.drawString((String) p.m_what, px, base);
				if (p.m_underline)
					g.drawLine(px, base + 1, px + p.m_w - 1, base + 1);
			}
			if (p.m_href != null) {
				links.addElement(new Rectangle(px, top, p.m_w, bottom - top));
				links.addElement(p.m_href);
			}
		}
		m_links = links;
	}

	/** The href value of the link drawn under (x, y) at the last draw, or null. */
	public String getURL(int x, int y) {
		Vector links = m_links;
		for (int i = 0; i + 1 < links.size(); i += 2)
			if (((Rectangle) links.elementAt(i)).contains(x, y))
				return (String) links.elementAt(i + 1);
		return null;
	}

	/** The plain text, without tags and images. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_items.size(); i++)
			if (m_items.elementAt(i) instanceof String)
				sb.append((String) m_items.elementAt(i));
		return sb.toString();
	}
}
