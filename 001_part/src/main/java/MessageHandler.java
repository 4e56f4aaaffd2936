import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * MessageHandler looks up messages and displays them.
 *
 * A caller constructs a message and hands it (and optionally an Exception) to
 * the MessageHandler, which shows it in an error, warning or information
 * dialog according to the message's severity.
 */
final class MessageHandler {
    /**
     * Only the most recently constructed handler is returned by getInstance. A second construction
     * prints a warning but still replaces the first.
     */
    private ResourceBundle m_bundle;
    private static MessageHandler m_instance = null;

    public MessageHandler(Locale loc) {
        if (m_instance != null) {
            System.out.println(
                    "Repeated allocation of the Message Handler. There should be exactly one instance.");
        }
        m_instance = this;

        // Loads MessageBundle or a variant of it for the given locale.
        m_bundle = ResourceBundle.getBundle("MessageBundle", loc);
    }

    public static MessageHandler getInstance() {
        return m_instance;
    }

    public ResourceBundle getMessageBundle() {
        return m_bundle;
    }

    void handleMessage(Component fromWhere, Message message) {
        handleMessage(fromWhere, message, null);
    }

    void handleMessage(Component fromWhere, Message message,
                                Exception exc) {
        handleMessageCancel(fromWhere, message, exc, false);
    }

    /** @return indicates whether user has clicked on cancel button (if any)
     */
    boolean handleMessageCancel(Component fromWhere, Message message,
                                       Exception exc, boolean addCancel) {
        String messageStr = message.getString();
        Component place = fromWhere;
        // A null parent component falls back to the main frame.
        if (place == null) {
            place = ControlPanel.getFrame();
        }
        long helpID = message.getHelpID();
        // Severity 0 is an error, 1 a warning and 2 information; any other value shows nothing and
        // returns false.
        switch (message.getSeverity()) {
            case 0: // error
                return ProblemDialog.showError(place, messageStr, exc, helpID, addCancel);
            case 1: // warning
                return ProblemDialog.showWarning(place, messageStr, exc, helpID, addCancel);
            case 2: // information
                return ProblemDialog.showInfo(place, messageStr, exc, helpID, addCancel);
        }
        return false;
    }
}
