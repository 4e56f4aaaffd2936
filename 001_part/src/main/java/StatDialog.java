/*
 * Reads the statistic names from ControlPanel, builds each one's type mask from the engine's
 * enabled flags, and takes its interval and threshold from GlobalState. The dialog keeps one set
 * of edits per statistic. Choosing a list entry first stores what the controls show into the
 * arrays of the statistic shown so far, then loads the chosen one. OK parses every stored value
 * before anything is sent, then passes to ControlPanel only the settings that differ. Cancel and
 * closing the window discard the edits.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The Statistics dialog (Setup > Statistics..., and the Statistics... button of the run dialogs):
 * for each statistic the engine collects, the object types it is collected for, its interval and
 * its threshold. Edits are kept per statistic until OK hands them to ControlPanel, which passes
 * them to the engine and saves them.
 */
public class StatDialog extends Dialog
{
	private ControlPanel m_cp = ControlPanel.getInstance();
	private GlobalState m_globalState = GlobalState.getInstance();
	private String[] m_names;

	// object types in the order of the check boxes
	private static final int[] m_types = { 20, 18, 22, 19, -8, 21 };
	/**
	 * Runs parallel to m_types: index t gives both the label of check box t and the object type
	 * that box stands for, so the two arrays must keep the same length and order.
	 */
	private static final String[] m_typeLabels =
		{ "Threads", "Mutexes", "Read-write locks", "Condition variables", "System", "Keys" };

	// edits per statistic: enabled type mask, interval and threshold text
	private int[] m_masks;
	/**
	 * Interval and threshold text as typed, trimmed; an empty string means no value is set.
	 */
	private String[] m_intervals;
	private String[] m_thresholds;
	/**
	 * Index of the statistic the controls show; -1 until the first selectStatistic, so keepEdits
	 * has nothing to store then.
	 */
	private int m_current = -1;

	List statList;
	Checkbox[] m_typeBoxes = new Checkbox[m_types.length];
	TextField intervalField;
	TextField thresholdField;
	Button okButton;
	Button cancelButton;
	Button helpButton;

	public StatDialog(Frame parent, boolean modal)
	{
		super(parent, "Statistics", modal);
		m_names = m_cp.statGetNames();
		m_masks = new int[m_names.length];
		m_intervals = new String[m_names.length];
		m_thresholds = new String[m_names.length];
		setLayout(new BorderLayout(10, 10));

		statList = new List(8);
		for (int i = 0; i < m_names.length; i++) {
			statList.add(m_names[i]);
			// The mask is the OR of the bit of each type the engine reports as enabled for
			// statistic i.
			for (int t = 0; t < m_types.length; t++)
				if (m_cp.statIsEnabled(i, m_types[t]))
					m_masks[i] |= m_cp.statGetMaskFromType(m_types[t]);
			// GlobalState keys are built from the name with spaces replaced, so a statistic "a b"
			// is read from "a_b_INTRVL" and "a_b_THRESHOLD"; okButton_Action builds the same keys.
			String gName = m_names[i].replace(' ', '_');
			m_intervals[i] = savedNumber(gName + "_INTRVL");
			m_thresholds[i] = savedNumber(gName + "_THRESHOLD");
		}
		add("West", statList);

		VTBorderPanel types = new VTBorderPanel("Collect for");
		types.setLayout(new GridLayout(m_types.length, 1));
		for (int t = 0; t < m_types.length; t++) {
			m_typeBoxes[t] = new Checkbox(m_typeLabels[t]);
			Panel row = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			row.add(m_typeBoxes[t]);
			types.add(row);
		}
		Panel values = new Panel(new GridLayout(2, 2, 10, 5));
		values.add(new Label("Interval"));
		intervalField = new TextField(8);
		values.add(intervalField);
		values.add(new Label("Threshold"));
		thresholdField = new TextField(8);
		values.add(thresholdField);
		Panel right = new Panel(new BorderLayout(0, 10));
		right.add("Center", types);
		right.add("South", values);
		add("Center", right);

		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		helpButton = new Button("Help");
		add("South", new ButtonPanel(50, okButton, cancelButton, helpButton));

		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		statList.addItemListener(new SymItem());

		// With no statistics nothing is selected and m_current stays -1.
		if (m_names.length > 0) {
			statList.select(0);
			selectStatistic(0);
		}
		pack();
	}

	private String savedNumber(String key)
	{
		int value = m_globalState.getint(key);
		// A stored -1 means no value was saved, shown as an empty field.
		return value == -1 ? "" : Integer.toString(value);
	}

	public void show()
	{
		FrameView.autoPosition(this);
		super.show();
	}

	/** Keeps the edits of the statistic shown so far and shows statistic i. */
	void selectStatistic(int i)
	{
		// Must run before m_current changes, so that the visible edits are stored under the
		// statistic they were made for.
		keepEdits();
		m_current = i;
		for (int t = 0; t < m_types.length; t++)
			m_typeBoxes[t].setState((m_masks[i] & m_cp.statGetMaskFromType(m_types[t])) != 0);
		intervalField.setText(m_intervals[i]);
		thresholdField.setText(m_thresholds[i]);
	}

	private void keepEdits()
	{
		if (m_current < 0)
			return;
		// The mask is cleared and rebuilt from the boxes, so an unchecked box also clears its bit.
		m_masks[m_current] = 0;
		for (int t = 0; t < m_types.length; t++)
			if (m_typeBoxes[t].getState())
				m_masks[m_current] |= m_cp.statGetMaskFromType(m_types[t]);
		m_intervals[m_current] = intervalField.getText().trim();
		m_thresholds[m_current] = thresholdField.getText().trim();
	}

	/** Hands every changed setting to ControlPanel; a value that is not a number keeps the dialog open. */
	void okButton_Action(ActionEvent event)
	{
		// Stores the edits of the statistic still on screen, which no list change has saved yet.
		keepEdits();
		int[] intervals = new int[m_names.length];
		long[] thresholds = new long[m_names.length];
		for (int i = 0; i < m_names.length; i++) {
			String text = m_intervals[i];
			try {
				// An empty field becomes -1, which the loop below treats as leave unchanged; text
				// is reassigned before the threshold parse so the message names the text that
				// failed.
				intervals[i] = text.length() == 0 ? -1 : Integer.parseInt(text);
				text = m_thresholds[i];
				thresholds[i] = text.length() == 0 ? -1 : Long.parseLong(text);
			} catch (NumberFormatException e) {
				// Selects the statistic with the bad value so its fields are on screen; the return
				// leaves the dialog open, and because all parsing comes first, nothing has been
				// sent yet.
				statList.select(i);
				selectStatistic(i);
				MessageHandler.getInstance().handleMessage(this, new Message(0, "NotInteger", text));
				return;
			}
		}
		for (int i = 0; i < m_names.length; i++) {
			String gName = m_names[i].replace(' ', '_');
			// Compared with the engine's current mask, so untouched statistics are not re-enabled.
			if (m_masks[i] != m_cp.statGetEnabled(i))
				m_cp.statEnable(i, m_masks[i]);
			// Sent only when set and different from the saved value; the threshold, a long, is
			// compared with the saved int in the same way.
			if (intervals[i] != -1 && intervals[i] != m_globalState.getint(gName + "_INTRVL"))
				m_cp.statSetInterval(i, intervals[i]);
			if (thresholds[i] != -1 && thresholds[i] != m_globalState.getint(gName + "_THRESHOLD"))
				m_cp.statSetThreshold(i, thresholds[i]);
		}
		dispose();
	}

	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			// The index is -1 on a deselection, which leaves the controls as they are.
			if (statList.getSelectedIndex() >= 0)
				selectStatistic(statList.getSelectedIndex());
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action(event);
			else if (object == cancelButton)
				dispose();
			else if (object == helpButton)
				VTHelp.getInstance().display(505L);
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			// Closing the window discards the edits, as Cancel does.
			dispose();
		}
	}
}
