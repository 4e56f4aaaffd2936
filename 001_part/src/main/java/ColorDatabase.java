/*
 * Holds the application's colour palette in static fields that the constructor fills, with static
 * getters returning them. The single instance is created during class initialization, so the
 * palette is set before any static getter can run, and the link colour comes from the LinkColor
 * setting. CPU-thread colours are built lazily on first request, from the basic palette plus a
 * grid of bright RGB mixes. Thread state colours are chosen by flag bits first and by plain index
 * otherwise.
 */
import java.awt.Color;
import java.awt.SystemColor;

public final class ColorDatabase {

    /**
     * Creating this instance runs the constructor, which fills the static fields;
     * m_cpuThreadColors has its own initializer declared later, so it is set to null after the
     * constructor.
     */
    private static ColorDatabase pmInstance = new ColorDatabase();

    private static Color m_defObject;
    private static String  m_defObjectString;
    private static Color m_background;
    private static Color m_foreground;
    private static Color m_tableBackground;
    private static Color m_tableHighLight;
    private static Color m_tableForeground;
    private static Color m_tableLabel;
    private static Color m_textBackground;
    private static Color m_textForeground;
    private static Color m_threadStateColors[];
    private static Color m_colors[];
    private static String m_colorNames[];
    private static int m_numColors;

    private static Color m_cpuThreadColors[] = null;
    private static final int m_cpuMaxColors = 32;

    public ColorDatabase() {
	m_defObject = new Color( 
		GlobalState.getInstance().getint("LinkColor"));
	// Encodes the link colour as a tag string; e.g. RGB 255,0,0 becomes [color=255-0-0].
	m_defObjectString = new String( "[color=" +
		m_defObject.getRed() + "-" +
		m_defObject.getGreen() + "-" +
		m_defObject.getBlue() + "]");

	m_background = SystemColor.control;
	m_foreground = SystemColor.controlText;
	// getRGB includes alpha, so zero means a fully transparent black system colour; opaque black
	// is used instead.
	if (m_foreground.getRGB() == 0) { // fall back to black
	    m_foreground = Color.black;
	}
	m_textForeground = Color.black;
	m_textBackground = Color.white;
	m_tableBackground = Color.white;
	m_tableHighLight = new Color(220,220,220);
	m_tableForeground = Color.black;
	m_tableLabel = m_tableHighLight;

	// Slots are indexed by plain state values; slots 8 to 10 serve the flag bits tested in
	// getThreadStateColor.
	m_threadStateColors = new Color[11];
	m_threadStateColors[0] = Color.black;
	m_threadStateColors[1] = new Color(0,130,0);
	m_threadStateColors[2] = new Color(220,0,0);
	m_threadStateColors[3] = new Color(255,255,0);
	m_threadStateColors[4] = m_threadStateColors[3];
	m_threadStateColors[5] = new Color(255,130,0);
	m_threadStateColors[6] = Color.white;
	m_threadStateColors[8] = Color.gray;
	m_threadStateColors[9] = m_threadStateColors[2].darker();
	m_threadStateColors[10] = Color.blue.darker().darker();

	m_colors = new Color[7];
	m_colorNames = new String[7];
	m_colors[0] =  Color.red.darker();
	m_colorNames[0] = new String("red");
	m_colors[1] =  Color.green.darker();
	m_colorNames[1] = new String("green");
	m_colors[2] =  Color.blue;
	m_colorNames[2] = new String("blue");
	m_colors[3] =  Color.cyan.darker();
	m_colorNames[3] = new String("cyan");
	m_colors[4] =  Color.magenta.darker();
	m_colorNames[4] = new String("magenta");
	m_colors[5] =  Color.orange.darker();
	m_colorNames[5] = new String("orange");
	m_colors[6] =  Color.black;
	m_colorNames[6] = new String("black");
	m_numColors = 7;
    }

    /**
     * Reads m_colors, so it relies on the constructor having run; both CPU colour getters call it
     * on first use.
     */
    private static void initCpuThreadColors() {
	m_cpuThreadColors = new Color[m_cpuMaxColors];
	m_cpuThreadColors[0] = Color.pink;
	m_cpuThreadColors[1] = m_colors[5];
	m_cpuThreadColors[2] = m_colors[1];
	m_cpuThreadColors[3] = m_colors[3];
	m_cpuThreadColors[4] = m_colors[2];
	m_cpuThreadColors[5] = m_colors[4];
	m_cpuThreadColors[6] = m_colors[0];
	m_cpuThreadColors[7] = Color.yellow.darker();
	// Channels take the values 0, 67, 134 and 201. Of the 64 mixes, the 32 whose sum is at least
	// 320 outnumber the 24 free slots, so the labelled break ends the fill once the array is full.
	// The first mix added is r=134, g=0, b=201.
	int step = 67;
	int count = 8;
	int r,g,b;
	loop:
	for (g=0; g<255; g+=step) {
	    for (r=0; r<=255; r+=step) {
		for (b=0; b<255; b+=step) {
		    if ((r+g+b) >= 320) { // reasonable brightness?
			if (count >= m_cpuThreadColors.length) {
			    break loop;
			}
			m_cpuThreadColors[count++] = new Color(r, g, b);
		    }
		}
	    }
	}
    }

    public static ColorDatabase getInstance() {
	return pmInstance;
    }

    public static Color getDefObjectColor(int objectType) {
	return m_defObject; // objectType is not used yet
    }

    public static Color getDefObjectColor() {
	return m_defObject;
    }

    public static String getDefObjectColorString(int objectType) {
	return m_defObjectString; // objectType is not used yet
    }

    public static String getDefObjectColorString() {
	return m_defObjectString;
    }

    public static Color getBackground() {
	return m_background;
    }

    public static Color getForeground() {
	return m_foreground;
    }

    public static Color getTextForeground() {
	return m_textForeground;
    }

    public static Color getTextBackground() {
	return m_textBackground;
    }

    public static Color getTableBackground() {
	return m_tableBackground;
    }

    public static Color getTableHighLight() {
	return m_tableHighLight;
    }

    public static Color getTableLabel() {
	return m_tableLabel;
    }

    public static Color getTableForeground() {
	return m_tableForeground;
    }

    public void save() {
    }

    public void restore() {
    }

    public int getNumColors() {
	return m_numColors;
    }

    public static Color getColor(int nb) {
	return m_colors[nb];
    }

    public String getColorName(int nb) {
	return m_colorNames[nb];
    }

    /**
     * Replaces the foreground and background that the static getters return to every caller.
     */
    public void setDefaultColors(Color newUser, Color newSystem) {
	m_foreground = newUser;
	m_background = newSystem;
	Debug.out.println("FG: " + newUser + "  BG: " + newSystem);
    }

    public static Color getThreadStateColor(int state) {
	// Flags are tested in this order, so a state with both 0x10 and 0x20 set gets gray; with no
	// flag set, the state value itself indexes the array.
	if ((state & 0x10) != 0) {
	    return m_threadStateColors[8]; // gray
	} else if ((state & 0x20) != 0) {
	    return m_threadStateColors[9]; // darkred
	} else if ((state & 0x40) != 0) {
	    return m_threadStateColors[10]; // darkblue
	}
	return m_threadStateColors[state];
    }

    public int getCpuThreadColorCount() {
	return m_cpuMaxColors;
    }

    public static Color getCpuThreadColor(int num) {
	if (m_cpuThreadColors == null) {
	    initCpuThreadColors();
	}
	// Wraps the number around the 32 entries; e.g. 35 gives entry 3.
	return m_cpuThreadColors[num%m_cpuThreadColors.length];
    }

    public static Color[] getColorArray() {
	if (m_cpuThreadColors == null) {
	    initCpuThreadColors();
	}
	// Returns the array itself, so changes made by a caller alter later lookups.
	return m_cpuThreadColors;
    }

} //class ColorDatabase
