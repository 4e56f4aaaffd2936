/**
 * Cached data of one condition variable of the program under analysis (object type 19).
 */
public class CondData extends BaseData {
	public CondData(long seqNum) {
		// 19 is the condition-variable object type, as the class states.
		super(seqNum, (byte) 19);
	}
}
