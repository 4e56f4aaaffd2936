package jclass.table;

import java.util.EventListener;

/**
 * Told before and after a mouse press selects cells.
 * Replaces the outside library interface of the same name; written from this project's callers only.
 */
public interface JCSelectListener extends EventListener {
	void selectBegin(JCSelectEvent e);
	void selectEnd(JCSelectEvent e);
}
