/*
 * Builds and submits one rule from a rule template. The constructor adds one input panel per
 * template argument, picked from that argument's representation type, and fills the panels from an
 * old rule when one is given. OK reads every panel, creates the rule in the event database,
 * validates each argument against the stored rule, and deletes the rule again on the first invalid
 * one. Only a fully valid rule is added to RuleSetupDialog and the rule panel; for modify and
 * repair the old table row is then removed. Cancel and a successful OK both hide and dispose the
 * dialog.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

public class DefineRule extends Dialog {

	/**
	 * Forwards a window-closing event to the owning dialog only when the dialog itself is the
	 * source.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == owner)
				owner.WindowClosing(event);
		}

		SymWindow(DefineRule adaptee) {
			owner = adaptee;
			owner = adaptee;
		}

		private DefineRule owner;
	}

	/**
	 * Dispatches by comparing the event source with the three buttons; any other source is
	 * ignored.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action(event);
			else if (object == cancelButton)
				cancelButton_Action(event);
			else if (object == helpButton)
				helpButton_Action(event);
		}
	}

	/**
	 * Width handed to every argument panel and used as the dialog's initial width;
	 * program-reference panels get 75 pixels more.
	 */
	final int m_panelWidth = 500;
	/**
	 * Index i matches m_template.m_argv[i], the old rule's m_parameters[i] and the value at
	 * position i of the new rule.
	 */
	TemplateArgPanel[] m_argPanels;
	TemplateData m_template;
	int m_argCount;
	RuleAndTemplatePanel m_rtp;
	/**
	 * For modify and repair, okButton_Action deletes table row m_row - 1 after inserting the new
	 * rule.
	 */
	int m_row;
	Frame m_frame;
	/**
	 * One of RuleAndTemplatePanel's NEW_RULE, COPY_RULE, MODIFY_RULE or REPAIR_RULE; it picks the
	 * title and decides whether the old rule's actions and enabled state carry over.
	 */
	int m_opType;
	/**
	 * Must be non-null for copy, modify and repair, since OK reads its actions and enabled state;
	 * when present, its parameters prefill the panels.
	 */
	Rule m_oldRule;

	Button okButton;
	Button cancelButton;
	Button helpButton;
	Button colorButton;
	ButtonPanel buttonPanel;
	JCLabel templateLabel;

	public DefineRule(RuleAndTemplatePanel rtp, Frame frame, boolean modal,
			JCString statement, TemplateData template, Rule oldRule, int row,
			int opType) {
		super(frame, modal);
		m_frame = frame;
		m_rtp = rtp;
		m_template = template;
		m_oldRule = oldRule;
		m_row = row;
		m_argCount = m_template.m_argv.length;
		m_opType = opType;

		setLayout(new GridBagLayout());

		// {{INIT_CONTROLS
		templateLabel = new JCLabel();
		templateLabel.setLabel("Here is the statement of the rule.");
		templateLabel.setAlignment(Label.LEFT);
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = GridBagConstraints.NONE;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.insets = new Insets(10, 10, 10, 10);
		((GridBagLayout) getLayout()).setConstraints(templateLabel,
				gridBagConstraints2);
		add(templateLabel);

		VTLine line1 = new VTLine();

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(line1,
				gridBagConstraints);
		add(line1);

		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		helpButton = new Button("Help");
		buttonPanel = new ButtonPanel(okButton, cancelButton, helpButton);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = m_argCount + 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(buttonPanel,
				gridBagConstraints1);
		add(buttonPanel);
		// }}

		// Title
		switch (m_opType) {
		case RuleAndTemplatePanel.NEW_RULE:
			setTitle("Define a new rule.");
			break;
		case RuleAndTemplatePanel.COPY_RULE:
			setTitle("Copy a rule and modify the copy.");
			break;
		case RuleAndTemplatePanel.MODIFY_RULE:
		case RuleAndTemplatePanel.REPAIR_RULE:
			setTitle("Modify a rule.");
			break;
		} // switch

		// Replaces the placeholder text with the rule statement passed in by the caller.
		templateLabel.setLabel(statement);
		m_argPanels = new TemplateArgPanel[m_argCount];
		int totalHeight = 0;
		for (int i = 0; i < m_argCount; i++) {
			TemplateArgPanel panel = chooseArgPanelType(i);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2 + i;
			gridBagConstraints3.weightx = 1.0;
			// Each panel supplies its own vertical weight, so extra height goes to the panels that
			// ask for it.
			gridBagConstraints3.weighty = panel.getWeight();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.insets = new Insets(10, 0, 0, 0);
			((GridBagLayout) getLayout()).setConstraints(panel,
					gridBagConstraints3);
			add(panel);
			totalHeight += panel.getSize().height; // this is not constrained.
			// if there is an old rule, copy its values
			if (m_oldRule != null) {
				// The old rule must hold at least m_argCount parameters, one for each panel.
				panel.setValue(m_oldRule.m_parameters[i]);
			}
			m_argPanels[i] = panel;
		}
		// The summed heights come from panels not yet laid out, and pack() at the end of the
		// constructor resizes the dialog to its components' preferred sizes.
		setSize(getInsets().left + getInsets().right + m_panelWidth,
				getInsets().top + getInsets().bottom + totalHeight);

		// {{REGISTER_LISTENERS
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		// }}
		pack();

	}

	/**
	 * Maps the representation type of argument i to a panel subclass; a type without a case here
	 * is reported as an internal error and null is returned.
	 */
	private TemplateArgPanel chooseArgPanelType(int i) {
		TemplateArgPanel panel = null;
		switch (m_template.m_argv[i].m_repType) {
		case -3: // Event Type
			panel = new TemplateArgPanelEvent(m_frame, m_template.m_argv[i],
					m_panelWidth);
			break;

		case 32: // choice
			panel = new TemplateArgPanelChoice(m_frame, m_template.m_argv[i],
					m_panelWidth, TemplateArgPanelChoice.CHOICE_TYPE_OP);
			break;

		case -7: // choice
			panel = new TemplateArgPanelChoice(m_frame, m_template.m_argv[i],
					m_panelWidth, TemplateArgPanelChoice.CHOICE_TYPE_STATISTIC);
			break;

		case -1: // object reference
			// Object references are classified by the first allowed object type and by how many
			// types are allowed; the array must hold at least one entry.
			byte firstType = m_template.m_argv[i].m_possibleValue[0];
			int numTypes = m_template.m_argv[i].m_possibleValue.length;
			// Only the single type 20 gets the thread panel; firstType 18, or 22 with exactly two
			// types, gets the mutex-or-lock panel, and exactly five types gets the any-object
			// panel.
			if ((firstType == 20)
					&& (numTypes == 1)) {
				{ // we have threads only
					panel = new TemplateArgPanelObject(m_frame,
							m_template.m_argv[i], m_panelWidth,
							TemplateArgPanelObject.TYPE_THREAD);
				}
			} else if ((firstType == 18) || ((firstType == 22)
					&& numTypes == 2)) {
				panel = new TemplateArgPanelObject(m_frame,
						m_template.m_argv[i], m_panelWidth,
						TemplateArgPanelObject.TYPE_MUTEXORLOCK);
			} else if (numTypes == 5) { // all object types
				panel = new TemplateArgPanelObject(m_frame,
						m_template.m_argv[i], m_panelWidth,
						TemplateArgPanelObject.TYPE_ANY);
			} else {
				// Any other combination is reported, and panel stays null.
				MessageHandler.getInstance().handleMessage(
						this,
						new Message(0,
								"InternalError",
								"DefineRule.chooseArgPanelType",
								"Missing support for possibleValues in OBJECT_REF: "
										+ "numTypes=" + numTypes));
			}
			break; // object reference

		// Integer
		case 4:
		case 5:
			// The representation type itself is passed on, so one panel class serves both integer
			// cases.
			panel = new TemplateArgPanelInt(m_frame, m_template.m_argv[i],
					m_panelWidth, m_template.m_argv[i].m_repType);
			break;

		// Float
		case -6:
		case -5:
			panel = new TemplateArgPanelFloat(m_frame, m_template.m_argv[i],
					m_panelWidth);
			break;

		// string type
		case 15:
			panel = new TemplateArgPanelString(m_frame, m_template.m_argv[i],
					m_panelWidth);
			break;

		// program reference
		case -2:
			// This panel alone is 75 pixels wider than m_panelWidth.
			panel = new TemplateArgPanelProgRef(m_frame, m_template.m_argv[i],
					m_panelWidth + 75);
			break;

		// unknowns representations
		default:
			MessageHandler.getInstance().handleMessage(
					this,
					new Message(0, "InternalError",
							"DefineRule.chooseArgPanelType",
							"Unknown type: " + m_template.m_argv[i].m_repType));
		} // switch representation type
		return panel;
	}

	//
	// Position, and show the Dialog window.
	//
	public void show() {
		// Positions the dialog relative to the rule panel that opened it.
		FrameView.autoPosition(this, m_rtp);
		super.show();
	}

	void WindowClosing(java.awt.event.WindowEvent event) {
		dispose();
	}

	void cancelButton_Action(java.awt.event.ActionEvent event) {
		// Also called at the end of a successful OK, so both paths hide and dispose the dialog.
		setVisible(false); // hide the Dialog
		dispose(); // destroy the Dialog
	}

	void okButton_Action(java.awt.event.ActionEvent event) {

		// Steps run in a fixed order: read all values, create the rule, carry over actions and
		// enabled state, validate against the stored rule, then publish it; any failure returns
		// early and leaves the dialog open.
		EventDB eventDB = ProgramModel.getInstance().getEventDB();
		boolean source_errorFlag = false;
		Value[] source_valv = new Value[m_argCount];

		// get parameters from panel
		for (int i = 0; i < m_argCount; i++) {
			try {
				// Every panel is read even after a failure, so each missing parameter gets its own
				// message in one pass.
				source_valv[i] = m_argPanels[i].getValue();
			} catch (MissingParameterException e) { // missing value
				source_errorFlag = true;
				// The message names the parameter by its description, or by its name when the
				// description is empty.
				String paramName = m_template.m_argv[i].m_description;
				if (paramName.length() == 0) {
					paramName = m_template.m_argv[i].m_name;
				}
				MessageHandler.getInstance().handleMessage(this,
						new Message(0, "ReqTemplateParam", paramName));
			} catch (NumberFormatException e) {
				// A badly formed number only blocks the rule here; no message is sent from this
				// method.
				source_errorFlag = true;
			}
		}
		if (source_errorFlag) {
			return; // user must correct
		}

		// create a rule
		Rule rule = new Rule(m_template.m_templateNum, 1, 
				source_valv);

		// insert new rule into the database
		if ((m_opType == RuleAndTemplatePanel.MODIFY_RULE)
				|| (m_opType == RuleAndTemplatePanel.REPAIR_RULE)
				|| (m_opType == RuleAndTemplatePanel.COPY_RULE)) {
			// copy the old actions to the new rule
			rule.m_actions = m_oldRule.m_actions;
			// creates a new entry! -- of this rule
			try {
				// A creation failure is reported and the dialog stays open.
				rule.m_ruleSeq = eventDB.RuleCreate(rule);
			} catch (VTException e) {
				MessageHandler.getInstance().handleMessage(this,
						new Message(0), e);
				return;
			}
			// This checks to make sure that we only enable the rule if
			// the previous rule was enabled
			if (m_rtp.getRuleTable().ruleIsEnabled (m_oldRule) == false) {
				// The new rule is disabled only when the old rule is disabled in the rule table;
				// otherwise it keeps the state RuleCreate gave it.
				try {
					eventDB.RuleEnable (rule.m_ruleSeq, false);
				}
				catch (NoSuchObjectException e) {
					MessageHandler.getInstance().handleMessage(this,
						new Message (0, "InternalError",
						"DefineRule.okButtonAction", "No such object"), e);
				}
			}
		}
		else { // we don't have an old rule, this is a newly defined one
			// Unlike the copy, modify and repair branch, no actions come from an old rule and the
			// enabled state is not touched, so m_oldRule may be null here.
			try {
				rule.m_ruleSeq = eventDB.RuleCreate(rule);
			}
			catch (VTException e) {
				MessageHandler.getInstance().handleMessage(this, new Message(0), e);
				return;
			}
		}

		// verify parameters
		for (int i = 0; i < m_argCount; i++) {
			// Each argument is checked against the rule as stored; the first one that fails is
			// reported with the offending attribute, the rule is removed again and the dialog
			// stays open.
			Attribute errAttr = eventDB.RuleArgValidate(rule.m_ruleSeq, i);
			if (errAttr != null) {
				MessageHandler.getInstance().handleMessage(
						this,
						new Message(0, "InvalidParameter",
								m_template.m_argv[i].m_name, errAttr.m_name));
				try {
					// If the rule is already gone, the NoSuchObjectException is ignored.
					eventDB.RuleDelete(rule.m_ruleSeq); // delete the
					// newly added rule
				} catch (NoSuchObjectException e) {
				}
				return; // remain in Dialog (user must correct)
			} // error found
		}

		// The rule is published only after every argument has passed validation.
		RuleSetupDialog.getInstance().insertRule(rule);
		m_rtp.insertRule(rule);
		m_rtp.selectBottomRule();
		if (m_opType == RuleAndTemplatePanel.MODIFY_RULE
				|| m_opType == RuleAndTemplatePanel.REPAIR_RULE) {
			// Removed after the insert, so the table briefly holds both rules; copy keeps the old
			// rule.
			m_rtp.getRuleTable().deleteRule(m_row - 1);
		}

		// check template for notification msg
		if (RuleTable.runAgainToGetThisRule(m_template)) {
			// Informs the user that the rule applies only to a later run, when the template calls
			// for that.
			MessageHandler.getInstance().handleMessage(this,
					new Message(2, "TakesEffectLater"));
		}

		cancelButton_Action(event); // hide the Dialog
	}

	void helpButton_Action(java.awt.event.ActionEvent event) {
		// Shows the help topic attached to this template for defining rules.
		VTHelp.getInstance().display(m_template.m_helpDefine);
	}

	public void addNotify() {
		getSize();
		super.addNotify();
		// Checked so the components shift only once, even if addNotify is called again after the
		// peer is rebuilt.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			// Moves each child right and down by the left and top insets, so positions are
			// measured from inside the window border.
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;
}
