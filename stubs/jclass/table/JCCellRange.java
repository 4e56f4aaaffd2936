package jclass.table;

/**
 * A rectangular range of table cells, as returned by {@link Table#getSelectedCells()}.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCCellRange {
	public int start_row, start_column, end_row, end_column;

	public JCCellRange(int startRow, int startColumn, int endRow, int endColumn) {
		start_row = startRow;
		start_column = startColumn;
		end_row = endRow;
		end_column = endColumn;
	}
}
