package jclass.table;

import java.util.EventObject;

/**
 * Sent when the cell editor commits or leaves a cell; a listener may refuse the new value.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCValidateCellEvent extends EventObject {
	private int m_row, m_column;
	boolean m_allowValueChange = true;

	public JCValidateCellEvent(Object source, int row, int column) {
		super(source);
		m_row = row;
		m_column = column;
	}

	public int getRow() { return m_row; }
	public int getColumn() { return m_column; }
	public void setAllowValueChange(boolean allow) { m_allowValueChange = allow; }
}
