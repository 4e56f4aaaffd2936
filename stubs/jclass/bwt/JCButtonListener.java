package jclass.bwt;

/**
 * Told when a JCButton is pressed (armed) and released (disarmed).
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public interface JCButtonListener extends java.util.EventListener {
	void buttonArmBegin(JCButtonEvent e);

	void buttonArmEnd(JCButtonEvent e);

	void buttonDisarmBegin(JCButtonEvent e);

	void buttonDisarmEnd(JCButtonEvent e);
}
