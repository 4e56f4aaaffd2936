import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dec.vt.lib.NoPermissionException;

/**
 * Rules of the GUI's foundation classes that the jobs rest on: settings kept
 * across a save and a fresh start, -1 for an unset int setting, message texts
 * from the bundle with their arguments, and the engine thread's latch.
 */
public class FoundationTest {
	private static File s_home;

	@BeforeClass
	public static void setUp() throws Exception {
		// GlobalState keeps its file in the user's home directory
		s_home = Files.createTempDirectory("foundation").toFile();
		System.setProperty("user.home", s_home.getPath());
		new MessageHandler(Locale.getDefault());
	}

	/** forgets the loaded settings, as a new start of the program would */
	private static GlobalState restart() throws Exception {
		Field f = GlobalState.class.getDeclaredField("m_instance");
		f.setAccessible(true);
		f.set(null, null);
		return GlobalState.getInstance();
	}

	@Test
	public void settingsAreKeptAcrossSaveAndRestart() throws Exception {
		GlobalState gs = restart();
		gs.set("RunFile", "/usr/bin/java");
		gs.set("RunType", 3);
		gs.set("IsSynched", true);
		gs.set("RunArgs", "-cp x philjava");
		gs.remove("RunArgs");
		gs.save();
		assertTrue(new File(s_home, ".vtstate").exists());

		gs = restart();
		assertEquals("/usr/bin/java", gs.getString("RunFile"));
		assertEquals(3, gs.getint("RunType"));
		assertTrue(gs.getboolean("IsSynched"));
		assertNull(gs.getString("RunArgs"));
	}

	@Test
	public void unsetSettingsReadAsAbsentUnlessTheyHaveADefault() throws Exception {
		new File(s_home, ".vtstate").delete();
		GlobalState gs = restart();
		assertEquals(-1, gs.getint("CallDepth"));
		assertEquals(-1, gs.getint("Thread_Count_INTRVL"));
		assertFalse(gs.getboolean("DisableQueryTerminate"));
		assertNull(gs.getString("ReplayFile"));
		// keys whose callers cannot take -1
		assertEquals(5, gs.getint("UpdateInterval"));
		assertEquals(0, gs.getint("DebugGUIFlag"));
		assertEquals(1, gs.getint("RunType"));
	}

	@Test
	public void eventClassesLeaveOutTheClassesSwitchedOff() throws Exception {
		GlobalState gs = restart();
		gs.set("DoesTSE", true);
		gs.set("DoesOnce", false);
		gs.set("DoesKey", false);
		gs.remove("DoesLibc");
		assertEquals(65535 & ~0x20 & ~4 & ~0x1000, gs.GetEventClasses());
	}

	@Test
	public void messageTextComesFromTheBundleWithItsArguments() {
		Message m = new Message(0, "FileNotFound", "/tmp/x.trc");
		assertEquals("File not found: /tmp/x.trc", m.getString());
		assertEquals(1502, m.getHelpID());
		// an argument holding a marker is not filled in again
		assertEquals("Internal Error in function f%s: g.",
			new Message(0, "InternalError", "f%s", "g").getString());
		// literal text has no help
		Message literal = new Message(1, "No trace file.", false);
		assertEquals("No trace file.", literal.getString());
		assertEquals(-1, literal.getHelpID());
		// text from an exception's class, followed by its own message
		Message e = new Message(0, new NoPermissionException("/etc/shadow"));
		assertEquals("You do not have permission to access that file. /etc/shadow", e.getString());
		assertEquals(1509, e.getHelpID());
	}

	@Test(timeout = 5000)
	public void latchHoldsTheEngineUntilOpenedAndStaysOpen() throws Exception {
		final Latch latch = new Latch();
		final int[] passed = { 0 };
		Thread engine = new Thread() {
			public void run() {
				for (int i = 0; i < 3; i++) {
					latch.enter();
					synchronized (passed) { passed[0]++; }
				}
			}
		};
		engine.start();
		Thread.sleep(200);
		synchronized (passed) { assertEquals(0, passed[0]); }
		assertFalse(latch.getState());
		latch.open();
		engine.join();
		assertEquals(3, passed[0]);
		assertTrue(latch.getState());
	}
}
