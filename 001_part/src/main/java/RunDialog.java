/*
 * Builds the dialog where the user picks a program to analyze, its arguments, working directory,
 * environment variables and analysis options, and then starts the run through the event database.
 * The constructor lays out a program panel, an analysis panel, the rules panel and a button row,
 * binds the three combo boxes to global state keys, and wires listeners: Run, Cancel, both browse
 * buttons and Enter in any combo box go through SymAction into the *_Action methods. show() loads
 * the checkbox states and snapshots them so that CancelButton_Action can restore them.
 * runButton_Action checks the directory and program, splits the arguments, saves the choices to
 * global state and sets the process options. It then either opens the instrumentation dialog or
 * runs the program directly. The flags m_hideRunBox and m_actionStarted are shared by all handlers
 * and stop a second run or other button actions while one is in progress.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;
import jclass.bwt.JCCheckbox;
import jclass.bwt.JCCheckboxGroup;
import jclass.util.JCString;

public class RunDialog extends AbstractRunDialog {
  /**
   * Set to the most recently constructed dialog by the constructor; getInstance returns it, so it
   * is null until the first construction.
   */
  static RunDialog  m_instance;
  public static String  FILESEP;
  
  static {
    // Separator that setProgram uses to join the working directory and a relative program path:
    // "/" when the program model runs remotely, otherwise the local file separator, and empty on
    // VMS, where the directory text is joined straight to the file name.
    FILESEP = (ProgramModel.getInstance().runningRemotely()? "/": 
	String.valueOf(File.separatorChar));
    if (BasicUtils.isVMS())
	FILESEP = "";
  }

  /**
   * Text in front of the program path, up to and including the last space of the program field, as
   * split off by parseProgramField; "prun -n 4 a.out" leaves "prun -n 4 " here. runButton_Action
   * passes it to the event database only when it is non-empty, and programDotsButton_Action puts
   * it back in front of a browsed file.
   */
  private String m_launchCommand;
  String     m_atomCommand;          // full atom invocation command
  EventDB    m_eventDB;

  boolean    m_envDisplayed = false;
  /**
   * True while the dialog must not start a run. It starts true, and show() and runCurrentProgram
   * clear it. runButton_Action sets it on entry and clears it again on each early failure so the
   * user can retry. After the run it decides whether the dialog is hidden.
   */
  boolean    m_hideRunBox = true;
  /**
   * While true, SymAction ignores every action event, so Cancel, browse and Enter do nothing
   * during a run or while a cancel is under way.
   */
  boolean    m_actionStarted = false;
  /**
   * Set once in the constructor; it decides whether the NUMA checkbox is shown and whether NUMA
   * options are sent at run time.
   */
  boolean    m_numa = false;
  protected Image   m_downArrow = Util.getImage(38, this); // down twisty
  protected Image   m_upArrow   = Util.getImage(37, this); // up twisty
  
  private GlobalState      m_globalState  = GlobalState.getInstance();
  private Frame              m_parent;

  // only for restoring initial state
  String pmProgInit;
  /**
   * Snapshot values written by rememberInitialState and written back by resetInitialState when the
   * dialog is cancelled.
   */
  String progInit;
  String argsInit;
  String wdInit;
  boolean synchInit;
  boolean performanceInit;
  boolean standardInit;

  // Panels
  VTBorderPanel     programPanel;
  VTBorderPanel     analysisPanel;

  // Program
  Label                programLabel;
  VTComboBox           programComboBox;
  Button               programDotsButton;

  // Arguments
  Label                argsLabel;
  VTComboBox           argsComboBox;

  // Directory
  Label                wdLabel;
  VTComboBox           wdComboBox;
  Button               wdDotsButton;

  // Environment vars
  JCButton       envDownButton;
  JCButton       envUpButton;

  // Analysis type
  Label                  functionalLabel;
  JCCheckboxGroup        functionalRadioGroup;
  JCCheckbox             standardCheckbox;
  JCCheckbox             detailedCheckbox;
  JCCheckbox             performanceCheckbox;
  JCCheckbox             numaCheckbox;
  JCCheckbox             synchCheckbox;
  
  // Buttons
  ButtonPanel       buttonPanel;
  Button               runButton;
  Button               cancelButton;
  Button               helpButton;

  // Environment variables
  EnvVarPanel          envPanel;

  private VTUnixDirectoryDialog           m_filechooser;

  /**
   * Closing the window behaves exactly as pressing Cancel.
   */
  void RunDialog_WindowClosing(WindowEvent event) {
    CancelButton_Action(null);
  }

  /**
   * Reads the NUMA capability first, because it decides the analysis panel's row count. It then
   * builds every panel with grid bag constraints, binds the combo boxes to the global state keys
   * RunFile, RunArgs and RunWD, and fills them from the stored values.
   */
  public RunDialog(Frame parent) {
    super(parent); 
    m_parent = parent;
    m_instance = this;
    m_eventDB = ProgramModel.getEventDB();

    // m_numa becomes true when ProcessGetNUMARads returns 2 or more.
    if (m_eventDB.ProcessGetNUMARads() >= 2) {
      m_numa = true;
    }

    // One GridBagLayout instance is the layout of the dialog, programPanel and analysisPanel; it
    // stores constraints per component, so the three containers can share it.
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints c;

    setLayout(gb);

    // PROGRAM PANEL
    programPanel = new VTBorderPanel("Program to analyze");
    programPanel.setLayout(gb);
     
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 0.7;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(2, 0, 0, 0);
    ((GridBagLayout)getLayout()).setConstraints(programPanel, c);
    add(programPanel);
    
    int row;

    {
    // Vertical weights of the five program panel rows: program, arguments, directory, environment
    // button and environment table. They sum to 1.0, as 0.05*4 + 0.8 normally and as 0.34 + 0.33 +
    // 0.33 + 0 + 0 on VMS, where the environment rows get no extra space.
    double argsw=0.05, ddw=0.05, dblArrw=0.05, envPanelw=0.8;
    if(BasicUtils.isVMS()){
	argsw=0.33;
	ddw= 0.34;
	dblArrw=0.0;
	envPanelw=0.0;
    }
    // row starts at -1 so that the first row++ yields row 0.
    row = -1;
    
    // Program
    row++;
    programLabel = new Label("Program");
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 10, 0, 0);
    c.weighty=ddw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(programLabel, c);
    programPanel.add(programLabel);

    programComboBox = new VTComboBox();
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = row;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(3, 0, 0, 0);
    c.weighty=ddw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(programComboBox, c);
    programPanel.add(programComboBox);

    programDotsButton = new Button();
    programDotsButton.setLabel("...");
    c = new GridBagConstraints();
    // Column 2 is left empty, so the browse buttons sit in column 3 and the environment table
    // below spans four columns.
    c.gridx = 3;
    c.gridy = row;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 10, 0, 10);
    c.weighty=ddw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(programDotsButton, c);
    programPanel.add(programDotsButton);


    // Arguments
    row++;
    argsLabel = new Label("Arguments");
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 10, 0, 0);
    c.weighty=argsw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(argsLabel, c);
    programPanel.add(argsLabel);

    argsComboBox = new VTComboBox();
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = row;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(3, 0, 0, 0);
    c.weighty=argsw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(argsComboBox, c);
    programPanel.add(argsComboBox);

    // Working Directory

    row++;
    wdLabel = new Label("Directory");
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 10, 0, 0);
    c.weighty=argsw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(wdLabel, c);
    programPanel.add(wdLabel);

    wdComboBox = new VTComboBox();
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = row;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(3, 0, 0, 0);
    c.weighty=argsw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(wdComboBox, c);
    programPanel.add(wdComboBox);

    wdDotsButton = new Button();
    wdDotsButton.setLabel("...");
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = row;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 10, 0, 10);
    c.weighty=argsw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(wdDotsButton, c);
    programPanel.add(wdDotsButton);


    row++;
    envDownButton = new JCButton("Environment Variables", m_downArrow,
				 0);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(7, 10, 0, 0);
    c.weighty=dblArrw;
    ((GridBagLayout)programPanel.getLayout()).setConstraints(envDownButton, c);
    programPanel.add(envDownButton);
    // environment variables are not offered on VMS
    if(BasicUtils.isVMS())
	envDownButton.setVisible(false);
    
    // The up button reuses the down button's constraints, so both occupy the same cell; the toggle
    // handler shows only one of them at a time.
    envUpButton = new JCButton("Environment Variables", m_upArrow,
				 0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(envUpButton, c);
    programPanel.add(envUpButton);
    envUpButton.setVisible(false);
    
    row++;
    envPanel = new EnvVarPanel();
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.gridwidth = 4; 
    c.weighty=envPanelw;
    c.insets = new Insets(0, 10, 0, 10);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(envPanel, c);
    // The environment table starts hidden; only the toggle handler shows it, and that handler also
    // grows the dialog.
    envPanel.setVisible(false);
    programPanel.add(envPanel);
    envPanel.readProperties();
    }

    // ANALYSIS PANEL
    analysisPanel = new VTBorderPanel("Analysis");
    analysisPanel.setLayout(gb);
    
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 2;
    c.weighty = 0.2;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(5, 0, 0, 0);
    ((GridBagLayout)getLayout()).setConstraints(analysisPanel, c);
    add(analysisPanel);
    
    // Row count used for the analysis panel weights: the performance and synch rows are always
    // counted, the functional label and two radio rows only off VMS and Linux, and the NUMA row
    // only when it is shown.
    row = 2;
    // count the rows shown; functional analysis is left out on VMS and Linux
    if(!BasicUtils.isVMS()&&!BasicUtils.isLinux()) row +=3;
    if(m_numa && !(BasicUtils.isVMS()||BasicUtils.isLinux())) row +=1;
    // w is 1/row truncated to three decimals, and fw gives the last row the remainder so that the
    // weights sum to exactly 1.0. With six rows, 1/6 truncates to 0.166 and fw = 0.166 + (1 -
    // 0.996) = 0.170. With two rows (VMS or Linux), w and fw are both 0.5.
    double w = ((double)((int)((1.0/(double)row)*1000)))/1000.0;
    double fw= w+(1.0-(w*(double)row));
    
    // Functional analysis
    functionalLabel = new Label("Functional analysis");
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 10, 0, 0);
    c.weighty=w;
    // The functional label and both radio buttons are created on every platform, so the rest of
    // the code can read their states, but they are added to the panel only off VMS and Linux.
    if(!BasicUtils.isVMS()&&!BasicUtils.isLinux()){
	((GridBagLayout)analysisPanel.getLayout()).setConstraints(functionalLabel, c);
	analysisPanel.add(functionalLabel);
    }
    
    // Standard and Detailed share this group and act as radio buttons; show(), runCurrentProgram
    // and ruleButton_Action set them as a pair, one to 1 and the other to 0.
    functionalRadioGroup = new JCCheckboxGroup();
    // Standard
    standardCheckbox = new JCCheckbox("Standard (recommended first step)",
				      1, functionalRadioGroup);
    standardCheckbox.setIndicator(2);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 30, 0, 0);
    c.weighty=w;
if(!BasicUtils.isVMS()&&!BasicUtils.isLinux()){
    ((GridBagLayout)analysisPanel.getLayout()).setConstraints(standardCheckbox, c);
    analysisPanel.add(standardCheckbox);
}

    // Detailed
    JCString detailedText = new JCString("Detailed (");
    detailedText.add(Util.getImage(21));
    detailedText.add(" requires instrumentation)");
    detailedCheckbox = new JCCheckbox(detailedText, 0,
				      functionalRadioGroup);
    detailedCheckbox.setIndicator(2);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 2;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 30, 0, 0);
    c.weighty=w;

    if(!BasicUtils.isVMS()&&!BasicUtils.isLinux()){
	((GridBagLayout)analysisPanel.getLayout()).setConstraints(detailedCheckbox, c);
	analysisPanel.add(detailedCheckbox);
    }

    // Performance analysis
    performanceCheckbox = new JCCheckbox("Performance analysis");
    performanceCheckbox.setIndicator(1);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 3;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 10, 0, 0);
    c.weighty=w;
    ((GridBagLayout)analysisPanel.getLayout()).setConstraints(performanceCheckbox, c);
    analysisPanel.add(performanceCheckbox);

    // NUMA data locality analysis
    JCString numaText = new JCString("NUMA data locality analysis (");
    numaText.add(Util.getImage(21));
    numaText.add(" requires instrumentation)");
    // The NUMA checkbox is always added to the panel and hidden afterwards when m_numa is false or
    // the platform is VMS or Linux.
    numaCheckbox = new JCCheckbox(numaText);
    numaCheckbox.setIndicator(1);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 4;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 10, 0, 0);
    c.weighty=w;
    ((GridBagLayout)analysisPanel.getLayout()).setConstraints(numaCheckbox, c);
    analysisPanel.add(numaCheckbox);
    
    if (!m_numa || BasicUtils.isVMS() || BasicUtils.isLinux())
	numaCheckbox.setVisible(false);

    // Synchronization alarms
    synchCheckbox = new JCCheckbox("Synchronize analysis with program, to enable alarm debugging");
    synchCheckbox.setIndicator(1);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 5;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 10, 0, 0);
    // The synch row takes fw, the weight that absorbs the rounding left over from w.
    c.weighty=fw;
    ((GridBagLayout)analysisPanel.getLayout()).setConstraints(synchCheckbox, c);
    analysisPanel.add(synchCheckbox);
    
    // Rules panel
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 3;
    c.weighty = 0.1;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(5, 0, 0, 0);
    ((GridBagLayout)getLayout()).setConstraints(expertPanel, c);
    add(expertPanel);

    // BUTTONS
    runButton = new Button("Run");
    cancelButton = new Button("   Cancel    ");
    helpButton = new Button("Help");
    buttonPanel = new ButtonPanel(50, runButton, cancelButton, helpButton);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 4;
    c.gridwidth = 4;
    c.weighty = 0.0;
    c.insets = new Insets(0, 10, 0, 10);
    ((GridBagLayout)getLayout()).setConstraints(buttonPanel, c);
    add(buttonPanel);

    // A non-null remote host is shown in the title.
    String remote = ProgramModel.getInstance().getRemoteHost();
    if (remote != null)
      setTitle("Run Program  -- Remote Host: " + remote);
    else
      setTitle("Run Program");

    // EVENT HANDLING THINGS
    addWindowListener(new SymWindow(this));
    // A single SymAction instance serves the buttons and combo boxes and dispatches by event
    // source.
    SymAction lSymAction = new SymAction();
    cancelButton.addActionListener(lSymAction);
    programDotsButton.addActionListener(lSymAction);
    wdDotsButton.addActionListener(lSymAction);
    runButton.addActionListener(lSymAction);
    programComboBox.addActionListener(lSymAction);
    argsComboBox.addActionListener(lSymAction);
    wdComboBox.addActionListener(lSymAction);
    addComponentListener(new SymComponent(this));
    
    envDownButtonAction envButtonHandler = new envDownButtonAction();
    envDownButton.addActionListener(envButtonHandler);
    envUpButton.addActionListener(envButtonHandler);
    helpButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent ev) {
          VTHelp.getInstance().display(500L);
        }}
      );

    // Hook up VTComboBoxes
    programComboBox.setPropertyMgr("RunFile", m_globalState);
    argsComboBox.setPropertyMgr("RunArgs", m_globalState);
    wdComboBox.setPropertyMgr("RunWD", m_globalState);

    programComboBox.setText(m_globalState.getString("RunFile"));
    argsComboBox.setText(m_globalState.getString("RunArgs"));
    wdComboBox.setText(m_globalState.getString("RunWD"));
    // When no working directory was stored, the event database's current working directory is
    // shown instead.
    if (wdComboBox.getText() == null)
      wdComboBox.setText(m_eventDB.getWorkingDirectory());


    setSize(500, 300);
    pack();
  }

  public static RunDialog getInstance() {
    return m_instance;
  }

  /**
   * Each showing resets both flags so a run can start. It loads the synch and performance boxes
   * from global state and the Standard/Detailed choice from the rule dialog's default, and
   * refreshes the environment table. Only then does it take the snapshot, so Cancel restores these
   * freshly loaded values.
   */
  public void show() {
    FrameView.autoPosition(this);
    m_hideRunBox = false;
    m_actionStarted = false;
    // init analysis panel
    synchCheckbox.setState(m_globalState.getboolean("IsSynched")? 1: 0);
    performanceCheckbox.setState(m_globalState.getboolean("ProfileEnabled")? 1: 0);
    boolean r = RuleSetupDialog.getInstance().dataProtectRunDefault();
    detailedCheckbox.setState(r? 1: 0);
    standardCheckbox.setState(r? 0: 1);
    programComboBox.setSelected();
    envPanel.initializeTable();
    envPanel.readProperties();

    rememberInitialState();
    super.show();
  }

  /**
   * Copies the synch checkbox into global state before opening the options through m_cp, so the
   * options start from what the user ticked. The working directory is checked first: an unknown or
   * protected directory is reported and the options are not opened. Afterwards the synch checkbox
   * is read back from IsSynched, so it shows any change made there.
   */
  void optionsButton_Action(ActionEvent event) {
    // first sync menu with radiobox's setting
    m_globalState.set("IsSynched", synchCheckbox.getState() == 1);
    // An empty directory field falls back to the event database's current working directory.
    String wd = new String(wdComboBox.getText().trim());
    if (wd.length() == 0)
      wd = m_eventDB.getWorkingDirectory();
    try {
      m_eventDB.ProcessSetWorkingDir(wd);
    } catch(com.dec.vt.lib.FileNotFoundException e) {
      MessageHandler.getInstance().handleMessage(this, 
           new Message(0,"UnknownWD",wd),e);
      return;
    } catch( com.dec.vt.lib.SecurityException e) {
      MessageHandler.getInstance().handleMessage(this, 
           new Message(0,"ProtectedDir",wd),e); 
      return;
    }
    m_globalState.set("RunWD", wd);
    m_cp.miOptions_Action(event);

    synchCheckbox.setState(m_globalState.getboolean("IsSynched")? 1: 0);
  }

    // calls super's, then sets radio button
  void ruleButton_Action(ActionEvent event) {
    boolean r = (detailedCheckbox.getState() == 1);
    RuleSetupDialog.getInstance().enableUnguardedDataRule(r);
    RuleSetupDialog.getInstance().cacheDataProtectionState();
    super.ruleButton_Action(event);
    r = RuleSetupDialog.getInstance().unguardedDataIsOn();
    detailedCheckbox.setState(r? 1: 0);
    standardCheckbox.setState(r? 0: 1);
  }

    // reset everything back to when the dialog was shown
  void CancelButton_Action(ActionEvent event) {
    // Setting m_actionStarted first makes SymAction ignore further events while the dialog is
    // being reset and hidden.
    m_actionStarted = true;
    resetInitialState();
    // The event database's output file is closed on every cancel.
    m_eventDB.OutputFileClose();
    setVisible(false);
  }

  /**
   * Has to run after show() has loaded the checkbox states; the values saved here are what
   * resetInitialState writes back.
   */
  protected void rememberInitialState() {
    super.rememberInitialState();
    pmProgInit = m_pm.getProgramFile();
    progInit = programComboBox.getText();
    argsInit = argsComboBox.getText();
    wdInit = wdComboBox.getText();
    synchInit = synchCheckbox.getState()==1;
    performanceInit = performanceCheckbox.getState()==1;
    standardInit = standardCheckbox.getState()==1;
  }

  protected void resetInitialState() {
    // The superclass receives the program text as it is currently typed, so this call has to come
    // before the field is overwritten with progInit.
    super.resetInitialState(programComboBox.getText());
    programComboBox.setText(progInit);
    argsComboBox.setText(argsInit);
    wdComboBox.setText(wdInit);
    // RunWD in global state is reset as well, because optionsButton_Action may already have stored
    // a new directory there.
    m_globalState.set("RunWD", wdInit);
    synchCheckbox.setState(synchInit? 1: 0);
    performanceCheckbox.setState(performanceInit? 1:0);
    standardCheckbox.setState(standardInit? 1:0);
  }

  //////////   BUTTON CALLBACKS
  void programDotsButton_Action(ActionEvent event) {
      // m_cp supplies the program file dialog, which is limited here to executables.
      VTUnixDirectoryDialog  dialog = m_cp.getProgramFileDialog();
      dialog.setOnlyExecutables(true);
      FrameView.autoPosition(dialog, this); 
      // parseProgramField sets m_launchCommand, which is then put back in front of the chosen file.
      // An empty program field is not parsed, which would report an unknown program: the browser
      // starts in the working directory.
      m_launchCommand = "";
      String path = programComboBox.getText().trim().length() == 0 ? null : parseProgramField();
      if (path == null || path.length() == 0) {
	  path = wdComboBox.getText().trim();
      }
      String str = dialog.displayDialog("Program to Run", path, "*");
      if (str != null) {
	  // The launch command split off earlier is kept, so a field "prun -n 4 old" plus a chosen
	  // file F becomes "prun -n 4 F". The directory field is filled from the dialog's directory
	  // only when it was empty.
	  programComboBox.setText(m_launchCommand + str);
	if (wdComboBox.getText().length() == 0)
	  wdComboBox.setText(dialog.getDirectory());
      }
  }

  /**
   * The directory chooser is created on first use and reused after that; a null result leaves the
   * directory field as it was.
   */
  void wdDotsButton_Action(ActionEvent event) {
    if (m_filechooser == null)
      m_filechooser = new VTUnixDirectoryDialog("Directory",
         Util.getParentFrame(this), true,
         VTUnixDirectoryDialog.DIRS_ONLY);

    String str = m_filechooser.displayDialog(wdComboBox.getText(), "*");
    if (str != null)
	wdComboBox.setText(str);
  }

  /**
   * Starts a run without the Run button: it loads the same checkbox defaults as show() and clears
   * m_hideRunBox so that the guard in runButton_Action lets the run start. It returns that
   * method's result.
   */
  boolean runCurrentProgram() {
    synchCheckbox.setState(m_globalState.getboolean("IsSynched")? 1: 0);
    boolean r = RuleSetupDialog.getInstance().dataProtectRunDefault();
    detailedCheckbox.setState(r? 1: 0);
    standardCheckbox.setState(r? 0: 1);
    m_hideRunBox = false;
    return runButton_Action(null);
  }

  /**
   * Returns true when the run was started or handed to the instrumentation dialog, and false on
   * any early failure; each failure path resets both flags so the dialog stays open and usable.
   * The program is resolved before the argument and global state writes, so a bad program leaves
   * RunFile and RunArgs untouched.
   */
  boolean runButton_Action(ActionEvent event) {
    // Uncommitted or invalid environment edits stop the run before any flag changes.
    if( !envPanel.commitEdits() ) return false;

    // Guards against a second run; only show() and runCurrentProgram re-arm it.
    if (m_hideRunBox)
	return false;
    m_hideRunBox = true;
    
    m_actionStarted = true;
    m_atomCommand = "";
    boolean result = true;

    // An empty directory field uses the event database's current directory; an unknown or
    // protected directory is reported and the run is abandoned.
    String wd = new String(wdComboBox.getText().trim());
    wdComboBox.saveState();
    if (wd.length() == 0)
      wd = m_eventDB.getWorkingDirectory();
    try {
      m_eventDB.ProcessSetWorkingDir(wd);
    } catch( com.dec.vt.lib.FileNotFoundException e) {
      MessageHandler.getInstance().handleMessage(this, 
           new Message(0,"UnknownWD",wd),e);
      m_actionStarted = false;
      m_hideRunBox = false;
      return false;
    } catch( com.dec.vt.lib.SecurityException e) {
      MessageHandler.getInstance().handleMessage(this, 
           new Message(0,"ProtectedDir",wd),e); 
      m_actionStarted = false;
      m_hideRunBox = false;
      return false;
    }

    // setProgram reports its own problem before returning null, so only the flags need resetting
    // here.
    String program = setProgram();
    if (program == null) {
      m_actionStarted = false;
      m_hideRunBox = false;
      return false;
    }
    programComboBox.saveState();

    // tokenize the arguments field, keeping quoted strings together
    int noq=0;
    int sq=1;
    int dq=2;
    int sqi=39;
    int dqi=34;
    int quote=noq;
    String q=null;	//concatenated string enclosed by quotes.
    String argsText = new String(argsComboBox.getText());
    argsComboBox.saveState();
    StringTokenizer st = new StringTokenizer(argsText);
    // One slot more than the token count; entries after the last filled one stay null.
    String[] args = new String[st.countTokens() + 1];
    int cnt=0;
    while (st.hasMoreTokens()) {
      String tempStr=st.nextToken();
      if(quote==noq){
	  if(tempStr.charAt(0)==dqi){
	      quote=dq;
	      q="";
	  }else if(tempStr.charAt(0)==sqi){
	      quote=sq;
	      q="";
	  }
      }
      if(quote==noq){
	  args[cnt++]=tempStr;
	  continue;
      }
      if(quote==dq){
	  if(tempStr.charAt(tempStr.length()-1)==dqi){
	      quote=noq;
	      args[cnt++]=q.concat(tempStr);
	      q="";
	      continue;
	  }
      }else if(quote==sq){
	  if(tempStr.charAt(tempStr.length()-1)==sqi){
	      quote=noq;
	      args[cnt++]=q.concat(tempStr);
	      q="";
	      continue;
	  }
      }
      // Inside an open quote, a token that does not close it is appended with a trailing space.
      q=q+tempStr+" ";
    }
    // A quote left open keeps the words after it as one argument.
    if(quote!=noq)
      args[cnt++]=q.trim();
   
    // When the program differs from the last run, the pinned views are shut down before RunFile is
    // updated.
    if (!programComboBox.getText().equals(m_globalState.getString("RunFile"))) {
      ViewHandler.getInstance().shutdownPinned();
    }
    m_globalState.set("RunFile", programComboBox.getText());
    m_globalState.set("RunArgs", argsText);
    m_globalState.set("RunWD", wd);

    envPanel.writeProperties();

    // A failed profile enable is reported and ProfileEnabled is stored as false, but the run still
    // continues.
    if (performanceCheckbox.getState() == 1) {
      m_globalState.set("ProfileEnabled", true);
      try {
        ProgramModel.getInstance().getEventDB().ProfileEnable("All",
           65535);
      } catch (BadValueException exc) {
        MessageHandler.getInstance().handleMessage(this,
                     new Message(0), exc);
        m_globalState.set("ProfileEnabled", false);
      }
    } else {
      m_globalState.set("ProfileEnabled", false);
    }

    // The Detailed radio button decides whether the unguarded data rule is on for this run.
    RuleSetupDialog.getInstance().enableUnguardedDataRule(detailedCheckbox.getState()==1);
    RuleSetupDialog.getInstance().cacheDataProtectionState();

    // pass the main view's screen location, offset, to the process

    Point p = m_cp.getLocation();
    // A main view at (50, 40) puts the process window at (150, 140).
    int x = p.x + 100;
    int y = p.y + 100;
    m_eventDB.ProcessSetWindow (x,y);
    
    
    if (!(m_launchCommand.equals("")))
	m_eventDB.ProcessSetLaunchCommand(m_launchCommand);

    int i;
    // user variables followed by three fixed entries
    int nenvars = envPanel.getCount();
    String env[] = new String[nenvars+3];
    
    for (i=0; i<nenvars; i++) {
 	env[i] = envPanel.getVarAt(i);
    }

    String xaw = System.getProperty("XAPPLRESDIR");
    if(xaw==null) xaw = new String("");
    String jhome = System.getProperty("JAVA_HOME");
    if(jhome==null) jhome = new String("");
    String clspth = System.getProperty("CLIENT_CLASSPATH");
    if(clspth==null) clspth = new String("");

    //XAPPLRESDIR
    env[nenvars]=new String("XAPPLRESDIR=").concat(xaw);
    //JAVA_HOME
    env[nenvars+1]=new String("JAVA_HOME=").concat(jhome);
    //CLASSPATH, taken from CLIENT_CLASSPATH
    env[nenvars+2]=new String("CLASSPATH=").concat(clspth);
    
    // A failure to set synchronization is reported and IsSynched is left unchanged, yet the run
    // goes on.
    try {
      // enable synchronization events if requested
      m_eventDB.ProcessEnableSynchEvents(
          synchCheckbox.getState()==1? 65535: 0);
      m_globalState.set("IsSynched", synchCheckbox.getState()==1);
    }  catch (VTException exc) {
      MessageHandler.getInstance().handleMessage(this, 
        new Message(0,"NoOptions"),exc); 
      m_actionStarted = false;
    }

    // notify user of rule violations found
    i = 0;
    // validateRulesByTable returns the number of failing rules. When any rule fails, the user
    // picks one of the two options, and any answer other than index 0 ("Run Now") cancels the run
    // with both flags reset.
    int vr = RuleSetupDialog.getInstance().validateRulesByTable();
    if (vr != 0) {
      String msg;
      if (vr == 1)
        msg = "One rule fails validation against this program:";
      else
        msg = Integer.toString(vr) + " rules fail validation against this program:";
      String[] options = {"Run Now", "Cancel"};

      if (Util.showQuestionDialog(this, "Invalid Rules", Util.getImage(28),
          new String[] {msg, program, "Edit rules before running if you want to see violations."},
          options, 0, 99L) != 0) {
        m_actionStarted = false;
        m_hideRunBox = false;
        return false;
      }
    }

    // make sure the options dialog exists
    if (OptionsDialog.getInstance()==null)
	new OptionsDialog(this.m_parent);
    // The options dialog is created with the parent frame when getInstance returns null, before
    // loggingOptions is called on it.
    OptionsDialog.getInstance().loggingOptions(true);

    // make sure the log file is open
    if (RuleSetupDialog.getInstance().needLogFile()) {
      LogFile lf = LogFile.getInstance();
      LogDialog dlg = LogDialog.getInstance();
      int state = lf.getState();
      // OPEN_ON and OPEN_OFF count as an already open log. Otherwise the user is asked again until
      // getFilenameAndOpen returns nonzero.
      if (state != LogFile.OPEN_ON && state != LogFile.OPEN_OFF) {
        while (dlg.getFilenameAndOpen() == 0) {
          // keep asking until a log file is opened
          dlg.invalidate();
        }
      }      
      // disable logging of other events
      lf.setLogging(false);
    }

    // set NUMA options
    if (m_numa) {
      // The base option value is 2, and the bit value 1 is added when the NUMA checkbox is ticked,
      // so 2 or 3 is sent; nothing is sent when m_numa is false.
      int options = 2;
      if (numaCheckbox.getState() == 1) {
        options |= 1;
      }
      m_eventDB.ProcessSetNUMAOptions(options);
    }
    // instrument the main binary if needed
    try {
      // When instrumentation is needed, the previous atom command is reused if the binary is
      // already instrumented; otherwise the default one is fetched. AtomInstDialog then receives
      // the program, directory, arguments and environment, and its displayDialog result becomes
      // m_hideRunBox. Without instrumentation, the program model and m_cp start the run directly
      // under a wait cursor.
      if (m_eventDB.ProcessNeedsInstrumentation()) {
        boolean useprevious = false;
        if (m_eventDB.ProcessAlreadyInstrumented()) {
          m_atomCommand = m_eventDB.ProcessGetPreviousInstrumentation();
          useprevious = true;
        } else { // get default instrumentation options
          m_atomCommand = m_eventDB.ProcessGetDefaultInstrumentation();
        }
        m_hideRunBox = (new AtomInstDialog((Frame) getParent(),
             this, true, useprevious, m_atomCommand, program, wd,
             args, env)).displayDialog();
      } else {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ViewHandler.getInstance().setWaitCursor(true);
          m_pm.runProgram(this,program, args, env,0);
        m_cp.runProgram();
      }
    } catch (VTException exc) {
      // A VTException from either path is reported; the dialog stays visible and false is
      // returned.
      MessageHandler.getInstance().handleMessage(this,
                  new Message(0,"CannotRun",program),exc);
      m_hideRunBox = false;
      result = false;
    } finally {
      // The finally block restores both cursors and hides the dialog only when m_hideRunBox ended
      // up true.
      setCursor(Cursor.getDefaultCursor());
      ViewHandler.getInstance().setWaitCursor(false);
      if (m_hideRunBox)
        setVisible(false);
    }
    // m_actionStarted is cleared after a failed run as well, so the buttons work again.
    m_actionStarted = false;
    return result;
  }

  /**
   * Enter in a combo box acts as Run.
   */
  void EnterHit(ActionEvent event) {
    runButton_Action(event);
  }

  ////////// WINDOW CALLBACKS

  static class SymWindow extends WindowAdapter {
    private RunDialog runDialog;
        
    /**
     * Only closing events from the dialog it was built for are passed on.
     */
    public void windowClosing(WindowEvent event) {
      Object component = event.getSource();
      if (component == runDialog)
        runDialog.RunDialog_WindowClosing(event);
    }

    SymWindow(RunDialog runDialog) {
      this.runDialog = runDialog;
    }
  }

  /**
   * Toggles the environment table. Opening grows the dialog height by the table's layout height
   * and packs twice around doLayout so the table gets its full size. Closing first commits the
   * edits; if that fails, the flag is flipped back and the table stays open. Closing keeps the
   * current width, since pack alone would reset the dialog to its preferred width.
   */
  public class envDownButtonAction implements JCActionListener {
    public void actionPerformed(JCActionEvent event) {
	m_envDisplayed = !m_envDisplayed;
	if(m_envDisplayed){
	    envPanel.setVisible(true);
	    envUpButton.setVisible(true);
	    envDownButton.setVisible(false);
	    setSize(new Dimension(getSize().width,getSize().height+envPanel.getLayoutHeight()));
	    programPanel.invalidate();
	    envPanel.invalidate();
	    pack();
	    envPanel.doLayout();
	    envPanel.invalidate();
	    programPanel.invalidate();
	    pack();
	}else{
	    if( !envPanel.commitEdits() ){
		m_envDisplayed = !m_envDisplayed;
		return;
	    }
	    envPanel.setVisible(false);
	    envUpButton.setVisible(false);
	    envDownButton.setVisible(true);
	    programPanel.validate();
	    int width=getSize().width;
	    pack();
	    setSize(new Dimension(width,getSize().height));
	}
    }
  }
    
  class SymAction implements ActionListener {
    public void actionPerformed(ActionEvent event) {

      // Drops every event while a run or a cancel is in progress.
      if( m_actionStarted ) return;

      Object object = event.getSource();
      // Enter in any of the three combo boxes goes to EnterHit, which runs the program just as the
      // Run button does.
      if (object == cancelButton)
        CancelButton_Action(event);
      else if (object == programDotsButton)
        programDotsButton_Action(event);
      else if (object == wdDotsButton)
        wdDotsButton_Action(event);
      else if (object == runButton)
        runButton_Action(event);
      else if (object == programComboBox) 
        EnterHit(event);
      else if (object == argsComboBox )
	EnterHit(event);
      else if (object == wdComboBox) 
        EnterHit(event);
    }
  }
  
  /**
   * Focus goes to the program field each time the dialog is shown.
   */
  void RunDialog_ComponentShown(ComponentEvent event) {
    programComboBox.requestFocus();
  }

  static class SymComponent extends ComponentAdapter {
    private RunDialog runDialog;

    public void componentShown(ComponentEvent event) {
      Object component = event.getSource();
      if (component == runDialog)
        runDialog.RunDialog_ComponentShown(event);
    }

    SymComponent(RunDialog runDialog) {
      this.runDialog = runDialog;
    }
  }

  /**
   * Returns the part of the program field after its last space and stores everything before it,
   * trailing space included, in m_launchCommand. That field is cleared first, so a program field
   * without a space leaves it empty: "a.out" gives "a.out" and an empty command, while "prun -n 4
   * a.out" gives "a.out" and "prun -n 4 ". An empty field is reported as an unknown program and
   * null is returned.
   */
  public String parseProgramField() {
    String path = new String(programComboBox.getText().trim());
    m_launchCommand = "";
    if (path == null || path.length() == 0) {
      MessageHandler.getInstance().handleMessage(this,
                 new Message(0,"UnknownProg",path));
      return null;
    }
    // anything before the last space is the launch command
    int idx = path.lastIndexOf(' ');
    if (idx > 0) {
      m_launchCommand = path.substring(0, idx+1);
      path = path.substring(idx+1);
    }
    return path;
  }

  /**
   * Splits off the launch command and lets the event database translate the path, reporting an
   * untranslatable path and returning null. A relative result that does not start with '~' is
   * prefixed with the directory field and FILESEP, so directory /home/u and program a.out hand
   * "/home/u/a.out" to the superclass. On VMS, FILESEP is empty and the two parts are joined
   * directly.
   */
  public String setProgram() {
    String path = parseProgramField();
    if (path == null)
      return null;
    try {
      path = m_eventDB.TranslatePath(path, true);
    } catch(com.dec.vt.lib.FileNotFoundException e) {
      MessageHandler.getInstance().handleMessage(this,
          new Message(0,"UnknownProg",path),e);
      return null;
    }
    File f = new File(path);
    if (!f.isAbsolute() && f.toString().charAt(0) != '~') {
      String wd = new String(wdComboBox.getText().trim());
      // An empty directory field leaves a relative path as it was translated.
      if (wd.length() > 0) {
        ProgramModel.getInstance().getRemoteHost();
        path = wd + FILESEP + path;
      }
    }
    return super.setProgram(path);
  }
}
