/**
 * Cached data of one read/write lock of the program under analysis (object type 22).
 */
public class RWLockData extends BaseData {
	public RWLockData(long seqNum) {
		// Every read-write lock is recorded with object type 22.
		super(seqNum, (byte) 22);
	}
}
