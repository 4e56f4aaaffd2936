import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import jclass.table.JCSelectEvent;
import jclass.util.JCString;

/**
 * A table with the application's defaults (VTJCTable) that
 * <ul>
 * <li>fits its columns to its width once fixed-width columns are named: those
 * keep their width, the others share the rest in proportion;</li>
 * <li>fills the space below its last row with empty rows, unless disabled;</li>
 * <li>shows flyovers: the text given for a cell with addFlyoverCell, and,
 * unless disabled, the whole content of a cell too narrow for it.</li>
 * </ul>
 */
public class ResizeableJCTable extends VTJCTable {
	/**
	 * Grows on demand; columns past its end are free. While it is empty, no fitting is done.
	 */
	private boolean[] m_fixed = new boolean[0];
	private boolean m_emptyRowFiller = true;
	private boolean m_contentFlyovers = true;
	/** flyover texts by "row,col" */
	private Hashtable m_flyoverCells = new Hashtable();
	/** the cell whose flyover is shown, or null */
	private String m_flyoverCell = null;
	private SymMouse m_mouse = null;

	public ResizeableJCTable() {
		initiateFlyovers();
	}

	/**
	 * The column keeps its pixel width when the table is resized.
	 */
	public void fixedWidthColumn(int col) {
		if (col >= m_fixed.length) {
			// Fixing column 3 on an empty array gives four entries, with columns 0 to 2 still
			// free.
			boolean[] fixed = new boolean[col + 1];
			System.arraycopy(m_fixed, 0, fixed, 0, m_fixed.length);
			m_fixed = fixed;
		}
		m_fixed[col] = true;
		// Makes the next layout fit the columns again.
		invalidate();
	}

	public void DisableEmptyRowFiller() {
		m_emptyRowFiller = false;
		repaint();
	}

	public void DisableCellContentFlyovers() {
		m_contentFlyovers = false;
	}

	/**
	 * Starts showing flyovers, with no flyover cells yet.
	 */
	public void initiateFlyovers() {
		flyoverDispose();
		m_flyoverCells.clear();
		if (m_mouse == null) {
			m_mouse = new SymMouse();
			addMouseListener(m_mouse);
			addMouseMotionListener(m_mouse);
		}
	}

	public void addFlyoverCell(int row, int col, JCString text) {
		// Same "row,col" key that showFlyover builds.
		m_flyoverCells.put(row + "," + col, text);
	}

	/**
	 * Removes the flyover shown, if any.
	 */
	public void flyoverDispose() {
		m_flyoverCell = null;
		VTImageButton.Flyover.popDown();
	}

	/**
	 * @return true when the click of e landed on the text of its cell
	 */
	boolean textClickedOn(JCSelectEvent e) {
		// A row below 0 holds no cell text.
		if (e.getRow() < 0)
			return false;
		Rectangle cell = getCellBounds(e.getRow(), e.getColumn());
		Dimension d = contentSize(getCell(e.getRow(), e.getColumn()));
		// The text starts 2 pixels into the cell; a click past its width counts as a click on the
		// blank part.
		return d != null && e.getEvent().x < cell.x + 2 + d.width;
	}

	/**
	 * @return the drawn size of a cell value, null for an empty cell
	 */
	private Dimension contentSize(Object v) {
		if (v == null)
			return null;
		if (v instanceof JCString)
			return ((JCString) v).getSize(this);
		if (v instanceof Image)
			return new Dimension(((Image) v).getWidth(this), ((Image) v).getHeight(this));
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.stringWidth(v.toString()), fm.getHeight());
	}

	public void doLayout() {
		// Widths are fitted first, so the table's own layout uses them.
		fitColumns();
		super.doLayout();
	}

	/**
	 * Gives the columns that are not fixed the width the fixed ones leave.
	 */
	private void fitColumns() {
		int n = getNumColumns();
		if (m_fixed.length == 0 || n == 0)
			return;
		int fixedWidth = 0, freeWidth = 0;
		for (int c = 0; c < n; c++) {
			if (c < m_fixed.length && m_fixed[c])
				fixedWidth += getPixelWidth(c);
			else
				freeWidth += getPixelWidth(c);
		}
		// frame on both sides and room for the vertical scrollbar
		int room = getSize().width - 4 - 16 - fixedWidth;
		// Nothing to do when free columns already fill the room, or when there is none to share.
		if (freeWidth <= 0 || room <= 0 || room == freeWidth)
			return;
		// Repainting is off while several widths change and is turned back on after the loop.
		setRepaint(false);
		for (int c = 0; c < n; c++)
			if (c >= m_fixed.length || !m_fixed[c])
				setPixelWidth(c, getPixelWidth(c) * room / freeWidth);
		setRepaint(true);
	}

	/**
	 * Draws empty rows in the space below the last row.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		int n = getNumColumns();
		if (!m_emptyRowFiller || n == 0)
			return;
		Dimension size = getSize();
		// the first row past the last one, and its last column
		Rectangle first = getCellBounds(getNumRows(), 0);
		Rectangle end = getCellBounds(getNumRows(), n - 1);
		int bottom = size.height - 2, right = Math.min(end.x + end.width, size.width - 2);
		if (first.y >= bottom || right <= first.x)
			return;
		// A copy, so the clip and colours do not carry over into the caller's Graphics.
		Graphics fg = g.create();
		fg.clipRect(2, first.y, size.width - 4, bottom - first.y);
		fg.setColor(ColorDatabase.getTableBackground());
		fg.fillRect(first.x, first.y, right - first.x, bottom - first.y);
		fg.setColor(java.awt.Color.gray);
		// A line at the bottom of each filler row, spaced by the height of the first filler row.
		for (int y = first.y + first.height - 1; y < bottom; y += first.height)
			fg.drawLine(first.x, y, right - 1, y);
		for (int c = 0; c < n; c++) {
			// Column lines use the x positions of row 0.
			Rectangle r = getCellBounds(0, c);
			fg.drawLine(r.x + r.width - 1, first.y, r.x + r.width - 1, bottom);
		}
		fg.dispose();
	}

	/**
	 * Shows the flyover of the cell under the mouse.
	 */
	class SymMouse extends MouseAdapter {
		public void mouseMoved(MouseEvent e) {
			// Every cell is tested on each move, so cost grows with rows times columns.
			for (int row = 0; row < getNumRows(); row++) {
				for (int col = 0; col < getNumColumns(); col++) {
					Rectangle r = getCellBounds(row, col);
					if (r.contains(e.getX(), e.getY())) {
						showFlyover(row, col, r);
						return;
					}
				}
			}
			flyoverDispose();
		}

		public void mouseExited(MouseEvent e) {
			flyoverDispose();
		}

		public void mousePressed(MouseEvent e) {
			flyoverDispose();
		}
	}

	private void showFlyover(int row, int col, Rectangle r) {
		String key = row + "," + col;
		// The flyover of this cell is already up; it is not popped up again.
		if (key.equals(m_flyoverCell))
			return;
		flyoverDispose();
		JCString text = (JCString) m_flyoverCells.get(key);
		if (text == null && m_contentFlyovers) {
			Object v = getCell(row, col);
			Dimension d = contentSize(v);
			// The cell's own content is shown only when it is wider than the cell less a 4-pixel
			// margin.
			if (d != null && d.width > r.width - 4)
				text = v instanceof JCString ? (JCString) v : new JCString(v.toString());
		}
		if (text != null) {
			m_flyoverCell = key;
			VTImageButton.Flyover.popUp(this, r.x, r.y + r.height, text);
		}
	}
}
