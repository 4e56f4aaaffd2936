/**
 * BaseData for a system call, built with type code -9 and naming itself by system call.
 */
public class SystemCallData extends BaseData {
	public SystemCallData(long seqNum) {
		super(seqNum, (byte) -9);
	}

	public int getTypeOfBestName() {
		return NAME_BY_SYSTEM_CALL;
	}
}
