import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import jclass.bwt.JCLabel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A trace of two threads that deadlock, played as File &gt; Play Trace File plays it: the built-in
 * deadlock rule raises the alarm window, whose text is the violation's format with its arguments
 * filled in, and the details of a blocked thread, shown again for a waiting one, name only what the
 * waiting one waits on; the run goes on to its end and the summary lists the violation, and writing
 * it leaves the summary window as it was. Object details of the
 * threads of traces/contention.trc: an unpinned window is reused for the next object of its type,
 * a pinned one keeps its object.
 */
public class AlarmAndDetailsTest
{
	@ClassRule
	public static TemporaryFolder s_tmp = new TemporaryFolder();

	static ControlPanel m_cp;
	static File s_trace;

	@BeforeClass
	public static void start() throws Exception
	{
		m_cp = Awt.controlPanel();
		// left holds fork 10 and blocks on fork 11, which right holds; right then blocks on fork 10;
		// idle waits on a bell
		s_trace = s_tmp.newFile("deadlock.trc");
		// Columns: time, event, thread number and name, object number and type, the holding thread
		// (0 for none), and the caller as routine,file,line.
		Files.write(s_trace.toPath(), ("#VT-TRACE 1\t/usr/bin/java\n"
			+ "0\ttrace.create\t0\t-\t0\t-\t0\t-\n"
			+ "10\tthread.init\t1\tleft\t1\tPhil\t0\t-\n"
			+ "20\tthread.init\t2\tright\t2\tPhil\t0\t-\n"
			+ "25\tthread.init\t3\tidle\t3\tPhil\t0\t-\n"
			+ "27\tcond.wait\t3\tidle\t12\tBell\t0\tPhil.run,Phil.java,30\n"
			+ "30\tmutex.block\t1\tleft\t11\tFork\t2\tPhil.run,Phil.java,20\n"
			+ "40\tmutex.block\t2\tright\t10\tFork\t1\tPhil.run,Phil.java,20\n"
			+ "50\ttrace.destroy\t0\t-\t0\t-\t0\t-\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each test is bounded at a minute, because the polling loops below have no limit of their
	 * own.
	 */
	@Test(timeout = 60000)
	public void deadlockAlarmShowsTheCycleAndTheSummaryKeepsIt() throws Exception
	{
		Awt.play(s_trace.getPath(), false);
		final AlarmDialog shown = Awt.showing(AlarmDialog.class);
		// Whitespace is collapsed so the line breaks between labels do not affect the match.
		String text = Awt.call(() -> labels(shown, new StringBuffer()).toString()).replaceAll("\\s+", " ");
		// one line per thread of the cycle; an argument that starts a line names its type in full
		assertTrue(text, text.startsWith("Deadlock: thread right is blocked on mutex Fork@10 held by thread left."
			+ " Thread left is blocked on mutex Fork@11 held by thread right."));

		// the unpinned details window of the blocked thread, reused for the waiting one
		String details = Awt.call(() -> {
			// createAttributeWindow opens an unpinned details window for left.
			AttributeWindow w = VTDatabase.getInstance().getObject(1, 20).createAttributeWindow();
			// Asking for idle's window takes over the unpinned one, so w now shows the waiting
			// thread.
			VTDatabase.getInstance().getObject(3, 20).getAttributeWindow();
			// The labels are read before shutdown closes the window.
			String s = labels(w.attrPanel, new StringBuffer()).toString();
			w.shutdown();
			return s;
		});
		assertTrue(details, details.contains("Waiting on:") && !details.contains("Blocked on:"));

		// Play: the alarm closes and the run ends, which opens the summary
		Awt.call(() -> { m_cp.playButton_actionPerformed(null); return null; });
		// The loop polls off the AWT thread so that the run can reach its end meanwhile.
		while (Awt.call(() -> m_cp.getAppState()) != ControlPanel.STATE_EOF)
			Thread.sleep(100);
		// Pressing Play disposed the alarm window.
		assertTrue(!shown.isDisplayable());
		final StringWriter out = new StringWriter();
		final SummaryView sv = m_cp.getSummaryView();
		// The labels are read before and after writing to show that writing changes nothing on
		// screen.
		String shownBefore = Awt.call(() -> labels(sv, new StringBuffer()).toString());
		Awt.call(() -> { sv.writeSummary(out); return null; });
		assertEquals(shownBefore, Awt.call(() -> labels(sv, new StringBuffer()).toString()));
		String summary = out.toString();
		// The two-thread cycle counts as exactly one violation.
		assertTrue(summary, summary.contains("Rule violations: 1\n"));
		assertTrue(summary, summary.replaceAll("\\s+", " ").contains(
			"Deadlock: thread right is blocked on mutex Fork@10 held by thread left."));
	}

	@Test(timeout = 60000)
	public void unpinnedDetailsAreReusedAndPinnedOnesKeepTheirObject() throws Exception
	{
		Awt.play("traces/contention.trc", true);
		Awt.call(() -> {
			// Details windows left by earlier tests are closed, so the window created next is the
			// only unpinned one.
			for (Enumeration e = ViewHandler.getViews(); e.hasMoreElements(); ) {
				Object v = e.nextElement();
				if (v instanceof AttributeWindow)
					((AttributeWindow) v).shutdown();
			}
			BaseData main = VTDatabase.getInstance().getObject(1, 20);
			BaseData worker = VTDatabase.getInstance().getObject(2, 20);
			AttributeWindow w = main.createAttributeWindow();
			assertTrue(w instanceof ThreadAttributeWindow);
			// Asking for worker's window returns main's, now retargeted to worker.
			assertSame(w, worker.getAttributeWindow());
			assertSame(worker, w.getObject());
			assertEquals("Thread worker", w.getTitle());

			// Pinning takes w out of reuse, so main has no window and a new one is made.
			w.pinnedButton_Action(null);
			assertNull(main.getAttributeWindow());
			AttributeWindow other = main.createAttributeWindow();
			assertNotSame(w, other);
			// the same thread, read again (as in a later run of the program), finds its pinned window
			VTDatabase.getInstance().reset();
			BaseData again = VTDatabase.getInstance().getObject(2, 20);
			assertNotSame(worker, again);
			// The pinned window is found for the new instance, so it is not tied to the old
			// object.
			assertSame(w, again.getAttributeWindow());
			// other stays unpinned and is still registered for its type.
			assertNotNull(ViewHandler.getInstance().getUnpinnedWindow(20));
			w.shutdown();
			other.shutdown();
			return null;
		});
	}

	/** The text of every JCLabel and Label in c. */
	private static StringBuffer labels(Container c, StringBuffer sb)
	{
		// Depth first in component order, one line per label; a container's own labels come before
		// its siblings'.
		for (Component k : c.getComponents()) {
			if (k instanceof JCLabel)
				sb.append(((JCLabel) k).getLabel()).append('\n');
			else if (k instanceof Label)
				sb.append(((Label) k).getText()).append('\n');
			else if (k instanceof Container)
				labels((Container) k, sb);
		}
		return sb;
	}

}
