/**
 * Cached data of one thread of the program under analysis (object type 20).
 */
public class ThreadData extends BaseData {
	public ThreadData(long seqNum) {
		// Object type 20 marks threads, as the class comment states.
		super(seqNum, (byte) 20);
	}
}
