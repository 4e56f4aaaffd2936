/*
 * LogDialog is a modal AWT dialog that asks for a trace file path and then opens it as the EventDB
 * output log through LogFile. getFilenameAndOpen shows the dialog only when LogFile is not in the
 * NOT_OPEN state; otherwise it reuses the stored name. setAndOpenFile then closes any open log,
 * translates the path, asks before overwriting an existing file, opens it, enables logging and
 * reports the name to ControlPanel. The static getNewFilenameAndVerify builds a second, temporary
 * dialog for an output file and checks it by opening and closing it. OK, Enter and window closing
 * only hide the dialog, and Cancel also sets m_cancelled, so callers read m_cancelled and the text
 * field once the blocking show() returns.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

public class LogDialog extends Dialog {
	/**
	 * Set only by Cancel and cleared by every show(), so after show() returns it tells a cancel
	 * apart from any other way of closing.
	 */
	boolean m_cancelled = false;
	/**
	 * Text loaded into the field on each show(); callers set it to the EventDB working directory
	 * just before showing.
	 */
	String m_fileString = "";
	/**
	 * Help topic shown by the Help button; getNewFilenameAndVerify gives its own temporary
	 * instance a different ID.
	 */
	long m_helpID = 581;
	LogFile m_logfile;

	/**
	 * Each constructor call overwrites this, so getInstance returns the most recently built dialog
	 * unless a caller restores it.
	 */
	static LogDialog m_instance; // There can be only 1
	static ControlPanel m_cp; // The control panel hosting this dialog

	Panel logLabelPanel = null;
	Label logLabel = null;
	VTComboBox logTextField = null;
	Button logDotsButton = null;
	Panel buttonPanel = null;
	Button okButton = null;
	Button cancelButton = null;
	Button helpButton = null;

	static class SymWindow extends java.awt.event.WindowAdapter {
		private LogDialog dialog;

		SymWindow(LogDialog dialog) {
			this.dialog = dialog;
			this.dialog = dialog;
		}

		@Override
		public void windowClosing(java.awt.event.WindowEvent event) {
			if (event.getSource() == dialog) {
				dialog.LogDialog_WindowClosing(event);
			}
		}
	}

	/**
	 * Hides without setting m_cancelled, so closing the window is reported to callers the same way
	 * as OK.
	 */
	void LogDialog_WindowClosing(java.awt.event.WindowEvent event) {
		hide();
	}

	public LogDialog(ControlPanel cp) {
		// Modal with the control panel as owner, so show() blocks the caller until the dialog is
		// hidden.
		super(cp, true);

		m_instance = this;
		m_cp = cp;
		// LogFile must already have been constructed, otherwise m_logfile is null.
		m_logfile = LogFile.getInstance();

		setLayout(new GridBagLayout());

		setVisible(false);
		setSize(370, 120);
		setResizable(true);

		{
			// Row 0 of the outer grid holds an inner panel with the label, the combo box and the
			// "..." button; only the combo box takes extra width.
			logLabelPanel = new Panel();
			logLabelPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(2, 0, 0, 0);
			((GridBagLayout) this.getLayout()).setConstraints(logLabelPanel, gbc);
			add(logLabelPanel);

			{
				logLabel = new Label("Trace File");
				GridBagConstraints gbc2;
				gbc2 = new GridBagConstraints();
				gbc2.gridx = 0;
				gbc2.gridy = 0;
				gbc2.weightx = 0;
				gbc2.fill = GridBagConstraints.NONE;
				gbc2.insets = new Insets(10, 10, 0, 0);
				((GridBagLayout) logLabelPanel.getLayout()).setConstraints(logLabel, gbc2);
				logLabelPanel.add(logLabel);
			}

			{
				logTextField = new VTComboBox();
				GridBagConstraints gbc2;
				gbc2 = new GridBagConstraints();
				gbc2.gridx = 1;
				gbc2.gridy = 0;
				gbc2.weightx = 1;
				gbc2.fill = GridBagConstraints.HORIZONTAL;
				gbc2.insets = new Insets(10, 0, 0, 0);
				((GridBagLayout) logLabelPanel.getLayout()).setConstraints(logTextField, gbc2);
				logLabelPanel.add(logTextField);
			}

			{
				logDotsButton = new Button();
				logDotsButton.setLabel("...");
				GridBagConstraints gbc2;
				gbc2 = new GridBagConstraints();
				gbc2.gridx = 3;
				gbc2.gridy = 0;
				gbc2.weightx = 0;
				gbc2.fill = GridBagConstraints.NONE;
				gbc2.insets = new Insets(10, 10, 0, 10);
				((GridBagLayout) logLabelPanel.getLayout()).setConstraints(logDotsButton, gbc2);
				logLabelPanel.add(logDotsButton);
			}
		}

		{
			okButton = new Button();
			okButton.setActionCommand("button");
			okButton.setLabel("OK");

			cancelButton = new Button();
			cancelButton.setActionCommand("button");
			cancelButton.setLabel("Cancel");

			helpButton = new Button();
			helpButton.setActionCommand("button");
			helpButton.setLabel("Help");

			// All three buttons share the action command "button", so SymAction tells them apart
			// by event source.
			buttonPanel = new ButtonPanel(50, okButton, cancelButton, helpButton);
			GridBagConstraints gbc;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 4;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(10, 10, 10, 10);
			((GridBagLayout) this.getLayout()).setConstraints(buttonPanel, gbc);
			add(buttonPanel);
		}

		setTitle("Specify a trace file.");

		SymAction lSymAction = new SymAction();
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		cancelButton.addActionListener(lSymAction);
		logDotsButton.addActionListener(lSymAction);
		okButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		logTextField.addActionListener(lSymAction);
		addComponentListener(new SymComponent(this));
	}

	/**
	 * Returns -1 if cancelled, 0 for a blank name or a failed open, and 1 once the file is open.
	 * Example: after setAndVerifyFile("a.trc") leaves LogFile in NOT_OPEN, this opens "a.trc"
	 * without showing the dialog.
	 */
	public int getFilenameAndOpen() {
		String filename;
		if (m_logfile.getState() == LogFile.NOT_OPEN) {
			filename = m_logfile.getFilename();
		} else {
			ProgramModel.getInstance();
			m_fileString = ProgramModel.getEventDB().getWorkingDirectory();

			show();
			if (m_cancelled) {
				return -1;
			}
			filename = logTextField.getText().trim();
			if (filename == null || filename.length() == 0) {
				return 0;
			}
		}
		if (setAndOpenFile(filename) == true) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Records the name in LogFile in the NOT_OPEN state without opening it. Returns false only on
	 * a SecurityException; a file that does not exist yet is still accepted.
	 */
	public boolean setAndVerifyFile(String filename) {
		try {
			m_logfile.setFileAndVerify(filename);
			Debug.out.println("setFileAndVerify: " + filename);
		} catch (com.dec.vt.lib.SecurityException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "Unable to use the specified trace file.", false), e);
			return false;
		} catch (FileNotFoundException e) {
			Debug.out.println("Filenotfound");
		}
		return true;
	}

	/**
	 * Invalidating the dialog also resets LogFile to EMPTY, so the next getFilenameAndOpen prompts
	 * instead of reusing a stored name.
	 */
	public void invalidate() {
		super.invalidate();
		m_logfile.invalidate();
	}

	// Pops up a separate dialog to get an output filename and checks
	// that the file can be opened for output.
	// ==============================================================
	public static int getNewFilenameAndVerify(ControlPanel cp, StringBuffer pathbuf) {
		// The constructor replaces the static m_instance, so it is saved here and restored after
		// the temporary dialog closes, keeping getInstance on the trace dialog.
		LogDialog m_instance_saved = m_instance;

		// This local variable shadows the static field; only the temporary dialog is changed
		// below.
		LogDialog m_instance = new LogDialog(cp);
		m_instance.setTitle("Specify an output file.");
		m_instance.logLabel.setText("Output File");
		m_instance.m_helpID = 157;

		ProgramModel.getInstance();
		EventDB eventdb = ProgramModel.getEventDB();

		// Put the working directory into the edit text field.
		m_instance.m_fileString = eventdb.getWorkingDirectory();
		// Blocks until the user closes the dialog; its fields can still be read after dispose().
		m_instance.show();
		LogDialog.m_instance = m_instance_saved;
		m_instance.dispose();

		if (m_instance.m_cancelled) {
			return -1;
		}
		String filename = m_instance.logTextField.getText().trim();
		if ((filename == null) || (filename.length() == 0)) {
			return 0;
		}

		// A filename string has been returned so let's verify it.
		// -------------------------------------------------------
		try {
			// Attempt to open the file as output file.
			eventdb.OutputFileSet(filename, true);
			// Release the output file again.
			eventdb.OutputFileClose();
		} catch (com.dec.vt.lib.SecurityException e) {
			MessageHandler.getInstance().handleMessage(m_instance, new Message(0, "Unable to use the specified output file.", false), e);
			return 0;
		} catch (FileNotFoundException e) {
			MessageHandler.getInstance().handleMessage(m_instance, new Message(0, "Unable to use the specified output file.", false), e);
			return 0;
		}

		// The buffer is filled only on success, and return codes match getFilenameAndOpen: -1
		// cancel, 0 blank or unusable, 1 verified.
		pathbuf.append(filename);
		return 1;
	}

	/**
	 * Any open log is closed first, so a call that fails later leaves no trace file open.
	 */
	public boolean setAndOpenFile(String filename) {
		if (m_logfile.getState() == LogFile.OPEN_ON || m_logfile.getState() == LogFile.OPEN_OFF) {
			m_logfile.closeFile();
		}

		if (filename == null || filename.length() == 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NeedLog"));
			return false;
		}

		Debug.out.println("setAndOpenFile " + filename);
		try {
			ProgramModel.getInstance();
			// The translated path replaces the name; on failure the message shows the name as the
			// user typed it.
			filename = ProgramModel.getEventDB().TranslatePath(filename, false);
		} catch (FileNotFoundException ex) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "UnknownFile", filename), ex);
			return false;
		}

		ProgramModel.getInstance();
		// The overwrite prompt is skipped on VMS; declining it returns false with the old log
		// already closed.
		if (ProgramModel.getEventDB().OutputFileExists(filename) && !BasicUtils.isVMS()) {
			YesNoDialog dlg = new YesNoDialog(ControlPanel.getFrame(), "Trace File Exists",
					null,
					"This trace file exists already:", filename,
					"Overwrite the file?", null,
					null,
					581); // Help ID
			dlg.show();
			boolean overwrite = dlg.getAnswer();
			if (!overwrite) {
				return false;
			}
		}
		try {
			m_logfile.openFile(filename);
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "Unable to create trace file.", false), e);
			return false;
		}
		// Enables output in EventDB and keeps the state OPEN_ON, then shows the file name as the
		// active writing file in the control panel.
		m_logfile.setLogging(true);
		ControlPanel.getInstance().setWritingFile(m_logfile.getFilename());
		ControlPanel.getInstance().setWritingFileEnable(true);
		return true;
	}

	/**
	 * Dispatches on the event source; Enter in the combo box is handled like OK.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == cancelButton) {
				CancelButton_Action(event);
			} else if (object == logDotsButton) {
				logDotsButton_Action(event);
			} else if (object == okButton) {
				okButton_Action(event);
			} else if (object == helpButton) {
				VTHelp.getInstance().display(m_helpID);
			} else if (object == logTextField) {
				EnterHit(event);
			}
		}
	}

	public static LogDialog getInstance() {
		return m_instance;
	}

	/**
	 * Each showing repositions the dialog, reloads the field from m_fileString and clears
	 * m_cancelled, so earlier input is not kept.
	 */
	public void show() {
		FrameView.autoPosition(this);
		logTextField.setText(m_fileString);
		m_cancelled = false;
		super.show();
	}

	/**
	 * Opens the file chooser with the current text as the filter and the *.trc pattern; a null
	 * result, such as a cancelled chooser, leaves the field unchanged.
	 */
	void logDotsButton_Action(java.awt.event.ActionEvent event) {
		String filtertext = logTextField.getText().trim();
		int x = filtertext.length();
		String filename = m_cp.getLogFileDialog().displayDialog("Trace File", filtertext, "*.trc");
		if (filename != null) {
			logTextField.setText(filename);
		}
	}

	void okButton_Action(java.awt.event.ActionEvent actionevent) {
		hide();
	}

	void CancelButton_Action(java.awt.event.ActionEvent actionevent) {
		m_cancelled = true;
		hide();
	}

	void EnterHit(java.awt.event.ActionEvent actionevent) {
		okButton_Action(actionevent);
	}

	static class SymComponent extends java.awt.event.ComponentAdapter {
		private LogDialog dialog;

		SymComponent(LogDialog dialog) {
			this.dialog = dialog;
			this.dialog = dialog;
		}

		@Override
		public void componentShown(java.awt.event.ComponentEvent event) {
			if (event.getSource() == dialog) {
				dialog.LogDialog_ComponentShown(event);
			}
		}
	}

	/**
	 * Puts the cursor in the file field as soon as the dialog appears, so the user can type
	 * straight away.
	 */
	void LogDialog_ComponentShown(java.awt.event.ComponentEvent event) {
		logTextField.requestFocus();
	}
}
