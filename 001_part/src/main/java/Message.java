import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message for MessageHandler: its severity (0 error, 1 warning,
 * 2 information), its text and its help id. The text is either literal or
 * looked up in MessageBundle by key, with each %s marker replaced in order by
 * the given arguments. The lookup is done when the text is asked for, so a
 * message can be built before the MessageHandler exists; building one shows
 * nothing.
 */
class Message {
	private int m_severity;
	private String m_key;		// bundle key, or null for a literal text
	private String m_text;		// literal text, or the exception's own message
	private String[] m_args;

	/**
	 * The text comes from the exception handed to MessageHandler.
	 */
	public Message(int severity) {
		// No key, so getHelpID returns -1 for this message.
		this(severity, "", false);
	}

	public Message(int severity, String key) {
		this(severity, key, new String[0]);
	}

	public Message(int severity, String key, String arg1) {
		this(severity, key, new String[] { arg1 });
	}

	public Message(int severity, String key, String arg1, String arg2) {
		this(severity, key, new String[] { arg1, arg2 });
	}

	public Message(int severity, String key, String arg1, String arg2, String arg3) {
		this(severity, key, new String[] { arg1, arg2, arg3 });
	}

	/**
	 * @param isKey true: text is a bundle key; false: text is shown as it is
	 */
	public Message(int severity, String text, boolean isKey) {
		this(severity, isKey ? text : null, new String[0]);
		if (!isKey)
			m_text = text;
	}

	/**
	 * The text and help id of the exception's class, from the bundle, followed
	 * by the exception's own message.
	 */
	public Message(int severity, Exception e) {
		// Class.toString gives "class " followed by the class name, so bundle keys for exceptions
		// must have that form.
		this(severity, e.getClass().toString(), new String[0]);
		// When getMessage returns null, getString adds nothing after the class text.
		m_text = e.getMessage();
	}

	private Message(int severity, String key, String[] args) {
		m_severity = severity;
		m_key = key;
		m_args = args;
	}

	public int getSeverity() {
		return m_severity;
	}

	public String getString() {
		if (m_key == null)
			return m_text;
		// With no bundle or no entry, the key itself is used as the format, so some text is still
		// shown.
		String format = m_key;
		ResourceBundle bundle = getBundle();
		if (bundle != null) {
			try {
				format = bundle.getString(m_key);
			} catch (MissingResourceException e) {
				Debug.out.println("Message: no bundle entry " + m_key);
			}
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		// Extra arguments are dropped, and unfilled markers stay as they are. "File %s in %s" with
		// one argument "a" gives "File a in %s".
		for (int i = 0; i < m_args.length; i++) {
			int at = format.indexOf("%s", from);
			if (at < 0)
				break;
			// A null argument is appended as "null".
			sb.append(format.substring(from, at)).append(m_args[i]);
			from = at + 2;
		}
		sb.append(format.substring(from));
		// for an exception, its own message follows the text of its class
		if (m_text != null && m_text.length() > 0)
			sb.append(sb.length() > 0 ? " " : "").append(m_text);
		return sb.toString();
	}

	/**
	 * @return the help id of the bundle entry; -1 when there is none
	 */
	public long getHelpID() {
		ResourceBundle bundle = getBundle();
		// Also -1 before MessageHandler exists, or when its bundle is not a MessageBundle.
		if (m_key == null || !(bundle instanceof MessageBundle))
			return -1;
		return ((MessageBundle) bundle).getHelpID(m_key);
	}

	private static ResourceBundle getBundle() {
		// Null until MessageHandler exists; callers then fall back to the bare key.
		MessageHandler handler = MessageHandler.getInstance();
		return handler == null ? null : handler.getMessageBundle();
	}
}
