import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.VTFile;

import jclass.bwt.JCLabel;
import jclass.table.JCSelectEvent;
import jclass.util.JCString;

/**
 * Helpers shared by the whole GUI: fonts, the numbered images, text and
 * number formatting, the modal question dialogs, and file checks made
 * through the analysis engine (which may run on another host).
 */
final class Util {
	private static final int FONT_SIZE = 12;
	private static final Font m_defaultFont = new Font("Dialog", Font.PLAIN, FONT_SIZE);
	private static final Font m_boldFont = new Font("Dialog", Font.BOLD, FONT_SIZE);
	private static final Font m_largeBoldFont = new Font("Dialog", Font.BOLD, FONT_SIZE + 6);
	private static final Font m_smallFont = new Font("Dialog", Font.PLAIN, FONT_SIZE - 2);
	private static final Font m_textFont = new Font("Monospaced", Font.PLAIN, FONT_SIZE);

	/** loaded images by number; a number whose image is missing maps to itself */
	private static final Hashtable m_images = new Hashtable();
	/** owner of dialogs that have no frame of their own */
	private static Frame m_fallbackFrame = null;

	/** event names of the engine, by class, offered by populateComboEvents */
	private static final String[][] m_eventNames = {
		{ "trace", "trace.create", "trace.destroy" },
		{ "thread", "thread.init", "thread.exit" },
		{ "mutex", "mutex.block", "mutex.lock" },
		{ "cond", "cond.wait", "cond.wakeup" },
		{ "rule", "rule.violation" },
	};

	// ---------------------------------------------------------------- fonts

	public static Font getDefaultFont() {
		return m_defaultFont;
	}

	public static Font getBoldFont() {
		return m_boldFont;
	}

	public static Font getLargeBoldFont() {
		return m_largeBoldFont;
	}

	public static Font getSmallFont() {
		return m_smallFont;
	}

	/**
	 * @return the (monospaced) font of text content such as source files
	 */
	public static Font getTextFont() {
		return m_textFont;
	}

	/**
	 * @return the point size of getDefaultFont()
	 */
	public static int getDefaultFontSize() {
		return FONT_SIZE;
	}

	public static void applyDefaultMenuFont(Menu m) {
		m.setFont(m_defaultFont);
		for (int i = 0; i < m.getItemCount(); i++)
			m.getItem(i).setFont(m_defaultFont);
	}

	// ---------------------------------------------------------------- images

	/**
	 * @return image number n, from the resource images/n.gif (loaded once),
	 * or null when there is no such image
	 */
	public static synchronized Image getImage(int n) {
		// Synchronized so that the check and the put on the cache happen together, and an image is
		// loaded only once.
		Integer key = Integer.valueOf(n);
		Object image = m_images.get(key);
		if (image == null) {
			// The key itself marks a missing image, so a failed lookup is cached and not retried.
			image = key;
			URL url = Util.class.getResource("images/" + n + ".gif");
			try {
				if (url != null)
					image = ImageIO.read(url);
			} catch (IOException e) {
				Debug.out.println("Util.getImage: " + e);
			}
			// ImageIO.read returns null when no reader can decode the file; that case is treated
			// like a missing file.
			if (image == null || image == key) {
				Debug.out.println("Util.getImage: no image " + n);
				image = key;
			}
			m_images.put(key, image);
		}
		return image instanceof Image ? (Image) image : null;
	}

	/**
	 * The image is loaded completely before it is returned, so the component
	 * that shows it needs no tracker.
	 */
	public static Image getImage(int n, Component c) {
		return getImage(n);
	}

	/**
	 * @return a small square in the colour of RAD number radIndex
	 */
	public static Image getRadIcon(int radIndex) {
		BufferedImage icon = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
		Graphics g = icon.getGraphics();
		// The modulo wraps the index onto the palette. With 8 colours, RAD 9 gets colour 1.
		g.setColor(ColorDatabase.getColor(radIndex % ColorDatabase.getInstance().getNumColors()));
		g.fillRect(0, 0, 12, 12);
		g.setColor(Color.black);
		// drawRect covers pixels 0 to 11, so the border is the outermost ring of the 12-pixel
		// image.
		g.drawRect(0, 0, 11, 11);
		g.dispose();
		return icon;
	}

	/**
	 * @return the image number of the severity of the rule an event violated:
	 * 5 error, 7 warning, 9 information (also for an event that violated none)
	 */
	public static int getEventImageID(EventData ev) {
		if (ev.m_violatedRule == 0)
			return 9;
		RuleSetupDialog rsd = RuleSetupDialog.getInstance();
		TemplateData template = rsd.getTemplateForRule(rsd.getViolatedRule(ev));
		// Bit 1 is tested before bit 2, so a template with both flags counts as an error.
		if ((template.m_templateFlags & 1) != 0)
			return 5;
		if ((template.m_templateFlags & 2) != 0)
			return 7;
		return 9;
	}

	public static void initImageButton(VTImageButton b, int imageNo, String tooltip) {
		b.setImage(getImage(imageNo));
		b.setFlyover(tooltip);
	}

	// ---------------------------------------------------------------- text

	/**
	 * @return s with the JCString markup characters [ ] \ escaped, so that it
	 * is shown as it is
	 */
	public static String escapeJCLabelFormating(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '[' || c == ']' || c == '\\')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * @return v rounded to the given number of decimals, e.g. "3.14"
	 */
	public static String formatDouble(double v, int decimals) {
		// NaN and infinity have no BigDecimal form; the constructor would throw
		// NumberFormatException.
		if (Double.isNaN(v) || Double.isInfinite(v))
			return Double.toString(v);
		// new BigDecimal(v) takes the exact binary value, so 2.675 (stored slightly below) with 2
		// decimals gives "2.67". toPlainString never uses exponent notation.
		return new BigDecimal(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * @param t an event time in microseconds
	 * @return the time in seconds with the given number of decimals
	 */
	public static String formatTime(long t, int decimals) {
		// For example, t = 1500000 with 3 decimals gives "1.500".
		return formatDouble(t / 1000000.0, decimals);
	}

	/**
	 * @return the current value of a statistic
	 */
	public static String formatAttribute(Attribute a) {
		return formatAttribute(a, a.m_long);
	}

	/**
	 * @return the maximum value of a statistic
	 */
	public static String formatAttributeMax(Attribute a) {
		return formatAttribute(a, a.m_max);
	}

	/**
	 * Types 4 and 5 are integers, -5 is scaled by 100 and -6 by 100000 (as in
	 * Monitor); other types are text.
	 */
	private static String formatAttribute(Attribute a, long value) {
		switch (a.m_type) {
		case 4:
		case 5:
			return Long.toString(value);
		case -5:
			// For example, 314 gives "3.14".
			return formatDouble(value / 100.0, 2);
		case -6:
			// For example, 123456 gives "1.23456".
			return formatDouble(value / 100000.0, 5);
		default:
			return a.m_string;
		}
	}

	/**
	 * @return a label showing s as a link (link colour, underlined); the
	 * caller listens for the clicks
	 */
	public static JCLabel StringToHyperlink(String s) {
		JCString text = new JCString();
		text.add(ColorDatabase.getDefObjectColor());
		text.add(JCString.UNDERLINE);
		text.add(s);
		return new JCLabel(text);
	}

	/**
	 * @return the object's name in its colour, underlined as a link
	 */
	public static JCString ObjectToHyperlink(BaseData obj) {
		JCString text = new JCString();
		text.add(obj.color());
		text.add(JCString.UNDERLINE);
		text.add(obj.name());
		return text;
	}

	/**
	 * @return true when the click of e landed on the text of its cell rather
	 * than on the empty space beside it
	 */
	public static boolean textClickedOn(JCSelectEvent e, ResizeableJCTable t) {
		return t.textClickedOn(e);
	}

	// ---------------------------------------------------------------- dialogs

	/**
	 * @return the frame that contains c, or a hidden frame of its own when c
	 * is null or not in a frame
	 */
	public static Frame getParentFrame(Component c) {
		// Walks up the containment chain to the first enclosing Frame.
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		if (c != null)
			return (Frame) c;
		if (m_fallbackFrame == null)
			m_fallbackFrame = new Frame();
		return m_fallbackFrame;
	}

	/**
	 * Asks a question with one button per answer (null buttons are left out
	 * but keep their index) and waits for the answer.
	 * @param helpId -1: no Help button
	 * @return the index of the pressed button, -1 when the window was closed
	 */
	public static int showQuestionDialog(Component parent, String title, Image icon,
			String[] lines, String[] buttons, int defaultButton, long helpId) {
		QuestionDialog d = new QuestionDialog(parent, title, icon, lines, buttons,
			defaultButton, helpId);
		d.setVisible(true);
		d.dispose();
		// The answer is read only after the dialog has been shown and disposed.
		return d.getAnswer();
	}

	/**
	 * @param yesLabel null: "Yes"
	 * @param noLabel null: "No"
	 * @return true when the first (yes) button was pressed
	 */
	public static boolean showYesNoDialog(Component parent, String title, Image icon,
			String[] lines, String yesLabel, String noLabel, long helpId) {
		String[] buttons = { yesLabel == null ? "Yes" : yesLabel, noLabel == null ? "No" : noLabel };
		return showQuestionDialog(parent, title, icon, lines, buttons, 0, helpId) == 0;
	}

	/**
	 * Reports an internal error directly (without MessageHandler, which may
	 * not exist yet) and waits until the user has read it.
	 */
	public static void showInternalError(String title, String[] lines, Throwable t) {
		int n = lines == null ? 0 : lines.length;
		// There is one extra line for the throwable's text when t is given.
		String[] text = new String[n + (t == null ? 0 : 1)];
		for (int i = 0; i < n; i++)
			text[i] = lines[i];
		if (t != null) {
			text[n] = t.toString();
			t.printStackTrace();
		}
		// Help id -1 leaves out the Help button; a null parent uses the hidden fallback frame.
		showQuestionDialog(null, title, getImage(6), text, new String[] { "OK" }, 0, -1);
	}

	// ---------------------------------------------------------------- environment

	public static boolean isJava2() {
		String v = System.getProperty("java.version");
		// Only versions starting with "1.0" or "1.1" count as older. "10.0" does not start with
		// "1.0".
		return !(v.startsWith("1.0") || v.startsWith("1.1"));
	}

	/**
	 * @return true when path names a file or directory on the engine's host
	 */
	public static boolean fileExists(EventDB db, String path) {
		int sep = path.lastIndexOf(VTUnixDirectoryDialog.FILESEP);
		// "/a/b" gives dir "/a" and name "b". "/b" gives dir "/". A bare "b" gives dir "." and,
		// with sep -1, name "b".
		String dir = sep <= 0 ? (sep == 0 ? VTUnixDirectoryDialog.FILESEP : ".") : path.substring(0, sep);
		String name = path.substring(sep + 1);
		try {
			// The name is passed as the pattern, so the entries are compared exactly below; a name
			// with wildcard characters could match others.
			VTFile[] files = db.getDirList(dir, name);
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i].m_name.equals(name))
					return true;
		} catch (VTException e) {
			Debug.out.println("Util.fileExists: " + e);
		}
		return false;
	}

	/**
	 * @return true when path names a directory on the engine's host
	 */
	public static boolean directoryExists(EventDB db, String path) {
		try {
			// A null list or an engine error both count as not a directory.
			return db.getDirList(path, "*") != null;
		} catch (VTException e) {
			return false;
		}
	}

	/**
	 * Offers the engine's event names, grouped by class, in the combo box.
	 */
	public static void populateComboEvents(VTComboBox c) {
		for (int i = 0; i < m_eventNames.length; i++) {
			Menu m = new Menu(m_eventNames[i][0]);
			// The first entry of each row is the class name, so "class.*" is offered first for all
			// events of the class.
			m.add(m_eventNames[i][0] + ".*");
			for (int j = 1; j < m_eventNames[i].length; j++)
				m.add(m_eventNames[i][j]);
			c.addSubMenu(m);
		}
	}
}
