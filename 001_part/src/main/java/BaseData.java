import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.Color;
import java.awt.Component;

import jclass.util.JCString;

// ----------------------------------------------------------------------------
// Description: 
//
// The BaseData class provides additional support for all ThreadView
// "object" data classes.
//
// ----------------------------------------------------------------------------

public class BaseData extends ObjectData {

    private JCString m_bestName;

   /**
     * Indicate that this object represents a user-assigned Name.
     */
    public static final int NAME_BY_NAME = 0;


   /**
     * Indicate that this object should be identified by its object-ID.
     */
    public static final int NAME_BY_OBJECT_ID = 1;
    /**
     * Indicate that this object represents an address, and should
     * be identified by the variable data at that address.
     */
    public static final int NAME_BY_VAR_NAME = 2;
    /**
     * Indicate that this object represents a system call object.
     */
    public static final int NAME_BY_SYSTEM_CALL = 3;
    /*
     * The window for displaying this object's information.
     */
    AttributeWindow m_attributeWindow;

    /*
     * The color assigned to this object, or null to use the
     * default color for the object's type.
     */
    private Color m_color;	

    /*
     * The name of the object, taken in order of preference from
     * the object name, the variable name, the display name, or
     * the type name followed by the object ID.
     */
    private String m_name;
  


    public BaseData() {
	// create an invalid object that will never be in the database
	m_seqNum = 0;
	m_type   = 0;
	m_attributeWindow = null;
	m_color = null;
	m_name = null;
	m_bestName = null;

    }

    public BaseData(long seqNum, byte type) { 
	m_seqNum = seqNum;
	m_type = type;
	makeValid();
	updateNames();
    }

    // Try to get the entire ObjectData part, given the seqnum and type
    // that we were created with.  Returns true on success, false on
    // failure.
    //
    // Once makeValid returns true, we guarantee that all information
    // contained in our base class part is valid (except maybe for
    // creationEventNum, which may have a valid value of zero).
    public boolean makeValid() {

        // A non-zero creation event number is taken as proof that the database fetch already
        // succeeded, so a fetched object whose creation event really is zero is fetched again on
        // every call.
        if (m_creationEventNum != 0) {
	    // we've already called makeValid, so guarantee that data 
	    // components of the base class are valid
	    return true;
	} else {
            try {
		EventDB edb = ProgramModel.getInstance().getEventDB();
		// The lookup uses only the type and sequence number; updateThis then overwrites every base
		// field, including those two, with the database copy.
		updateThis(edb.ObjectGetData(getObjectDataPart()));
            } catch (VTException ve) {
		// On failure the names are left as they were, so m_name keeps whatever an earlier
		// updateNames produced.
		return false;
            }
	    // Names are recomputed only after a successful fetch, because object, variable and display
	    // names may all have changed.
	    updateNames();
	    return true;
	}
    }


    // copy all the public members of the base data part of a data object
    //
    public void updateThis(ObjectData objData) {

        m_seqNum	    = objData.m_seqNum;
	m_type		    = objData.m_type;
	m_creationEventNum  = objData.m_creationEventNum;
	m_displayName	    = objData.m_displayName;
	m_objectName	    = objData.m_objectName;
	m_variableAddress   = objData.m_variableAddress;
	m_variableName	    = objData.m_variableName;
    }

    // ------------------------------------------------------------------------
    // Function:    This function returns a string containing information
    //		    contained in the BaseData part of this object
    // Returns:	    string containing info in BaseData object
    public String toString() {
	StringBuffer outStr = new StringBuffer();
	outStr.append("\nBaseData " + 
		    "m_seqNum == " + m_seqNum + 
		    " m_type == " + m_type);
	outStr.append("\nm_name == " + m_name + " m_bestName == " + m_bestName);
	outStr.append("\nm_attributeWindow == " + m_attributeWindow);
	outStr.append("\nm_objectName == " + m_objectName +
		    " m_variableName " + m_variableName);
	outStr.append("\nm_creationEventNum == " + m_creationEventNum + 
		    " m_variableAddress " + m_variableAddress);
	outStr.append("otherwise known as: " + super.toString() + "\n");
	return outStr.toString();
    }

    // ------------------------------------------------------------------------
    // Function:    setName
    // Notes:
    //  This function affects the name(s) of the object in the ThreadView
    //	user interface.
    //
    public void setName(String name) {
	Debug.out.println("Setname on " + m_name + " to " + name);
	m_objectName = name;
	updateNames();
    }

    /**
     * Return a normalized "best name" for this object.
     */
    public String name() {
	return m_name;
    }


	/**
	 * Return the best name for an object.
	 * This  name is made with the appropriate color information
	 * and is of type JCStirng that is suitable for use in
	 * various user interace components.
	 * 
	 **/

    public JCString bestName() {
	if (m_bestName != null) {
	    return m_bestName;
	}

	// The cached string is built once and reused until updateNames or setColor clears or rebuilds
	// it, so a later change of colour or name must go through those methods.
	m_bestName = new JCString("");
	m_bestName.add(color());
	m_bestName.add(name());
	return m_bestName;
    }

   public String stringName() {
	int red = color().getRed();
	int green = color().getGreen();
	int blue = color().getBlue();
	// The name is escaped so that brackets inside it are not read as label formatting after the
	// colour prefix, giving for example "[color=255-0-0]m1".
	String translated = Util.escapeJCLabelFormating(m_name);
	return  "[color=" + red + "-" + green + "-" + blue + "]" + translated; 
    }

    /**  Return OBJECT-ID attribute. **/

    public long id() {
	return m_seqNum;
    }

    /** Return the object type as a string **/
	
    public String objectType() {
	try {
	    EventDB edb = ProgramModel.getInstance().getEventDB();
	    return edb.ObjectGetTypeInfo(getObjectDataPart());
	} catch (VTException  ve) {
	    return "";
	}
    }

    /** Return a label for the object type **/

    public String objectTypeLabel() {
	switch (m_type) {
	case -8:
		return null;
	case 18:
		return "Type: ";
	case 19:
		return null;
	case 20:
		return "Routine: ";
	case 21:
		return null;
	case 22:
		return null;
	default:
		return "Unknown";
	}
    }

    /** Return the event number of the CREATION event. **/
	
    public long creationEventNum() {
		return m_creationEventNum;
    }

    /** Return the variable name, or a hex address. **/

    public String variableName() {

	if ((m_variableName != null) && (m_variableName.length() > 0)) {
	    return m_variableName;
	} else {
	    return "0x" + Long.toHexString(m_variableAddress);
	}
    }

    /** Return START-ROUTINE attribute, a string containing source routine.. **/
    public String startRoutine() {
	return objectType();
    }

    /** Return object name .**/

    public String objectName() {
	return m_objectName;
    }

    /** Return LAST-EVENT attribute. **/
	
    public long lastUpdateEventNum() {
	try {
	    EventDB edb = ProgramModel.getInstance().getEventDB();
	    return edb.ObjectGetLastEvent(getObjectDataPart());
	} catch (VTException ve) {
		return 0;
	}
    }

    /** Return type attribute. **/

    public int type() {
	return m_type;
    }


    /** Return the type of name for this object.  **/
    public int getTypeOfBestName() {
	if ((m_objectName != null) && (m_objectName.length() > 0)) {
		return NAME_BY_NAME;
	} else if ((m_variableName != null) && (m_variableName.length() > 0)) {
		return NAME_BY_VAR_NAME;
	} 
	return NAME_BY_OBJECT_ID;
    }

	
    /**
     * Return the color to be used to identify this object.
     **/
    public Color color() {
	if (m_color != null) {
	    return m_color;
	}
	return ColorDatabase.getInstance().getDefObjectColor(m_type);
    }

    /** Determine if an object has been assigned a color. **/
    public boolean isColored() {
	if (m_color == null) {
	    return false;
	}
	return true;
    }

    /** Updates the name(s) by which the object is referenced in the 
      * ThreadView user interface.
      */
    private void updateNames() {
	String saveName = m_name;

	if ((m_objectName != null) && (m_objectName.length() > 0)) {
	    m_name = m_objectName;
	} else if ((m_variableName != null) && (m_variableName.length() > 0)) {
	    m_name = m_variableName;
	} else if ((m_displayName != null) && (m_displayName.length() > 0)) {
	    m_name = m_displayName;
            } else {
	        // With no names at all, a mutex with sequence number 7 becomes "Mutex_7"; an unlisted
	        // type gives "Unknown_7".
	        m_name = typeName(true) + "_" + Long.toString(m_seqNum);
	}

	// clear the bestName, since its public toString() method 
	// will cause it to return it's cached value.
	if (saveName != m_name) {
	    m_bestName = null;
	}
    }

	/** A color has been assignedi to this object.  Update the names
	  * to include the color.
	  */
    public void setColor(Color color) {
	// A null colour returns the object to its type's default colour from the colour database.
	m_color = color;
	// we have a change in our "bestName()".  We use this
	// information in a variety of places
	updateNames();

	// rebuild the cached bestName with the new color.
	if (m_bestName != null) {
	    // The cache is rebuilt only if it already existed; otherwise bestName builds it on first
	    // use with the new colour.
	    m_bestName = new JCString("");
	    m_bestName.add(color());
	    m_bestName.add(name());
	}

    }

    public Attribute[] getAttributes() 
		throws NoSuchObjectException, OutOfScopeException {

	try {
	    EventDB edb = ProgramModel.getInstance().getEventDB();
	    return edb.ObjectGetAttributes(getObjectDataPart());
	} catch (BadValueException e) {
	    // A bad value is reported as a missing object, while a missing object instead gets a fixed
	    // attribute list describing it as deleted.
	    throw new NoSuchObjectException();
	} catch (NoSuchObjectException e) {
	    return new Attribute[] {
		new Attribute(typeName(true) + " ID", Long.toString(m_seqNum)),
		new Attribute("Kind", "unavailable"),
		new Attribute("State", "Deleted"),
		new Attribute("Cancel State", "Enabled\nDeferred")
	    };

	}
    }

    public Attribute[] getStatistics() 
	throws NoSuchObjectException, OutOfScopeException {

	EventDB edb = ProgramModel.getInstance().getEventDB();
	return edb.ObjectGetStats(getObjectDataPart());

    }


    public Relationship[] getRelations() throws NoSuchObjectException {
	EventDB edb = ProgramModel.getInstance().getEventDB();
	// Relations are requested with a mask value of 255, passed unchanged to the event database.
	return edb.ObjectGetRelations(getObjectDataPart(), 255);
    }


    /** Display the source and event information for this 
      * object's CREATION event. **/

    public void displayCreationSource(Component parent) {
        // Unlike the other display methods, this one forwards a zero creation event number without
        // checking it first.
        EventAttributes.displayEventSource(m_creationEventNum, parent);
    }


    /**  Display the call stack information for this object's 
      * CREATION event. **/

    public void displayCreationCallStack(Component parent) {

	// Zero means no creation event is known, so there is nothing to show.
	if (m_creationEventNum == 0) {
	    return;
	}
	try {
	    EventDB edb = ProgramModel.getInstance().getEventDB();
	    EventData eventData = edb.EventGetData(m_creationEventNum);
	    EventAttributesFactory.getInstance().getEventAttributes(
		eventData).setVisible(true);
	} catch (VTException e) {
	    MessageHandler.getInstance().handleMessage(
		parent, new Message(1,
      		"Unable to display the callstack.",false), e);
	}
    }

    /**  Display the call stack information for this
      * object's LAST EVENT **/

    public void displayLastEventCallStack(Component parent) {

	// Zero comes back both when there is no last event and when the lookup failed, and in both
	// cases nothing is shown.
	long eventNum = lastUpdateEventNum();
	if (eventNum == 0) {
	    return;
	}

	try {
	    EventDB edb = ProgramModel.getInstance().getEventDB();
	    EventData eventData = edb.EventGetData(eventNum);
	    EventAttributesFactory.getInstance().getEventAttributes(
		eventData).setVisible(true);
	} catch (VTException e) {
	    MessageHandler.getInstance().handleMessage(
	    	parent, new Message(1,
      		"Unable to display the callstack.",false), e);
	}
    }

  /**  Display the source information for this
      * object's LAST EVENT **/
 	
    public void displayLastEventSource(Component parent) {

	long eventNum = lastUpdateEventNum();
	if (eventNum == 0) {
	    return;
	}
        EventAttributes.displayEventSource(eventNum, parent);
    }

	/** Display the call stack for a relation event. **/

    public void displayRelationCallStack(long eventNum, Component parent) {

	if (eventNum == 0) {
	    return;
	}

	try {
	    EventDB edb = ProgramModel.getInstance().getEventDB();
	    EventData eventData = edb.EventGetData(eventNum);
	    EventAttributesFactory.getInstance().getEventAttributes(
		eventData).setVisible(true);
	} catch (VTException e) {
	    MessageHandler.getInstance().handleMessage(
	    	parent, new Message(1,
      		"Unable to display the callstack.",false), e);
	}
    }

	/** Display the source for a relation event. **/

    public void displayRelationSource(long eventNum, Component parent) {

	if (eventNum == 0) {
	    return;
	}
        EventAttributes.displayEventSource(eventNum, parent);

    }

			
     AttributeWindow getAttributeWindow() {
	// use existing window obj. if possible
	if ((m_attributeWindow != null) 
	    && (m_attributeWindow.getObject() == this)) {
	    return m_attributeWindow;
	    /*
	     * before searching for an unpinned window of the right type,
	     * determine if a matching pinned window exists.
	     */
	} else {
	     AttributeWindow matchingPining =
		 ViewHandler.getInstance().getPinnedWindow(m_type, m_seqNum);
	     
	    // a pinned window not currently containing our information 
	     // exists  
	    if (matchingPining != null) { 
		// The pinned window for this type and sequence number is given this object and then
		// remembered as its window.
		matchingPining.newObject(this);
		setAttributeWindow(matchingPining);	
		return matchingPining;
		// get an unpinned window, show our information in it
	    } else {
		AttributeWindow window  =  
		     ViewHandler.getInstance().getUnpinnedWindow(m_type);
		// Null means no unpinned window of this type is available; null is returned without
		// changing m_attributeWindow.
		if (window != null) {
		     window.newObject(this);
		    setAttributeWindow(window);
		    }
		return window;
		}
	}
}

    public void setAttributeWindow(AttributeWindow w) {
	m_attributeWindow = w;
    }

    /* package */
    void removeWindow() {
	m_attributeWindow = null;
    }

    AttributeWindow createAttributeWindow() {
	AttributeWindow mw;
	// determine if a matching pinned window exists
	
	 AttributeWindow matchingPining =
		ViewHandler.getInstance().getPinnedWindow(m_type, m_seqNum);

	// a pinned window matching our type and seqNum exists
	if (matchingPining != null) { 
	    // An existing pinned window is returned without recording it in m_attributeWindow, unlike
	    // getAttributeWindow.
	    return matchingPining;
	}


	switch (m_type) {
	  case -9:
	    // Each cast assumes the subclass matches m_type; a mismatch throws ClassCastException.
	    mw = new SystemCallAttributeWindow((SystemCallData)this);
	    break;
	  case 21:
	    mw = new KeyAttributeWindow((KeyData)this);
	    break;
	  case 19:
	    mw = new CVAttributeWindow((CondData)this);
	    break;
	  case 18:
	    mw = new MutexAttributeWindow((MutexData)this);
	    break;
	  case 20:
	    mw = new ThreadAttributeWindow((ThreadData)this);
	    break;
	  case 22:
	    mw = new RWLockAttributeWindow((RWLockData)this);
	    break;
	  case 39:
	    mw = new CpuAttributeWindow((CpuDataObj)this);
	    break;
	  case 40:
	    mw = new RadAttributeWindow((RadDataObj)this);
	    break;
	  default:
	    // Types without a window class get null, and null is also stored as this object's window.
	    mw = null;
	    break;
	}

	// the window is not filled or shown here; callers do that.
	m_attributeWindow = mw;
	return mw;
    }

    // return CoreKit's representation of an object's data.
    public ObjectData getObjectDataPart() {
	// A fresh key object is built on every call from the type and sequence number only.
	return new ObjectData(m_type, m_seqNum);
    }

    public String typeName(boolean abbreviate) {

      switch (m_type) {
	case -8:
		return "System";
	case 18:
		return "Mutex";
	case 19:
		if (abbreviate)
		    return "Cond";
		else
		    return "Condition Variable";
	case 20:
		return "Thread";
	case 21:
		return "Key";
	case 22:
		return "Lock";
	default:
	    return "Unknown";
      }
    }
}
