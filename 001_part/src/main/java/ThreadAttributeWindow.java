/**
 * Details of one thread; ViewHandler reuses or finds it again by this class.
 */
public class ThreadAttributeWindow extends AttributeWindow {
	/**
	 * Only ThreadData is accepted, so this window's class identifies a thread's details.
	 */
	public ThreadAttributeWindow(ThreadData object) {
		super(object);
	}
}
