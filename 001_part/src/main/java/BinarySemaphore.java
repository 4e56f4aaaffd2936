import java.util.Vector;

// ----------------------------------------------------------------------------
// BinarySemaphore
// 
// BinarySemaphore is utility class that provides
// basic binary semaphore functionality.

public class BinarySemaphore {

    // Semaphore value
    private boolean m_isSet;
    
    // Thread holding the semaphore
    private Thread m_holdingThread;

    // List of threads waiting for the binary semaphore
    private Vector m_waitingThreads;


    public static final int THREAD_WAITING = 1;
    public static final int NO_WAITERS = THREAD_WAITING + 1;

    public BinarySemaphore() {
 	m_isSet = false;
	m_holdingThread = null;
	m_waitingThreads = new Vector();
    }

    // ------------------------------------------------------------------------
    // Function:
    //
    //	synchronized public void P()
    //	
    // This function obtains the semaphore.
    // The semaphore is initialized to the not held
    // state.  If an invocation of this method finds 
    // that the semaphore is held by some other thread, it 
    // will not return normally until the semaphore is released
    // (presumably by some other thread).  Interrupts while
    // waiting are ignored.
    //
    // If the method returns, then invoking currentThread 
    // now has the semaphore.
    // ------------------------------------------------------------------------
    synchronized public void P() {
	// if something already has the semaphore
	if (m_isSet) {
	    // A thread is on the waiting list only while blocked, so V can tell whether anyone is
	    // waiting.
	    m_waitingThreads.addElement(Thread.currentThread());
	    // The loop re-checks after every wake, since notifyAll wakes every waiter and only one can
	    // take the semaphore.
	    while (m_isSet) {
		try {
			wait();
		} catch (InterruptedException e) {
			Debug.out.println("binary semaphore interrupted, continuing");
			if (Debug.isDebugMode()) {
				e.printStackTrace();
			}
		}
	    }
	    m_waitingThreads.removeElement(Thread.currentThread());
	}
	m_isSet = true;
        m_holdingThread = Thread.currentThread();
    }

    // ------------------------------------------------------------------------
    // Function:
    //	synchronized 
    //	public void interruptableP() 
    //		throws InterruptedException
    // Notes:
    // This function is identical to the public void P()
    // method, with the exception that abnormal termination
    // is caused by some other thread interrupting this thread.
    //
    synchronized public void interruptableP() throws InterruptedException {
	// if something already has the semaphore
	if (m_isSet) {
	    m_waitingThreads.addElement(Thread.currentThread());
	    while (m_isSet) {
			try {
			    wait();
			} catch (InterruptedException e) {
				// this thread is no longer waiting
				m_waitingThreads.removeElement(Thread.currentThread());
			    Debug.out.println("binary semaphore interrupted, continuing");
				if (Debug.isDebugMode()) {
					e.printStackTrace();
				}
			    throw e;
			}
	    }
	    m_waitingThreads.removeElement(Thread.currentThread());
	}
	m_isSet = true;
        m_holdingThread = Thread.currentThread();
    }


    // ------------------------------------------------------------------------
    // Function:
    //	synchronized public int V()
    //
    //	This function releases the semaphore and wakes all waiting
    //  threads.
    //  
    // Returns THREAD_WAITING if some other thread is waiting for
    //  the semaphore.
    //
    // Returns NO_WAITERS if there are no threads waiting.
    //
    synchronized public int V() {
	// Release does not check the caller, so any thread can release a semaphore held by another.
	m_isSet = false;
	m_holdingThread = null;
	notifyAll();
	// The waiter count is read after notifyAll, but woken threads cannot remove themselves until
	// this synchronized method returns, so they still count.
	if (m_waitingThreads.isEmpty()) {
	    return NO_WAITERS;
	}
	return THREAD_WAITING;
    }
}
