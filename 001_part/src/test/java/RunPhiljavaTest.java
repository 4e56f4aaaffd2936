import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.Rule;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * File > Run...: philjava started by the engine through ProgramModel.runProgram on the AWT thread,
 * the way RunDialog starts a program. Its five philosopher threads and the monitors they contend
 * for reach the object browser, the deadlock rule (template 4) raises its alarm, and Terminate
 * ends the target; the run, recorded to a trace file, plays back into the same threads and the same
 * alarm. The target connects to the engine over loopback only.
 */
public class RunPhiljavaTest
{
	@Test(timeout = 120000)
	public void philjavaRunsIntoTheDeadlockAlarm() throws Exception
	{
		final ControlPanel cp = Awt.controlPanel();
		final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final String classes = new File(philjava.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		final ObjectBrowser browser = Awt.call(() -> new ObjectBrowser("Object Browser"));

		final File trace = File.createTempFile("philjava", ".trc");
		trace.deleteOnExit();
		Awt.call(() -> {
			// as RunDialog.runButton_Action: working dir, image, the trace file LogDialog opens to
			// record the run, runProgram, then the main window
			ProgramModel.getEventDB().ProcessSetWorkingDir(classes);
			ProgramModel.getEventDB().ProcessSetImage(java);
			LogFile.getInstance().openFile(trace.getPath());
			ProgramModel.getInstance().runProgram(cp, java, new String[] { "-cp", classes, "philjava", null },
				new String[] { "JAVA_HOME=", "CLASSPATH=" }, 0);
			cp.runProgram();
			return null;
		});

		assertDeadlockAlarm();
		Set<String> philosophers = new HashSet<String>();
		Set<Long> contended = new HashSet<Long>();
		Set<Long> mutexes = new HashSet<Long>();
		Awt.call(() -> {
			browser.m_threadPanel.refresh();
			for (int row = 0; row < browser.m_threadPanel.m_objects.length; row++) {
				BaseData t = browser.m_threadPanel.getObject(row);
				if (t.name().contains("philosopher")) {
					philosophers.add(t.name());
					for (Relationship r : t.getRelations())
						if (r.m_type == 18)
							contended.add(r.m_seqNum);
				}
			}
			browser.m_mutexPanel.refresh();
			for (int row = 0; row < browser.m_mutexPanel.m_objects.length; row++)
				mutexes.add(browser.m_mutexPanel.getObject(row).id());
			return null;
		});
		assertEquals(philosophers.toString(), 5, philosophers.size());
		assertEquals("each philosopher blocked on its own monitor", 5, contended.size());
		assertTrue(mutexes + " lacks " + contended, mutexes.containsAll(contended));

		Awt.call(() -> {
			cp.terminateProgram();
			browser.shutdown();
			return null;
		});
		assertEquals(ControlPanel.STATE_TERMINATED, cp.getAppState());
		while (ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive))
			Thread.sleep(200);

		// the recording ends with the target's end and plays back into the same threads and alarm
		while (!new String(Files.readAllBytes(trace.toPath())).contains("\ttrace.destroy\t"))
			Thread.sleep(200);
		Awt.call(() -> {
			LogFile.getInstance().closeFile();
			for (Window w : Window.getWindows())
				if (w instanceof AlarmDialog)
					w.dispose();
			ReplayDialog rd = new ReplayDialog(cp);
			rd.logComboBox.setText(trace.getPath());
			return rd.replayButton_Action(null, false);
		});
		assertDeadlockAlarm();
		Set<String> replayed = new HashSet<String>();
		Awt.call(() -> {
			for (long seq : ProgramModel.getEventDB().ObjectGetAll(20, 2))
				replayed.add(VTDatabase.getInstance().getObject(seq, 20).name());
			return null;
		});
		assertTrue(replayed + " lacks " + philosophers, replayed.containsAll(philosophers));
	}

	/** The alarm stops the engine at a violation of the deadlock rule (template 4). */
	private static void assertDeadlockAlarm() throws Exception
	{
		while (!Awt.call(() -> alarmShowing()))
			Thread.sleep(200);
		EventData violation = ProgramModel.getEventDB().EventGetCurrent();
		assertEquals("rule.violation", violation.m_eventName);
		Rule rule = (Rule) RuleSetupDialog.getInstance().getRules().elementAt(violation.m_violatedRule);
		assertEquals(4, rule.m_templateNum);
	}

	private static boolean alarmShowing()
	{
		for (Window w : Window.getWindows())
			if (w instanceof AlarmDialog && w.isShowing())
				return true;
		return false;
	}

}
