package jclass.table;

/**
 * The position of one table cell, as returned by {@link Table#getCurrentCell()}.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCCellPosition {
	public int row, column;

	public JCCellPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
