/**
 * Tracks a holder's name; drop clears it only for the identical String reference.
 */
class Chopstick {
	String owner;
	
	void drop(String owner) {
		if (owner == this.owner)
			this.owner = null;
	}
	
	void pickup(String owner) throws InterruptedException {
		this.owner = owner;
	}
}
