import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.Rule;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * File > Run...: philjava, filled in the Run dialog and run with Setup > Options... "Record each
 * run in a trace file" on. Its five philosopher threads and the monitors they contend for reach the
 * object browser, each monitor held by one philosopher and waited for by another; the deadlock rule
 * (template 4) raises its alarm, and Terminate ends the target. The recording plays back, while it
 * is still open, into the same threads and the same alarm, and stays as it was. The target connects
 * to the engine over loopback only.
 */
public class RunPhiljavaTest
{
	@Test(timeout = 120000)
	public void philjavaRunsIntoTheDeadlockAlarm() throws Exception
	{
		final ControlPanel cp = Awt.controlPanel();
		final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The directory philjava was loaded from serves as both its class path and its working
		// directory.
		final String classes = new File(philjava.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		final ObjectBrowser browser = Awt.call(() -> new ObjectBrowser("Object Browser"));

		final File trace = File.createTempFile("philjava", ".trc");
		trace.delete();		// a file that exists is asked about
		trace.deleteOnExit();
		// With recording on, Run asks for a trace file through a LogDialog before the target
		// starts.
		GlobalState.getInstance().set("RecordTrace", true);
		final RunDialog rd = Awt.call(() -> new RunDialog(cp));
		EventQueue.invokeLater(() -> rd.setVisible(true));
		EventQueue.invokeLater(() -> {
			rd.programComboBox.setText(java);
			rd.argsComboBox.setText("-cp " + classes + " philjava");
			rd.wdComboBox.setText(classes);
			rd.runButton_Action(null);
		});
		// the run asks for its trace file
		final LogDialog log = Awt.showing(LogDialog.class);
		Awt.call(() -> {
			log.logTextField.setText(trace.getPath());
			log.okButton_Action(null);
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
			for (int row = 0; row < browser.m_mutexPanel.m_objects.length; row++) {
				BaseData m = browser.m_mutexPanel.getObject(row);
				mutexes.add(m.id());
				Set<Integer> types = new TreeSet<Integer>();
				for (Relationship r : m.getRelations())
					types.add(r.m_relationType);
				// held by (2) one philosopher and waited for (1) by another
				if (contended.contains(m.id()))
					assertEquals(m.name(), "[1, 2]", types.toString());
			}
			return null;
		});
		assertEquals(philosophers.toString(), 5, philosophers.size());
		// Five distinct ids: no two philosophers are blocked on the same monitor.
		assertEquals("each philosopher blocked on its own monitor", 5, contended.size());
		assertTrue(mutexes + " lacks " + contended, mutexes.containsAll(contended));

		Awt.call(() -> {
			cp.terminateProgram();
			browser.shutdown();
			return null;
		});
		assertEquals(ControlPanel.STATE_TERMINATED, cp.getAppState());
		// Waits for the target JVM to exit, so nothing more can reach the recording.
		while (ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive))
			Thread.sleep(200);

		// the recording ends with the target's end, and plays back while it is still open
		while (!new String(Files.readAllBytes(trace.toPath())).contains("\ttrace.destroy\t"))
			Thread.sleep(200);
		byte[] recorded = Files.readAllBytes(trace.toPath());
		Awt.call(() -> {
			// The alarm of the live run is closed, so the check after the play sees the alarm of
			// the play, not this one.
			for (Window w : Window.getWindows())
				if (w instanceof AlarmDialog)
					w.dispose();
			return null;
		});
		Awt.play(trace.getPath(), false);
		assertDeadlockAlarm();
		Set<String> replayed = new HashSet<String>();
		Awt.call(() -> {
			for (long seq : ProgramModel.getEventDB().ObjectGetAll(20, 2))
				replayed.add(VTDatabase.getInstance().getObject(seq, 20).name());
			return null;
		});
		assertTrue(replayed + " lacks " + philosophers, replayed.containsAll(philosophers));
		// Byte-for-byte equal: playing the file appended nothing to it.
		assertArrayEquals("playing records nothing", recorded, Files.readAllBytes(trace.toPath()));
	}

	/** The alarm stops the engine at a violation of the deadlock rule (template 4). */
	private static void assertDeadlockAlarm() throws Exception
	{
		Awt.showing(AlarmDialog.class);
		EventData violation = ProgramModel.getEventDB().EventGetCurrent();
		assertEquals("rule.violation", violation.m_eventName);
		// The violated rule number is used as an index into the rule list of the Setup dialog.
		Rule rule = (Rule) RuleSetupDialog.getInstance().getRules().elementAt(violation.m_violatedRule);
		assertEquals(4, rule.m_templateNum);
	}
}
