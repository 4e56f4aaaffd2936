/**
 * Cached data of one mutex of the program under analysis (object type 18).
 */
public class MutexData extends BaseData {
	public MutexData(long seqNum) {
		// Every mutex is recorded with object type 18.
		super(seqNum, (byte) 18);
	}
}
