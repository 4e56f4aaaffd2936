import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Base class of the analyzer's top-level windows. It also places new
 * windows and dialogs: next to the window registered with
 * setLocationReference (the main window, once it is shown), or next to a
 * given component, and always on the screen.
 */
public class FrameView extends Frame {
	private static Window m_locationReference = null;

	/**
	 * Views that have nothing to refresh inherit this (ViewInterface.refresh).
	 */
	public void refresh() { }

	/**
	 * Records the window that autoPosition(Window) places windows against.
	 */
	public static void setLocationReference(Window ref) {
		m_locationReference = ref;
	}

	/**
	 * Places w against the reference window.
	 */
	public static void autoPosition(Window w) {
		autoPosition(w, m_locationReference);
	}

	/**
	 * Centres w over relativeTo when that is showing, otherwise over the
	 * screen, keeping it on the screen.
	 */
	public static void autoPosition(Window w, Component relativeTo) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = w.getSize();
		Rectangle area = new Rectangle(0, 0, screen.width, screen.height);
		// getLocationOnScreen throws when the component is not showing, so a hidden reference
		// falls back to centring on the screen.
		if (relativeTo != null && relativeTo.isShowing()) {
			Point p = relativeTo.getLocationOnScreen();
			area = new Rectangle(p, relativeTo.getSize());
		}
		// A 200-pixel-wide window over an 800-pixel area starts at area.x + 300; a window wider
		// than the area gets a negative offset.
		int x = area.x + (area.width - size.width) / 2;
		int y = area.y + (area.height - size.height) / 2;
		// The upper bound is applied first, so a window larger than the screen is pinned at 0 and
		// its top-left corner stays visible.
		x = Math.max(0, Math.min(x, screen.width - size.width));
		y = Math.max(0, Math.min(y, screen.height - size.height));
		w.setLocation(x, y);
	}
}
