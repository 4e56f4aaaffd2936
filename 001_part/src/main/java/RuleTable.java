import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jclass.table.JCTable;
import jclass.util.JCString;

// Extend RuleOrTemplateTable for all rules or templates associated with
// a single template.

public class RuleTable extends RuleOrTemplateTable implements
	ActionListener {

    protected VTPopupMenu m_actionsPopup;
    // Column showing if rule/template is enabled.
    private int m_enabledCol;

    // The column numbers for the extra columns for templates
    private final int m_actionCol = 1;
    private final int m_statementCol = 2;
    private final int m_severityCol = 3;
    private final int m_nameCol = 4;

    // Menu items simulating buttons to add actions.
    String m_alarmString = "Stop the program";
    /**
     * These indexes must match the order in which the constructor adds the items to
     * m_actionsPopup: alarm 0, report 1, stop-log 2, start-log 3. Reordering the adds without
     * updating them enables the wrong popup items.
     */
    int m_alarmInt = 0;
    String m_reportString = "Report violations";
    int m_reportInt = 1;
    String m_stopLogString = "Stop recording a trace file";
    int m_stopLogInt = 2;
    String m_startLogString = "Start recording a trace file";
    int m_startLogInt = 3;

    // Constructor
    public RuleTable(RuleAndTemplatePanel i_rsp, Frame i_top, EventDB eventDB) {
            super(i_rsp, i_top, eventDB);

            // Make the table one column wider
            setNumColumns(5);
            setPixelWidth(m_actionCol, 21);
            setAlignment(-998, m_actionCol, 4);
            // m_enabledCol is never assigned here, so it keeps its default of 0 and the enabled
            // icons sit in column 0, left of the action column at 1.
            setPixelWidth(m_enabledCol, 21);
            setAlignment(-998, m_enabledCol, 4);
            // Columns 0, 1, 2 and 4 get the same border setting; the severity column at 3 is left
            // as it is.
            setBorderSides(-998, 0, 4);
            setBorderSides(-998, 1, 4);
            setBorderSides(-998, 2, 4);
            setBorderSides(-998, 4, 4);

            MenuItem i;
            m_actionsPopup = new VTPopupMenu();
            i = new MenuItem(m_alarmString);
            i.addActionListener(this);
            m_actionsPopup.add(i);
            i = new MenuItem(m_reportString);
            i.addActionListener(this);
            m_actionsPopup.add(i);
            i = new MenuItem(m_stopLogString);
            i.addActionListener(this);
            m_actionsPopup.add(i);
            i = new MenuItem(m_startLogString);
            i.addActionListener(this);
            m_actionsPopup.add(i);
            add(m_actionsPopup);
            m_actionsPopup.addActionListener(this);
    }

    public int getStatementCol() { return m_statementCol; }

    public int getSeverityCol() { return m_severityCol; }

    public int getNameCol() { return m_nameCol; }

    /**
     * Two extra 21-pixel icon columns (enabled and action) give 21*2 = 42 pixels.
     */
    public int getExtraWidth() { return (21*2); }

    public void insertRow(final Rule rule)
    {
    	final TemplateData template = m_rsd.getTemplateForRule(rule);
	final int row = super.insertRow(template, rule);
	int imageNo;
	if (ruleIsEnabled(rule))
	    imageNo = 1;
	else
	    imageNo = 2;
	// Put the enabled state icon in the "enabled" column.
	JCString c = new JCString();
	c.add(Util.getImage(imageNo));
	setCell(row, m_enabledCol, c);

	JCString s = new JCString();
	s.add(m_rsd.getRuleActionIcon(rule));
	setCell(row, m_actionCol, s);
    }

    protected void doubleClickAction(int row, int col)
    {
	if (m_rtp.ruleButtonsAreEnabled())
	    newRule(2);
    }

    protected void selectAction(int row, int col, int x, int y)
    {
	// Each row's RowData is kept as user data on column 2. Every method here reads it from there,
	// so it must be set on that column when the row is created.
	RowData rd = (RowData)getUserdata(row, m_statementCol);
	m_rtp.setRuleButtonSensitivity(rd.m_rule);

	if (col != m_enabledCol && col != m_actionCol)
	    return;

	ControlPanel.getInstance().getAppState();

	// This is computed before the enabled state is flipped below, so the "TakesEffectLater"
	// message is based on the rule's state before the click.
	boolean stateChangePending = runAgainToGetThisRule(rd.m_template);

	if (col == m_enabledCol) {
	    // Enable the rule.  Include this rule with
	    // any other rules using the same template.
	    
            if( !ruleIsEnabled(rd.m_rule) && 
              ! rd.m_suppressed && 
              stateChangePending )
            { 
		MessageHandler.getInstance().handleMessage( this, 
		    new Message( 2, "TakesEffectLater" ));
            }
	    // The toggle reads the enabled state again from the event database rather than from the
	    // row.
	    enableRule(row, !ruleIsEnabled(rd.m_rule));
	    

	} else if (col == m_actionCol) {
	    // Let the user choose the action for the rule.
	    boolean enable = true;
	    
	    // If the state is pending, or the rule is invalid, don't allow
	    // this rule to be edited.
	    if( stateChangePending && !ruleIsEnabled(rd.m_rule) )
		enable = false;
	    if (!rd.m_valid)
		enable = false;
	    
	    m_actionsPopup.getItem(m_alarmInt).setEnabled(enable);
	    m_actionsPopup.getItem(m_reportInt).setEnabled(enable);
	    m_actionsPopup.getItem(m_startLogInt).setEnabled(enable);
	    m_actionsPopup.getItem(m_stopLogInt).setEnabled(enable);
	    m_actionsPopup.show(this, x, y);
	}
    }

    // Determines if the current state is properly saved for this
    // rule. If false, and the rule passed is enabled, change to green,
    // not yellow since something was forcing a state change if Red,
    // Yellow or suppressed was being displayed.
    public static boolean runAgainToGetThisRule( final TemplateData template )
    {
        // Set TRUE if the program is running
        final boolean running = 
            ! ControlPanel.getInstance().isNotRunning();
        
        // Set true if all the rules are saved (ie- not pending)
        final boolean allRulesSaved =
            ( template.m_templateFlags & 4) == 0;
        
        // This is true only when the program is running and bit 4 of the template flags is clear.
        // A stopped program always gives false.
        boolean showGreen = false;
        if( running )
            if( allRulesSaved )
                showGreen = true;
        
        return showGreen;
    }	        

    public void deleteAll()
    {
        // Step backwards and delete the rules from the table and database.
        for (int row = m_nextRowToFill-1; row >= 0; row--) {
	    final RowData rd = (RowData)getUserdata(row, m_statementCol);
	    if (rd.m_rule == null)  continue;

            try { m_eventDB.RuleDelete(rd.m_rule.m_ruleSeq); }
	    catch (NoSuchObjectException e) {
		MessageHandler.getInstance().handleMessage(this,
		    new Message( 0, "InternalError",
		    "RuleTable:deleteRule", "No such rule" ), e );
	    }
        }

        // Delete all the rows at once; don't delete each one
        deleteRows(0, m_nextRowToFill);
        m_nextRowToFill = 0;
    }

    // deleteRule -
    //  Called from Control Panel when delete rule is pressed
    public void deleteRule() {
        deleteRule(getSelectedRow());
    }

    // deleteRule(row) -
    //  Callled when rule deleted or status changed.
    public void deleteRule(int row) { deleteRule(row, true); }

    // deleteRule -
    //  If there is a row selected, delete it from table and database.
    //  If there is no current row selected it is a bug.
    private void deleteRule(int row, boolean selectNext)
    {
	RowData rd = (RowData)getUserdata(row, m_statementCol);
	m_rsd.deleteRule(rd.m_rule);

        try { m_eventDB.RuleDelete(rd.m_rule.m_ruleSeq); }
	catch (NoSuchObjectException e) {
	    MessageHandler.getInstance().handleMessage(this,
		new Message( 0, "InternalError",
		"RuleTable:deleteRule", "No such rule" ), e );
        }

	// The row is removed from the table after the database delete is tried. A missing rule is
	// reported but does not stop the row being removed.
	deleteRows(row, 1);
	// The counter is decremented before the next selection is picked. After deleting row 2 of 3
	// the count is 2, so row 2 is still valid and gets selected. Deleting the only row (row 0)
	// leaves nothing selected.
	m_nextRowToFill--;

	if (selectNext) {
	    // If it was not the last highlight the next,
	    // If last one was deleted, hightlight previous one.
	    if (row < m_nextRowToFill)
		selectRow(row);
	    else if (row == m_nextRowToFill && row > 0)
		selectRow(row-1);
	}
    }

    public void enableRulesOfThisType(int templateNum, boolean on)
    {
	for (int row = 0; row < m_nextRowToFill; row++) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
	    // Just in case a row got created and then the user selected another
	    // template before a rule was entered
	    if (rd.m_rule == null)  continue;
	    if (rd.m_template.m_templateNum == templateNum)
		enableRule(row, on);
	}
    }

    // SuppressRule -
    //  For the current rule specified, suppress it.
    public void suppressRule(Rule r, EventData ed, boolean suppressEvent)
    {
	for (int row = 0; row < m_nextRowToFill; row++) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
	    // Just in case a row got created and then the user selected another
	    // template before a rule was entered
	    if (rd.m_rule == null)  continue;
	
	    // Only the first row whose sequence number matches is suppressed.
	    if (rd.m_rule.m_ruleSeq == r.m_ruleSeq) {
		suppressRule(row, ed, suppressEvent);
		return;
	    }
	}
    }

    public void suppressTemplate(int templateNum)
    {
	for (int row = 0; row < m_nextRowToFill; row++) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
	    // Just in case a row got created and then the user selected another
	    // template before a rule was entered
	    if (rd.m_rule == null)  continue;
	
	    if (rd.m_template.m_templateNum == templateNum) 
		suppressRule(row, null, true);
	}
    }

    // Called when rules in this table are to all to be enabled.
    public void enableAllRules(boolean stateChangePending, boolean deleteWithArgs)
    {
        // Step through all rules enabling each one.
	int imageNo;
	int action;
	boolean unsavedStateChange = false;

	// The loop runs backwards because deleteRule removes rows and shifts later ones up. Walking
	// down keeps the rows not yet visited at the same indexes.
	for (int row = m_nextRowToFill-1; row >= 0; row--) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
	    // Just in case a row got created and then the user selected another
	    // template before a rule was entered
	    if (rd.m_rule == null)  continue;

	    // Remove all parameterized rules when there is no selected event
	    if (deleteWithArgs && rd.m_template.m_argv.length > 0)
		deleteRule(row);
	    else {

		// Make sure that the rule's has the correct behavior saved.
		// Then try to enable the rule saved.

		// Find rules with alarm set so they can be shown with red light.
		if ((rd.m_rule.m_actions & 1) != 0) {
		    imageNo = 11;
		    action = 1;
		} else {
		    imageNo = 14;
		    action = 0;
		}

		// This will Set unpressed, unsuppressed, etc
		setAction(imageNo, action, row);

		// Let the code that sets the colors turn on or off the rule.
		enableRule(row, stateChangePending);

		// Don't change the statechange boolean if you have
		// already found something that needs the flag
		if( ! unsavedStateChange )
		    if( runAgainToGetThisRule(rd.m_template) )
			unsavedStateChange = true;                    
	    }  // else-  Need to have this rule get turned on and has no arguments
	}  // for
	// Only one "TakesEffectLater" message is shown, however many rules needed a state change.
	if( stateChangePending && unsavedStateChange )
	    MessageHandler.getInstance().handleMessage( this, 
		new Message( 2, "TakesEffectLater" ));
    }

    public void enableAllRules(boolean stateChangePending) {
	enableAllRules(stateChangePending, false);
    }

    // ruleIsEnabled -
    //  return true is rule given is enabled.
    public boolean ruleIsEnabled(Rule r)
    {
	// If the rule is missing from the database, an error is reported and the rule is treated as
	// enabled.
	boolean isEnabled = true;

	try { isEnabled = m_eventDB.RuleIsEnabled(r.m_ruleSeq); }
	catch (NoSuchObjectException e) {
	    MessageHandler.getInstance().handleMessage(this,
		new Message( 0, "InternalError", 
		"RuleTable:ruleIsEnabled", "No such rule" ), e );
	}
	return isEnabled;
    }

    // enableRule -
    //  For the current rule specified, enable or disable it.
    private void enableRule(int row, boolean on)
    {
	RowData rd = (RowData)getUserdata(row, m_statementCol);

	if (on) {
            // Enabling always clears the suppressed flag. A rule is only marked invalid here,
            // never valid; markRuleValid is what sets it valid again.
            rd.m_suppressed = false;
	    if (rd.m_template.m_argv.length > 0 && 
                m_rsd.validateRule(rd.m_rule, rd.m_template.m_argv.length)==false) {
		// found bad rule
		rd.m_valid = false;
	    }
	}

	try { m_eventDB.RuleEnable(rd.m_rule.m_ruleSeq, on); }
	catch (NoSuchObjectException e) {
	    MessageHandler.getInstance().handleMessage(this,
		new Message( 0, "InternalError", 
		"RuleTable.enableRule", "No such object" ), e );
	}
	setEnabledCol(row);
    }

    // suppressRule -
    //  For the current rule specified, suppress it or turn off its alarm.
    private void suppressRule(int row, EventData ed, boolean suppressEvent)
    {
	RowData rd = (RowData)getUserdata(row, m_statementCol);

        // If the suppress is coming from the rule, do an event suppress
	if( suppressEvent )
	{
	    rd.m_suppressed = true;
	    setEnabledCol(row);
		
	    try {
		if (ed != null)
		    // Suppress this specific event
		    m_eventDB.RuleSuppressAtLocation(rd.m_rule.m_ruleSeq, ed, 0);
		else
		    // Suppress the rule everywhere
		    m_eventDB.RuleSuppress(rd.m_rule.m_ruleSeq, -1L);
	    }
	    catch (NoSuchObjectException e) {
		MessageHandler.getInstance().handleMessage(this, 
		new Message( 0, "InternalError", 
		"RuleTable.suppressRule", "No such object" ), e );
	    }
	}
	else  // Just turn off the alarm
	{
	    // Set red image off manually
	    rd.m_alarmSuppressed = true;
	    // This only changes the action to report. Rows whose alarm was turned off this way are put
	    // back to alarm by resetSuppressedRules.
	    setAction( 14, 0, row );
	}
    }

    // resetSuppressedRules -
    //  Turn off all suppressed rules.  Set count to 0.
    //  Turn on the alarm for any rule whose alarm was turned off.
    public void resetSuppressedRules()
    {
	for (int row = 0; row < m_nextRowToFill; row++) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
	    if (rd.m_suppressed) {
		rd.m_suppressed = false;
		setEnabledCol(row);

		try {
		    m_eventDB.RuleSuppress(rd.m_rule.m_ruleSeq, 0L);
		}
		catch (NoSuchObjectException e) {
		    MessageHandler.getInstance().handleMessage(this, 
			new Message( 0, "InternalError", 
			"RuleTable.resetSuppressedRules", "No such object" ), 
			e );
		}
	    }
	    if (rd.m_alarmSuppressed) {
		rd.m_alarmSuppressed = false;
		// The alarm is restored with image 11 and action 1, which is the same pair the alarm menu
		// item uses.
		setAction(11, 1, row);
	    }
	}
    }

    // countRules -
    //  If true, count only the enabled rules
    //  Otherwise return the number of rules (ie- rows).
    public int countRules(boolean onlyCountEnabledRules)
    {
	int count;

	// If count all rules.
	count = 0;
	// When counting all rules, the row count is returned as is, so blank rows without a rule are
	// counted too.
	if (!onlyCountEnabledRules)
	    return m_nextRowToFill;

	for (int row = 0; row < m_nextRowToFill; row++) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
	    if (rd.m_rule == null)  continue;
	    if (ruleIsEnabled(rd.m_rule))
		count++;
	}
	return count;
    }

    // Used to see if the current template has parameterized rules.
    public boolean haveRulesWithParams()
    {
	RowData rd;		

	for (int row = 0; row < m_nextRowToFill; row++) {
	    rd = (RowData)getUserdata(row, m_statementCol);
	    
	    // If the rule is null, then a blank row is selected that has
            // no rule actually defined in it
	    if (rd.m_rule != null) {
                TemplateData template = m_rsd.getTemplateForRule(rd.m_rule);
                if (template.m_argv.length > 0)
		    return true;
            }
	}
	return false;
    }

    public void actionPerformed( ActionEvent event )
    {
	// If the command matches no menu item, image 15 and action 0 are applied.
	int imageNo = 15; // Safty
	int action = 0;
	int row = getSelectedRow();
	RowData rd = (RowData)getUserdata(row, m_statementCol);

	if (event.getActionCommand().equals(m_alarmString)) {
	    imageNo = 11; 
	    action = 1;
	} else if (event.getActionCommand().equals(m_reportString)) {
	    imageNo = 14; 
	    action = 0;
	} else if (event.getActionCommand().equals(m_startLogString)) {
	    imageNo = 12; 
	    action = 2;
	} else if (event.getActionCommand().equals(m_stopLogString)) {
	    imageNo = 13; 
	    action = 4;
	}
	setAction(imageNo, action, row);
	// setAction clears the suppressed flag, so the enabled column is redrawn to match.
	setEnabledCol(row);
    }

    private void setAction(int imageNo, int action, int row)
    {
	RowData rd = (RowData)getUserdata(row, m_statementCol);

        JCString c = new JCString();
        c.add(Util.getImage(imageNo));
        setCell(row, m_actionCol, c);
        // The rule is created again in the event database with the new action, and the row keeps
        // the sequence number that comes back. If creation fails, the old number is kept.
        rd.m_rule.m_actions = action;
        try { rd.m_rule.m_ruleSeq = m_eventDB.RuleCreate(rd.m_rule); }
	catch (VTException e) {
	    MessageHandler.getInstance().handleMessage(this, 
		new Message( 0 ), e ); }
        // Clear the suppressed flag so the rule shows with
        // the new action set
        rd.m_suppressed = false;
	 
    }

    // Save
    public void save()
    	throws IOException
    {
	for (int row = 0; row < m_nextRowToFill; row++) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
	    if (rd.m_rule != null)
		m_rsd.saveRule(rd.m_template, rd.m_rule);
	}
    }

    // Go through and make sure any rules in this table are correct.
    public int validateRules()
    {
	int foundBadRules = 0;
	for (int row = 0; row < m_nextRowToFill; row++) {
	    RowData rd = (RowData)getUserdata(row, m_statementCol);
            if (rd == null) {
		// This must be a blank rule with no selected template
                continue;
            }

	    Rule r = rd.m_rule;
	    TemplateData t = rd.m_template;
            if (r == null) {
                // No rule defined in this row
                continue;
            } 

	    // The row is marked valid first, so a rule whose arguments have since been corrected loses
	    // its invalid mark.
	    markRuleValid(row, true);

	    // Check each argument of the rule
	    for (int argNum = 0; argNum < t.m_argv.length; argNum++) {
		com.dec.vt.lib.Attribute errorText = m_eventDB.RuleArgValidate(r.m_ruleSeq, argNum);
		if (errorText != null) {
		    // Found a bad rule; mark it invalid.
		    markRuleValid(row, false);
		
		    // If this is enabled, let them know that we found a bad rule.
		    if (ruleIsEnabled(r))
			foundBadRules++;
		    // Don't verify any more arguments
		    break;
		}
	    }
	}
	return foundBadRules;
    }

    // setEnabledCol
    //  Determine what color to put in the enabled column
    private void setEnabledCol(int row)
    {
	int imageNo;
	JCString c = new JCString();
	RowData rd = (RowData)getUserdata(row, m_statementCol);

	if (!ruleIsEnabled(rd.m_rule))
	    imageNo = 2;
	else {
	    // The order decides the icon. Disabled gives 2 and wins over everything. Among enabled
	    // rules, suppressed gives 4 and wins over invalid (3); a valid rule gets 1.
	    imageNo = rd.m_valid ? 1 : 3;
            if( rd.m_suppressed ) 
                imageNo = 4;
        }
        c.add(Util.getImage(imageNo));
	setCell(row, m_enabledCol, c);
    }

    private void markRuleValid(int row, boolean valid) {
	RowData rd = (RowData)getUserdata(row, m_statementCol);
	rd.m_valid = valid;
	setEnabledCol(row);
    }

    // Only enable the delete buttons in the control panel since there is
    // no parameterized button
    protected void setButtonsEnabled(boolean enable) {
        // Passes a boolean instead of a rule, so only the button state that needs no rule is set.
        m_rtp.setRuleButtonSensitivity(enable);
    }

}
