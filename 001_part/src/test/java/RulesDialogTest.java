/*
 * Drives the analyzer's rule, trace-play, tips, options and statistics dialogs against one shared
 * control panel and checks what each leaves behind in rule tables, files, GlobalState and the
 * engine. Dialog code runs inside Awt.call, which hands back the lambda's result. An action
 * expected to raise a problem dialog is queued with EventQueue.invokeLater instead, and the test
 * thread then reads and dismisses the message with Awt.closeProblemDialog. Any setting a test
 * changes (user.home, SavedRules, GlobalState keys, statistic masks, added rules) is saved first
 * and put back, mostly in finally, since later tests share it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import jclass.util.JCString;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Setup and File dialogs as the analyzer runs them: a rule defined from a template
 * (DefineRule) is written to the default rule file and read back at the next start (SavedRules
 * through RuleSetupDialog), a default rule file that cannot be opened is reported and not read, a
 * trace file is played through the Play Trace File dialog, also again after a Terminate that came
 * when it had ended, and the dialogs refuse empty fields, and a trace file with a line that does
 * not parse, with the analyzer's own messages.
 */
public class RulesDialogTest
{
	/**
	 * A fresh directory for each test: it stands in as the home directory for the default rule
	 * file and holds the trace files written here.
	 */
	@org.junit.Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Built once for the class and used as the owner of every dialog and as the target of play and
	 * Terminate.
	 */
	static ControlPanel m_cp;

	@BeforeClass
	public static void start() throws Exception
	{
		m_cp = Awt.controlPanel();
	}

	@Test(timeout = 60000)
	public void ruleDefinedFromATemplateIsSavedAndLoadedBack() throws Exception
	{
		final RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		// Taken before the rule is added, so the check after the reload can expect exactly one
		// more.
		final int count = Awt.call(() -> rsd.m_rtp.getRuleTable().countRules(false));
		// the default rule file of a fresh home directory
		String home = System.getProperty("user.home");
		// SavedRules picks its default file from user.home while it is built; the property is
		// restored at once, and the later read of .vtrules under the temporary folder relies on
		// that.
		System.setProperty("user.home", m_tmp.getRoot().getPath());
		SavedRules saved = new SavedRules(rsd, rsd);
		System.setProperty("user.home", home);
		// Swapped in so saving and loading touch only the temporary .vtrules; finally puts the
		// dialog's own SavedRules back.
		SavedRules original = rsd.m_savedRules;
		rsd.m_savedRules = saved;
		try {
			Awt.call(() -> {
				DefineRule d = newRule(rsd);
				((TemplateArgPanelObject) d.m_argPanels[0]).textField.setText("philosopher-3");
				((TemplateArgPanelFloat) d.m_argPanels[1]).textField.setText("2.5");
				d.okButton_Action(null);
				// as at exit, and at the next start
				rsd.saveDefaultRuleFile();
				// Deleting every rule before loading means the template 6 rule can only come back
				// from the file, as at a restart.
				rsd.deleteRules();
				assertTrue(saved.loadDefaultFile());
				rsd.putRulesInTables();
				return null;
			});
			String file = new String(Files.readAllBytes(new File(m_tmp.getRoot(), ".vtrules").toPath()),
				StandardCharsets.UTF_8);
			assertTrue(file, file.contains("Thread Blocked On Alarm 2"));
			assertEquals(count + 1, (int) Awt.call(() -> rsd.m_rtp.getRuleTable().countRules(false)));
			List<Rule> blocked = rulesOf(rsd, 6);
			assertEquals(1, blocked.size());
			Rule r = blocked.get(0);
			assertEquals(1, r.m_actions);
			assertEquals("philosopher-3", r.m_parameters[0].m_objectRef.m_expression);
			assertEquals(20, r.m_parameters[0].m_objectRef.m_objectType);
			// 2.5 seconds is expected as 250000, that is 2.5 × 100000, the scale EventDB.num
			// undoes for values of type -6.
			assertEquals(250000L, r.m_parameters[1].m_long);
			assertTrue(ProgramModel.getEventDB().RuleIsEnabled(r.m_ruleSeq));
			// The one deadlock (template 4) rule also comes back from the file.
			assertEquals(1, rulesOf(rsd, 4).size());
		} finally {
			rsd.m_savedRules = original;
			Awt.call(() -> {
				RuleTable table = rsd.m_rtp.getRuleTable();
				// Rows are walked from the last down so deleting one does not shift the rows not
				// yet checked.
				for (int row = table.countRules(false) - 1; row >= 0; row--)
					if (((RuleOrTemplateTable.RowData) table.getUserdata(row, 2)).m_rule.m_templateNum == 6)
						table.deleteRule(row);
				return null;
			});
		}
	}

	@Test(timeout = 60000)
	public void aRuleFileThatCannotBeOpenedIsReported() throws Exception
	{
		final RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		final File rules = new File(m_tmp.getRoot(), ".vtrules");
		// A directory named .vtrules makes the default rule file present by name yet unreadable as
		// a file.
		rules.mkdir();
		String home = System.getProperty("user.home");
		System.setProperty("user.home", m_tmp.getRoot().getPath());
		final SavedRules saved = new SavedRules(rsd, rsd);
		System.setProperty("user.home", home);
		// Queued as a FutureTask so the problem dialog can be closed from this thread; its result,
		// read afterwards, must be false. Runs of whitespace are collapsed so line wrapping in the
		// message does not matter.
		FutureTask<Boolean> load = new FutureTask<Boolean>(saved::loadDefaultFile);
		EventQueue.invokeLater(load);
		assertEquals("The file is protected or missing: " + rules.getPath(), Awt.closeProblemDialog().replaceAll("\\s+", " "));
		assertTrue(!load.get());
	}

	@Test(timeout = 60000)
	public void aRuleWithoutItsParameterIsRefused() throws Exception
	{
		final RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		final DefineRule d = Awt.call(() -> newRule(rsd));
		EventQueue.invokeLater(() -> d.okButton_Action(null));
		assertEquals("Specify the required parameter: Seconds", Awt.closeProblemDialog());
		Awt.call(() -> { d.dispose(); return null; });
		assertEquals(0, rulesOf(rsd, 6).size());
	}

	@Test(timeout = 60000)
	public void playRefusesAnEmptyFieldAndATraceWithALineThatDoesNotParse() throws Exception
	{
		final File bad = m_tmp.newFile("bad.trc");
		// The trace.create line has 3 fields where EventDB.fields wants 8, so it does not parse
		// and FileOpen fails.
		Files.write(bad.toPath(), "#VT-TRACE 1\t/usr/bin/java\n0\ttrace.create\t0\n".getBytes(StandardCharsets.UTF_8));
		final ReplayDialog rd = Awt.call(() -> new ReplayDialog(m_cp));
		// Each pair is the text typed into the file field and the message expected for it.
		for (String[] c : new String[][] { { "", "Specify a trace file to open." }, { bad.getPath(), "Unable to play trace file." } }) {
			EventQueue.invokeLater(() -> {
				rd.logComboBox.setText(c[0]);
				rd.replayButton_Action(null, false);
			});
			assertEquals(c[1], Awt.closeProblemDialog());
		}
		Awt.call(() -> { rd.dispose(); return null; });
	}

	@Test(timeout = 60000)
	public void aPlayedTraceFileRunsToItsEndAndIsKeptForTheNextStart() throws Exception
	{
		final File trace = m_tmp.newFile("run.trc");
		// Four well-formed 8-field lines ending with trace.destroy, so FileOpen accepts the file
		// and the four events are numbered.
		Files.write(trace.toPath(), ("#VT-TRACE 1\t/usr/bin/java\n"
			+ "0\ttrace.create\t0\t-\t0\t-\t0\t-\n"
			+ "10\tthread.init\t1\tmain\t1\tjava.lang.Thread\t0\t-\n"
			+ "20\tthread.exit\t1\tmain\t1\tjava.lang.Thread\t0\t-\n"
			+ "30\ttrace.destroy\t0\t-\t0\t-\t0\t-\n").getBytes(StandardCharsets.UTF_8));
		Awt.play(trace.getPath(), true);
		// a Terminate that comes when the trace has ended leaves the next play to run to its end
		Awt.call(() -> { m_cp.terminateProgram(); return null; });
		Awt.play(trace.getPath(), true);
		assertEquals(4, m_cp.getNumEvents());
		// The played file is kept both as the ReplayFile setting and as the model's log file.
		assertEquals(trace.getPath(), GlobalState.getInstance().getString("ReplayFile"));
		assertEquals(trace.getPath(), ProgramModel.getInstance().getLogFile());
		assertEquals(ControlPanel.STATE_REPLAYING, m_cp.getRunType());
	}

	@Test(timeout = 60000)
	public void aTraceOfAnUnfinishedRunPlaysAfterAWarning() throws Exception
	{
		final File trace = m_tmp.newFile("cut.trc");
		// No trace.destroy: FileOpen queues the lines before throwing LogFileException, so play
		// can go on after the warning.
		Files.write(trace.toPath(), ("#VT-TRACE 1\t/usr/bin/java\n"
			+ "0\ttrace.create\t0\t-\t0\t-\t0\t-\n"
			+ "10\tthread.init\t1\tmain\t1\tjava.lang.Thread\t0\t-\n").getBytes(StandardCharsets.UTF_8));
		EventQueue.invokeLater(() -> {
			ReplayDialog rd = new ReplayDialog(m_cp);
			rd.logComboBox.setText(trace.getPath());
			rd.replayButton_Action(null, false);
		});
		assertEquals("The trace file does not represent an entire application run.", Awt.closeProblemDialog());
		// Polled every 100 ms; the test timeout bounds the wait.
		while (!Awt.call(() -> m_cp.isPlayingTraceFile()))
			Thread.sleep(100);
		assertEquals(trace.getPath(), ProgramModel.getInstance().getLogFile());
	}

	@Test(timeout = 60000)
	public void tipsFollowOneAnotherAndCanBeTurnedOff() throws Exception
	{
		final GlobalState gs = GlobalState.getInstance();
		final String number = gs.getString("TipNumber");
		final boolean off = gs.getboolean("DisableTips");
		List<String> tips = new ArrayList<String>();
		// Lines are trimmed and blank ones dropped, so with TipNumber 0 the first two entries are
		// the first two tips shown.
		for (String line : new String(TipOfTheDay.class.getResourceAsStream("/tips.txt").readAllBytes(),
				StandardCharsets.UTF_8).split("\n"))
			if (line.trim().length() > 0)
				tips.add(line.trim());
		try {
			gs.set("TipNumber", 0);
			final TipOfTheDay tip = Awt.call(() -> {
				TipOfTheDay t = new TipOfTheDay(m_cp);
				t.display();
				return t;
			});
			assertEquals(tips.get(0), Awt.call(() -> tip.m_tipText.getText()));
			assertEquals(tips.get(1), Awt.call(() -> { tip.showNextTip(); return tip.m_tipText.getText(); }));
			// Unticking the checkbox before closing is what sets DisableTips.
			Awt.call(() -> { tip.m_showCheckbox.setState(false); tip.close(); return null; });
			assertTrue(gs.getboolean("DisableTips"));
		} finally {
			gs.set("TipNumber", number);
			gs.set("DisableTips", off);
		}
	}

	@Test(timeout = 60000)
	public void optionsAreKeptWhereTheirReadersLookAndANonNumberIsRefused() throws Exception
	{
		final GlobalState gs = GlobalState.getInstance();
		final String depth = gs.getString("CallDepth");
		final boolean deleted = gs.getboolean("ShowDeletedObjects");
		final OptionsDialog od = Awt.call(() -> {
			// A single instance is made on first use; loadSettings fills its fields from
			// GlobalState.
			if (OptionsDialog.getInstance() == null)
				new OptionsDialog(m_cp);
			OptionsDialog o = OptionsDialog.getInstance();
			o.loadSettings();
			return o;
		});
		try {
			Awt.call(() -> {
				// Field 1 is the call depth and box 6 the deleted-objects option, as the
				// assertions below check.
				od.m_numberFields[1].setText("3");
				od.m_boxes[6].setState(true);
				od.okButton_Action(null);
				return null;
			});
			assertEquals(3, gs.getint("CallDepth"));
			assertTrue(gs.getboolean("ShowDeletedObjects"));
			EventQueue.invokeLater(() -> {
				// A non-number is refused with a problem dialog and CallDepth keeps 3.
				od.m_numberFields[1].setText("three");
				od.okButton_Action(null);
			});
			assertEquals("Not an integer: three", Awt.closeProblemDialog());
			assertEquals(3, gs.getint("CallDepth"));
		} finally {
			gs.set("CallDepth", depth);
			gs.set("ShowDeletedObjects", deleted);
		}
	}

	@Test(timeout = 60000)
	public void statisticsAreCollectedForTheTickedObjectTypesOnly() throws Exception
	{
		final int i = m_cp.statGetIndex("Contentions");
		final int mask = m_cp.statGetEnabled(i);
		// Contentions applies to threads (20) and mutexes (18); the check confirms both are
		// enabled before the change.
		assertTrue(m_cp.statIsEnabled(i, 20) && m_cp.statIsEnabled(i, 18));
		try {
			Awt.call(() -> {
				StatDialog sd = new StatDialog(m_cp, true);
				sd.statList.select(i);
				sd.selectStatistic(i);
				// Clearing only the thread box must leave mutexes counted.
				sd.m_typeBoxes[0].setState(false);		// threads
				sd.okButton_Action(null);
				return null;
			});
			assertTrue(!m_cp.statIsEnabled(i, 20) && m_cp.statIsEnabled(i, 18));
		} finally {
			// Restores the mask saved above, whatever the test did.
			m_cp.statEnable(i, mask);
		}
	}

	private static DefineRule newRule(RuleSetupDialog rsd)
	{
		// The Rule serves only to look up template 6, whose first argument is a thread and second
		// a time in seconds.
		TemplateData blocked = rsd.getTemplateForRule(new Rule(6, 0, null));
		return new DefineRule(rsd.m_rtp, m_cp, true, new JCString(blocked.m_definitionFormat), blocked,
			null, 1, RuleAndTemplatePanel.NEW_RULE);
	}

	private static List<Rule> rulesOf(RuleSetupDialog rsd, int template)
	{
		List<Rule> rules = new ArrayList<Rule>();
		// Slots of the rule vector can be null and are skipped.
		for (Object o : rsd.getRules())
			if (o != null && ((Rule) o).m_templateNum == template)
				rules.add((Rule) o);
		return rules;
	}

}
