/**
 * Details of one read-write lock; ViewHandler reuses or finds it again by this class.
 */
public class RWLockAttributeWindow extends AttributeWindow {
	/**
	 * Takes an RWLockData, so this window is only built for a read-write lock.
	 */
	public RWLockAttributeWindow(RWLockData object) {
		super(object);
	}
}
