/*
 * Shows every object of one type in a table whose rows are filled lazily. refresh fetches the IDs
 * of every object of the panel's type from the event database into m_objects and only sets the row
 * count. The table then asks for each row it needs through cellValue. populateRow resolves the ID
 * through VTDatabase and stores the object as row user data, which getObject(row, col) reads back.
 * selectBegin turns clicks into actions: a header click sorts, a name click opens details or the
 * ObjectPopup, a variable click shows memory layout, and a click on a thread's start routine opens
 * its source.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Event;

import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;
import jclass.util.JCString;

public class ObjectBrowserPanel extends VTBorderPanel
    implements JCSelectListener, JCCellValueListener {

    //{{CLASS_VARS
    protected EventDB m_edb;
    protected VTDatabase m_vtdb;
    protected GlobalState m_global;
    protected long[] m_objects;
    protected ObjectPopup m_popup;
    ResizeableJCTable m_table;
    /**
     * Sort direction for header clicks. It starts false, so the first sort passes 1 to
     * sortByColumn, and later clicks alternate between 0 and 1.
     */
    private boolean m_sortAscending;
    private int m_objectType;
    //}}

    public ObjectBrowserPanel( int objectType, String[] cols ) {
        m_objectType = objectType;



        //{{INIT_CONTROLS
        setLayout( new BorderLayout( 0, 0 ) );
        setBounds( 1, 1, 441, 315 );
        m_table = new ResizeableJCTable();
        add( "Center", m_table );
        //}}

        ProgramModel.getInstance();
        m_edb = ProgramModel.getEventDB();
        m_vtdb = VTDatabase.getInstance();
        m_global = GlobalState.getInstance();

        m_popup = setupTable(cols);
    }

    private ObjectPopup setupTable( String[] cols) {
        m_table.setNumColumns ( cols.length );
        m_table.setColumnLabels ( cols );
        m_table.setDoubleBuffer ( true );
        m_table.setBorderSides ( -998, -998, 8 );
        m_table.setVertSBOffset ( 1 );

        m_table.setPixelWidth ( 0, 100 );
        m_table.setDatatype ( -998, 0, 5 );
        m_table.setPixelWidth ( 1, 40 );
        m_table.fixedWidthColumn ( 1 );
        // Column 1 gets a different datatype from the other columns because populateRow stores a
        // Long ID there, not text.
        m_table.setDatatype ( -998, 1, 4 );
        m_table.setPixelWidth ( 2, 80 );
        m_table.setDatatype ( -998, 2, 5 );
        m_table.setPixelWidth ( 3, 120 );
        m_table.setDatatype ( -998, 3, 5 );

        m_table.addSelectListener(this);
	m_table.addCellValueListener(this);

        // This constructor is given false for event relations, so the popup has no relation items.
        return new ObjectPopup( m_table, true, true, false);
    }

    /**
     * Called on every refresh and by ObjectBrowser.updateNow. When memory layout is available, the
     * variable column takes the object colour and row -1 is set back to the table foreground;
     * otherwise the whole column uses the table foreground.
     */
    public void enableMemoryLayoutLink() {
	if (ControlPanel.isMemoryLayoutAvailable()) {
	    m_table.setForeground(-998, 2,
				  ColorDatabase.getDefObjectColor());
	    m_table.setForeground(-1, 2,
				  ColorDatabase.getInstance().getTableForeground());
	}
	else {
	    m_table.setForeground(-998, 2,
				  ColorDatabase.getInstance().getTableForeground());
	}
    }

    public void refresh() {
        // Repainting is off while the cells are cleared and the row count changes, so the table
        // draws once at the end.
        m_table.setRepaint(false);
	enableMemoryLayoutLink();
	int flags = 0;
        // get all objects of this type according to the preferences
        if(m_global.getboolean("ShowSystemEvents"))
	    flags |= 1;
	if(m_global.getboolean("ShowDeletedObjects"))
	    flags |= 2;
	try {
            // Clearing the cells empties every row, so cellValue refills rows with the current
            // objects rather than showing stale ones.
            m_table.setCells(null);
            // For example, with both preferences set, flags is 1 | 2 = 3.
            m_objects = m_edb.ObjectGetAll(m_objectType, flags);
            m_table.setNumRows(m_objects.length);
        } catch ( BadValueException e ) {
            MessageHandler.getInstance().handleMessage(this, new Message(0), e);
            // An empty array keeps the later length checks in selectBegin and getObject valid
            // after a failure.
            m_objects = new long[0];
            m_table.setNumRows( 0 );
        }
	m_table.setRepaint(true);
    }

    void openAttributeWindow ( int row, boolean handle ) {
        BaseData object = getObject( row, 0 );

        if ( object == null )
            return;

        FrameView wnd = object.getAttributeWindow();
        if( wnd == null )
            wnd = object.createAttributeWindow();
        wnd.setVisible( true );
    }

    /**
     * Resolves a row index against m_objects rather than the table. It returns null past the end
     * of the array, or when the database has no object for the ID, and populateRow then clears
     * that row.
     */
    BaseData getObject(int row) {
	if (row >= m_objects.length)
	    return null;
        long id = m_objects[row];

        BaseData object = null;
        try {
            object = m_vtdb.getObject( id, m_objectType );

        } catch (NoSuchObjectException e) {
            object = null;
        }

        return object;
    }

    /**
     * Reads the object that populateRow stored as user data on the row, so it is only meaningful
     * after that row has been populated.
     */
    BaseData getObject(int row, int col) {
        return (BaseData)m_table.getUserdata(row,col);
    }

    public void selectBegin(JCSelectEvent event) {
        // Events with state change 2 are ignored, as are empty tables and rows past the object
        // array; the header row -1 passes the length check.
        if (event.getStateChange() == 2)
            return;

        if(m_objects.length == 0)
            return;

        int row = event.getRow();
        if (row >= m_objects.length)
            return;

        // sort the table
        if (event.getRow() == -1) {
            // a double click looks like a resize, ignore it
            if (event.getEvent().clickCount < 2) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Fills every unpopulated row first, because sortByColumn orders rows by cell contents and
		// rows never asked for would otherwise have none.
		for(int rowIdx = m_table.getNumRows() - 1; rowIdx >= 0; rowIdx--)
		    if(m_table.getCell(rowIdx, 0) == null)
			populateRow(rowIdx); 
                if(m_sortAscending) {
                    m_table.sortByColumn(event.getColumn(), null, 0);
                    m_sortAscending = false;
                } else {
                    m_table.sortByColumn(event.getColumn(), null, 1);
                    m_sortAscending = true;
                }
                setCursor(Cursor.getDefaultCursor());
            }
            return;
        }

	// The remaining clicks act only when they land on the cell's text.
	if (!Util.textClickedOn(event, m_table))
	    return;

        Event evt = event.getEvent();
        if (m_objectType == 20
	    && event.getColumn() == 3) {
	    // A plain click on a thread's start-routine column looks up the start address of the row's
	    // object, maps it to a source location and shows it. If the location has no source, a
	    // message is reported instead. A click with Meta or Alt does nothing.
	    if ((evt.modifiers & (evt.META_MASK | evt.ALT_MASK)) == 0){
		    try {
		        long startAddr = ProgramModel.getEventDB().ObjectGetStartRoutineAddress(getObject(row, 0));
		        Location location = ProgramModel.getEventDB().AddressGetLocation(startAddr);
                    if (!location.hasSource()) {
                        MessageHandler.getInstance().handleMessage
                                         ( this, new Message( 1,
                                                              "AddressHasNoSource",
                                                              true ));
                        return;
                    }
	            SourceView.getInstance().showSource( location );
		} catch(Exception e) {
		        MessageHandler.getInstance().handleMessage
			    ( this, new Message( 1, e) );
		    }
		return;
	    }
        } else {
	    if(event.getColumn() == 0) {
		// In the name column, a Meta click opens the popup for the row's object at the click
		// point; any other click opens its attribute window.
		if ((evt.modifiers & evt.META_MASK) != 0) {
		    m_popup.show(m_table, evt.x, evt.y, getObject(row,0));
		} else {
		    openAttributeWindow(row, false);
		}
       	    } else if (event.getColumn() == 2) {
		// Memory layout is only shown when the application state is STATE_EOF. The cast assumes the
		// row object is ObjectData.
		if(ControlPanel.getInstance().getAppState() == ControlPanel.STATE_EOF)
		    ControlPanel.getInstance().showMemoryLayoutObject(((ObjectData)getObject(row,0)).m_variableAddress);
            }
        }
    }

    public void selectEnd(JCSelectEvent event) {
    }

    public void cellValue(JCValueEvent event) {
	populateRow(event.getRow());
    }

    /**
     * Does nothing until refresh has filled m_objects. Column 0 gets the best name and the object
     * as user data, column 1 the ID, column 2 the variable name and column 3 the object type. For
     * threads, column 3 is a JCString whose text is preceded by the object's colour.
     */
    private void populateRow(int row) {
	if(m_objects == null)
	    return;
        BaseData object = getObject(row);
        if (object == null) {
	    m_table.clearRow(row);
	    return;
	}
	m_table.setUserdata(row, 0, object);
	m_table.setCell(row, 0, object.bestName());
	m_table.setCell(row, 1, new Long(object.id()));
	m_table.setCell(row, 2, object.variableName());
        if ( m_objectType == 20 ) {
        JCString colText = new JCString( "" );
        colText.add( object.color() );
        colText.add( object.objectType() );
	    m_table.setCell(row, 3, colText);
        } else
        m_table.setCell(row, 3, object.objectType());
    }
}
