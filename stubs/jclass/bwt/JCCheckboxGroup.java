package jclass.bwt;

import java.util.Vector;

/**
 * Links check boxes so that at most one of them is on.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCCheckboxGroup {
	Vector m_members = new Vector();

	/** Turns off every member except the given one. */
	void selected(JCCheckbox on) {
		for (int i = 0; i < m_members.size(); i++)
			if (m_members.elementAt(i) != on)
				((JCCheckbox) m_members.elementAt(i)).setState(0);
	}
}
