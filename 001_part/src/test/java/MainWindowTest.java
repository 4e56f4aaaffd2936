import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dec.vt.lib.ObjectStatistics;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;

import jclass.table.JCTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's File &gt; Run... refuses an empty program field with the code's own message and
 * stores each environment variable of its table with its own value;
 * View &gt; Monitor lists, after traces/contention.trc has been played, the thread that was blocked
 * for at least a second.
 */
public class MainWindowTest
{
	static ControlPanel m_cp;

	@BeforeClass
	public static void start() throws Exception
	{
		m_cp = Awt.controlPanel();
	}

	@Test(timeout = 60000)
	public void runRefusesAnEmptyProgramField() throws Exception
	{
		final RunDialog rd = Awt.call(() -> new RunDialog(m_cp));
		// Shown and run without waiting, because the error dialog must be closed from this thread.
		EventQueue.invokeLater(() -> rd.setVisible(true));
		EventQueue.invokeLater(() -> {
			rd.programComboBox.setText("");
			rd.runButton_Action(null);
		});
		assertTrue(Awt.closeProblemDialog().startsWith("Unknown program file:"));
		// A refused run leaves the application state unchanged.
		assertEquals(ControlPanel.STATE_NONE, (int) Awt.call(() -> m_cp.getAppState()));
		Awt.call(() -> { rd.dispose(); return null; });
	}

	@Test(timeout = 60000)
	public void environmentVariablesAreStoredRowByRow() throws Exception
	{
		final GlobalState gs = GlobalState.getInstance();
		Awt.call(() -> {
			RunDialog rd = new RunDialog(m_cp);
			// two variables, the second with an empty value, and the entry row, as Run stores them
			JCTable table = rd.envPanel.table;
			// Three rows, of which the empty entry row is not stored, so the count is 2.
			table.setNumRows(3);
			table.setCell(0, 0, "A");
			table.setCell(0, 1, "1");
			table.setCell(1, 0, "B");
			rd.envPanel.writeProperties();
			rd.dispose();
			return null;
		});
		assertEquals(2, gs.getint("EnvironmentVarCount"));
		assertEquals("B", gs.getString("EnvironmentVar_1"));
		// An empty value is stored as an empty string rather than skipped.
		assertEquals("", gs.getString("EnvironmentValue_1"));
		// The count is reset so later tests see no variables.
		gs.set("EnvironmentVarCount", 0);
	}

	@Test(timeout = 60000)
	public void monitorListsTheThreadBlockedLongest() throws Exception
	{
		Awt.play("traces/contention.trc", true);
		// at the end of the trace both threads have exited: the Options setting shows deleted objects
		GlobalState.getInstance().set("ShowDeletedObjects", true);
		String names = Awt.call(() -> {
			// as the user does: choose the statistic, type the value and press Enter
			Monitor m = new Monitor(0);
			m.m_statCombo.select("Blocked time");
			// The item event is sent by hand after select, so the listener sees the choice as it
			// would from the user.
			m.itemStateChanged(new ItemEvent(m.m_statCombo, ItemEvent.ITEM_STATE_CHANGED, "Blocked time", ItemEvent.SELECTED));
			// Blocked time is counted in hundredths of a second, so 1 means at least 100. Worker's
			// 150 qualifies, and the other thread's 50 does not.
			m.m_text.setText("1");
			m.startButton_Action(null);
			StringBuffer sb = new StringBuffer();
			for (ObjectStatistics s : m.m_values)
				sb.append(VTDatabase.getInstance().getObject(s.m_seqNum, 20).name()).append(' ');
			m.shutdown();
			return sb.toString();
		});
		// The setting is restored before the assertion, so a failure does not leave it on.
		GlobalState.getInstance().set("ShowDeletedObjects", false);
		assertEquals("worker ", names);
	}

}
