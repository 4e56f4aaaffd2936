import java.util.Hashtable;

/**
 * VTHelpDefs maps the help context ids that the program passes to VTHelp
 * onto the map ids of the JavaHelp set (vthelp/threads.jhm). Several ids
 * may share one topic.
 */
public final class VTHelpDefs {

	/** Each row: the topic name, then the context ids shown by that topic. */
	private static final Object[][] TOPICS = {
		{"intro", 0L},
		{"getting_started", 1L},
		{"basic_tasks", 3L},
		{"exit_terminate", 19L},
		{"glossary", 24L},
		{"cleanup", 49L},
		{"main_window", 76L},
		{"rules", 99L, 1524L, 1525L, 1531L},
		{"source_view", 111L, 112L, 148L, 149L, 1527L, 1528L, 1529L},
		{"profile", 146L, 187L},
		{"instrumentation", 147L, 566L, 1513L},
		{"fast_forward", 150L, 153L},
		{"trace_file", 157L, 581L, 1503L, 1505L, 1517L},
		{"source_dirs", 161L, 551L},
		{"thread_transitions", 162L},
		{"memory_layout", 186L},
		{"summary", 192L, 193L},
		{"run_program", 228L, 500L, 1500L, 1501L, 1504L, 1507L, 1515L},
		{"attach", 501L, 1520L},
		{"object_browser", 503L},
		{"select_browser", 533L},
		{"monitor", 540L},
		{"files", 1502L, 1508L, 1509L, 1526L},
		{"options", 504L},
		{"statistics", 505L},
		{"errors", 1510L, 1511L, 1516L, 1518L, 1519L, 1521L, 1522L, 1523L},
		{"debugger", 1512L, 1530L},
	};

	/**
	 * Built on the first call. Synchronized so that it is built only once.
	 */
	private static Hashtable m_names;

	/**
	 * Returns the help set map id for a context id, or null if there is no
	 * topic for it.
	 */
	static synchronized String GetName(long id) {
		if (m_names == null) {
			m_names = new Hashtable();
			for (int i = 0; i < TOPICS.length; i++) {
				for (int j = 1; j < TOPICS[i].length; j++) {
					// The keys are autoboxed Longs, so a lookup must use a Long, not an Integer.
					// An id listed under two topics keeps the later one.
					m_names.put(TOPICS[i][j], TOPICS[i][0]);
				}
			}
		}
		// new Long(id) equals the boxed keys by value, so any Long with the same id finds the
		// topic.
		return (String) m_names.get(new Long(id));
	}
}
