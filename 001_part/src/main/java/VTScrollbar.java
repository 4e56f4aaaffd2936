import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import jclass.bwt.JCAdjustmentEvent;
import jclass.bwt.JCAdjustmentListener;
import jclass.bwt.JCScrollbar;

/**
 * Thin wrapper class for JCScrollbar
 */
public class VTScrollbar extends Panel implements JCAdjustmentListener, MouseListener {

    /**
     * One value step is shown at a time; setValue, scrollToEnd and scrollToBeginning all reset the
     * visible amount to this.
     */
    public final static int NUM_VISIBLE = 1;
    /**
     * Number of positions the scrollbar is expected to span; fullScrollbar makes the thumb cover
     * all of them.
     */
    public final static int NUM_INCREMENTS = 30;
    public final static int BEGINNING = 0;
    /**
     * Last position with NUM_VISIBLE showing, so 30 increments give an end value of 29.
     */
    public final static int END = NUM_INCREMENTS-1;

    JCScrollbar m_scrollbar;
    Vector m_listeners;

    /**
     * Keep reference to AdjustmentEvent that occurred while
     * the mouse is down.  The VTScrollbar's listeners do
     * not get notified until the mouse is released.
     */
    AdjustmentEvent m_lastAdjustmentEvent;

    /**
     * Track the state of the mouse
     */
    boolean m_tracking = false;
    /**
     * Returned shared from getMinimumSize, so a caller that changes it changes the minimum for
     * later layouts.
     */
    final Dimension m_minSize = new Dimension(16, 40);

    public VTScrollbar(int aOrientation, int aValue,
		       int aVisibleAmount,
		       int aMinimum, int aMaximum) {
	super();	
	setLayout(new BorderLayout());
	m_lastAdjustmentEvent = null;
	m_listeners = new Vector();
	m_scrollbar = new JCScrollbar(aOrientation, aValue, aVisibleAmount, 
			    aMinimum, aMaximum);
	add(m_scrollbar, "Center");
	// monitor the wrapped scrollbar so that the
	// mouse released can trigger an AdjustmentEvent
	m_scrollbar.addAdjustmentListener(this);
	// Press and release on the inner scrollbar bracket a drag; without this listener TRACK events
	// would never be released to listeners.
	m_scrollbar.addMouseListener(this);

    }

    public Dimension getMinimumSize() {
	return m_minSize;
    }

    /**
     * As an AdjustmentListener, wait until the mouse is released to 
     * notify our listeners of a position change.
     */
    public void addAdjustmentListener(AdjustmentListener aAdjustmentListener) {
	m_listeners.addElement(aAdjustmentListener);
    }
  
    public void removeAdjustmentListener(AdjustmentListener aAdjustmentListener) {
	m_listeners.removeElement(aAdjustmentListener);
    }

    // mouse routines
    public void mouseClicked(MouseEvent aEvent) {

    }
  
    public void mouseEntered(MouseEvent aEvent) {
    }
  
    public void mouseExited(MouseEvent aEvent) {
    }
  
    public void mousePressed(MouseEvent aEvent) {
	// Clear any event left over from an earlier drag so a release with no movement fires nothing.
	m_lastAdjustmentEvent = null;
	m_tracking = true;
    }

    /**
     * On mouse release, fire-off the last adjustment event we
     * noticed.
     */
    public void mouseReleased(MouseEvent aEvent) {
	// Tracking ends before the held event is sent, so events raised by listeners pass straight
	// through.
	m_tracking = false;
	if (m_lastAdjustmentEvent == null) {
	    return;
	}
	// Only the last TRACK seen during the drag is delivered; intermediate positions are dropped.
	Enumeration enumeration = m_listeners.elements();
	while (enumeration.hasMoreElements()) {
	    ((AdjustmentListener)enumeration.nextElement()).
		adjustmentValueChanged(m_lastAdjustmentEvent);
	}	
    }

    /* AdjustmentListener method */
    public void adjustmentValueChanged(JCAdjustmentEvent aEvent) {
	
	// while the mouse is down, hold a TRACK until the mouse is released
	if (m_tracking && aEvent.getAdjustmentType() == AdjustmentEvent.TRACK) {
	    m_lastAdjustmentEvent = aEvent;
	    return;
	}
	// Non-TRACK events, and any event while the mouse is up, are forwarded at once.
	Enumeration enumeration = m_listeners.elements();
	while (enumeration.hasMoreElements()) {
	    ((AdjustmentListener)enumeration.nextElement()).
		adjustmentValueChanged(aEvent);
	}
    }

    /**
     * Implement the same signature of JCScrollbar so that this
     * class can be used interchangeably for either JC's or
     * AWT's adjustable components.
     */
    public void setValue(int aValue) {
	// force this range
	m_scrollbar.setVisibleAmount(NUM_VISIBLE);
	// Visible amount is set first so the value is checked against a one-step thumb, not a full
	// one.
	m_scrollbar.setValue(aValue);
    }

    public void setValues(int aValue, int aVisibleAmount,
			  int aMinimum, int aMaximum) {

	m_scrollbar.setValues(aValue, aVisibleAmount, 
			      aMinimum, aMaximum);

    }

    public void fullScrollbar() {
	// Thumb spans every increment, leaving no room to scroll.
	m_scrollbar.setVisibleAmount(NUM_INCREMENTS);
    }
    
    public void scrollToEnd() {
	m_scrollbar.setVisibleAmount(NUM_VISIBLE);
	// Visible amount must be back to one before moving to END, or the value could be clamped short
	// of it.
	m_scrollbar.setValue(END);
    }

    public void scrollToBeginning() {
	m_scrollbar.setVisibleAmount(NUM_VISIBLE);
	m_scrollbar.setValue(BEGINNING);
    }

    public int getVisibleAmount() {
	return m_scrollbar.getVisibleAmount();
    }

    public void setMaximum(int aMaximum) {
	m_scrollbar.setMaximum(aMaximum);
    }

    public int getValue() {
	return m_scrollbar.getValue();
    }

};
