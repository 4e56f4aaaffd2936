import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.VTException;

import jclass.util.JCString;

/**
 * A table of events, one row each: number, time, event name, the object it is about and the
 * code location (top frame of its call stack; the whole stack is the cell's flyover). Used for
 * the %t and %r tables of an alarm panel and for the rows of the event window. A row may also
 * hold an ellipsis, which stands for events that are not shown.
 */
public class EventTable extends ResizeableJCTable
{
	static final String[] LABELS = { "Event", "Time", "Name", "Object", "Location" };
	/**
	 * Pixel widths, in the same order as LABELS.
	 */
	static final int[] WIDTHS = { 60, 80, 100, 140, 240 };
	/** Text widths (characters) of the columns in the text version. */
	static final int[] TEXT_WIDTHS = { 8, 12, 14, 24, 0 };

	private EventData[] m_events;
	private boolean m_hasLabels;

	public EventTable(int numRows)
	{
		m_events = new EventData[numRows];
		setNumColumns(LABELS.length);
		setNumRows(numRows);
		for (int c = 0; c < LABELS.length; c++)
			setPixelWidth(c, WIDTHS[c]);
		// Event and Time keep their width. The other columns resize.
		fixedWidthColumn(0);
		fixedWidthColumn(1);
		setVertSBOffset(0);
		DisableEmptyRowFiller();
	}

	/** A one-row table holding the violation event itself (%r). */
	public EventTable(EventData violationEvent)
	{
		this(1);
		constructOneEvent(violationEvent, 0);
	}

	public void constructLabels()
	{
		setColumnLabels(LABELS);
		m_hasLabels = true;
	}

	/** Fills row with the event. */
	public void constructOneEvent(EventData ev, int row)
	{
		m_events[row] = ev;
		setCell(row, 0, Long.toString(ev.m_eventNum));
		setCell(row, 1, Util.formatTime(ev.m_time, 4));
		setCell(row, 2, ev.m_eventName);
		JCString object = null;
		// Ids of 0 or less, or unknown objects, leave the Object cell empty.
		if (ev.m_object > 0) {
			try {
				object = VTDatabase.getInstance().getObject(ev.m_object, ev.m_objectType).bestName();
			} catch (NoSuchObjectException e) {
				// the event names no known object
			}
		}
		setCell(row, 3, object);
		Location[] stack = null;
		try {
			stack = ProgramModel.getEventDB().EventGetLocation(ev);
		} catch (VTException e) {
			// no call stack kept for this event
		}
		if (stack == null || stack.length == 0) {
			// No stack clears the location cell and adds no flyover.
			setCell(row, 4, null);
			return;
		}
		setCell(row, 4, locationText(stack[0]));
		JCString fly = new JCString();
		// The flyover lists the whole stack, one frame per line, top frame first.
		for (int i = 0; i < stack.length; i++)
			fly.add((i > 0 ? "\n" : "") + locationText(stack[i]));
		addFlyoverCell(row, 4, fly);
	}

	/** Row that stands for events not shown. */
	void constructEllipsis(int row)
	{
		clearRow(row);
		m_events[row] = null;
		setCell(row, 0, "...");
	}

	void clearEvent(int row)
	{
		clearRow(row);
		m_events[row] = null;
	}

	/** @return the event in row, null for an empty or ellipsis row */
	EventData getEvent(int row)
	{
		// Rows outside the table also give null.
		return (row >= 0 && row < m_events.length) ? m_events[row] : null;
	}

	static String locationText(Location loc)
	{
		// With no name, the address is shown in hex. For example, 4096 becomes "0x1000".
		if (loc.m_name == null || loc.m_name.length() == 0)
			return "0x" + Long.toHexString(loc.m_address);
		if (!loc.hasSource())
			return loc.m_name;
		return loc.m_name + " (" + loc.m_filename + ":" + loc.m_lineno + ")";
	}

	/**
	 * @param fullText with the location column too
	 * @return the table as text, one line per row, with the labels first if it shows them
	 */
	public StringBuffer getTextVersion(boolean fullText)
	{
		// Without fullText the Location column is dropped.
		int cols = fullText ? LABELS.length : LABELS.length - 1;
		StringBuffer sb = new StringBuffer();
		if (m_hasLabels)
			appendLine(sb, LABELS, cols);
		String[] values = new String[cols];
		for (int row = 0; row < getNumRows(); row++) {
			for (int c = 0; c < cols; c++) {
				Object cell = getCell(row, c);
				values[c] = (cell == null) ? "" : cell.toString();
			}
			appendLine(sb, values, cols);
		}
		return sb;
	}

	private static void appendLine(StringBuffer sb, String[] values, int cols)
	{
		// A newline goes between lines, never after the last one.
		if (sb.length() > 0)
			sb.append('\n');
		for (int c = 0; c < cols; c++) {
			sb.append(values[c]);
			// Pads to the column width. For example, "42" in Event (width 8) gets 6 spaces. Longer
			// values are not cut.
			if (c < cols - 1)
				for (int pad = values[c].length(); pad < TEXT_WIDTHS[c]; pad++)
					sb.append(' ');
		}
	}
}
