package jclass.table;

import java.awt.Event;
import java.util.EventObject;

/**
 * A mouse press on a cell (row -1: on a column label). A listener may veto the selection or
 * widen it to the whole row with setColumn(-998).
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCSelectEvent extends EventObject {
	private int m_row, m_column;
	private Event m_event;
	boolean m_allowSelection = true;

	public JCSelectEvent(Object source, int row, int column, Event event) {
		super(source);
		m_row = row;
		m_column = column;
		m_event = event;
	}

	public int getRow() { return m_row; }
	public int getColumn() { return m_column; }
	public void setColumn(int column) { m_column = column; }
	/** Always 1: a press selects, never deselects. */
	public int getStateChange() { return 1; }
	/** The mouse press in table coordinates, with its modifiers and click count. */
	public Event getEvent() { return m_event; }
	public void setAllowSelection(boolean allow) { m_allowSelection = allow; }
}
