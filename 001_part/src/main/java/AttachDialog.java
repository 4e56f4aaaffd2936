/*
 * Builds an AWT dialog where the user names a program image and a process id, then asks the
 * program model to attach to that running process. show() fills the fields and records the program
 * text, so Cancel or closing the window can restore it. SymAction sends the Attach button and
 * Enter in either combo box to attachButton_Action. That method sets the image, checks the pid,
 * sets the profiling flags and calls runProgram; on success or on NYIException it stores the image
 * under "AttachFile" in GlobalState. The shared m_actionStarted flag makes SymAction drop further
 * events once an attach or cancel starts, and each failure path clears it so the user can retry.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.NYIException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
** Dialog to attach the debugger to a running program (AWT based).
*/

public class AttachDialog extends AbstractRunDialog{

	/*
	** Routes the window closing event to the dialog.
	*/
	static class SymWindow extends WindowAdapter {
		/**
		 * Set only by the constructor; windowClosing compares each event's source to it, so only
		 * this dialog's own close request reaches AttachDialog_WindowClosing.
		 */
		private AttachDialog dialog;

		public void windowClosing(WindowEvent event) {
			if (event.getSource() == dialog) {
				dialog.AttachDialog_WindowClosing(event);
			}
		}

		SymWindow(AttachDialog dialog) {
			this.dialog = dialog;
		}
	}

	/*
	** Links the incoming events to functions.
	** Action functions are separated out of the listeners
	** so that they can be invoked directly by client code.
	*/
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
	
			// Drops every routed action while an attach or cancel is already under way, such as a
			// second Enter press. The help button has its own listener and is not blocked by this
			// check.
			if (m_actionStarted) {
				return;
			}
			Object object = event.getSource();
			if (object == cancelButton) {
				CancelButton_Action(event);
			} else 
			if (object == programDotsButton) {
				programDotsButton_Action(event);
			} else 
			if (object == attachButton) {
				attachButton_Action(event);
			} else 
			if (object == programComboBox) {
				// Pressing Enter in either combo box acts exactly like pressing Attach.
				EnterHit(event);
			} else
			if (object == processComboBox) {
				EnterHit(event);
			}
		}
	}

	// Keeps track of whether this module's default button action is in progress.
	boolean m_actionStarted = false;
	// App name when dialog was initialized
	String m_progInit;

	//** GLOBAL CP WIDGETS FOR THE USER INTERFACE
	VTBorderPanel topPanel;
	Label			processLabel;
	VTComboBox		processComboBox;
	ButtonPanel		buttonPanel;
	Button			attachButton;
	Button			cancelButton;
	Button			helpButton;
	Label			programLabel;
	VTComboBox		programComboBox;
	Button			programDotsButton;
	Checkbox                profileCheckbox;


	static AttachDialog m_instance;

	
        /*
	** Constructor - sets up the GUI
	*/
		
	public AttachDialog(Frame parent)	{
		super(parent);
		// myConstructor adds expertPanel, which this class never creates, so it relies on the
		// superclass constructor having already run.
		myConstructor();
	}

	/*
	** Builds the widgets and links their actions.
	*/	
	private void myConstructor() {
		// This one GridBagLayout object serves both the dialog and topPanel, so each getLayout()
		// cast below returns the same instance. Constraints set on it apply to whichever container
		// holds the component.
		GridBagLayout gridBag = new GridBagLayout();
		setLayout(gridBag);
		//*******************************************************
		//** Set up the TOP PANEL
		//*******************************************************
		topPanel = new VTBorderPanel();
		topPanel.setLayout(gridBag);
		GridBagConstraints tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 0;
		tempConstraints.gridy  = 0;
		// topPanel takes row 0 of the dialog across three columns; its own grid is built from the
		// widgets added next.
		tempConstraints.gridwidth  = 3;
		tempConstraints.weightx = 1.0;
		tempConstraints.fill = GridBagConstraints.BOTH ;
		tempConstraints.anchor = GridBagConstraints.WEST ;
		tempConstraints.insets = new Insets(10,10,0,10) ;
		((GridBagLayout)getLayout()).setConstraints(topPanel, tempConstraints);
		add(topPanel);

                programLabel = new Label("Program");
		tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 0;
		tempConstraints.gridy  = 0;
		tempConstraints.fill = GridBagConstraints.NONE ;
		tempConstraints.anchor = GridBagConstraints.WEST ;
		tempConstraints.insets = new Insets(10,10,0,0) ;
		((GridBagLayout)topPanel.getLayout()).setConstraints(programLabel, tempConstraints);
		topPanel.add(programLabel);

                programComboBox=new VTComboBox();
		tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 1;
		tempConstraints.gridy  = 0;
		tempConstraints.gridwidth  = 2;
		tempConstraints.weightx = 1.0;
		tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		tempConstraints.insets = new Insets(10,0,0,0) ;
		((GridBagLayout)topPanel.getLayout()).setConstraints(programComboBox, tempConstraints);
		topPanel.add(programComboBox);

                programDotsButton = new Button();
                programDotsButton.setLabel("...");
		tempConstraints = new GridBagConstraints();
		// The combo box covers columns 1 and 2, so the "..." button sits at its right in column 3.
		tempConstraints.gridx  = 3;
		tempConstraints.gridy  = 0;
		tempConstraints.fill = GridBagConstraints.NONE;
		tempConstraints.insets = new Insets(10,10,0,10) ;
		((GridBagLayout)topPanel.getLayout()).setConstraints(programDotsButton, tempConstraints);
		topPanel.add(programDotsButton);

                processLabel = new Label("Process Id");
		tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 0;
		tempConstraints.gridy  = 1;
		tempConstraints.fill = GridBagConstraints.NONE ;
		tempConstraints.anchor = GridBagConstraints.WEST ;
		tempConstraints.insets = new Insets(10,10,0,0) ;
		((GridBagLayout)topPanel.getLayout()).setConstraints(processLabel, tempConstraints);
		topPanel.add(processLabel);

		processComboBox=new VTComboBox();
		tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 1;
		tempConstraints.gridy  = 1;
		tempConstraints.gridwidth  = 2;
		tempConstraints.weightx = 1.0;
		tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		tempConstraints.insets = new Insets(10,0,0,0) ;
		((GridBagLayout)topPanel.getLayout()).setConstraints(processComboBox, tempConstraints);
		topPanel.add(processComboBox);

		// Profiling
		profileCheckbox=new Checkbox("Performance analysis");

		tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 0;
		tempConstraints.gridy  = 2;
		tempConstraints.gridwidth  = 3;
                tempConstraints.fill = GridBagConstraints.NONE ;
		tempConstraints.anchor = GridBagConstraints.WEST ;
		tempConstraints.insets = new Insets(10,10,10,0) ;
		((GridBagLayout)topPanel.getLayout()).setConstraints(profileCheckbox, tempConstraints);
		topPanel.add(profileCheckbox);
		profileCheckbox.setState(false);


		// expertPanel goes at row 2 of the dialog grid, spanning four columns; row 1 of the dialog
		// has no component, so it takes no space.
		tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 0;
		tempConstraints.gridy  = 2;
		tempConstraints.gridwidth  = 4;
		tempConstraints.fill = GridBagConstraints.BOTH ;
		tempConstraints.anchor = GridBagConstraints.WEST ;
		tempConstraints.insets = new Insets(10,0,0,0) ;
		((GridBagLayout)getLayout()).setConstraints(expertPanel, tempConstraints);
		add(expertPanel);
		

		//**************** Bottom Panel
                attachButton = new Button("Attach");
                cancelButton = new Button("Cancel");
                helpButton =  new Button("Help");
                
		buttonPanel = new ButtonPanel(attachButton, cancelButton, helpButton);
		tempConstraints = new GridBagConstraints();
		tempConstraints.gridx  = 0;
		// GridBagLayout gives rows with no components zero height, so gridy 7 simply places the
		// buttons directly below expertPanel.
		tempConstraints.gridy  = 7;
		tempConstraints.gridwidth  = 4;
		tempConstraints.fill = GridBagConstraints.NONE ;
		tempConstraints.anchor = GridBagConstraints.CENTER ;
		tempConstraints.insets = new Insets(10,10,5,10) ;
		((GridBagLayout)getLayout()).setConstraints(buttonPanel, tempConstraints);
		add(buttonPanel);


		setTitle("Attach to a running program");
		
		//**  LINK THE ACTIONS TO FUNCTIONS
		addWindowListener(new SymWindow(this));
                SymAction lSymAction = new SymAction();
                cancelButton.addActionListener(lSymAction);
                programComboBox.addActionListener(lSymAction);
                processComboBox.addActionListener(lSymAction);
                programDotsButton.addActionListener(lSymAction);
                attachButton.addActionListener(lSymAction);
		helpButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						VTHelp.getInstance().display(501L);
					}
				}
		);

		// The program combo box is linked to GlobalState under "RunFile", while show() sets its
		// text from "AttachFile".
		programComboBox.setPropertyMgr("RunFile",
		    GlobalState.getInstance());

		// pack() afterwards resizes the dialog to its preferred size, which replaces the 400 by
		// 100 set here.
		setSize(400, 100);
		pack();
        }

	public void show() {
		FrameView.autoPosition(this);

		// Reset on each opening, so a dialog hidden after an earlier attach accepts actions again.
		m_actionStarted = false;
		// Update fields
                programComboBox.setText(GlobalState.getInstance().getString("AttachFile"));
		// The pid field always starts empty, while the program field shows the last image that was
		// attached successfully.
		processComboBox.setText("");
		
		// Taken after the fields are filled, so Cancel brings back exactly these values.
		rememberInitialState();
		super.show();
	}

	/*
	** CANCEL ACTION -- if the box is open, just get rid of it.
	*/	
	void  CancelButton_Action(ActionEvent event) {

            // Set before anything else, so action events that arrive while the dialog closes are
            // ignored.
            m_actionStarted = true;
            Useage.getInstance().clearInUse( Useage.ATTACH_DIALOG );

	    resetInitialState();
            setVisible(false);
	}

	/*
	** OVERRIDE AN ABSTRACT CLASS ON THE AVAILABLE OPTIONS FOR RUNNING
	**
	** rememberInitialState() / resetInitialState()
	** Store and recall panel state that is relevant for this subclass.
	*/
	protected void rememberInitialState() {
		super.rememberInitialState();
		m_progInit = programComboBox.getText();
	}
	protected void resetInitialState() {
		// The superclass gets the current program text before it is replaced with the value saved
		// at show().
		super.resetInitialState(programComboBox.getText());
		programComboBox.setText(m_progInit);
	}

	// DOTS ACTION - go to the file selector
	void  programDotsButton_Action(ActionEvent event) {
		VTUnixDirectoryDialog dialog = m_cp.getProgramFileDialog();
		FrameView.autoPosition(dialog, this);
		String fileChosen = dialog.displayDialog("Program to Attach",  programComboBox.getText().trim(), "*");
		// A null result from the file selector leaves the program field unchanged.
		if (fileChosen != null){
			programComboBox.setText(fileChosen);
		}
	}

	// ATTACH ACTION 
	void  attachButton_Action(ActionEvent event) {
		m_actionStarted = true;
		String image = setProgram();
		if (image == null) {
			m_actionStarted = false;
			return;
		}
		Useage.getInstance().clearInUse( Useage.ATTACH_DIALOG );

		// Set NUMA options when more than one RAD is present
		if (m_eventDB.ProcessGetNUMARads() >= 2)
			m_eventDB.ProcessSetNUMAOptions(2);

		// Check PID
		int pid = getPid();
		// getPid returns -1 both for an empty field and for text such as "12a". The dialog then
		// stays open with a message, and the flag is cleared so the user can fix the value.
		if (pid == -1) {
			MessageHandler.getInstance().handleMessage(this,
					new Message(0, "InvalidPid",
							processComboBox.getText()));
			m_actionStarted = false;
			return;
		}
		
		// Profiling options
		if (profileCheckbox.getState()) {
		    // The flag is set true before ProfileEnable is called and set back to false if that
		    // call throws BadValueException.
		    GlobalState.getInstance().set("ProfileEnabled", true);
		    try {
			ProgramModel.getInstance().getEventDB().ProfileEnable("All",
			    65535);
		    } catch (BadValueException bve) {
			MessageHandler.getInstance().handleMessage(this,
				new Message(0), bve);
			GlobalState.getInstance().set("ProfileEnabled", false);
		    }
		} else {
		    GlobalState.getInstance().set("ProfileEnabled", false);
		}

		// Start from PID
		try {
			m_pm.runProgram(this, image, null, null, pid);

			// If here, attach has succeeded, remember attach program
			GlobalState.getInstance().set("AttachFile", image);
			// Saving the image and the combo state happens only after runProgram returns, so a
			// failed attach does not replace the remembered program.
			programComboBox.saveState();
		} catch (NYIException snapShot) {
		    // NYIException is handled as a partial success. The image is remembered, the control
		    // panel is put into the attached state with its summary shown, and attachProgram is
		    // skipped.
		    GlobalState.getInstance().set("AttachFile", image);
		    programComboBox.saveState();
		    MessageHandler.getInstance().handleMessage(this,
			new Message(1, "SnapShot"),
			snapShot);
	
		    m_actionStarted = false;
            	    setVisible(false);
		    ControlPanel.getInstance().gatherSystemInfo();
		    ControlPanel.getInstance().setState(ControlPanel.STATE_ATTACHED);
		    ControlPanel.getInstance().Summary_Action(null);
		    ControlPanel.getInstance().updateSummaryView();
		    ProgramModel.getInstance().setProgramFile(image);

		    return;
		} catch (VTException e){
			// Any other VTException leaves the dialog open with "AttachFile" unchanged, ready for
			// another try.
			MessageHandler.getInstance().handleMessage(this,
					new Message(0, "NoAttach"), e);
			m_actionStarted = false;
			return;
		}
		// Reached only when runProgram returns normally.
		ControlPanel.getInstance().attachProgram();
            
                setVisible(false);
	}

	
	/*
	** User may have changed PID in dialog, so reattach keeping current image
	*/
	public void reAttach() {
	    
		// Unlike attachButton_Action, this path skips the NUMA and profiling setup and does not
		// check for a pid of -1. It also never sets m_actionStarted or updates "AttachFile".
		String image = setProgram();
		if (image == null) {
			m_actionStarted = false;
			return;
		}
		int pid = getPid();
		// Start from PID
		try {
			m_pm.runProgram(this, image, null, null, pid);
		} catch (NYIException snapShot) {

		    m_actionStarted = false;
            	    setVisible(false);

		    // Same control panel updates as the NYIException branch of attachButton_Action, minus
		    // setProgramFile.
		    ControlPanel.getInstance().gatherSystemInfo();
		    ControlPanel.getInstance().setState(ControlPanel.STATE_ATTACHED);
		    ControlPanel.getInstance().Summary_Action(null);
		    ControlPanel.getInstance().updateSummaryView();
		    return;
		} catch (VTException e){
		    MessageHandler.getInstance().handleMessage(this,
				new Message(0, "NoAttach"), e);
		    m_actionStarted = false;
		    return;
		}
		ControlPanel.getInstance().attachProgram();
            
                setVisible(false);
	}

	/*
	** Returns the pid typed in the process field, -1 if it is empty or not a number.
	*/
	private int getPid() {
		// Trimming accepts surrounding spaces; for example " 1234 " yields 1234.
		String pidStr = processComboBox.getText().trim();
		if (pidStr.length() == 0)
			return -1;
		try{
			// parseInt accepts a leading sign, so "-5" passes through. Values beyond the int range
			// throw NumberFormatException and give -1.
			return (Integer.parseInt(pidStr));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	//the window closing event
        void  AttachDialog_WindowClosing(WindowEvent event)	{

		//switch this off as if the cancelButton was pressed
		CancelButton_Action(null);
        }

	void  EnterHit(ActionEvent event)  {
		attachButton_Action(event);
	}

	/*
	** Set up for attach - sets the image and returns the file name for attach
	*/
	public String setProgram() {
		// The trimmed field text is what becomes both the process image and the attach file name.
		String image = new String(programComboBox.getText().trim());
		try {
			m_eventDB.ProcessSetImage(image);
		} catch (VTException e) {
			// A ProcessSetImage failure is only logged, and the image is still returned, so the
			// attach goes ahead.
			Debug.out.println("Ignoring ProcessSetImage exception for attach: " + e);
		}
		return image;
	}
}
