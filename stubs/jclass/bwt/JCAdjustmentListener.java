package jclass.bwt;

/**
 * Told when the value of a JCScrollbar changes.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public interface JCAdjustmentListener extends java.util.EventListener {
	void adjustmentValueChanged(JCAdjustmentEvent e);
}
