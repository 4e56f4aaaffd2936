package jclass.bwt;

import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;

/**
 * A value change of a JCScrollbar: UNIT_ and BLOCK_ types for arrow and track clicks, TRACK while
 * the thumb is dragged.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCAdjustmentEvent extends AdjustmentEvent {
	public JCAdjustmentEvent(Adjustable model, int type, int value) {
		super(model, ADJUSTMENT_VALUE_CHANGED, type, value);
	}
}
