package jclass.table;

import java.util.EventListener;

/**
 * Fills cells lazily: called once for an empty cell the table is about to draw.
 * Replaces the outside library interface of the same name; written from this project's callers only.
 */
public interface JCCellValueListener extends EventListener {
	void cellValue(JCValueEvent e);
}
