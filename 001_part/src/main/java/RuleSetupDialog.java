import com.dec.vt.lib.EventData;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

/**
 * The Rules dialog (Setup > Rules..., and the Rules... button of the run dialogs). One instance,
 * built at start-up: it shows the rule and template tables of a RuleAndTemplatePanel, saves and
 * loads rule files through SavedRules, and keeps every rule the tables hold so that the alarm
 * code can find a violated rule by its number. At start-up it loads the default rule file, or
 * defines the built-in rules when there is none.
 */
public class RuleSetupDialog extends Dialog
{
	/**
	 * Set by the constructor and never cleared, so getInstance() returns null until the first
	 * dialog is built.
	 */
	private static RuleSetupDialog m_instance;

	private EventDB m_eventDB;
	private TemplateData[] m_templates;
	// every rule in the tables, in the order they were inserted
	private Vector m_rules = new Vector();
	RuleAndTemplatePanel m_rtp;
	SavedRules m_savedRules;
	// unguarded-data rules on or off, remembered around a run
	private boolean m_dataProtectState;

	Label m_statusLabel1;
	Label m_statusLabel2;
	Button loadButton;
	Button saveButton;
	Button closeButton;
	Button helpButton;

	public RuleSetupDialog(Frame owner)
	{
		super(owner, "Rules", true);
		// The tables ask getInstance() for this dialog while they are built.
		m_instance = this;
		m_eventDB = ProgramModel.getInstance().getEventDB();

		setLayout(new BorderLayout(0, 5));
		m_rtp = new RuleAndTemplatePanel(this, owner, m_eventDB);
		add("Center", m_rtp);

		Panel bottom = new Panel(new BorderLayout(0, 5));
		Panel status = new Panel(new GridLayout(2, 1));
		m_statusLabel1 = new Label("");
		m_statusLabel2 = new Label("");
		status.add(m_statusLabel1);
		status.add(m_statusLabel2);
		bottom.add("Center", status);
		loadButton = new Button("Load...");
		saveButton = new Button("Save...");
		closeButton = new Button("Close");
		helpButton = new Button("Help");
		bottom.add("South", new ButtonPanel(loadButton, saveButton, closeButton, helpButton));
		add("South", bottom);

		// The templates have to be read before any rules. defineDefaultRules and
		// getTemplateForRule only search m_templates.
		m_templates = m_eventDB.TemplateGetAll();
		for (int i = 0; i < m_templates.length; i++)
			m_rtp.insertTemplate(m_templates[i]);

		m_savedRules = new SavedRules(owner, this);
		if (m_savedRules.loadDefaultFile())
			putRulesInTables();
		else
			defineDefaultRules(false);
		// Read after the rules are in place, because it checks which rules in m_rules the engine
		// has enabled.
		m_dataProtectState = unguardedDataIsOn();
		Debug.out.println("RuleSetupDialog: " + m_rules.size() + " rules");

		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		loadButton.addActionListener(lSymAction);
		saveButton.addActionListener(lSymAction);
		closeButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		pack();
	}

	public static RuleSetupDialog getInstance()
	{
		return m_instance;
	}

	public void show()
	{
		FrameView.autoPosition(this);
		super.show();
	}

	/*
	** The rules
	*/

	/**
	 * All rules, each at the index of its rule number (Rule.m_ruleSeq); other slots are null.
	 * Built on each call because changing a rule's action gives it a new number.
	 */
	public Vector getRules()
	{
		// Example: rules numbered 2 and 5 give a vector of size 6, with slots 0, 1, 3 and 4 null.
		// When two rules share a number, the later one in m_rules takes the slot.
		Vector v = new Vector();
		for (int i = 0; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			if (r.m_ruleSeq >= v.size())
				v.setSize(r.m_ruleSeq + 1);
			v.setElementAt(r, r.m_ruleSeq);
		}
		return v;
	}

	/** @return the rule the event violated, null when it is no violation */
	public Rule getViolatedRule(EventData event)
	{
		Vector rules = getRules();
		// Number 0 counts as no violation, so a rule stored at slot 0 is never returned. A number
		// inside the range can still land on a null slot and give null.
		if (event.m_violatedRule <= 0 || event.m_violatedRule >= rules.size())
			return null;
		return (Rule) rules.elementAt(event.m_violatedRule);
	}

	/** Adds a rule to the list; the caller puts it into the table. */
	public void insertRule(Rule rule)
	{
		// contains() compares with equals, so inserting a rule that is already listed changes
		// nothing.
		if (!m_rules.contains(rule))
			m_rules.addElement(rule);
	}

	public void deleteRule(Rule rule)
	{
		m_rules.removeElement(rule);
	}

	/** Deletes every rule, from the table, the engine and the list. */
	public void deleteRules()
	{
		// The table is emptied before the list, so the table's deletion still runs while the list
		// holds the rules.
		m_rtp.getRuleTable().deleteAll();
		m_rules.removeAllElements();
	}

	public void putRulesInTables()
	{
		for (int i = 0; i < m_rules.size(); i++)
			m_rtp.insertRule((Rule) m_rules.elementAt(i));
	}

	/**
	 * The built-in rules: one rule, with the alarm action, for each template that takes no
	 * parameters. No caller passes true; the flag only completes the signature SavedRules uses.
	 */
	public void defineDefaultRules(boolean flag)
	{
		for (int i = 0; i < m_templates.length; i++) {
			// The rule below is created with no values, so it can only be built for a template
			// that takes no parameters.
			if (m_templates[i].m_argv.length > 0)
				continue;
			Rule r = new Rule(m_templates[i].m_templateNum, 1, new Value[0]);
			try {
				// The engine assigns the rule number. The rule goes into the list and the table
				// only if RuleCreate succeeds. When it fails, the error is shown, that template is
				// skipped and the remaining templates are still tried.
				r.m_ruleSeq = m_eventDB.RuleCreate(r);
			} catch (VTException e) {
				MessageHandler.getInstance().handleMessage(this, new Message(0), e);
				continue;
			}
			insertRule(r);
			m_rtp.insertRule(r);
		}
	}

	public TemplateData getTemplateForRule(Rule rule)
	{
		for (int i = 0; i < m_templates.length; i++)
			if (m_templates[i].m_templateNum == rule.m_templateNum)
				return m_templates[i];
		return null;
	}

	/** The number of the template called "class.instance", 0 if there is none. */
	public int getTemplateTypeFromName(String name)
	{
		for (int i = 0; i < m_templates.length; i++)
			if (m_templates[i].m_templateName.equals(name))
				return m_templates[i].m_templateNum;
		// A template numbered 0 cannot be told apart from a name that is not found.
		return 0;
	}

	/** The icon of the rule's action, as the action popup of the rule table sets it. */
	public Image getRuleActionIcon(Rule rule)
	{
		// Only the single values 0, 1, 2 and 4 have their own icon. Any other value, such as a
		// combination like 3, gets image 15.
		switch (rule.m_actions) {
		case 1:
			return Util.getImage(11);
		case 0:
			return Util.getImage(14);
		case 2:
			return Util.getImage(12);
		case 4:
			return Util.getImage(13);
		default:
			return Util.getImage(15);
		}
	}

	/** False when the engine rejects one of the rule's first nArgs parameters. */
	public boolean validateRule(Rule rule, int nArgs)
	{
		for (int i = 0; i < nArgs; i++)
			if (m_eventDB.RuleArgValidate(rule.m_ruleSeq, i) != null)
				return false;
		return true;
	}

	/** The number of enabled rules that fail validation against the current program. */
	public int validateRulesByTable()
	{
		return m_rtp.getRuleTable().validateRules();
	}

	/** True when an enabled rule starts recording a trace file. */
	public boolean needLogFile()
	{
		for (int i = 0; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			// Bit 2 is tested as a flag, so a rule whose action combines it with other bits also
			// counts.
			if ((r.m_actions & 2) != 0 && isEnabled(r))
				return true;
		}
		return false;
	}

	private boolean isEnabled(Rule r)
	{
		// A rule the engine no longer knows is treated as disabled rather than raising an error to
		// the caller.
		try {
			return m_eventDB.RuleIsEnabled(r.m_ruleSeq);
		} catch (NoSuchObjectException e) {
			return false;
		}
	}

	public void suppressTemplate(int templateNum)
	{
		m_rtp.getRuleTable().suppressTemplate(templateNum);
	}

	public void resetSuppressedRules()
	{
		m_rtp.getRuleTable().resetSuppressedRules();
	}

	/*
	** Unguarded-data rules: the rules whose template requires instrumentation (flag 0x100),
	** switched by the run dialog's "Detailed" choice.
	*/

	public boolean unguardedDataIsOn()
	{
		for (int i = 0; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			// One enabled rule of a template with flag 0x100 is enough for the answer to be true.
			if ((getTemplateForRule(r).m_templateFlags & 0x100) != 0 && isEnabled(r))
				return true;
		}
		return false;
	}

	public void enableUnguardedDataRule(boolean on)
	{
		for (int i = 0; i < m_templates.length; i++)
			if ((m_templates[i].m_templateFlags & 0x100) != 0)
				m_rtp.getRuleTable().enableRulesOfThisType(m_templates[i].m_templateNum, on);
	}

	/** The choice last remembered by cacheDataProtectionState. */
	public boolean dataProtectRunDefault()
	{
		return m_dataProtectState;
	}

	public void cacheDataProtectionState()
	{
		m_dataProtectState = unguardedDataIsOn();
	}

	public void recallDataProtectionState()
	{
		// Applies the state from the last cacheDataProtectionState call, or from start-up if that
		// was never called.
		enableUnguardedDataRule(m_dataProtectState);
	}

	/*
	** Rule files
	*/

	/** Writes every rule of the table through SavedRules.saveRule. */
	public void saveRules() throws IOException
	{
		m_rtp.getRuleTable().save();
	}

	public void saveRule(TemplateData template, Rule rule) throws IOException
	{
		m_savedRules.saveRule(template, rule);
	}

	public void saveDefaultRuleFile()
	{
		m_savedRules.saveDefaultFile();
	}

	public void setStatusLabels(String line1, String line2)
	{
		m_statusLabel1.setText(line1);
		m_statusLabel2.setText(line2);
	}

	/*
	** Events
	*/

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == loadButton)
				m_savedRules.showLoadDialog();
			else if (object == saveButton)
				m_savedRules.showSaveDialog();
			else if (object == closeButton)
				setVisible(false);
			else if (object == helpButton)
				VTHelp.getInstance().display(99L);
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			setVisible(false);
		}
	}
}
