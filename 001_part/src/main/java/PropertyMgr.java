/**
 * A keeper of named string settings, as used by the history of VTComboBox
 * and by CleanupDialog. Implemented by GlobalState.
 */
interface PropertyMgr {
	/**
	 * @return the value stored under key, or null when there is none
	 */
	String getString(String key);

	/**
	 * Stores value under key, for getString to return later.
	 */
	void set(String key, String value);
}
