/*
 * Dialog that lists every object of one type from the event database in a sortable table and lets
 * the user pick one row. The constructor builds the table, configures its columns, then fills it:
 * updateTable asks the event DB for the IDs of that type and looks each one up in VTDatabase,
 * storing the resolved object as the row's userdata. OK or a double-click reads the first selected
 * row's userdata into m_selected and hides the dialog. Cancel hides it without changing
 * m_selected, and the caller reads the result through getSelectedObject.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellRange;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;

/**
 * Dialog listing all objects of a given CLASS_* type.  The user may select
 * one (or none); the selection is returned by getSelectedObject().
 */
public class SelectBrowser extends Dialog implements JCSelectListener
{
    public SelectBrowser(Component parent, boolean modal, int type, int selectedIndex)
    {
        super(Util.getParentFrame(parent), modal);
        m_parent = parent;

        setLayout(new BorderLayout(0,0));
        setVisible(false);
        setSize(getInsets().left + getInsets().right + 500, getInsets().top + getInsets().bottom + 305);

        borderPanel1 = new VTBorderPanel(5, 1);
        borderPanel1.setLayout(new BorderLayout(0,0));
        add("Center", borderPanel1);
        setTitle("Object Select Browser");
        okButton = new java.awt.Button("OK");
        cancelButton = new java.awt.Button("Cancel");
        helpButton = new java.awt.Button("Help");
        buttonPanel = new ButtonPanel(okButton, cancelButton, helpButton);
        add("South", buttonPanel);
        
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);

        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        helpButton.addActionListener(lSymAction);

        m_type = type;
        ProgramModel.getInstance();
        m_edb = ProgramModel.getEventDB();
        m_vtdb = VTDatabase.getInstance();
        m_selected = null;
        
        m_table = new ResizeableJCTable();
        // setupTable runs first so the table already has its columns, including the fifth one used
        // for type 20, when updateTable writes cells into them.
        setupTable();
        borderPanel1.add("Center", m_table);
        m_table.setNumRows(10);
        setSize(100, 100);
        pack();
        updateTable();
    }

    public BaseData getSelectedObject()
    {
        // Null until OK is pressed with a row selected; Cancel and closing the window leave the
        // earlier value in place.
        return m_selected;
    }

    private void setupTable()
    {
        m_table.setLayout(null);
        Vector labels = new Vector();
        labels.addElement("Name");
        labels.addElement("ID");
        labels.addElement("Variable");
        labels.addElement("Setname Value");
        // Only type 20 gets a fifth column, filled with each object's start routine; updateTable
        // and the width setup below test the same value, so columns and cells stay in step.
        if(m_type == 20)
            labels.addElement("Start Routine");
        m_table.setNumColumns(labels.size());
        m_table.setColumnLabels(labels);
        ColorDatabase.getInstance();
        m_table.setSelectedBackground(ColorDatabase.getTableHighLight());
        m_table.setBorderSides(-998, -998, 8);
        m_table.setColumnLabelSort(true);
        m_table.setMarginHeight(1);
        m_table.setMarginWidth(1);
        m_table.setDisplayClipArrows(false);
        m_table.addSelectListener(this);
        m_table.setFrameShadowThickness(1);
        m_table.setPixelWidth(0, 100);
        m_table.setPixelWidth(1, 40);
        m_table.fixedWidthColumn(1);
        m_table.setPixelWidth(2, 120);
        m_table.setPixelWidth(3, 100);
        if(m_type == 20)
            m_table.setPixelWidth(4, 100);
    }
        
    /* (non-Javadoc)
     * @see jclass.table.JCSelectListener#selectBegin(jclass.table.JCSelectEvent)
     */
    public void selectBegin(JCSelectEvent ev) {
        if(ev.getStateChange() == 2)
            return;
        ev.setColumn(-998);
    }

    /* (non-Javadoc)
     * @see jclass.table.JCSelectListener#selectEnd(jclass.table.JCSelectEvent)
     */
    public void selectEnd(JCSelectEvent ev) {
        // A double-click behaves like OK, taking the current selection as the result.
        if(ev.getEvent().clickCount > 1)
            okButton_Action();
    }

    private void updateTable()
    {
        // Repainting stays off while the table is emptied and refilled, so rows are not drawn
        // half-built; it is turned back on at the end even when the ID query fails.
        m_table.setRepaint(false);
        m_table.setCells(null);
        m_table.clearCells();
        m_table.setNumRows(0);
        try
        {
            m_objectId = m_edb.ObjectGetAll(m_type, 2);
            // Row i corresponds to m_objectId[i]; the row count is set before any cell is written.
            m_table.setNumRows(m_objectId.length);
            for (int i = 0; i < m_objectId.length; i++)
            {
                try
                {
                    // If this lookup fails, the row gets only the placeholder text and no userdata
                    // is stored for it by this method.
                    BaseData object = m_vtdb.getObject(m_objectId[i], m_type);
                    // userdata is the actual BaseData
                    m_table.setUserdata(i,0,object);
                    m_table.setCell(i,0,object.bestName());
                    m_table.setCell(i,1, Long.toString(object.id()));
                    m_table.setCell(i,2,object.variableName());
                    m_table.setCell(i,3,object.objectName());
                    if(m_type == 20)
                        m_table.setCell(i,4,object.startRoutine());
                }
                catch(NoSuchObjectException nsoe)
                {
                    m_table.setCell(i, 0, "No longer available.");
                }
            }
        }
        catch(BadValueException bve) {
            // If ObjectGetAll throws, the row count set above stays 0, so the dialog shows an
            // empty table after the message.
            MessageHandler.getInstance().handleMessage(this, new Message(0), bve);
        }
        m_table.setRepaint(true);
    }
    
    public void show() {
        // The dialog is positioned relative to the parent component each time it is shown, before
        // the normal show runs.
        FrameView.autoPosition(this, m_parent);
        super.show();
    }
    
    private int m_type;
    private ResizeableJCTable m_table;
    // a list of id's matching m_type, in table row order
    private long[] m_objectId;
    private BaseData m_selected;
    private Component m_parent;
    protected EventDB m_edb;
    protected VTDatabase m_vtdb;

    VTBorderPanel borderPanel1;
    ButtonPanel buttonPanel;
    java.awt.Button okButton;
    java.awt.Button cancelButton;
    java.awt.Button helpButton;

    static class SymWindow extends WindowAdapter
    {
        private SelectBrowser owner;
        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();
            if (object == owner)
                owner.Dialog1_WindowClosing(event);
        }

        SymWindow(SelectBrowser adaptee)
        {
            owner = adaptee;
	    owner = adaptee;
        }
    }

    void Dialog1_WindowClosing(WindowEvent event)
    {
        // Closing the window disposes the dialog instead of only hiding it, and m_selected is left
        // unchanged.
        this.dispose();
    }

    class SymAction implements java.awt.event.ActionListener
    {
        public void actionPerformed(java.awt.event.ActionEvent event)
        {
            Object object = event.getSource();
            if (object == okButton)
                okButton_Action();
            else if (object == cancelButton)
                cancelButton_Action(event);
            else if (object == helpButton)
                helpButton_Action(event);
        }
    }

    void okButton_Action()
    {
        Vector cellRanges = m_table.getSelectedCells();
        if(cellRanges.size() == 0)
            m_selected = null;
        else
        {
            // Only the first selected range counts, and only its starting row, read from the
            // column 0 userdata where updateTable stored the object.
            JCCellRange r = (JCCellRange)cellRanges.elementAt(0);
            m_selected = (BaseData)m_table.getUserdata(r.start_row, 0);
        }

        // Hiding rather than disposing keeps the dialog and its table for reuse; when modal, this
        // returns control to the caller of show, which can then read getSelectedObject.
        setVisible(false);
    }

    void cancelButton_Action(ActionEvent event)
    {
        // m_selected is not cleared, so getSelectedObject reports what an earlier OK chose, or
        // null.
        setVisible(false);
    }

    void helpButton_Action(ActionEvent event)
    {
        VTHelp.getInstance().display(533L);
    }

}
