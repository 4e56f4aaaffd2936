import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectStatistics;
import com.dec.vt.lib.Relationship;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;
import jclass.util.JCString;

public class Monitor extends FrameView implements ViewInterface, JCSelectListener, ItemListener, JCCellValueListener
{
  // *********** Fields *************************

  // Set via the constructor
  protected EventDB m_edb;
  protected VTDatabase m_vtdb;

  // Query related variables

  protected ObjectStatistics[] m_values; // Cached values returned by the query
  // These are the query values which can be set via GUI controls.
  // The m_*Temp variables hold copies of the values which are set
  // by the GUI but not put into effect until the Monitor is updated.
  protected int         m_type;
  protected int         m_typeTemp;
  String[] m_statNames;
  String[] m_statNamesTemp;
  private int           m_numStats;
  private int           m_numStatsTemp;
  protected int         m_statIndex;
  protected int         m_statIndexTemp;
  protected byte    m_operator;
  protected byte    m_operatorTemp;

  // ************* GUI Elements **********************

  // Cached values
  private VTHelp m_vtHelp = VTHelp.getInstance();

  Choice m_objectCombo;    // What Object type to Monitor
  Choice m_statCombo;    // What statistic to Monitor
  Choice m_operCombo;    // Operator to be used as threshold
  TextField m_text;    // The threshold itself
  int         m_width, m_height; // Size of Window;
   ResizeableJCTable      m_table;
   VTBorderPanel   m_centerPanel;

  // Any extra stuff to handle mouse clicks
  ObjectPopup     m_popup;
  ObjectPopup     m_popupWithRelations;

  boolean         m_sortAscending;
  boolean         m_updateTable; // When false, cell value callbacks do not fill rows.

  // Constructor(s)

  public Monitor(int type)
  {
    // These are the program defaults for the object
    // being Monitored (threads) and the comparison (">=").
    m_type = 20;
    m_operator      = 4;
    m_statIndex     = 0;
    m_typeTemp      = 20;
    m_operatorTemp  = 4;
    m_statIndexTemp = 0;

    m_updateTable = true;

    // These are the defaults passed in to the constructor
    if (type != 0)
    {
      m_type = type;
      m_typeTemp = type;
    }
    ColorDatabase.getInstance();
    ProgramModel pm = ProgramModel.getInstance();
    m_edb = pm.getEventDB();
    
    // Get a reference to the VT database
    m_vtdb = VTDatabase.getInstance();

    m_table = null;

    setLayout(new BorderLayout(0, 0));

    setVisible(false);
    setSize(m_width = 775, m_height = 325);

    // This is the NorthPanel which will hold the 4 choice panels.
    VTBorderPanel.NestedBorderPanel norPanel =
        VTBorderPanel.createNestedBorderPanel(null, 10, 5, 1, VTBorderPanel.INSET);
        Container northPanel = norPanel.getNestedPanel();
    northPanel.setLayout(new GridBagLayout());
    this.add(norPanel, BorderLayout.NORTH);

    // ************** Object Panel ***************
    m_numStatsTemp = 0;
    Panel objectPanel;
    objectPanel = createObjectPanel();
    GridBagConstraints objCon = new GridBagConstraints();
    objCon.gridx = 0;
    objCon.gridy = 0;
    ((GridBagLayout)northPanel.getLayout()).setConstraints(objectPanel, objCon);
    northPanel.add(objectPanel);

    // ************** Statistic panel *********************
    Panel statPanel;
    statPanel = createStatPanel(m_type);
    GridBagConstraints statCon = new GridBagConstraints();
    statCon.gridx = 1;
    statCon.gridy = 0;
    ((GridBagLayout)northPanel.getLayout()).setConstraints(statPanel, statCon);
    northPanel.add(statPanel);

    // ************** Operator panel ************************
    Panel operPanel;
    operPanel  = createOperPanel();
    GridBagConstraints operCon = new GridBagConstraints();
    operCon.gridx = 2;
    operCon.gridy = 0;
    ((GridBagLayout)northPanel.getLayout()).setConstraints(operPanel, operCon);
    northPanel.add(operPanel);
    
    // ************** Value Panel ************************
    Panel valuePanel;
    valuePanel = createValuePanel();
    GridBagConstraints valueCon = new GridBagConstraints();
    valueCon.gridx = 3;
    valueCon.gridy = 0;
    ((GridBagLayout)northPanel.getLayout()).setConstraints(valuePanel, valueCon);
    northPanel.add(valuePanel);

    // ****************** Center Panel *******************

    // At this point, the choice variables should have been set.
    m_statIndex = m_statIndexTemp;
    m_statNames = m_statNamesTemp;
    m_numStats = m_numStatsTemp;

    // This centerPanel will only have 1 component, i.e., the
    // JClass table.
    m_centerPanel = new VTBorderPanel(5,1);
    m_centerPanel.setLayout(new BorderLayout(0, 0));

    this.add("Center", m_centerPanel);

    // ************** Bottom Panel *************************
    // The layout manager will be Gridbag, which will allow
    // us to place the static labels next to the labels
    // whose contents will change.

    bottomPanel = new Panel();
    bottomPanel.setLayout(new GridBagLayout());

    // The count label

    objectCountLabelLabel = new Label();
    GridBagConstraints co = new GridBagConstraints();
    co.gridx = 0;
    co.gridy = 0;
    co.anchor = GridBagConstraints.WEST;
    co.insets = new Insets(0, 10, 0, 0);

    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(objectCountLabelLabel, co);
    bottomPanel.add(objectCountLabelLabel);

    // The count number
    objectCountNumberLabel = new Label();
    GridBagConstraints code = new GridBagConstraints();
    code.gridx = 1;
    code.gridy = 0;
    code.anchor = GridBagConstraints.WEST;
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(objectCountNumberLabel, code);
    bottomPanel.add(objectCountNumberLabel);

    // The total label
    totalLabelLabel = new Label();
    GridBagConstraints cot = new GridBagConstraints();
    cot.gridx = 0;
    cot.gridy = 1;
    cot.anchor = GridBagConstraints.WEST;
    cot.insets = new Insets(0, 10, 0, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(totalLabelLabel, cot);
    bottomPanel.add(totalLabelLabel);

    // The total number
    totalNumberLabel = new Label();
    GridBagConstraints cotn = new GridBagConstraints();
    cotn.gridx = 1;
    cotn.gridy = 1;
    cotn.anchor = GridBagConstraints.WEST;
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(totalNumberLabel, cotn);
    bottomPanel.add(totalNumberLabel);

    this.add("South", bottomPanel);

    // Last, the control buttons
    dismissButton = new Button("Dismiss");
    newButton = new Button("New View");
    helpButton = new Button("Help");
    buttonPanel = new ButtonPanel(dismissButton, newButton, helpButton);
    GridBagConstraints bu = new GridBagConstraints();
    bu.gridx = 2;
    bu.gridy = 0;
    bu.gridheight = 2;
    bu.weightx = 2.0;
    bu.anchor = GridBagConstraints.EAST;
    bu.insets = new Insets(0, 0, 0, 200);

    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(buttonPanel, bu);
    bottomPanel.add(buttonPanel);

    setBackground(ColorDatabase.getBackground());
    setForeground(ColorDatabase.getForeground());
    setFont(Util.getDefaultFont());

    setTitle("Monitor");

    // Initialize the table.  The table is created and handled
    // by separate routines because the table gets completely
    // reset by changing object or statistic type.

    createCenterTable();

    // Add window listener
    addWindowListener(new SymWindow(this));
    
    SymAction lSymAction = new SymAction();
    newButton.addActionListener(lSymAction);
    dismissButton.addActionListener(lSymAction);

    m_text.addActionListener(lSymAction);

    helpButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    VTHelp.getInstance().display(540L);
	}
    });

    // Get into the view handler
    ViewHandler.getInstance().register(this);

    // call the View Handler's "update" method to get
    // an initial list of objects to work with.
    updateNow(0, null, 0);
  }

  // ViewInterface implementation of View Handler notification

  public void updateNow(int operation, EventData eventData, int event)
  {
    //carry over parameters set with choices
    m_statIndex  = m_statIndexTemp;
    m_operator = m_operatorTemp;
    m_type     = m_typeTemp;
    m_numStats = m_numStatsTemp;
    m_statNames = m_statNamesTemp;
    Debug.out.println("Monitor: updateNow called");
    // Before the table exists, only the query values are copied and the table is not updated.
    if (m_table == null) return;
    updateTable();
  }

  // Since we registered with the update manager, we are required
  // to implement these methods.

  public void reset()
  {
    m_values = null;
    updateTable();
  }

  public void refresh()
  {
    updateTable();
  }

  // This creates, or manages the creation of, the JClass table.

  void createCenterTable() {
    // Remove any existing table from the centerPanel and
    // generate a new one in the new configuration.
    if (m_table != null) {
      m_centerPanel.remove(m_table);
    }
    
    m_table = createTable();
    
    // Display the new table to the user.
    m_centerPanel.add("Center", m_table);
    
    // Invalidate to force the layout manager to be used
    m_centerPanel.invalidate();
    
    m_table.invalidate();
    
    // Create the popup menus for the table.

    m_popup = new ObjectPopup(m_table, true, false, false);
    m_popupWithRelations = new ObjectPopup(m_table, true, false, true);
  }

  // *********** Construction methods called on Monitor init *********

  // The table always has 4 columns; the column header names,
  // the pixel widths below and "updateTableRow" depend on that.

  ResizeableJCTable createTable() {
    ResizeableJCTable table = new ResizeableJCTable();

    Vector columnNames = new Vector();
    columnNames.addElement("Name");
    if(m_numStats!=0)
      columnNames.addElement("Statistic");
    else
      columnNames.addElement("");
    
    if (m_type == 20) {
      columnNames.addElement("State");
    } else if (m_type == 19) {
      columnNames.addElement("Waiters");
    } else {
      columnNames.addElement("Held by");
    }
    
    columnNames.addElement("Time");
    table.setNumColumns(4);
    table.setColumnLabels(columnNames);
    table.setBorderSides(-998, -998, 8);
    table.setDoubleBuffer(true); // This removes *most* of the flickering

    table.setPixelWidth(0, 100); // for name
    table.setPixelWidth(1, 80); // for statistic
    table.fixedWidthColumn(1);
    table.setPixelWidth(2, 100);
    table.setPixelWidth(3, 100);
    table.fixedWidthColumn(3);

    // Add select/cell listeners
    table.addSelectListener(this);
    table.addCellValueListener(this);
    return table;
  }

  // Query the statistics again and reset the table; the rows are
  // filled lazily through the cell value callback.

  void updateTable() {

    // With no statistic names nothing is queried, and m_values and the table rows keep their
    // previous contents.
    if (m_numStats==0){
      return;
    }
    // m_statIndex == m_numStats passes this test and would index past the end of m_statNames
    // below.
    if (m_statIndex>m_numStats){
      return;
    }
    // first step, update values cache...

    int  flag = 0;

    // Bit 1 asks for system events and bit 2 for deleted objects; both can be set, giving 3.
    if (GlobalState.getInstance().getboolean("ShowSystemEvents")) {
      flag |= 1;
    }

    if (GlobalState.getInstance().getboolean("ShowDeletedObjects")) {
      flag |= 2;
    }
      
    try {
      m_values = m_edb.ObjectGetAllByStatistic(m_type,
                                               m_statNames[m_statIndex],
                                               m_operator,
                                               (m_text.getText()).trim(), flag);
    } catch (BadValueException e) {
      // A value the query rejects, such as a threshold text it cannot parse, gives an empty result
      // instead of an error, so the table shows no rows.
      m_values = new ObjectStatistics[0];
      m_table.setNumRows(0);
    }
    
    ////////////// Flicker Reduction ///////////
    m_table.setRepaint(false);
    m_table.setNumRows(m_values.length);

    // Cells are cleared rather than refilled here; each row is filled lazily by cellValue when the
    // table asks for it.
    m_table.clearCells();
    m_updateTable = true;
    updateTotals();

    m_table.setRepaint(true);
  }

  private void updateTotals() {
    String refTypeNamePlural =
        StaticMethodsForRuleText.getObjectTypeNamePlural(m_type);
    objectCountLabelLabel.setText(refTypeNamePlural + ":");
    objectCountLabelLabel.invalidate();
    objectCountNumberLabel.setText(new Integer(m_values.length).toString());
    objectCountNumberLabel.invalidate();

    boolean isMax;

    String statName = m_statNames[m_statIndex];
    // A statistic whose name ends in ", max" is summarised by the largest value instead of the
    // sum.
    if (statName.endsWith(", max")) {
      isMax = true;
      totalLabelLabel.setText("Statistic max:");
    } else {
      isMax = false;
      totalLabelLabel.setText("Statistic total:");
    }
    totalLabelLabel.invalidate();

    // Update total stats window
    double sum = 0;
    int prec = 5; // precision; used for formatting double
    Attribute attr;
    // Precision follows the attribute type of the last row read: 0 for types 4 and 5, 2 for -5;
    // type -6 leaves it at 5 unless an earlier row changed it.
    for (int i = 0; i < m_values.length; i++) {
      attr = m_values[i].m_attr;
      if (attr != null) {
        switch (attr.m_type) {
          default:
            break;

          case 4:
          case 5:
              prec = 0;
            sum = getSummary(isMax, sum, attr.m_long);
            break;

          case -5:
              prec = 2;
            // Type -5 values are stored scaled by 100, so a stored 12345 is shown as 123.45.
            sum = getSummary(isMax, sum, (double)attr.m_long / 100.0);
            break;

          case -6:
            // Type -6 values are stored scaled by 100000, so a stored 250000 is shown as 2.5.
            sum = getSummary(isMax, sum, (double)attr.m_long / 100000.0);
            break;
        }
      }
    }
    totalNumberLabel.setText(Util.formatDouble(sum, prec));
    totalNumberLabel.invalidate();
    validate();
  }

  /**
   * Returns the running maximum when isMax is set, otherwise the running sum. The maximum starts
   * at 0, so negative values never become the max.
   */
  private double getSummary(boolean isMax, double sum, double attr) {
    if (isMax) {
      return Math.max(sum, attr);
    } else {
      return (sum + attr);
    }
  }

  /**
   * Returns null for a row past the end of m_values, or when the database has no object for the
   * row's sequence number.
   */
  BaseData getObject(int row) {
    // This routine takes the raw data contained in m_values,
    // looks up the object for it, and returns it.

    ObjectStatistics os = null;

    if (row >= m_values.length)
      return null;

    os = m_values[row];
    BaseData obj = null;
    try {
      obj = m_vtdb.getObject(os.m_seqNum, m_type);
    }
    catch (NoSuchObjectException e) {
      ;
    }
    return obj;
  }

  // Used to help handle mouse click/SelectBegin reaction.  Returns the
  // object stored at the given cell.
  BaseData getObject(ResizeableJCTable table, int row, int column) {

    Object o = table.getUserdata(row, column);
    
    if (o==null) return null;

    if (o instanceof BaseData) {
      return (BaseData) o;
    }

    Relationship rel = (Relationship)o;

    BaseData val;
    
    try {
      val = m_vtdb.getObject(rel.m_seqNum, rel.m_type);
    } catch (NoSuchObjectException e) {
      val = new BaseData(rel.m_seqNum, rel.m_type);
    }

    return val;  
  }

  // *********************** Update Methods and helper methods **********

  public void cellValue(JCValueEvent e) {

    updateTableRow(e.getRow());
    return;
  }

  /**
   * Returns 0 when the cell holds no relationship, which callers read as "no relation event".
   */
  long getRelationEvent(ResizeableJCTable table,
                        int row, int column) {
    Object o = table.getUserdata(row, column);
    if (o==null) return 0;

    if (o instanceof BaseData) {
      return 0;
    }
    
    return ((Relationship)o).m_eventNum;

  }

  /**
   * Fills one row: column 0 holds the name, column 1 the statistic, column 2 the state or the
   * first wait relationship, and column 3 its time. The table always has 4 columns.
   */
  void updateTableRow(int row) {
    if(!m_updateTable)
      return;

    // Places the appropriate values into the cells of a row.
    // The last column contains the time of the blocking relationship.

    // Changes to column names or number of columns must be made
    // here as well as in the GUI definition.

    int objColumn; // varying column
    objColumn = 2;

    BaseData obj = null;

    int i;
    obj = getObject(row);
    // getObject returns null for rows past m_values and for objects no longer in the database;
    // such rows are cleared.
    if(row>=m_values.length || obj == null) {
      m_table.clearRow(row);
      return;
    }
    
    m_table.setUserdata(row, 0, obj);
    m_table.setCell(row, 0, obj.bestName());
    
    Attribute attr = m_values[row].m_attr;
    if (attr != null) {
      switch (attr.m_type) {
          
        default:
	  // The column 1 data type is set once, while row 0 is filled, and the row 0 attribute type
	  // decides it for the whole column.
	  if (row == 0) {
	    m_table.setDatatype(-998, 1, 5);
	  }
          m_table.setCell(row, 1, attr.m_string);
          break;
          
        case 4:
        case 5:
	  if (row == 0) {
	    m_table.setDatatype(-998, 1, 4);
	  }
          m_table.setCell(row, 1, new Long(attr.m_long));
          break;

        case -5:
	  if (row == 0) {
	    m_table.setDatatype(-998, 1, 2);
	  }
          m_table.setCell(row, 1, new Double((double)attr.m_long / 100.0));
          break;
          
        case -6:
	  if (row == 0) {
	    m_table.setDatatype(-998, 1, 2);
	  }
          m_table.setCell(row, 1, new Double((double)attr.m_long / 100000.0));
          break;

      }
    }
    
    String timeStr;
    String relName;
    Relationship[] rels;
    boolean relFound = false;
    
    // Look for a blocking relationship to show in the
    // state and time columns.
    rels = m_values[row].m_relations;
    if (rels != null && rels.length > 0) {
      BaseData o = null;
      
      for (i = 0; i < rels.length; i++) {
        Color color;

        try {
          o = m_vtdb.getObject(rels[i].m_seqNum, rels[i].m_type);
          relName = o.name();
          color = o.color();
        } catch (NoSuchObjectException e) {
          
          color = null;
          
          relName = "Unknown Object";
          // A relation of type -8 stands for the kernel process; the row's own state text is shown
          // in its place.
          if (rels[i].m_type == -8) {
            relName = "Kernel"; // Temp, because unknown process is kernel.
            relName = m_values[row].m_state;
          }
        }
        
        timeStr = Util.formatTime(rels[i].m_time, 1);
        // Only the first wait relationship is shown; the loop breaks after it.
        if (isWaitRelationship(rels[i].m_relationType)) {
          JCString str = new JCString();
          if (m_type == 20) {
            String state = m_values[row].m_state;
            if (state != null && state.startsWith("Suspended, ")) {
              str.add("Suspended, ");
            }
            str.add("Blocked on ");
          }

          // A condition variable with more than one relationship shows "Multiple ..." and no time,
          // since one cell cannot list several waiters.
          if ((obj.type() == 19) &&
              (rels.length!=1))  {
            // Can't show more than one in a condition variable.
              str.add("Multiple ...");
              m_table.setCell(row, objColumn, str);
              m_table.setCell(row, objColumn+1, "");
          } else {
            if (color != null) {
              str.add(color);
            }
            str.add(relName);

            // Don't allow launching window for an artificial kernel process
            if (rels[i].m_type == -8) {
              m_table.setUserdata(row, objColumn, null);
            } else {
              m_table.setUserdata(row, objColumn, rels[i]);
            }

            m_table.setCell(row, objColumn, str);
            m_table.setCell(row, objColumn+1, timeStr);
          }
          relFound = true;
          break;
        }
      }
    }

    if (!relFound) {
      m_table.setCell(row, objColumn, m_values[row].m_state);
      m_table.setCell(row, objColumn + 1, "");
      m_table.setUserdata(row, objColumn, null);
    }
      
  }

  /**
   * Which relation type counts as waiting depends on the monitored object type: 8 for type 20, 1
   * for type 19, and 2 or 4 for the others.
   */
  boolean isWaitRelationship(int relationType) {
    if (m_type == 20) {
      if (relationType == 8) {
        return true;
      } else return false;
    } else if (m_type == 19) {
      if (relationType == 1) {
        return true;
      } else return false;
    } else {
      if (relationType == 2 ||
          relationType == 4) {
        return true;
      } else return false;
    }
  }


  // ***********************************************************
  // GUI Methods *********************************************
  // ***********************************************************

  private Panel createObjectPanel() {
    Panel p = new Panel();
    p.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    p.add(new Label("Object:", Label.RIGHT));

    m_objectCombo = new Choice();
    m_objectCombo.addItem("Thread");
    m_objectCombo.addItem("Mutex");
    m_objectCombo.addItem("Condition Variable");
    m_objectCombo.addItem("Read-Write Lock");
    m_objectCombo.addItemListener(this);

    try {
      m_objectCombo.select(0);
    } catch (IllegalArgumentException ex) {
      // Ignore,  this just means that an item is not there.
    }
    p.add(m_objectCombo);
    return p;
  }

  // For the choice box
  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange()==ItemEvent.DESELECTED) {
      // Only the selection is handled, not the deselection.
      return;
    }
    // Cell value callbacks are switched off while the temp values are copied and the column labels
    // rebuilt, so no row is filled from a half-updated state. updateTable turns them back on, but
    // only when the new type has statistics.
    m_updateTable=false; // There is another check in "updateTableRow".
    m_table.setRepaint(false);

    Choice c = (Choice) e.getSource();
    int idx = c.getSelectedIndex();

    if (c == m_objectCombo) { // The  Object Choice box
      switch (idx) {

        // Choice index order maps to types 20, 18, 19 and 22; this order must match the items
        // added in createObjectPanel.
        case 0:
          m_typeTemp = 20;
          break;
        case 1:
          m_typeTemp = 18;
          break;
        case 2:
          m_typeTemp = 19;
          break;
        case 3:
          m_typeTemp = 22;
          break;
        default:
          break;

      }
      // Reset statistic to first one in list.
      m_statIndexTemp = 0;
      populateStatPanel(m_typeTemp); // Modifies the *Temp variables

    } else if (c == m_statCombo) {
      // Stop monitoring the old statistic and start on the new one.
      ControlPanel cp = ControlPanel.getInstance();
      // The old statistic is stopped with a zero mask before the new one is started with the mask
      // of the current type.
      cp.statMonitor(m_statNames[m_statIndex],0);
      m_statIndexTemp = idx;
      cp.statMonitor(m_statNames[m_statIndexTemp],
                     cp.statGetMaskFromType(m_type));
    } else if (c == m_operCombo) {
      // Change the Operator *Temp var.
      switch (idx) {

        // Choice index order maps to operator codes 3, 4, 2, 5 and 1; this order must match the
        // items added in createOperPanel. Index 1 gives code 4, the constructor default.
        case 0:
          m_operatorTemp = 3;
          break;
        case 1:
          m_operatorTemp = 4;
          break;
        case 2:
          m_operatorTemp = 2;
          break;
        case 3:
          m_operatorTemp = 5;
          break;
        case 4:
          m_operatorTemp = 1;
          break;
        default:
          break;

      }

    }

    //carry over parameters
    m_statIndex  = m_statIndexTemp;
    m_operator = m_operatorTemp;
    // Choice changes take effect at once: the temp values are copied into the query values here
    // instead of waiting for the value field to be entered.
    m_type     = m_typeTemp;
    m_numStats = m_numStatsTemp;
    m_statNames = m_statNamesTemp;

    Vector columnNames = new Vector();
    columnNames.addElement("Name");
    // With no statistics the "Statistic" column keeps an empty label, so the 4 labels stay over
    // their columns.
    if(m_numStats!=0)
      columnNames.addElement("Statistic");
    else
      columnNames.addElement("");
    
    if (m_type == 20) {
      columnNames.addElement("State");
    } else if (m_type == 19) {
      columnNames.addElement("Waiters");
    } else {
      columnNames.addElement("Held by");
    }
    
    columnNames.addElement("Time");
    m_table.setColumnLabels(columnNames);

    updateNow(0, null, 0);

    return;

  }

  private void populateStatPanel(int objectType){

    String statNames[]=null;
    int numChoices = m_statCombo.getItemCount();
    
    try{
      statNames = m_edb.ObjectGetStatisticNames(objectType, 18);
    }catch(BadValueException e){
      ;
    }
    
    // statNames stays null if ObjectGetStatisticNames throws, so this line then throws a
    // NullPointerException rather than leaving the old list in place.
    m_numStatsTemp=statNames.length;
    if (m_numStatsTemp==0){
      // skip out of here this routine if there are no statistics
      return;
    }
    // New names are appended before the old ones are removed, so the choice is never empty while
    // it is rebuilt; removing index 0 numChoices times then drops exactly the old entries.
    for(int i=0; i<statNames.length; i++)
      m_statCombo.addItem(statNames[i]);
    
    
    // remove the old strings
    for(int i=0; i<numChoices; i++){
      m_statCombo.remove(0);
    }

    // select(String) leaves the selection unchanged if the name is not in the list, so the index
    // read back may then stay at the first new entry.
    if (objectType == 20){
      m_statCombo.select("CPU Time");
      m_statIndexTemp = m_statCombo.getSelectedIndex();
    } else if (objectType == 18){
      m_statCombo.select("Number of locks");
      m_statIndexTemp = m_statCombo.getSelectedIndex();
    } else if (objectType == 19){
      m_statCombo.select("Number of waits");
      m_statIndexTemp = m_statCombo.getSelectedIndex();
    } else if (objectType == 22){
      m_statCombo.select("Number of locks");
      m_statIndexTemp = m_statCombo.getSelectedIndex();
    }

    m_statNamesTemp = statNames;
    
    // Repaint is taken care of in the caller.
    
    // Force the font of the parent onto the choice.
    if (m_statCombo.getParent() != null) {
      m_statCombo.setFont(m_statCombo.getParent().getFont());
    }
  }

  private Panel createStatPanel(int objectType){
    Panel p = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    p.add(new Label("Statistic:", Label.RIGHT));
    
    // Update must be called whenever the Object changes
    m_statCombo = new Choice();
    
    m_statCombo.addItemListener(this);
    populateStatPanel(objectType);
    
    
    // The long entry is only present while the choice is added to the panel.
    m_statCombo.add("Number of trylock failures");
    p.add(m_statCombo);
    m_statCombo.remove("Number of trylock failures");
    
    return p;
  }

  private Panel createOperPanel() {
    Panel p = new Panel();

    p.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    p.add(new Label("Comparison:", Label.RIGHT));

    m_operCombo = new Choice();
    m_operCombo.addItem(">");
    m_operCombo.addItem(">=");
    m_operCombo.addItem("<");
    m_operCombo.addItem("<=");
    m_operCombo.addItem("==");
    m_operCombo.addItemListener(this);
    p.add(m_operCombo);

    try {
      // Index 1 is ">=", which matches the default m_operator value of 4.
      m_operCombo.select(1);
    } catch (IllegalArgumentException ex) {
      // Ignore,  this just means that an item is not there.
    }
    return p;
  }

  // Controls for the Monitor Filter
  private Panel createValuePanel() {
    Panel p = new Panel();
    p.setLayout (new FlowLayout(FlowLayout.CENTER, 2, 0));
    p.add(new Label("Value:", Label.RIGHT));
    m_text = new TextField("0", 6);
    m_text.setBackground(ColorDatabase.getInstance().getTextBackground());
    m_text.setForeground(ColorDatabase.getInstance().getTextForeground());
    p.add(m_text);
    return p;
  }

  public void show()
  {
    super.show();

    return;
  }

  // Implementation of SelectListener

  public void selectBegin(JCSelectEvent e)
  {
    if (e.getStateChange() == 2)
      {
        return;
      }

    // A single click on the column header sorts by that column.
    if (e.getRow() == -1 && e.getEvent().clickCount < 2) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
      int row = m_table.getNumRows() - 1;
      while(row>=0){
        Object o = m_table.getCell(row, 0);
        if(o==null){
          updateTableRow(row);
        }
        row--;
      }

      // Each header click flips between ascending and descending order.
      if (m_sortAscending) {
        m_table.sortByColumn(e.getColumn(),null, 0);
        m_sortAscending = false;
      } else {
        m_table.sortByColumn(e.getColumn(),null, 1);
        m_sortAscending = true;
      }
      
      setCursor(Cursor.getDefaultCursor());
    }
    if (!Util.textClickedOn(e,m_table)) {
      return;
    }
    
    ResizeableJCTable t = (ResizeableJCTable) e.getSource();
    Event event = e.getEvent();
    int row = e.getRow();
    int column = e.getColumn();
    
    // Make sure the Select Event is valid
    if (row >= m_values.length) {
      return;
    }
    
    // A click with the meta modifier opens the popup. The popup with relation entries is used only
    // when the cell holds a relationship.
    if ((event.modifiers & Event.META_MASK) != 0) {
      BaseData selected = null;
      selected = getObject(m_table, row, column);
      long relationEvent = getRelationEvent(m_table, row, column);
      ObjectPopup popup = m_popup;
      if (relationEvent != 0) {
        popup = m_popupWithRelations;
        popup.setRelationEvent(relationEvent);
      }
      
      if (selected != null) {
        popup.show(m_table, event.x, event.y, selected);
      }
      return;
    }
    
    BaseData selected;
    // If the name column was clicked on, open the attribute
    // window of the object stored in it.
    if ((column == 0) && (e.getStateChange() != 2)) {

      selected = (BaseData)m_table.getUserdata(row, column);
      if (selected != null) {
        FrameView wnd = selected.getAttributeWindow();
        if (wnd == null) {
          wnd = selected.createAttributeWindow();
        }
        wnd.setVisible(true);
      }
    }
    if (column == 2 && e.getStateChange() != 2) {

      BaseData obj = getObject(m_table, row, 2);
      if (obj != null) {
        FrameView wnd = obj.getAttributeWindow();
        if (wnd == null) {
          wnd = obj.createAttributeWindow();
        }
        wnd.setVisible(true);
      }    
    }
  }
  
  public void selectEnd(JCSelectEvent e)
  {

  }

  public void addNotify()
    {
      Dimension d = getSize();

      // The insets are known only after the peer exists, so the size is read before
      // super.addNotify and the growth by the insets is applied after it. The flag makes this
      // happen only once.
      super.addNotify();
      if (fComponentsAdjusted)
        return;
      // Adjust components according to the insets
      setSize(getInsets().left+getInsets().right+d.width,
      getInsets().top+getInsets().bottom+d.height);
      Component components[] = getComponents();
      for (int i = 0; i < components.length; i++) {
        Point p = components[i].getLocation();
        p.translate(getInsets().left, getInsets().top);
        components[i].setLocation(p);
      }
      fComponentsAdjusted = true;
    }

  // Component Indicating value was adjusted for decorative window
  boolean fComponentsAdjusted = false;

  // ************ GUI Variables ***************************

  ButtonPanel buttonPanel;
  Button helpButton;
  Button newButton;
  Button dismissButton;
  Panel bottomPanel;
  Label objectCountLabelLabel;
  Label totalLabelLabel;
  Label objectCountNumberLabel;
  Label totalNumberLabel;

  // *************** Callback methods ********************

  // Forwards the window closing event to the monitor.
  static class SymWindow extends WindowAdapter
  {
    private Monitor monitor;

    public void windowClosing(WindowEvent e)
      {
        Object object = e.getSource();
        if (object == monitor)
          monitor.FrameView1_WindowClosing(e);
      }

    SymWindow(Monitor adaptee)
      {
        monitor = adaptee;
      }
  }

  // Dispatches button and text field actions.
  class SymAction implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
      {
        Object object = e.getSource();

        if (object == newButton) {
          newButton_Action(e);
        }
        else if (object == m_text) {
          startButton_Action(e);
        }
        else if (object == dismissButton) {
          cancelButton_Action(e);
        }
      }
  }

  void FrameView1_WindowClosing(WindowEvent e)
    {
      shutdown();
    }

  // Copies the "temporary" selection info into the primary values
  // (which are used in queries), rebuilds the table and updates it.

  void startButton_Action(ActionEvent event)
    {
      m_statIndex  = m_statIndexTemp;
      m_operator = m_operatorTemp;
      m_type     = m_typeTemp;
      m_numStats = m_numStatsTemp;
      m_statNames = m_statNamesTemp;

      createCenterTable();
      updateNow(0, null, 0);
    }

  void cancelButton_Action(ActionEvent event)
    {
      shutdown();
    }

  void newButton_Action(ActionEvent event)
    {
      // Passing type 0 keeps the program default object type, 20.
      new Monitor(0).setVisible(true);
    }


  // ******************** Shutdown Methods ********************

  // Stops monitoring the statistic, informs the ViewHandler we are
  // closing down, then disposes the window.

  public void shutdown() {
    ControlPanel cp = ControlPanel.getInstance();
    // The current statistic is stopped before unregistering and disposing. m_statNames must be
    // non-null here, or this throws.
    cp.statMonitor(m_statNames[m_statIndex],0);
    ViewHandler.getInstance().unregister(this);
    dispose();
  }

  // View Interface Maintenance functions ------------------------------
  // The isPinned function is needed by all views to determine if a given
  // View should be removed from the ViewHandler.

  public boolean isPinned() { return false; }
}
