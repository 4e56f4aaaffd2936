/*
 * Runs a background engine thread that pulls trace events from an EventDB and hands them to the
 * control panel, the event window and the other registered views on the AWT thread. The single
 * instance is built when the class loads, and its engine loops in run(): it waits on the running
 * latch, then handleEvents fetches events until the run ends. Runs are started from the AWT thread
 * by openLogfile or runProgram, which reset shared caches, set m_state and open the latches.
 * stop() pauses the run and terminateProgram() ends it. connectTo must come before any EventDB
 * use, and a ControlPanel must be registered before a run starts.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.InvalidDataException;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NYIException;
import com.dec.vt.lib.NoSuchPidException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.RemoteExec;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

//
//  Retrieves and Stores Program Model
//

final public class ProgramModel implements Runnable 
{
	/**
	 * Values of m_state. handleEvents keeps looping only while the state is RUNNING_LOG or
	 * RUNNING_PROGRAM, and AT_EOF freezes getAnalysisTime at m_endTime - m_startTime.
	 */
	public final static int STATE_INVALID 			= 0;
	public final static int STATE_RUNNING_LOG 		= 2;
	public final static int STATE_RUNNING_PROGRAM 	= 3;
	public final static int STATE_AT_EOF			= 4;

	/**
	 * Bit flags sent to views as eventState. For example, a paused pass sends 0x01, and an end of
	 * log whose last event is trace.destroy sends 0x02.
	 */
	public final static int EVENT_M_NONE 				= 0x00;
	public final static int EVENT_M_PAUSING 			= 0x01;
	public final static int EVENT_M_EOF					= 0x02;
	public final static int EVENT_M_PROCESS_TERMINATED  = 0x04;

	private Thread					 	m_thread;
	private EventDB						m_eventDB;
	private Latch						m_pauseLatch;
	private Latch						m_runningLatch;
	private String						m_logFile; 
	private String						m_programFile;  // visible program name
	private String						m_runningProgramFile; 
	/**
	 * Timeout in ms for each EventGetNext; setSpeed recomputes it, and the default of 500 equals
	 * what speed 5 gives with the fallback coefficient.
	 */
	private long						m_eventTimeout = 500; 
	/**
	 * Delay in ms before each unpaused fetch; it is nonzero only for speeds below 5.
	 */
	private int							m_eventSleep;
	/**
	 * Interval in ms after which ViewUpdater.run forces a full refresh even when the caller did
	 * not ask for one.
	 */
	private int							m_timedSleep = 5000;
	private int							m_state;
	private long						m_startTime;
	private long						m_endTime;
	/**
	 * Written on the AWT thread by terminateProgram and read by the engine thread; handleEvents
	 * clears it when a run ends.
	 */
	private volatile boolean			m_terminationRequested = false;
	private InternalErrorDialog 		m_internalError;
	private ViewHandler					m_viewHandler;
	/**
	 * Built eagerly, so the engine thread starts when the class loads.
	 */
	private static ProgramModel			m_pmInstance = new ProgramModel();
	private String						m_remoteHost;
	private String						m_remoteUser;
	private long                        m_lastFullUpdate;

	ViewUpdater 	m_viewUpdateProxy = new ViewUpdater();

	private Vector						m_views;
	private ControlPanel				m_cp;
	private ViewInterface				m_ew;
	/**
	 * Held while the engine checks m_terminationRequested and starts a fetch, so that the check
	 * and the fetch act as one step.
	 */
	Object								TERM_LOCK = new Object();

	/**
	 * Set by the onStarted callback on the program-waiter thread and polled by runProgram's wait
	 * loop.
	 */
	private volatile boolean							m_programRunning; 

    private ProgramModel() 
    {
		m_viewHandler =	ViewHandler.getInstance();
		m_internalError = new InternalErrorDialog();

		m_runningLatch	= new Latch();
		m_pauseLatch	= new Latch();

		m_views = new Vector();

		m_programFile = "";
		m_logFile = "";

		// The priority is one below the creating thread's. The engine first calls enter() on the
		// running latch, which only the start methods open.
		m_thread = new Thread( this, "VT Engine" );
		int priority = m_thread.getPriority();
		m_thread.setPriority( priority - 1 );
		m_thread.start();

		m_state = STATE_INVALID;	
	}

	/**
	 * Until this runs, m_eventDB is null, so getEventDB returns null and every fetch fails.
	 */
	public void connectTo(String rhost, String ruser, String ventptr, RemoteExec rexec) 
		throws Exception {
		m_remoteHost = rhost;
		m_remoteUser = ruser;
		m_eventDB = new EventDB(rhost, ruser, ventptr, rexec, BasicUtils.getVersion());
	}

	public static ProgramModel getInstance()
	{
		return m_pmInstance;
	}

	public EventData getEventData( long eventNum )
		throws OutOfScopeException, IOException
	{
		EventData event = null;

		return m_eventDB.EventGetData( eventNum );
	}

	/**
	 * Static accessor for the EventDB of the single instance.
	 */
	public static EventDB getEventDB()
	{
		return m_pmInstance.m_eventDB;
	}

	/**
	 * Opens both latches so the engine leaves its waits and fetches events, then marks the control
	 * panel started.
	 */
	public void go()
	{
		m_runningLatch.open();
		m_pauseLatch.open();
		m_cp.setStarted();
	}

	/**
	 * Same three steps as go().
	 */
	public void ready()
	{
		m_runningLatch.open();
		m_pauseLatch.open();
		m_cp.setStarted();
	}

	/**
	 * Closing the pause latch makes the engine's next pass count as paused. The interrupt only
	 * cuts short a speed sleep, which is 400 ms at speed 1.
	 */
	public void stop() 
	{
		m_pauseLatch.close();
		m_cp.setStopped();

		if ( m_eventSleep != 0 ) {
			m_thread.interrupt();
		}
	}

	public long getAnalysisTime() {
		if( m_state == STATE_INVALID ) {
			return 0;
		} else if ( m_state == STATE_AT_EOF ) {
			return ( m_endTime - m_startTime );
		} else {
			return( System.currentTimeMillis() - m_startTime );
		}
	}

	/**
	 * A ControlPanel or EventWindow replaces the one held before. Other views are appended to
	 * m_views, where addElement keeps duplicates.
	 */
	public void register( ViewInterface vi )
	{
		if ( vi instanceof ControlPanel ) {
			m_cp = (ControlPanel) vi;
		}
		else if ( vi instanceof EventWindow ) {
			m_ew = vi;
		}
		else {
			m_views.addElement( vi );
		}
	}

	public void unregister( final ViewInterface lvi )
	{
		final ViewInterface v_final = lvi;

		try {
			// The removal is handed to the AWT thread, the same thread that ViewUpdater.run is
			// handed to while it walks m_views. A displayError result of 2 exits the program.
			AWTThreadProxy.runOnAWTThread( new AWTRunnable() {

				public void run()
				{
					if ( v_final instanceof EventWindow ) {
						m_ew = null;
					}

					m_views.removeElement( v_final );
				}	
			});
		}
		catch ( Exception e ) {
			if ( m_internalError.displayError( e ) == 2 ) {
				System.exit(1);
			}
		}
	}

	/**
	 * Each pass sleeps for the speed, yields, and then either ends the run on a termination
	 * request or fetches one event. It turns EOF, IO and VT failures into flags and sends one view
	 * update. forceUpdate starts true, so the first pass of a run does a full refresh.
	 */
	private void handleEvents()
	{
		EventData event = null;

		boolean forceUpdate = true;

		while( (m_state == STATE_RUNNING_LOG) ||
			   (m_state == STATE_RUNNING_PROGRAM )) {
		
			// The pass counts as paused whenever the pause latch is closed.
			boolean paused = m_pauseLatch.getState() ? false : true;
			int errorFlags = ProgramModel.EVENT_M_NONE;
			event = null;
			
			if ( paused ) {
				errorFlags |= EVENT_M_PAUSING;
			}
		
			//
			// Handle speed sleep
			//
			if ( ( m_eventSleep != 0 ) && ( !paused ) ) {
				try {
					Thread.currentThread().sleep( m_eventSleep );
				}
				catch ( InterruptedException e ) {}
			}

			// 
			// Give other threads some serious attention
			//
			Thread.currentThread().yield();

			// Setting AT_EOF ends the loop after this pass's update. The flags are assigned here
			// rather than OR-ed, so PAUSING is dropped.
			if ( m_terminationRequested ) {
						
				Debug.out.println( "termination requested" );

				m_state = STATE_AT_EOF;
				m_endTime = System.currentTimeMillis();		
				errorFlags = EVENT_M_PROCESS_TERMINATED;
				forceUpdate = true;

			} else if ( !paused ) {
							
				try {
					synchronized (TERM_LOCK) {
						// terminateProgram sets the flag inside this same lock, so no fetch starts
						// after it. The continue returns to the loop top, where the flag branch
						// ends the run.
						if ( m_terminationRequested ) {
							continue;
						}

						// Fetch the next event
						event = m_eventDB.EventGetNext( m_eventTimeout );

					}
					// On a timeout the views are still updated with a null event, and ViewUpdater
					// then reads the current event number itself.
					if( event == null ) {
						// Didn't have one available, probably on a timeout
						// Yield to other threads.
					    Thread.currentThread().yield();
					}
				} catch( EOFException e ) {

					Debug.out.println( "at EOF" );					
					m_endTime = System.currentTimeMillis();		

					try {
						// The last event decides the flag: trace.destroy means a normal finish
						// (EOF), and any other event means the process was terminated; a
						// BadValueException counts as terminated.
						event = m_eventDB.EventGetCurrent();
						if( !event.m_eventName.equals( "trace.destroy" ) ) {
						    errorFlags |= ProgramModel.EVENT_M_PROCESS_TERMINATED;
							Debug.out.println( "process terminated" );
						} else {
						    errorFlags |= ProgramModel.EVENT_M_EOF;
							Debug.out.println( "process finished" );
						}
						
					} catch( BadValueException bve ) {
					    errorFlags |= ProgramModel.EVENT_M_PROCESS_TERMINATED;
					}
					
					m_state = STATE_AT_EOF;
					forceUpdate = true;

				} catch (IOException ex) {
					// An IO failure ends the run as terminated. The current event is fetched if
					// possible, and if that fails the event stays null.
					Debug.out.println("unexpected IO Exception -- process terminated");
					MessageHandler.getInstance().handleMessage(ControlPanel.getFrame(), new Message(0), ex);
					m_endTime = System.currentTimeMillis();
					try {
						event = m_eventDB.EventGetCurrent();
					} catch (VTException e1) {} // fall through to process terminated;
					forceUpdate = true;
					m_state = STATE_AT_EOF;
					errorFlags |= ProgramModel.EVENT_M_PROCESS_TERMINATED;
				} catch (VTException ex) {
					// Other VT failures leave the state running, so the loop goes on after a
					// forced update.
					Debug.out.println("unexpected VTException");
					forceUpdate = true;
					if( m_internalError.displayError( ex ) == 2 ) {
						System.exit(1);	// user selected Quit 
					} 
				} 
			}
		
			// Paused passes always ask for a full refresh, so every view shows the snapshot.
			m_viewUpdateProxy.updateViews( (paused || forceUpdate), event, errorFlags );
			forceUpdate = false; // turn off snapshot option
		
			if ( paused && !m_terminationRequested ) {
				// The paused engine waits in enter() until go() or terminateProgram opens the
				// pause latch.
				m_pauseLatch.enter();
			}
		}
		// Cleared so that the next run does not end on its first pass.
		m_terminationRequested = false;
	}

	/**
	 * A Throwable from handleEvents is reported, and the views are told the process terminated.
	 * After every run the running latch is closed again, so the next enter() waits for a new
	 * start, and the panel is marked invalid.
	 */
	public void run() 
	{
		while( true )
		{
			try {
				m_runningLatch.enter();
				handleEvents();
			}
			catch ( final Throwable e ) {

				if ( m_internalError.displayError( e ) == 2 ) {
					System.exit(1);	// user selected Quit
				}

				Debug.out.println( "Event gathering thread took exception " + e );
				if ( Debug.isDebugMode() ) {
					e.printStackTrace();
				}

				try {
					AWTThreadProxy.runOnAWTThread( new AWTRunnable() {

						public void run()
						{
							m_viewUpdateProxy.updateViews( 
								true, 
								null, 
								ProgramModel.EVENT_M_PROCESS_TERMINATED );
						}				} );
				}
				catch ( Exception ex ) {
					if ( m_internalError.displayError( ex ) == 2 ) {
						System.exit(1);	// user selected Quit
					}
				} 
			}

			m_runningLatch.close();
			m_cp.setInvalid();
		}
	}

	private void reset()
	{
		try {

			// Clears the view handler, database and event cache on the AWT thread before a new
			// run's events are shown.
			AWTThreadProxy.runOnAWTThread( new AWTRunnable() {
	
				public void run() {

					ViewHandler.getInstance().reset();
					VTDatabase.getInstance().reset();
					EventCache.getInstance().reset();
				}
			} );
		}
		catch ( Exception e ) {
			if ( m_internalError.displayError( e ) == 2 ) {
				System.exit(1);
			}
		}	
	}
	
	public void openLogfile(String logfileName) 
		throws FileNotFoundException, com.dec.vt.lib.SecurityException, 
		LogFileException, IOException
	{
	    // File, security and IO failures are rethrown with the state unchanged. On a
	    // LogFileException the log is still recorded and the state set, but only stop() runs, so
	    // the engine waits until a later go().
	    if( !isProgramStartState() ) {
			return; // probably wrong state 
	    }

	    try {
			m_eventDB.FileOpen( logfileName );
		}
		catch ( FileNotFoundException e ) {
			throw e;
		}
		catch ( com.dec.vt.lib.SecurityException e ) {
			throw e;
		}
		catch ( IOException e ) {
			throw e;
		}
		catch ( LogFileException e ) {
			// we got an exception
			// note: it is possible here to recover and continue
			// so we indicate as such
			m_logFile = logfileName;
			reset();
			m_state = STATE_RUNNING_LOG;
			m_startTime = System.currentTimeMillis();
			stop();
			throw e;
		}

	    //
	    // Looks good, set up DB and kick off event getting thread
	    //

	    m_logFile = logfileName;
		m_programFile = "";
		m_runningProgramFile = "";

		reset();
		
	    // The state is set before the latches open, so the engine's loop condition sees a running
	    // state.
	    m_state = STATE_RUNNING_LOG;
		m_runningLatch.open();
	    m_startTime = System.currentTimeMillis();
	    go();
	}

	/**
	 * runProgram treats answer 0, the first button, as a request to terminate, and the other
	 * button ("Wait") as a request to keep waiting.
	 */
	private QuestionDialog createWaitDialog( Component target, String name, String buttonName)
	{
		Frame parentFrame = Util.getParentFrame( target ); 

		String [] txt = {	
			name + " is not generating pthreads events.",
			"It may not be a multithreaded program." }; 

		String[] buttons = { buttonName, "Wait" }; 

		return new QuestionDialog( 
			parentFrame, 
			"Waiting for Application to Connect", 
			null,
			txt, 
			buttons, 
			1,
			228L );
	}

	/**
	 * Starts or attaches to a program and waits until it starts running.
	 */
	public void runProgram( Component target, String src, String[] argv, 
							String[] envp, int pid ) 
		throws  BadValueException, ProcessException, FileNotFoundException, 
				NYIException, NoSuchPidException, NoSymbolException, 
				InvalidDataException, BrokenConnectException, VTException
	{
		String buttonName = "Terminate program";
		String name = src;

		// An attach has an empty src and a nonzero pid, so the dialog names "Process <pid>" and
		// offers "Cancel attach".
		if ( src.equals( "" ) && ( pid != 0 ) ) {
			name = "Process " + pid; 
			buttonName = "Cancel attach";
		}

	    if( !isProgramStartState() ) {
			return;   //probably wrong state 
	    }


		//
		// Get current thread to block
		//
		Thread awtThread = Thread.currentThread();

		final QuestionDialog waitDialog = createWaitDialog( target, name, buttonName );

		Runnable onStarted = new Runnable() {

			public void run()
			{
				m_programRunning = true;
				awtThread.interrupt();
				waitDialog.setVisible( false );
			}
		};

		ProgramRunThread runThread = new ProgramRunThread( this, argv, envp, pid, onStarted );

		int 		millis = 15000; 
		m_programRunning = false;

		//
		// Wait for first event to show up
		//
		while ( !m_programRunning ) {

			try { 
				Thread.sleep( millis );
			}
			catch ( InterruptedException e ) {
				continue;
			}
			
			waitDialog.setVisible( true );
			int answer = waitDialog.getAnswer();

			if ( answer == 0 ) {
				try {
					// Any failure to terminate is swallowed, so the user's ProcessException is
					// always thrown.
					m_eventDB.ProcessTerminate();
				} catch ( VTException e2 ) {
					
				} catch ( Throwable t ) {
					
				}

				throw new ProcessException( "Terminated by user request." );
			}
		}

		m_programFile = src;
		m_runningProgramFile = src;

		reset();
		// onStarted runs even when starting failed, so the failure caught by ProgramRunThread
		// surfaces here, after reset and before the state changes.
		runThread.throwException();

	    m_state = STATE_RUNNING_PROGRAM;
		m_runningLatch.open();
	    go();
	}

    private boolean isProgramStartState()
    {
		// Passes only on the AWT thread when no run is going or the run is paused. Any failed
		// check throws a RuntimeException naming the calling thread instead of returning false.
		if ( AWTThreadProxy.isAWTThread() &&
			( ( ( m_state != STATE_RUNNING_LOG ) &&
			    ( m_state != STATE_RUNNING_PROGRAM ) ) ||
			    isStopped() ) ) {

			return true;
		}

		throw new RuntimeException( 
			"isProgramStartState from " + Thread.currentThread().getName() + " failed check" );
    }

	public void terminateProgram()
		throws ProcessException
	{
	    if( !AWTThreadProxy.isAWTThread() ) {
			throw new RuntimeException( "terminateProgram called from " +
										Thread.currentThread().getName() );
	    }

		// Whether a program (not a trace file) is running.
		boolean running = ( m_state == STATE_RUNNING_PROGRAM );
		// Set under TERM_LOCK so the engine never starts a fetch after the flag is set; opening
		// the pause latch wakes a paused engine to see it. With no run going it stays clear, so
		// the next run does not end at once.
		synchronized ( TERM_LOCK ) {
	 		m_terminationRequested = running || ( m_state == STATE_RUNNING_LOG );
			m_pauseLatch.open();
		}
	  
		// For a log run, setting the flag is enough. Only a running program also gets
		// ProcessTerminate, whose ProcessException is rethrown.
		if( !running ) {
			return;
		}

		try {
			m_eventDB.ProcessTerminate();
		} catch( ProcessException e ) {
			Debug.out.println( "looks like the process wasn't running" );
			throw e;
		} 
	}

	public void setUpdateTime( int timedSleep )
	{
		m_timedSleep = timedSleep;
		Debug.out.println( "update time is now " + m_timedSleep );
	}
	
	public int getUpdateTime()
	{
		return m_timedSleep;
	}

	/**
	 * At speed 5 or more, the timeout is coefficient*speed/1000 ms with no sleep; a coefficient
	 * outside 1..99999 becomes 100000, so speed 5 gives 500 ms. Below speed 5, the timeout is 0
	 * and the sleep is (5-speed)*100, so speed 2 sleeps 300 ms.
	 */
	public void setSpeed( int speed, int performanceCoefficient )
	{
		// We should have some defaults for when timeout == -1
		if( (performanceCoefficient > 0) && (performanceCoefficient < 100000)) {
			performanceCoefficient = performanceCoefficient;
		} else {
			performanceCoefficient = 100000;
		}

		if ( speed >= 5 ) { 
			m_eventTimeout = (performanceCoefficient * speed) / 1000;

			m_eventSleep = 0;
		} else {
			m_eventTimeout = 0;
			m_eventSleep = ( 5 - speed ) * 100;
		}

		Debug.out.println( "New EventGetNext timeout(ms)=" + m_eventTimeout + " sleep=" + 
							m_eventSleep );
		       
	}

	public String getLogFile()
	{
		return m_logFile;
	}

	/**
	 * Returns the running name, which setProgramFile can change. getStartingProgramFile keeps the
	 * name passed to runProgram, and openLogfile clears both.
	 */
	public String getProgramFile()
	{
		return m_runningProgramFile;
	}

	public String getStartingProgramFile()
	{
		return m_programFile;
	}

	public void setProgramFile( String name )
	{
		m_runningProgramFile = name;
	}

	/**
	 * Stopped means the pause latch is closed.
	 */
	public boolean isStopped()
	{
		if ( m_pauseLatch.getState() ) {
			return false;
		}
		else {
			return true;
		}
	}

	public String getRemoteHost() {
		return m_remoteHost;
	}

	public boolean runningRemotely() {
		// Remote whenever connectTo was given a non-null host.
		return m_remoteHost == null ? false : true;
	}

	/**
	 * Starts itself in its constructor. It enables the event classes, stamps the owner's
	 * m_startTime, then attaches to pid or inits and starts argv. It records a VTException and
	 * always runs the callback so the waiting AWT thread wakes.
	 */
	static class ProgramRunThread extends Thread {

		private ProgramModel	owner;
		/**
		 * Volatile because it is written on this thread and read on the AWT thread by
		 * throwException.
		 */
		private volatile VTException  	m_exception;
		private volatile String[]		argv;
		private volatile String[] 	envp;
		private volatile int		pid;

		private volatile Runnable	runnable;

		public ProgramRunThread( ProgramModel owner, String[] argv, String[] envp, 
								 int pid,  Runnable runnable )
		{
			super( "Program Waiter" );
			this.owner = owner;

			this.argv = argv;
			this.envp = envp;
			this.runnable = runnable;
			this.pid = pid;
			start();
		}

		public void run()
		{
			m_exception = null;
			try {
				owner.m_eventDB.ProcessEnableEvents( 
						GlobalState.getInstance().GetEventClasses() );
				owner.m_startTime = System.currentTimeMillis();
				if ( pid != 0 ) {
					owner.m_eventDB.ProcessAttach( pid );
				} else {
					owner.m_eventDB.ProcessInit( argv, envp );
					owner.m_eventDB.ProcessStart( argv, envp );
				}
			} catch ( VTException e1 ) {
				m_exception = e1;
			} 
			runnable.run();
		}

		void throwException() 
			throws VTException, BadValueException, 
			ProcessException, FileNotFoundException
		{	
			if ( m_exception != null ) {
				throw m_exception;
			}
		}
	}

	/**
	 * Holds the latest request's arguments as fields, which run() reads on the AWT thread. The
	 * control panel and event window are updated on every call; the other views only on full
	 * refreshes.
	 */
	private class ViewUpdater implements AWTRunnable
	{
		boolean 	all;
		int 		action;
		EventData 	event;
		int 		eventState;
		long		lastEventNum = -1;

		void updateViews( boolean all, EventData event,	int eventState ) 
		{
			this.all = all;
			this.action = 0;
			// The action stays 0 when there is no event.
			if ( event != null ) {
				this.action = event.m_action;
			}
			this.event = event;
			this.eventState = eventState; 
	
			try {
				AWTThreadProxy.runOnAWTThread( this );
			}
			catch ( Exception e ) {
				if ( m_internalError.displayError( e ) == 2 ) {
					System.exit(1);	// user selected Quit
				}
			}

		}

		private void updateView( ViewInterface lvi )
		{
			try {
				lvi.updateNow( action, event, eventState );
			}
			catch ( Exception e ) {
				if ( m_internalError.displayError( e ) == 2 ) {
					System.exit(1);	// user selected Quit
				}
			}
		}

		public void run()
		{
			// The event number comes from the event, or else from the EventDB's current event, or
			// stays -1 if that lookup fails.
			long evno = -1L;
			if (event != null) {
				evno = event.m_eventNum;
			} else try {
				evno = m_eventDB.EventGetCurrent().m_eventNum;
			} catch (Exception e) {}

			long now = System.currentTimeMillis();

			// A full refresh is forced once more than m_timedSleep ms have passed since the last
			// one; by default that is 5000 ms.
			if (now - m_lastFullUpdate > m_timedSleep)
				all = true;

			updateView(	m_cp );

			if ( m_ew != null ) {
				updateView( m_ew );
			}

			if (!all)
				return;

			// Skips a full refresh when the current event number equals the last one refreshed,
			// unless it tells of the end of the log or of the program.
			if (lastEventNum != -1L && lastEventNum == evno
					&& (eventState & (EVENT_M_EOF | EVENT_M_PROCESS_TERMINATED)) == 0)
				return;

			// The time and number are recorded only when a full refresh really runs, so a skipped
			// refresh does not restart the timer.
			m_lastFullUpdate = now;
			lastEventNum = evno;	
			Enumeration e = m_views.elements();
	
			while ( e.hasMoreElements() ) {
				updateView(	(ViewInterface) e.nextElement() );
			}
		}
	}

}
