import java.io.File;
import java.util.Properties;

/**
 * The application's persistent settings: one instance, read from the file
 * ".vtstate" in the user's home directory (the "user.home" property, the same
 * place as the default rule file of SavedRules) on first use, written back by
 * save() when the program exits.
 * <p>
 * An int key that was never set reads as -1 ("absent"), a boolean one as
 * false and a String one as null, except for the few keys whose callers need
 * a built-in default (see the constructor).
 */
class GlobalState extends SavedState implements PropertyMgr {
	private static GlobalState m_instance = null;

	private GlobalState(String filespec) {
		super(filespec);
		defaults = new Properties();
		// full view refresh period, seconds (ProgramModel starts at 5000 ms)
		defaults.put("UpdateInterval", "5");
		// ControlPanel.STATE_NONE: nothing to reopen
		defaults.put("RunType", "1");
		// extra flags for ProcessDisplayDebug, OR-ed in
		defaults.put("DebugGUIFlag", "0");
		// hyperlink colour (RGB), blue
		defaults.put("LinkColor", Integer.toString(0x0000ff));
	}

	/**
	 * Synchronized so two threads cannot both create and load separate instances.
	 */
	public static synchronized GlobalState getInstance() {
		if (m_instance == null) {
			m_instance = new GlobalState(System.getProperty("user.home")
				+ File.separatorChar + ".vtstate");
			// Loaded before the instance is published, so no caller sees settings that have not
			// been read.
			m_instance.loadState();
		}
		return m_instance;
	}

	public int getint(String key) {
		return getIntProperty(key, -1);
	}

	public boolean getboolean(String key) {
		return getBooleanProperty(key, false);
	}

	public String getString(String key) {
		return getProperty(key);
	}

	/**
	 * A null value removes the key.
	 */
	public void set(String key, String value) {
		if (value == null)
			remove(key);
		else
			put(key, value);
	}

	public void set(String key, int value) {
		put(key, Integer.toString(value));
	}

	public void set(String key, boolean value) {
		put(key, value);
	}

	/**
	 * Writes the settings to the file.
	 */
	public void save() {
		saveState();
	}

	/**
	 * @return the mask of event classes to pass to EventDB.ProcessEnableEvents:
	 * all of them except the optional classes that are switched off
	 */
	public int GetEventClasses() {
		// Starts with all 16 low bits set. An unset Does* key reads false and removes its class.
		// With none of them set, the mask is 0xFFFF & ~0x1064 = 0xEF9B.
		int eventClasses = 65535;
		if (!getboolean("DoesTSE"))
			eventClasses &= ~0x40;
		if (!getboolean("DoesOnce"))
			eventClasses &= ~0x20;
		if (!getboolean("DoesKey"))
			eventClasses &= ~4;
		if (!getboolean("DoesLibc"))
			eventClasses &= ~0x1000;
		return eventClasses;
	}
}
