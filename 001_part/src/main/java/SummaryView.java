/*
 * Lists the run's rule violations as alarm panels and shows the run's data above them. Each
 * updateNow reads events from the number after m_lastEvent up to ControlPanel's event count, asks
 * RuleSetupDialog for the violated rule, and appends a panel for each event that has one; state 2
 * first clears everything so all events are read again. m_panels holds the shown panels in event
 * order and feeds the panel count, moveToPanel and the text report. Print asks for a command or a
 * file through PrintDialog, then writeSummary writes the run data and each panel's text through
 * VTPrintFileWriter.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Summary of the run: its state, program, time and event count, and every rule violation so far
 * as a compressed alarm panel (AlarmFormatPanel), in event order. The violations are read from
 * the events once; later updates add the new ones, an update at the end of the run and the Update
 * button read them all again. Print sends the same summary as text (VTPrintFileWriter) to a print
 * command or to a file.
 */
public class SummaryView extends FrameView implements ViewInterface {
	private ControlPanel m_cp;
	private AttrPanel m_info;
	private Panel m_alarmsPanel;
	private ScrollPane m_scroll;
	/**
	 * The panels in the order they were added, which is also their GridBag row order.
	 */
	private Vector m_panels = new Vector();
	/**
	 * Number of the last event examined; events are read from 1 upward because the loop increments
	 * before it reads.
	 */
	private long m_lastEvent = 0;
	Button updateButton;
	Button printButton;
	Button dismissButton;
	Button helpButton;

	/**
	 * Text report writer: lines of at most LINE_WIDTH characters, indented by TAB_WIDTH spaces per
	 * tab level. Fields are written side by side until writeEndLine.
	 */
	static class VTPrintFileWriter {
		static final int LINE_WIDTH = 79;
		static final int TAB_WIDTH = 4;
		private Writer m_out;
		/**
		 * True after writeField until writeEndLine, so that writers which begin on a fresh line
		 * first end a partly written one.
		 */
		private boolean m_lineStarted = false;

		VTPrintFileWriter(Writer out) {
			m_out = out;
		}

		/**
		 * Writes text on lines of its own, each line wrapped at a space; emphasised text is
		 * underlined.
		 */
		void writeText(String text, int tabLevel, boolean emphasised) throws IOException {
			if (m_lineStarted)
				writeEndLine();
			// Width left after the indent, e.g. 79 - 1 * 4 = 75 at tab level 1.
			int width = getLineWidthLessTabs(tabLevel);
			StringTokenizer lines = new StringTokenizer(text, "\n");
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken().trim();
				while (line.length() > 0) {
					int end = line.length();
					if (end > width) {
						// Cuts at the last space at or before index width: a 100-character line
						// with its last such space at 70 gives a first line of 70 characters; with
						// no space found the line is cut hard at width.
						end = line.lastIndexOf(' ', width);
						if (end <= 0)
							end = width;
					}
					writeField(line.substring(0, end), 0, 1, tabLevel);
					writeEndLine();
					if (emphasised) {
						// The underline has the length of the piece just written.
						writeField(fill('-', end), 0, 1, tabLevel);
						writeEndLine();
					}
					// trim drops the space at the cut and any leading spaces of the rest.
					line = line.substring(end).trim();
				}
			}
		}

		/**
		 * A title centred between two lines of fillChar.
		 */
		void writeTitlePanel(String text, int row, byte fillChar) throws IOException {
			if (m_lineStarted)
				writeEndLine();
			String rule = fill((char) fillChar, LINE_WIDTH);
			// The title is preceded by (79 - length) / 2 spaces, e.g. 30 spaces for a 19-character
			// title; a title longer than 79 gets no padding.
			m_out.write(rule + "\n" + fill(' ', (LINE_WIDTH - text.length()) / 2) + text + "\n" + rule + "\n");
		}

		int getLineWidthLessTabs(int tabLevel) {
			return LINE_WIDTH - tabLevel * TAB_WIDTH;
		}

		void writeEndLine() throws IOException {
			m_out.write("\n");
			m_lineStarted = false;
		}

		void writeBlankLines(int n) throws IOException {
			if (m_lineStarted)
				writeEndLine();
			for (int i = 0; i < n; i++)
				writeEndLine();
		}

		/**
		 * Writes text padded with spaces to width: left-justified for align 1, else
		 * right-justified.
		 */
		void writeField(String text, int width, int align, int tabLevel) throws IOException {
			// When text is at least width long, fill returns an empty string and the text is
			// written whole; writeText passes width 0 for this reason.
			String pad = fill(' ', width - text.length());
			m_out.write(fill(' ', tabLevel * TAB_WIDTH) + (align == 1 ? text + pad : pad + text));
			m_lineStarted = true;
		}

		private static String fill(char c, int n) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < n; i++)
				sb.append(c);
			return sb.toString();
		}
	}

	public SummaryView(ControlPanel cp) {
		m_cp = cp;
		setTitle("Summary");
		setLayout(new BorderLayout(0, 0));
		setSize(640, 520);
		setBackground(ColorDatabase.getBackground());
		setForeground(ColorDatabase.getForeground());
		setFont(Util.getDefaultFont());

		m_info = new AttrPanel(0, 0, 0);
		add("North", m_info);
		m_alarmsPanel = new Panel(new GridBagLayout());
		Panel top = new Panel(new BorderLayout(0, 0));
		top.add("North", m_alarmsPanel);
		m_scroll = new ScrollPane();
		m_scroll.add(top);
		add("Center", m_scroll);
		updateButton = new Button("Update");
		printButton = new Button("Print...");
		dismissButton = new Button("Dismiss");
		helpButton = new Button("Help");
		add("South", new ButtonPanel(updateButton, printButton, dismissButton, helpButton));

		SymAction lSymAction = new SymAction();
		updateButton.addActionListener(lSymAction);
		printButton.addActionListener(lSymAction);
		dismissButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		addWindowListener(new SymWindow());

		ViewHandler.getInstance().register(this);
		// Fills the view with the violations recorded so far.
		updateNow(0, null, 0);
		FrameView.autoPosition(this);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == updateButton)
				update_Action(event);
			else if (object == printButton)
				print_Action(event);
			else if (object == dismissButton)
				shutdown();
			else if (object == helpButton)
				VTHelp.getInstance().display(192L);
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			shutdown();
		}
	}

	/**
	 * Reads all violations again.
	 */
	public void update_Action(ActionEvent event) {
		updateNow(0, null, 2);
	}

	/**
	 * @param state 2: the run ended, all violations are read again; otherwise only new ones
	 */
	public void updateNow(int action, EventData ed, int state) {
		// Clearing also sets m_lastEvent to 0, so the loop below reads every event again.
		if (state == 2)
			clearAlarms();
		while (m_lastEvent < m_cp.getNumEvents()) {
			m_lastEvent++;
			try {
				EventData violation = ProgramModel.getEventDB().EventGetData(m_lastEvent);
				// Null for an event that violated no rule, which is then skipped.
				Rule rule = RuleSetupDialog.getInstance().getViolatedRule(violation);
				if (rule == null)
					continue;
				GridBagConstraints c = new GridBagConstraints();
				// Each new panel takes the next free row, below those already shown.
				c.gridy = m_panels.size();
				c.weightx = 1.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(5, 5, 5, 5);
				AlarmFormatPanel afp = new AlarmFormatPanel(violation, rule, true, this);
				m_alarmsPanel.add(afp, c);
				m_panels.addElement(afp);
			} catch (VTException e) {
			}
		}
		// The run data is refreshed on every update, including the violation count.
		m_info.addAttributes(getInfo());
		// Lays out the panels just added so they appear.
		validate();
	}

	private Attribute[] getInfo() {
		ProgramModel pm = ProgramModel.getInstance();
		return new Attribute[] {
			new Attribute("State", m_cp.getStateString()),
			new Attribute("Program", m_cp.isPlayingTraceFile() ? "trace file " + pm.getLogFile()
					: pm.getStartingProgramFile()),
			new Attribute("Time", m_cp.getApplicationTime()),
			new Attribute("Events", Long.toString(m_cp.getNumEvents())),
			new Attribute("Rule violations", Integer.toString(m_panels.size())) };
	}

	private void clearAlarms() {
		for (int i = 0; i < m_panels.size(); i++)
			((AlarmFormatPanel) m_panels.elementAt(i)).flyoverDispose();
		m_alarmsPanel.removeAll();
		m_panels.removeAllElements();
		m_lastEvent = 0;
	}

	/**
	 * Scrolls to the title panel with that number.
	 */
	public void moveToPanel(long panelNumber) {
		for (int i = 0; i < m_panels.size(); i++) {
			AlarmFormatPanel afp = (AlarmFormatPanel) m_panels.elementAt(i);
			if (afp.isTitlePanel() && afp.titlePanelNumber() == panelNumber) {
				// The alarms panel sits at the top of the scrolled panel, so a y within it is also
				// the scroll position.
				m_scroll.setScrollPosition(0, afp.getLocation().y);
				toFront();
				return;
			}
		}
	}

	/**
	 * The summary as text: the run's data, then each violation with its profiles.
	 */
	void writeSummary(Writer out) throws IOException {
		VTPrintFileWriter pfw = new VTPrintFileWriter(out);
		Attribute[] info = getInfo();
		for (int i = 0; i < info.length; i++)
			pfw.writeText(info[i].m_name + ": " + info[i].m_string, 0, false);
		for (int i = 0; i < m_panels.size(); i++) {
			AlarmFormatPanel shown = (AlarmFormatPanel) m_panels.elementAt(i);
			pfw.writeBlankLines(1);
			shown.getTextVersion(pfw, 0, true);
			// Only profile panels have graphs; these are written one tab level deeper, and null
			// entries are skipped.
			Vector profiles = shown.isProfilePanel() ? shown.getProfileGraphsForWriting() : null;
			for (int j = 0; profiles != null && j < profiles.size(); j++)
				if (profiles.elementAt(j) != null)
					((ProfileGraph) profiles.elementAt(j)).getTextVersion(pfw, 1);
		}
		// Closing ends the file, or the print command's input, which lets the command finish
		// before waitFor below.
		out.close();
	}

	/**
	 * Prints the summary with a print command or into a file.
	 */
	void print_Action(ActionEvent event) {
		PrintDialog pd = new PrintDialog();
		// The dialog is modal, so show returns only after it is hidden.
		pd.show();
		if (pd.m_cancelled)
			return;
		String command = pd.commandField.getText().trim();
		String file = pd.fileField.getText().trim();
		// Both fields are saved as typed, before they are checked, so they reappear the next time.
		GlobalState.getInstance().set("PrintCommand", command);
		GlobalState.getInstance().set("PrintFile", file);
		if (pd.fileBox.getState()) {
			if (file.length() == 0) {
				MessageHandler.getInstance().handleMessage(this, new Message(0, "NeedPrintFile"));
				return;
			}
			try {
				writeSummary(new FileWriter(file));
			} catch (IOException e) {
				MessageHandler.getInstance().handleMessage(this, new Message(0, "CantWriteFile", file), e);
			}
			return;
		}
		if (command.length() == 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NeedPrintCmd"));
			return;
		}
		try {
			// The command is split at whitespace into program and arguments, e.g. "lpr -P x" runs
			// lpr with "-P" and "x"; its output and errors go to this program's output.
			Process p = new ProcessBuilder(command.split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			writeSummary(new OutputStreamWriter(p.getOutputStream()));
			// A non-zero exit status is reported through the same message as a failure to start or
			// write.
			int status = p.waitFor();
			if (status != 0)
				throw new IOException("Exit Status: " + status);
		} catch (IOException e) {
			MessageHandler.getInstance().handleMessage(this,
					new Message(0, "PrintCmdError", command, e.getMessage()));
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Asks where the summary goes: to a print command or to a file.
	 */
	class PrintDialog extends Dialog {
		CheckboxGroup m_group = new CheckboxGroup();
		Checkbox commandBox = new Checkbox("Print Command:", m_group, true);
		Checkbox fileBox = new Checkbox("File Name:", m_group, false);
		TextField commandField = new TextField(30);
		TextField fileField = new TextField(30);
		Button okButton = new Button("OK");
		Button cancelButton = new Button("Cancel");
		Button helpButton = new Button("Help");
		/**
		 * Starts true, so closing the window counts as Cancel.
		 */
		boolean m_cancelled = true;

		PrintDialog() {
			super(SummaryView.this, "Print Summary", true);
			setLayout(new BorderLayout(0, 0));
			Panel fields = new Panel(new GridLayout(2, 2));
			fields.add(commandBox);
			fields.add(commandField);
			fields.add(fileBox);
			fields.add(fileField);
			add("Center", fields);
			add("South", new ButtonPanel(okButton, cancelButton, helpButton));
			String command = GlobalState.getInstance().getString("PrintCommand");
			// "lpr" is offered when no print command has been saved.
			commandField.setText(command == null ? "lpr" : command);
			String file = GlobalState.getInstance().getString("PrintFile");
			fileField.setText(file == null ? "" : file);

			ActionListener lSymAction = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if (event.getSource() == helpButton) {
						VTHelp.getInstance().display(192L);
						return;
					}
					// OK and Cancel both hide the dialog and record which one was pressed; Help
					// leaves it open.
					m_cancelled = event.getSource() == cancelButton;
					hide();
				}
			};
			okButton.addActionListener(lSymAction);
			cancelButton.addActionListener(lSymAction);
			helpButton.addActionListener(lSymAction);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					hide();
				}
			});
			pack();
			FrameView.autoPosition(this, SummaryView.this);
		}
	}

	/**
	 * A new run: its violations replace the old ones, read from the next update on.
	 */
	public void reset() {
		// Clearing also resets m_lastEvent, so the next update reads the new run's events from the
		// first.
		clearAlarms();
		validate();
	}

	public boolean isPinned() {
		return false;
	}

	public void shutdown() {
		// Dismiss and closing the window both end here.
		ViewHandler.getInstance().unregister(this);
		clearAlarms();
		m_cp.clearSummaryView();
		dispose();
	}
}
