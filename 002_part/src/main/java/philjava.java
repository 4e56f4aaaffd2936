/**
 * Starts five threads that share one Chopsticks table. Each thread loops forever, locking its left
 * chopstick's monitor and then its right, printing, and releasing them in reverse order.
 * Neighbours share a chopstick. A thread ends only when interrupted during a sleep.
 */
class philjava extends Thread {
	static final int NUMBER_PHILS = 5;
	int delay;
	int instance;
	Chopstick left, right;
	String name;
	
	philjava(Chopsticks chopsticks, int instance, String name, int delay) {
		this.instance = instance;
		this.name = name;
		setName(name);
		this.delay = delay;
		// The right index wraps around: instance 4 gives 5, which is reset to 0, so philosopher 4
		// shares chopstick 0 with philosopher 0.
		int rightside = instance + 1;
		if (rightside > (NUMBER_PHILS - 1))
			rightside = 0;
		left =  chopsticks.chopsticks[instance];
		right = chopsticks.chopsticks[rightside];
	}
	
	public void run() {	
		try {
			while(true) {
				// a stack trace is built and discarded on every round
				new Throwable().fillInStackTrace();
				synchronized (left) {
					left.pickup(name);
					sleep((int)(Math.random() * delay));
					System.out.println(name + " acquired left chopstick ...attempting to get right chopstick");					
					synchronized (right) {
						right.pickup(name);
						System.out.println(name + " eating");
						sleep((int)(Math.random() * delay));
						// Ownership is cleared while the chopstick's monitor is still held.
						right.drop(name);
					}
					left.drop(name);
				}
				sleep((int)(Math.random() * delay));
			}
		} catch (InterruptedException e) {
			return;
		}		
	}
	
	public static void main(String args[]) {
		Chopsticks chopsticks = new Chopsticks();
		chopsticks.init();
		
		// Philosopher i gets delay 333*(i+1), from 333 ms for 0 up to 1665 ms for 4, which bounds
		// each of its random sleeps.
		for (int i = 0; i < NUMBER_PHILS; i++)
			new philjava(chopsticks, i, "philosopher" + i, 333 * (i + 1)).start();
	}
}
