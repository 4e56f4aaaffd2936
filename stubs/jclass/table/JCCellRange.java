package jclass.table;

/**
 * A range of table cells, as returned by {@link Table#getSelectedCells()}; callers read its first cell.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCCellRange {
	public int start_row, start_column;

	/**
	 * This stub keeps no end cell, unlike the library class, which stores endRow and endColumn.
	 */
	public JCCellRange(int startRow, int startColumn, int endRow, int endColumn) {
		start_row = startRow;
		start_column = startColumn;
	}
}
