import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseAdapter;
import java.util.Vector;

/**
 * Thread-state ribbons of the Thread Transitions window: one row per thread (row i is the
 * thread with sequence number i+1), one column per thread-state snapshot from
 * EventDB.WarpGetThreadState, newest at the right. Each cell is coloured by the state the
 * thread was in (running, blocked, waiting); exited or not yet started threads leave the cell
 * empty. Moving the mouse over a cell writes the thread, its state and the time of the
 * snapshot into the status label. The owner frame is the Thread Transitions window.
 */
public class RibbonGraph extends Canvas
{
	/** State codes of WarpGetThreadState, in this order. */
	static final String[] STATE_NAMES = { "running", "blocked", "waiting", "exited" };
	/**
	 * Indexed by state code. Exited has no colour: its cells are neither drawn nor described.
	 */
	static final Color[] STATE_COLORS = { Color.green, Color.red, Color.yellow, null };
	static final int ROW_HEIGHT = 14;
	static final int COLUMN_WIDTH = 6;

	private Color m_foreground;
	private Color m_background;
	private RunningGraph m_runningGraph;
	private Label m_status;

	/** int[] per column, and the program time of each column. */
	private Vector m_columns = new Vector();
	private Vector m_times = new Vector();
	/** Thread names by row; null until looked up. */
	private Vector m_names = new Vector();
	/**
	 * Pixel width of the name column; bars start at this x.
	 */
	private int m_nameWidth = 110;
	private Image m_offscreen;

	public RibbonGraph(Frame owner, Color fg, Color bg, RunningGraph rg, Label status)
	{
		m_foreground = fg;
		m_background = bg;
		m_runningGraph = rg;
		m_status = status;
		setBackground(bg);
		setForeground(fg);
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				m_status.setText(describe(e.getX(), e.getY()));
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent e) {
				m_status.setText(null);
			}
		});
	}

	/**
	 * Adds a snapshot, stamped with the time of the engine's current event (the one whose
	 * processing gave these states), else of the latest event in the running graph.
	 */
	public synchronized void addColumn(int[] states)
	{
		// Kept when the engine has no current event.
		long time = m_runningGraph.getLastTime();
		try {
			time = ProgramModel.getEventDB().EventGetCurrent().m_time;
		} catch (BadValueException e) {
			// no current event
		}
		// A copy, so later changes to the caller's array do not change a drawn column. null gives
		// an empty column.
		m_columns.addElement(states == null ? new int[0] : states.clone());
		m_times.addElement(new Long(time));
		repaint();
	}

	/** The program time of the newest column. */
	public synchronized void updateTime(long time)
	{
		// With no column yet there is nothing to stamp.
		if (m_times.size() > 0)
			m_times.setElementAt(new Long(time), m_times.size() - 1);
	}

	/** A thread got a (new) name. */
	public synchronized void newName(BaseData bd)
	{
		// Row is seqNum - 1; a sequence number of 0 or less has no row.
		int row = (int) bd.m_seqNum - 1;
		if (row < 0)
			return;
		// Padding with nulls lets threadName look up the rows in between later.
		if (m_names.size() <= row)
			m_names.setSize(row + 1);
		m_names.setElementAt(bd.name(), row);
		repaint();
	}

	public synchronized void reset()
	{
		m_columns.removeAllElements();
		m_times.removeAllElements();
		m_names.removeAllElements();
		m_status.setText(null);
		repaint();
	}

	/** Names and colours may have changed: look them up again. */
	public synchronized void refresh()
	{
		// Cleared names are looked up again by threadName on the next paint.
		m_names.removeAllElements();
		repaint();
	}

	private String threadName(int row)
	{
		if (m_names.size() <= row)
			m_names.setSize(row + 1);
		String name = (String) m_names.elementAt(row);
		if (name == null) {
			try {
				// An unknown object gets "Thread n", cached like a real name until refresh or
				// reset.
				name = VTDatabase.getInstance().getObject(row + 1, 20).name();
			} catch (NoSuchObjectException e) {
				name = "Thread " + (row + 1);
			}
			m_names.setElementAt(name, row);
		}
		return name;
	}

	private int numRows()
	{
		int rows = 0;
		for (int i = 0; i < m_columns.size(); i++)
			rows = Math.max(rows, ((int[]) m_columns.elementAt(i)).length);
		return rows;
	}

	/** Index of the first column drawn, so that the newest columns fill the width. */
	private int firstColumn()
	{
		// Width 410 with a 110 name column shows 50 columns; with 80 columns the first one drawn
		// is 30.
		int visible = Math.max(0, (getSize().width - m_nameWidth) / COLUMN_WIDTH);
		return Math.max(0, m_columns.size() - visible);
	}

	/** @return the status text for the point (x, y), or null when it is not over a bar */
	synchronized String describe(int x, int y)
	{
		int row = y / ROW_HEIGHT;
		// Integer division rounds toward zero, so x a little left of the name column can still
		// give a column; the x test below rules that out.
		int col = firstColumn() + (x - m_nameWidth) / COLUMN_WIDTH;
		if (x < m_nameWidth || col >= m_columns.size())
			return null;
		int[] states = (int[]) m_columns.elementAt(col);
		// Same test as paint, so text appears only over a drawn bar.
		if (row >= states.length || states[row] < 0 || states[row] >= STATE_COLORS.length
		    || STATE_COLORS[states[row]] == null)
			return null;
		long time = ((Long) m_times.elementAt(col)).longValue();
		return threadName(row) + " is " + STATE_NAMES[states[row]] + " at " + Util.formatTime(time, 4);
	}

	public Dimension getPreferredSize()
	{
		// Never smaller than the current size; taller when the rows need more height.
		return new Dimension(getSize().width, Math.max(getSize().height, numRows() * ROW_HEIGHT));
	}

	public void update(Graphics g)
	{
		// paint covers the whole area from the offscreen image, so no clearing is needed first.
		paint(g);
	}

	public synchronized void paint(Graphics screen)
	{
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0)
			return;
		// The offscreen image is rebuilt only when the size changes.
		if (m_offscreen == null || m_offscreen.getWidth(null) != d.width || m_offscreen.getHeight(null) != d.height)
			m_offscreen = createImage(d.width, d.height);
		Graphics g = m_offscreen.getGraphics();
		g.setColor(m_background);
		g.fillRect(0, 0, d.width, d.height);
		g.setFont(Util.getDefaultFont());
		FontMetrics fm = g.getFontMetrics();
		int rows = numRows();
		int first = firstColumn();
		for (int row = 0; row < rows; row++) {
			int y = row * ROW_HEIGHT;
			BaseData thread = VTDatabase.getInstance().lookupObject(row + 1, 20);
			g.setColor(thread == null ? m_foreground : thread.color());
			g.drawString(threadName(row), 2, y + fm.getAscent());
			for (int c = first; c < m_columns.size(); c++) {
				int[] states = (int[]) m_columns.elementAt(c);
				if (row >= states.length || states[row] < 0 || states[row] >= STATE_COLORS.length
				    || STATE_COLORS[states[row]] == null)
					continue;
				g.setColor(STATE_COLORS[states[row]]);
				// Bars are inset 2 pixels at top and bottom, so neighbouring rows stay apart.
				g.fillRect(m_nameWidth + (c - first) * COLUMN_WIDTH, y + 2, COLUMN_WIDTH, ROW_HEIGHT - 4);
			}
		}
		g.dispose();
		screen.drawImage(m_offscreen, 0, 0, null);
	}
}
