package jclass.bwt;

/**
 * A click on a JCButton.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCActionEvent extends java.util.EventObject {
	public JCActionEvent(Object source) {
		super(source);
	}
}
