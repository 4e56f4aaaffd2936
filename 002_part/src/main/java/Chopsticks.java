/**
 * Holds five shared chopsticks in an array whose slots stay null until init runs.
 */
class Chopsticks {
	static final int NUMBER_CHOPSTICKS = 5;
	Chopstick[] chopsticks = new Chopstick[NUMBER_CHOPSTICKS];
	
	public Chopsticks() {
		return;
	}

	public void init() {
		for (int i = 0; i < NUMBER_CHOPSTICKS; i++)
			chopsticks[i] = new Chopstick();
		
		return;
	}
}
