/**
 * Details of one mutex; ViewHandler reuses or finds it again by this class.
 */
public class MutexAttributeWindow extends AttributeWindow {
	/**
	 * Takes a MutexData, so this window is only built for a mutex.
	 */
	public MutexAttributeWindow(MutexData object) {
		super(object);
	}
}
