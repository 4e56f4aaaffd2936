package jclass.bwt;

/**
 * Told before and after a JCTabManager switches pages on a tab click.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public interface JCTabManagerListener extends java.util.EventListener {
	void tabManagerChangeBegin(JCTabManagerEvent e);

	void tabManagerChangeEnd(JCTabManagerEvent e);
}
