package jclass.table;

import java.util.EventListener;

/**
 * Told before and after the editor's text is stored into its cell.
 * Replaces the outside library interface of the same name; written from this project's callers only.
 */
public interface JCValidateCellListener extends EventListener {
	void validateCellBegin(JCValidateCellEvent e);
	void validateCellEnd(JCValidateCellEvent e);
}
