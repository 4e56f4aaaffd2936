public class SystemCallData extends BaseData {
	public SystemCallData(long seqNum) {
		super(seqNum, (byte) -9);
	}

	public int getTypeOfBestName() {
		return 3;
	}
}
