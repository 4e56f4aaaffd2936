/*
 * Builds and drives the main window of the analysis tool: a single frame showing run state, event
 * count, elapsed time and a running graph, with play, pause, stop and fast-forward buttons, a
 * speed slider, and menus that open the other dialogs and views. Button and menu clicks, other
 * than graph-interval choices, go through one dispatcher that ignores input until finishInit has
 * run, and most actions end in calls on the shared ProgramModel and its EventDB. updateNow takes
 * each event and its status bits and turns them into state changes, alarms, logging switches and
 * graph updates. setState is the only place m_state is assigned, and it maps that value onto label
 * text and which controls are enabled. Statistic monitoring settings are kept in parallel arrays
 * indexed by statistic and mirrored into GlobalState.
 */
import com.dec.vt.lib.AckFailException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.CheckboxMenuItem;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import jclass.bwt.JCLabel;

///
/// Main UI
///
public class ControlPanel extends FrameView implements ViewInterface, VCRInterface
{
	/**
	 * Set at the end of the constructor and returned by getInstance; static helpers such as
	 * getFrame and analysisInProgress read through it, so they need a constructed panel.
	 */
	private static ControlPanel  m_instance;
	private GlobalState m_globalState;
	private jclass.bwt.JCLabel m_timeCounter;
	
	/**
	 * Placed in the frame's grid below the program panel; updateNow feeds it events, and the
	 * fast-forward methods switch its fast-forward display on and off.
	 */
	private RunningGraph        m_graph;
	/**
	 * Fetched from the program model in finishInit and null before that call, so methods that
	 * reach into it rely on finishInit having run first.
	 */
	private EventDB m_eventDB;
	/**
	 * Last event number seen, written by updateEventInfo and zeroed when the Attach dialog is
	 * opened.
	 */
	private long    m_numEvents;
	/**
	 * Copied from the summary read in gatherSystemInfo; debugMenu_Action shows an extra message
	 * before debugging whenever it is nonzero.
	 */
	private long m_systemFlags;
	/**
	 * Speed slider whose paint discards any exception from the superclass painting, so a failed
	 * repaint is dropped instead of leaving the AWT paint call with an exception.
	 */
	static class VTSpeedSlider extends symantec.itools.awt.HorizontalSlider
	{
	public void paint(Graphics g)
	{
		try
		{
			super.paint(g);
		}
		catch (Exception e)
		{
		}
	}
	VTSpeedSlider(ControlPanel parent)
	{
		controlPanel = parent;
	}
	private ControlPanel controlPanel;
}

/**
 * A class to handle running the sampling thread needed for NUMA
 */
public class SamplingThread implements Runnable {
	private EventDB m_eventDB;
	public SamplingThread(EventDB db) {
		m_eventDB = db;
	}
	
	/**
	 * Runs on the thread that updateNow starts on a topology change. If the sampling call throws,
	 * m_NUMASampling is cleared so a later topology-change update may start sampling again, and
	 * the error is reported against this panel.
	 */
	public void run() {
		try {
			m_eventDB.ProcessStartNUMASampling(0);
		} catch (Exception e) {
			m_NUMASampling = false;
			MessageHandler.getInstance().handleMessage(ControlPanel.this, new Message(0), e);
		}
	}
}

	/**
	 * Passes the close event on to ControlPanel_WindowClosing only when the closing window is the
	 * panel this adapter was built for.
	 */
	static class SymWindow extends WindowAdapter
	{
		private ControlPanel controlPanel;

		SymWindow(ControlPanel p)
		{
			controlPanel = p;
		}

		public void windowClosing(WindowEvent event)
		{
			if (event.getSource() == controlPanel)
				controlPanel.ControlPanel_WindowClosing(event);
		}
	}

	/**
	 * RAD count from gatherSystemInfo; -1 until system information has been read, and reset() puts
	 * it back to -1.
	 */
	private int m_rads = -1;
	/**
	 * Page size from gatherSystemInfo; 8192 is used until then and again after reset().
	 */
	private int m_pagesize = 8192;
	/**
	 * Used in updateNow to find the object an event refers to when a thread receives a new name.
	 */
	private VTDatabase m_vtb;
	private ProgramModel m_programModel;
	private VTHelp m_vtHelp;
	/**
	 * Alarm opened by the latest rule violation with the alarm bit set; terminateProgram and
	 * setStarted shut it down while it is set, and clearAlarmDialog forgets it.
	 */
	private AlarmDialog m_alarmDialog;
	/**
	 * Hidden frame used as owner for alarm, image-missing and error messages and returned by
	 * getFrame; it takes the same colors and font as the panel.
	 */
	private FrameView m_errorFrame;
	/**
	 * m_userTerminated is set by a user stop or terminate and cleared when a run, replay or attach
	 * starts; at end of run it decides whether the summary view opens and whether an attached run
	 * reads "Detached".
	 */
	private boolean m_userTerminated, m_disableQueryTerminate;
	/**
	 * Key of the GlobalState flag that lets the user skip the terminate confirmation; the same key
	 * is passed to the YesNoDialog.
	 */
	private static final String DISABLE_QUERY_TERM = "DisableQueryTerminate";
	private boolean m_disableQueryFF;
	/**
	 * Key of the GlobalState flag that lets the user skip the fast-forward confirmation, also
	 * passed to its YesNoDialog.
	 */
	private static final String DISABLE_QUERY_FF = "DisableQueryFastForward";

	// Set to true after init completes, so we know if menu callbacks should do anything
	private boolean m_initComplete = false;
	// Set once memory layout information has been received
	private static boolean m_memoryLayoutAvailable = false;
	/**
	 * These three, with m_image and its arguments, are stored by showAtomResultsLater and read by
	 * showAtomResultsNow after the Run dialog returns.
	 */
	String m_atomCommand;
	/**
	 * Cleared by miRun_Action and playButton_actionPerformed before the run dialog acts and
	 * checked after it, so results open only for the run started by that action.
	 */
	boolean m_showAtomResults = false;
	String m_image, m_argv[], m_envp[];
	
	/**
	 * Enabled bits per statistic, indexed like m_statisticNames; statGetEnabled passes on only the
	 * bits inside 0x1f80.
	 */
	int []m_statsEnabled;
	/**
	 * Default flags per statistic from the EventDB; bit 4 marks a statistic that is on by default
	 * and the bits inside 0x1f80 are its default types.
	 */
	long []m_statsDefaultFlags;
	/**
	 * Names from the EventDB; the index is shared with the two arrays above, and GlobalState keys
	 * are the name with spaces replaced by underscores.
	 */
	String []m_statisticNames;
	
	/**
	 * Current STATE_* value; assigned only inside setState.
	 */
	private int m_state;
	/**
	 * Set when an update carries vtState bit 0x400 and the graph switches to its fast-forward
	 * display; cleared when events arrive again, by ResetFFState and by reset.
	 */
	private boolean m_no_events;
	/**
	 * True from attachProgram until reset; changes the exit and stop confirmations and makes stop
	 * also detach.
	 */
	private boolean m_attachedRun;
	/**
	 * Trace log being written; its numeric getState value picks the action in updateNow when a
	 * rule turns tracing on or off, and setState shows its name while running.
	 */
	private LogFile m_logfile;
	/**
	 * The two texts swap on the trace-file row: reading while replaying, writing while running.
	 */
	private static final String m_readLabel = "Reading File:";
	private static final String m_writeLabel = "Writing File:";

	// Control Panel state info
	public static final int STATE_NONE             = 1;
	/**
	 * m_runType is saved as its number under "RunType" on exit and read back in the constructor,
	 * so changing a value changes how saved settings are read.
	 */
	public static final int STATE_REPLAYING        = 2;
	public static final int STATE_RUN_PROGRAM      = 3;
	public static final int STATE_PAUSED_REPLAY    = 7;
	public static final int STATE_PAUSED_RUN       = 4;
	public static final int STATE_EOF              = 5;
	public static final int STATE_TERMINATED       = 6;
	public static final int STATE_FORWARDING_RUN   = 8;
	public static final int STATE_ATTACHED		   = 9;

	/**
	 * True when the X system property exists; in this class it gates starting NUMA sampling in
	 * updateNow.
	 */
	public static boolean m_extensions = System.getProperty("X") != null;
	/**
	 * True when the MPI system property exists.
	 */
	public static boolean m_mpi = System.getProperty("MPI") != null;

	// Set to STATE_RUN_PROGRAM, STATE_REPLAYING or STATE_ATTACHED once a run starts
	private int m_runType       = STATE_NONE;
	// True while a loaded program or trace file has not been started yet
	private boolean     m_firstLoadReplay;
	private boolean     m_firstLoadRun;

	// true if we're quitting
	private boolean     m_isExiting;

	// true after FastForward button pressed, until FF ends or program terminated
	private boolean     m_fastForwarding;

	// true if fast forward functionality is enabled
	private boolean     m_fastForwardEnabled;

	// if this is set to false, then should not ask about images
	private boolean m_askAboutImages = true;

	/**
	 * Shared view registry; the constructor registers this panel, and setState asks it for the
	 * current event window so that window follows the panel's state.
	 */
	private ViewHandler m_viewHandler;

	/**
	 * Set up to show itself once this frame becomes visible.
	 */
	private TipOfTheDay m_TOTD;

	// Keep track of NUMA sampling
	private boolean m_NUMASampling = false;
	/**
	 * Set through setNUMASamplingEnabled; updateNow starts sampling on a topology change only when
	 * this and m_extensions are true and m_NUMASampling is false.
	 */
	private boolean m_NUMASamplingEnabled = false;

	// Dialogs/windows managed by control panel
	private RunDialog m_runDialog;
	/**
	 * These dialogs are built on first use and reused afterwards; the run and replay dialogs may
	 * also be built ahead of time by AutoLoader.
	 */
	private AttachDialog m_attachDialog;
	private ReplayDialog m_replayDialog;
	private VTUnixDirectoryDialog m_programFileDialog;
	private VTUnixDirectoryDialog m_logOpenFileDialog;
	private ObjectBrowser m_browser;
	private SummaryView m_summary;
	private CleanupDialog m_cleanupDialog;
	/**
	 * The reset methods set these views back to null so the next menu choice builds a new one;
	 * while null, updateNow and setState skip them.
	 */
	private ThreadStateGraph m_threadTransitionsGraph;
	private MemoryLayout m_memoryLayoutGraph;
	private CpuGraph m_cpuGraph;

	/**
	 * Single listener attached to every graph-interval menu item.
	 */
	private GraphSpeedListener m_listener;
	
	/**
	 * Each row pairs a menu label with the interval, as a decimal string, passed to the graph and
	 * program model; row order is the index getSelectedIndex returns, and "OFF" maps to 0.
	 */
	private final String [][]m_graphSpeeds = 
	{
		{"OFF","0"},{"0.01 sec", "10000"},{"0.1 sec", "100000"},{"1 sec","1000000"},{"10 sec","10000000"}};
	
	/**
	 * Label checked at startup and used when nothing is selected; it must equal one of the labels
	 * above exactly.
	 */
	private final String m_defaultSpeed = "1 sec";

	/**
	 * Makes the graph-interval checkbox items behave as one radio group: the previous item is
	 * unchecked, the chosen one checked, and the interval applied again.
	 */
	class GraphSpeedListener implements ItemListener {
		CheckboxMenuItem current;
		/**
		 * Finds the row by exact label comparison; -1 when nothing is selected or the label
		 * matches no row.
		 */
		public int getSelectedIndex()
		{
			if (current == null)
				return -1;
			
			for(int i = 0;i < m_graphSpeeds.length;i++)
			{
				if(current.getLabel().compareTo(m_graphSpeeds[i][0]) == 0)
					return i;
			}
			return -1;
		}
		/**
		 * Marks the startup item without calling updateGraphInterval, because the constructor runs
		 * this before m_programModel has been assigned.
		 */
		public void addDefault(CheckboxMenuItem menu)
		{
			current = menu;
			current.setState(true);	
		}
		/**
		 * Clicking the item that is already checked unchecks it and fires this too; since current
		 * is that same item it is checked again, so one item stays selected.
		 */
		public void itemStateChanged(ItemEvent e) {
			if(current != null)
				current.setState(false);
			current = (CheckboxMenuItem)e.getSource();
			current.setState(true);
			updateGraphInterval();
		}
		
	}
	//Form Members
	Panel      programPanel;
	Label      StateLabel;
	Label      State;
	Label      programLabel;
	Label      programNameLabel;
	Label      EventsLabel;
	JCLabel    Events;
	Label      logFileLabel;
	Label      logfileNameLabel;
	Label      timeLabel;
	Panel      buttonPanel;
	VTImageButton playButton;
	VTImageButton pauseButton;
	VTImageButton stopButton;
	VTImageButton ffButton;
	Panel      sliderPanel;
	Label      slowLabel;
	symantec.itools.awt.HorizontalSlider speedSlider;
	Label      fastLabel;
	Panel      timePanel;
	MenuBar    mainMenuBar;
	Menu       fileMenu;
	MenuItem   miRun;
	MenuItem   miAttach;
	MenuItem   miReplay;
	MenuItem   miTerminate;
	MenuItem   miDebug;
	MenuItem   miCleanup;
	MenuItem   miExit;
	Menu       View;
	MenuItem   objectBrowserMenu;
	MenuItem   miEventWindow;
	MenuItem   MonitorMenu;
	Menu       GraphIntervalMenu;
	MenuItem   summaryView;
	MenuItem   miThreadTransistions;
	MenuItem   miCPUGraph;
	Menu       setupMenu;
	MenuItem   miRuleSetup;
	MenuItem   miSourceDir;
	MenuItem   statMenu;
	MenuItem   miOptions;
	Menu       helpMenu;
	MenuItem   miIntro;
	MenuItem   miBasicTasks;
	MenuItem   miGettingStarted;
	MenuItem   miControlPanel;
	MenuItem   miGlossary;
	MenuItem   miTOTD;
	MenuItem   miAbout;

	/**
	 * ControlPanel constructor.
	 */
	public ControlPanel()
	{
		// Lays the frame out with one GridBagLayout: program panel at row 0, running graph at row
		// 2 and button panel at row 3, while the program panel has its own grid of state, program,
		// events and trace-file labels.
		super();
		m_vtHelp =  VTHelp.getInstance();
		m_errorFrame = new FrameView();
		setLayout(new GridBagLayout());
		setVisible(false);
		programPanel = new Panel();
		GridBagLayout programPanelLayout = new GridBagLayout();
		programPanel.setLayout(programPanelLayout);
		programPanel.setBounds(getInsets().left + 25, getInsets().top, 665, 46);
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(programPanel, gbc);
		add(programPanel);
		VTLine line1 = new VTLine();
		gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 5;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    programPanelLayout.setConstraints(line1, gbc);
		programPanel.add(line1);
		StateLabel = new Label("State:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 25, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(StateLabel, gbc);
		programPanel.add(StateLabel);
		State = new Label("");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(State, gbc);
		programPanel.add(State);
		programLabel = new Label("Program:");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(programLabel, gbc);
		programPanel.add(programLabel);
		programNameLabel = new Label();
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(programNameLabel, gbc);
		programPanel.add(programNameLabel);
		EventsLabel = new Label("Events:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 25, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(EventsLabel, gbc);
		programPanel.add(EventsLabel);
		Events = new JCLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 0.3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(Events, gbc);
		programPanel.add(Events);
		logFileLabel = new Label(m_readLabel);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(logFileLabel, gbc);
		programPanel.add(logFileLabel);
		logfileNameLabel = new Label();
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 5, 0, 0);
		((GridBagLayout) programPanel.getLayout()).setConstraints(logfileNameLabel, gbc);
		programPanel.add(logfileNameLabel);
		// The graph alone has vertical weight in the frame, so extra height from resizing goes to
		// it.
		m_graph = new RunningGraph();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 10, 0, 10);
		((GridBagLayout) getLayout()).setConstraints(m_graph, gbc);
		this.add(m_graph);
		buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 0));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 10, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
		this.add(buttonPanel);
		timePanel = new Panel();
		timePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
		buttonPanel.add(timePanel);
		timeLabel = new Label("Time:");
		timePanel.add(timeLabel);
		m_timeCounter = new jclass.bwt.JCLabel("0.00");
		m_timeCounter.setPreferredSize(90, 40);
		timePanel.add(m_timeCounter);
		{
			// FF, play, pause, & stop buttons
			Panel tmpPanel = new Panel();
			tmpPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
			// The FF button is created on every platform even when not added, since
			// setFastForwardEnabled, setState and the listener code use it unconditionally.
			ffButton = new VTImageButton();
			// The FF button is not shown on VMS or Linux
			if (!BasicUtils.isVMS() && ! BasicUtils.isLinux())
				tmpPanel.add(ffButton);
			playButton = new VTImageButton();
			tmpPanel.add(playButton);
			pauseButton = new VTImageButton();
			tmpPanel.add(pauseButton);
			stopButton = new VTImageButton();
			tmpPanel.add(stopButton);
			buttonPanel.add(tmpPanel);
			// Fast forward starts disabled; updateNow enables it once an image-name update arrives
			// while a program is running.
			setFastForwardEnabled(false);
		}
		sliderPanel = new Panel();
		sliderPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
		buttonPanel.add(sliderPanel);
		slowLabel = new Label("slow", Label.RIGHT);
		sliderPanel.add(slowLabel);
		// The slider starts at 5 here and is moved to 10 in finishInit when the model speed is
		// first set.
		speedSlider = new VTSpeedSlider(this);
		// A vetoed property change is ignored and the slider keeps its previous setting.
		try
		{
			speedSlider.setShowBorder(false);
		}
		catch(java.beans.PropertyVetoException e)
		{
		}
		try
		{
			speedSlider.setValue(5);
		}
		catch(java.beans.PropertyVetoException e)
		{
		}
		speedSlider.setBounds(40, 5, 87, 40);
		sliderPanel.add(speedSlider);
		fastLabel = new Label("fast");
		sliderPanel.add(fastLabel);
		setTitle("Visual Threads");
		mainMenuBar = new MenuBar();
		fileMenu = new Menu("File");
		miRun = new MenuItem("Run...");
		fileMenu.add(miRun);
		miAttach = new MenuItem("Attach...");
		// Attach and Cleanup are offered only off VMS and Linux and Debug everywhere but VMS; the
		// items are still created and given listeners on every platform.
		if (! BasicUtils.isVMS() && ! BasicUtils.isLinux())
			fileMenu.add(miAttach);
		miReplay = new MenuItem("Play Trace File...");
		fileMenu.add(miReplay);
		fileMenu.addSeparator();
		miTerminate = new MenuItem("Terminate Program");
		fileMenu.add(miTerminate);
		miDebug = new MenuItem("Debug Program");
		if (! BasicUtils.isVMS())
			fileMenu.add(miDebug);
		fileMenu.addSeparator();
		miCleanup = new MenuItem("Cleanup Files...");
		if (! BasicUtils.isVMS() && ! BasicUtils.isLinux())
			fileMenu.add(miCleanup);
		miExit = new MenuItem("Exit");
		fileMenu.add(miExit);
		mainMenuBar.add(fileMenu);
		View = new Menu("View");
		objectBrowserMenu = new MenuItem("Object Browser");
		View.add(objectBrowserMenu);
		miEventWindow = new MenuItem("Events");
		View.add(miEventWindow);
		MonitorMenu = new MenuItem("Monitor");
		View.add(MonitorMenu);
		// On Linux miCPUGraph stays null, so the listener registration below repeats the same
		// platform check.
		if (BasicUtils.isLinux()) {
			// No CPU graph on Linux
			resetCpuGraphLayout();
		} else {
			miCPUGraph = new MenuItem("CPU Utilization");
			miCPUGraph.setFont(Util.getDefaultFont());
			View.add(miCPUGraph);
		}
		miThreadTransistions = new MenuItem("Thread Transitions");
		View.add(miThreadTransistions);
		miThreadTransistions.setFont(Util.getDefaultFont());
		GraphIntervalMenu = new Menu("Graph Interval");
		View.add(GraphIntervalMenu);
		m_listener = new GraphSpeedListener();
		// One checkbox item per m_graphSpeeds row, with the row whose label equals m_defaultSpeed
		// checked.
		for(int i = 0;i < m_graphSpeeds.length;i++)
		{
			CheckboxMenuItem cmi = new CheckboxMenuItem(m_graphSpeeds[i][0]);
			cmi.setFont(Util.getDefaultFont());
			cmi.addItemListener(m_listener);
			GraphIntervalMenu.add(cmi);
			if(m_graphSpeeds[i][0].compareTo(m_defaultSpeed) == 0)
			{
				m_listener.addDefault(cmi);	
			}
		}
		summaryView = new MenuItem("Summary");
		View.add(summaryView);
		mainMenuBar.add(View);
		setupMenu = new Menu("Setup");
		miRuleSetup = new MenuItem("Rules...");
		setupMenu.add(miRuleSetup);
		miSourceDir = new MenuItem("Source Directories...");
		setupMenu.add(miSourceDir);
		statMenu = new MenuItem("Statistics...");
		setupMenu.add(statMenu);
		miOptions = new MenuItem("Options...");
		setupMenu.add(miOptions);
		mainMenuBar.add(setupMenu);
		helpMenu = new Menu("Help");
		mainMenuBar.setHelpMenu(helpMenu);
		miIntro = new MenuItem("Contents, Index, and Find");
		helpMenu.add(miIntro);
		miGettingStarted = new MenuItem("Getting Started");
		helpMenu.add(miGettingStarted);
		miControlPanel = new MenuItem("On Main Window");
		helpMenu.add(miControlPanel);
		miBasicTasks = new MenuItem("Basic Tasks");
		helpMenu.add(miBasicTasks);
		miGlossary = new MenuItem("Glossary and Concepts");
		helpMenu.add(miGlossary);
		miTOTD = new MenuItem("Tip of the Day");
		helpMenu.add(miTOTD);
		miAbout = new MenuItem("About Visual Threads");
		helpMenu.add(miAbout);
		mainMenuBar.add(helpMenu);
		setMenuBar(mainMenuBar);
		// The menu items, the transport buttons and the slider share one SymAction, which picks
		// the handler by event source.
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		miAbout.addActionListener(lSymAction);
		miBasicTasks.addActionListener(lSymAction);
		miGettingStarted.addActionListener(lSymAction);
		miControlPanel.addActionListener(lSymAction);
		miGlossary.addActionListener(lSymAction);
		miTOTD.addActionListener(lSymAction);
		miIntro.addActionListener(lSymAction);
		miCleanup.addActionListener(lSymAction);
		miExit.addActionListener(lSymAction);
		miRun.addActionListener(lSymAction);
		miAttach.addActionListener(lSymAction);
		miReplay.addActionListener(lSymAction);
		miRuleSetup.addActionListener(lSymAction);
		miEventWindow.addActionListener(lSymAction);
		playButton.addActionListener(lSymAction);
		pauseButton.addActionListener(lSymAction);
		stopButton.addActionListener(lSymAction);
		ffButton.addActionListener(lSymAction);
		speedSlider.addActionListener(lSymAction);
		new SymItem();
		miOptions.addActionListener(lSymAction);
		miSourceDir.addActionListener(lSymAction);
		objectBrowserMenu.addActionListener(lSymAction);
		MonitorMenu.addActionListener(lSymAction);
		summaryView.addActionListener(lSymAction);
		if (! BasicUtils.isLinux())
			miCPUGraph.addActionListener(lSymAction);
		miThreadTransistions.addActionListener(lSymAction);
		miTerminate.addActionListener(lSymAction);
		miDebug.addActionListener(lSymAction);
		statMenu.addActionListener(lSymAction);
		m_viewHandler = ViewHandler.getInstance();
		m_programModel = ProgramModel.getInstance();
		m_no_events = false;
		m_globalState = GlobalState.getInstance();
		// A second construction is reported but not prevented; m_instance then points at the
		// newest panel.
		if (m_instance != null) {
			Util.showInternalError("Visual Threads Internal Error",
					new String[] {
				"Programming Error: ControlPanel created multiple times."
			},
			null);
		}
		m_instance = this;
		m_TOTD = new TipOfTheDay(this);    // The framework for Tip of the day.
		m_TOTD.displayWhenVisible(this);
		m_vtb = new VTDatabase();
		setSize(10,10);
		m_logfile = new LogFile();
		new LogDialog(this); //Creating the log dialog after the log file is set up
		Util.initImageButton(playButton, 22, "Start/Continue analysis");
		Util.initImageButton(pauseButton, 23, "Pause analysis");
		Util.initImageButton(stopButton, 34, "Stop analysis/application");
		Util.initImageButton(ffButton, 35, "FastForward application");
		m_numEvents = 0;

		// Set default colors
		{ setBackground(ColorDatabase.getInstance().getBackground()); }
		{ setForeground(ColorDatabase.getInstance().getForeground()); }
		{ m_errorFrame.setBackground(ColorDatabase.getInstance().getBackground()); }
		{ m_errorFrame.setForeground(ColorDatabase.getInstance().getForeground()); }

		logFileLabel.setText(m_readLabel);
		setFont(Util.getDefaultFont());
		m_errorFrame.setFont(Util.getDefaultFont());
		StateLabel.setFont(Util.getBoldFont());
		programLabel.setFont(Util.getBoldFont());
		EventsLabel.setFont(Util.getBoldFont());
		logFileLabel.setFont(Util.getBoldFont());
		timeLabel.setFont(Util.getBoldFont());
		Events.setAlignment(3);
		Events.setDoubleBuffer(true);
		m_timeCounter.setAlignment(3);
		m_timeCounter.setDoubleBuffer(true);
		fileMenu.setFont(Util.getDefaultFont());
		miRun.setFont(Util.getDefaultFont());
		miAttach.setFont(Util.getDefaultFont());
		miReplay.setFont(Util.getDefaultFont());
		miDebug.setFont(Util.getDefaultFont());
		miTerminate.setFont(Util.getDefaultFont());
		miCleanup.setFont(Util.getDefaultFont());
		miExit.setFont(Util.getDefaultFont());
		View.setFont(Util.getDefaultFont());
		miEventWindow.setFont(Util.getDefaultFont());
		MonitorMenu.setFont(Util.getDefaultFont());
		objectBrowserMenu.setFont(Util.getDefaultFont());
		GraphIntervalMenu.setFont(Util.getDefaultFont());
		summaryView.setFont(Util.getDefaultFont());
		setupMenu.setFont(Util.getDefaultFont());
		miOptions.setFont(Util.getDefaultFont());
		miRuleSetup.setFont(Util.getDefaultFont());
		miSourceDir.setFont(Util.getDefaultFont());
		statMenu.setFont(Util.getDefaultFont());
		helpMenu.setFont(Util.getDefaultFont());
		miIntro.setFont(Util.getDefaultFont());
		miAbout.setFont(Util.getDefaultFont());
		miBasicTasks.setFont(Util.getDefaultFont());
		miGettingStarted.setFont(Util.getDefaultFont());
		miControlPanel.setFont(Util.getDefaultFont());
		miGlossary.setFont(Util.getDefaultFont());
		miTOTD.setFont(Util.getDefaultFont());

		// Packs only after all components and fonts are set, so preferred sizes reflect the final
		// fonts.
		setSize(100,100);
		pack();
		setLocation(150, 150);
		m_viewHandler.register(this);
		m_firstLoadReplay = false;
		m_firstLoadRun    = false;
		// Restores the run type saved on the last exit; finishInit uses it to reload the last
		// program or trace file.
		m_runType = m_globalState.getint("RunType");
		m_userTerminated = false;
		m_isExiting = false;
		m_fastForwarding = false;
		// Going through setState clears the state, events, program and trace-file texts and
		// disables the transport buttons and the Terminate and Debug items.
		setState(STATE_NONE); // All buttons will be disabled
	}

	/**
	 * Finish up initialization, as this must be done later
	 */
	public void finishInit() {
		// Creates the message handler before the steps below that report through
		// MessageHandler.getInstance().
		new MessageHandler(getInstance().getLocale());
		
		// "UpdateInterval" is multiplied by 1000 before setUpdateTime; the starting speed of 10 is
		// sent to the model and set on the slider so the two agree.
		int updateInterval = m_globalState.getint("UpdateInterval");
		m_programModel.setSpeed(10,getGraphInterval());
		
		try {
			speedSlider.setValue(10);
		} catch ( java.beans.PropertyVetoException exception ) {};
		m_programModel.setUpdateTime(updateInterval * 1000);

		m_eventDB = m_programModel.getEventDB();
		// A cache size of 1000 or less leaves the EventDB's own setting in place.
		int cacheSize = m_globalState.getint("EventCacheSize");
		if (cacheSize > 1000) {
			m_eventDB.SetCacheSize(cacheSize);
		}

		// Enable desired event classes
		int eventClasses = 65535;
		// The mask starts with all 16 low bits set and each feature switched off in GlobalState
		// clears its own bit; with only DoesKey off the mask is 65535 & ~4 = 65531.
		if (! m_globalState.getboolean("DoesTSE"))
			eventClasses &= ~0x40;
		if (! m_globalState.getboolean("DoesOnce"))
			eventClasses &= ~0x20;
		if (! m_globalState.getboolean("DoesKey"))
			eventClasses &= ~4;
		if (! m_globalState.getboolean("DoesLibc"))
			eventClasses &= ~0x1000;

		try {
			m_eventDB.ProcessEnableEvents(eventClasses);
	
			// Check for user-set number of levels of call info
			int call_depth = GlobalState.getInstance().getint("CallDepth");
			// A stored -1 means unset and falls back to one level of calls; the disk buffer size
			// below falls back to 4 the same way.
			if (call_depth == -1) {
				call_depth = 1;
			}
			m_eventDB.ProcessSetCollectedCalls(call_depth);
			int diskbufsize = m_globalState.getint("DiskSpace");
			if (diskbufsize == -1)
				diskbufsize = 4;
			m_eventDB.ProcessSetDiskBufferSize(diskbufsize);
		} catch (VTException exception) {
			// A failure at any step in the block is reported once and the remaining option calls
			// in it are skipped.
			MessageHandler.getInstance().handleMessage(this, 
					new Message(0, "NoOptions"), exception);			
		}
		
		// Load Stat settings
		loadStatSettings();

		// pick up program specified in environment variable
		String pgm = System.getProperty("PROGRAM");
		// A non-empty PROGRAM property overrides the saved run type so loadForRun picks up that
		// program.
		if (pgm != null && pgm.length() > 0)
			m_runType = STATE_RUN_PROGRAM;

		// Initialize Rule Settings
		new RuleSetupDialog(Util.isJava2() ? this : m_errorFrame);

		// Either branch leaves the panel paused on the restored trace file or program, ready for
		// the play button.
		if (m_runType == STATE_REPLAYING)
			loadForReplay();
		else if (m_runType == STATE_RUN_PROGRAM)
			loadForRun();

		// Check expiration of the kit
		long expTime = BasicUtils.getExpirationTime();
		// A positive expiry time already in the past shows the expired message and exits before
		// init completes; zero or a negative value skips the check.
		if (expTime > 0 && expTime < System.currentTimeMillis()) {
				// Expired
				String expStr = BasicUtils.getExpirationString();
				MessageHandler.getInstance().handleMessage(this, new Message(0, "ExpiredKit", expStr));
				System.exit(0);
		}

		// Initialization complete, enable processing of menu items
		m_initComplete = true;
		// Undoes the wait cursor and the disabled menus that show() set up.
		ControlPanel.this.setCursor(Cursor.getDefaultCursor());

		fileMenu.setEnabled(true);
		View.setEnabled(true);
		setupMenu.setEnabled(true);
		helpMenu.setEnabled(true);
	}

	/**
	 * Get the type of the given state.  The state is defined in the ControlPanel.STATE_* constants.
	 */
	public int getAppState() {
		return m_state;
	}
	
    /**
     * Returns the shown text, so both paused states read "Paused".
     */
    public String getStateString() {
    	return State.getText();
    }
	/**
	 * Are we ready to play traces or begin analysis?
	 */
	public boolean isReadyToReplayOrRun() {
		// True while a program or trace has been loaded but not started, which is when the play
		// button starts it through its dialog.
		if (m_firstLoadReplay || m_firstLoadRun)
			return true;
		else
			return false;
	}

	/**
	 * Get the type of the current run.
	 */
	public int getRunType() {
		return m_runType;
	}

	/**
	 * Return true if the current state is playing or paused while playing
	 */
	public boolean isPlayingTraceFile() {
		return (m_runType == STATE_REPLAYING || m_runType == STATE_PAUSED_REPLAY);
	}

	/**
	 * Returns true if memory layout information is available
	 * (begun when the first related event is encountered)
	 */
	public static boolean isMemoryLayoutAvailable() {
		return m_memoryLayoutAvailable;
	}

	/**
	 * Set the name of the log file we'll be writing to
	 */
	public void setWritingFile(String filename) {
		// Switches the trace-file row to the writing label along with the new name.
		logfileNameLabel.setText(filename);
		logFileLabel.setText(m_writeLabel);
	}

	/**
	 * Greys or enables the trace-file row without changing its text; updateNow uses it when a rule
	 * turns tracing on or off.
	 */
	public void setWritingFileEnable(boolean value) {
		logfileNameLabel.setEnabled(value);
		logFileLabel.setEnabled(value);
	}

	// if running/stopped/fast-forwarding a program, then returns false
	// returns true if a replay is in progress/paused
	public boolean isNotRunning() {
		// False while a program runs or fast-forwards, or is paused after having started; every
		// other state counts as not running, so STATE_PAUSED_RUN with m_firstLoadRun true gives
		// true.
		if (m_state != STATE_RUN_PROGRAM && m_state != STATE_FORWARDING_RUN
				&& (m_state != STATE_PAUSED_RUN || m_firstLoadRun))
			return true;
		else
			return false;
	}

	/**
	 * Puts the ControlPanel in a state ready to replay the trace file indicated by m_globalState.
	 */
	public void loadForReplay() {
		// Does nothing when no trace file is saved; a LogFileException from opening is passed over
		// and the file is still shown as loaded, while any other VTException leaves the panel
		// unchanged.
		String fname = m_globalState.getString("ReplayFile");
		if (fname == null) {
			return;
		}
		try {
			m_eventDB.FileOpen(fname);
		} catch (LogFileException e) {
		} catch (VTException exception) {
			return;
		}
		logfileNameLabel.setText(fname);
		logFileLabel.setText(m_readLabel);
		m_firstLoadReplay = true;
		// m_firstLoadReplay is set before setState so the paused state keeps Stop and Terminate
		// disabled for a replay not yet begun.
		setState(STATE_PAUSED_REPLAY);
	}

	/**
	 * Takes the program from the PROGRAM property when present, else from the saved "RunFile", and
	 * leaves the panel paused with it loaded.
	 */
	public void loadForRun() {
		String runFile = null;

		String pgm = System.getProperty("PROGRAM");
		if (pgm != null && pgm.length() > 0) {
			// Initialize program to be run
			StringTokenizer pstr = new StringTokenizer(pgm);
			// The property is split on whitespace: the first token is the program and only the
			// second token, if any, is saved as its arguments, so "prog -a -b" saves "-a".
			runFile =  pstr.nextToken();
			if (runFile != null) {
				// runFile has to exist before new Run defaults are
				// put into place
				m_globalState.set("RunFile", runFile);
				// RunWD is taken from the EventDB's working directory.
				m_globalState.set("RunWD", m_eventDB.getWorkingDirectory());
			}
			String runargs = null;
			if (pstr.hasMoreTokens())
				runargs = pstr.nextToken();
			if (runargs != null)
				m_globalState.set("RunArgs", runargs);
		}
		if (runFile == null) {
			runFile = m_globalState.getString("RunFile");
		}
		if (runFile == null || runFile.equals("")) {
			return;
		}
		// The image is the text after the last space of the trimmed run file; " env /bin/prog"
		// gives "/bin/prog", and with no space after position 0 the untrimmed value is used.
		String trimmed = runFile.trim();
		int sp = trimmed.lastIndexOf(' ');
		if (sp > 0)
			pgm = trimmed.substring(sp + 1);
		else
			pgm = runFile;
		// A NoSymbolException still lets loading continue; any other VTException abandons it.
		try {
			m_eventDB.ProcessSetImage(pgm);
		} catch (NoSymbolException e) {
		} catch (VTException exception) {
			return;
		}
		String logFile = m_globalState.getString("LogFile");
		if (logFile != null) {
			m_logfile.setFilename(logFile);
		}
		programNameLabel.setText(pgm);
		logFileLabel.setText(m_writeLabel);
		m_firstLoadRun = true;
		// As in loadForReplay, m_firstLoadRun is set first so the paused state keeps Stop,
		// Terminate and Debug disabled.
		setState(STATE_PAUSED_RUN);
	}

	// Update Stat in replay and run modes based on index given.
	// May want to exclude some bits - then pass in MASK
	protected void statUpdate(int index, int mask) {
		// Sends bit 1 combined with the statistic's enabled type bits and any extra mask; enabled
		// bits 128 with mask 256 send 1|128|256 = 385.
		try {
			m_eventDB.ObjectSetStatisticOptions(0, m_statisticNames[index], 
					1 | statGetEnabled(index) | mask);
		} catch (VTException exception) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, exception));
		}
	}
	
	/**
	 * Maps a statistic type code to its enable bit inside 0x1f80; type 0 gives all six,
	 * 128+256+512+1024+2048+4096 = 8064 = 0x1f80, and any other code gives 0.
	 */
	public int statGetMaskFromType(int type) {
		if (type == 20) {
			return 128;
		}
		else if (type == 18) {
			return 256;
		}
		else if (type == 22) {
			return 512;
		}
		else if (type == 19) {
			return 1024;
		}
		else if (type == -8) {
			return 2048;
		}
		else if (type == 21) {
			return 4096;
		} else if (type == 0) {
			return 128 | 256 | 512 | 1024 |
			2048 | 4096;
		} else {
			return 0;
		}
	}

	public void statMonitor(String name, int mask) {
		// Unknown names are ignored. With bit 128 already enabled, mask 128 sends nothing while
		// mask 384 sends an update because 128 & 384 is not 384.
		int idx = statGetIndex(name);
		if (idx < 0) return;
		// Mask 0 always pushes an update; any other mask pushes one only when some of its bits are
		// not yet enabled.
		if (mask == 0 || (statGetEnabled(idx) & mask) != mask) {
			statUpdate(idx, mask);
			Debug.out.println("Monitoring: " + m_statisticNames[idx] + " Type:" + mask);
		}
	}
	
	/**
	 * Searches from the end, so with duplicate names the last index wins; -1 when the name is
	 * absent.
	 */
	public int statGetIndex(String name) {
		for (int i = m_statisticNames.length-1; i >= 0; i--)
			if (name.equals(m_statisticNames[i]))
				return i;
		return -1;
	}

	/**
	 * Tests the default flags, not the currently enabled bits; an unknown name gives false.
	 */
	public boolean statFlagSet(String s, int mask) {
		int idx = statGetIndex(s);
		if (idx < 0)
			return false;
		if ((m_statsDefaultFlags[idx] & mask) == 0)
			return false;
		return true;
	}

	/**
	 * Stores the new bits, sends them, and saves only a difference from the default: for a
	 * default-on statistic with default types 0x1f80, enabling 0x1f80 removes the saved key while
	 * 128 saves 128; for a default-off one, 0 removes it and anything else is saved.
	 */
	public void statEnable(int idx, int mask) {
		m_statsEnabled[idx] = mask;
		statUpdate(idx, 0);
		String gName = m_statisticNames[idx].replace(' ', '_');
		if ((m_statsDefaultFlags[idx] & 4L) != 0) {
			// if default is enabled, check on type
			if (m_statsEnabled[idx] != (m_statsDefaultFlags[idx] & 0x1f80L)) {
				m_globalState.set(gName , m_statsEnabled[idx]);
			} else {
				// if reverting, retract
				m_globalState.remove(gName);
			}
		} else {
			if (m_statsEnabled[idx] != 0) {
				m_globalState.set(gName , m_statsEnabled[idx]);
			} else {
				// if disabling, retract
				m_globalState.remove(gName);
			}
				
		}
	}
	
	/**
	 * Drops every bit outside the six type bits, so the low flag bits never reach statUpdate from
	 * here.
	 */
	public int statGetEnabled(int idx)
	{
		return m_statsEnabled[idx] & 0x1f80;
	}
	
	/**
	 * With type 0 this is true when any type bit is enabled; an unknown type always gives false
	 * because its mask is 0.
	 */
	public boolean statIsEnabled(int idx, int type) {
		if ((m_statsEnabled[idx] & statGetMaskFromType(type)) == 0)
			return false;
		else
			return true;
		
	}
	
	
	/**
	 * The interval is saved under the name plus "_INTRVL" only after the EventDB accepts it.
	 */
	public void statSetInterval(int idx, int interval) {
		String gName = m_statisticNames[idx].replace(' ', '_');
		try {
			m_eventDB.ObjectSetStatisticInterval(m_statisticNames[idx], interval);
			m_globalState.set(gName + "_INTRVL" , interval);
		} catch (VTException exception) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, exception));
		}
	}

	/**
	 * Saved under the name plus "_THRESHOLD" as an int, right after the EventDB call.
	 */
	public void statSetThreshold(int idx, long threshold) {
		String gName = m_statisticNames[idx].replace(' ', '_');
		m_eventDB.ObjectSetStatisticThreshold(m_statisticNames[idx], threshold);
		m_globalState.set(gName + "_THRESHOLD" , (int)threshold);
	}
	
	/**
	 * Returns the array itself, not a copy.
	 */
	public String[] statGetNames() {
		return m_statisticNames;
	}

	// Loads the Stat settings from the global state, used during an initial load from file
	private void loadStatSettings() {
		// If the names cannot be read, the error is reported and none of the statistic arrays are
		// set up.
		try {
			// Get saved Configuration
			m_statisticNames = m_eventDB.ObjectGetStatisticNames(0, 0);
		} catch (VTException exception) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, exception));
			return;
		}
		m_statsEnabled = new int[m_statisticNames.length];
		m_statsDefaultFlags = m_eventDB.ObjectGetStatisticFlags();
    	String stat;
    	// Set up statistics
    	for (int i = 0; i < m_statisticNames.length; i++) {
			// A saved entry wins over the default: text starting "true" enables all six type bits,
			// "false" none, and other text is parsed as the bit mask, a bad number leaving 0. With
			// no saved entry, a default-on statistic is enabled with its default type bits through
			// statEnable.
			m_statsEnabled[i] = 0;
			try {
	    		String gName = m_statisticNames[i].replace(' ', '_');
	   			stat = m_globalState.getString(gName);
	   			if (stat != null) {
		   			if (stat.startsWith("true"))
		   				m_statsEnabled[i] |= 0x1f80;
		   			else if (! stat.startsWith("false"))
		   				try { m_statsEnabled[i] |= (new Integer(stat)).intValue(); }
		   				catch (NumberFormatException e) {};
					// Update VT with these settings
		   			statUpdate(i, 0);
	   			}
	   			else if ((m_statsDefaultFlags[i] & 4L) != 0)
	   				statEnable(i, (int)(m_statsDefaultFlags[i] & 0x1f80L)); 

	    		// A saved interval or threshold of -1 is treated as absent; a VTException for one
	    		// statistic is reported and the loop goes on to the next.
	    		int interval = m_globalState.getint(gName + "_INTRVL");
	    		if (interval != -1) {
					Debug.out.println("Found Interval");
					m_eventDB.ObjectSetStatisticInterval(m_statisticNames[i], interval);
	    		}

	    		int threshold = m_globalState.getint(gName + "_THRESHOLD");
	    		if (threshold != -1) {
					Debug.out.println("Found Threshold");
					m_eventDB.ObjectSetStatisticThreshold(m_statisticNames[i], threshold);
	    		}
			
			} catch (VTException exception) {
				MessageHandler.getInstance().handleMessage(this, new Message(0, exception));
			}
		}
	}

	/**
	 * fileFlags bits 2 and 4 end the run; otherwise a non-null event updates the counters, acts on
	 * a violated rule, then on each set vtState bit, and is finally passed to the graph.
	 */
	public void updateNow(int vtState, EventData currentEventData, int fileFlags) {
		// End of file or termination
		if((fileFlags & 6)!= 0){
			Debug.out.println("End of File");
			//Check if we're in the middle of shutting down
			if (m_isExiting)
				return;
			// Bit 2 wins when both end bits are set: fileFlags 6 gives STATE_EOF and 4 gives
			// STATE_TERMINATED.
			if((fileFlags & 2)!= 0){
				setState(ControlPanel.STATE_EOF);
			}
			else if((fileFlags & 4)!= 0){
				setState(ControlPanel.STATE_TERMINATED);
			}
			if (currentEventData != null) {
				// Update the TimeCounter indicator and the Event Counter in ControlPanel
				updateEventInfo(currentEventData);
				m_graph.updateNow(currentEventData, true);
				if (m_threadTransitionsGraph != null)
					m_threadTransitionsGraph.updateNow(currentEventData, true);
			}
			RuleSetupDialog.getInstance().recallDataProtectionState();
			// Keep dialog if user attached to or aborted program.
			// otherwise automatically create one.
			if (!m_userTerminated) {
				// An open summary is reused and cleared with flag 2; after a user stop an existing
				// summary only receives flag 4 and is not shown.
				if (m_summary == null) {
					m_summary = new SummaryView(this);
				} else {
					// clear out old information
					m_summary.updateNow(0, null, 2);
				}
				m_summary.setVisible(true);
			}else{
				if (m_summary != null)
					m_summary.updateNow(0, null, 4);
			}
			// Marks the run or trace as loaded but not started again, so the play button restarts
			// it through its dialog.
			if (m_runType == STATE_REPLAYING) {
				m_firstLoadReplay = true;
			} else if (m_runType == STATE_RUN_PROGRAM) {
				m_firstLoadRun = true;
			}
		} else {
			//"Normal" Event Case.	
			if (currentEventData == null) {
				// With no event, the graphs are still updated when bit 1 of fileFlags is set.
				if ((fileFlags & 1) != 0) {
					m_graph.updateNow(currentEventData, true);
					if (m_threadTransitionsGraph != null)
						m_threadTransitionsGraph.updateNow(currentEventData, true);

				}
			} else {//if currentEventData is not null
				updateEventInfo(currentEventData);
				// If a rule was violated, then try to act upon it
				if (currentEventData.m_violatedRule != 0) {
					// m_violatedRule indexes the rule list directly; a null entry ends this
					// update, skipping the status bits and the graph update below.
					Rule r = (Rule)RuleSetupDialog.getInstance().getRules().elementAt(
							currentEventData.m_violatedRule);
					if (r == null) {
						Debug.out.println("ControlPanel:updateNow cannot find a rule defintion which matches m_violatedRule.");
						return;
					}
					// Only the first set bit among alarm, tracing on and tracing off is acted on.
					if ((vtState & 1) != 0) {
						// Alarm
						m_alarmDialog = new AlarmDialog(m_errorFrame, false, currentEventData, r);
						// The alarm is non-modal, and the model is stopped right after it opens.
						m_alarmDialog.show();
						m_programModel.stop();
					} else if ((vtState & 2) != 0) {
						// Turn tracing on
						if ((m_state == ControlPanel.STATE_REPLAYING)||(m_state == ControlPanel.STATE_PAUSED_REPLAY)) {
							// do nothing if replaying
						} else switch (m_logfile.getState()) {
						// Log states 1 and 2 need a file first: the loop asks again for as long as
						// getFilenameAndOpen returns 0, then logging starts and the name is shown;
						// state 4 only resumes logging.
						case 1:
						case 2:
							while (LogDialog.getInstance().getFilenameAndOpen() == 0) {
							}
							m_logfile.setLogging(true);
							setWritingFile(m_logfile.getFilename());
							setWritingFileEnable(true);
							break;
						case 4:
							setWritingFileEnable(true);
							m_logfile.setLogging(true);
							break;
						default:
							break;
						}
					}else if((vtState & 4) != 0){
						// Turn tracing off
						if ((m_state == ControlPanel.STATE_REPLAYING) ||(m_state == ControlPanel.STATE_PAUSED_REPLAY)) {
							// do nothing if replaying
						} else switch (m_logfile.getState()) {
						// Only log state 3 is switched off; replays leave logging untouched in
						// both branches.
						case 3:
							setWritingFileEnable(false);
							m_logfile.setLogging(false);
							break;
						default:
							break;
						}
					}

				} // currentEventData.m_violatedRule != 0
				if(vtState != 0){
		
					// Bit 0x10 carries the program image as string argument 1: it becomes the
					// shown program and "ImageName", symbols are checked, and Java programs get
					// template 1 suppressed. Exceptions there are dropped; system info is then
					// read and fast forward enabled only if the state is running.
					if ((vtState & 0x10) != 0) {
						// Set the Global state here, so can remember program the next time
						try {	
							String file_name = m_eventDB.EventGetStringArg(currentEventData, 1);
							programNameLabel.setText(file_name);
							m_programModel.setProgramFile(file_name);
                            m_globalState.set("ImageName", file_name);
                            Debug.out.println("Image name " + file_name);
							try {
								m_eventDB.FileVerifySymbolLoad(file_name);
							} catch (VTException exception) {
								MessageHandler.getInstance().handleMessage(m_errorFrame, new Message(1), exception);
							}
							
							// Suppress rules which dont apply to Java programs
							if (isJavaProgram(file_name)) {
								RuleSetupDialog.getInstance().suppressTemplate(1);
							}
						} catch (Exception e) {} //Just prevents the updateNow from going into 
						// a loop trying to throw the same exception over and over.
						gatherSystemInfo();
						// if the current state is Running, we can enable fast forward
						if (m_state == ControlPanel.STATE_RUN_PROGRAM)
							setFastForwardEnabled(true);

					}
					if ((vtState & 0x40) != 0) {
						MessageHandler.getInstance().handleMessage(m_errorFrame, new Message(1, "OutOfMemory"));
					}
					if ((vtState & 0x1000) != 0) {
						MessageHandler.getInstance().handleMessage(m_errorFrame, new Message(1, "OutOfMemory2"));
					}
					if ((vtState & 0x20) != 0) {
						MessageHandler.getInstance().handleMessage(m_errorFrame, new Message(1, "TimeMapAlert"));
					}
					// The new thread name is argument 1 for "thread.init" events and argument 2
					// otherwise; the object found in the VTDatabase is renamed and the transitions
					// graph is told.
					if ((vtState & 0x80) != 0) {
						// Thread name
						BaseData po = m_vtb.lookupObject(currentEventData.m_object,
								currentEventData.m_objectType);
						if (po != null) {
							int indx = 2;
							if (currentEventData.m_eventName.equals("thread.init"))
								indx = 1;
							try {
								po.setName(m_eventDB.EventGetStringArg(currentEventData, indx));
								if (m_threadTransitionsGraph != null)
									m_threadTransitionsGraph.newName(po);
							} catch (VTException exception) {
								MessageHandler.getInstance().handleMessage(m_errorFrame, new Message(0, exception));
							}
						}
					}
					if ((vtState & 8) != 0) {
						// Image not found
						String img = ""; 
						// The image name stays empty if it cannot be read and becomes "for " plus
						// the log file for thread.init events; the dialog opens while images are
						// still asked about, or for any name ending in ".vtiref".
						try {img = m_eventDB.EventGetStringArg(currentEventData, 1); Debug.out.println("Image not found "+img); } catch (Exception e) {} 
						if (currentEventData.m_eventName.startsWith("thread.init"))
							img = "for " + m_programModel.getLogFile();
						if (m_askAboutImages || img.endsWith(".vtiref")) {
							ImageMissingDialog mi =
								new ImageMissingDialog(m_errorFrame, true);
							mi.setImageName(img); 
							mi.show();
						}
					}
					if ((vtState & 0x100) != 0) {
						// Update the Tread Transition Graphs
						if (m_threadTransitionsGraph != null) {
							m_threadTransitionsGraph.addColumn(currentEventData);
						} 
					}
					if ((vtState & 0x800) != 0) {
						// if available status window is up, update it
						m_memoryLayoutAvailable = true;
						// The availability flag set here is static and stays true until reset(),
						// which also lets showMemoryLayoutObject work.
						if (m_memoryLayoutGraph != null) {
							m_memoryLayoutGraph.updateNow(vtState, currentEventData, fileFlags);
						}
					}
					if ((vtState & 0x400) != 0) {
						// no events are arriving
						m_no_events = true;
						// The no-events display stays on until an update arrives with an event and
						// vtState 0.
						m_graph.startFastForward();
					}
					if ((vtState & 0x2000) != 0) {
						gatherSystemInfo();
						Debug.out.println("***** Numa topology change");
						// if available status window is up, update it
						if (m_cpuGraph != null) {
							m_cpuGraph.updateNow(vtState, currentEventData, fileFlags);
						}
						if (m_summary != null) 
							m_summary.updateNow(0, null, 1);
						// Start the NUMA sampling, if requested by the user
						if (m_extensions && m_NUMASamplingEnabled && !m_NUMASampling) {
							// Sampling starts at most once until m_NUMASampling is cleared by the
							// sampling thread on failure or by reset(); fast forward is started
							// first and any failure there is ignored.
							m_NUMASampling = true;
							Debug.out.println("starting NUMA sampling in the GUI");
							try {
								StartFastForward();
							} catch (Exception e) {}
							SamplingThread st = new SamplingThread(m_eventDB);
							Thread newThread = new Thread(st, "VT Sampling thread");
							newThread.start();
						}
					}
				} // vtState != 0
				else {
					// Events are arriving again
					if (m_no_events) {
						m_no_events = false;
						m_graph.stopFastForward();
					}
				}
				// Send the EventData to the graph
				m_graph.updateNow(currentEventData, (fileFlags & 1)!=0);
			} //else currentEventData is not null
		} //atEOF
	}

	/**
	 * Both counters come from the event; the time is formatted through Util.formatTime with
	 * argument 4.
	 */
	public void updateEventInfo(EventData currentEventData) {
		// The changed data goes to the eventMonitor 
		Events.setText(Long.toString(currentEventData.m_eventNum));
		m_numEvents = currentEventData.m_eventNum;
		m_timeCounter.setText(Util.formatTime(currentEventData.m_time, 4));
	}

	public String getApplicationTime() {
		return m_timeCounter.getText();
	}

	public void clearAlarmDialog() { m_alarmDialog = null; }
	
	public SummaryView getSummaryView() { return m_summary; }
	public void updateSummaryView(){if(m_summary!=null) m_summary.update_Action(null);}
	public void clearSummaryView() { m_summary = null; }

	/**
	 * An attached run keeps its state so it can be reattached, and only m_attachedRun is cleared;
	 * otherwise the panel returns to STATE_NONE and the load, fast-forward, sampling and
	 * system-info values go back to their starting values.
	 */
	public void reset() {
		m_attachedRun = false;
		// Can't reset on attached runs, because we'll have to reattach
		if (m_state != STATE_ATTACHED) {
			setState(STATE_NONE);
			m_graph.reset();
			m_firstLoadReplay = false;
			m_firstLoadRun = false;
			m_fastForwarding = false;
			m_NUMASampling = false;
			m_no_events = false;
			setFastForwardEnabled(false);
			m_rads = -1;
			m_pagesize = 8192;
			m_memoryLayoutAvailable = false;
		}
	}

	public Window getWindowComponent() { return this; }

	public long getNumEvents() { return m_numEvents; }

	/**
	 * Sets asking to false, so for the rest of this run the image-missing dialog appears only for
	 * ".vtiref" names; starting a run turns asking back on.
	 */
	public void resetAskAboutImages() { m_askAboutImages = false; }

	// Runs a program by putting the control panel into the correct state.
	public void runProgram() {
		// A program that is running and already started is terminated first; the per-run flags are
		// cleared before setState so the running state sees no pending load.
		if (m_state == STATE_RUN_PROGRAM && !m_firstLoadRun)
			this.terminateProgram();
		m_askAboutImages = true;
		m_userTerminated = false;
		m_firstLoadRun = false;
		m_firstLoadReplay = false;
		m_runType = STATE_RUN_PROGRAM;
		setState(STATE_RUN_PROGRAM);
		m_programModel.go();
	}

	//-----------------------------------------------------------------------------
	// Programs: Replay a trace file
	// Normal action of begin/continue execution.
	//-----------------------------------------------------------------------------
	public void replay() {
		// A running program is terminated before the replay begins; the flags are reset in the
		// same order as in runProgram.
		if (m_state == STATE_RUN_PROGRAM)
			this.terminateProgram();

		m_askAboutImages = true;
		m_userTerminated = false;
		m_firstLoadRun = false;
		m_firstLoadReplay = false;
		m_runType = STATE_REPLAYING;
		setState(STATE_REPLAYING);
		m_programModel.go();
	}

	/**
	 * Moves a paused state to its active one, shuts any alarm, and has the summary refresh its
	 * count with flag 0.
	 */
	public void setStarted() {
		if (m_alarmDialog != null)
			m_alarmDialog.shutdown();
		if (m_state == STATE_PAUSED_RUN) setState(STATE_RUN_PROGRAM);
		else if (m_state == STATE_PAUSED_REPLAY) setState(STATE_REPLAYING);
		// top off the event count
		if (m_summary != null) m_summary.updateNow(0, null, 0);
	}

	/**
	 * Moves an active run or replay to its paused state and has the summary refresh its count.
	 */
	public void setStopped() {
		if (m_state == STATE_RUN_PROGRAM) setState(STATE_PAUSED_RUN);
		else if (m_state == STATE_REPLAYING) setState(STATE_PAUSED_REPLAY);
		// top off the event count
		if (m_summary != null) m_summary.updateNow(0, null, 0);
	}
	
	/**
	 * Leaves only play enabled among the transport buttons.
	 */
	public void setInvalid() {
		pauseButton.setEnabled(false);
		playButton.setEnabled(true);
		ffButton.setEnabled(false);
		stopButton.setEnabled(false);
	}
	
	/**
	 * The panel shows STATE_RUN_PROGRAM while the run type records STATE_ATTACHED; the transitions
	 * graph is cleared and rule templates are suppressed before the model starts.
	 */
	public void attachProgram() {
		if (m_state == STATE_RUN_PROGRAM)
			this.terminateProgram();
		m_attachedRun = true;
		m_askAboutImages = true;
		m_userTerminated = false;
		m_firstLoadRun = false;
		m_firstLoadReplay = false;
		m_runType = STATE_ATTACHED;
		setState(STATE_RUN_PROGRAM);
		if (m_threadTransitionsGraph != null)
			m_threadTransitionsGraph.reset();
		SuppressRulesForAttachOrFF();
		m_programModel.go();
	}
	
	/**
	 * The previous state is kept only so STATE_EOF can read "Terminated" when it follows a
	 * termination and "Completed" otherwise. The event window and transitions graph are told to
	 * clear, start, stop or forward alongside the panel.
	 */
	public void setState(int s) {
		int oldState = m_state;
		m_state = s;
		EventWindow ew = m_viewHandler.getCurrentEventWindow();
		if (m_state == STATE_NONE) {
			// Clear the State and redisable buttons
			State.setText("");
			Events.setText("");
			programNameLabel.setText("");
			logfileNameLabel.setText("");
			miTerminate.setEnabled(false);
			miDebug.setEnabled(false);
			pauseButton.setEnabled(false);
			playButton.setEnabled(false);
			ffButton.setEnabled(false);
			stopButton.setEnabled(false);
			// A dirty way of saying clear out the event window.
			if (ew != null)
				ew.setInvalid();
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setInvalid();
			}
		}
		else if (m_state == STATE_REPLAYING) {
			State.setText("Playing");
			// Set logFile Label to the log file name
			logfileNameLabel.setText(m_programModel.getLogFile());
			logFileLabel.setText(m_readLabel);
			// Set program Label to program name
			programNameLabel.setText(m_programModel.getProgramFile());

			// The slider and its labels are enabled in both the replaying and running states.
			speedSlider.setEnabled(true);
			fastLabel.setEnabled(true);         
			slowLabel.setEnabled(true);           

			pauseButton.setEnabled(true);
			playButton.setEnabled(false);
			stopButton.setEnabled(true);
			ffButton.setEnabled(false);

			// Can't replay if already replaying
			miRun.setEnabled(false);
			miAttach.setEnabled(false);
			miTerminate.setEnabled(true);
			miReplay.setEnabled(false);
			miDebug.setEnabled(false);
			if (ew != null)
				ew.setStarted();
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setStarted();
			}
		}
		else if (m_state == STATE_RUN_PROGRAM) {
			State.setText("Running");

			// The log file name is shown only in log states 3 and 4.
			if (m_logfile.getState() == 3 || m_logfile.getState() == 4)
				logfileNameLabel.setText(m_logfile.getFilename());
			// Set program Label to program name  
			programNameLabel.setText(m_programModel.getProgramFile());
			logFileLabel.setText(m_writeLabel);


			speedSlider.setEnabled(true); 
			fastLabel.setEnabled(true);          
			slowLabel.setEnabled(true);            
            
			pauseButton.setEnabled(true);
			playButton.setEnabled(false);
			stopButton.setEnabled(true);

			// FF follows m_fastForwardEnabled, which is true only after
			// setFastForwardEnabled(true).
			if (m_fastForwardEnabled)
				ffButton.setEnabled(true);
			else
				ffButton.setEnabled(false);

			// Can't run program if already running
			miRun.setEnabled(false);
			miAttach.setEnabled(false);
			miReplay.setEnabled(false);
			miTerminate.setEnabled(true);
			miDebug.setEnabled(true);
			if (ew != null)
				ew.setStarted();
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setStarted();
			}
		}
		else if (m_state == STATE_PAUSED_REPLAY) {
			State.setText("Paused");
			pauseButton.setEnabled(false);
			playButton.setEnabled(true);
			ffButton.setEnabled(false);
			miRun.setEnabled(true);
			miAttach.setEnabled(true);
			miReplay.setEnabled(true);
			miDebug.setEnabled(false);
			if (!m_firstLoadReplay) {
				// Replay is active, so allow terminate
				miTerminate.setEnabled(true);
				stopButton.setEnabled(true);
			} else {
				miTerminate.setEnabled(false);
				stopButton.setEnabled(false);
			}
			if (ew != null)
				ew.setStopped();
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setStopped();
			}
			// Leaving a running state ends any fast-forward or no-events display on the graph.
			ResetFFState();
		}
		else if (m_state == STATE_PAUSED_RUN) {
			State.setText("Paused");
			pauseButton.setEnabled(false);
			playButton.setEnabled(true);
			ffButton.setEnabled(false);
			miRun.setEnabled(true);
			miAttach.setEnabled(true);
			miReplay.setEnabled(true);
			if (!m_firstLoadRun) {
				// Run is active, so allow terminate and debug
				miDebug.setEnabled(true);
				miTerminate.setEnabled(true);
				stopButton.setEnabled(true);
			} else {
				miDebug.setEnabled(false);
				miTerminate.setEnabled(false);
				stopButton.setEnabled(false);
			}
			if (ew != null)
				ew.setStopped();
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setStopped();
			}
			ResetFFState();
		}
		else if (m_state == STATE_EOF) {
			// Replay is done
			if(oldState!=STATE_TERMINATED)
				State.setText("Completed");
			else
				State.setText("Terminated");
			
			pauseButton.setEnabled(false);
			playButton.setEnabled(false);
			ffButton.setEnabled(false);
			stopButton.setEnabled(false);
			miRun.setEnabled(true);
			miAttach.setEnabled(true);
			miTerminate.setEnabled(false);
			miReplay.setEnabled(true);
			miDebug.setEnabled(false);
			// Suppressed rules are restored whenever a run ends, in both this state and
			// STATE_TERMINATED.
			RuleSetupDialog.getInstance().resetSuppressedRules();
			if (ew != null) {
				ew.setInvalid();
			}
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setInvalid();
			}
			ResetFFState();
		}
		else if (m_state == STATE_TERMINATED) {
			// Program is terminated
			State.setText("Terminated");
			// A user stop of an attached run reads "Detached" instead.
			if (m_attachedRun && m_userTerminated)
				State.setText("Detached");
			pauseButton.setEnabled(false);
			ffButton.setEnabled(false);
			stopButton.setEnabled(false);
			playButton.setEnabled(true);
			miRun.setEnabled(true);
			miAttach.setEnabled(true);
			miTerminate.setEnabled(false);
			miReplay.setEnabled(true);
			miDebug.setEnabled(false);
			RuleSetupDialog.getInstance().resetSuppressedRules();
			if (ew != null) {
				ew.setInvalid();
			}
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setInvalid();
			}
			ResetFFState();
		} else if (m_state == STATE_FORWARDING_RUN) {
			// fast-forwarding a Program to the end
			State.setText("Forwarding");
			// While forwarding, play (which ends fast forward in playButton_actionPerformed) and
			// stop are available, pause is not.
			pauseButton.setEnabled(false);
			ffButton.setEnabled(false);
			stopButton.setEnabled(true);
			playButton.setEnabled(true);
			miRun.setEnabled(false);
			miAttach.setEnabled(false);
			miTerminate.setEnabled(true);
			miReplay.setEnabled(false);
			miDebug.setEnabled(true);
			if (ew != null) {
				ew.setForwarding();
			}
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setForwarding();
			}
		}
		else if (m_state == STATE_ATTACHED) {
			State.setText("Attached");
			pauseButton.setEnabled(false);
			playButton.setEnabled(true);
			ffButton.setEnabled(false);
			miRun.setEnabled(true);
			miAttach.setEnabled(true);
			miReplay.setEnabled(true);
			miDebug.setEnabled(false);
			// Set program Label to program name
			programNameLabel.setText(m_programModel.getProgramFile());
			// Terminate and Stop are enabled opposite each other here, chosen by
			// m_firstLoadReplay.
			if (!m_firstLoadReplay) {
				miTerminate.setEnabled(true);
				stopButton.setEnabled(false);
			} else {
				miTerminate.setEnabled(false);
				stopButton.setEnabled(true);
			}
			if (ew != null)
				ew.setStopped();
			if (m_threadTransitionsGraph != null) {
				m_threadTransitionsGraph.setStopped();
			}
			ResetFFState();
		}
	}

	// CONTROLPANEL: Global class accessor
	// ===================================
	public static ControlPanel getInstance()
	{
		return m_instance;
	}

	/**
	 * Positions the hidden error frame before returning it; needs a constructed panel.
	 */
	public static java.awt.Frame getFrame () {
		autoPosition(m_instance.m_errorFrame);
		return m_instance.m_errorFrame;
	}

	// Overriding the display method so that when app starts up, 
	// ControlPanel can block user clicking while still initializing
	public void show() {
		// Menus stay disabled and the wait cursor shows until finishInit enables them again.
		fileMenu.setEnabled(false);
		View.setEnabled(false);
		setupMenu.setEnabled(false);
		helpMenu.setEnabled(false);
		super.show();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setLocationReference(this);
	}

	// Saves the settings, terminates a running program and exits
	void ControlPanel_WindowClosing(WindowEvent event)
	{
		// Set first so that an end-of-run update caused by terminating the program returns early
		// in updateNow.
		m_isExiting = true;
		// Settings are saved only after a completed init, terminating a running, paused or
		// forwarding program before the save; help shutdown, server exit, dispose and System.exit
		// follow in every case, with server errors ignored.
		if (m_initComplete) {
			Rectangle bounds = getBounds();
			bounds.width = bounds.width - getInsets().left - getInsets().right;
			bounds.height = bounds.height - getInsets().top - getInsets().bottom;
			m_globalState.set("RunType", m_runType);
			String logFile = m_logfile.getFilename();
			if (logFile != null)
				m_globalState.set("LogFile", logFile);
			if (m_state == STATE_RUN_PROGRAM || m_state == STATE_PAUSED_RUN
					|| m_state == STATE_FORWARDING_RUN)
				terminateProgram();
			m_globalState.save();
			RuleSetupDialog.getInstance().saveDefaultRuleFile();
		}
		VTHelp.getInstance().shutDown();
		try {
			m_eventDB.VTServerExit();
		} catch (Exception e) {
		}
		setVisible(false);
		dispose();
		System.exit(0);
	}

	private int getGraphInterval()
	{
		// Falls back to the default row when nothing is selected; the default "1 sec" gives
		// 1000000 and "OFF" gives 0.
		int index = m_listener.getSelectedIndex();
		if (index == -1) {
			for (int i = 0; i < m_graphSpeeds.length; i++) {
				if (m_graphSpeeds[i][0].compareTo(m_defaultSpeed) == 0) {
					index = i;
					break;
				}
			}
		}
		return new Integer(m_graphSpeeds[index][1]).intValue();
	}

	/**
	 * Applies the interval to the graph and sends the current slider speed again with it.
	 */
	public void updateGraphInterval()
	{
		int interval = getGraphInterval();
		m_graph.setInterval(interval);
		m_programModel.setSpeed(speedSlider.getValue(), interval);
	}

	class SymAction implements ActionListener
	{
		/**
		 * Clicks that arrive before init completes are dropped.
		 */
		public void actionPerformed(ActionEvent event)
		{
			// Ignore clicks until initialization completes
			
			if(!m_initComplete) {
				return;
			}
			
			Object object = event.getSource();
			if (object == miAbout)
				miAbout_Action(event);
			else if (object == miExit)
				miExit_Action(event);
			else if (object == miCleanup)
				miCleanup_Action(event);
			else if (object == miRun)
				miRun_Action(event);
			else if (object == miAttach)
				miAttach_Action(event);
			else if (object == miReplay)
				miReplay_Action(event);
			else if (object == miRuleSetup)
				miRuleSetup_Action(event);
			else if (object == miEventWindow)
				miEventWindow_Action(event);
			else if (object == playButton)
				playButton_actionPerformed(event);
			else if (object == pauseButton)
				pauseButton_actionPerformed(event);
			else if (object == stopButton)
				stopButton_actionPerformed(event);
			else if (object == ffButton)
				ffButton_actionPerformed(event);
			else if (object == speedSlider)
				speedSlider_actionPerformed(event);
			else if (object == miOptions)
				miOptions_Action(event);
			else if (object == miSourceDir)
				miSourceDir_Action(event);
			else if (object == objectBrowserMenu)
				objectBrowser_Action(event);
			else if (object == MonitorMenu)
				Monitor_Action(event);
			else if (object == summaryView)
				Summary_Action(event);
			else if (object == miThreadTransistions)
				ThreadTransitionsGraph_Action(event);
			else if (object == miCPUGraph)
				CPU_Action(event);
			else if (object == miTerminate)
				terminate_Action(event);
			else if (object == miIntro)
				intro_Action(event);
			else if (object == miDebug)
				debugMenu_Action(event);
			else if (object == statMenu)
				statMenu_Action(event);
			else if (object == miBasicTasks)
				miBasicTasks_Action(event);
			else if (object == miGettingStarted)
				miGettingStarted_Action(event);
			else if (object == miControlPanel)
				miControlPanel_Action(event);
			else if (object == miGlossary)
				miGlossary_Action(event);
			else if (object == miTOTD)
				miTOTD_Action(event);
		}
	}




	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			event.getSource();
		}
	}

	// Helper class for loading VT classes in another thread

	static class AutoLoader
	extends Thread {
		private ControlPanel controlPanel;

		/**
		 * Builds the run dialog, yields, then builds the replay dialog, each only if not built
		 * yet; runs at minimum priority.
		 */
		public AutoLoader (ControlPanel p) {
			controlPanel = p;
			this.setName("VT Class Auto-Loader");
			this.setPriority(Thread.MIN_PRIORITY);
		}

		public void run () {
			if (controlPanel.m_runDialog == null)
				controlPanel.m_runDialog = new RunDialog(controlPanel);
			Debug.out.println("RunDialog loaded");
			Thread.yield();
			if (controlPanel.m_replayDialog == null)
				controlPanel.m_replayDialog = new ReplayDialog(controlPanel);
			Debug.out.println("ReplayDialog loaded");
		}
	}

	void miAbout_Action(ActionEvent event)
	{
		AboutDialog aboutDialog = new AboutDialog(this, true);
		aboutDialog.show();
	}

	void intro_Action(ActionEvent event)
	{
		// Each help item opens VTHelp at its own fixed topic number.
		m_vtHelp.display(0L);
	}

	void miBasicTasks_Action(ActionEvent event)
	{
		m_vtHelp.display(3L);
	}

	void miGettingStarted_Action(ActionEvent event)
	{
		m_vtHelp.display(1L);
	}


	void miControlPanel_Action(ActionEvent event)
	{
		m_vtHelp.display(76L);
	}

	void miGlossary_Action(ActionEvent event)
	{
		m_vtHelp.display(24L);
	}

	void miTOTD_Action(ActionEvent event)
	{
		m_TOTD.display();
	}

	void miExit_Action(ActionEvent event)
	{
		// Confirmation is asked for a running program that was not attached, or for any program
		// being fast-forwarded; declining cancels the exit, otherwise the close path runs with a
		// null event.
		if(!m_attachedRun&&m_state==STATE_RUN_PROGRAM || m_state==STATE_FORWARDING_RUN){
			YesNoDialog yesno = new YesNoDialog(this, "Really Exit?", null,
					"Exiting will terminate your program. Exit anyway?", null, null, null, null,
					19L);
			yesno.setVisible(true);
			boolean answer = yesno.getAnswer();
			yesno.dispose();
			if (!answer)
				return;
		}
		ControlPanel_WindowClosing(null);
		}	
	

	void miCleanup_Action(ActionEvent event)
	{
		if(m_cleanupDialog==null){
			m_cleanupDialog = new CleanupDialog(this);
		}
		m_cleanupDialog.show();
	}

	/**
	 * If showAtomResultsLater was called by the time show returns, the results window opens.
	 */
	void miRun_Action(ActionEvent event)
	{
		m_showAtomResults = false;
		if (m_runDialog == null)
        	m_runDialog = new RunDialog(this);
		m_runDialog.show();
		if (m_showAtomResults)
			showAtomResultsNow();
	}

	void miAttach_Action(ActionEvent event)
	{
		// The event count is zeroed before an attach.
		m_numEvents = 0;
		if (m_attachDialog == null)
        	m_attachDialog = new AttachDialog(this);
		m_attachDialog.show();
	}

	void miReplay_Action(ActionEvent event) {
		if (m_replayDialog == null)
			m_replayDialog = new ReplayDialog(this);
		m_replayDialog.show();
	}

	/**
	 * False when no replay dialog has been built yet.
	 */
	boolean replayDialogIsVisible() {
		if (m_replayDialog != null)
			return m_replayDialog.isVisible();
		return false;
	}

	void miRuleSetup_Action(ActionEvent event)
	{
		RuleSetupDialog.getInstance().show();
	}

	void miEventWindow_Action(ActionEvent event){
		FrameView ew = m_viewHandler.getCurrentEventWindow();
		// Reuses the current event window or opens a new one.
		if(ew==null) ew = new EventWindow();
		ew.setVisible(true);
	}

	void playButton_actionPerformed(ActionEvent event)
	{
		// Play is tried in order: a loaded trace replays through the replay dialog, a loaded
		// program starts through the run dialog (disabling play if it starts), a running fast
		// forward is stopped, then an attached run is reattached or the model resumed.
		if (m_firstLoadReplay) {
			if (m_replayDialog == null)
				m_replayDialog = new ReplayDialog(this);
			m_replayDialog.replayButton_Action(null, true);
			return;
		}
		
		if (m_firstLoadRun) {
			m_showAtomResults = false;
			if (m_runDialog == null)
				m_runDialog = new RunDialog(this);
			if (m_runDialog.runCurrentProgram()) {
				playButton.setEnabled(false);
				if (m_showAtomResults)
					showAtomResultsNow();
			}
			return;
		}
		if (FastForwarding())
			StopFastForward();
		// Reattach applies in the attached state, or for an attached run whose analysis has ended.
		if (m_state == STATE_ATTACHED || (!analysisInProgress() && m_attachedRun) )  {
			// Do attach stuff
			m_attachDialog.reAttach();
		} else {
			m_programModel.go();
		}
	}

	void pauseButton_actionPerformed(ActionEvent event)
	{
		m_programModel.stop();
	}

	void stopButton_actionPerformed(ActionEvent event)
	{
		// Does nothing once ended or with nothing loaded. Asks first for an unattached running
		// program, a paused run or a forwarding run unless the saved flag disables it, then
		// terminates and, for an attached run, also detaches.
		if (m_state != STATE_EOF && m_state != STATE_TERMINATED 
				&& m_state != STATE_NONE) {
			// Don't bug 'em unless we're terminating Runs
			if (!m_attachedRun && m_state == STATE_RUN_PROGRAM
					|| m_state == STATE_PAUSED_RUN || m_state == STATE_FORWARDING_RUN) {
				m_disableQueryTerminate = m_globalState.getboolean(DISABLE_QUERY_TERM);
				if (!m_disableQueryTerminate) {
					YesNoDialog yesno = new YesNoDialog(this, "Really Terminate?", null,
							"This will terminate your program.", null, null, "OK", "Cancel",
							19L, DISABLE_QUERY_TERM);
					yesno.setVisible(true);
					boolean answer = yesno.getAnswer();
					yesno.dispose();
					if (!answer)
						return;
				}
			}
			m_userTerminated = true;
			terminateProgram();
			if (m_attachedRun) {
				try {
					m_eventDB.ProcessDetach();
				} catch (VTException exception) {
					MessageHandler.getInstance().handleMessage(this, new Message(0, "ProcessCommError"), exception);
				}
			}
		}
	}

	void ffButton_actionPerformed(ActionEvent event)
	{
		// Pressing FF before fast forward is available only shows a message.
		if (!m_fastForwardEnabled) {
			MessageHandler.getInstance().handleMessage(m_errorFrame, new Message(0, "AppInitializing"));
			return;
		}
		// The confirmation is skipped while already fast-forwarding or when the saved flag
		// disables it.
		m_disableQueryFF = m_globalState.getboolean(DISABLE_QUERY_FF);
		if (!m_fastForwarding && !m_disableQueryFF) {
			YesNoDialog yesno = new YesNoDialog(this, "Really FastForward?", null,
					"Fast forwarding the application will stop events and event analysis.",
					"Many rules will also be suppressed for the entire run.", null, "OK", "Cancel",
					150L, DISABLE_QUERY_FF);
			yesno.setVisible(true);
			boolean answer = yesno.getAnswer();
			yesno.dispose();
			if (!answer)
				return;
		}
			StartFastForward();
	}

    /**
     * Unless the process environment gives a non-empty VT_FF_RULES, nine rule templates are
     * suppressed; attach and fast forward both call this.
     */
    private void SuppressRulesForAttachOrFF() {
    	EventDB edb = ProgramModel.getInstance().getEventDB();
    	if (edb.ProcessGetEnv("VT_FF_RULES").equals("")) {
    		RuleSetupDialog.getInstance().suppressTemplate(1);
    		RuleSetupDialog.getInstance().suppressTemplate(34);
    		RuleSetupDialog.getInstance().suppressTemplate(2);
    		RuleSetupDialog.getInstance().suppressTemplate(13);
    		RuleSetupDialog.getInstance().suppressTemplate(3);
    		RuleSetupDialog.getInstance().suppressTemplate(12);
    		RuleSetupDialog.getInstance().suppressTemplate(36);
    		RuleSetupDialog.getInstance().suppressTemplate(16);
    		RuleSetupDialog.getInstance().suppressTemplate(17);
    	}
	}
    
	/**
	 * Suppresses rules, then starts fast forward with events and synched both 0; on failure the
	 * state is left as it was, otherwise the graph and panel switch to forwarding.
	 */
	private void StartFastForward() {
		ProgramModel pm = ProgramModel.getInstance();
		EventDB edb = pm.getEventDB();
		int events = 0;
		int synched = 0;
        SuppressRulesForAttachOrFF();
		try {
			edb.ProcessStartFastForward(events, synched);
		} catch (AckFailException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "IncompleteFastForward"));
			return;
		} catch (VTException exception) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "ErrFastForward"), exception);
			return;
		}
		m_fastForwarding = true;
		m_graph.startFastForward();
		setState(STATE_FORWARDING_RUN);
	}

	/**
	 * Restores the event classes and synched flag from GlobalState; if the EventDB call fails, the
	 * panel stays in the forwarding state.
	 */
	private void StopFastForward() {
		// now put the event masks back in place
		int events = m_globalState.GetEventClasses();
		int synched = m_globalState.getboolean("IsSynched") ? 1 : 0;
		try {
			ProgramModel pm = ProgramModel.getInstance();
			pm.getEventDB().ProcessStopFastForward(events, synched);
		} catch (VTException exception) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "ErrRestartFF"), exception);
			return;
		}
		m_fastForwarding = false;
		m_graph.stopFastForward();
		setState(STATE_RUN_PROGRAM);
	}

	/**
	 * Clears both the fast-forward and no-events display; setState runs this on leaving a running
	 * state.
	 */
	private void ResetFFState() {
		if (FastForwarding() || m_no_events) {
			m_fastForwarding = false;
			m_no_events = false;
			m_graph.stopFastForward();
		}
	}

	// Enables or disables the fast forward button
	void setFastForwardEnabled(boolean value) {
		// Keeps the flag and the button in step; setState reads the flag when it enables controls
		// for running.
		m_fastForwardEnabled = value;
		ffButton.setEnabled(m_fastForwardEnabled);
	}

	public boolean FastForwarding() { return m_fastForwarding; }

	/**
	 * True for every state except EOF and TERMINATED, including STATE_NONE; needs a constructed
	 * panel.
	 */
	public static boolean analysisInProgress() {
		//After a program terminates, our state goes to STATE_EOF or STATE_TERMINATED
		if ((m_instance.m_state == STATE_EOF || m_instance.m_state == STATE_TERMINATED))
			return false;

		return true;
	}

	void speedSlider_actionPerformed(ActionEvent e)
	{
		// Sends the slider value together with the current graph interval.
		int newSpeed = speedSlider.getValue();
		m_programModel.setSpeed(newSpeed,getGraphInterval());
		
	}

	void miOptions_Action(ActionEvent event) {
		// The options dialog is built once, then the same instance is shown.
		if (OptionsDialog.getInstance() == null)
			new OptionsDialog(this);
		OptionsDialog.getInstance().show();
	}

	void miSourceDir_Action(ActionEvent event) {
		SourceDirList.getInstance().showDialog(this);
	}

	void objectBrowser_Action(ActionEvent event) {
		// A browser that has been disposed is replaced by a new one.
		if (m_browser == null || !m_browser.isDisplayable())
			m_browser = new ObjectBrowser("Object Browser");
		m_browser.setVisible(true);
	}

	public void shutdown() { }
	public boolean isPinned() { return false; }

	void Monitor_Action(ActionEvent event) {				
		// Each Monitor choice opens a new window.
		Monitor monitor = new Monitor(0);
		monitor.setVisible(true);
	}
	
	public static void initFileBrowser(FileDialog fc, String curFile) {
		// If curFile names an existing file the dialog opens in its parent with the file selected;
		// otherwise curFile is used as the directory with no file, so "/tmp/run.trc" gives
		// directory "/tmp" and file "run.trc".
		String baseName = "";
		File inFile = new File(curFile);
		if (inFile.isFile()) {
			curFile = inFile.getParent();
			baseName = inFile.getName();
		}
		fc.setDirectory(curFile);
		fc.setFile(baseName);
	}

	public void Summary_Action(ActionEvent event){
		if(m_summary==null)
			m_summary = new SummaryView(this);
		m_summary.setVisible(true);
	}
	
	public void ThreadTransitionsGraph_Action(ActionEvent event) {
		if (m_threadTransitionsGraph == null)
			m_threadTransitionsGraph = new ThreadStateGraph(this);
		m_threadTransitionsGraph.setVisible(true);
	}

	/**
	 * Lets the next menu choice build a new transitions graph; updateNow and setState skip it
	 * while null.
	 */
	public void resetThreadStateGraph() {
		m_threadTransitionsGraph = null;
	}

	public void showMemoryLayout(long address) {
		// An address of -1 means show the current view: a new view is built with initial true or
		// an existing one refreshed from the application; any other nonzero address also selects
		// its page, and 0 only shows the view.
		boolean initial = false;
		if (address == -1) {
			// set to update for current view
			initial = true;
			address = 0;
		}
		if (m_memoryLayoutGraph == null) {
			m_memoryLayoutGraph = new MemoryLayout(this, initial);
		} else if (initial) {
			m_memoryLayoutGraph.updateFromApplication();
		}
		m_memoryLayoutGraph.setVisible(true);
		if (address != 0)
			m_memoryLayoutGraph.updateSelectedPage(address, true);
	}

	public void showMemoryLayoutObject(long op) {
		// Does nothing until memory layout information has arrived; a nonzero object selects its
		// page.
		if (!m_memoryLayoutAvailable) return;
		if (m_memoryLayoutGraph == null) {
			// We only need to load it if needed
			m_memoryLayoutGraph = new MemoryLayout(this, false);
		} 
		m_memoryLayoutGraph.setVisible(true);
		if (op != 0) {
			m_memoryLayoutGraph.updateSelectedPage(op, false);
		}        
	}
	public void resetMemoryLayout() {
		m_memoryLayoutGraph = null;
	}

	public void CPU_Action(ActionEvent event) {
		// A construction failure is reported and leaves m_cpuGraph null, so the next choice tries
		// again.
		try {
			if (m_cpuGraph == null) {
				m_cpuGraph = new CpuGraph(this);
			}
			m_cpuGraph.setVisible(true);
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0), e);
		}
	}

	public void resetCpuGraphLayout(){
		m_cpuGraph = null;
	}
	
	void terminate_Action(ActionEvent event) { 
		m_userTerminated = true;
		terminateProgram();
	}

	public void terminateProgram() {
		try {
			// A communication failure is reported, but the alarm is still closed and the panel
			// still goes to STATE_TERMINATED.
			m_programModel.terminateProgram();
		} catch (ProcessException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "ProcessCommError"), e);
		} 
		if (m_alarmDialog != null)
			m_alarmDialog.shutdown();
		setState(STATE_TERMINATED);
	}

	void debugMenu_Action(ActionEvent event) {
		// Warns when system flags are set, puts the debug window 100 pixels right of and below the
		// panel, and loops until the debugger starts, fails, or the user picks Continue.
		if (m_systemFlags != 0)
			MessageHandler.getInstance().handleMessage(this,new Message(1,"DebugSetUid"));
		// Put the debug control window just below the control panel
		boolean waiting = true;
		// true only until the user chose to wait for the debugger
		boolean firstTry = true;
		Point p = this.getLocation();
		m_eventDB.ProcessSetWindow(p.x + 100, p.y + 100);
		while (waiting) {
            try {
                // firstTry is true only for the first call; after the user picks Wait later calls
                // pass false.
                m_eventDB.ProcessDisplayDebug(1 | m_globalState.getint("DebugGUIFlag"), firstTry);
                waiting = false;
            } catch (ProcessException e) {
                MessageHandler.getInstance().handleMessage(this, new Message(0, "DebugFailed"), e);
                waiting = false;
            } catch (VTException e) {
				QuestionDialog question = new QuestionDialog(this, "Waiting for Debugger to Start", null,
						new String [] {
                        "Debugger is not connected yet.",
                        "The debugger is taking longer than expected to ",
                        "connect to your program. You may continue analysis ",
                        "with Visual Threads or wait for the debugger ",
                        "to connect to your program."
						},
						new String [] {
							"Continue",
                            "Wait"
						},
                        1,
                        1512L);
				question.setVisible(true);
                if (question.getAnswer() == 0) // Continue
                    waiting = false;
                else firstTry = false;
            }
        }
	}

	// Get important system information now, and not later when it may have already
	// been replaced
	public void gatherSystemInfo() {
		// If the summary cannot be read the previous values stay; the values come from fixed
		// positions in the returned array.
		long[] summary = null;
		try {
			summary = m_eventDB.SummaryGet(32, 0);
		} catch (VTException exception) {
			// There's just not a lot more that we can do at this point.
			return;
		}
		m_graph.setActiveCPUs((int) summary[12]);
		m_systemFlags = summary[13];
		m_rads = (int) summary[15];
		// Position 15 gives the RAD count, with position 14 used when it holds -1.
		if (m_rads == -1)
			m_rads = (int) summary[14];
		m_pagesize = (int) summary[17];
	}

	public int getNumberOfRADs() {
		return m_rads;
	}

	public int getPagesize() {
		return m_pagesize;
	}

	// Members which preserve this data till the control returns to us
	void showAtomResultsLater(String image, String []argv, String []envp, String atomCommand) {
		// Stores the arguments and raises the flag that miRun_Action and
		// playButton_actionPerformed check after the run dialog.
		m_showAtomResults = true;
		m_atomCommand = atomCommand;
		m_image = image;
		m_argv = argv;
		m_envp = envp;
	}
	
	private void showAtomResultsNow() {
		// The results dialog gets its thread before the thread starts, then is shown.
		InstResultsDialog ird = new InstResultsDialog(this, true, m_image, m_argv, m_envp, m_atomCommand);
		Thread t = new Thread(ird, "AtomInst Results");
		ird.setThread(t);
		t.start();
		ird.show();
	}
	
	void statMenu_Action(ActionEvent event) {
		// A new modal statistics dialog is built on every choice.
		new StatDialog(this, true).show();
	}

	public VTUnixDirectoryDialog getLogFileDialog() 
	{ 
		// Built on first request and reused; the program file dialog below works the same way.
		if (m_logOpenFileDialog == null)
			m_logOpenFileDialog = new VTUnixDirectoryDialog("Trace File", this, true, VTUnixDirectoryDialog.FILES_AND_DIRS);
		return m_logOpenFileDialog;	
	}
	
	public VTUnixDirectoryDialog getProgramFileDialog() 
	{ 
		if (m_programFileDialog == null)
			m_programFileDialog = new VTUnixDirectoryDialog("Program to run", this, true, 
					VTUnixDirectoryDialog.FILES_AND_DIRS);
		return m_programFileDialog;	
	}

	//This returns true if the program name is the name for the JRE
	public final static boolean isJavaProgram(String programName) {
		// On VMS a case-insensitive substring test on three names; elsewhere a suffix test, so
		// "/usr/bin/java" and "/opt/jre_g" match while "javac" does not.
		boolean isJava = false;
		if (BasicUtils.isVMS()) {
			programName = programName.toUpperCase();
			if (programName.indexOf("JAVA.EXE") != -1 ||
					programName.indexOf("JAVA_G.EXE") != -1 ||
					programName.indexOf("JAVA$JRE.EXE") != -1)
				isJava = true;
		} else if (programName.endsWith("java") || programName.endsWith("java_g")
				|| programName.endsWith("java-taso") || programName.endsWith("java-taso_g")
				|| programName.endsWith("jre") || programName.endsWith("jre_g"))
			isJava = true;
		return isJava;
	}
	
	public final RunningGraph getRunningGraph() {
		return m_graph;
	}

	public void setNUMASamplingEnabled(boolean enabled) {
		// Read by updateNow on the next topology-change update.
		m_NUMASamplingEnabled = enabled;
	}
	
}
