package jclass.table;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jclass.util.JCString;

/**
 * A scrolling table of cells holding Strings, JCStrings, images or numbers, with an optional
 * column-label row, per cell/row/column colours, alignment, borders and sizes, lazy filling through
 * {@link JCCellValueListener}, per-cell userdata, sorting, single selection with
 * {@link JCSelectListener} events and in-place editing in one reused TextField.
 * Replaces the outside library class of the same name; written from this project's callers only.
 * <p>
 * Indexes are 0-based; row -1 is the label row; -998 means every row (label row included) or every
 * column; -997 means every data cell. Values set for several cells give way to values set later for
 * fewer of them. Attributes, values and userdata belong to their row and move with it when rows are
 * deleted or sorted.
 */
public class Table extends jclass.bwt.JCContainer {
	private static final int ALL = -998, DATA = -997, LABEL = -1;
	private static final int A_BG = 0, A_FG = 1, A_ALIGN = 2, A_SIDES = 3, A_BTYPE = 4, A_EDIT = 5,
		A_TRAV = 6, A_DTYPE = 7, A_HEIGHT = 8;
	private static final int SB = 16;
	private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

	/**
	 * One row: its values, userdata and attributes by column, and whether the cell-value listeners
	 * were asked for it or a value was set in it (the listeners fill whole rows, so a row is asked
	 * at most once until the cells are cleared).
	 */
	private static final class Row {
		HashMap<Integer, Object> m_val = new HashMap<Integer, Object>();
		HashMap<Integer, Object> m_ud = new HashMap<Integer, Object>();
		HashMap<Integer, Object> m_attr = new HashMap<Integer, Object>();
		boolean m_asked;
	}

	private Vector<Row> m_rows = new Vector<Row>();
	private Row m_all = new Row(), m_data = new Row(), m_label = new Row();
	private int m_numCols;
	private String[] m_labels;
	private HashMap<Integer, Integer> m_widths = new HashMap<Integer, Integer>();
	private int m_marginW = 2, m_marginH = 1, m_frame = 2, m_horizMode, m_vsbOffset;
	private int m_visibleRows;
	private boolean m_repaint = true, m_labelSort, m_sortAscending;
	private Color m_selBg;

	private Vector<JCSelectListener> m_selectListeners = new Vector<JCSelectListener>();
	private Vector<JCCellValueListener> m_valueListeners = new Vector<JCCellValueListener>();
	private Vector<JCEnterCellListener> m_enterListeners = new Vector<JCEnterCellListener>();
	private Vector<JCValidateCellListener> m_validateListeners = new Vector<JCValidateCellListener>();

	/** The selected row (null for none) and its column, -998 for the whole row. */
	private Row m_selRow;
	private int m_selCol;
	/** The cell being edited (null for none), and the reused editor. */
	private Row m_curRow;
	private int m_curCol;
	private TextField m_editor;
	private boolean m_validating;

	private Scrollbar m_vsb = new Scrollbar(Scrollbar.VERTICAL);
	private Scrollbar m_hsb = new Scrollbar(Scrollbar.HORIZONTAL);
	private int m_top, m_left, m_viewW, m_viewH;
	private int[] m_rowTops;
	private Dimension m_laidOut = new Dimension();
	private Image m_buffer;

	/** Stands in for the table when a JCString is measured and drawn with a cell's font and colour. */
	private Canvas m_context = new Canvas() {
		public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
			return Table.this.imageUpdate(img, flags, x, y, w, h);
		}
	};

	public Table() {
		setLayout(null);
		add(m_vsb);
		add(m_hsb);
		SymAdjustment scroll = new SymAdjustment();
		m_vsb.addAdjustmentListener(scroll);
		m_hsb.addAdjustmentListener(scroll);
		addMouseListener(new SymMouse());
	}

	// ---------------------------------------------------------------- structure and values

	public void setNumColumns(int n) {
		m_numCols = Math.max(0, n);
		for (int r = 0; r < m_rows.size(); r++) {
			dropColumns(m_rows.elementAt(r).m_val.keySet().iterator());
			dropColumns(m_rows.elementAt(r).m_ud.keySet().iterator());
		}
		changed();
	}

	private void dropColumns(Iterator<Integer> it) {
		while (it.hasNext())
			if (it.next().intValue() >= m_numCols)
				it.remove();
	}

	public int getNumColumns() {
		return m_numCols;
	}

	public void setNumRows(int n) {
		while (m_rows.size() > Math.max(0, n))
			m_rows.removeElementAt(m_rows.size() - 1);
		while (m_rows.size() < n)
			m_rows.addElement(new Row());
		rowsRemoved();
	}

	public int getNumRows() {
		return m_rows.size();
	}

	public void deleteRows(int start, int count) {
		for (int i = 0; i < count && start >= 0 && start < m_rows.size(); i++)
			m_rows.removeElementAt(start);
		rowsRemoved();
	}

	/** Drops the selection and closes the editor when their rows are gone. */
	private void rowsRemoved() {
		if (m_selRow != null && !m_rows.contains(m_selRow))
			m_selRow = null;
		if (m_curRow != null && !m_rows.contains(m_curRow))
			cancelEdit(true);
		changed();
	}

	/** Empties every cell and its userdata, and asks the cell-value listeners again. */
	public void clearCells() {
		cancelEdit(true);
		for (int r = 0; r < m_rows.size(); r++) {
			Row row = m_rows.elementAt(r);
			row.m_val.clear();
			row.m_ud.clear();
			row.m_asked = false;
		}
		changed();
	}

	/** Only null is passed: the same as clearCells. */
	public void setCells(Vector cells) {
		clearCells();
	}

	/** Empties one row without asking the cell-value listeners for it again. */
	public void clearRow(int row) {
		Row x = rowAt(row);
		if (x != null) {
			x.m_val.clear();
			x.m_ud.clear();
			changed();
		}
	}

	public void setCell(int row, int col, Object value) {
		Row x = rowAt(row);
		if (x == null)
			return;
		x.m_asked = true;
		if (value == null)
			x.m_val.remove(col);
		else
			x.m_val.put(col, value);
		if (x == m_curRow && col == m_curCol && m_editor != null)
			m_editor.setText(value == null ? "" : value.toString());
		changed();
	}

	/** The stored value, or null; never asks the cell-value listeners. */
	public Object getCell(int row, int col) {
		Row x = rowAt(row);
		return x == null ? null : x.m_val.get(col);
	}

	public void setUserdata(int row, int col, Object data) {
		Row x = rowAt(row);
		if (x != null)
			x.m_ud.put(col, data);
	}

	public Object getUserdata(int row, int col) {
		Row x = rowAt(row);
		return x == null ? null : x.m_ud.get(col);
	}

	public void setColumnLabels(String[] labels) {
		m_labels = labels;
		changed();
	}

	public void setColumnLabels(Vector labels) {
		String[] s = new String[labels.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = String.valueOf(labels.elementAt(i));
		setColumnLabels(s);
	}

	private Row rowAt(int row) {
		return row >= 0 && row < m_rows.size() ? m_rows.elementAt(row) : null;
	}

	// ---------------------------------------------------------------- attributes

	private static int key(int attr, int col) {
		return attr * 100000 + col + 1000;
	}

	/** Looks an attribute up: the cell, its row, all data rows, then all rows. */
	private Object attr(int attr, int row, int col) {
		Row[] chain = (row == LABEL) ? new Row[] { m_label, m_all } : new Row[] { rowAt(row), m_data, m_all };
		for (int i = 0; i < chain.length; i++) {
			if (chain[i] == null)
				continue;
			Object v = chain[i].m_attr.get(key(attr, col));
			if (v == null)
				v = chain[i].m_attr.get(key(attr, ALL));
			if (v != null)
				return v;
		}
		return null;
	}

	private int intAttr(int attr, int row, int col, int dflt) {
		Object v = attr(attr, row, col);
		return v == null ? dflt : ((Integer) v).intValue();
	}

	/** Sets an attribute, first removing the values it covers that were set for fewer cells. */
	private void setAttr(int attr, int row, int col, Object value) {
		if (col == DATA)
			col = ALL;
		if (row == ALL || row == DATA) {
			for (int r = 0; r < m_rows.size(); r++)
				clearAttr(m_rows.elementAt(r), attr, col);
			clearAttr(m_data, attr, col);
			if (row == ALL) {
				clearAttr(m_label, attr, col);
				clearAttr(m_all, attr, col);
			}
		}
		Row x = (row == ALL) ? m_all : (row == DATA) ? m_data : (row == LABEL) ? m_label : rowAt(row);
		if (x == null)
			return;
		clearAttr(x, attr, col);
		x.m_attr.put(key(attr, col), value);
		changed();
	}

	private void clearAttr(Row x, int attr, int col) {
		if (col != ALL) {
			x.m_attr.remove(key(attr, col));
			return;
		}
		for (Iterator<Integer> it = x.m_attr.keySet().iterator(); it.hasNext();)
			if (it.next().intValue() / 100000 == attr)
				it.remove();
	}

	public void setBackground(int row, int col, Color c) { setAttr(A_BG, row, col, c); }
	public void setForeground(int row, int col, Color c) { setAttr(A_FG, row, col, c); }
	/** 3 * vertical + horizontal; each 0 = top/left, 1 = middle, 2 = bottom/right. */
	public void setAlignment(int row, int col, int a) { setAttr(A_ALIGN, row, col, a); }
	/** Bit mask of the cell's edge lines: 1 left, 2 top, 4 right, 8 bottom. */
	public void setBorderSides(int row, int col, int sides) { setAttr(A_SIDES, row, col, sides); }
	/** 3 gives an etched (lowered) cell frame, 4 a raised one, anything else plain edge lines. */
	public void setBorderType(int row, int col, int type) { setAttr(A_BTYPE, row, col, type); }
	/** 2 and 4 sort the column as numbers, others as text. */
	public void setDatatype(int row, int col, int type) { setAttr(A_DTYPE, row, col, type); }
	public void setEditable(int row, int col, boolean b) { setAttr(A_EDIT, row, col, Boolean.valueOf(b)); }
	public void setTraversable(int row, int col, boolean b) { setAttr(A_TRAV, row, col, Boolean.valueOf(b)); }

	public boolean getTraversable(int row, int col) {
		return !Boolean.FALSE.equals(attr(A_TRAV, row, col));
	}

	private boolean isEditable(int row, int col) {
		return row >= 0 && col >= 0 && col < m_numCols && getTraversable(row, col)
			&& !Boolean.FALSE.equals(attr(A_EDIT, row, col));
	}

	/** A height in pixels; 33000 and above means one text line. */
	public void setPixelHeight(int row, int px) { setAttr(A_HEIGHT, row, ALL, px); }
	/** A height of that many text lines plus the margins. */
	public void setCharHeight(int row, int lines) { setAttr(A_HEIGHT, row, ALL, -Math.max(1, lines)); }

	public void setPixelWidth(int col, int px) {
		m_widths.put(col, px);
		changed();
	}

	/** The width of a column: as set, else wide enough for its label. */
	public int getPixelWidth(int col) {
		Integer w = m_widths.get(col);
		if (w != null)
			return w.intValue();
		String s = label(col);
		return Math.max(60, (s == null ? 0 : fm().stringWidth(s)) + 2 * m_marginW + 10);
	}

	public void setMarginWidth(int px) { m_marginW = px; changed(); }
	public void setMarginHeight(int px) { m_marginH = px; changed(); }
	public void setFrameShadowThickness(int px) { m_frame = px; changed(); }
	public void setSelectedBackground(Color c) { m_selBg = c; changed(); }
	/** Only null is passed: selected text keeps its colour under a set selection background. */
	public void setSelectedForeground(Color c) { }
	/** Only 0 is passed: the vertical scrollbar shows as needed. */
	public void setVertSBDisplay(int mode) { }
	/** 2 never shows the horizontal scrollbar; 0 shows it as needed. */
	public void setHorizSBDisplay(int mode) { m_horizMode = mode; changed(); }
	public void setVertSBOffset(int px) { m_vsbOffset = px; changed(); }
	/** The number of data rows the preferred height shows. */
	public void setVisibleRows(int n) { m_visibleRows = n; }
	/** When true, a label click sorts by that column, flipping the order on each click. */
	public void setColumnLabelSort(boolean b) { m_labelSort = b; }

	// The table is always double buffered, scrolls by pixels, keeps single selection, validates
	// every commit, and neither resizes columns by mouse nor draws clip arrows or a cursor.
	public void setDisplayClipArrows(boolean b) { }
	public void setDoubleBuffer(boolean b) { }
	public void setTrackCursor(boolean b) { }
	public void setJumpScroll(int mode) { }
	public void setAllowCellResize(int policy) { }
	public void setSelectionPolicy(int policy) { }
	public void setValidatePolicy(int policy) { }

	/** false holds back repainting during bulk changes; true repaints everything. */
	public void setRepaint(boolean b) {
		m_repaint = b;
		changed();
	}

	// ---------------------------------------------------------------- listeners

	public void addSelectListener(JCSelectListener l) { m_selectListeners.addElement(l); }
	public void addCellValueListener(JCCellValueListener l) { m_valueListeners.addElement(l); }
	public void addEnterCellListener(JCEnterCellListener l) { m_enterListeners.addElement(l); }
	public void addValidateCellListener(JCValidateCellListener l) { m_validateListeners.addElement(l); }

	// ---------------------------------------------------------------- selection and sorting

	/** The selected range (at most one), never null. */
	public Vector getSelectedCells() {
		Vector v = new Vector();
		int r = m_rows.indexOf(m_selRow);
		if (r >= 0)
			v.addElement(new JCCellRange(r, m_selCol, r, m_selCol));
		return v;
	}

	/** Selects the first cell of the range without firing events; an invalid row selects nothing. */
	public void setSelectedCells(JCCellRange range) {
		m_selRow = rowAt(range.start_row);
		m_selCol = range.start_column;
		changed();
	}

	/** A stable sort of the rows by a column, ascending when direction is 1; empty cells go last. */
	public void sortByColumn(final int col, Object sorter, final int direction) {
		int type = intAttr(A_DTYPE, ALL, col, 0);
		final boolean numeric = type == 2 || type == 4;
		Collections.sort(m_rows, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				Object va = a.m_val.get(col), vb = b.m_val.get(col);
				if (va == null || vb == null)
					return (va == null ? 1 : 0) - (vb == null ? 1 : 0);
				int k;
				Double da = number(va), db = number(vb);
				if ((numeric || (va instanceof Number && vb instanceof Number)) && da != null && db != null)
					k = da.compareTo(db);
				else
					k = va.toString().compareToIgnoreCase(vb.toString());
				return direction == 1 ? k : -k;
			}
		});
		changed();
	}

	private static Double number(Object v) {
		if (v instanceof Number)
			return new Double(((Number) v).doubleValue());
		try {
			return Double.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- editing

	/** The in-place editor, a TextField reused for every cell; null before the first edit. */
	public TextComponent getTextComponent() {
		return m_editor;
	}

	/** The cell being edited, or null. */
	public JCCellPosition getCurrentCell() {
		int r = m_rows.indexOf(m_curRow);
		return r < 0 ? null : new JCCellPosition(r, m_curCol);
	}

	/** Stores the editor text into the current cell through the validate events; editing goes on. */
	public boolean commitEdit(boolean b) {
		return m_curRow != null && validateCurrent();
	}

	/** Ends editing; the editor text is dropped. */
	public void cancelEdit(boolean b) {
		m_curRow = null;
		if (m_editor != null)
			place(m_editor, false, 0, 0, 0, 0);
		changed();
	}

	/**
	 * Leaves the current cell (validating it, unless that is in progress) and edits the given one,
	 * firing the enter events even when it is the current cell. A refused value stays put.
	 */
	public boolean traverse(int row, int col, boolean b1, boolean b2) {
		Row target = rowAt(row);
		if (target == null || col < 0 || col >= m_numCols)
			return false;
		if (m_curRow != null && !m_validating && !validateCurrent())
			return false;
		row = m_rows.indexOf(target);
		if (row < 0 || !isEditable(row, col))
			return false;
		JCEnterCellEvent ev = new JCEnterCellEvent(this, row);
		for (int i = 0; i < m_enterListeners.size(); i++)
			m_enterListeners.elementAt(i).enterCellBegin(ev);
		if (!m_rows.contains(target))
			return false;
		if (m_editor == null) {
			m_editor = new TextField();
			place(m_editor, false, 0, 0, 0, 0);
			m_editor.setFocusTraversalKeysEnabled(false);
			m_editor.addKeyListener(new SymKey());
			add(m_editor, 0);
		}
		m_curRow = target;
		m_curCol = col;
		Object v = target.m_val.get(col);
		m_editor.setFont(font());
		m_editor.setText(v == null ? "" : v.toString());
		makeRowVisible(m_rows.indexOf(target));
		m_editor.requestFocus();
		for (int i = 0; i < m_enterListeners.size(); i++)
			m_enterListeners.elementAt(i).enterCellEnd(ev);
		return true;
	}

	/** The validate cycle for the current cell; the value is stored before validateCellEnd. */
	private boolean validateCurrent() {
		if (m_validating)
			return true;
		Row row = m_curRow;
		int col = m_curCol;
		String text = m_editor.getText();
		JCValidateCellEvent ev = new JCValidateCellEvent(this, m_rows.indexOf(row), col);
		m_validating = true;
		try {
			for (int i = 0; i < m_validateListeners.size(); i++)
				m_validateListeners.elementAt(i).validateCellBegin(ev);
			if (ev.m_allowValueChange) {
				row.m_val.put(col, text);
				changed();
			}
			for (int i = 0; i < m_validateListeners.size(); i++)
				m_validateListeners.elementAt(i).validateCellEnd(ev);
		} finally {
			m_validating = false;
		}
		return ev.m_allowValueChange;
	}

	/** Tab and shift-Tab move the editor to the next or previous editable cell. */
	private class SymKey extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			JCCellPosition p = getCurrentCell();
			if (e.getKeyCode() != KeyEvent.VK_TAB || p == null || m_numCols == 0)
				return;
			e.consume();
			int step = e.isShiftDown() ? -1 : 1;
			for (int i = p.row * m_numCols + p.column + step; i >= 0 && i < m_rows.size() * m_numCols; i += step)
				if (isEditable(i / m_numCols, i % m_numCols)) {
					traverse(i / m_numCols, i % m_numCols, true, true);
					return;
				}
		}
	}

	// ---------------------------------------------------------------- geometry and scrolling

	private Font font() {
		Font f = getFont();
		return f == null ? DEFAULT_FONT : f;
	}

	private FontMetrics fm() {
		return getFontMetrics(font());
	}

	private String label(int col) {
		return (m_labels != null && col >= 0 && col < m_labels.length) ? m_labels[col] : null;
	}

	/** The height of a row (-1: the label row; past the end: a new row's height). */
	private int rowHeight(int row) {
		int h = intAttr(A_HEIGHT, row, ALL, 33001);
		if (h > 0 && h < 33000)
			return h;
		return (h < 0 ? -h : 1) * fm().getHeight() + 2 * m_marginH + 2;
	}

	private int labelHeight() {
		return m_labels == null ? 0 : rowHeight(LABEL);
	}

	private int columnX(int col) {
		int x = 0;
		for (int c = 0; c < col; c++)
			x += getPixelWidth(c);
		return x;
	}

	/** The top of a row below the label row; the row tops are kept until the next change. */
	private int rowY(int row) {
		int n = m_rows.size();
		if (m_rowTops == null || m_rowTops.length != n + 1) {
			m_rowTops = new int[n + 1];
			for (int r = 0; r < n; r++)
				m_rowTops[r + 1] = m_rowTops[r] + rowHeight(r);
		}
		return row <= n ? m_rowTops[Math.max(0, row)] : m_rowTops[n] + (row - n) * rowHeight(n);
	}

	/** The bounds of a cell in table coordinates, as currently scrolled; row -1 is its label. */
	public Rectangle getCellBounds(int row, int col) {
		int y = m_frame + (row == LABEL ? 0 : labelHeight() + rowY(row) - m_top);
		return new Rectangle(m_frame + columnX(col) - m_left, y, getPixelWidth(col), rowHeight(row));
	}

	/** Scrolls so that the row is fully shown; false for a row that does not exist. */
	public boolean makeRowVisible(int row) {
		if (row < 0 || row >= m_rows.size())
			return false;
		layoutChildren();
		int y = rowY(row), h = rowHeight(row);
		if (y + h > m_top + m_viewH)
			m_top = y + h - m_viewH;
		if (y < m_top)
			m_top = y;
		layoutChildren();
		repaint();
		return true;
	}

	/** After a change: places the scrollbars and editor and repaints, unless repainting is held. */
	private void changed() {
		m_rowTops = null;
		if (m_repaint) {
			layoutChildren();
			repaint();
		}
	}

	public void doLayout() {
		layoutChildren();
	}

	/** Decides the scrollbars, clamps the scroll position and places the scrollbars and editor. */
	private void layoutChildren() {
		Dimension d = getSize();
		m_laidOut = d;
		int lh = labelHeight(), w = d.width - 2 * m_frame, h = d.height - 2 * m_frame - lh;
		int tw = columnX(m_numCols), th = rowY(m_rows.size());
		boolean vs = th > h;
		boolean hs = m_horizMode == 0 && tw > w - (vs ? SB + m_vsbOffset : 0);
		vs = vs || (hs && th > h - SB);
		m_viewW = Math.max(0, w - (vs ? SB + m_vsbOffset : 0));
		m_viewH = Math.max(0, h - (hs ? SB : 0));
		m_top = Math.max(0, Math.min(m_top, th - m_viewH));
		m_left = Math.max(0, Math.min(m_left, tw - m_viewW));
		place(m_vsb, vs, d.width - m_frame - SB, m_frame, SB, Math.max(0, d.height - 2 * m_frame - (hs ? SB : 0)));
		m_vsb.setValues(m_top, m_viewH, 0, Math.max(th, m_viewH));
		m_vsb.setUnitIncrement(rowHeight(ALL));
		m_vsb.setBlockIncrement(Math.max(1, m_viewH));
		place(m_hsb, hs, m_frame, d.height - m_frame - SB, m_viewW, SB);
		m_hsb.setValues(m_left, m_viewW, 0, Math.max(tw, m_viewW));
		m_hsb.setUnitIncrement(10);
		m_hsb.setBlockIncrement(Math.max(1, m_viewW));
		int row = m_rows.indexOf(m_curRow);
		if (row >= 0) {
			Rectangle r = getCellBounds(row, m_curCol);
			r = r.intersection(new Rectangle(m_frame, m_frame + lh, m_viewW, m_viewH));
			place(m_editor, r.height == rowHeight(row) && r.width > 0, r.x, r.y, r.width, r.height);
		}
	}

	/** Shows a child at the bounds, or hides it with no size (a hidden child still masks painting). */
	private void place(java.awt.Component c, boolean show, int x, int y, int w, int h) {
		if (show)
			c.setBounds(x, y, w, h);
		else
			c.setBounds(0, 0, 0, 0);
		if (c.isVisible() != show)
			c.setVisible(show);
	}

	public Dimension getPreferredSize() {
		int n = m_visibleRows > 0 ? m_visibleRows : Math.max(1, Math.min(m_rows.size(), 10));
		int h = 2 * m_frame + labelHeight();
		for (int r = 0; r < n; r++)
			h += rowHeight(r);
		int w = 2 * m_frame + columnX(m_numCols) + SB + m_vsbOffset;
		return new Dimension(w, h);
	}

	public Dimension getMinimumSize() {
		return new Dimension(2 * m_frame + SB + 20, 2 * m_frame + labelHeight() + rowHeight(ALL));
	}

	private class SymAdjustment implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if (e.getSource() == m_vsb)
				m_top = e.getValue();
			else
				m_left = e.getValue();
			layoutChildren();
			repaint();
		}
	}

	// ---------------------------------------------------------------- mouse

	/** A press selects a cell (or sorts on a label) with select events and opens the editor. */
	private class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			int x = e.getX(), y = e.getY(), lh = labelHeight();
			if (x < m_frame || x >= m_frame + m_viewW || y < m_frame || y >= m_frame + lh + m_viewH)
				return;
			int col = 0, cx = m_frame - m_left;
			while (col < m_numCols && x >= cx + getPixelWidth(col))
				cx += getPixelWidth(col++);
			int row = LABEL;
			if (y >= m_frame + lh)
				for (int cy = m_frame + lh - m_top + rowHeight(++row); y >= cy && row < m_rows.size();)
					cy += rowHeight(++row);
			if (col >= m_numCols || row >= m_rows.size())
				return;
			Event awt = new Event(Table.this, e.getWhen(), Event.MOUSE_DOWN, x, y, 0, e.getModifiers() & 15);
			awt.clickCount = e.getClickCount();
			JCSelectEvent ev = new JCSelectEvent(Table.this, row, col, awt);
			Row target = rowAt(row);
			for (int i = 0; i < m_selectListeners.size(); i++)
				m_selectListeners.elementAt(i).selectBegin(ev);
			if (row == LABEL && m_labelSort) {
				m_sortAscending = !m_sortAscending;
				sortByColumn(col, null, m_sortAscending ? 1 : 0);
			} else if (row != LABEL && ev.m_allowSelection && m_rows.contains(target)) {
				m_selRow = target;
				m_selCol = ev.getColumn();
				changed();
			}
			for (int i = 0; i < m_selectListeners.size(); i++)
				m_selectListeners.elementAt(i).selectEnd(ev);
			row = m_rows.indexOf(target);
			if (row >= 0 && isEditable(row, col))
				traverse(row, col, true, true);
		}
	}

	// ---------------------------------------------------------------- painting

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0)
			return;
		m_rowTops = null;
		if (!d.equals(m_laidOut))
			layoutChildren();
		if (m_buffer == null || m_buffer.getWidth(null) != d.width || m_buffer.getHeight(null) != d.height)
			m_buffer = createImage(d.width, d.height);
		Graphics bg = m_buffer == null ? g : m_buffer.getGraphics();
		bg.setColor(getBackground());
		bg.fillRect(0, 0, d.width, d.height);
		int lh = labelHeight();
		if (lh > 0) {
			Graphics lg = bg.create(m_frame, m_frame, m_viewW, lh);
			paintRow(lg, LABEL, 0, lh);
			lg.dispose();
		}
		Graphics cg = bg.create(m_frame, m_frame + lh, m_viewW, m_viewH);
		for (int r = 0; r < m_rows.size() && rowY(r) - m_top < m_viewH; r++)
			if (rowY(r + 1) > m_top)
				paintRow(cg, r, rowY(r) - m_top, rowY(r + 1) - rowY(r));
		cg.dispose();
		bg.setColor(getBackground());
		for (int i = 0; i < m_frame; i++)
			bg.draw3DRect(i, i, d.width - 1 - 2 * i, d.height - 1 - 2 * i, false);
		if (bg != g) {
			bg.dispose();
			g.drawImage(m_buffer, 0, 0, null);
		}
	}

	private void paintRow(Graphics g, int row, int y, int h) {
		for (int c = 0, x = -m_left; c < m_numCols && x < m_viewW; c++) {
			int w = getPixelWidth(c);
			if (x + w > 0)
				paintCell(g, row, c, x, y, w, h);
			x += w;
		}
	}

	/** Draws one cell, first asking the cell-value listeners (once) for an empty data cell. */
	private void paintCell(Graphics g, int row, int col, int x, int y, int w, int h) {
		Row r = rowAt(row);
		if (r == null && row != LABEL)
			return;
		Object v = (row == LABEL) ? label(col) : r.m_val.get(col);
		if (r != null && v == null && !r.m_asked) {
			r.m_asked = true;
			JCValueEvent ev = new JCValueEvent(this, row);
			for (int i = 0; i < m_valueListeners.size(); i++)
				m_valueListeners.elementAt(i).cellValue(ev);
			v = r.m_val.get(col);
		}
		Color bg = (Color) attr(A_BG, row, col), fg = (Color) attr(A_FG, row, col);
		bg = bg != null ? bg : (row == LABEL ? SystemColor.control : Color.white);
		fg = fg != null ? fg : (getForeground() != null ? getForeground() : Color.black);
		if (r != null && r == m_selRow && (m_selCol == ALL || m_selCol == col)) {
			fg = m_selBg != null ? fg : SystemColor.textHighlightText;
			bg = m_selBg != null ? m_selBg : SystemColor.textHighlight;
		}
		g.setColor(bg);
		g.fillRect(x, y, w, h);
		int type = intAttr(A_BTYPE, row, col, row == LABEL ? 4 : 0);
		if (type == 3 || type == 4) {
			g.draw3DRect(x, y, w - 1, h - 1, type == 4);
		} else {
			int sides = intAttr(A_SIDES, row, col, 15);
			g.setColor(Color.gray);
			if ((sides & 1) != 0) g.drawLine(x, y, x, y + h - 1);
			if ((sides & 2) != 0) g.drawLine(x, y, x + w - 1, y);
			if ((sides & 4) != 0) g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
			if ((sides & 8) != 0) g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		}
		if (v == null)
			return;
		int iw = w - 2 - 2 * m_marginW, ih = h - 2 - 2 * m_marginH;
		Graphics cg = g.create(x + 1 + m_marginW, y + 1 + m_marginH, Math.max(0, iw), Math.max(0, ih));
		int align = intAttr(A_ALIGN, row, col, 3), ha = align % 3, va = Math.min(2, align / 3);
		if (v instanceof Image) {
			Image img = (Image) v;
			int cw = img.getWidth(this), ch = img.getHeight(this);
			if (cw > 0 && ch > 0)
				cg.drawImage(img, (iw - cw) * ha / 2, (ih - ch) * va / 2, this);
		} else if (v instanceof JCString) {
			m_context.setFont(font());
			m_context.setForeground(fg);
			Dimension d = ((JCString) v).getSize(m_context);
			((JCString) v).draw(cg, m_context, (iw - d.width) * ha / 2, (ih - d.height) * va / 2);
		} else {
			FontMetrics fm = fm();
			String[] lines = v.toString().split("\n", -1);
			int ly = (ih - lines.length * fm.getHeight()) * va / 2 + fm.getAscent();
			cg.setFont(font());
			cg.setColor(fg);
			for (int i = 0; i < lines.length; i++, ly += fm.getHeight())
				cg.drawString(lines[i], (iw - fm.stringWidth(lines[i])) * ha / 2, ly);
		}
		cg.dispose();
	}
}
