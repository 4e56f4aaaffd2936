package jclass.table;

import java.util.EventObject;

/**
 * Sent when the cell editor moves onto a cell.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCEnterCellEvent extends EventObject {
	private int m_row, m_column;

	public JCEnterCellEvent(Object source, int row, int column) {
		super(source);
		m_row = row;
		m_column = column;
	}

	public int getRow() { return m_row; }
	public int getColumn() { return m_column; }
}
