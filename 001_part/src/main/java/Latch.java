/**
 * A gate for the engine thread. While closed, enter() blocks; while open,
 * every current and later enter() passes at once without changing the state
 * (unlike BinarySemaphore, whose P() takes the semaphore).
 */
class Latch {
	private boolean m_open = false;

	public synchronized void open() {
		m_open = true;
		notifyAll();
	}

	public synchronized void close() {
		// Wakes no one; threads already waiting stay blocked until the next open.
		m_open = false;
	}

	/**
	 * Waits until the latch is open. An interrupt does not end the wait.
	 */
	public synchronized void enter() {
		// The state is rechecked after each wake, since a close may come between the open and this
		// thread running.
		while (!m_open) {
			try {
				wait();
			} catch (InterruptedException e) {
				Debug.out.println("Latch.enter interrupted, still waiting");
			}
		}
	}

	/**
	 * @return true when open
	 */
	public synchronized boolean getState() {
		return m_open;
	}
}
