package jclass.bwt;

import java.util.EventObject;

/**
 * A tab click on a JCTabManager; getChangePage() tells whether another page was chosen.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCTabManagerEvent extends EventObject {
	private boolean m_changePage;

	public JCTabManagerEvent(Object source, boolean changePage) {
		super(source);
		m_changePage = changePage;
	}

	public boolean getChangePage() {
		return m_changePage;
	}
}
