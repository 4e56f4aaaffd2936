/*
 * A modal yes/no dialog shows one to three message lines, an optional image, Yes, No and Help
 * buttons, and an optional "Don't ask me this again" checkbox. The constructor works out the
 * window size from the label lengths, lays everything out on a GridBagLayout and wires the
 * listeners. The buttons record the choice in m_answer and hide the dialog. The caller shows the
 * dialog and, once it is hidden again, reads getAnswer(). Ticking the checkbox writes a boolean
 * into GlobalState under the property name given to the constructor.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * Generic dialogs for getting yes or no
 * from the user.
 */
public class YesNoDialog extends Dialog
{
    /**
     * Help topic passed to VTHelp when Help is pressed; the value -1 hides the Help button.
     */
    private long m_helpId;
    /**
     * Only the Yes button sets this true and only No sets it false; closing the window leaves it
     * as it was, so a dialog closed before any answer reports false.
     */
    private boolean m_answer;
    private Checkbox m_dontAskAgain;
    private boolean checkbox;
    private Component m_parent;
    JCLabel imagePanel1;
    Label label1;
    Label label2;
    Label label3;
    Panel buttonPanel;
    Button yesButton;
    Button noButton;
    Button helpButton;

    /**
     * Forwards windowClosing to Dialog1_WindowClosing, but only for events whose source is the
     * owning dialog.
     */
    static class SymWindow extends WindowAdapter
    {
	private YesNoDialog owner;
	
	public void windowClosing (WindowEvent event)
	{
	    if (event.getSource() == owner)
		owner.Dialog1_WindowClosing(event);
	}
	
	SymWindow(YesNoDialog dialog)
	{
	    owner = dialog;
	    owner = dialog;
	}
    }

    /**
     * One shared listener for Yes and No that dispatches on the event source.
     */
    class SymAction implements ActionListener
    {
	public void actionPerformed(ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == noButton)
		noButton_ActionPerformed(event);
	    else if (object == yesButton)
		yesButton_ActionPerformed(event);
	}
    }

    public YesNoDialog (Component aParent, String aTitle, 
			Image aImage,
			String aLabel1, String aLabel2, String aLabel3, 
			String aYesLabel, String aNoLabel, long aHelp)
    {
	this(aParent, aTitle, aImage, aLabel1, aLabel2, aLabel3,
	     aYesLabel, aNoLabel, aHelp, null);
    }

    public YesNoDialog (Component aParent, String aTitle, 
			Image aImage,
			String aLabel1, String aLabel2, String aLabel3, 
			String aYesLabel, String aNoLabel, long aHelp,
			String aThisProperty) {
	
	// call the base class's constructor
	super(Util.getParentFrame(aParent), true);
	m_parent = aParent;
	// A non-null property name is what turns on the checkbox row and the extra height for it.
	checkbox = (aThisProperty != null);
	m_helpId = aHelp;

	// figure out padding
	int pad = 70;  // for just one label
	// aLabel1 must be non-null because its length is read unconditionally; it always counts as one
	// label.
	int numLabels = 0;
	int longest;
	// find longest of the labels
	longest = aLabel1.length(); numLabels++;

	// aLabel3 is only considered when aLabel2 is non-empty, which matches the layout code below.
	if (aLabel2 != null && aLabel2.length() > 0) {
	    numLabels++;
	    if (aLabel2.length() > longest) {
		longest = aLabel2.length();
	    }
	    if (aLabel3 != null && aLabel3.length() > 0) {
		numLabels++;
		if (aLabel3.length() > longest) {
		    longest = aLabel3.length();
		}
	    }
	}
	// Width is about 7 pixels per character plus 30, never below 350; a 50-character line gives
	// 380.
	int longestPixels = longest * 7 + 30;
	if (longestPixels < 350) {
	    longestPixels = 350;
	}
	// Height grows by 20 per extra label, 60 for an image and 30 for the checkbox; three labels
	// with an image and a checkbox give 70+40+60+30 = 200.
	pad += 20*(numLabels-1);

	// When no image is given, one is fetched from Util; if that also yields null, the image cell
	// is skipped.
	if (aImage == null) {
	    aImage = Util.getImage(29);
	}
	if (aImage != null) {
	    pad += 60;
	}

	// if checkbox, make room
	if (checkbox) {
	    pad += 30;
	}
	GridBagLayout gridBagLayout;
	gridBagLayout = new GridBagLayout();
	setLayout(gridBagLayout);
	setVisible(false);
	setSize(longestPixels, pad);

	int row=0;

	// The image sits in column 0 of row 0, beside label1 in column 1, so row is not advanced here.
	if (aImage != null) {
	    imagePanel1 = new JCLabel();
	    imagePanel1.setBounds(15, 15, 40, 31);
	    GridBagConstraints gbc;
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = row;
	    gbc.anchor = gbc.NORTHWEST;
	    gbc.fill = gbc.NONE;
	    gbc.insets = new Insets(5, 5, 5, 0);
	    gridBagLayout.setConstraints(imagePanel1, gbc);
	    this.add(imagePanel1);
	    imagePanel1.setLabel(aImage);
	}

	label1 = new Label(aLabel1);
	GridBagConstraints gbc;
	gbc = new GridBagConstraints();
	gbc.gridx = 1;  gbc.gridy = row++;
	// A single line is centred; several lines are left-aligned, and lines two and three are
	// indented further (inset 15).
	if (numLabels == 1) {
	    gbc.anchor = gbc.CENTER;
	} else {
	    gbc.anchor = gbc.WEST;
	}
	gbc.insets = new Insets(5, 5, 0, 0);
	gridBagLayout.setConstraints(label1, gbc);
	this.add(label1);
	if (aLabel2 != null && aLabel2.length() > 0) {
	    label2 = new Label(aLabel2);
	    GridBagConstraints gbcLabel2;
	    gbcLabel2 = new GridBagConstraints();
	    gbcLabel2.gridx = 1; gbcLabel2.gridy = row++;
	    gbcLabel2.anchor = gbc.WEST;
	    gbcLabel2.fill = gbc.HORIZONTAL;
	    gbcLabel2.insets = new Insets(5, 15, 0, 0);
	    gridBagLayout.setConstraints(label2, gbcLabel2);
	    this.add(label2);

	    if (aLabel3 != null && aLabel3.length() > 0) {
		label3 = new Label(aLabel3);
		GridBagConstraints gbcLabel3;
		gbcLabel3 = new GridBagConstraints();
		gbcLabel3.gridx = 1; gbcLabel3.gridy = row++;
		gbcLabel3.anchor = gbc.WEST;
		gbcLabel3.fill = gbc.HORIZONTAL;
		gbcLabel3.insets = new Insets(5, 15, 0, 0);
		gridBagLayout.setConstraints(label3, gbcLabel3);
		this.add(label3);
	    }
	}

	// The button panel spans every column on the next free row and takes the spare space through
	// its weights.
	buttonPanel = new Panel();
	buttonPanel.setLayout(new GridLayout(1, 3, 40, 0));
	gbc = new GridBagConstraints();
	gbc.gridx = 0;  gbc.gridy = row++;
	gbc.gridwidth = gbc.REMAINDER;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.insets = new Insets(0, 15, 10, 0);
	gbc.ipadx = 10;
	gridBagLayout.setConstraints(buttonPanel, gbc);
	this.add(buttonPanel);
	yesButton = new Button();
	if (aYesLabel != null && aYesLabel.length() > 0) {
	    yesButton.setLabel(aYesLabel);
	} else {
	    yesButton.setLabel("Yes");
	}
	buttonPanel.add(yesButton);
	noButton = new Button();
	if (aNoLabel != null && aNoLabel.length() > 0) {
	    noButton.setLabel(aNoLabel);
	} else {
	    noButton.setLabel("No");
	}
	buttonPanel.add(noButton);
	helpButton = new Button();
	helpButton.setLabel("Help");
	buttonPanel.add(helpButton);
	if (m_helpId == -1) {
	    helpButton.setVisible(false);
	}

	// thisProperty is copied to a final local so the anonymous listener can use it.
	if (checkbox) {
	    final String thisProperty = aThisProperty;
	    m_dontAskAgain = new Checkbox("Don't ask me this again.");
	    m_dontAskAgain.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent aEvent) {
		    setCheckboxProperty(aEvent.getStateChange() == ItemEvent.SELECTED, thisProperty);
		}});
	    GridBagConstraints gbcCheckbox;
	    gbcCheckbox = new GridBagConstraints();
	    gbcCheckbox.gridx = 0;  gbcCheckbox.gridy = row++;
	    gbcCheckbox.gridwidth = gbcCheckbox.REMAINDER;
	    gbcCheckbox.anchor = gbc.WEST;
	    gbcCheckbox.fill = gbc.NONE;
	    gbcCheckbox.insets = new Insets(5, 15, 10, 0);
	    gridBagLayout.setConstraints(m_dontAskAgain, gbcCheckbox);
	    this.add(m_dontAskAgain);
	}
	
	if (aTitle == null) {
	    setTitle("Answer Yes or No");
	} else {
	    setTitle(aTitle);
	}

	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	noButton.addActionListener(lSymAction);
	yesButton.addActionListener(lSymAction);
	helpButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent aEvent) {
		VTHelp.getInstance().display(m_helpId);
	    }});
    }

    /**
     * The dialog is positioned against m_parent each time it is shown; hiding skips this,
     * including the setVisible(false) call in the constructor.
     */
    public void setVisible(boolean aState)
    {
	if (aState) {
	    FrameView.autoPosition(this, m_parent);
	}
	super.setVisible(aState);
    }

    void Dialog1_WindowClosing(WindowEvent event)
    {
	// Action from Dialog1 Window Closing
	setVisible(false);
    }

    void noButton_ActionPerformed(ActionEvent event)
    {
	// Action from noButton Action Performed
	m_answer = false;
	setVisible(false);
    }

    void yesButton_ActionPerformed(ActionEvent event)
    {
	// Action from yesButton Action Performed
	m_answer = true;
	setVisible(false);
    }
    
    boolean getAnswer () {
	return m_answer;
    }

    /**
     * Sets the checkbox state from aState and stores the same value under aProperty in
     * GlobalState.
     */
    void setCheckboxProperty(boolean aState, String aProperty) {
	// update GUI
	m_dontAskAgain.setState(aState);
	// update property
	GlobalState.getInstance().set(aProperty, aState);
    }

}
