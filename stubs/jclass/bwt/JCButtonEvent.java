package jclass.bwt;

/**
 * An arm or disarm of a JCButton.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCButtonEvent extends java.util.EventObject {
	public JCButtonEvent(Object source) {
		super(source);
	}
}
