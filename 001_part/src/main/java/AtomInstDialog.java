/*
 * Shows a dialog that asks whether to instrument the target program with Atom before running it
 * or, when alreadyInst is set, whether to reuse the existing instrumentation. The constructor
 * builds a GridBag layout and wires three listener classes. SymAction routes the OK, Cancel and
 * Help buttons, SymMouse makes the command field editable or read-only when a choice is clicked,
 * and SymWindow treats closing the window as Cancel. Callers open it through displayDialog, which
 * clears m_instDone. Only OKButton_Action sets that flag, and it then either runs the
 * instrumentation command through the shared EventDB or starts the program through ProgramModel
 * and ControlPanel.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import symantec.itools.awt.RadioButtonGroupPanel;
import symantec.itools.awt.WrappingLabel;

public class AtomInstDialog extends Dialog
{
    /**
     * Chooses the wording, the default choice, the help topic and which run path OK takes.
     */
    boolean	   m_alreadyInst;
    Dialog         m_runDialog;
    String	   m_image;
    String	   m_argv[];
    String	   m_envp[];
    /**
     * Result returned by displayDialog. On the instrument path it becomes true only after the
     * command succeeds; on the other path it becomes true before the run is attempted.
     */
    boolean	   m_instDone;

    /**
     * Closing the window from its frame goes through the same path as Cancel, so m_instDone stays
     * false.
     */
    static class SymWindow extends WindowAdapter
    {
	public void windowClosing(WindowEvent event)
	{
	    Object object = event.getSource();
	    if (object == owner) 
		owner.cancelButton_Action();
	}
	SymWindow(AtomInstDialog adaptee) 
	{
	    this.owner = adaptee;
	    owner = adaptee;
	}
	private AtomInstDialog owner;
    }

    /**
     * One listener is shared by all three buttons and dispatches on the identity of the event
     * source.
     */
    class SymAction implements java.awt.event.ActionListener
    {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == cancelButton)
		cancelButton_Action();
	    else if (object == OKButton) 
		OKButton_Action(event);
	    else if (object == helpButton) 
		helpButton_Action(event);
	}
    }

    WrappingLabel InstLabel;
    WrappingLabel wdLabel;
    RadioButtonGroupPanel radioButtonGroupPanel1;
    Checkbox DoNotInstRadioButton;
    Checkbox DoInstRadioButton;
    Label atomCommandLabel;
    Panel buttonPanel;
    Button OKButton;
    Button cancelButton;
    Button helpButton;
    VTComboBox atomCommandTextField;

    /**
     * The image, argv and envp are stored as given and later handed unchanged to instrumentation
     * or to the run.
     */
    public AtomInstDialog(Frame parent, Dialog runDialog, boolean modal, boolean alreadyInst, String InstrumentImageCommand, String image, String wd, String argv[], String envp[])
    {
	super(parent, modal);
	m_alreadyInst = alreadyInst;
	m_image = image;
	m_argv = argv;
	m_envp = envp;
	m_runDialog = runDialog;

	GridBagConstraints gbc;

	// Rows in the dialog's grid: 0 is the explanation, 1 is the two choices, 2 is the directory, 3
	// is the command label and field, and 4 is the buttons. The setBounds values only give the
	// starting positions that addNotify shifts; the GridBag layout recomputes positions when it
	// lays out the dialog.
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(495,261);
	InstLabel = new WrappingLabel();
	try { InstLabel.setText("One or more enabled rules or analysis options require Visual Threads to instrument your application with Atom, using the vti tool.");
	} catch (PropertyVetoException e) { }
	InstLabel.setBounds(10,10,475,32);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0D;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(10,10,0,10);
	((GridBagLayout)this.getLayout()).setConstraints(InstLabel, gbc);
	this.add(InstLabel);
	wdLabel = new WrappingLabel();
	try { wdLabel.setText("Directory: " + wd);
	} catch (PropertyVetoException e) { }
	wdLabel.setBounds(10,153,475,32);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0D;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	// The left inset of 60 indents the directory line beneath the choices it belongs to.
	gbc.insets = new Insets(0,60,10,10);
	((GridBagLayout)this.getLayout()).setConstraints(wdLabel, gbc);
	this.add(wdLabel);
	radioButtonGroupPanel1 = new RadioButtonGroupPanel();
	try { radioButtonGroupPanel1.setSelectedRadioButtonIndex(1);
	} catch (PropertyVetoException e) { }
	try { radioButtonGroupPanel1.setBevelStyle(3);
	} catch (PropertyVetoException e) { }
	try { radioButtonGroupPanel1.setIPadTop(0);
	} catch (PropertyVetoException e) { }
	radioButtonGroupPanel1.setLayout(new GridBagLayout());
	radioButtonGroupPanel1.setBounds(0,42,495,101);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.weighty = 1.0D;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.BOTH;
	((GridBagLayout)this.getLayout()).setConstraints(radioButtonGroupPanel1, gbc);
	this.add(radioButtonGroupPanel1);
	DoNotInstRadioButton = new Checkbox("Run the program without instrumenting for the above problem(s).");
	DoNotInstRadioButton.setBounds(51,24,384,23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 2;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(2,0,0,0);
	((GridBagLayout)radioButtonGroupPanel1.getLayout()).setConstraints(DoNotInstRadioButton, gbc);
	radioButtonGroupPanel1.add(DoNotInstRadioButton);
	DoInstRadioButton = new Checkbox("Instrument the program before running it.  Put the files in...");
	DoInstRadioButton.setBounds(51,47,337,23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.gridheight = 2;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	((GridBagLayout)radioButtonGroupPanel1.getLayout()).setConstraints(DoInstRadioButton, gbc);
	radioButtonGroupPanel1.add(DoInstRadioButton);
	// When the program is not yet instrumented, the default is to instrument, and the command
	// field stays editable.
	DoInstRadioButton.setState(true);
	atomCommandLabel = new Label("VTI Command");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0,10,0,0);
	((GridBagLayout)this.getLayout()).setConstraints(atomCommandLabel, gbc);
	this.add(atomCommandLabel);
	atomCommandTextField = new VTComboBox();
	atomCommandTextField.setBounds(164 + getInsets().left,111 + getInsets().top,331,23);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 3;
	gbc.weightx = 1.0D;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0,0,0,10);
	((GridBagLayout)this.getLayout()).setConstraints(atomCommandTextField, gbc);
	this.add(atomCommandTextField);
	buttonPanel = new Panel();
	
	// With rows fixed at 1, GridLayout derives the column count from the number of children, so
	// the three buttons sit side by side with 100-pixel gaps.
	buttonPanel.setLayout(new GridLayout(1,1,100,0));
	buttonPanel.setBounds(30,228,435,23);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.gridwidth = 2;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(20,30,10,30);
	((GridBagLayout)this.getLayout()).setConstraints(buttonPanel, gbc);
	this.add(buttonPanel);
	OKButton = new Button();
	OKButton.setActionCommand("button");
	OKButton.setLabel("OK");
	OKButton.setBounds(0,0,78,23);
	buttonPanel.add(OKButton);
	cancelButton = new Button();
	cancelButton.setActionCommand("button");
	cancelButton.setLabel("Cancel");
	cancelButton.setBounds(178,0,78,23);
	buttonPanel.add(cancelButton);
	helpButton = new Button();
	helpButton.setActionCommand("button");
	helpButton.setLabel("Help");
	helpButton.setBounds(356,0,78,23);
	buttonPanel.add(helpButton);

	setTitle("Atom Instrumentation Required");
	atomCommandTextField.setBackground(ColorDatabase.getInstance().getTextBackground());
	atomCommandTextField.setForeground(ColorDatabase.getInstance().getTextForeground());
	
	atomCommandTextField.setText(InstrumentImageCommand);
	// Here the default flips to reusing the current instrumentation, and the command field is
	// locked until the instrument choice is clicked.
	if (m_alreadyInst) {
	    try { InstLabel.setText("Visual Threads has already instrumented your program with Atom in order to test against certain enabled rules.");
	    DoNotInstRadioButton.setLabel("Use the current instrumentation.");
	    DoInstRadioButton.setLabel("Instrument the program again.  Put the files in...                      ");
	    DoNotInstRadioButton.setState(true);
	    atomCommandTextField.setEditable(false);
	    } catch (PropertyVetoException e) { }
	}

	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	cancelButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);
	SymMouse aSymMouse = new SymMouse(this);
	DoInstRadioButton.addMouseListener(aSymMouse);
	DoNotInstRadioButton.addMouseListener(aSymMouse);
	OKButton.addActionListener(lSymAction);
    }

    /**
     * For a modal dialog, setVisible blocks until cancelButton_Action hides it, so the returned
     * flag reflects what the user chose. A non-modal dialog returns the cleared value at once.
     */
    public boolean displayDialog()
    {
        m_instDone = false;
	FrameView.autoPosition(this, m_runDialog);
        setVisible(true);
	return m_instDone;
    }

    /**
     * OK reuses this method to close the dialog. It both hides and disposes, so the dialog is not
     * meant to be shown again.
     */
    void cancelButton_Action()
    {
	setVisible(false);
	dispose();
    }

    /**
     * The help topic is chosen by whether the program was already instrumented.
     */
    void helpButton_Action(ActionEvent event)
    {
	if (m_alreadyInst)
	    VTHelp.getInstance().display(147L);
	else
	    VTHelp.getInstance().display(566L);
    }

    void DoInstRadioButton_MouseClick(MouseEvent event)
    {
	atomCommandTextField.setEditable(true);
    }

    void DoNotInstRadioButton_MouseClick(MouseEvent event)
    {
	atomCommandTextField.setEditable(false);
    }

    /**
     * The instrument branch runs the command currently in the field through EventDB. The other
     * branch closes the dialog and runs the program directly, first telling EventDB to ignore
     * instrumentation when none had been done.
     */
    void OKButton_Action(ActionEvent event)
    {
	if (DoInstRadioButton.getState()) {
	    EventDB db = ProgramModel.getInstance().getEventDB();
	    String InstrumentImageCommand = atomCommandTextField.getText();

	    try {
		db.ProcessInstrumentImage(InstrumentImageCommand);

		m_instDone = true;
		cancelButton_Action();

	    } catch (VTException e) {
		// On failure the dialog stays open with m_instDone still false, so the user can edit the
		// command and press OK again. The return skips scheduling the results view.
		MessageHandler.getInstance().handleMessage(this, new Message(0, e), e);
		return;
	    }
	    // Reached only after the instrumentation command succeeded and the dialog was closed.
	    ControlPanel.getInstance().showAtomResultsLater(m_image, m_argv, m_envp, InstrumentImageCommand);
	} else {
	    // The flag is set and the dialog closed before the run is attempted, so displayDialog
	    // reports true even if the run then fails.
	    m_instDone = true;
	    cancelButton_Action();

	    if (m_alreadyInst) {
	        try {
		    ProgramModel.getInstance().runProgram(this, m_image, m_argv, m_envp, 0);
		    ControlPanel.getInstance().runProgram();
                } catch (VTException e) {
		    MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotRun", m_image), e);
                } 
            } else {
                try {
                    // This happens only when the program had not been instrumented, and it must
                    // precede runProgram.
                    ProgramModel.getInstance().getEventDB().ProcessIgnoreInstrumentedImage();
		    ProgramModel.getInstance().runProgram(this, m_image, m_argv, m_envp, 0);
		    ControlPanel.getInstance().runProgram();
                } catch (VTException e) {
		    MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotRun", m_image), e);
                }
            }
        }	
    }

    /**
     * Only mouse clicks on the two choices reach this listener, and each click sets whether the
     * command field can be edited.
     */
    static class SymMouse extends java.awt.event.MouseAdapter
    {
	public void mouseClicked(java.awt.event.MouseEvent event)
	{
	    Object object = event.getSource();
	    if (object == owner.DoInstRadioButton)
		owner.DoInstRadioButton_MouseClick(event);
	    else if (object == owner.DoNotInstRadioButton)
		owner.DoNotInstRadioButton_MouseClick(event);
	}
	SymMouse(AtomInstDialog adaptee)
	{
	    this.owner = adaptee;
	    owner = adaptee;
	}
	private AtomInstDialog owner;
    }

    /**
     * Grows the window by its insets and moves every child down and right by the same amount, once
     * the insets are known after the peer is created. Example: a 495x261 size with insets left 4,
     * right 4, top 23 and bottom 4 becomes 503x288, and a child at (10,10) moves to (14,33).
     */
    public void addNotify()
    {
	// Record the size of the window prior to calling parents addNotify.
	Dimension d = getSize();

	super.addNotify();

	// Later addNotify calls return here, so the size and positions are adjusted only once.
	if (fComponentsAdjusted)
		return;

	// Adjust components according to the insets
	setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
	{
		Point p = components[i].getLocation();
		p.translate(getInsets().left, getInsets().top);
		components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    // Used by addNotify
    boolean fComponentsAdjusted = false;
}
