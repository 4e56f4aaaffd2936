import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

import com.dec.vt.lib.NoPermissionException;

/**
 * The message of an engine exception comes from the bundle by the exception's class, followed by
 * the exception's own message.
 */
public class FoundationTest {
	@Test
	public void anEngineExceptionIsNamedInTheBundlesWords() {
		// Built only for its effect of loading the bundle that Message reads.
		new MessageHandler(Locale.getDefault());
		Message e = new Message(0, new NoPermissionException("/etc/shadow"));
		assertEquals("You do not have permission to access that file. /etc/shadow", e.getString());
		assertEquals(1509, e.getHelpID());
	}
}
