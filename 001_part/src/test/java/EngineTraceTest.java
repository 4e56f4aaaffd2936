import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the shipped trace traces/contention.trc (two threads contending for one monitor) as File
 * &gt; Play Trace File plays it and reads the result back the way the analyzer does: VTDatabase and
 * BaseData for objects, names, attributes and statistics; a rule read from the rules file raises
 * its alarm on the trace.
 */
public class EngineTraceTest
{
	static final String TRACE = "traces/contention.trc";

	@BeforeClass
	public static void start() throws Exception
	{
		Awt.controlPanel();
	}

	private static Attribute find(Attribute[] list, String name)
	{
		// A missing attribute fails the test; the return after fail is never reached.
		for (int i = 0; i < list.length; i++)
			if (list[i].m_name.equals(name))
				return list[i];
		fail("no attribute " + name);
		return null;
	}

	@Test(timeout = 60000)
	public void playedTraceShowsContentionButNoDeadlock() throws Exception
	{
		Awt.play(TRACE, true);
		EventData last = ProgramModel.getEventDB().EventGetCurrent();
		assertEquals("trace.destroy", last.m_eventName);
		assertEquals("the trace's events and no violation", 12, last.m_eventNum);

		BaseData worker = VTDatabase.getInstance().getObject(2, 20);
		assertEquals("worker", worker.name());
		assertEquals("Worker.run", worker.startRoutine());
		assertEquals("Exited", find(worker.getAttributes(), "State").m_string);
		assertEquals(1, find(worker.getStatistics(), "Contentions").m_long);
		assertEquals(150, find(worker.getStatistics(), "Blocked time").m_long);	// 1.50 s

		BaseData monitor = VTDatabase.getInstance().getObject(1, 18);
		assertEquals("Counter@10", monitor.name());
		assertEquals(4, monitor.creationEventNum());
		assertEquals(2, find(monitor.getStatistics(), "Contentions").m_long);
		// The monitor's 200 covers both contentions, and worker accounts for 150 of it.
		assertEquals(200, find(monitor.getStatistics(), "Blocked time").m_long);
		assertEquals(50, find(VTDatabase.getInstance().getObject(1, 19).getStatistics(), "Wait time").m_long);
	}

	@Test(timeout = 60000)
	public void aRuleReadFromTheRulesFileRaisesItsAlarm() throws Exception
	{
		final RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		final RuleTable table = rsd.m_rtp.getRuleTable();
		// the rules file as the analyzer writes it, with one rule more, read back as at the next start
		Awt.call(() -> {
			// The current rules are written first, so the appended rule follows a complete file.
			rsd.saveDefaultRuleFile();
			return null;
		});
		File rules = new File(System.getProperty("user.home"), ".vtrules");
		Files.write(rules.toPath(), "Event Occurrence On Alarm 1\neventRef \"mutex.block\" \"*\" * *\n"
			.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		Awt.call(() -> {
			// The old rules are dropped, so the file is the only source and the new rule ends up
			// last.
			rsd.deleteRules();
			assertTrue(rsd.m_savedRules.loadDefaultFile());
			rsd.putRulesInTables();
			return null;
		});
		// The file is deleted as soon as it has been read; the rules stay loaded in memory.
		rules.delete();
		try {
			Awt.play(TRACE, false);
			Awt.showing(AlarmDialog.class);
			EventData e = ProgramModel.getEventDB().EventGetCurrent();
			// m_violatedRule is an index into the rule list.
			assertEquals(7, ((Rule) rsd.getRules().elementAt(e.m_violatedRule)).m_templateNum);	// ControlPanel.updateNow's lookup
			assertEquals(1 | 0x200, e.m_action);
			assertEquals("mutex.block", ProgramModel.getEventDB().EventGetStringArg(e, 1));
		} finally {
			Awt.call(() -> {
				// The added rule is last, so removing the last row restores the table for later
				// tests.
				table.deleteRule(table.countRules(false) - 1);
				return null;
			});
		}
	}
}
