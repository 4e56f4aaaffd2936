import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.TemplateData;

import java.awt.Frame;

import jclass.table.JCTable;

public class TemplateTable extends RuleOrTemplateTable
{

  /**
   * Row and column number
   * @see JCTable
   */
  private int    m_statementCol;
  /**
   * Severity and name occupy columns 1 and 2 of the three columns set in the constructor.
   */
  private final int m_severityCol = 1;
  private final int m_nameCol = 2;

  // =================================================================


  // =================================================================
  /**
   * Create a new table
   * @param rtp table container
   * @param owner keep a handle of the container
   * @param db EventDB object
   */
  // =================================================================
  public TemplateTable(RuleAndTemplatePanel rtp, Frame owner, EventDB db)
  {
    super(rtp, owner, db);
    // Three columns: 0 for the row's user data, plus severity and name.
    super.setNumColumns(3);
  }
  // =================================================================

  // =================================================================
  /**
   * Return the "statement" column
   * @return # of the statement column
   */
  // =================================================================
  public int getStatementCol()
  {
    // Template table does not display line numbers
    return 0;
  }
  // =================================================================

  // =================================================================
  /**
   * Return the "severity" column
   * @return # of the severity column
   */
  // =================================================================
  public int getSeverityCol() { return m_severityCol; }
  // =================================================================

  // =================================================================
  /**
   * Return the "name" column
   * @return # of the name column
   */
  // =================================================================
  public int getNameCol() { return m_nameCol; }
  // =================================================================

  // =================================================================
  /**
   * Return extra table width
   * @return extra width in pixels
   */
  // =================================================================
  public int getExtraWidth() { return 0; }
  // =================================================================



  // =================================================================
  /**
   * Insert the data into the table
   * @param datum data to insert
   * @see TemplateData
   */
  // =================================================================
  public void insertRow(TemplateData datum)
  {
    /* Templates do not give rise to template statements as do rules
     * hence the second argument of the super call is null
     * --------------------------------------------------------- */
    super.insertRow(datum, null);
  }
  // =================================================================


  // =================================================================
  /**
   * Handler for "select row" events.
   * @param rowStart beginning row # of select region
   * @param colStart beginning col # of select region
   * @param rowEnd end row # of select region
   * @param colEnd end col # of select region
   */
  // =================================================================
  protected void selectAction(int rowStart, int colStart,
                              int rowEnd,   int colEnd)
  {
    /* Get user data from the table at the selected location.
     * -------------------------------------------------------------- */
    RowData rowData=(RowData)getUserdata(rowStart, 0);

    /* Give the container a chance to make adjustments
     * ----------------------------------------------------- */
    super.m_rtp.setTemplateButtonSensitivity(rowData.m_template);
  }
  // =================================================================

  // =================================================================
  /**
   * Invoked when item is doubleclicked
   * @param row row that was doubleclicked
   * @param col column that was doubleclicked
   */
  // =================================================================
  protected void doubleClickAction(int row, int col)
  {
    // Double-clicking a template starts a new rule from that row; the 0 and the column that was
    // clicked are not interpreted here.
    newRule(0, row);
  }
  // =================================================================

 // =================================================================
  /**
   * Enable or disable facilities allowing the user to edit 
   * templates.
   * @param isEnabled true if editing allowed, false otherwise
   */
  // =================================================================
  protected void setButtonsEnabled(boolean isEnabled)
  {
    /* Pass the buck to the container
       ------------------------------ */
    super.m_rtp.setTemplateButtonSensitivity(isEnabled);
  }
}

/* End of file */
