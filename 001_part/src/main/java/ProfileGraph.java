/*
 * Shows how one statistic's value is spread across code locations, as a window with a header and a
 * table of rows, each pairing a right-aligned value with a bar and location text. The constructor
 * builds everything once from an array of ProfileBucket entries sorted by descending value. Rows
 * below 5% of the total, after the first five, are merged into one accumulated bucket drawn last.
 * Every ValueCanvas and BarCanvas adds itself to the graph's lists as it is built, and the mouse
 * handler and text export read those lists by index. The static display methods reuse a matching
 * window or replace the first unpinned one, and getTextVersion writes the same table as plain
 * text.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ProfileBucket;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jclass.bwt.JCComponent;
import jclass.bwt.JCLabel;
import jclass.util.JCString;

public class ProfileGraph 
extends FrameView 
implements ViewInterface
{
	/***************************************************************************/
	// class data

	// measured constants
	private final int m_width = 500; // hardcoded "document" width in the scroll pane
	private final int m_Totalheight = 300; // height of the scroll pane
	private final int m_canvasHeight = 50;	// height of a row in the table in pixels

	/**
	 * Set in the constructor to the pixel width of "0.000000 " in the text font; used as the width
	 * of the value column and subtracted from m_width for the bar column.
	 */
	private int m_labelWidth;				  	// width needed by the value labels to display largest possible text
	
	private final int vSpace = 5;    		// vertical space between texts

	private final int m_barHeight = 10; 		// percentage bar height in pixels

	/**
	 * Static font and metrics shared by every instance and by the static canvas classes; each
	 * constructor overwrites the metrics, textHeight and filler from this font.
	 */
	private static Font f = Util.getTextFont();
	private static FontMetrics fontMetric;
	private static int textHeight;
	/**
	 * Vertical slack removed before centring a row's contents: 15 plus the font height. A 50 pixel
	 * row with a 15 pixel font height gives (50-30)/2 = 10 as the bar's top.
	 */
	private static int filler;

	// Data from constructor call
	private ProfileBucket[] m_profileData;
	private double m_max;		// max value in profileData
	/**
	 * Threshold for giving a bucket its own row: 5% of the total passed in. A total of 2000 gives
	 * 100, so later buckets below 100 are merged.
	 */
	private double m_min;
	private Vector m_valueCanvases; // of type ValueCanvas
	private Vector m_barCanvases;   // of type BarCanvas
	private String m_statName;
	/**
	 * Denominator for every percentage. In the RAD branch it is replaced by the sum of the bucket
	 * values, so percentages there are relative to the buckets shown.
	 */
	private double m_total;
	private BaseData m_objInfo;	// null unless profiled for a single object
	/**
	 * Header hyperlink for the single profiled object; only created when m_objInfo is not null,
	 * and refresh relabels it.
	 */
	private JCLabel m_objName;

	/**
	 * Toggles m_pinned through pinnedButton_Action; display and displayByObject never reuse a
	 * pinned window.
	 */
	VTImageButton pinnedButton;
	protected boolean m_pinned;

	/**
	 * Header label and value texts, kept so getTextVersion can repeat them in the text output.
	 */
	private String m_totalLabelString;
	private String m_headerString;
	private String m_totalValueString;
	/**
	 * Collects the values of every bucket that gets no row of its own; its null location makes its
	 * bar read "Accumulated Other Locations".
	 */
	private ProfileBucket m_otherBucket;
	/***************************************************************************/

	/***************************************************************************/
	// class and instance methods
	ProfileGraph(Component parentWindow,
			String statName, BaseData objInfo,
			long rag, int radIcon, 
			double totalValue,
			ProfileBucket profileData[],
			boolean bLightweight)
	{	
		super();

		m_totalLabelString = "Total Value:";	// overwritten in the rag != 0 case

		m_statName = statName;
		m_total = totalValue;
		m_profileData = profileData;
		m_objInfo = objInfo;

		// profile data is expected sorted in descending order by value
		if (profileData.length > 0) {
			// With the expected descending order, the first bucket holds the largest value; bars
			// are scaled to m_max, not to the total.
			m_max = profileData[0].m_value;
		}
		if (profileData.length > 0) {
			// Five percent of the total given by the caller, taken before the RAD branch may
			// replace m_total.
			m_min = 5.0*totalValue/100.0;
		}

		// Configure window
		setTitle("Profile Graph");
		setForeground(ColorDatabase.getInstance().getForeground());
		setBackground(ColorDatabase.getInstance().getBackground());

		// Metrics must be ready before any canvas is created, since the canvases size and paint
		// with them.
		fontMetric = getFontMetrics(f);
		m_labelWidth = fontMetric.stringWidth(new String("0.000000 "));
		textHeight = fontMetric.getMaxAscent() + fontMetric.getMaxDescent();
		filler = 15 + fontMetric.getHeight();

		setLayout(new BorderLayout(0,0));

		// Use a border panel to enforce the layout background color
		VTBorderPanel jc = new VTBorderPanel();
		jc.setBackground(ColorDatabase.getInstance().getTableBackground());
		jc.setBackground(ColorDatabase.getInstance().getBackground());
		VTBorderPanel topPanel = new VTBorderPanel();
		
		// Use a layout manager for the top section of this window (label panel)
		GridBagLayout gbags = new GridBagLayout();
		topPanel.setLayout(gbags);

		GridBagConstraints gbagc = new GridBagConstraints();
		gbagc.fill = GridBagConstraints.BOTH;

		// Shadows the static text font; the bold font is used only for the header labels.
		Font f = Util.getBoldFont();

		gbagc.gridx = 0; gbagc.gridy = 0;
		gbagc.anchor = GridBagConstraints.EAST;
		gbagc.weighty = 1.0;
		JCLabel label1 = new JCLabel("Profiled Statistic:");
		label1.setAlignment(5);
		((GridBagLayout)topPanel.getLayout()).setConstraints(label1, gbagc);
		label1.setFont(f);
		topPanel.add(label1);

		gbagc.gridx = 1; gbagc.gridy = 0;
		gbagc.weightx = 0.1;
		gbagc.anchor = GridBagConstraints.CENTER;
		JCLabel label = Util.StringToHyperlink(statName);
		label.setAlignment(3);
		((GridBagLayout)topPanel.getLayout()).setConstraints(label, gbagc);
		label.addMouseListener(new HelpAction(this));
		topPanel.add(label);

		// The third header column depends on the caller: an object hyperlink, a RAD description,
		// or nothing.
		if(m_objInfo != null){
			JCLabel forLabel = new JCLabel("for");
			gbagc.gridx ++; gbagc.gridy = 0;
			gbagc.weightx = 0.1;
			((GridBagLayout)topPanel.getLayout()).setConstraints(forLabel, gbagc);
			topPanel.add(forLabel);
			m_objName = new JCLabel(Util.ObjectToHyperlink(m_objInfo));
			m_objName.setAlignment(3);
			// The object is stored on the label so ObjectLinkAction can read it back from the
			// event source.
			m_objName.setUserData(m_objInfo);
			gbagc.gridx ++; gbagc.gridy = 0;
			gbagc.weightx = 0.8;
			((GridBagLayout)topPanel.getLayout()).setConstraints(m_objName, gbagc);
			topPanel.add(m_objName);
			m_objName.addMouseListener(new ObjectLinkAction(this));
		} else if(rag != 0) {
			m_totalLabelString = "Total Samples:";
			int imageIndex = JCString.registerImage(
					Util.getRadIcon(radIcon));
			JCString radString = JCString.parse(this,
					"from RAD [image=" + imageIndex + 
					"] to page 0x" + Long.toHexString(rag));
			JCLabel radLabel = new JCLabel();
			radLabel.setLabel(radString);
			radLabel.setAlignment(3);
			gbagc.gridx ++; gbagc.gridy = 0;
			((GridBagLayout)topPanel.getLayout()).setConstraints(radLabel, gbagc);
			topPanel.add(radLabel);

			JCString totalEventsString = JCString.parse(this,
					"[FONT=Dialog-bold-"+Util.getDefaultFontSize()+"]"+
					"Total Accesses:[DEFAULT_FONT] " + 
					(long)m_total);
			JCLabel totalEventsLabel = new JCLabel();
			totalEventsLabel.setLabel(totalEventsString);
			totalEventsLabel.setAlignment(3);
			gbagc.gridy = 1;
			((GridBagLayout)topPanel.getLayout()).setConstraints(totalEventsLabel, gbagc);
			topPanel.add(totalEventsLabel);

			// the total is the sum of the profile values
			m_total = 0;
			for (int i = 0; i < profileData.length; i++) {
				m_total += profileData[i].m_value;
			}
		}
		
		// The pin button goes one column past the last header label, so its column shifts with the
		// branch taken above.
		gbagc.gridx ++; gbagc.gridy = 0;
		gbagc.anchor = GridBagConstraints.EAST;
		gbagc.insets = new Insets(5,0, 5,5);
		gbagc.weightx = 0;
		pinnedButton = new VTImageButton();
		Util.initImageButton(pinnedButton, 17 /*pinned/off*/,
					"Pin to keep the event in this window");
		m_pinned=false;
		((GridBagLayout)topPanel.getLayout()).setConstraints(pinnedButton, gbagc);
		topPanel.add(pinnedButton);

		gbagc.weighty = 0;
		gbagc.fill = GridBagConstraints.NONE;
		gbagc.anchor = GridBagConstraints.EAST;
		gbagc.insets = new Insets(0,0,0,0);
		
		gbagc.gridx=0;  gbagc.gridy=1; gbagc.gridwidth=1;
		JCLabel totalvalueLabel = new JCLabel(m_totalLabelString);
		totalvalueLabel.setAlignment(5);
		totalvalueLabel.setFont(f);
		((GridBagLayout)topPanel.getLayout()).setConstraints(totalvalueLabel, gbagc);
		topPanel.add(totalvalueLabel);

		gbagc.gridx=1;  gbagc.gridy=1;
		gbagc.weightx = 1.0;
		gbagc.anchor=GridBagConstraints.WEST;
		gbagc.gridwidth = GridBagConstraints.RELATIVE;
		// A whole value such as "1234.00" is shortened to "1234". A small value whose two-decimal
		// text is trimmed to "0" is formatted again with five decimals so it stays visible.
		m_totalValueString = Util.formatDouble(m_total, 2);
		if(m_totalValueString.endsWith(".00")){
			m_totalValueString = m_totalValueString.substring(0,
					m_totalValueString.length()-3);
		}
		if(m_totalValueString.compareTo("0") == 0){
			m_totalValueString = Util.formatDouble(m_total, 5);
		}	
		JCLabel totalLabel = new JCLabel(new String(m_totalValueString));
		totalLabel.setAlignment(3);
		((GridBagLayout)topPanel.getLayout()).setConstraints(totalLabel, gbagc);
		topPanel.add(totalLabel);
		
		add("North", topPanel);

		// second half of window is the table
		jc.setLayout(gbags);

		gbagc = new GridBagConstraints();
		gbagc.fill = GridBagConstraints.BOTH; // not NONE (!)
		
		// With no buckets only this message is shown; m_max stays 0 and the loops below add no
		// rows.
		if (m_profileData.length == 0) {
			JCComponent aLabel = new JCLabel("No profile data to graph.");
			aLabel.setBackground(ColorDatabase.getInstance().getTableBackground());
			aLabel.setForeground(ColorDatabase.getInstance().getTableForeground());
			
			((GridBagLayout)jc.getLayout()).setConstraints(aLabel, gbagc);
			jc.add(aLabel);
		}

		Panel titlepanel = new Panel();
		titlepanel.setBackground(ColorDatabase.getInstance().getTableBackground());
		JCLabel valueLabel = new JCLabel("Value ");
		valueLabel.setAlignment(5);
		Insets ins = valueLabel.getInsets();
		ins.left = 0;
		ins.right = 0;
		valueLabel.setInsets(ins);
		
		// Sized to the value column so the header "Value " lines up with the right-aligned numbers
		// below it.
		valueLabel.setPreferredSize(m_labelWidth-2,valueLabel.getSize().height);
		valueLabel.setBackground(ColorDatabase.getInstance().getTableLabel());
		valueLabel.setForeground(ColorDatabase.getInstance().getTableForeground());
		
		Panel labelPanel = new Panel();
		labelPanel.setLayout(new BorderLayout(0,0));
		labelPanel.setBackground(ColorDatabase.getInstance().getTableLabel());
		JCLabel zeroLabel = new JCLabel("0%");
		zeroLabel.setAlignment(3);
		zeroLabel.setForeground(ColorDatabase.getInstance().getTableForeground());
		labelPanel.add("West", zeroLabel);
		m_headerString = new String("Percentage of Total");
		JCLabel percentageLabel = new JCLabel(m_headerString);
		percentageLabel.setAlignment(4);
		percentageLabel.setForeground(ColorDatabase.getInstance().getTableForeground());
		labelPanel.add("Center", percentageLabel);
		// The right-hand header label shows the largest row as a percent of the total, capped at
		// 100, because bars reach full width at m_max.
		double maxPercent = m_max*100/m_total;
		if(maxPercent > 100.0){
			maxPercent = 100.0;
		}
		JCLabel maxLabel = new JCLabel(Util.formatDouble(maxPercent, 0) + "%");
		maxLabel.setAlignment(5);
		maxLabel.setForeground(ColorDatabase.getInstance().getTableForeground());
		labelPanel.add("East", maxLabel);

		titlepanel.setLayout(gbags);

		gbagc.weightx = 0.0;
		gbagc.gridx = 0; gbagc.gridy = 0;
		gbagc.insets = new Insets(0,0,0,1);
		((GridBagLayout)titlepanel.getLayout()).setConstraints(valueLabel, gbagc);
		titlepanel.add(valueLabel);

		gbagc.insets = new Insets(0,0,0,0);
		gbagc.weightx = 1.0;
		gbagc.gridx = 1; gbagc.gridy = 0;
		((GridBagLayout)titlepanel.getLayout()).setConstraints(labelPanel, gbagc);
		titlepanel.add(labelPanel);

		gbagc.gridx = 0; gbagc.gridy = 0;
		gbagc.gridwidth = GridBagConstraints.REMAINDER;
		((GridBagLayout)jc.getLayout()).setConstraints(titlepanel, gbagc);
		jc.add(titlepanel);

		m_valueCanvases = new Vector(m_profileData.length);
		m_barCanvases = new Vector(m_profileData.length);
		int insetheight = 1;
		
		// Created before the loop so skipped buckets can add their values to it; an empty location
		// gives its row the accumulated-locations text.
		m_otherBucket = new ProfileBucket(0, null, null, 0, (byte)0);
		
		gbagc.gridwidth = 1;
		gbagc.weightx = 0.0;
		gbagc.insets = new Insets(0,0,insetheight,0);
		for (int i = 0; i < m_profileData.length; i++) {
			// A bucket gets its own row if it reaches 5% of the total or is among the first five.
			// With a total of 1000, a value of 30 at index 6 is merged, but the same value at
			// index 3 is shown.
			if((m_profileData[i].m_value >= m_min) || (i < 5)){
				// Row 0 holds the title panel, so bucket i goes in row i + 1.
				gbagc.gridy = i + 1;

				ValueCanvas valueCanvas = new ValueCanvas(this, m_profileData[i]);
				gbagc.gridx = 0;
				((GridBagLayout)jc.getLayout()).setConstraints(valueCanvas, gbagc);
				jc.add(valueCanvas);

				BarCanvas barCanvas = new BarCanvas(this, m_profileData[i]);
				gbagc.gridx = 1;
				((GridBagLayout)jc.getLayout()).setConstraints(barCanvas, gbagc);
				jc.add(barCanvas);
			} else {
				m_otherBucket.m_value += m_profileData[i].m_value;
			}
		}
		if(m_otherBucket.m_value != 0){
			// the accumulated bucket is shown but kept out of the canvas lists
			gbagc.gridy++; gbagc.gridx = 0;
			// Its constructors add both canvases to the lists; removing them keeps the lists
			// aligned index for index with m_profileData, which the mouse handler relies on.
			// Clicks on this row are therefore ignored.
			ValueCanvas valueCanvas = new ValueCanvas(this, m_otherBucket);
			((GridBagLayout)jc.getLayout()).setConstraints(valueCanvas, gbagc);
			jc.add(valueCanvas);
			m_valueCanvases.removeElement(valueCanvas);
			BarCanvas barCanvas = new BarCanvas(this, m_otherBucket);
			gbagc.gridx = 1;
			((GridBagLayout)jc.getLayout()).setConstraints(barCanvas, gbagc);
			jc.add(barCanvas);
			m_barCanvases.removeElement(barCanvas);
		}
		// If the merged bucket is larger than every shown row, bars are rescaled to it and the
		// header maximum is relabelled.
		if(m_otherBucket.m_value > m_max){
			m_max = m_otherBucket.m_value;
			double maxpercent = m_max * 100 / m_total;
			maxLabel.setLabel(Util.formatDouble(maxpercent, 0) + "%");
		}
		
		// Has weight in y so it takes all leftover height, keeping the rows at the top of the
		// scroll area.
		Canvas mysterySpace = new Canvas();
		mysterySpace.setBackground(ColorDatabase.getInstance().getTableBackground());
		gbagc.weighty = 1.0;
		gbagc.gridx = 0;  gbagc.gridy++;
		gbagc.gridwidth = 2;
		((GridBagLayout)jc.getLayout()).setConstraints(mysterySpace, gbagc);
		jc.add(mysterySpace);
		

		// A lightweight graph skips the scroll pane, buttons, listeners, registration and showing;
		// it is built only for getTextVersion.
		if(!bLightweight) {

			ScrollPane scroll = new ScrollPane();
			scroll.add(jc);
			add("Center", scroll);

			dismissButton = new Button("Dismiss");	    
			helpButton = new Button("Help");
			buttonPanel = new ButtonPanel(dismissButton, helpButton);
			add("South", buttonPanel);

			SymWindow aSymWindow = new SymWindow(this);
			addWindowListener(aSymWindow);
			SymAction lSymAction = new SymAction();
			dismissButton.addActionListener(lSymAction);
			helpButton.addActionListener(lSymAction);
			pinnedButton.addActionListener(lSymAction);

			setSize(100,100);
			
			// Adding the scrollbar width makes the viewport exactly m_width wide, matching the
			// value column plus the bar column.
			scroll.setSize(m_width + scroll.getVScrollbarWidth(),
					m_Totalheight);
			
			// match the panel width to the scroll pane viewport
			jc.setSize(scroll.getViewportSize().width, jc.getSize().height);
			// Positioning happens before pack, and registration with ViewHandler before showing,
			// so display can find this window later.
			FrameView.autoPosition(this, parentWindow);
			pack();

			// Setup view
			ViewHandler.getInstance().register(this);
			setVisible(true);

		}

	}
	/**
	 * Full window with no object and no RAD, used by display.
	 */
	ProfileGraph(Component parentWindow, String statName, double totalValue, ProfileBucket profileData[]){
		this(parentWindow, statName, (BaseData)null, 0, 0, totalValue, profileData, false);
	}
	/**
	 * Returns null when the profile cannot be read. The VTException is not reported here, unlike
	 * in display.
	 */
	public static ProfileGraph getTextOnlyVersion(String statName, double totalValue, boolean bLightweight){
		try {
			ProgramModel.getInstance();
			return new ProfileGraph(null, statName, (BaseData)null, 0, 0,
					totalValue, ProgramModel.getEventDB().ProfileGet(statName), bLightweight);
		} catch(VTException e) {
			return null;
		}
	}
	
	/**
	 * Writes the legend, a ruler, one block per row (value, star bar, percent, then wrapped
	 * location and object lines) and the ruler again. Each row comes from the canvas lists, so
	 * lightweight graphs give the same rows as windowed ones.
	 */
	public void getTextVersion(SummaryView.VTPrintFileWriter writer, int tabLevel)
	throws IOException {
		int lineWidth = writer.getLineWidthLessTabs(tabLevel);
		int textFieldWidth = 10;
		int percentFieldWidth = 6;
		// Graph width is rounded down to a multiple of 5. For a width of 80: (80-16)/5*5 = 60, and
		// fieldWidth = 80-66 = 14.
		int graphWidth = (lineWidth - (textFieldWidth + percentFieldWidth)) / 5 * 5;
		int fieldWidth = lineWidth - (graphWidth + percentFieldWidth);
		
		// write legend
		writer.writeEndLine();
		writer.writeText("Profile of "+m_statName, tabLevel, false);
		writer.writeText(m_totalLabelString+" "+m_totalValueString, tabLevel, false);
		writer.writeBlankLines(1);
		writer.writeField("Value", fieldWidth, 1, tabLevel);
		writer.writeField(m_headerString, fieldWidth, 1, 0);
		writer.writeEndLine();
		// Ruler of fieldWidth dashes, "0%", graphWidth-3 dashes and "100%". With fieldWidth 14 and
		// graphWidth 60 this is 14+2+57+4 = 77 characters.
		StringBuffer rule = new StringBuffer();
		int idex;
		for (idex = 0; idex < fieldWidth; idex++) {
			rule.append("-");
		}
		rule.append("0%");
		for (idex = 0; idex < graphWidth-3; idex++) {
			rule.append("-");
		}
		rule.append("100%\n");
		writer.writeText(rule.toString(), tabLevel, false);

		// write graph
		ValueCanvas tempValueCanvas = null;
		BarCanvas tempBarCanvas = null;
		// These constructors append the merged bucket to both lists for the loop below, so it
		// prints last; the removal at the end takes it out again.
		if(m_otherBucket.m_value != 0){
			tempValueCanvas = new ValueCanvas(this, m_otherBucket);
			tempBarCanvas = new BarCanvas(this, m_otherBucket);
		}

		for (int i = 0; i < m_valueCanvases.size(); i++) {
			ValueCanvas valueCanvas = (ValueCanvas)m_valueCanvases.elementAt(i);
			writer.writeField(valueCanvas.getValueString(), fieldWidth, 1, tabLevel);
			double percent = (valueCanvas.getValue() / m_total) * 100.0;
			// One star per 100/graphWidth percent. With graphWidth 60, 25% gives 25/1.667 = 15
			// stars; the buffer starts with one star, so a row under one step still prints one.
			int numCharsForGraphWidth = (int)(percent / (100.0 / (double)graphWidth));
			StringBuffer graph = new StringBuffer("*");
			for (idex = 0; idex < numCharsForGraphWidth-1; idex++) {
				graph.append("*");
			}
			// The percent text is Double.toString cut to six characters, so 33.3333 prints as
			// "33.333".
			String num = new Double(percent).toString();
			if (num.length() > percentFieldWidth) {
				num = num.substring(0, percentFieldWidth);
			}
			writer.writeField(graph.toString() + " " + num + "%",
					graphWidth + percentFieldWidth, 1, 0);
			writer.writeEndLine();

			BarCanvas barCanvas = null;
			// Guards the bar list being shorter than the value list, which falls back to the
			// no-location text.
			if (m_barCanvases.size() > i) {
				barCanvas = (BarCanvas)m_barCanvases.elementAt(i);
			}

			String locString = null;
			String objString = null;
			if (barCanvas != null) {
				locString = new String(barCanvas.getLocationString());
				if (barCanvas.getObjectString() != null) {
					objString = new String("Object: " + barCanvas.getObjectString());
				}
			} else {
				locString = "No location information available";
			}
			
			// write location info (wrap if necessary)
			int charsWrittenIdex = 0;
			int numCharsIdex = graphWidth;
			int locationStringLength = locString.length();
			if (numCharsIdex > locationStringLength) {
				numCharsIdex = locationStringLength;
			}
			if (numCharsIdex != locationStringLength && locationStringLength-numCharsIdex < 4) {
				numCharsIdex = locationStringLength - 6;
			}
			for (charsWrittenIdex = 0; numCharsIdex <= locationStringLength; ) {
				writer.writeField(" ", fieldWidth, 1, tabLevel);
				writer.writeField(locString.substring(charsWrittenIdex, numCharsIdex), 
						graphWidth + percentFieldWidth, 1, 0);
				writer.writeEndLine();
				if (numCharsIdex != locationStringLength) {
					charsWrittenIdex = numCharsIdex;
					numCharsIdex += graphWidth;
					if (numCharsIdex > locationStringLength) {
						numCharsIdex = locationStringLength;
					}
					if(numCharsIdex != locationStringLength && locationStringLength-numCharsIdex < 4) {
						numCharsIdex = locationStringLength - 6;
					}
				} else {
					// Setting the end past the length is what ends the loop after the final chunk.
					numCharsIdex = locationStringLength+1;
				}
			}

			// write object info (wrap if necessary)
			if (objString != null) {
				int objectStringLength = objString.length();
				numCharsIdex = graphWidth;
				if (numCharsIdex > objectStringLength) {
					numCharsIdex = objectStringLength;
				}
				if (numCharsIdex != objectStringLength && objectStringLength-numCharsIdex < 4) {
					numCharsIdex = objectStringLength - 6;
				}
				for (charsWrittenIdex = 0; numCharsIdex <= objectStringLength; ) {
					writer.writeField(" ", fieldWidth, 1, tabLevel);
					writer.writeField(objString.substring(charsWrittenIdex, numCharsIdex),
							graphWidth + percentFieldWidth, 1, 0);
					writer.writeEndLine();
					if (numCharsIdex != objectStringLength) {
						charsWrittenIdex = numCharsIdex;
						numCharsIdex += graphWidth;
						if (numCharsIdex > objectStringLength) {
							numCharsIdex = objectStringLength;
						}
						if(numCharsIdex != objectStringLength && objectStringLength-numCharsIdex < 4) {
							numCharsIdex = objectStringLength - 6;
						}
					} else {
						numCharsIdex = objectStringLength+1;
					}
				}
			}

			// A blank line separates row blocks but is not written after the last one.
			if (i < m_valueCanvases.size()-1) {
				writer.writeBlankLines(1);
			}
		}
		writer.writeText(rule.toString(), tabLevel, false);
		if(m_otherBucket.m_value != 0){
			m_valueCanvases.removeElement(tempValueCanvas);
			m_barCanvases.removeElement(tempBarCanvas);
		}
	}
	
	/**
	 * The stat name, the total, and having no object must all match for a window to be reused.
	 * Otherwise the first unpinned graph is closed and a new one is built, so pinned windows are
	 * never replaced.
	 */
	public static void display(String statName, double totalValue, Component parentWindow)
	{
		// Show an existing graph with the same properties. Otherwise
		// dispose the first unpinned graph and create a new one.
		
		Enumeration enumViews = ViewHandler.getViews();
		while(enumViews.hasMoreElements()){
			ViewInterface lvi = (ViewInterface)enumViews.nextElement();
			if(lvi instanceof ProfileGraph){
				ProfileGraph graph = (ProfileGraph)lvi;
				// Totals are compared with exact double equality, so the same statistic with a
				// different total opens a new window.
				if ((graph.m_statName.compareTo(statName) == 0) &&
						(graph.m_total == totalValue) && (graph.m_objInfo == null)) {
					graph.show();
					return;
				}
			}
		}

		ProfileGraph pg = null;
		enumViews = ViewHandler.getViews();
		while(enumViews.hasMoreElements()){
			ViewInterface lvi = (ViewInterface)enumViews.nextElement();
			if((lvi instanceof ProfileGraph) && 
					(!lvi.isPinned())){
				pg = (ProfileGraph)lvi;
				break;
			}
		}
		if(pg != null) {
			// Hides, unregisters and disposes the unpinned window before the new graph registers
			// itself.
			pg.reset();
		}

		// The wait cursor covers the profile fetch and window construction; a VTException is
		// reported against the parent window.
		ViewHandler.getInstance().setWaitCursor(true);
		try {
			ProgramModel.getInstance();
			new ProfileGraph(parentWindow, statName, totalValue, ProgramModel.getEventDB().ProfileGet(statName));
		} catch(VTException e) {
   			MessageHandler.getInstance().handleMessage(parentWindow, 
   					new Message(0, e));
		}
		ViewHandler.getInstance().setWaitCursor(false);
	}

	/**
	 * Like display, but a window is reused only when it holds the same object instance (identity
	 * comparison). A null object never matches.
	 */
	public static void displayByObject(String statName,
			BaseData object, long rad, int radIcon, double totalValue, Component parentWindow)
	{
		// Show an existing graph with the same properties. Otherwise
		// dispose the first unpinned graph and create a new one.
		Enumeration enumViews = ViewHandler.getViews();
		while(enumViews.hasMoreElements()) {
			ViewInterface lvi = (ViewInterface)enumViews.nextElement();
			if(lvi instanceof ProfileGraph) {
				ProfileGraph graph = (ProfileGraph)lvi;
				if ((graph.m_statName.compareTo(statName) == 0) &&
						(graph.m_total == totalValue) && (object != null) && (graph.m_objInfo == object)) {
					graph.show();
					return;
				}
			}
		}

		ProfileGraph pg = null;
		enumViews = ViewHandler.getViews();
		while(enumViews.hasMoreElements()){
			ViewInterface lvi = (ViewInterface)enumViews.nextElement();
			if((lvi instanceof ProfileGraph) && 
					(!lvi.isPinned())){
				pg = (ProfileGraph)lvi;
				break;
			}
		}
		if(pg != null) {
			pg.reset();
		}

		ViewHandler.getInstance().setWaitCursor(true);
		// A null profile means the fetch failed and was already reported, so no window is created.
		ProfileBucket[] profile = getProfile(statName, rad, radIcon, parentWindow);
		if(profile != null){
			new ProfileGraph(parentWindow, statName, object,
					rad, radIcon, totalValue, profile, false);
		}
		ViewHandler.getInstance().setWaitCursor(false);
	}
	
	/**
	 * Fetches the profile limited to one RAD and page; on VTException it reports the error and
	 * returns null.
	 */
	protected static ProfileBucket[] getProfile(String statName,
			long rad, int radIcon, Component parentWindow){
		try {
			ProgramModel.getInstance();
			return ProgramModel.getEventDB().ProfileGetByObject(statName, rad, radIcon);
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(parentWindow,
					new Message(0), e);
		}
		return null;
	}
	

	/**
	 * Unregistering stops display and displayByObject from finding this window after it is
	 * disposed.
	 */
	public void reset() {
		setVisible(false);
		ViewHandler.getInstance().unregister(this);
		dispose();
	}

	public boolean isPinned(){
		return m_pinned;
	}

	/**
	 * Event updates are ignored; the rows stay as built, and only refresh repaints them.
	 */
	public void updateNow(int messType, EventData messData, int tid)
	{
	}

	public void shutdown()
	{
	}

	/**
	 * Created only for windowed graphs, so they stay null when built lightweight.
	 */
	Button dismissButton;
	Button helpButton;
	ButtonPanel buttonPanel;

	private ProfileGraph getInstance(){
		
		return this;
	}
	
	/**
	 * Left cell of a row: draws the bucket value right-aligned in the text font. Clicks are routed
	 * to the shared SymMouse logic.
	 */
	private static class ValueCanvas extends Canvas {
		private ProfileGraph profileGraph;

		String m_label;
		double m_value;
		
		ValueCanvas(ProfileGraph pg, ProfileBucket profileEntry){
			profileGraph = pg;
			profileGraph = pg;
			m_value = profileEntry.m_value;
			// Same trimming as the header total: "12.00" becomes "12", and a value that would read
			// "0" is shown with five decimals.
			m_label = Util.formatDouble(profileEntry.m_value,2);
			if(m_label.endsWith(".00")){
				m_label = m_label.substring(0,m_label.length()-3);
			}
			if(m_label.compareTo("0") == 0){
				m_label = Util.formatDouble(profileEntry.m_value,5);
			}
			profileGraph.m_valueCanvases.addElement(this); // help bar canvases find this one
			addMouseListener(new SymMouse(pg));
		}
		
		public String getValueString(){
			return m_label;
		}
		
		public double getValue(){
			return m_value;
		}
		
		public Dimension getPreferredSize() {
			return new Dimension(profileGraph.m_labelWidth, profileGraph.m_canvasHeight);
		}

		public void paint(Graphics g) {

			Dimension  dim = getSize();
			g.setColor(ColorDatabase.getInstance().getTableBackground());
			g.fillRect(0, 0, dim.width, dim.height);

			g.setFont(f); // expected in this font by constructor
			g.setColor(ColorDatabase.getInstance().getTableForeground());
			// The text baseline is 10 pixels below the bar's top, so the value sits level with its
			// bar in the next column.
			int canvasWinY = (dim.height-filler)/2;
			// Right-aligned with one space width kept free before the bar column.
			g.drawString(m_label, dim.width-fontMetric.stringWidth(m_label)-fontMetric.stringWidth(" "), 
					canvasWinY+10);
		}
	}
	
	/**
	 * Right cell of a row: a bar scaled to m_max, with the location below it and, unless a single
	 * object is profiled, the object name after that. It remembers where the name was drawn so
	 * clicks can hit it.
	 */
	private static class BarCanvas extends Canvas {
		private ProfileGraph profileGraph;

		private double m_val;
		private Location m_loc;
		private long m_objectSeq;
		private int m_objectType;
		private Rectangle m_objectName;
		private String m_locString;
		private String m_objectString;
		private Color m_locColor;
		private Color m_objColor;
		
		public BarCanvas(ProfileGraph pg, ProfileBucket profileEntry) {
			super();
			
			profileGraph = pg;
			profileGraph = pg;

			m_val = profileEntry.m_value;
			m_objectSeq = profileEntry.m_objectSeq;
			m_objectType = profileEntry.m_objectType;
			if (profileEntry.m_location != null){
				long address = profileEntry.m_location[0];
				ProgramModel.getInstance();
				// Only the first address of the bucket is resolved; buckets without addresses keep
				// m_loc null.
				m_loc = ProgramModel.getEventDB().AddressGetLocation(address);
			}

			profileGraph.m_barCanvases.addElement(this); // help value canvases find this one
			addMouseListener(new SymMouse(pg));

			setBackground(ColorDatabase.getInstance().getBackground());
			
		}

		/**
		 * Scaled to the largest value, so the biggest row fills maxlength. With m_max 400, value
		 * 100 and maxlength 300 the bar is 75 pixels.
		 */
		private int calculateLength(int maxlength) {
			// convert double value into bar length
			return (int)(m_val/profileGraph.m_max * maxlength);
		}

		public String getLocationString() {
			initText();
			return m_locString;
		}

		public String getObjectString() {
			initText();
			return m_objectString;
		}

		/**
		 * Builds the same location and object text that paint draws, with its colours, but stores
		 * it for text export instead of drawing it.
		 */
		public void initText()
		{
			if (m_loc == null) {
				m_locColor = ColorDatabase.getInstance().getTableForeground();
				m_locString = new String("Accumulated Other Locations");
			} else if (!m_loc.hasSource()){
				m_locColor = ColorDatabase.getInstance().getTableForeground();
				// An unsourced location at address 0 is shown as the system runtime library; other
				// unsourced addresses are shown in hex with the name, if any, unless the object
				// type is -9.
				if (m_loc.m_address == 0) {
					m_locString = new String("System runtime library");
				} else {
					m_locColor = ColorDatabase.getInstance().getTableForeground();
					m_locString = new String("0x" + Long.toHexString(m_loc.m_address));
					if ((m_loc.m_name.length() >0) && 
							(m_objectType != -9)){
						m_locString += " in "+m_loc.m_name;
					}
				}

			}else{ // we have a symbol for code address
				m_locColor = ColorDatabase.getInstance().getDefObjectColor(-1);
				String returnType = new String();
				// Appends "()" to a symbol name not already ending in ")" except on VMS.
				if((m_loc.m_name.endsWith(")") == false) && 
						(BasicUtils.isVMS() == false)){
					returnType = "()";
				}
				m_locString = new String("0x" + Long.toHexString(m_loc.m_address));
				if(m_loc.m_name.length() >0)
					m_locString += " in "+ m_loc.m_name + returnType;
				if(m_loc.useFilename()) {
					m_locString += " \"" + m_loc.m_filename + "\"" +":"+m_loc.m_lineno;
				}
			}
			
			// No object text when the whole graph is for one object, already named in the header,
			// or when the bucket has no object sequence (-1).
			if( ((profileGraph.m_objInfo != null) ||
					(m_objectSeq == -1L))) {
				m_objectString = null;
				return;
			}
			
			BaseData obj;
			try {
				obj = VTDatabase.getInstance().getObject(m_objectSeq, m_objectType);
			} catch (NoSuchObjectException e) {
				// When the object no longer exists the method returns early, leaving any earlier
				// object text as it was.
				return;
			}
			m_objectString = new String(" " + obj.name());
			if(m_objectType == -9){
				m_objectString += "()";
				m_objColor = ColorDatabase.getInstance().getTableForeground();
			}else{
				m_objColor = obj.color();
			}
		}

		public void paint(Graphics g) {
			
			Dimension dim = getSize();
			g.setColor(ColorDatabase.getInstance().getTableBackground());
			g.fillRect(0, 0, dim.width, dim.height);

			// Same vertical centring as ValueCanvas so bars line up with their values.
			int canvasWinY = (dim.height-filler)/2;

			g.setColor(ColorDatabase.getInstance().getColor(2));

			// A zero-length bar is still drawn as a 1-pixel sliver so every row shows a mark.
			if(calculateLength(dim.width - 2) > 0){
				g.fillRect(0,canvasWinY, calculateLength(dim.width - 2), profileGraph.m_barHeight);
			}else{
				g.fillRect(0,canvasWinY, 1, profileGraph.m_barHeight);
			}

			g.setFont(f); // expected in this font by constructor
			String locString = "";
			if (m_loc == null) {
				g.setColor(ColorDatabase.getInstance().getTableForeground());
				locString = "Accumulated Other Locations";
			} else if (!m_loc.hasSource()){
				g.setColor(ColorDatabase.getInstance().getTableForeground());
				if (m_loc.m_address == 0) {
					locString = "System runtime library";
				} else {
					g.setColor(ColorDatabase.getInstance().getTableForeground());
					locString = "0x" + Long.toHexString(m_loc.m_address);
					if ((m_loc.m_name.length() >0) && 
							(m_objectType != -9)){
						locString += " in "+m_loc.m_name;
					}
				}

			}else{ // we have a symbol for code address
				g.setColor(ColorDatabase.getInstance().getDefObjectColor(-1));
				String returnType = new String();
				if((m_loc.m_name.endsWith(")") == false) && 
						(BasicUtils.isVMS() == false)){
					returnType = "()";
				}
				locString = "0x" + Long.toHexString(m_loc.m_address);
				if(m_loc.m_name.length() >0)
					locString += " in "+ m_loc.m_name + returnType;
				if(m_loc.useFilename()) {
					locString += " \"" + 
						m_loc.m_filename + "\"" +":"+m_loc.m_lineno;
				}
			}

			// The location text baseline sits a line's height below the bar, about 15 pixels past
			// its top edge.
			g.drawString(locString, 0, 5+textHeight+canvasWinY+10);
			
			if( ((profileGraph.m_objInfo != null) ||
					(m_objectSeq == -1L))) {
				return;
			}

			// The object name starts one space after the location text, measured in the text font
			// used to draw it.
			int indent = fontMetric.stringWidth(locString+" ");
			
			BaseData obj;
			try {
				obj = VTDatabase.getInstance().getObject(m_objectSeq, m_objectType);
			} catch (NoSuchObjectException e) {
				return;
			}
			String objectString = new String(" " + obj.name());
			if(m_objectType == -9){
				objectString += "()";
				g.setColor(ColorDatabase.getInstance().getTableForeground());
			}else{
				g.setColor(obj.color());
			}
			g.setFont(Util.getDefaultFont());
			g.drawString(objectString, indent, 5+textHeight+canvasWinY+10);

			// Only names that can be opened are underlined and given a click rectangle; type -9
			// names are drawn in plain foreground with no rectangle.
			if(m_objectType != -9){
				// underline the object name and remember where it is for mouse clicks
				FontMetrics tempMetric = getFontMetrics(Util.getDefaultFont());
				int lineY = 5+textHeight+canvasWinY+10+1;
				int spaceWidth = tempMetric.charWidth(' ');
				int rectWidth = tempMetric.stringWidth(objectString) - spaceWidth;
				g.drawLine(indent+spaceWidth, lineY, indent+spaceWidth+rectWidth, lineY);
				// Stored as the hit area for SymMouse. It is set only while painting, so a row's
				// name cannot be clicked before it has been drawn.
				m_objectName = new Rectangle(indent+spaceWidth,
						5+canvasWinY+10,
						rectWidth,
						textHeight);
												
			}
		}

		/**
		 * Fills the row width left after the value column, so both cells add up to m_width.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(profileGraph.m_width-profileGraph.m_labelWidth, profileGraph.m_canvasHeight);
		}

		public Rectangle getObjectRectangle() {
			return m_objectName;
		}
	}
	
	/**
	 * Sends button presses to the dismiss, help or pin handler by comparing the event source.
	 */
	private class SymAction implements ActionListener{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			if (object == dismissButton) {
				dismissButton_Action(event);
			} else if (object == helpButton) {
				helpButton_Action(event);
			} else if (object == pinnedButton) {
				pinnedButton_Action(event);
			}
			
		}
	}

	/**
	 * Closes the graph when its own window closes, through the same reset as Dismiss.
	 */
	private static class SymWindow
	extends WindowAdapter
	{
		private ProfileGraph profileGraph;

		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			
			if (object == profileGraph) {
				profileGraph.Dialog1_WindowClosing(event);
			}
		}

		SymWindow(ProfileGraph pg) {
			super();
			
			profileGraph = pg;
			profileGraph = pg;
		}
	}

	private void Dialog1_WindowClosing(WindowEvent event)
	{
		reset();
	}

	/**
	 * Flips the pinned state and swaps the button image (16 pinned, 17 unpinned) and tooltip to
	 * match.
	 */
	void pinnedButton_Action(ActionEvent e){
		if(m_pinned) {
			m_pinned = false;
			Util.initImageButton(pinnedButton, 17,
			"Pin to keep this state in this window");
		} else {
			m_pinned = true;
			Util.initImageButton(pinnedButton, 16,
			"Unpin to allow window reuse");
		}
	}

	private void dismissButton_Action(ActionEvent event)
	{
		reset();
	}

	private void helpButton_Action(ActionEvent event)
	{
		VTHelp.getInstance().display(146L);
	}

	/**
	 * Repaints every bar so object names and colours are looked up again. When one object is
	 * profiled, its header link is rebuilt too.
	 */
	public void refresh()
	{
		for(int i=0; i<m_barCanvases.size(); i++) {
			((BarCanvas)m_barCanvases.elementAt(i)).repaint();
		}
		if(m_objInfo == null) {
			return;
		}
		m_objName.setLabel(Util.ObjectToHyperlink(m_objInfo));
	}

	/**
	 * Handles presses on value and bar canvases. It finds the canvas's row index, then either acts
	 * on the object name in that row's bar or opens the source for the row's address.
	 */
	private static class SymMouse
	extends MouseAdapter
	{
		private ProfileGraph profileGraph;
		
		protected ObjectPopup m_objectPopup;
		
		public void mousePressed(MouseEvent event)
		{
			// Ignore button 2
			if ((event.getModifiers() & event.BUTTON2_MASK) != 0) {
				return;
			}

			Object object = event.getSource();
			int idex = 0;
			boolean foundit = false;
			// Value and bar canvases are looked up separately, but the resulting index is used for
			// both m_barCanvases and m_profileData, so each list must hold one canvas per row in
			// bucket order.
			for(idex = 0; idex < profileGraph.m_valueCanvases.size(); idex++){
				if(((Canvas)profileGraph.m_valueCanvases.elementAt(idex)) == object){
					foundit = true;
					break;
				}
			}
			// Canvases not in either list, such as the accumulated row, fall through here and the
			// press is ignored.
			if(foundit == false){
				for(idex = 0; idex < profileGraph.m_barCanvases.size(); idex++){
					if(((Canvas)profileGraph.m_barCanvases.elementAt(idex)) == object){
						foundit = true;
						break;
					}
				}
			}
			if(foundit == false){
				return;
			}
			
			// The paired bar canvas's name rectangle is tested even when the press came from the
			// value canvas.
			Rectangle objectNameRect = 
				((BarCanvas)profileGraph.m_barCanvases.elementAt(idex)).m_objectName;
			if ((objectNameRect != null) &&
					objectNameRect.contains(event.getPoint())) {

				// The object name in the bar graph was pressed
				BaseData obj;
				
				try {
					obj = VTDatabase.getInstance().getObject(
							((BarCanvas)profileGraph.m_barCanvases.elementAt(idex)).m_objectSeq, 
							((BarCanvas)profileGraph.m_barCanvases.elementAt(idex)).m_objectType);
				} catch (NoSuchObjectException e) {
					return;
				}

				// Pop up a menu on button 3
				if ((event.getModifiers() & event.BUTTON3_MASK) != 0 ) {
					// The popup is created once per listener and reused for later presses.
					if(m_objectPopup == null) {
						m_objectPopup = new ObjectPopup((Component)object, true, true, false);
					}
					m_objectPopup.show((Component)object, event.getX(), event.getY(), obj);
				}else{
					// Left presses open the object's attribute window, creating it the first time.
					Object found_object = obj.getAttributeWindow();
					if (found_object == null){
						found_object = obj.createAttributeWindow();
					}
					((FrameView)found_object).setVisible(true);
				}
				return;
			}

			// look up the source location of the address
			if (profileGraph.m_profileData[idex].m_location == null) {
				return;
			}
			long address = profileGraph.m_profileData[idex].m_location[0];
			ProgramModel.getInstance();
			Location location = ProgramModel.getEventDB().AddressGetLocation(address);

			// A location with no line number at address 0 has nothing to open, and neither does
			// one without source.
			if((location != null) && (location.m_lineno < 0) 
					&& (location.m_address == 0)){
				return;
			}
			
			if(location != null && location.hasSource()) {
				SourceView.getInstance().showSource(location);
			} else {
				return;
			}
			
		}
		
		SymMouse(ProfileGraph pg){
			super();
			profileGraph = pg;
			profileGraph = pg;
		}
	}
	
	/**
	 * Left presses on the statistic name open the help topic that the event database links to that
	 * statistic.
	 */
	static class HelpAction extends MouseAdapter
	{
		private ProfileGraph profileGraph;
		
		public void mousePressed(MouseEvent event){
			// Don't bother with buttons 2 or 3
			if ((event.getModifiers() & event.BUTTON2_MASK) != 0) {
				return;
			}
			
			if ((event.getModifiers() & event.BUTTON3_MASK) != 0 ) {
				return;
			}
			ProgramModel.getInstance();
			long id = ProgramModel.getEventDB().ObjectGetStatisticHelpID(profileGraph.m_statName);
			VTHelp.getInstance().display(id);
		}
		
		HelpAction(ProfileGraph pg){
			super();
			profileGraph = pg;
			profileGraph = pg;
		}
	}

	/**
	 * Handles the header object link: right press opens an object popup, left press opens or
	 * creates the object's attribute window.
	 */
	static class ObjectLinkAction extends MouseAdapter {
		private ProfileGraph profileGraph;

		protected ObjectPopup m_objectPopup;

		public void mousePressed(MouseEvent event) {
			// Ignore button 2
			if ((event.getModifiers() & event.BUTTON2_MASK) != 0) {
				return;
			}

			JCLabel linkLabel = (JCLabel)event.getSource();
			BaseData objInfo = (BaseData)linkLabel.getUserData();
			// Pop up a menu on button 3
			if ((event.getModifiers() & event.BUTTON3_MASK) != 0) {
				if(m_objectPopup == null) {
					m_objectPopup = new ObjectPopup(linkLabel, true, true, false);
				}
				m_objectPopup.show(linkLabel, event.getX(), event.getY(), objInfo);
				return;
			}

			Object mainobj = objInfo.getAttributeWindow();
			if (mainobj == null) {
				mainobj = objInfo.createAttributeWindow();
			}
			((FrameView)mainobj).setVisible(true);
			return;
		}
		
		ObjectLinkAction(ProfileGraph pg) {
			super();
			profileGraph = pg;
			profileGraph = pg;
		}
	}

}
/***************************************************************************/
