/*
 * Draws a bevelled or single-colour rectangular border inside a panel, optionally broken by a
 * title, and reports insets that keep child components clear of it. Offset, inset and thickness
 * come from the constructor or changeStyle. addNotify then picks colours from the background and,
 * once, moves the border in by half the title height so it lines up with the middle of the title
 * text. paint draws the border rings and the title, and NestedBorderPanel places an inner panel in
 * the space inside the insets.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import symantec.itools.awt.util.ColorUtils;

/**
 * The MouseListener methods are all empty.
 */
public class VTBorderPanel
    extends Panel
    implements MouseListener     {

    // The look of the border:
    private int borderThickness;    // how thick the border is.  value >=0

    /**
     * Increased by half the title height in addNotify when there is a title.
     */
    private int borderOffset;  // how far in from the edges of the panel the border is drawn.
    private int borderInset;   // extra space between the border and the contents.
    private int textHeight;
    private int textWidth;
    private int textYPosition;
    /**
     * Each side equals thickness + offset + inset; recomputed whenever any of those changes.
     */
    private java.awt.Insets insets;    // derived from border parms

    // The colors we use
    private Color shadowColor;
    /**
     * Drawn on the top and left edges; shadowColor is drawn on the bottom and right.
     */
    private Color darkShadowColor;
    private Color textColor;

    // The styles
    static class Style {} //sentinel class
    /**
     * Styles are compared by identity; any style other than PLAIN gets the INSET colours.
     */
    public static final Style INSET = new Style();
    public static final Style PLAIN = new Style();
    private Style style;

    // The title:
    private String title;  // text of title; the constructor pads it with spaces
    /**
     * Cached by addNotify or layoutTitle; while it is null the title has not been measured.
     */
    private FontMetrics m_fontMetrics;

    // constructor
    public VTBorderPanel()  {
        this(null, 1, 1, 1, INSET);
    }

    public VTBorderPanel(int offset, Style style) {
        this(null, offset, 1, 1, style);
    }

    public VTBorderPanel(String text) {
        this(text, 1, 1, 1, INSET);
    }

    public VTBorderPanel(String text, Style style) {
        this(text, 1, 1, 1, style);
    }

    public VTBorderPanel(int offset, int inset)  {
        this(null, offset, inset, 1, INSET);
    }

    public VTBorderPanel(int offset, int inset, int thickness)    {
        this(null, offset, inset, thickness, INSET);
    }

    /**
     * Offset and inset are raised to at least 1 and thickness to at least 0; the title gets a
     * space on each side so the gap cut in the border is wider than the text.
     */
    public VTBorderPanel(String text, int offset, int inset, int thickness, Style style)    {
        if (offset < 1) { offset = 1; }
        if (inset < 1) { inset = 1; }
        if (thickness < 0) { thickness = 0; }
        borderOffset = offset;
        borderInset = inset;
        borderThickness = thickness;
        this.style = style;
        insets = computeInsets();
        if (text != null) { title = " "+text+" "; }
    } // end of VTBorderPanel constructor

    public static class NestedBorderPanel extends VTBorderPanel {
            Panel getNestedPanel() {return innerPanel;}
            /**
             * innerPanel is initialized after the super call and before this body, so it is
             * non-null when added to the BorderLayout centre; getNestedPanel returns it for adding
             * children.
             */
            public NestedBorderPanel(String title, int offset, int inset, int thickness, Style style)    {
                super(title, offset, inset, thickness, style);
                setLayout(new BorderLayout());
                add(innerPanel, BorderLayout.CENTER);
            }
        private Panel innerPanel = new Panel();
    }

    public static NestedBorderPanel createNestedBorderPanel(String text, int offset, int inset, int thickness, Style style) {
        return new NestedBorderPanel(text, offset, inset, thickness, style);
    }

    // method to compute insets:
    private Insets computeInsets() {
        // With thickness, offset and inset of 1, each side is 3 pixels.
        return new Insets(borderThickness+borderOffset+borderInset,
                          borderThickness+borderOffset+borderInset,
                          borderThickness+borderOffset+borderInset,
                          borderThickness+borderOffset+borderInset);
    }



    // get insets.
    public java.awt.Insets getInsets() {
        return insets;
    }

    // set title of panel.
    public void setTitle(String text) {
        // Stores the text as given, without the padding spaces the constructor adds.
        title = text;
        layoutTitle();
        repaint();
    } // end of setTitle

    private boolean isNearlyBlack(Color c) {
        // True when all three channels are at or below 20 out of 255.
        int epsilon = 20;
        return  (c.getGreen() <= epsilon  &&
                c.getRed()   <= epsilon  &&
                c.getBlue()  <= epsilon);
    }

    private boolean m_titleInsetsSet = false;
    public void addNotify() {
        super.addNotify();
        
        // PLAIN draws white on a near-black background and black otherwise; INSET derives a
        // highlight and a shadow colour from the background.
        if (style == PLAIN) {
            if (isNearlyBlack(getBackground())) {
                shadowColor = darkShadowColor = Color.white;
            } else {
                shadowColor = darkShadowColor = Color.black;
            }
        } else {        // style == INSET
            shadowColor = ColorUtils.calculateHilightColor(getBackground());
            darkShadowColor = ColorUtils.calculateShadowColor(getBackground());
        }

        // Runs once per panel because borderOffset and borderInset are increased in place. With
        // textHeight 16 and offset, inset and thickness 1, offset and inset become 9, so each side
        // of the insets is 1 + 9 + 9 = 19.
        if (!m_titleInsetsSet && title != null) {
            m_titleInsetsSet = true;
            m_fontMetrics = getFontMetrics(getFont());
            textHeight = m_fontMetrics.getMaxAscent() +
                m_fontMetrics.getMaxDescent();
            borderOffset = textHeight/2+borderOffset;
            borderInset = textHeight/2+borderInset;
            textWidth = m_fontMetrics.stringWidth(title);
            textYPosition = m_fontMetrics.getMaxAscent();

            if (isNearlyBlack(getBackground())) {
                textColor = Color.white;
            } else {
                textColor = Color.black;
            }
        }

        // Recomputed because the offset and inset may have just grown for the title.
        insets = computeInsets();
    }

    /**
     * Refreshes only the text measurements; borderOffset, borderInset and the insets are left as
     * they are.
     */
    protected void layoutTitle() {
        // Without a font yet the title is measured by addNotify.
        if (m_fontMetrics == null) {
            if (getFont() == null) return;
            m_fontMetrics = getFontMetrics(getFont());
        }
        textHeight = m_fontMetrics.getMaxAscent() + m_fontMetrics.getMaxDescent();
        if (title != null) {
            textWidth = m_fontMetrics.stringWidth(title);
            textYPosition = m_fontMetrics.getMaxAscent();
        }
    }

    public void paint(Graphics g) {
        // A thickness of 0 draws nothing, not even the title.
        if (borderThickness < 1) {
            return;
        }

        Dimension size = getSize();
        g.setColor(darkShadowColor);
        // Ring i sits i pixels in from borderOffset; the dark top and left edges are drawn first.
        for (int i=0; i<borderThickness; i++)          {
            g.drawLine(i+borderOffset, i+borderOffset, size.width-(i+1+borderOffset), i+borderOffset);
            g.drawLine(i+borderOffset, i+1+borderOffset, i+borderOffset, size.height-(i+1+borderOffset));
        }
        g.setColor(shadowColor);
        // Then the light bottom and right edges, each ring one pixel further in.
        for (int i=1; i<=borderThickness; i++)         {
            g.drawLine(i-1+borderOffset, size.height-(i+borderOffset), size.width-(i+borderOffset), size.height-(i+borderOffset));
            g.drawLine(size.width-(i+borderOffset), i+borderOffset-1, size.width-(i+borderOffset), size.height-(i+borderOffset));
        }
        if (title != null) {
            // Blanks the border under the title, starting 10 pixels to the right of the border's
            // inner corner, then draws the text with its baseline at the font's maximum ascent.
            g.clearRect(borderOffset+borderThickness+10, 0, textWidth, textHeight);
            drawText(title, g, textColor, borderOffset+borderThickness + 10, textYPosition);
        }
    }

    protected void drawText(String text, Graphics g, Color textColor, int x, int y) {
        g.setColor(textColor);
        g.drawString(text, x, y);
    }

    public void mouseClicked(MouseEvent event) {
    } // mouseClicked

    public void mouseEntered(MouseEvent event) {
    } // mouseEntered

    public void mouseExited(MouseEvent event) {
    } // mouseExited

    public void mousePressed(MouseEvent event) {
    } // mousePressed

    public void mouseReleased(MouseEvent event) {
    } // mouseReleased

    /**
     * Here offset and inset are clamped at 0 rather than 1, and a null text keeps the current
     * title.
     */
    public void changeStyle(String text, int offset, int inset, int thickness, Style style) {
        if (offset < 0) { offset = 0; }
        if (inset < 0) { inset = 0; }
        if (thickness < 0) { thickness = 0; }
        borderOffset = offset;
        borderInset = inset;
        borderThickness = thickness;
        this.style = style;
        insets = computeInsets();
        if (text != null) { title = " "+text+" "; }
    } // end of changeStyle

} // end of VTBorderPanel
