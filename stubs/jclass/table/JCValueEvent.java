package jclass.table;

import java.util.EventObject;

/**
 * Asks a listener for the value of a cell that is about to be drawn empty.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCValueEvent extends EventObject {
	private int m_row;

	public JCValueEvent(Object source, int row) {
		super(source);
		m_row = row;
	}

	public int getRow() { return m_row; }
}
