/*
 * Shows an about box with the product version and a fixed legal notice, plus rows for client
 * version, server version and remote host name when the event database reports a server version.
 * The constructor places every child with absolute bounds under a null layout. addNotify then
 * enlarges the window and shifts the children by the frame insets once the peer exists, and show
 * positions the dialog before displaying it. Both the OK button and the window close box end in
 * dispose.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**This Dialog Box displays version information */
public class AboutDialog extends Dialog
{
    public AboutDialog(Frame parent, boolean modal) {
	super(parent, modal);
	setLayout(null);

	setVisible(false);
	setTitle("About Visual Threads");
	
	// The server rows appear only when getServerVersion returns non-null; this one test picks
	// every geometry branch below.
	boolean serverInfo = false;
	if (ProgramModel.getInstance().getEventDB().getServerVersion() != null) {
	    serverInfo = true;
	}

	// With server info the dialog is 40 pixels taller (447 versus 407). The text area moves from
	// 120 to 160 and the OK button from 360 to 400, which frees rows at 60, 80 and 100 for the
	// three 20-pixel labels.
	if (serverInfo) {
	    setSize(getInsets().left + getInsets().right + 372,getInsets().top + 
		    getInsets().bottom + 447);
	} else {
	    setSize(getInsets().left + getInsets().right + 372,getInsets().top + 
		    getInsets().bottom + 407);
	}
	DVTLabel = new Label ("Visual Threads " + BasicUtils.getVersion(), 
			      Label.CENTER);

	DVTLabel.setBounds(getInsets().left + 24,getInsets().top + 12,324,40);
	DVTLabel.setFont(Util.getLargeBoldFont());
	add(DVTLabel);


	textArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
	textArea.setText("\u00A9 2002 Acme Widget Corp.");
	if (serverInfo) {
	    textArea.setBounds(getInsets().left + 12,getInsets().top + 160,348,228);
	} else {
	    textArea.setBounds(getInsets().left + 12,getInsets().top + 120,348,228);
	}
	textArea.setBackground(ColorDatabase.getInstance().getTextBackground());
	textArea.setForeground(ColorDatabase.getInstance().getTextForeground());

	textArea.append("\n\n"+"Acme and the Acme logo are trademarks of Acme Widget Corp. in the U.S. and/or other countries");

	textArea.append("\n\n"+"Confidential computer software. Valid license" +
                        " from Acme required for possession, use or" +
                        " copying. Consistent with FAR 12.211 and" +
                        " 12.212, Commercial Computer Software," +
                        " Computer Software Documentation, and" +
                        " Technical Data for Commercial Items are" +
                        " licensed to the U.S. Government under vendor's" + 
			" standard commercial license.");

	textArea.setEditable(false);
	add(textArea);
	okButton = new Button();
	okButton.setLabel("OK");
	if (serverInfo) {
	    okButton.setBounds(getInsets().left + 156,getInsets().top + 400,66,27);
	} else {
	    okButton.setBounds(getInsets().left + 156,getInsets().top + 360,66,27);
	}
	add(okButton);

	if (serverInfo) {
	    versionLabel = new Label("",Label.CENTER);
	    versionLabel.setFont(Util.getLargeBoldFont());
	    add(versionLabel);
	    versionLabel.setBounds(getInsets().left + 24,getInsets().top + 60,324,20);
	    versionLabel.setText("Client Version: " + 
			    BasicUtils.getVersion());

	    serverVersionLabel = new Label("",Label.CENTER);
	    serverVersionLabel.setBounds(getInsets().left+24,getInsets().top + 80,324,20);
	    add(serverVersionLabel);
	    serverVersionLabel.setText("Server Version: " + ProgramModel.getInstance().getEventDB().getServerVersion());
	    serverVersionLabel.setFont(Util.getLargeBoldFont());
	    
	    serverNameLabel = new Label("",Label.CENTER);
	    serverNameLabel.setBounds(getInsets().left + 24,getInsets().top + 
				      100,324,20);
	    serverNameLabel.setText("Server Name: " + 
				    ProgramModel.getInstance().getRemoteHost());
	    serverNameLabel.setFont(Util.getLargeBoldFont());
	    add(serverNameLabel);
	    
	}
	
	// Added whenever an expiration string exists, whether or not server info is shown. It sits at
	// top offset 60 and reuses the serverVersionLabel field, so after this block that field refers
	// to this label.
	String expiration = BasicUtils.getExpirationString();
	if (expiration != null) {
	    serverVersionLabel = 
		new Label("Kit Expiration Date: " + expiration,
			  Label.CENTER);
	    serverVersionLabel.setBounds(getInsets().left + 24,getInsets().top +
					 60,324,20);
	    add(serverVersionLabel);
	}

	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	okButton.addActionListener(lSymAction);
    }

    public AboutDialog(Frame parent, String title, boolean modal) {
        this(parent, modal);
		setTitle(title);
    }

    /**
     * Insets are known only after super.addNotify creates the peer, so the constructor's layout is
     * corrected here. The size grows by the insets, and each child moves right by the left inset
     * and down by the top inset. fComponentsAdjusted limits this to one pass, so a later addNotify
     * does not shift the children again.
     */
    public void addNotify()
    {
	getSize();

		super.addNotify();

	if (fComponentsAdjusted)
	    return;

	// Adjust components according to the insets
	setSize(getInsets().left + getInsets().right + getSize().width, getInsets().top + getInsets().bottom + getSize().height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
	{
	    Point p = components[i].getLocation();
	    p.translate(getInsets().left, getInsets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    /**
     * Positions the dialog through FrameView.autoPosition before the superclass makes it visible.
     */
    public void show() {
       FrameView.autoPosition (this);
       super.show();
    }

	/**
	 * Static, so it reaches the dialog only through the adaptee given to its constructor.
	 * windowClosing ignores events from any other window.
	 */
	static class SymWindow extends WindowAdapter 
	{
		
		private AboutDialog aboutDialog;

		public void windowClosing(WindowEvent e)
		{
			Object object = e.getSource();
			if (object == aboutDialog)
				aboutDialog.AboutDialog_WindowClosing(e);
		}

		SymWindow(AboutDialog adaptee) 
		{
			aboutDialog = adaptee;
		}
	}

    Button okButton;
	TextArea textArea;
	Label DVTLabel;

	boolean fComponentsAdjusted = false;
	Label versionLabel;
	Label serverVersionLabel;
	Label serverNameLabel;

	void AboutDialog_WindowClosing(WindowEvent e)
	{
	    dispose();	     
	}

	/**
	 * Inner class, so it can compare the event source with the dialog's okButton field; any other
	 * source is ignored.
	 */
	class SymAction implements ActionListener 
        {
 	    public void actionPerformed(ActionEvent event)
	    {
 		Object object = event.getSource();
		if (object == okButton)
		    okButton_Clicked(event);

	    } 
	}

	/**
	 * Hides and then disposes; closing through the window box only disposes.
	 */
	void okButton_Clicked(ActionEvent event)
	{
	    setVisible(false);
	    dispose();
	}

}
