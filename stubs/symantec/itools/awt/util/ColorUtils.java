package symantec.itools.awt.util;

import java.awt.Color;

/**
 * Shades for drawing 3D edges from a background colour.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class ColorUtils {
	/** A lighter shade, for the lit edges. */
	public static Color calculateHilightColor(Color c) {
		return c.brighter();
	}

	/** A darker shade, for the shaded edges; moderate enough to be a text background. */
	public static Color calculateShadowColor(Color c) {
		return c.darker();
	}
}
