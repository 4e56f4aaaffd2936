import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.ObjectStatistics;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.io.File;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the shipped trace traces/contention.trc (two threads contending for one monitor) through
 * the engine and reads the result back the way the analyzer does: VTDatabase/BaseData for objects,
 * names, attributes and statistics, EventCache/EventList for events by number, LogFile for
 * recording, and the error paths of File &gt; Play Trace File.
 */
public class EngineTraceTest
{
	private static EventDB s_edb;
	private static File s_trace;

	@BeforeClass
	public static void connect() throws Exception
	{
		if (ProgramModel.getEventDB() == null)
			ProgramModel.getInstance().connectTo(null, null, null, null);
		s_edb = ProgramModel.getEventDB();
		if (VTDatabase.getInstance() == null)
			new VTDatabase();	// as ControlPanel does
		s_trace = new File("traces/contention.trc");
		if (!s_trace.exists())
			s_trace = new File("../traces/contention.trc");
	}

	/** Opens the file as ProgramModel.openLogfile does and fetches events until EOF, as handleEvents does. */
	private static List<EventData> play(File f) throws VTException
	{
		VTDatabase.getInstance().reset();
		EventCache.getInstance().reset();
		s_edb.SetCacheSize(100000);
		s_edb.FileOpen(f.getPath());
		List<EventData> events = new ArrayList<EventData>();
		try {
			while (true) {
				EventData e = s_edb.EventGetNext(500);
				if (e != null)
					events.add(e);
			}
		} catch (EOFException e) {
			return events;
		}
	}

	private static Attribute find(Attribute[] list, String name)
	{
		for (int i = 0; i < list.length; i++)
			if (list[i].m_name.equals(name))
				return list[i];
		fail("no attribute " + name);
		return null;
	}

	@Test
	public void playedTraceShowsContentionButNoDeadlock() throws Exception
	{
		Rule deadlock = new Rule(4, 1, new Value[0]);	// the built-in rule of RuleSetupDialog
		deadlock.m_ruleSeq = s_edb.RuleCreate(deadlock);
		try {
			assertEquals(12, play(s_trace).size());
		} finally {
			s_edb.RuleDelete(deadlock.m_ruleSeq);
		}
		assertEquals("trace.destroy", s_edb.EventGetCurrent().m_eventName);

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
		assertEquals(200, find(monitor.getStatistics(), "Blocked time").m_long);
		assertEquals(50, find(VTDatabase.getInstance().getObject(1, 19).getStatistics(), "Wait time").m_long);
	}

	@Test
	public void aMonitorItsLastOwnerHasLeftClosesNoDeadlock() throws Exception
	{
		Rule deadlock = new Rule(4, 1, new Value[0]);
		deadlock.m_ruleSeq = s_edb.RuleCreate(deadlock);
		try {
			// a holds fork 10 and blocks on out 11, last seen held by b; b then blocks on fork 10
			// holding the monitors of its 9th field
			for (String bHolds : new String[] { "11", "-" }) {
				File f = File.createTempFile("stale", ".trc");
				f.deleteOnExit();
				Files.write(f.toPath(), ("#VT-TRACE 1\t/usr/bin/java\n"
					+ "0\ttrace.create\t0\t-\t0\t-\t0\t-\n"
					+ "10\tthread.init\t1\ta\t1\tT\t0\t-\n"
					+ "20\tthread.init\t2\tb\t2\tT\t0\t-\n"
					+ "30\tmutex.block\t1\ta\t11\tOut\t2\t-\t10\n"
					+ "40\tmutex.block\t2\tb\t10\tFork\t1\t-\t" + bHolds + "\n"
					+ "50\ttrace.destroy\t0\t-\t0\t-\t0\t-\n").getBytes(StandardCharsets.UTF_8));
				int fired = 0;
				for (EventData e : play(f))
					if (e.m_violatedRule == deadlock.m_ruleSeq)
						fired++;
				assertEquals(bHolds, bHolds.equals("11") ? 1 : 0, fired);
			}
		} finally {
			s_edb.RuleDelete(deadlock.m_ruleSeq);
		}
	}

	/** Needs a display (RuleSetupDialog is a window). */
	@Test
	public void savedRuleFiresOnTheTrace() throws Exception
	{
		RuleSetupDialog rsd = RuleSetupDialog.getInstance() != null ? RuleSetupDialog.getInstance() : new RuleSetupDialog(new Frame());
		StreamTokenizer st = new StreamTokenizer(new StringReader("Event Occurrence On Alarm 1\neventRef \"mutex.block\" \"*\" * *\n"));
		st.wordChars('*', '*');		// as SavedRules.load sets it up
		st.quoteChar('"');
		int before = rsd.getRules().size();
		assertTrue(new SavedRules(null, rsd).loadRule(st));
		Rule rule = (Rule) rsd.getRules().lastElement();
		assertTrue(rule.m_ruleSeq >= before);
		int fired = 0;
		for (EventData e : play(s_trace))
			if (e.m_violatedRule != 0) {
				assertTrue(rsd.getRules().elementAt(e.m_violatedRule) == rule);	// ControlPanel.updateNow's lookup
				assertEquals(1 | 0x200, e.m_action);
				assertEquals("mutex.block", s_edb.EventGetStringArg(e, 1));
				fired++;
			}
		assertEquals(2, fired);
		s_edb.RuleDelete(rule.m_ruleSeq);
		rsd.deleteRule(rule);
	}

	@Test
	public void eventsByNumberAndOutOfScope() throws Exception
	{
		play(s_trace);
		assertEquals("mutex.block", EventCache.getInstance().retrieve(4).m_eventName);
		s_edb.SetCacheSize(5);			// keeps events 8..12
		EventCache.getInstance().reset();
		try {
			EventCache.getInstance().retrieve(3);
			fail("event 3 is out of scope");
		} catch (OutOfScopeException e) {
		}
		EventList list = new EventList(4);
		list.insertArray(new long[] { 12, 11, 3 }, 1, 12, 4);
		assertEquals("trace.destroy", list.getEventAt(0).m_eventName);
		assertEquals("thread.exit", list.getEventAt(1).m_eventName);
		assertNull(list.getEventAt(2));	// the gap
		assertNull(list.getEventAt(3));	// event 3, no longer available
	}

	@Test
	public void monitorFiltersByStatistic() throws Exception
	{
		play(s_trace);
		// Monitor.updateTable: threads with Blocked time >= 1 second, deleted (exited) ones included
		ObjectStatistics[] rows = s_edb.ObjectGetAllByStatistic(20, "Blocked time", (byte) 4, "1", 2);
		assertEquals(1, rows.length);
		assertEquals("worker", VTDatabase.getInstance().getObject(rows[0].m_seqNum, 20).name());
		assertEquals(0, s_edb.ObjectGetAllByStatistic(20, "Blocked time", (byte) 4, "1", 0).length);
		try {
			s_edb.ObjectGetAllByStatistic(20, "Blocked time", (byte) 4, "x", 2);
			fail("threshold x");
		} catch (BadValueException e) {
		}
	}

	@Test
	public void playErrors() throws Exception
	{
		try {
			s_edb.FileOpen("no-such-trace.trc");
			fail("missing file");
		} catch (FileNotFoundException e) {
		}
		List<String> lines = Files.readAllLines(s_trace.toPath());
		File f = File.createTempFile("bad", ".trc");
		Files.write(f.toPath(), lines.subList(0, 6));
		try {
			play(f);
			fail("partial trace");
		} catch (LogFileException e) {
		}
		try {	// the partial trace still plays, and ends without trace.destroy
			while (true)
				s_edb.EventGetNext(500);
		} catch (EOFException e) {
			assertEquals("mutex.lock", s_edb.EventGetCurrent().m_eventName);
		}
		lines.set(2, "100\tthread.init\tmain");
		Files.write(f.toPath(), lines);
		try {
			s_edb.FileOpen(f.getPath());
			fail("bad line");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
		}
		f.delete();
	}
}
