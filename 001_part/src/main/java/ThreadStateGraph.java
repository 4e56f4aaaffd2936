/*
 * Shows a window holding a ribbon graph of thread states that grows by one column per update, with
 * a hint label, play and pause buttons, and Dismiss and Help buttons. The constructor builds the
 * layout, shows the window, registers it with ViewHandler and draws a first column from the event
 * database's current thread state. updateNow and reset read that state afresh from m_eventDB each
 * time. Play and pause are forwarded to the ControlPanel singleton, and shutdown undoes the setup
 * before disposing the window.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens to its own component events only to resize the hint label; the other ComponentListener
 * methods do nothing.
 */
public class ThreadStateGraph
	extends FrameView 
	implements ComponentListener, ViewInterface{
	/**
	 * Source of every column; assigned near the end of the constructor, after the window is shown
	 * and registered.
	 */
	protected EventDB m_eventDB;
	protected VTDatabase m_vtdb;
	/**
	 * Given the hint label at construction, along with the running graph taken from the
	 * ControlPanel.
	 */
	private RibbonGraph m_graph;

	/**
	 * Initial frame size, also used to size the graph before the first layout.
	 */
	private int m_width;
	private int m_height;
	
	private ScrollPane m_scrollPane;
	private Button dismissButton;
	private Button helpButton;
	private ButtonPanel buttonPanel;
	
	private VTImageButton playButton;
	private VTImageButton pauseButton;
	
	private Panel actionAreaPanel;
	private Panel vcrButtonPanel;
	private VTBorderPanel.NestedBorderPanel textPanel;
	private SmallLabel label;

    /**
     * Label whose preferred size can be set from outside; a null text shows the cursor hint, so
     * setText(null) restores it.
     */
    private static class SmallLabel extends Label {
    	private ThreadStateGraph threadStateGraph;

	public SmallLabel (ThreadStateGraph tsg, String text, int alignment) {
	    super(text, alignment);
	    threadStateGraph = tsg;
	    dims = new Dimension(266, 16);
	    defaultString = "Move the cursor over a colored bar to see the thread state";
	    setText(text);
	}
	public void setText (String text) {
	    if (text != null) {
		super.setText (text);
	    } else {
		super.setText (defaultString);
	    }
	}
	/**
	 * Changes the same Dimension that getPreferredSize returns, so the next layout picks up the
	 * new size.
	 */
	public void setPreferredSize (int x, int y) {
	    dims.width = x;
	    dims.height = y;
	}
	public Dimension getPreferredSize() {
	    return dims;
	}
	/**
	 * A minimum width of 1 lets the layout squeeze the label almost to nothing when the frame is
	 * narrow.
	 */
	public Dimension getMinimumSize() {
	    return new Dimension (1, 16);
	}
	Dimension dims;
        String defaultString;
    }

	/**
	 * Routes clicks by comparing the event source with each button by identity; play and pause are
	 * handled by the ControlPanel singleton, not here.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ControlPanel cp = ControlPanel.getInstance();
			Object source = e.getSource();
			if (source == pauseButton) {
				cp.pauseButton_actionPerformed(e);
			} else if (source == playButton) {
				cp.playButton_actionPerformed(e);
			} else if (source == dismissButton) {
				ThreadStateGraph.this.shutdown();
			} else if (source == helpButton) {
				ThreadStateGraph.this.helpButton_Action(e);
			}
		}
	}

	/**
	 * Static, so it holds the frame explicitly; a closing event shuts down only when it comes from
	 * that frame.
	 */
	static class SymWindow extends WindowAdapter {
		private ThreadStateGraph threadStateGraph;
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == threadStateGraph)
				threadStateGraph.shutdown();
	 	}
		
		SymWindow(ThreadStateGraph tsg) {
			threadStateGraph = tsg;
		}	

	}
	
    /**
     * The parent must be the ControlPanel, because it is cast to one to get the running graph; any
     * other Frame throws ClassCastException.
     */
    public ThreadStateGraph(Frame f) {
	
	addComponentListener(this);

	setTitle("Thread Transitions");
	setVisible(false);

	m_width = 800;
	m_height = 275;
	setSize(m_width, m_height);
	setLayout(new GridBagLayout());

	ColorDatabase cdb = ColorDatabase.getInstance();
	setBackground(cdb.getBackground());
	setForeground(cdb.getForeground());

	dismissButton = new Button("Dismiss");
	helpButton = new Button("Help");
	buttonPanel = new ButtonPanel(dismissButton, helpButton);
	SymAction lSymAction = new SymAction();
	dismissButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);

	actionAreaPanel = new Panel();
	actionAreaPanel.setLayout(new GridBagLayout());

	vcrButtonPanel = new Panel();
	vcrButtonPanel.setLayout(new FlowLayout (FlowLayout.CENTER,5,5));

	GridBagConstraints constraints = new GridBagConstraints();
	// Action row: text panel in columns 0 to 2 with weight .6, button panel in column 3 and
	// play/pause in column 4 with .2 each, so extra width is shared 3:1:1.
	constraints.gridx=4;
	constraints.gridy=0;
	constraints.gridwidth=1;
	constraints.weightx=.2;
	constraints.weighty=0;
	constraints.anchor=GridBagConstraints.WEST;
	constraints.fill=GridBagConstraints.HORIZONTAL;
	constraints.insets=new Insets(0, 0, 0, 0);
	((GridBagLayout) actionAreaPanel.getLayout()).setConstraints(vcrButtonPanel, constraints);
	actionAreaPanel.add(vcrButtonPanel);
	
	playButton = new VTImageButton();
	playButton.addActionListener(lSymAction);
	vcrButtonPanel.add(playButton);

	pauseButton = new VTImageButton();
	pauseButton.addActionListener(lSymAction);
	vcrButtonPanel.add(pauseButton);

	// Offset 0 and inset 0 are raised to 1 by the VTBorderPanel constructor; thickness 1 and no
	// title.
	textPanel = VTBorderPanel.createNestedBorderPanel(null, 0, 0, 1, VTBorderPanel.INSET);
	// Null text makes the label start with the cursor hint.
	label = new SmallLabel(this, null, Label.LEFT);
	label.setFont(Util.getDefaultFont());
        textPanel.add(label);
	
	constraints = new GridBagConstraints();
	constraints.gridx=0;
	constraints.gridy=0;
	constraints.gridwidth=3;
	constraints.weightx=.6;
	constraints.weighty=0;
	constraints.anchor=GridBagConstraints.WEST;
	constraints.fill=GridBagConstraints.HORIZONTAL;
	constraints.insets=new Insets(3, 0, 0, 0);
	((GridBagLayout) actionAreaPanel.getLayout()).setConstraints(textPanel, constraints);
	actionAreaPanel.add(textPanel);

	constraints = new GridBagConstraints();
	constraints.gridx=3;
	constraints.gridy=0;
	constraints.gridwidth=1;
	constraints.weightx=.2;
	constraints.weighty=.0;
	constraints.anchor=GridBagConstraints.WEST;
	constraints.fill=GridBagConstraints.HORIZONTAL;
	constraints.insets=new Insets(0, 0, 0, 0);
	((GridBagLayout) actionAreaPanel.getLayout()).setConstraints(buttonPanel, constraints);
	actionAreaPanel.add(buttonPanel);
	buttonPanel.setBackground(cdb.getBackground());
	buttonPanel.setForeground(cdb.getForeground());
	buttonPanel.setFont(Util.getDefaultFont());

	m_graph = new RibbonGraph(this, 
				  getForeground(), getBackground(), ((ControlPanel) f).getRunningGraph(), label);
	
	GridBagConstraints c = new GridBagConstraints();
	m_graph.setSize(m_width, m_height - buttonPanel.getSize().height);
	actionAreaPanel.setSize(m_width, buttonPanel.getSize().height);
	
	Util.initImageButton(playButton, 30, "Play");
	Util.initImageButton(pauseButton, 31, "Pause");
	// Run after both image buttons are set up, so their enabled states match the application's
	// current state from the start.
	initVCRButtons();

	// The graph row takes all extra height (weighty 1); the action row below keeps its own height
	// (weighty 0).
	c.gridx = 0;
	c.gridy = 0;
	c.weightx = 1;
	c.weighty = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.BOTH;
	((GridBagLayout) getLayout()).setConstraints(m_graph, c);
	add(m_graph);

	c.gridy = 1;
	c.weightx = 1;
	c.weighty = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	((GridBagLayout) getLayout()).setConstraints(actionAreaPanel, c);
	add(actionAreaPanel);

	setVisible(true);
	ViewHandler.getInstance().register(this);

	addWindowListener(new SymWindow(this));

	m_eventDB = ProgramModel.getInstance().getEventDB();
	m_eventDB.WarpSetOptions(1);
	// A failure to enable event classes is ignored, so the window still opens.
	try {
	    m_eventDB.ProcessEnableEvents(GlobalState.getInstance().GetEventClasses());
	} catch (VTException e) {
	    // ignored
	}
	// Seeds the graph with the current state so it is not empty before the first update arrives.
	m_graph.addColumn(m_eventDB.WarpGetThreadState());
    } // constructor
    
    /**
     * Pause is enabled only while running or replaying; every other known state enables play only.
     * An unknown state is logged and leaves both buttons unchanged.
     */
    private void initVCRButtons() {
        int state = ControlPanel.getInstance().getAppState();
        switch (state) {
            case ControlPanel.STATE_NONE:
                setInvalid ();
                break;
            case ControlPanel.STATE_REPLAYING:
            case ControlPanel.STATE_RUN_PROGRAM:
                setStarted ();
                break;
            case ControlPanel.STATE_PAUSED_RUN:
            case ControlPanel.STATE_PAUSED_REPLAY:
                setStopped ();
                break;
            case ControlPanel.STATE_EOF:
            case ControlPanel.STATE_TERMINATED:
                setInvalid();
                break;
            case ControlPanel.STATE_FORWARDING_RUN:
                setForwarding();
                break;
            default:
                Debug.out.println("ControlPanel.initVCRButtons: unknown state "+state);
                break;
        }
    } // initVCRButtons

    public void setStarted () {
        pauseButton.setEnabled(true);
        playButton.setEnabled(false);
    }
    public void setStopped () {
        pauseButton.setEnabled(false);
        playButton.setEnabled(true);
    }
    public void setInvalid () {
        pauseButton.setEnabled(false);
        playButton.setEnabled(true);
    }
    public void setForwarding () {
        pauseButton.setEnabled(false);
        playButton.setEnabled(true);
    }

    /**
     * The event argument is not read; the column always comes from the event database's current
     * thread state.
     */
    public void addColumn(EventData ed) {
	m_graph.addColumn(m_eventDB.WarpGetThreadState());
    } // addColumn

    public void newName(BaseData bd) {
	m_graph.newName(bd);
    }

    /**
     * Adds a column on every call; the time is passed to the graph only when ed is non-null, since
     * reading ed.m_time would otherwise throw.
     */
    public void updateNow(int evClass, EventData ed, int mode) {
	addColumn(ed);
	if (ed != null)
	    m_graph.updateTime(ed.m_time);
    }

    /**
     * When include is false the update is dropped and no column is added.
     */
    public void updateNow(EventData ed, boolean include) {
	if (include) {
	    addColumn(ed);
	}
    }

    /**
     * The option is 0 while the graph is cleared, then back to 1 so the new first column is read
     * the same way as in the constructor.
     */
    public void reset() {
	m_eventDB.WarpSetOptions(0);
	m_graph.reset();
	m_eventDB.WarpSetOptions(1);
	m_graph.addColumn(m_eventDB.WarpGetThreadState());
    }

    public void refresh() {
	m_graph.refresh();
    } // refresh
	
    public boolean isPinned() {
	return false;
    } // isPinned

    /**
     * Gives the label a third of the frame width less 6 and the play button's height less 6; an
     * 800-pixel frame gives 800 / 3 - 6 = 260.
     */
    public void componentResized(ComponentEvent event) {
        int width=getSize().width;
        label.setPreferredSize (((width / 3) - 6), (playButton.getSize().height - 6));
    }

    public void componentShown(ComponentEvent event) {
    } // componentShown

    public void componentHidden(ComponentEvent event) {
    } // componentHidden

    public void componentMoved(ComponentEvent event) {
    } // componentMoved

    private void helpButton_Action(ActionEvent event) {
	VTHelp.getInstance().display(162L); // topicID
    } // helpButton_Action

    /**
     * Reached from Dismiss or from closing the window. Sets the option to 0, tells the
     * ControlPanel through resetThreadStateGraph, unregisters so ViewHandler stops sending
     * updates, re-enables the event classes from GlobalState with failures ignored, then disposes
     * the frame.
     */
    public void shutdown() {
	m_eventDB.WarpSetOptions(0);
	
	ControlPanel.getInstance().resetThreadStateGraph();
	ViewHandler.getInstance().unregister(this);

	try {
	    m_eventDB.ProcessEnableEvents(GlobalState.getInstance().GetEventClasses());
	} catch (VTException e) {
	    // ignored
	}

	dispose();
    } // shutdown

} // class ThreadStateGraph
