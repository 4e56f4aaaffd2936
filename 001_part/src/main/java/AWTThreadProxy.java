import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * Runs work on the AWT event thread by posting a private event that a hidden component handles
 * there. Callers block until it finishes, one caller at a time.
 */
class AWTThreadProxy
{
    /*
    ** Constants
    */
    static final int VTAWT_RUN = 2001;
    
    /*
    ** Private data elements
    */
    private static VTAWTThreadEvent m_event; 
    private static EventQueue m_eventQueue;
    private static BinarySemaphore m_doneSignal = new BinarySemaphore();
    private static Component m_eventReceiver = new ReceiverComponent();

    /*
    ** Create a "one thread only region"
    ** in method runOnAWTThread()
    */
    private static Object  ONE_THREAD_LOCK;

    /**Static block for constructing objects needed
       to create a thread safe environment for this java app.
       This class is MT safe. */
    static {
	m_eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	m_event = new VTAWTThreadEvent (m_eventReceiver);
	// Takes the semaphore's initial permit so that the first P() in runOnAWTThread blocks until
	// the event thread calls V().
	m_doneSignal.P();
	ONE_THREAD_LOCK = new Object();
    }
    
    /*
    ** Exception thrown on AWT Thread to be
    ** signaled on the calling thread.
    */
    private static volatile Exception m_exception;
    
    /*
    ** Runs r on the AWT Thread and waits until it
    ** has finished; an exception thrown by r is
    ** rethrown to the caller.
    */
    static void runOnAWTThread( AWTRunnable r ) throws Exception
    {
	// On the event thread, posting and waiting would deadlock, because the waiting thread is the
	// one that must dispatch the event. So r runs directly.
	if( isAWTThread() )
	    try {
		r.run();
	    }
	    catch(Exception e) {
		throw(e);
	    }
	else
	    synchronized (ONE_THREAD_LOCK) {
		// Clears any exception left by an earlier run, so that only this run's failure is
		// rethrown.
		m_exception = null;
		m_event.runnable = r;	
		m_eventQueue.postEvent( m_event );
		// Blocks until processEvent signals V() in its finally block. That happens whether r
		// returns or throws.
		m_doneSignal.P();
		if( m_exception != null )
		    throw(m_exception);
	    }
    }				  
    							  
    /*
    ** The following is used to find out if the
    ** AWTThreadProxy is being invoked on the
    ** AWT Thread.  This is determined by checking
    ** whether the current thread is an instance
    ** of the AWT event dispatch thread class.
    */
    private static Class anEventDispatchThreadClass = null;

    public static boolean isAWTThread()
    {
	Thread anAWTThread;
	boolean result = false;

	anAWTThread = Thread.currentThread();
	//
	//  The event dispatch thread class is remembered the first time
	//  this is called from a thread whose class name contains
	//  "EventDispatchThread".
	//
	if ((anEventDispatchThreadClass == null)) {
	    anEventDispatchThreadClass = anAWTThread.getClass();

	    if (anEventDispatchThreadClass.getName().indexOf("EventDispatchThread") < 0) {
		anEventDispatchThreadClass = null;
		result = false;
	    }
	}
	if (anEventDispatchThreadClass != null) {
	    result = anEventDispatchThreadClass.isInstance(anAWTThread);
	}

	return result;
    }

    /*
    ** This is the event used on the AWT
    ** Thread.
    */
    static class VTAWTThreadEvent extends AWTEvent 
    {
	AWTRunnable runnable;
	
	public VTAWTThreadEvent ( Component c )
	{ 
	    super ( c, VTAWT_RUN);
	}
    }

    
    /*
    ** The event will actually be posted to
    ** the AWT Thread through this component.
    */
    static class ReceiverComponent extends Component
    {
	ReceiverComponent()
	{
	    // Without this enableEvents call, the component does not handle events posted to it. The
	    // mask is 0, so this is the part that lets processEvent receive the private event.
	    enableEvents( 0 );
	}
	
	protected void processEvent(AWTEvent e)
	{
	    if (e instanceof VTAWTThreadEvent) {
		try {
		    ((VTAWTThreadEvent)e).runnable.run();
		}
		catch(Exception ex) {
		    // Stored for the waiting caller to rethrow. This must happen before V() in the finally
		    // block, or the caller could read a stale null.
		    m_exception = ex;
		}
		finally {
		    // Runs even when r throws, so the caller blocked in P() is always released.
		    m_doneSignal.V();
		}
	    } else {
		super.processEvent (e); // process normal AWT events
	    }
	}
    }
    
}
