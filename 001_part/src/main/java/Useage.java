/** Check which windows are present
 */
public class Useage {

    // be sure to increment this when you add a window resource
    static final int NUM_RESOURCES = 6;

    /**
     * One flag per window resource, indexed by the constants below; an index of NUM_RESOURCES or
     * more throws.
     */
    private boolean [] m_states;

    Useage() {
	// The static field is assigned after construction, so it holds the last instance constructed.
	m_instance = this;
	m_states = new boolean[NUM_RESOURCES];
	for (int i =0; i < NUM_RESOURCES; i++)
	    m_states[i] = false;
    }

    private static Useage m_instance = new Useage();

    static public Useage getInstance() {
	return m_instance;
    }

    public boolean inUse(int resource) {
	return m_states[resource];
    }

    public void setInUse(int resource) {
	m_states[resource] = true;
    }

    public void clearInUse(int resource) {
	m_states[resource] = false;
    }
	
    // use when adding windowresources
    public static final int RUN_DIALOG = 0;
    public static final int REPLAY_DIALOG = 1;

    public static final int ATTACH_DIALOG = 2;
    public static final int OPTIONS_DIALOG = 3;
    public static final int EDIT_RULES = 4;
    public static final int PRINT_DIALOG = 5;

} // class useage
