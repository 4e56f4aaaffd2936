import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** A canvas that can be clicked on */
public class PieChart extends Canvas implements MouseListener {
    // **************************************************************
    // FIELDS
    // **************************************************************
    /** string holding the title for the chart */
    String m_title;
    /** font used to draw the title */
    Font font;
    /** metrics for the font drawn */
    FontMetrics m_fontMetrics;
    /** the number of columns of data */
    int m_columns;
    /** the number of columns of data that will be displayed (i.e. > 0) */
    int m_displayedColumns;
    /** the values to be charted */
    double m_values[];
    /** the color for each value */
    Color m_colors[];
    /** the labels for each value */
    String[] m_labels;
    /** the percentage of the whole that each data value represents */
    float m_percent[];
    /** the angle in degress that this data value will be represented by */
    int m_angle[];
    /** 
     *  Flag that indicates whether the percentages are drawn in each slice.
     *  Default is true
     */
    boolean m_showPercent = true;
    /**
     *  Flag that indicates whether the dividing lines should be drawn between each slice.
     *  Default is true
     */
    boolean m_showDividerLines = true;
    /**
     *  Flag that indicates whether all data values should be displayed.   Displaying all
     *  data values will force non-zero data values to display at least
     *  m_minDisplayAngle degrees worth of data.
     */
    boolean m_showAllData = false;
    /**
     *  The length in pixels used to draw the line that connects the slice labels
     *  to the pie
     */
    int m_connectLength = 5;
    /**
     *  The minimum number of degrees that a pie slice will be displayed when all data
     *  is shown.   Slices greater than this give up degrees when the total exceeds 360.
     */
    int m_minDisplayAngle = 8;
    /** Angle threshold for large pie slices (currently unused) */
    int m_largeDisplayAngles = 10;
    /** the x coordinate of the rectangle containing the pie */
    int m_x;
    /** the y coordinate of the rectangle containing the pie */
    int m_y;
    /** the x coordinate of the center of the pie */
    int m_cx;
    /** the y coordinate of the center of the pie */
    int m_cy;
    /** the radius of the pie */
    int m_radius;

    /** The conversion number from degrees to radians */
    public static final double degreesToRads = 0.01745277777777778;
    /** Conversion number from radians to degress */
    public static final double radsToDegrees = 57.29746936176985;
    
    // ***********************************************************
    // METHODS
    // ***********************************************************
    
    /** Sets a white background and clears the title */
    public PieChart() {
        setBackground(Color.white);
        m_title = null;
    }

    /** overload to add mouse listener */
    public void addNotify() {
        super.addNotify();
        // addNotify runs again when the chart is added again, so the listener is registered once.
        removeMouseListener(this);
        addMouseListener(this);
    }
    /** set the flag that signifies if all data values should be displayed */
    public void showAllData(boolean showAllData) {
        m_showAllData = showAllData;
    }
    /** does nothing here; a subclass overrides it to handle a click on a slice */
    public void sliceClicked(int slice, MouseEvent ev) {
    }
    /** 
     *  override that analyzes the clicks in order to determine which 
     *  slice was clicked on
     */
    public void mouseClicked(MouseEvent event) {
        Debug.out.println("PIE mouse click");
        int ix, pie_angle, i = -1, pstart_angle = 0, pend_angle = 0;
        double rads, degrees, x, y;

        //see if the click is outside the pie
        x = event.getX() - m_cx;
        y = m_cy - event.getY();
        // Clicks farther from the centre than the radius are reported as slice -1.
        if((ix = (int) Math.sqrt((x * x + y * y))) > m_radius) {
            sliceClicked(i, event);
            return;
        }

        //determine slice
        if(y == 0)
            y = 0.01;
        // A zero y was nudged to 0.01 so the angle is never exactly on the horizontal axis. atan
        // only covers -90 to 90 degrees, so the next steps fix the quadrant.
        rads = Math.atan(y / x);
        degrees = rads * radsToDegrees;
        pie_angle = (int) Math.round(degrees);
        if(x < 0)
            pie_angle += 180;
        if(pie_angle < 0)
            pie_angle += 360;
        // The result is flipped to run clockwise from 3 o'clock, matching paint(). For example, a
        // click straight below the centre gives -90, then 270, then 90, which is where paint()
        // puts the slice from 0 to 90.
        pie_angle = 360 - pie_angle;
        for(ix = 0; ix < m_columns; ix++) {
            pstart_angle = pend_angle;
            pend_angle += m_angle[ix];
            // The comparisons are strict, so a click exactly on a slice boundary reports slice -1.
            if((pstart_angle < pie_angle) && (pie_angle < pend_angle)) {
                i = ix;
                break;
            }
        }

        sliceClicked(i, event);
    }
    /** Unused override */
    public void mousePressed(MouseEvent event) {
    }

    /** Unused override */
    public void mouseReleased(MouseEvent event) {
    }

    /** Unused override */
    public void mouseEntered(MouseEvent event) {
    }

    /** Unused override */
    public void mouseExited(MouseEvent event) {
    }

    /** 
     *  Initialize table, using specified values. 
     *  The size of values must match that of colors and labels.
     */
    public synchronized void setData(String title, double values[], Color colors[], String labels[]) {
        double sum;
        int total, large;

        m_values = values;
        m_colors = colors;
        m_labels = labels;
        m_title = title;
        m_columns = 0;
        if((values == null) || values.length == 0)
            return;
        
        m_columns = m_values.length;
        m_displayedColumns = 0;
        m_percent = new float[m_columns];
        m_angle = new int[m_columns];
         
        sum = 0;
        for(int ix = 0; ix < m_columns; ix++) {
            sum += m_values[ix];
        }

        // The sum becomes a scale factor to percent. For example, values 1 and 3 give a sum of 4,
        // a factor of 25, 25% and 75%, and 90 and 270 degrees.
        sum = 100 / sum;
        total = 0;
        large = 0;
        for(int ix = 0; ix < m_columns; ix++) {
            m_percent[ix] = (float) (m_values[ix] * sum);
            // Each percent is turned into whole degrees, so rounding can leave the total at 359 or
            // 361.
            m_angle[ix] = (int) Math.round(m_percent[ix] * 3.6);
            // The minimum is only applied when m_showAllData was set before this call.
            if(m_angle[ix] <= m_minDisplayAngle && m_values[ix] != 0 && m_showAllData)
                m_angle[ix] = m_minDisplayAngle;
                
            if(m_angle[ix] > 0){
                m_displayedColumns++;
                // Only slices above the minimum count as large, because only they give up degrees
                // below.
                if(m_angle[ix] > m_minDisplayAngle)
                    large++;
            }

            total += m_angle[ix];
        }

        //oops, we're over 360 degrees
        if(total > 360 && large > 0) {
            int excess, change;

            excess = total - 360;
            change = excess / large;
            // The change is at least 1, so an excess smaller than the number of large slices is
            // still removed.
            if(change == 0)
                change = 1;

            Debug.out.println("Adjusting pie angles by removing " + change 
                    + " degress from " + large + " elements");
            for(int ix = 0; ((ix < m_columns) && (excess > 0)); ix++) {
                if(m_angle[ix] > m_minDisplayAngle) {
                    m_angle[ix] -= change;
                    excess -= change;
                }
            }
        }

        // Schedules a repaint within 50 ms instead of drawing here.
        repaint(50);
    }

    /** If data has been initialized, display pie chart */
    public synchronized void paint(Graphics gr)
    {
        int ix, start_angle, end_angle, angle, width, height, label_x, label_y, pc_x, pc_y;
        int size, x, y, titleSize = 0;
        double middle_angle_rads;

        if(font == null)
            font = getFont();
        if(m_fontMetrics == null)
            m_fontMetrics = getFontMetrics(font);
        height = m_fontMetrics.getHeight();
        
        gr.setColor(Color.white);
        gr.fillRect(0,0,getSize().width, getSize().height);
        if(m_title != null) {
            gr.setColor(Color.black);
            gr.setFont( font);
            titleSize = m_fontMetrics.getHeight();
            gr.drawString(m_title, (getSize().width - m_fontMetrics.stringWidth(m_title)) /2
                    , titleSize - m_fontMetrics.getMaxDescent());
        }
        // The title is drawn even when there is no data to chart.
        if(m_values == null || m_displayedColumns == 0)
            return;

        // Room for one label row and one connector length is kept on each side, and the title
        // height is also taken from the vertical space.
        x = getSize().width - (height * 2) - (m_connectLength * 2);
        y = getSize().height - (height * 2) - (m_connectLength * 2) - titleSize;
        size = Math.min(x, y);
        m_x = (getSize().width - size) / 2;
        // The pie is anchored to the bottom, leaving one label row plus a connector below it.
        m_y = getSize().height - size - height - m_connectLength;
        m_cx = m_x + size / 2;
        m_cy = m_y + size / 2;
        m_radius = size / 2;
              
        start_angle = 0;
        end_angle = 0;
        angle = 0;
        for(ix = 0; ix < m_columns; ix++) {
            angle = m_angle[ix];
            end_angle = start_angle + angle;
            // A slice ending at 358 or later is stretched to exactly 360, so rounding never leaves
            // a gap. A slice past 360 is clipped to end there.
            if(end_angle >= 358){
                angle = 360 - start_angle;
            }
            if(end_angle > 360){
                angle = 360 - start_angle;
            }
        
            // Empty slices draw nothing and add no angle.
            if(angle == 0){
                start_angle += angle;
                continue;
            }
            gr.setColor(m_colors[ix]);
            // Negative angles make arcs run clockwise from 3 o'clock, which matches the cos and
            // sin positions below, since screen y grows downward. The fill is one pixel larger so
            // it reaches the outline.
            gr.fillArc( m_x, m_y, size+1, size+1, -start_angle, -angle);
            gr.setColor(Color.black);
            gr.drawArc( m_x, m_y, size, size, -start_angle, -angle);

            //draw line from center to start of slice
            if(m_showDividerLines && (m_displayedColumns > 1)) {
                double angle_rads;
                int end_x, end_y;

                angle_rads= (start_angle) * degreesToRads;
                end_x = (int) (m_cx + Math.round(m_radius * Math.cos(angle_rads)));
                end_y = (int) (m_cy + (m_radius * Math.sin(angle_rads)));
                gr.drawLine( m_cx, m_cy, end_x, end_y);
            }

            //middle of the slice, used for the label and percentage text
            middle_angle_rads = (start_angle + angle / 2) * degreesToRads;
            if(m_labels != null && m_labels[ix] != null) {
                label_x = label_y = 0;
                label_x = (int) (m_cx + (m_radius * Math.cos(middle_angle_rads)));
                label_y = (int) (m_cy + (m_radius * Math.sin(middle_angle_rads))) + 1;
                drawLabel(gr, m_labels[ix], label_x, label_y);
            }

            // The percent text is only drawn for slices of at least 5%, and only when a quarter of
            // the pie is taller than a line of text.
            if(m_showPercent && (m_percent[ix] >= 5.0) && (size / 4 > height))
            {
                pc_x = (int) (m_cx + (m_radius * 2 /3 * Math.cos(middle_angle_rads)));
                pc_y = (int) (m_cy + (m_radius * 2 /3 * Math.sin(middle_angle_rads)));
                width = m_fontMetrics.stringWidth(Math.round(m_percent[ix]) + "%");

                gr.drawString(Math.round(m_percent[ix]) + "%", pc_x - (width / 2), pc_y + m_fontMetrics.getAscent()/2);
            }
            start_angle = start_angle+angle;
        }

        gr.setColor(Color.black);
        // This closes the first slice with a divider at 0 degrees, which the loop never draws
        // itself.
        if(m_showDividerLines && (m_displayedColumns > 1))
            gr.drawLine( m_cx, m_cy,  m_cx + m_radius, m_cy);
    }
        
    /*
     * Draws a label that is connected to the pie.
     */
    private void drawLabel(Graphics gr, String label, int x, int y) {
        int width, height, pie_x, pie_y, line_x, line_y, expose_width;
        int clipStart_x;
        boolean clipped;
        double truncateFactor;
        
        clipped = false;
        clipStart_x = 0;
        width = m_fontMetrics.stringWidth(label);
        height = m_fontMetrics.getHeight();
        pie_x = x;
        pie_y = y;
        expose_width = getSize().width;
            
        // Labels left of the centre end at the connector, and labels on the right start at it.
        if (pie_x < m_cx) {
            x = pie_x -  m_connectLength - width;
            line_x = x + width;
        } else {
            line_x = pie_x + m_connectLength;
            x = line_x;
        }

        // Labels above the centre sit on the connector end, and labels below hang beneath it.
        if (pie_y < m_cy) {
            y = pie_y - m_connectLength;
            line_y = y;
        } else {
            y = pie_y + m_connectLength + height;
            line_y = y - height;
        }

        //draw line from pie slices
        gr.drawLine(pie_x,pie_y,line_x,line_y);
             
        //truncate label
        if(x < 0) {
            clipStart_x = x;
            clipped = true;
            x = 0;
            truncateFactor = (float)(width - line_x) /width;
            if(m_showPercent || (!m_showPercent && (truncateFactor > 0.6))) {
                gr.drawString( "...", clipStart_x + width, y);
                gr.setClip(0,y-height, clipStart_x + width, height);
            }
        }

        //display the label
        gr.drawString( label, x, y);
        
        //reset the clip to the whole canvas
        if(clipped)
            gr.setClip(0,0,expose_width, getSize().height);
    }
}
