import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The Options dialog (Setup > Options..., and the Options... button of the run dialogs): edits
 * the settings that ControlPanel, ProgramModel and the object lists read from GlobalState, and
 * hands the new values to the engine on OK. One instance, made on first use.
 */
public class OptionsDialog extends Dialog
{
	/**
	 * Set by the constructor; getInstance returns null until the first dialog has been built.
	 */
	private static OptionsDialog m_instance;

	private GlobalState m_globalState = GlobalState.getInstance();
	private ControlPanel m_cp = ControlPanel.getInstance();

	// number fields and the settings they edit
	private static final String[] m_numberKeys =
		{ "UpdateInterval", "CallDepth", "EventCacheSize", "DiskSpace" };
	/**
	 * Same order as m_numberKeys. okButton_Action reads values[1], [2] and [3] as call depth,
	 * cache size and disk buffer by this order.
	 */
	private static final String[] m_numberLabels =
		{ "Update interval (seconds)", "Call stack depth", "Event cache size (events)",
		  "Disk buffer size" };
	TextField[] m_numberFields = new TextField[m_numberKeys.length];

	// check boxes and the settings they edit
	private static final String[] m_boxKeys =
		{ "IsSynched", "DoesTSE", "DoesOnce", "DoesKey", "DoesLibc",
		  "ShowSystemEvents", "ShowDeletedObjects", "RecordTrace" };
	/**
	 * Same order as m_boxKeys. The constructor places m_boxes[0..7] into sections by index, so
	 * reordering moves boxes between sections.
	 */
	private static final String[] m_boxLabels =
		{ "Synchronize analysis with program, to enable alarm debugging",
		  "Thread state events", "One-time initialization events", "Thread-specific data key events",
		  "C library events",
		  "Show system objects", "Show deleted objects",
		  "Record each run in a trace file" };
	Checkbox[] m_boxes = new Checkbox[m_boxKeys.length];
	Checkbox numaCheckbox;

	Button okButton;
	Button cancelButton;
	Button helpButton;

	public OptionsDialog(Frame parent)
	{
		super(parent, "Options", true);
		m_instance = this;
		setLayout(new GridBagLayout());

		Panel numbers = new Panel(new GridLayout(m_numberKeys.length, 2, 10, 5));
		for (int i = 0; i < m_numberKeys.length; i++) {
			numbers.add(new Label(m_numberLabels[i]));
			m_numberFields[i] = new TextField(8);
			numbers.add(m_numberFields[i]);
		}
		for (int i = 0; i < m_boxKeys.length; i++)
			m_boxes[i] = new Checkbox(m_boxLabels[i]);

		VTBorderPanel analysis = addSection("Analysis", 0, numbers, m_boxes[0]);
		// Without extensions numaCheckbox stays null, and okButton_Action checks for that.
		if (ControlPanel.m_extensions) {
			numaCheckbox = new Checkbox("NUMA sampling");
			addRow(analysis, numaCheckbox, 2);
		}
		VTBorderPanel classes = addSection("Event classes", 1, m_boxes[1], m_boxes[2]);
		addRow(classes, m_boxes[3], 2);
		addRow(classes, m_boxes[4], 3);
		addSection("Object lists", 2, m_boxes[5], m_boxes[6]);
		addSection("Trace file", 3, m_boxes[7], null);

		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		helpButton = new Button("Help");
		addRow(this, new ButtonPanel(50, okButton, cancelButton, helpButton), 4);

		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		pack();
	}

	public static OptionsDialog getInstance()
	{
		return m_instance;
	}

	private VTBorderPanel addSection(String title, int row, Component first, Component second)
	{
		VTBorderPanel p = new VTBorderPanel(title);
		p.setLayout(new GridBagLayout());
		addRow(p, first, 0);
		if (second != null)
			addRow(p, second, 1);
		addRow(this, p, row);
		return p;
	}

	private void addRow(java.awt.Container parent, Component comp, int row)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		// Only rows of the dialog itself stretch to its width; controls inside a section keep
		// their own size.
		c.fill = (parent == this) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		c.insets = new Insets(5, 10, 0, 10);
		((GridBagLayout) parent.getLayout()).setConstraints(comp, c);
		parent.add(comp);
	}

	/** Fills the controls from the settings each time the dialog is shown. */
	public void show()
	{
		loadSettings();
		FrameView.autoPosition(this);
		super.show();
	}

	void loadSettings()
	{
		for (int i = 0; i < m_numberKeys.length; i++) {
			int value = m_globalState.getint(m_numberKeys[i]);
			// A negative stored value shows as an empty field; OK turns an empty field back into a
			// removed setting.
			m_numberFields[i].setText(value < 0 ? "" : Integer.toString(value));
		}
		for (int i = 0; i < m_boxKeys.length; i++)
			m_boxes[i].setState(m_globalState.getboolean(m_boxKeys[i]));
	}

	/**
	 * Applies the trace-file option. With runStarting true (a run is about to start) and the option
	 * on, the trace file of this run is asked for and opened first (LogDialog closes an open one);
	 * in either case recording of an open trace file is switched to the option.
	 */
	public void loggingOptions(boolean runStarting)
	{
		boolean record = m_globalState.getboolean("RecordTrace");
		LogFile lf = LogFile.getInstance();
		if (record && runStarting) {
			// Asks again as long as the call returns 0, so this returns only once a trace file has
			// been opened.
			while (LogDialog.getInstance().getFilenameAndOpen() == 0) {
			}
		}
		// Runs whether or not a file was asked for, so turning the option off stops recording of
		// an open file.
		lf.setLogging(record);
	}

	/** Stores the settings and passes them on; a field that is not a number keeps the dialog open. */
	void okButton_Action(ActionEvent event)
	{
		int[] values = new int[m_numberKeys.length];
		for (int i = 0; i < m_numberKeys.length; i++) {
			String text = m_numberFields[i].getText().trim();
			// -1 marks an empty field. A typed negative number ends up the same way and removes
			// the setting.
			values[i] = -1;
			if (text.length() == 0)
				continue;
			try {
				values[i] = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				MessageHandler.getInstance().handleMessage(this, new Message(0, "NotInteger", text));
				m_numberFields[i].requestFocus();
				// Returns before any setting is written, so one bad field leaves every setting
				// unchanged.
				return;
			}
		}
		for (int i = 0; i < m_numberKeys.length; i++) {
			if (values[i] < 0)
				m_globalState.remove(m_numberKeys[i]);
			else
				m_globalState.set(m_numberKeys[i], values[i]);
		}
		for (int i = 0; i < m_boxKeys.length; i++)
			m_globalState.set(m_boxKeys[i], m_boxes[i].getState());
		if (numaCheckbox != null)
			m_cp.setNUMASamplingEnabled(numaCheckbox.getState());

		// the same defaults ControlPanel.finishInit uses
		ProgramModel.getInstance().setUpdateTime(m_globalState.getint("UpdateInterval") * 1000);
		EventDB db = ProgramModel.getEventDB();
		// The cache size is passed on only above 1000; a smaller or empty value keeps the engine's
		// current size.
		if (values[2] > 1000)
			db.SetCacheSize(values[2]);
		try {
			db.ProcessEnableEvents(m_globalState.GetEventClasses());
			// An empty field sends 1 call and a disk buffer of 4.
			db.ProcessSetCollectedCalls(values[1] < 0 ? 1 : values[1]);
			db.ProcessSetDiskBufferSize(values[3] < 0 ? 4 : values[3]);
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoOptions"), e);
		}
		// During a run the trace option takes effect at once, without asking for a new file.
		if (!m_cp.isNotRunning())
			loggingOptions(false);
		setVisible(false);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action(event);
			else if (object == cancelButton)
				setVisible(false);
			else if (object == helpButton)
				VTHelp.getInstance().display(504L);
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
