import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Debug tracing. Debug.out prints to standard output when the program is
 * started with -DDEBUG (same style as the -DX and -DMPI switches of
 * ControlPanel); otherwise it discards everything, so tracing on hot paths
 * costs next to nothing.
 */
final class Debug {
	/**
	 * Read once at class load. Setting the property later has no effect.
	 */
	private static final boolean m_debugMode = System.getProperty("DEBUG") != null;

	public static final PrintStream out = m_debugMode ? System.out
		: new PrintStream(new OutputStream() {
			// Both write methods are overridden, so single bytes and whole arrays are both dropped
			// without being copied.
			public void write(int b) { }
			public void write(byte[] b, int off, int len) { }
		});

	/**
	 * @return true when debug output (and stack traces in error dialogs) are wanted
	 */
	public static boolean isDebugMode() {
		return m_debugMode;
	}
}
