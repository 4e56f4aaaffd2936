import java.awt.Component;
import java.awt.PopupMenu;

/**
 * Popup menu that applies the default menu font the first time it is shown.  
 *
 */
class VTPopupMenu extends PopupMenu {
	boolean m_fontSet = false;
   
	/** Constructor. */
	public VTPopupMenu() {
		super();
	}

	/** Constructor with menu name. */
	public VTPopupMenu(String name) {
		super(name);
	}
   
    public void show(Component origin, int x, int y) {
    	// The font is applied only once, on the first show, rather than at construction.
    	if (! m_fontSet) {
    		Util.applyDefaultMenuFont(this);
    		m_fontSet = true;
    	}
    	super.show(origin, x, y);
    }
    

}
