package symantec.itools.awt;

/**
 * The horizontal slider; Slider draws horizontally.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class HorizontalSlider extends Slider {
}
