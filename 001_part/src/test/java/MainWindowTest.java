import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dec.vt.lib.ObjectStatistics;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's File &gt; Run... refuses an empty program field with the code's own message;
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
		EventQueue.invokeLater(() -> rd.setVisible(true));
		EventQueue.invokeLater(() -> {
			rd.programComboBox.setText("");
			rd.runButton_Action(null);
		});
		assertTrue(Awt.closeProblemDialog().startsWith("Unknown program file:"));
		assertEquals(ControlPanel.STATE_NONE, (int) Awt.call(() -> m_cp.getAppState()));
		Awt.call(() -> { rd.dispose(); return null; });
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
			m.itemStateChanged(new ItemEvent(m.m_statCombo, ItemEvent.ITEM_STATE_CHANGED, "Blocked time", ItemEvent.SELECTED));
			m.m_text.setText("1");
			m.startButton_Action(null);
			StringBuffer sb = new StringBuffer();
			for (ObjectStatistics s : m.m_values)
				sb.append(VTDatabase.getInstance().getObject(s.m_seqNum, 20).name()).append(' ');
			m.shutdown();
			return sb.toString();
		});
		GlobalState.getInstance().set("ShowDeletedObjects", false);
		assertEquals("worker ", names);
	}

}
