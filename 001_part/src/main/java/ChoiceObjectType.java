import java.awt.Choice;

class ChoiceObjectType extends Choice {
    // a simple Choice box for selecting either
    // a supported object type or wildcard ("Any object").

    // when set, limits the object types
    // that can be chosen to mutexes and read-write locks
    boolean m_mutexOrLockOnly;

    // stores the index for "Any object", or "any mutex or read-write lock",
    // whichever one is appropriate at the moment.
    int m_wildcardIndex; // either 5 or 2

    final String m_thread = "Thread";
    final String m_mutex = "Mutex";
    final String m_rw = "Read-write lock";
    final String m_cv = "Condition variable";
    final String m_key = "Key";

    final String m_any = "Any object";

    final String m_anyLock = "Any mutex or read-write lock";

    // creates a choice with the full range of supported object types,
    // plus wildcard

    public ChoiceObjectType() {
	this(false);
    } //ChoiceObjectType ctor 


    // if mutexOrLockOnly param = true, offers only mutexes and
    // read-write locks; also includes a wildcard
    // named "Any mutex or read-write lock"
    public ChoiceObjectType(boolean mutexOrLockOnly) {
	
	m_mutexOrLockOnly = mutexOrLockOnly;

	if (m_mutexOrLockOnly) {
	    
	    add(m_mutex);
	    add(m_rw);
	    add(m_anyLock);
	    

	    // Must match the position of m_anyLock among the three items added above; wildcardSelected
	    // and setValue rely on it.
	    m_wildcardIndex = 2;

	    // SELECT DEFAULT: wildcard
	    select(m_wildcardIndex);
	    return;
	}

	// else create a the full-fledged choice box of all 
	// object types
	
	add(m_thread);
	add(m_mutex);
	add(m_rw);
	add(m_cv);
	add(m_key);

	add(m_any);
	
	// Must match the position of m_any, the sixth item added; getObjectType maps index 5 to 0 for
	// the same reason.
	m_wildcardIndex = 5;

	// SELECT DEFAULT: wildcard
	select(m_wildcardIndex);


    } //ChoiceObjectType ctor 

    /**
     * True for either wildcard entry, since m_wildcardIndex follows the constructor mode.
     */
    public boolean wildcardSelected() {
	int selectedIndex = getSelectedIndex();

	if (selectedIndex != m_wildcardIndex) return false;
	else return true;

    } //wildcardSelected

    // returns the Vt.Event object type corresponding to the selected item.
    public int getObjectType() {

	int selectedIndex = getSelectedIndex();

	// Indexes mean different types in the two modes, so the mode picks the table; index 0 is a
	// mutex here but a thread in the full list.
	if (m_mutexOrLockOnly) {
	    switch (selectedIndex) {
		
	    case 0:
		return 18; // mutex
	    case 1:
		return 22; // read-write lock
	    case 2:
		return 0; // wildcard - no specified object type
	    // Reports an error and then falls back to 0, the same value as the wildcard.
	    default:
		MessageHandler.getInstance()
		    .handleMessage(this, 
				   new Message(0,
					       "InternalError",
					       "ChoiceThreadExp.getExpressionType",
					       "Unexpected choice index: " + selectedIndex));
		return 0;

	    } // switch


	} //if


	// else the general-purpose object selector

	switch (selectedIndex) {
	case 0:
	    return 20; // thread
	case 1:
	    return 18; // mutex
	case 2:
	    return 22; // read-write lock
	case 3:
	    return 19; // condition variable
	case 4:
	    return 21; // key
	case 5:
	    return 0; // wildcard - no selected object type
	default:
	    MessageHandler.getInstance()
		.handleMessage(this, 
			       new Message(0,
					   "InternalError",
					   "ChoiceObjectType.getObjectType",
					   "Unexpected choice index: " + selectedIndex));
	    return 0;

	} // switch


    } //getObjectType

    /**
     * Takes the same codes getObjectType returns; 0 selects whichever wildcard this box holds.
     */
    public void setValue(int vtObjType) {

	if (vtObjType == 0) {
	    select(m_wildcardIndex);
	    return;
	}

	// Selects by label, so the same code works in both modes; in the lock-only box a thread,
	// condition variable or key label is not among the items.
	switch (vtObjType) {

	case 20:
	    select(m_thread);
	    break;

	case 18:
	    select(m_mutex);
	    break;

	case 22:
	    select(m_rw);
	    break;

	case 19:
	    select(m_cv);
	    break;

	case 21:
	    select(m_key);
	    break;

	// Unknown codes are reported and leave the current selection unchanged.
	default:
	    MessageHandler.getInstance()
		.handleMessage(ControlPanel.getInstance(), 
			       new Message(0,
					   "InternalError",
					   "ChoiceObjectType:setValue",
					   "Unexpected type: " + vtObjType));
	    return;
	} // switch
    } //setValue
} //class ChoiceObjectType
