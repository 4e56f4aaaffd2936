package jclass.table;

import java.util.EventObject;

/**
 * Sent when the cell editor moves onto a cell.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCEnterCellEvent extends EventObject {
	private int m_row;

	public JCEnterCellEvent(Object source, int row) {
		super(source);
		m_row = row;
	}

	public int getRow() { return m_row; }
}
