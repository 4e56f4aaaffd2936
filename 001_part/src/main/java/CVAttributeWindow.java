/**
 * Details of one condition variable; ViewHandler reuses or finds it again by this class.
 */
public class CVAttributeWindow extends AttributeWindow {
	/**
	 * Only a CondData can start this window. Later objects arrive through newObject.
	 */
	public CVAttributeWindow(CondData object) {
		super(object);
	}
}
