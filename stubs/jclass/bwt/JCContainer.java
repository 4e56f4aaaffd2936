package jclass.bwt;

import java.awt.Insets;
import java.awt.Panel;

/**
 * A heavyweight Panel whose insets can be set.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCContainer extends Panel {
	private Insets m_insets = new Insets(0, 0, 0, 0);

	public void setInsets(Insets i) {
		m_insets = (Insets) i.clone();
	}

	public Insets getInsets() {
		return (Insets) m_insets.clone();
	}

	/** Kept for the callers; the version is not used. */
	public void setVersion(String v) {
	}
}
