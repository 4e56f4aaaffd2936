package jclass.bwt;

/**
 * Told when a JCButton is clicked.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public interface JCActionListener extends java.util.EventListener {
	void actionPerformed(JCActionEvent e);
}
