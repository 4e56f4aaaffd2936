/*
 * Shows a modal AWT dialog with a message, optional exception details and OK, Cancel and Help
 * buttons. showWarning, showError and showInfo pass an icon type and title to displayDialog, which
 * builds the dialog through the private constructors, shows it and returns m_cancel. The message
 * constructor first calls the layout constructor, then fills the labels, looks up text and a help
 * ID for the exception's class in the message bundle, and puts the stack trace in a text area that
 * addNotify removes unless debug mode is on.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.MissingResourceException;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

public class ProblemDialog extends Dialog
{
	private long m_helpID;
	private Component m_parent;
	
	/**
	 * Forwards windowClosing to the dialog's handler only when the event comes from the dialog it
	 * was built for.
	 */
	static class SymWindow extends WindowAdapter
	{
		private ProblemDialog owner;
		
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == owner)
				owner.Dialog1_WindowClosing(event);
		}
		
		SymWindow(ProblemDialog dialog)
		{
			owner = dialog;
			owner = dialog;
		}
	}
	
	/**
	 * One shared listener for every button, dispatching by event source; a button that was never
	 * created stays null and so never matches, because an event source is never null.
	 */
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == m_OKButton)
				mOKButton_ActionPerformed(event);
			if (object == m_helpButton)
				mHelpButton_ActionPerformed(event);
			if (object == m_CancelButton)
				mCancelButton_ActionPerformed(event);
			
		}
	}
	
    /**
     * Creates the dialog with its labels and buttons
     */
    private ProblemDialog(java.awt.Frame parent, boolean modal, long helpID, boolean hasCancelButton)
	{
		super(parent, modal);
		
		GridBagConstraints gridBagConstraints;
		
		java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
		setLayout(layout);
		// Grid: icon at column 0 over rows 0-1, error label at row 0 and detailed label at row 2
		// (columns 1-3), text area at row 3, button panel at row 4 across four columns.
		setVisible(false);
		
		m_errorLabel  = new JCLabel();
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
		((GridBagLayout)getLayout()).setConstraints(m_errorLabel,gridBagConstraints);
		
		add(m_errorLabel);
		
		m_detailedLabel  = new JCLabel();
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
		((GridBagLayout)getLayout()).setConstraints(m_detailedLabel,gridBagConstraints);
		
		add(m_detailedLabel);
		
		m_errorText = new TextArea();
		m_errorText.setEditable(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
		((GridBagLayout)getLayout()).setConstraints(m_errorText,gridBagConstraints);
		
		add(m_errorText);
		
		imagePanel1 = new JCLabel();
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		((GridBagLayout)getLayout()).setConstraints(imagePanel1,gridBagConstraints);
		
		add(imagePanel1);
		
		panel2 = new java.awt.Panel();
		java.awt.GridBagLayout buttonGridBagLayout = new java.awt.GridBagLayout();
		panel2.setLayout(buttonGridBagLayout);
		
		//button panel layout
		gridBagConstraints = new java.awt.GridBagConstraints();
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(20, 10, 10, 10);
		((GridBagLayout)getLayout()).setConstraints(panel2,gridBagConstraints);
		
		add(panel2);
		
		panel1 = new java.awt.Panel();
		// With one fixed row, GridLayout adds a column for each button (OK, then Cancel, then
		// Help), with a 40-pixel gap between them.
		panel1.setLayout(new java.awt.GridLayout(1, 1, 40, 0));
		panel2.add(panel1);
		
		m_OKButton = new Button();
		m_OKButton.setLabel("OK");
		
		panel1.add(m_OKButton);
		
		//register events
		SymAction symAction = new SymAction();
		// The same SymAction instance is later attached to the Cancel and Help buttons, when they
		// exist.
		addWindowListener(new SymWindow(this));
		m_OKButton.addActionListener(symAction);
		
		//add buttons if necessary
		if(hasCancelButton) {
			m_CancelButton = new Button();
			m_CancelButton.setLabel("Cancel");
			panel1.add(m_CancelButton);
			m_CancelButton.addActionListener(symAction);
		}
		
		// a help ID of -2 disables the help button
		if(helpID != -2L) {
			// When helpID is -2, m_helpButton stays null, and later code must not touch it.
			m_helpButton = new Button();
			m_helpButton.setLabel("Help");
			panel1.add(m_helpButton);
			m_helpButton.addActionListener(symAction);
		}
		setTitle("Error Dialog");
		
		// set colors for the text Area
		m_errorText.setBackground(ColorDatabase.getInstance().getTextBackground());
		m_errorText.setForeground(ColorDatabase.getInstance().getTextForeground());
		
	}
	
	/**
	 * Set to true only by the Cancel handler, so closing the window or pressing OK returns false.
	 */
	private boolean m_cancel = false;
	JCLabel m_errorLabel   ;
	JCLabel m_detailedLabel;
	TextArea m_errorText;
	JCLabel imagePanel1;
	java.awt.Panel panel2;
	java.awt.Panel panel1;
	java.awt.Button m_OKButton;
	java.awt.Button m_CancelButton;
	java.awt.Button m_helpButton;

	/**
	 * The number passed first reaches only Util.getImage, which picks the icon; the boolean result
	 * tells whether Cancel was pressed.
	 */
	public static boolean showWarning(final Component parent, final String details, final Exception e, final long helpId, boolean hasCancelButton){
		
		return displayDialog(8, parent, "Warning", details, e, helpId, hasCancelButton); 
		
	}
	
	public static boolean showError(final Component parent, final String details, final Exception e, final long helpId, boolean hasCancelButton) {
		
		return displayDialog(6, parent, "Error", details, e, helpId, hasCancelButton); 
		
	}
	
	public static boolean showInfo(final Component parent, final String details, final Exception e, final long helpId, boolean hasCancelButton) {
		
		return displayDialog(10, parent, "Information", details, e, helpId, hasCancelButton); 
		
	}
	
	
	private static boolean displayDialog(final int type, final Component parent, 
			final String title, final String details, final Exception e, final long helpId, boolean hasCancelButton) {
		
		Debug.out.println("dialog is : " + type + parent + details + e + helpId);
		
		ProblemDialog newDialog = new ProblemDialog(type, parent, title, details, e, helpId, hasCancelButton);
		// The dialog is built modal, so for an AWT modal dialog this call blocks until the dialog
		// is hidden, and m_cancel then holds the user's choice.
		newDialog.setVisible(true);

		return newDialog.m_cancel;

	}
	  private ProblemDialog(final int type, final Component parent, 
			final String title, final String details, final Exception e, final long helpId, boolean hasCancelButton) {
	      
	      this(Util.getParentFrame(parent), true, helpId, hasCancelButton);
		  m_parent = parent;
		  setTitle(title);
	      
	      // look up the message for the exception class in the message bundle
	      String message = details;
	      String exceptionMessage = "";
	      String highlightedMessage = "";
	      long id = -1L;

	      // Bundle keys are e.getClass().toString(), which gives "class " plus the full class
	      // name. If a key is missing, the message falls back to that same string and the bundle
	      // help id stays -1.
	      if (e != null) {
	      	try {
	      		exceptionMessage = MessageHandler.getInstance().getMessageBundle().getString(e.getClass().toString());
	      		id = ((MessageBundle)MessageHandler.getInstance().getMessageBundle()).getHelpID(e.getClass().toString());
	      	}
	      	catch(MissingResourceException noResource) {
	      		exceptionMessage=e.getClass().toString();
	      		
	      	}
	              
	      	String addExceptionMessage = e.getMessage();
	      	if (exceptionMessage==null) 
	      		exceptionMessage="";
	      	if (addExceptionMessage==null)
	      		addExceptionMessage="";


	      	// The exception's own message, or "" if it is null, becomes the detailed text with its
	      	// known field names reformatted.
	      	highlightedMessage = highlightFileAndErrorVars(addExceptionMessage); 
	      }
	      // without details, use the exception message as the main message
	      if (message == null || message.length() == 0)
	      {
	      	// With no details, the bundle message becomes the headline and is cleared, so it is
	      	// not shown twice. Example: details null, bundle text "Cannot open", message "File:
	      	// a.txt" gives the headline "Cannot open" and the details "File: a.txt".
	      	message = exceptionMessage;
	      	exceptionMessage = "";
	      }
	      // separate the exception message from the highlighted details
	      if (exceptionMessage !=null && highlightedMessage!=null  && exceptionMessage.length() > 0 && highlightedMessage.length() > 0)
	      	exceptionMessage += "\n";		
	      StringBuffer errorMessageString;
	      StringBuffer detailedMessageString;
	      //keep the label 70 char per line
	      errorMessageString = new StringBuffer(message);
	      // Both texts are wrapped in place with a width of 70 before they are placed in the
	      // labels.
	      StaticMethodsForRuleText.wrapLine(errorMessageString, 70);


	      m_errorLabel.setAlignment(0);
	      m_errorLabel.setText(errorMessageString.toString() );
	      // This text goes through JCString.parse, which reads the font tags that
	      // highlightFileAndErrorVars inserted.
	      detailedMessageString = new StringBuffer(exceptionMessage + highlightedMessage);
	      StaticMethodsForRuleText.wrapLine(detailedMessageString, 70);
	     
	      //parse the formatting tags of the detailed text
	      JCString jcText = JCString.parse(this, detailedMessageString.toString());

	      m_detailedLabel.setLabel( jcText );
	      m_detailedLabel.setAlignment(0);
	      //get the help ID
	      if (helpId != -1L) 
	      	m_helpID = helpId;
	      else
	      	m_helpID = id;
	      
	      // An explicit helpId wins unless it is -1, in which case the bundle id is used. If both
	      // are -1, the existing Help button is disabled. With -2 the button was never created and
	      // m_helpID is -2, so this branch does not run.
	      if (m_helpID == -1L && m_helpID != -2L) {
	      	Debug.out.println("invalid help ID" + m_helpID);
	      	// disable the help button here
	      	m_helpButton.setEnabled(false);
	      }
	      // The stack trace is printed into memory and shown after the message, separated by a
	      // blank line.
	      if (e != null) {
	      	CharArrayWriter wr = new CharArrayWriter();
	      	e.printStackTrace(new PrintWriter(wr));
	      	m_errorText.setText(e.getMessage() + "\n\n" +  wr.toString());

	      }
	      
	      imagePanel1.setLabel(Util.getImage(type));
	      
	      
	  }

	  
	  /**
	   * Replaces every occurrence, going left to right. Each search starts again just past the
	   * inserted text, so a replacement that contains the needle is not matched again. Example:
	   * subst("File: x", "File:", "[A]File:") yields "[A]File: x", and the next search starts at
	   * index 8.
	   */
	  public static String subst(String haystack, String needle, String strRepl) {
		  int idx = 0;
		  while ((idx = haystack.indexOf(needle, idx)) != -1) {
		      haystack = haystack.substring(0, idx) + strRepl + haystack.substring(idx + needle.length());
		      idx += strRepl.length();
		     }
		  return haystack;
		 }
	  // Shows the known field names (File:, Directory:, Error:, Process:, Exit Status:)
	  // in the default font and the text following them in bold
	  String highlightFileAndErrorVars(String text) {
		  // Tags are added after the raw text passes through Util.escapeJCLabelFormating. Each
		  // field name is then shown in the default font, and the text after it in bold Dialog at
		  // the default size, up to the next tag.
		  String newString = Util.escapeJCLabelFormating(text);

		  String strFile = "File:";
		  String strNewFile = "[DEFAULT_FONT]File:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]";
		  String strDir = "Directory:";
		  String strNewDir = "[DEFAULT_FONT]Directory:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]";
		  // error
		  String strErrorOrig = "Error:";
		  String strErrorNew = "[DEFAULT_FONT]Error:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]";
		  String strProcessOrig = "Process:";
		  final String strProcessNew = "[DEFAULT_FONT]Process:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]";
		  String strExitStatusOrig = "Exit Status:";
		  final String strStatusNew = "[DEFAULT_FONT]Exit Status:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]";

		  // The five substitutions run in a fixed order over the text that the previous one
		  // returned.
		  newString = subst(newString,strFile, strNewFile);
		  newString = subst(newString,strDir, strNewDir);
		  newString = subst(newString, strErrorOrig, strErrorNew);
		  newString = subst(newString, strProcessOrig, strProcessNew);
		  newString = subst(newString, strExitStatusOrig, strStatusNew);
		  	
		  return newString;
	  }
	  
	  /**
	   * The text area is removed before the native peer is created, so outside debug mode the
	   * dialog is sized and packed without it.
	   */
	  public void addNotify(){
	  	if (!Debug.isDebugMode()) {
	  		remove(m_errorText);
	  	}
	  	super.addNotify();
	  	setSize(100,100);
	  	pack();
	  }
	       
	  /**
	   * Uses help ID 0 and no Cancel button. Because 0 is not -2, a Help button is still created.
	   */
	  private ProblemDialog(java.awt.Frame parent, String title, boolean modal){
	  	this(parent, modal, 0L, false);
	  	this.setTitle(title);
	  }
	  
	  /**
	   * Each time the dialog is shown it is re-packed from a small starting size and then placed
	   * relative to m_parent, which stays null unless the message constructor set it.
	   */
	  public void setVisible(boolean value){
	  	if (value == true){
	  		setSize(100,100);
	  		pack();
	  		FrameView.autoPosition(this, m_parent);
	
	  	}
	  	
	  	super.setVisible(value);
	
	  	
	  }
	
	  //                  **********EVENT HANDLERS*********
	
	  void Dialog1_WindowClosing(WindowEvent event)
	  {
	      // Closing the window hides and disposes the dialog but leaves m_cancel false.
	      setVisible(false);
	      dispose();
	  }
	  
	  void mHelpButton_ActionPerformed(ActionEvent event)
	  {
	  		// Shows help for the ID chosen in the constructor.
	  		VTHelp.getInstance().display(m_helpID);
	  }
	  
	  void mOKButton_ActionPerformed(ActionEvent event)
	  {
	  	
	      this.setVisible(false);
	      this.dispose();
	
	  }
	  void mCancelButton_ActionPerformed(ActionEvent event)
	  {
	  	
	      // The dialog is hidden, marked as cancelled and disposed. This is the only place
	      // m_cancel becomes true.
	      this.setVisible(false);
	      m_cancel = true;
	      this.dispose();
	
	  }
	
	
	  
}
