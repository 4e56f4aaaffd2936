/*
 * Shows one small scrolling line graph per statistic of a BaseData object, stacked in a grid
 * inside a border panel. newObject asks the EventDB for the statistic names of m_type and, through
 * addGraph, builds a bordered panel holding a StatisticsGraphCanvas for each name, keeping
 * canvases and panels in two Vectors at matching indices. updateNow then reads the object's
 * current statistics, adds graphs for new names, feeds each canvas a value and drops graphs whose
 * statistic is no longer reported. Each canvas draws into an offscreen image that componentResized
 * rebuilds, and a click on its title opens a profile view, a memory layout view or help for that
 * statistic.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProfileTotal;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class StatisticsGraph extends VTBorderPanel {
	/**
	 * m_canvases and m_panels hold the same graph at the same index; removeGraph removes from
	 * both, so an index from getStat is valid for either vector.
	 */
	private Vector m_canvases;
	private Vector m_panels;
	/**
	 * Loaded in newObject only when ProfileEnabled is set; getProfile searches it by statistic
	 * name, and a match puts that statistic's canvas in profiling mode.
	 */
	protected ProfileTotal[] m_profiles;
	ColorDatabase m_cdb;
	VTDatabase m_vtdb;
	EventDB m_edb;
	int m_type;	
	BaseData m_object;
	GridLayout m_layout;

	/**
	 * Above this many statistics updateLayout switches the grid to two columns, so 6 statistics
	 * give two columns and 5 give one.
	 */
	static final int m_maxPerRow = 5;
	static final int numberLabelsPerPanel = 2;
	
	/**
	 * Pixels per sample; it fixes how many samples fit across the plot and the spacing between
	 * line segment ends.
	 */
	static final int m_cellWidth = 10;
	static final int m_TICKWIDTH = 4;

    /**
     * Draws one statistic as a line of its latest values, with a title and Now/Max text to the
     * left, into an offscreen image that paint copies to the screen.
     */
    private static class StatisticsGraphCanvas extends Canvas implements Serializable, ComponentListener
    {
    	private StatisticsGraph owner;
    	int m_iHeight,m_iWidth,m_numColumns;
    	/**
    	 * Up to m_numColumns scaled samples, oldest first; m_last counts how many slots are
    	 * filled.
    	 */
    	double []m_values;
    	/**
    	 * Pixels per unit of value, derived from the usable plot height and m_highValue.
    	 */
    	double m_factor;
    	int m_last;
    	/**
    	 * Largest scaled maximum seen so far; it is only ever raised, so the vertical scale never
    	 * shrinks.
    	 */
    	double m_highValue;
    	boolean m_doProfiling;
    	boolean m_hasDataLayout;
    	private Image m_image;
    	Image m_iconImage;
    	int m_iconOffset;
    	private boolean m_firstImage;
    	Attribute m_attr;	//the current attribute
    	String m_name;
    	/**
    	 * Height of the title band and width of the text column left of the plot, both measured in
    	 * createNewImage from the current fonts.
    	 */
    	int m_TOP;
    	int m_LEFT;
    	private final int MINHEIGHT = 50;    	
    	
    	static class SymMouse extends MouseAdapter {
    		private StatisticsGraphCanvas canvas;
    		/**
    		 * Reacts only to clicks in the title area, left of the end of the name and within one
    		 * font height of the top. A profiled graph with a nonzero statistic goes to
    		 * ProfileGraph.displayByObject; a data layout graph asks ControlPanel to show the
    		 * object's variable address; every other case, including a profiled statistic that is
    		 * zero, missing or throws, falls through to the help entry for the statistic.
    		 */
    		public void mousePressed(MouseEvent e) {
    			int mx = e.getX();
    			int my = e.getY();
    			Attribute statistic;
    			long sh;
    			
    			FontMetrics fm = canvas.getGraphics().getFontMetrics();
    			if (mx <= canvas.m_iconOffset + fm.stringWidth(canvas.m_name)) {
    				if (my <= fm.getHeight()) {
    					if (canvas.m_doProfiling) {					// check if this is profiling graph
    						try {
    							statistic = canvas.owner.m_edb.ObjectGetStat(canvas.owner.m_object.getObjectDataPart(), canvas.m_name);
    							if (statistic != null && statistic.m_long != 0) {
    								double scale = 1;
    								// Same scaling as addValue, so the profile view gets the value
    								// in the units shown on the graph.
    								if (statistic.m_type == -5)		// scaled time value
    									scale = 0.01;
    								if (statistic.m_type == -6)		// scaled cycle count
    									scale = 1e-5;
    								ProfileGraph.displayByObject(canvas.m_name,canvas.owner.m_object,canvas.owner.m_object.m_seqNum,
							    		canvas.owner.m_object.m_type,statistic.m_long* scale,canvas.getParent());
    								return;
    							}
    						} catch (NoSuchObjectException n) {
    							
    						}
    					}
    					else if (canvas.m_hasDataLayout) {
    						ControlPanel.getInstance().showMemoryLayoutObject(canvas.owner.m_object.m_variableAddress);
    						return;
    					}
    					
    					sh = canvas.owner.m_edb.ObjectGetStatisticHelpID(canvas.m_name);
    					VTHelp.getInstance().display(sh);
    				}
    			}
    		}
    		SymMouse(StatisticsGraphCanvas theCanvas) {
    			super();
    			canvas = theCanvas;
    		}
    	}    	
    	
    	public StatisticsGraphCanvas(StatisticsGraph theOwner,String statName,boolean doProfiling,boolean hasDataLayout) {			        
            super();
            owner = theOwner;
            m_iconOffset = 1;
            
            // A height of -1 can't equal a real size, so the first createNewImage call always
            // rebuilds.
            m_iHeight = -1;					// means it hasn't been initialized
            m_iWidth = 0;
            addComponentListener(this);
            m_firstImage = true;
            m_highValue = 0;
            m_last = 0;
            m_name = statName;
            m_doProfiling = doProfiling;
            m_hasDataLayout = hasDataLayout;
            if(m_doProfiling) 
            	m_iconImage = Util.getImage(36);
    		if(m_hasDataLayout)
    			m_iconImage = Util.getImage(39);

    		// Two columns until the first resize measures the real width.
    		m_numColumns = 2;
            m_values = new double[m_numColumns];
            this.addMouseListener(new SymMouse(this));
        }
    	
		/**
		 * Rebuilds only when the size changed, then measures the title band and text column and
		 * recomputes column count and scale. Example: width 300 and m_LEFT 100 give (200/10)+1 =
		 * 21 columns.
		 */
		private void createNewImage() {
		    Dimension s = getSize();
		    int newWidth = s.width;
		    int newHeight = s.height;
		
		    if (m_iHeight == newHeight && m_iWidth == newWidth)
		    	return;
		    m_iHeight = newHeight;
		    m_iWidth = newWidth;
	        	
		   // Drops stored samples and sets zero columns, so addValue ignores new values until a
		   // resize to a usable size.
		   if (m_iHeight < 2 || m_iWidth < 2) {		// We must have an image with some pixels!
		   		m_last = 0;
		   		m_numColumns = 0;
		   		return;
		   }
		   // If createImage gives null, the old scale and columns stay and nothing new is drawn.
		   m_image = createImage(m_iWidth,m_iHeight);
		   if (m_image == null) 
		   		return;
		   Graphics graph = m_image.getGraphics();
		   graph.setFont(Util.getDefaultFont());
		   if (m_iHeight < MINHEIGHT)
		   		graph.setFont(Util.getSmallFont());
		   
		   FontMetrics fm = graph.getFontMetrics();
		   m_TOP = fm.getHeight() + 5;
		   // The text column is sized from a sample Max line so the value text fits beside the
		   // plot.
		   m_LEFT = fm.stringWidth("Max = NNNNN.NNN");
		   graph.dispose();
		   m_numColumns = ((m_iWidth - m_LEFT)/m_cellWidth) + 1;
		   // A plot narrower than one cell keeps two columns when the current buffer already has
		   // two slots, so a line segment can still be drawn.
		   if (m_numColumns <= 1) {
		   		if (m_values.length >= 2)
		   			m_numColumns = 2;
		   		else
		   			m_numColumns = 1;
		   }
		   // Keeps the newest samples: with m_last 30 and 21 columns, fromValue is 9, so samples
		   // 9..29 move to slots 0..20 and m_last becomes 21.
		   if (m_last > 0)  {		// Transfer the old data to the new image.
		   		double[] tempv = m_values;
		   		m_values = new double[m_numColumns];
		   		int toValue = m_last;
		   		int fromValue = 0;
		   		if (m_last > m_numColumns) {
		   			toValue = m_numColumns;
		   			fromValue = m_last - m_numColumns;
		   			m_last = m_numColumns;
		   		}
		   		for (int i = 0; i < toValue; i++)
		   			m_values[i] = tempv[i + fromValue];
		   }

		   else 
		   	m_values = new double[m_numColumns];
		
		   // Example: height 60 and m_TOP 17 leave 40 pixels; with m_highValue 80, m_factor is 0.5
		   // pixels per unit.
		   if (m_highValue == 0)								// don't divide by zero!
		   	m_factor = m_iHeight - m_TOP - 3;
		   else													// 3 extra pixels for black border
		    m_factor = ((m_iHeight - m_TOP - 3)/m_highValue);
		}
			    

		/**
		 * Scales the attribute by its type, widens the vertical scale when its max exceeds the old
		 * high, appends the current value and redraws. Example: type -5 with m_long 2500 stores
		 * 25.0.
		 */
		public void addValue(Attribute attr) {
			if (m_numColumns == 0)
				return;
			double sf = 1;
			if (attr.m_type == -5)		// scaled time value
				sf = 0.01;
			if (attr.m_type == -6)		// scaled cycle count
				sf = 1e-5;
			double newHigh = attr.m_max * sf;
			m_attr = attr;
			if (newHigh > m_highValue) {
				m_highValue = newHigh;
				
				if (m_highValue == 0)
					m_factor = m_iHeight - m_TOP - 3;
				else
					m_factor = ((m_iHeight - m_TOP - 3)/m_highValue);
			}
			// When full, shifts every sample left one slot and drops the oldest, freeing the last
			// slot for the new value.
			if (m_last >= m_numColumns) {		// we need to remove a column since we are now adding to the array
				for (int i = 0; i < m_last-1; i++)
					m_values[i] = m_values[i + 1];
				--m_last;				// and we've removed one
			}
			
			if (m_last < m_numColumns)
				m_values[m_last++] = attr.m_long * sf;
			redrawGraphImage();
			repaint(5);
		}
		
		/**
		 * Repaints the whole offscreen image: background, optional icon, underlined title, Now and
		 * optional Max text, then a white plot area with the samples joined by two-pixel-thick
		 * lines.
		 */
		private void redrawGraphImage() {		
			String now = "";
			String max = "";
			if (m_image == null)		// no canvas to draw on
				return;
			
			Graphics gg = m_image.getGraphics();
		    if (gg == null)
		      return;
		      
		    gg.setColor(getBackground());
		    gg.fillRect(0, 0, m_iWidth, m_iHeight);
		    
		    
			m_iconOffset = 1;
			Attribute statistic;
			// In profiling mode the icon appears only while the statistic is nonzero; m_iconOffset
			// moves the title right by icon width plus 3, and mousePressed uses the same offset
			// for its hit area.
			if (m_doProfiling) {
				try {				
					statistic = owner.m_edb.ObjectGetStat(owner.m_object.getObjectDataPart(), m_name);
					if (statistic != null && statistic.m_long != 0) {
							m_iconOffset = m_iconImage.getWidth(null) + 3;
							gg.drawImage(m_iconImage,1,  // position of icon
											m_TOP - m_iconImage.getHeight(null) - 3,
											null);								
					}
				} catch (NoSuchObjectException n) {
					
				}
			}

			else if (m_hasDataLayout) {
				m_iconOffset = m_iconImage.getWidth(null) + 3;
				gg.drawImage(m_iconImage,1, // position of icon
							m_TOP - m_iconImage.getHeight(null) - 3,
							null);								
			}
					

			gg.setColor(ColorDatabase.getInstance().getDefObjectColor(0) );
			gg.setFont(Util.getDefaultFont());
			if (m_iHeight < MINHEIGHT)
		   		gg.setFont(Util.getSmallFont());
			gg.drawString(m_name,m_iconOffset,m_TOP - 6);


			FontMetrics fm = gg.getFontMetrics();
			gg.drawLine(m_iconOffset,m_TOP - 6,m_iconOffset + fm.stringWidth(m_name),m_TOP - 6);

			gg.setColor(this.getForeground());
				
			gg.setFont(Util.getSmallFont());
			FontMetrics smallFm = gg.getFontMetrics();
			
		    if (m_attr != null) {
		        now = Util.formatAttribute(m_attr);
		        max = Util.formatAttributeMax(m_attr);
		    }
		    
		    // Max sits a third of the height below the title band and Now at two thirds; with
		    // height 60, m_TOP 17 and font height 12, maxY is 17+20-6 = 31 and nowY is 17+40-6 =
		    // 51.
		    int nowY = m_TOP + (2 * (m_iHeight/3)) - (smallFm.getHeight()/2);
		    int maxY =  m_TOP + ((m_iHeight/3)) - smallFm.getHeight()/2;
		    int startX = 25;
		    final String sNow = "Now = ";
		    int startValue = smallFm.stringWidth(sNow);
		    // Text starts 25 pixels in unless that would push the Max value past the plot edge,
		    // then it starts at 1.
		    if (startX + startValue + smallFm.stringWidth(max) > m_LEFT)
		        startX = 1;
		    
		    boolean displayMax = ControlPanel.getInstance().statFlagSet(m_name, 16);
		    if (displayMax)  {
		        gg.drawString("Max =", startX, maxY);
		        gg.drawString(max, startX + startValue, maxY);
		    }
		    gg.drawString("Now =", startX, nowY);
		    gg.drawString(now, startX + startValue, nowY);
		    

		    gg.setColor(Color.white);
		    gg.fillRect(m_LEFT, m_TOP, m_iWidth, m_iHeight);
		    
		    gg.setColor(ColorDatabase.getInstance().getColor(2));
		    // Each segment joins sample i to i+1 one cell apart; y counts up from the bottom with
		    // a 2-pixel margin, so height 60, factor 0.5 and value 40 give y = 60 - 22 = 38. The
		    // second line one pixel higher thickens it.
		    for (int i = 0; i < (m_last - 1); i++) {
		        int x = m_LEFT + (i * m_cellWidth);
		        int y = (m_iHeight - (int)((m_values[i] * m_factor) + 2));
		        int x1 = m_LEFT + ((i + 1) * (m_cellWidth));
		        int y1 = (m_iHeight - (int)((m_values[i + 1] * m_factor) + 2));
		        gg.drawLine(x, y, x1, y1);
		        gg.drawLine(x, y - 1, x1, y1 - 1);
		    }
		    gg.dispose();
		}

		// Overridden so we can do our own painting
		// without erasing the background
		public void update(Graphics g) {
			paint(g);
		}
		
		public void paint(Graphics g) {
		// double check that we have a valid image
			if (m_image == null) 
			return;
		
		// draw our own image
			g.drawImage(m_image, 0, 0, null);
		}

		public void componentHidden(ComponentEvent e) {
			// do nothing
		}
		
		public void componentMoved(ComponentEvent e) {
			// do nothing
		}
		
		/**
		 * Resizing is what first creates the image; before it, addValue still stores into the two
		 * default slots but redraw and paint draw nothing.
		 */
		public void componentResized(ComponentEvent e) {
			createNewImage();
			redrawGraphImage();
			repaint(10);
		}
		
		public void componentShown(ComponentEvent e) {
			// do nothing
		}

		/**
		 * Keeps the preferred width but fixes the preferred height at MINHEIGHT.
		 */
		public Dimension getPreferredSize() {
			Dimension sz = super.getPreferredSize();
			sz.setSize(sz.width, MINHEIGHT);
			return sz;
		}
		public Dimension getMinimumSize() {
			Dimension d = new Dimension();
			d.setSize(MINHEIGHT, MINHEIGHT);
			return d;
		}
    }
    
	  
	/**
	 * A GridLayout with 0 rows lets rows grow with the number of graphs; newObject builds the
	 * first set of graphs at once.
	 */
	public StatisticsGraph(int type,BaseData object) {
	    super(1, 1, 0);
	    
	    m_type = type;
		m_object = object;
		m_cdb = ColorDatabase.getInstance();
		m_vtdb = VTDatabase.getInstance();
		m_edb = ProgramModel.getInstance().getEventDB();
		m_layout = new GridLayout(0,1);
		
		setLayout(m_layout);
		newObject(object);
	}
	
	/**
	 * Replaces all graphs for a new object. The placeholder label stays if the name lookup fails
	 * or returns no names; otherwise addGraph removes it when adding the first graph.
	 */
	public void newObject(BaseData object) {
	    
	    m_object = object;
		
		removeAll();// remove existing graphs
		if (GlobalState.getInstance().getboolean("ProfileEnabled")) {
			try {
				m_profiles = m_edb.ProfileGetTotals("All");			// get all profile totals
			} catch (BadValueException b) {
				
			}				
		}
		m_canvases = new Vector();			// vector to store the graphs
		m_panels = new Vector();
		add(new Label("No statistics are currently enabled for this object.",Label.LEFT));

		String[] names;
		try {
			names = m_edb.ObjectGetStatisticNames(m_type, 1);
		} catch (BadValueException b) {
			return;
		}
		updateLayout(names.length);
		for (int i = 0 ; i < names.length;i++) {
			addGraph(i, names[i]);
		}			
	}

	private ProfileTotal getProfile(String name) {	//find the profile total for this stat
		if (m_profiles == null)						//name, and return it, null if none found
			return null;
		for (int i = 0; i < m_profiles.length; i++) {
			if (name.compareTo(m_profiles[i].m_statisticName) == 0)
				return m_profiles[i];
		}
		return null;
	}
	
	private void updateLayout(int num) {
	    if (num > m_maxPerRow)
	        m_layout.setColumns(2);
        else
            m_layout.setColumns(1);
        
	}
	/**
	 * Position 0 clears the panel, removing the placeholder label. A graph is in profiling mode
	 * when a profile total exists for its name, and in data layout mode when ControlPanel reports
	 * flag 32768 for it.
	 */
	private void addGraph(int num, String name) {		// num is the position of the new graph, name the statistic to monitor
															    
		if (num == 0) 										// if first to be added
			removeAll();									// remove the initial label
		ProfileTotal pt = getProfile(name);
		
		Container thePanel = new VTBorderPanel();
		thePanel.setLayout(new BorderLayout());
		add(thePanel);
		StatisticsGraphCanvas newGraph = new StatisticsGraphCanvas(this,name, pt != null,
			ControlPanel.getInstance().statFlagSet(name, 32768));
		thePanel.add(newGraph,BorderLayout.CENTER);

		m_canvases.addElement(newGraph);					// add graph to vector of graphs
		m_panels.addElement(thePanel);
				
		// Grows the height by one row's worth: num 2 with height 200 gives (200/2)*3 = 300.
		if (num > 0) {
		    Dimension res = getSize();
			setSize(new Dimension(res.width, (res.height/num) * (num + 1)));
		}
		invalidate();									// cause panel to be laid out again
		if (getParent() != null)
			getParent().validate();
	}

	private void removeGraph(int index) {
		remove((Panel)m_panels.elementAt(index));
		m_canvases.removeElementAt(index);
		m_panels.removeElementAt(index);
		invalidate();									// cause panel to be laid out again

	}
		
	/**
	 * For each current statistic, finds or creates its graph and adds a value; with mode -1 a
	 * value is added only to graphs holding at most one sample. Afterwards graphs whose statistic
	 * is no longer reported are removed.
	 */
	public void updateNow(int mode, EventData data, int scope) {
	    int graph;

	    Attribute[] statistics = null;
	    try {
	        statistics = m_object.getStatistics();
	    }
	    catch (NoSuchObjectException e) {
	        statistics = null;
	    }
	    catch (OutOfScopeException e) {
	        statistics = null;
	    }
	    
	    if (statistics == null)
	        return;
	    
		updateLayout(statistics.length);
	    for (int i = 0; i < statistics.length; i++) {
		    graph = getStat(statistics[i].m_name);
		    if (graph == -1) {
		        addGraph(m_canvases.size(),statistics[i].m_name);
			    graph = getStat(statistics[i].m_name);
                if (graph == -1) {
                    return;
                }
            }
	        if (graph >= m_canvases.size()) {
		   		return;
		    }
	        StatisticsGraphCanvas cc = (StatisticsGraphCanvas) m_canvases.elementAt(graph);
	        if ((mode != -1) || (cc.m_last <= 1)) {
	            cc.addValue(statistics[i]);
	        }
	    }
		removeUnwantedGraphs(statistics);
	}
	
	private void removeUnwantedGraphs(Attribute[] statistics) {
  
	    // Walks backwards, so removing a graph does not move the ones still to be checked.
	    for (int count = m_canvases.size() - 1; count >= 0; count--) {
	        boolean found = false;
		    String name = ((StatisticsGraphCanvas)m_canvases.elementAt(count)).m_name;
		    for (int i = 0; i < statistics.length; i++) {
		        if (name.compareTo(statistics[i].m_name) == 0) {
		            found = true;
		            break;
		        }
	        }
	        if (found == false) {
	            removeGraph(count);		        
	        }
	    }			
	}
	
	/**
	 * Linear search by exact name in m_canvases, returning the shared vector index or -1 when
	 * absent.
	 */
	private int getStat(String name) {
	    int index = 0;
	    Enumeration e = m_canvases.elements();
	    while (e.hasMoreElements()) {
		    StatisticsGraphCanvas cc = (StatisticsGraphCanvas) e.nextElement();
		    if (cc.m_name.compareTo(name)==0)  {
		        return index;
		    }
		    ++index;
		}
	    return -1;
	}
}
