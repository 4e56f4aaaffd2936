/**
 * Cached data of one thread-specific data key of the program under analysis (object type 21).
 */
public class KeyData extends BaseData {
	public KeyData(long seqNum) {
		// Type 21 is the key type; MemoryLayout.TYPES lists it too.
		super(seqNum, (byte) 21);
	}
}
