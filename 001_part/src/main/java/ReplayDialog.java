import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The Play Trace File dialog (File > Play Trace File...). The user picks a trace file; Play opens
 * it through ProgramModel.openLogfile and starts the replay in the ControlPanel. The file is kept
 * as the "ReplayFile" setting, which ControlPanel.loadForReplay preloads at the next start; the
 * Play button of the main window then starts such a preloaded trace through replayButton_Action.
 */
public class ReplayDialog extends AbstractRunDialog
{
	private GlobalState m_globalState = GlobalState.getInstance();
	// value of the field when the dialog was shown, for Cancel
	private String m_fileInit;

	VTBorderPanel filePanel;
	Label fileLabel;
	Button fileDotsButton;
	ButtonPanel buttonPanel;
	Button replayButton;
	Button cancelButton;
	Button helpButton;

	public ReplayDialog(Frame parent)
	{
		super(parent);
		setTitle("Play Trace File");
		setLayout(new GridBagLayout());

		filePanel = new VTBorderPanel("Trace file to play");
		filePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 0, 0, 0);
		((GridBagLayout)getLayout()).setConstraints(filePanel, c);
		add(filePanel);

		fileLabel = new Label("Trace File");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 10, 0);
		((GridBagLayout)filePanel.getLayout()).setConstraints(fileLabel, c);
		filePanel.add(fileLabel);

		logComboBox = new VTComboBox();
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 0, 10, 0);
		((GridBagLayout)filePanel.getLayout()).setConstraints(logComboBox, c);
		filePanel.add(logComboBox);

		fileDotsButton = new Button("...");
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.insets = new Insets(10, 10, 10, 10);
		((GridBagLayout)filePanel.getLayout()).setConstraints(fileDotsButton, c);
		filePanel.add(fileDotsButton);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 0, 0, 0);
		((GridBagLayout)getLayout()).setConstraints(expertPanel, c);
		add(expertPanel);

		replayButton = new Button("Play");
		cancelButton = new Button("Cancel");
		helpButton = new Button("Help");
		buttonPanel = new ButtonPanel(50, replayButton, cancelButton, helpButton);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(10, 10, 5, 10);
		((GridBagLayout)getLayout()).setConstraints(buttonPanel, c);
		add(buttonPanel);

		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		fileDotsButton.addActionListener(lSymAction);
		replayButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		logComboBox.addActionListener(lSymAction);

		// The combo box keeps its history of trace files under "ReplayFile".
		logComboBox.setPropertyMgr("ReplayFile", m_globalState);
		String file = m_globalState.getString("ReplayFile");
		// With no stored setting the field starts empty.
		logComboBox.setText(file == null ? "" : file);

		setSize(450, 100);
		pack();
	}

	public void show()
	{
		FrameView.autoPosition(this);
		// Kept so that Cancel can put the field back.
		m_fileInit = logComboBox.getText();
		// Paired with resetInitialState in cancelButton_Action.
		rememberInitialState();
		super.show();
	}

	/**
	 * Loads the image of the trace named in the field, so that the Rules and Options buttons work
	 * on it. Returns the file name, or null after an error message.
	 */
	public String setProgram()
	{
		String file = getLogfileName();
		// With an empty name no image is loaded, and the caller gets null.
		if (file.length() == 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NeedLog"));
			return null;
		}
		try {
			m_eventDB.FileSetImage(file);
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoPlay"), e);
			return null;
		}
		return file;
	}

	/**
	 * Plays the trace named in the field, or with preloaded true the one ControlPanel preloaded
	 * from the "ReplayFile" setting. A trace that does not cover a whole run opens paused after a
	 * warning. Returns true when the trace was opened.
	 */
	public boolean replayButton_Action(ActionEvent event, boolean preloaded)
	{
		// With preloaded true the field is ignored; the stored setting may be null, which is
		// handled below.
		String file = preloaded ? m_globalState.getString("ReplayFile") : getLogfileName();
		if (file == null || file.length() == 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NeedLog"));
			return false;
		}
		Debug.out.println("ReplayDialog: playing " + file);
		boolean partial = false;
		// The finally clause resets the cursor on every path, including the early return.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			m_pm.openLogfile(file);
		} catch (LogFileException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(1), e);
			partial = true;
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoPlay"), e);
			return false;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		// Stored only once opening succeeded, fully or in part, so the next start preloads a file
		// that opened.
		m_globalState.set("ReplayFile", file);
		if (!preloaded)
			logComboBox.saveState();
		setVisible(false);
		m_cp.replay();
		// The stop must come after replay() has started the run, or there is nothing to pause.
		if (partial)
			m_pm.stop();
		return true;
	}

	void cancelButton_Action(ActionEvent event)
	{
		// Gets the field as edited, before it is restored below.
		resetInitialState(getLogfileName());
		logComboBox.setText(m_fileInit);
		setVisible(false);
	}

	void fileDotsButton_Action(ActionEvent event)
	{
		VTUnixDirectoryDialog dialog = m_cp.getLogFileDialog();
		FrameView.autoPosition(dialog, this);
		// null: the chooser was cancelled and the field keeps its text.
		String file = dialog.displayDialog("Trace File", getLogfileName(), "*.trc");
		if (file != null)
			logComboBox.setText(file);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// An action from the combo box, such as Enter in its field, plays like the Play
			// button.
			if (object == replayButton || object == logComboBox)
				replayButton_Action(event, false);
			else if (object == cancelButton)
				cancelButton_Action(event);
			else if (object == fileDotsButton)
				fileDotsButton_Action(event);
			else if (object == helpButton)
				VTHelp.getInstance().display(157L);
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			// Closing the window is the same as Cancel.
			cancelButton_Action(null);
		}
	}
}
