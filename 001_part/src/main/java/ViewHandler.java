import com.dec.vt.lib.ObjectData;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * Handle a list of currently displayed views.
 * This class keeps track of each View registered.
 */

class ViewHandler 
{
    /**
     * Holds every registered view, including those kept out of the program model.
     */
    private Vector m_views = new Vector(10);

    private static ViewHandler vhInstance = new ViewHandler();

    private ViewHandler() {};

    public static ViewHandler getInstance() {
	return vhInstance;
    }

    public void register (ViewInterface lvi) 
    {
	// Added even when the model registration below is skipped, so lookups and refresh still see
	// it.
	m_views.addElement(lvi);

	// these views are not registered with the program model
	if (lvi instanceof EventAttributes || 
	    lvi instanceof ThreadStateGraph ||
	    lvi instanceof AlarmDialog) {
	    return;
	}
	ProgramModel.getInstance().register(lvi);
    }

    /**
     * Returns the first unpinned attribute window whose class matches aObjectType, in registration
     * order; null when none or the type code is not listed.
     */
    public AttributeWindow getUnpinnedWindow(int aObjectType) {
	
	AttributeWindow topWindow=null;
	
	for (Enumeration e=m_views.elements(); e.hasMoreElements(); ) {
	    ViewInterface vi = (ViewInterface)e.nextElement();
	    
	    if (vi.isPinned()) {
		continue;
	    }
	    
	    if (vi instanceof AttributeWindow) {
		topWindow = (AttributeWindow)vi;
	    } else {
		continue;
	    }
	    // Each type code maps to one window class; a non-matching window just moves on to the next
	    // view.
	    switch (aObjectType) {
	    case 18: // mutex
		if (topWindow instanceof MutexAttributeWindow) {
		    return topWindow;
		}
		break;
		
	    case 20: // thread
		if (topWindow instanceof ThreadAttributeWindow) {
		    return topWindow;
		}
		break;
		
	    case 19: // condition variable
		if (topWindow instanceof CVAttributeWindow) {
		    return topWindow;
		}
		break;
		
	    case 22: // read-write lock
		if (topWindow instanceof RWLockAttributeWindow) {
		    return topWindow;
		}
		break;
	    case 21: // thread key
		if (topWindow instanceof KeyAttributeWindow) {
		    return topWindow;
		}
		break;
		
	    case 39: // cpu
		if (topWindow instanceof CpuAttributeWindow) {
		    return topWindow;
		}
		break;
	    case 40: // rad
		if (topWindow instanceof RadAttributeWindow) {
		    return topWindow;
		}
		break;
	    }
	}
	return null;
    }

    /**
     * Like getUnpinnedWindow but matches only pinned windows showing the object with sequence
     * number aSeqNum. Codes 39 and 40 are not handled here and always give null.
     */
    public AttributeWindow getPinnedWindow(int aObjectType, long aSeqNum) {	

	AttributeWindow topWindow=null;

	for (Enumeration e=ViewHandler.getInstance().m_views.
		 elements(); e.hasMoreElements(); ) {
	    ViewInterface vi = (ViewInterface)e.nextElement();
	    
	    if (!vi.isPinned()) {
		continue;
	    }
	    if (vi instanceof AttributeWindow) {
		topWindow = (AttributeWindow)vi;
	    } else {
		continue;
	    }
	    // Assumes every pinned attribute window holds an ObjectData; another object type throws
	    // ClassCastException.
	    if (aSeqNum != ((ObjectData)topWindow.getObject()).m_seqNum) {
		continue;
	    }
	    switch (aObjectType) {
	    case 18: // mutex
		if (topWindow instanceof MutexAttributeWindow) {
		    return topWindow;
		}
		break;
		
	    case 20: // thread
		if (topWindow instanceof ThreadAttributeWindow) {
		    return topWindow;
		}
		break;
		
	    case 19: // condition variable
		if (topWindow instanceof CVAttributeWindow) {
		    return topWindow;
		}
		break;
		
	    case 22: // read-write lock
		if (topWindow instanceof RWLockAttributeWindow) {
		    return topWindow;
		}
		break;
	    case 21: // thread key
		if (topWindow instanceof KeyAttributeWindow) {
		    return topWindow;
		}
		break;
	    }
	}
	return null;
    }

    public void addUnpinned(AttributeWindow aWindow) {
    }

    public void removeUnpinned(AttributeWindow aWindow) {
    }

    public void addPinned(AttributeWindow aWindow) {
    }

    public void removePinned(AttributeWindow aWindow) {
    }

    public void shutdownPinned() {
	AttributeWindow topWindow=null;
	// Iterates the live vector; if shutdown unregisters the window, elements can be skipped.
	for (Enumeration e=m_views.elements(); e.hasMoreElements(); ) {
	    ViewInterface vi = (ViewInterface)e.nextElement();
	    
	    if (!vi.isPinned()) {
		continue;
	    }
	    if (vi instanceof AttributeWindow) {
		topWindow = (AttributeWindow)vi;
	    } else {
		continue;
	    }
	    topWindow.shutdown();
	}
    }

    public void unregister (ViewInterface lvi) 
    {
	// Calling this for a view never added to the model still reaches the model's unregister.
	ProgramModel.getInstance().unregister(lvi);
	m_views.removeElement(lvi);
    }

    public void refresh () 
    {
	for (Enumeration e=m_views.elements(); e.hasMoreElements(); ) {
	    ViewInterface lvi = (ViewInterface)e.nextElement();
	    Debug.out.println("Refreshing " + lvi);
	    lvi.refresh();
	}
    }
  
    /**
     * Tell the views to reset.
     */
    public void reset ()
    {
	/*
	 * Need to do this in a way that does not allow synchronization
	 * problems when windows get automatically removed from their
	 * interest list.
	 * Make a copy of m_views and iterate over that copy.
	 */
	Vector tmpVector = new Vector();
	// Snapshot first, because a view's reset may unregister it and change m_views mid-iteration.
	for (Enumeration e=m_views.elements(); e.hasMoreElements(); ) {
	    tmpVector.addElement((ViewInterface)e.nextElement());
	}
	for (Enumeration e=tmpVector.elements(); e.hasMoreElements(); ) {
	    ViewInterface lvi = (ViewInterface)e.nextElement();
	    Debug.out.println("Reset " + lvi);
	    lvi.reset();
	}
    }

    /**
     * Return the currently displayed EventWindow, if there
     * is one.  Otherwise, return null
     */
    public EventWindow getCurrentEventWindow() 
    {
	ViewInterface lvi;
	// Returns the first EventWindow registered, even if several exist.
	for (Enumeration e=m_views.elements(); e.hasMoreElements(); ) {
	    lvi = (ViewInterface)e.nextElement();
	    if (lvi instanceof EventWindow) {
		return (EventWindow)lvi;
	    }
	}
	return null;
    }
    

    /**
     * A state change has occurred that should change all
     * the cursors in all Frame views to either
     * Cursor.WAIT_CURSOR (if aSet is true) or Cursor.DEFAULT_CURSOR
     */
    public void setWaitCursor(boolean aSet)  {

	int type = Cursor.DEFAULT_CURSOR;
	if (aSet) {
	    type = Cursor.WAIT_CURSOR;
	}

	ViewInterface vi;
	for (Enumeration e=m_views.elements(); e.hasMoreElements(); ) {
	    vi = (ViewInterface)e.nextElement();
	    // Only views that are Frames get the cursor; dialogs and panels keep theirs.
	    if (vi instanceof Frame) {
		((Frame)vi).setCursor(new Cursor(type));
	    }
	}
    }

    public static Enumeration getViews() {
	// Enumerates the live vector, so registering or removing views while a caller iterates changes
	// what it sees.
	return vhInstance.m_views.elements();
    }
}
