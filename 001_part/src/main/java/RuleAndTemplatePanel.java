/*
 * Builds a panel split into two equal rows: the rule table on top with Modify, Copy and Delete
 * buttons to its east, and the template table below with an Add Rule button. Every button click
 * reaches actionPerformed. Add Rule goes to the template table's newRule, Copy and Modify go to
 * the rule table's newRule with a mode constant, and Delete goes to the rule table's deleteRule.
 * The tables get this panel in their constructors so they can switch button enablement as
 * selections change. The three rule buttons are also hidden whenever the rule table reports no
 * rules with parameters, and that visibility is recomputed after adds and deletes.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RuleAndTemplatePanel extends Panel implements ActionListener {

    private RuleTable m_ruleTable;
    private TemplateTable m_templateTable;

    Frame m_frame;
    EventDB m_eventDB;
    RuleSetupDialog m_rsd;

    /**
     * Modes passed to a table's newRule: NEW_RULE is sent to the template table, COPY_RULE and
     * MODIFY_RULE to the rule table, and no button here produces REPAIR_RULE.
     */
    public static final int NEW_RULE = 0;
    public static final int COPY_RULE = 1;
    public static final int MODIFY_RULE = 2;
    public static final int REPAIR_RULE = 3;

    VTBorderPanel ruleBorderPanel;
    VTBorderPanel templateBorderPanel;

    Panel ruleTablePanel;
    Panel ruleButtonPanel;

    Panel templateTablePanel;
    Panel templateButtonPanel;

    Button newRuleButton;
    Button modifyButton;
    Button copyButton;
    Button deleteRuleButton;
    Button okButton;


    public RuleAndTemplatePanel(RuleSetupDialog rsd, Frame f, EventDB eventDB) {
        super();
        m_rsd = rsd;
        m_frame = f;
        m_eventDB = eventDB;

        // Two rows of equal height with no gaps, filled in add order: the rules area first, the
        // templates area second.
        setLayout(new GridLayout(2,1,0,0));

        // rule table area
        ruleBorderPanel = new VTBorderPanel("Rules");
        add(ruleBorderPanel);
        ruleBorderPanel.setLayout(new BorderLayout(10,10));

        ruleTablePanel = new Panel();
        ruleBorderPanel.add(ruleTablePanel);
        ruleTablePanel.setLayout(new BorderLayout(0,0));

        m_ruleTable = new RuleTable(this, m_frame, m_eventDB);
        ruleTablePanel.add("Center", m_ruleTable);



        // template table area
        templateBorderPanel = new VTBorderPanel("Templates for adding rules");
        add(templateBorderPanel);
        templateBorderPanel.setLayout(new BorderLayout(10,10));

        templateTablePanel = new Panel();
        templateBorderPanel.add(templateTablePanel);
        templateTablePanel.setLayout(new BorderLayout(0,0));

        m_templateTable = new TemplateTable(this, m_frame, m_eventDB);
        templateTablePanel.add("Center", m_templateTable);

        // rule buttons
        ruleButtonPanel = new Panel();
        // Three slots with 10-pixel vertical gaps, one for each rule button in the order they are
        // added.
        ruleButtonPanel.setLayout(new GridLayout(3,1,0,10));
        ruleBorderPanel.add("East", ruleButtonPanel);

        modifyButton = new Button();
        modifyButton.setLabel("Modify...");
        modifyButton.setActionCommand("button");
        ruleButtonPanel.add(modifyButton);

        copyButton = new Button();
        copyButton.setLabel("Copy...");
        copyButton.setActionCommand("button");
        ruleButtonPanel.add(copyButton);

        deleteRuleButton = new Button();
        deleteRuleButton.setLabel("Delete");
        deleteRuleButton.setActionCommand("button");
        ruleButtonPanel.add(deleteRuleButton);


        // template buttons
        templateButtonPanel = new Panel();
        // Same three-slot grid as the rule buttons so the Add Rule button lines up with Modify;
        // only the first slot is filled.
        templateButtonPanel.setLayout(new GridLayout(3,1,0,10));
        templateBorderPanel.add("East", templateButtonPanel);

        newRuleButton = new Button();
        newRuleButton.setLabel("Add Rule...");
        newRuleButton.setActionCommand("button");
        templateButtonPanel.add(newRuleButton);


        // Visibility follows whether the rule table already holds a rule with parameters, while
        // both button groups start disabled until a row selection enables them.
        setRuleButtonVisibility();
        setRuleButtonSensitivity(false);
        setTemplateButtonSensitivity(false);


        // listeners are registered after the tables and buttons are set up
        newRuleButton.addActionListener(this);
        copyButton.addActionListener(this);
        modifyButton.addActionListener(this);
        deleteRuleButton.addActionListener(this);
    }

    public RuleTable getTable() {
        return m_ruleTable;
    }

    // same as getTable()
    public RuleTable getRuleTable() {
        return m_ruleTable;
    }


    public void insertTemplate(TemplateData template) {
        m_templateTable.insertRow(template);
    }

    public void insertRule(Rule r) {
        m_ruleTable.insertRow(r);

        // One parameterized rule is enough to show the rule buttons, so this path can only turn
        // visibility on; it also requires getTemplateForRule to return a template for every
        // inserted rule.
        if (m_rsd.getTemplateForRule(r).m_argv.length > 0)
            setRuleButtonVisibility(true);
    }

    public void enableAllRules(boolean enable) {
        m_ruleTable.enableAllRules(enable);
    }

    private void setRuleButtonVisibility() {
        // Recomputed from the whole table, so unlike insertRule this can also hide the buttons.
        setRuleButtonVisibility(m_ruleTable.haveRulesWithParams());
    }

    private void setRuleButtonVisibility(boolean val) {
        deleteRuleButton.setVisible(val);
        copyButton.setVisible(val);
        modifyButton.setVisible(val);
    }

    private boolean ruleButtonsAreVisible()
    {
        // The Delete button stands for all three, because setRuleButtonVisibility always toggles
        // them together.
        return deleteRuleButton.isVisible();
    }

    // sensitize iff rule != null && rule has vars
    public void setRuleButtonSensitivity(Rule r) {
        // A null rule means nothing is selected, so the buttons are disabled rather than looked
        // up.
        if (r == null) {
            setRuleButtonSensitivity(false);
            return;
        }

        // Rules whose template has no parameters offer nothing to modify or copy, so they keep the
        // rule buttons disabled.
        if (m_rsd.getTemplateForRule(r).m_argv.length == 0) {
            // the rule's template has no parameters, disable buttons
            setRuleButtonSensitivity(false);
            return;
        }

        // otherwise, enable all default buttons
        setRuleButtonSensitivity(true);
    }

    public void setRuleButtonSensitivity(boolean val) {
        deleteRuleButton.setEnabled(val);
        copyButton.setEnabled(val);
        modifyButton.setEnabled(val);
    }

    public boolean ruleButtonsAreEnabled() {
        // The Delete button stands for all three, because setRuleButtonSensitivity(boolean) always
        // sets them together.
        return deleteRuleButton.isEnabled();
    }

    // sensitize iff template
    public void setTemplateButtonSensitivity(TemplateData template) {
        if (template == null) {
            setTemplateButtonSensitivity(false);
            return;
        }

        setTemplateButtonSensitivity(true);
    }

    public void setTemplateButtonSensitivity(boolean val) {
        newRuleButton.setEnabled(val);
    }

    public void actionPerformed(ActionEvent event) {
        // Dispatch is by source identity because every button shares the same action command,
        // "button".
        Object object = event.getSource();
        if (object == newRuleButton) {
            newRuleButton_Action(event, NEW_RULE);
        } else if (object == deleteRuleButton) {
            DeleteRuleButton_Action(event);
        } else if (object == copyButton) {
            newRuleButton_Action(event, COPY_RULE);
        } else if (object == modifyButton) {
            newRuleButton_Action(event, MODIFY_RULE);
        }
    }

    void newRuleButton_Action(ActionEvent event,
                              int which)
    {
        // NEW_RULE builds from the row selected in the template table and may add a rule with
        // parameters, so visibility is refreshed afterwards; copy and modify build from the
        // selected rule row.
        if (which == NEW_RULE)
        {
            m_templateTable.newRule(which);
            setRuleButtonVisibility();
        }
        else
        {
            m_ruleTable.newRule(which);
        }


    }

    void DeleteRuleButton_Action(ActionEvent event) {
        // Visibility is recomputed after the delete, which hides the rule buttons once the last
        // rule with parameters is gone.
        m_ruleTable.deleteRule();
        setRuleButtonVisibility();
    }

    public void selectBottomRule() {
        m_ruleTable.selectBottomRow();
    }
}
