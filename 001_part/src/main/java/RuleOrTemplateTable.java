/*
 * Provides the shared base for a JClass table that lists rule templates or rules, one per row,
 * with cells for a wrapped statement, a severity icon and a short name. Subclasses supply the
 * column indices, a width taken off the statement column, and the reactions to selection,
 * double-click and button enabling. insertRow fills rows in order using m_nextRowToFill, builds
 * the statement by replacing each %s in the template's format with a placeholder or the rule's
 * value, and stores a RowData on the statement cell. The selection handler, newRule and
 * getHelpIndex later read that RowData back. Clicks on rows at or beyond m_nextRowToFill disable
 * the buttons instead of acting.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.FontMetrics;
import java.awt.Frame;

import jclass.table.JCCellRange;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.util.JCString;

public abstract class RuleOrTemplateTable extends ResizeableJCTable
                                         implements JCSelectListener
{

/**
 * Per-row record kept as userdata on the statement cell. A null m_rule makes the statement show
 * <name> placeholders for each parameter, and m_format is the parsed statement later handed to the
 * rule dialog.
 */
class RowData {
    TemplateData m_template;
    Rule m_rule;
    JCString m_format;
    boolean m_suppressed;
    boolean m_alarmSuppressed;
    boolean m_valid;

    public RowData(TemplateData template, Rule rule, JCString format) {
        m_template = template;
        m_rule = rule;
        m_format = format;
        m_suppressed = false;
        m_alarmSuppressed = false;
        m_valid = true;
    }
}

    /**
     * Cleared by the first selectBegin; selectRow never reads or changes it.
     */
    private boolean m_firstSelection = true;

    RuleAndTemplatePanel m_rtp;
    int m_statementCol;
    int m_severityCol;
    int m_nameCol;
    protected Frame m_frame;
    protected RuleSetupDialog m_rsd;

    /**
     * Index of the next empty row: rows below it hold data, and rows at or above it are blank
     * filler.
     */
    protected int m_nextRowToFill;
    protected EventDB m_eventDB;

    private FontMetrics m_defaultFM =
        getFontMetrics(StaticMethodsForRuleText.getDefaultFont());
    private FontMetrics m_paramFM =
        getFontMetrics(StaticMethodsForRuleText.getParamFont());
    /**
     * Name column width in pixels; wrapName splits names wider than this minus 10, that is 115
     * pixels.
     */
    private int m_nameWidth = 125;
    protected final int m_maxIconCellWidth = 21;

    private int m_statementWidth;
    private int m_statementTextWidth;


    public abstract int getStatementCol();
    public abstract int getSeverityCol();
    public abstract int getNameCol();

    public abstract int getExtraWidth();

    // selectAction() called from selectBegin() below.  Left abstract for
    // subclasses to implement.
    protected abstract void selectAction(int row, int col, int x, int y);

    // doubleClickAction must process double clicks any way it likes.  It is
    // called from selectBegin().  Left abstract for subclasses to implement.
    protected abstract void doubleClickAction(int row, int col);

    // setButtonsEnabled(boolean) should enable or disable the table's
    // buttons as appropriate.  Left abstract for subclasses to implement.
    protected abstract void setButtonsEnabled(boolean val);

    public RuleOrTemplateTable(RuleAndTemplatePanel rtp,
                               Frame f,
                               EventDB eventDB) {
        // The abstract column and width getters below run during this superclass constructor,
        // before any subclass field initializers, so subclasses must return values that do not
        // depend on their own fields.
        super();

        m_rtp = rtp;
        m_frame = f;
        m_rsd = RuleSetupDialog.getInstance();
        m_eventDB = eventDB;

        m_statementCol = getStatementCol();
        m_severityCol = getSeverityCol();
        m_nameCol = getNameCol();

        setPixelHeight(-998, 33001);

        // statement column
        m_statementWidth = 475 - getExtraWidth();
        m_statementTextWidth = m_statementWidth - 5; // buffer of 5 pixels
        setPixelWidth(m_statementCol, m_statementWidth);

        // severity column
        setPixelWidth(m_severityCol, m_maxIconCellWidth);
        setAlignment(-998, m_severityCol, 1);

        // name column
        setPixelWidth(m_nameCol, m_nameWidth);

        // table display parameters
        setMarginHeight(1);
        setMarginWidth(1);
        setDisplayClipArrows(false);
        setVertSBOffset(0);
        setBorderSides(-998, -998, 4);

        // widths are explicitly set above, so forbid resizing
        setAllowCellResize(0);

        addSelectListener(this);
        ColorDatabase.getInstance();
        setSelectedBackground(ColorDatabase.getTableHighLight());

        DisableEmptyRowFiller();
        DisableCellContentFlyovers();
        initiateFlyovers();
    }



    public int insertRow(TemplateData template, Rule rule) {
        // expand the rule table if necessary
        int tableSize = getNumRows();
        // Grows the table whenever fewer than two rows remain past the fill index, keeping at
        // least one blank row below the last filled one. For example, with 5 rows and
        // m_nextRowToFill at 4, the table grows to 6, row 4 is filled and row 5 stays blank.
        if (tableSize < m_nextRowToFill + 2)
            setNumRows(tableSize + 1);

        int row = m_nextRowToFill++;

        JCString statement = new JCString();
        StringBuffer sb = new StringBuffer("");
        sb.append(constructStatementString(template, rule));

        String ss = sb.toString();
        statement = JCString.parse(this, ss);

        // The row height matches the number of lines in the statement.
        setCharHeight(row, numLines(ss));

        // Add the atom icon for any templates which require it.
        if ((template.m_templateFlags & 0x100) != 0) {
            statement.add(Util.getImage(21));

            // Add the flyover
            JCString fly_txt = new JCString
                    ("This rule requires instrumentation with Atom",
                     Util.getImage(21), 1);
            addFlyoverCell(row, m_statementCol, fly_txt);
        }

        setCell(row, m_statementCol, statement);



        // construct the rule name
        String str = template.m_templateName.substring
                (template.m_templateName.indexOf('.') + 1);
        JCString name = new JCString();
        ColorDatabase.getInstance();
        name.add(ColorDatabase.getDefObjectColor(0));
        name.add(JCString.UNDERLINE);
        name.add(wrapName(str));
        setCell(row, m_nameCol, name);

        JCString severity = new JCString();
        // Bit 1 is tested before bit 2, so a template with both bits set shows image 5, and one
        // with neither shows image 9.
        if ((template.m_templateFlags & 1) != 0) {
            severity.add(Util.getImage(5));

        } else if ((template.m_templateFlags & 2) != 0) {
            severity.add(Util.getImage(7));

        } else {
            severity.add(Util.getImage(9));

        }

        // set the severity
        setCell(row, m_severityCol, severity);

        // The whole row's data sits on the statement cell, so every reader fetches it with
        // m_statementCol, whichever column was clicked.
        setUserdata(row, m_statementCol,
                    new RowData(template, rule, statement));
        return row;
    }

    private String wrapName(String name) {
        // Returns the name unchanged when it fits. Otherwise it breaks before the last character
        // that differs from its lower-case form, so "EventCountLimit" becomes "EventCount" and
        // "Limit" on two lines.
        int pixel_width = m_defaultFM.stringWidth(name);

        if (pixel_width <= m_nameWidth - 10)
            return name;

        // split before the last upper-case character
        String lname = name.toLowerCase();

        int len = name.length();
        int cut;
        for (cut = len-1; cut >= 0; cut--) {
            if (name.charAt(cut) != lname.charAt(cut))
                break;
        }

        // return unwrapped if there is no place to split
        if (cut <= 0)
            return name;

        // text before the split point
        String top = name.substring(0,cut);

        // text from the split point on
        String bottom = name.substring(cut,len);

        return new StringBuffer(top).append('\n').append(bottom).toString();
    }

    public void selectBottomRow() {
        // The last filled row is one above the fill index.
        selectRow(m_nextRowToFill - 1);
    }

    protected void selectRow(int row) {
        // Same as selectBegin(), without the m_firstSelection stuff.

        setSelectedCells(new JCCellRange(row, m_statementCol,
                                         row, m_statementCol));

	makeRowVisible(row);

        // No mouse position exists for a programmatic selection, so the coordinates passed are 0,
        // 0.
        selectAction(row, m_statementCol, 0, 0);
    }


    /**
     * Builds the statement markup. For a format "Alert when %s exceeds %s" with two arguments and
     * no rule, the result is "Alert when ", the PARAM_FONT marker, "<first name>",
     * "[DEFAULT_FONT]", then " exceeds " and the second parameter in the same way. The result is
     * then wrapped to m_statementTextWidth.
     */
    private StringBuffer constructStatementString(TemplateData template,
                                              Rule rule) {

        StringBuffer str = new StringBuffer("");

        int startPos = 0;
        int numVars = template.m_argv.length;

        String originalFormat =
                template.m_definitionFormat;

        // Without parameters the format is wrapped as is, and any %s in it stays literal text.
        if (numVars == 0) {
            str = new StringBuffer(originalFormat);
            StaticMethodsForRuleText.wrapLine(str, m_statementTextWidth,
                                              m_defaultFM, m_paramFM);
            return str;
        }

        StringBuffer format = new StringBuffer("");

        for (int i = 0; i < numVars; i++) {

            int nextParamPos = originalFormat.indexOf("%s", startPos);

            if (nextParamPos == -1){
                // problem, not enough params
                new Message
                        (0, "InternalError",
                         "RuleTable.constructStatementString",
                         "Not enough %s's in template definition format " +
                         "string.");
            }

            String betweenString = originalFormat.substring(startPos,
                                                            nextParamPos);

            format.append(betweenString);


            // SET UP THE FORMAT FOR THE PARAMETER FOR THIS RULE DEFINITION
            format.append(StaticMethodsForRuleText.PARAM_FONT);

            // if this is a NEW RULE, just set them to <name>
            if (rule == null)
            {
                format.append("<");
                format.append(template.m_argv[i].m_name);
                format.append(">");
            }
            else
            {
                // rule.m_parameters is indexed in step with template.m_argv, so it needs at least
                // numVars entries; the text just before the %s is passed along with each
                // parameter.
                format.append(StaticMethodsForRuleText.constructRuleParam
                        (rule.m_parameters[i], false, betweenString));
            }

            format.append("[DEFAULT_FONT]");

            // Skips the two characters of "%s"; any %s beyond numVars is copied literally with the
            // trailing text.
            startPos = nextParamPos + 2;
        }

        // append the rest of it
        if (startPos != originalFormat.length())
            format.append
                    (originalFormat.substring(startPos,
                                              originalFormat.length()));


        // wrap the line
        StaticMethodsForRuleText.wrapLine(format, m_statementTextWidth,
                                          m_defaultFM, m_paramFM);

        return format;
    }




    // returns 1 + number of occurrences of "\n"
    private int numLines(String s) {
        int pos = 0;
        int count = 1;
        while ((pos = s.indexOf("\n", pos)) != -1) {
            // Moving one past each match makes adjacent newlines count separately, so "a\n\nb"
            // gives 3.
            pos += 1;
            count++;
        }

        return count;
    }


    public void selectBegin(JCSelectEvent evt) {
        if (evt.getStateChange() == 2)
            return;

        if (m_firstSelection) {
            m_firstSelection = false;
        }

        int row = evt.getRow();
        int col = evt.getColumn();

        // can't select rows past the m_nextRowToFill
        if (row >= m_nextRowToFill) {
            setButtonsEnabled(false);
            return;
        }

        // default response to a selection event
        selectAction(row, col, evt.getEvent().x, evt.getEvent().y);

        // A click on the name always shows the template's help and never triggers
        // doubleClickAction, even on a double click.
        if (col == m_nameCol) {
            // if the user clicks on the name, help is requested
            RowData    data = (RowData)getUserdata(row, m_statementCol);
            VTHelp.getInstance().display(data.m_template.m_helpTemplate);
        } else if (evt.getEvent().clickCount > 1) {
            doubleClickAction(evt.getRow(), evt.getColumn());
        }

        evt.setColumn(-998);
    }

    public void selectEnd(JCSelectEvent evt) {
    }

    public void newRule(int which) {
        // Uses the first selected range's row, as getSelectedRow does.
        newRule(which, getSelectedRow());
    }

    public void newRule(int which, int row) {
        // The row must be filled (below m_nextRowToFill), or there is no RowData. The dialog
        // receives the row's parsed statement, template, rule, the row number plus one, and the
        // mode.
        RowData data = (RowData)getUserdata(row, m_statementCol);

        DefineRule defineNewRuleDialog =
                new DefineRule(m_rtp, m_frame, true,
                               data.m_format,
                               data.m_template,
                               data.m_rule,
                               row + 1,
                               which);

        defineNewRuleDialog.show();
    }

    public long getHelpIndex() {
        int row = getSelectedRow();
        // Reads the help id from the selected row's template, the same id used by a click on the
        // name column.
        return ((RowData)getUserdata(row, m_statementCol)).m_template.m_helpTemplate;
    }
    
    protected int getSelectedRow() {
        // Only the first selected range counts, and its starting row is taken as the selected row.
        return ((JCCellRange)getSelectedCells().elementAt(0)).start_row;
    }
}
