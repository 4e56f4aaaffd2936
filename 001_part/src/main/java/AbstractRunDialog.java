/*
 * Base for modal dialogs that choose a program or log before a run and share an Expert options
 * panel of Rules, Statistics and Options buttons. Subclasses implement setProgram().
 * setProgram(String) loads a named program image into the event database and reports failures
 * through MessageHandler. Rules and Options first require setProgram() to succeed, then raise
 * m_resetProgramOnCancel. rememberInitialState captures the control panel's run type and files, so
 * that resetInitialState can load the previous image back if the user cancels.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.NotSuppException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

abstract class AbstractRunDialog extends Dialog
{
    /*
    ** Constructors
    */
    AbstractRunDialog ( Frame frame )
    {
	// Modal. The owning frame must be a ControlPanel; any other Frame fails this cast with a
	// ClassCastException.
	super(frame, true);
	m_cp = (ControlPanel) frame;
	
	//
	// Expert Options Panel
	//
	expertPanel = new VTBorderPanel("Expert options");
	GridBagLayout   ex_gbl = new GridBagLayout();
	expertPanel.setLayout(ex_gbl);
    
	ruleButton = new Button("Rules...");
	statisticsButton = new Button("Statistics...");
	optionsButton = new Button("Options...");
    
	expertButtonPanel = new ButtonPanel (50, ruleButton, 
					     statisticsButton,
					     optionsButton);

	GridBagConstraints ex_gbc = new GridBagConstraints();    
	ex_gbc.gridx = 0;
	// The button row goes in grid row 3, with 5 pixels of space above it.
	ex_gbc.gridy = 3;
	ex_gbc.insets = new Insets(5, 0, 0, 0);
	((GridBagLayout)expertPanel.getLayout()).setConstraints(expertButtonPanel,
								ex_gbc);
	expertPanel.add(expertButtonPanel);
    
	//
	// Action listeners
	//
	SymAction lSymAction = new SymAction();
	ruleButton.addActionListener(lSymAction);
	statisticsButton.addActionListener(lSymAction);
	optionsButton.addActionListener(lSymAction);
    }

    public abstract String setProgram();
    
    public String getLogfileName()
    {
	// Null when no subclass has created the log combo box. Otherwise it returns the text with
	// surrounding blanks removed.
	if( logComboBox == null )
	    return null;
	
	return logComboBox.getText().trim();
    }
    
    public String setProgram(String fileName)
    {
	// An empty name shows NoProg and returns null without loading anything. A null fileName throws
	// here.
	if (fileName.length() == 0) {
	    MessageHandler.getInstance().handleMessage(this,
						       new Message(0,
								   "NoProg"));
	    return null;
	}
	try {
	    m_eventDB.ProcessSetImage(fileName);	
	}
	catch (NoSymbolException e) {
	    Debug.out.println ("NoSymbolException");
	    // A missing symbol table is not fatal. If handleMessageCancel returns true the load is
	    // abandoned with null. Otherwise control leaves the catch and fileName is returned as if
	    // loading succeeded.
	    if ( MessageHandler.getInstance().handleMessageCancel(
			    this, new Message(2),e,	 true) ) {
		return null;
	    }				  
	}
	catch (VTException e) {
	    // Any other VTException reports CannotRun with the file name and returns null.
	    MessageHandler.getInstance().handleMessage(
		    this,
		    new Message(0, "CannotRun", 
				fileName), e);
	    return null;
	}
	return fileName;

    }
    
    /**
     * Must run before a Rules or Options action, so that resetInitialState has the run type,
     * program and log file to restore.
     */
    protected void rememberInitialState()
    {
	m_controlPanelState = m_cp.getRunType();
	m_programFile = m_pm.getProgramFile();
	m_logFile = m_pm.getLogFile();
    }
    
    protected void resetInitialState(String currentProgram)
    {
	// The flag is cleared on every call, so each raise by ruleButton_Action or
	// optionsButton_Action yields at most one restore.
	boolean cancelled = m_resetProgramOnCancel;
	m_resetProgramOnCancel = false;
	if (!cancelled)   // don't do anything unless user cancelled
	    return;
	
	// STATE_NONE resets the database. In the replay and run states, the old log or program is
	// reloaded only if it differs from currentProgram, which must not be null. Load failures are
	// swallowed, which leaves the current image in place.
	switch (m_controlPanelState) {
	    case ControlPanel.STATE_NONE:
		m_eventDB.Reset(1);
		break;
	    case ControlPanel.STATE_REPLAYING:
		if (!currentProgram.equals(m_logFile)) {
		    try {
			m_eventDB.FileSetImage(m_logFile);
		    }
		    catch (VTException e) {
		    }
		}
		break;
	    case ControlPanel.STATE_RUN_PROGRAM:
		if (!currentProgram.equals(m_programFile)) {
		    try {
			m_eventDB.ProcessSetImage(m_programFile);
		    }
		    catch (NoSymbolException e) {
		    }
		    catch (NotSuppException e) {
		    }
		    catch (VTException e) {
		    }
		}
		break;
	    default:
		new Message(0, "InternalError",
			    "AbstractRunDialog.rememberInitialState",
			    "Unknown STATE_* value from Control Panel.");
		break;
	}
    }

    /*
    ** Fields
    */
    protected ProgramModel m_pm = ProgramModel.getInstance();
    /**
     * Field initializers run before the constructor body, so m_eventDB is already set when the
     * constructor and subclasses use it.
     */
    protected EventDB m_eventDB = m_pm.getEventDB();
    protected ControlPanel m_cp;
    
    //
    // Expert Options Panel
    //
    ButtonPanel expertButtonPanel;
    Button statisticsButton;
    Button optionsButton;
    Button ruleButton;
    VTBorderPanel expertPanel;
    VTComboBox logComboBox;
    
    int m_controlPanelState;
    String m_programFile;
    String m_logFile;
    boolean m_resetProgramOnCancel = false;
  
    /*
    ** Action Handlers
    */
    void ruleButton_Action(ActionEvent event)
    {
	// With no program loaded, the rules dialog stays closed and the cancel flag is left unchanged.
	if (setProgram() == null)
	    return;
	
	m_resetProgramOnCancel = true;
	RuleSetupDialog.getInstance().show();
    }

    void optionsButton_Action(ActionEvent event)
    {
	if (setProgram() == null)
	    return;
	
	m_resetProgramOnCancel = true;
	m_cp.miOptions_Action(event);
    }


    class SymAction implements ActionListener 
    {
	public void actionPerformed(ActionEvent event) {
	    Object object = event.getSource();

	    // Statistics goes straight to the control panel, without calling setProgram and without
	    // raising the cancel flag.
	    if (object == ruleButton)
		ruleButton_Action(event);
	    else if (object == statisticsButton)
		m_cp.statMenu_Action(event);
	    else if (object == optionsButton)
		optionsButton_Action(event);
	} 
    }
    
    public void addNotify()
    {
	// Record the size of the window prior to calling parents addNotify.
	Dimension d = getSize();

	// The size is saved first because the insets are known only after the peer exists. The saved
	// size then grows by the insets, and each child shifts by the left and top inset, once per
	// dialog as guarded by fComponentsAdjusted.
	super.addNotify();

	if (fComponentsAdjusted)
	    return;

	// Adjust components according to the insets
	setSize(getInsets().left + getInsets().right + d.width, 
		getInsets().top + getInsets().bottom + d.height);
	Component components[] = getComponents();
	for (int i=0; i < components.length; i++)
	{
	    Point p = components[i].getLocation();
	    p.translate(getInsets().left, getInsets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    // Used for addNotify check.
    boolean fComponentsAdjusted = false;
}
