import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The alarm window of one rule violation: the violation's text with its links (AlarmFormatPanel).
 * The control panel opens the live alarm when a rule with the alarm action fires; the alarm links
 * of an alarm open earlier violations in further alarm windows. It is registered with ViewHandler
 * but gets no program model updates; a new run closes it.
 */
public class AlarmDialog extends Dialog implements ViewInterface {
	/**
	 * True only for the control panel's live alarm. Alarms opened from alarm links are false, so
	 * closing them leaves the control panel's alarm reference alone.
	 */
	private boolean m_live;
	private Rule m_rule;
	private AlarmFormatPanel m_alarmPanel;
	Button dismissButton;
	Button helpButton;

	/**
	 * The live alarm of the control panel.
	 */
	public AlarmDialog(Frame owner, boolean modal, EventData violation, Rule rule) {
		// A control panel alarm is always the live one.
		this(owner, modal, violation, rule, true);
	}

	/**
	 * @param live true for the control panel's live alarm, which the control panel forgets when
	 * it closes
	 */
	public AlarmDialog(Frame owner, boolean modal, EventData violation, Rule rule, boolean live) {
		super(owner, "Alarm", modal);
		m_live = live;
		m_rule = rule;
		setLayout(new BorderLayout(0, 0));
		setBackground(ColorDatabase.getBackground());
		setForeground(ColorDatabase.getForeground());
		setFont(Util.getDefaultFont());

		m_alarmPanel = new AlarmFormatPanel(violation, rule, false, this);
		add("Center", m_alarmPanel);
		dismissButton = new Button("Dismiss");
		helpButton = new Button("Help");
		add("South", new ButtonPanel(dismissButton, helpButton));

		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		addWindowListener(new SymWindow());

		pack();
		FrameView.autoPosition(this);
		// Registered so that a new run's reset closes it. It takes no updates in between.
		ViewHandler.getInstance().register(this);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == dismissButton)
				shutdown();
			else if (object == helpButton)
				helpButton_Action(event);
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			shutdown();
		}
	}

	/**
	 * Help on the violated rule's template.
	 */
	void helpButton_Action(ActionEvent event) {
		// A rule without a known template shows no help at all.
		TemplateData template = RuleSetupDialog.getInstance().getTemplateForRule(m_rule);
		if (template != null)
			VTHelp.getInstance().display(template.m_helpTemplate);
	}

	/**
	 * The alarm belongs to the run that is being replaced.
	 */
	public void reset() {
		shutdown();
	}

	public void updateNow(int action, EventData ed, int state) {
	}

	public void refresh() {
	}

	public boolean isPinned() {
		return false;
	}

	/**
	 * Unregister first, so a reset that arrives during closing does not reach a disposed window.
	 */
	public void shutdown() {
		ViewHandler.getInstance().unregister(this);
		// Only the live alarm may clear the control panel's alarm. Alarms opened from links would
		// otherwise wipe out the current one.
		if (m_live)
			ControlPanel.getInstance().clearAlarmDialog();
		// The panel's flyovers are released before the window itself goes away.
		m_alarmPanel.flyoverDispose();
		dispose();
	}
}
