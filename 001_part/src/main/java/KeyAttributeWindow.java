/**
 * Details of one thread key; ViewHandler reuses or finds it again by this class.
 */
public class KeyAttributeWindow extends AttributeWindow {
	/**
	 * Takes only a KeyData, so this window always shows a key.
	 */
	public KeyAttributeWindow(KeyData object) {
		super(object);
	}
}
