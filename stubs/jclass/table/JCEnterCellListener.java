package jclass.table;

import java.util.EventListener;

/**
 * Told before and after the cell editor is placed on a cell, its text loaded.
 * Replaces the outside library interface of the same name; written from this project's callers only.
 */
public interface JCEnterCellListener extends EventListener {
	void enterCellBegin(JCEnterCellEvent e);
	void enterCellEnd(JCEnterCellEvent e);
}
