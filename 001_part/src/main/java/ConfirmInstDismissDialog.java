/*
 * Confirmation dialog warning that dismissing the instrumentation results dialog stops the
 * instrumentation in progress. Stop Instrumentation calls the results dialog's stop handler and
 * then closes this dialog, while Cancel and the window close box only close it. Closing always
 * means hiding and disposing the dialog.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;

import symantec.itools.awt.WrappingLabel;

public class ConfirmInstDismissDialog extends Dialog {
    public
    ConfirmInstDismissDialog(Frame parent, 
			     boolean modal,
			     InstResultsDialog irDialog) {
	super(parent, modal);

	// The results dialog whose stop handler the Stop button calls; it must be non-null by the time
	// Stop is pressed.
	m_instResultsDialog = irDialog;
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(getInsets().left + getInsets().right + 355,
		getInsets().top + getInsets().bottom + 123);

	   //{{INIT_CONTROLS
	confirmLabel = new WrappingLabel();
	try { 
	    confirmLabel.setText("If you dismiss the Instrumentation Results box now, the instrumentation in progress will be stopped prematurely."); 
	}
	catch (java.beans.PropertyVetoException e) {}

	confirmLabel.setBounds(getInsets().left + 20,getInsets().top + 19,315,61);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0,20,0,20);
	((GridBagLayout) this.getLayout()).setConstraints(confirmLabel, gbc);
	add(confirmLabel);
	buttonPanel = new Panel();
	// With rows set to a nonzero value, GridLayout adds columns to fit the children, so the two
	// buttons sit side by side 30 pixels apart and the layout replaces their setBounds values.
	buttonPanel.setLayout(new GridLayout(1, 1, 30, 0));
	buttonPanel.setBounds(getInsets().left + 20,getInsets().top + 80,315,23);

	GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
	gbc_buttonPanel.gridx = 0;
	gbc_buttonPanel.gridy = 1;
	gbc_buttonPanel.fill = GridBagConstraints.HORIZONTAL;
	gbc_buttonPanel.insets = new Insets(0,20,0,20);
	((GridBagLayout) this.getLayout()).setConstraints(buttonPanel, gbc_buttonPanel);
	add(buttonPanel);
	stopButton = new Button();
	stopButton.setActionCommand("button");
	stopButton.setLabel("Stop Instrumentation");
	stopButton.setBounds(0,0,315,23);
	stopButton.setBackground(new Color(12632256));
	buttonPanel.add(stopButton);
	cancelButton = new Button();
	cancelButton.setActionCommand("button");
	cancelButton.setLabel("Cancel");
	cancelButton.setBounds(172,0,142,23);
	cancelButton.setBackground(new Color(12632256));
	buttonPanel.add(cancelButton);
	//}}

	setTitle("Confirm: Dismiss Instrumentation");

	  

	//{{REGISTER_LISTENERS
	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	stopButton.addActionListener(lSymAction);
	cancelButton.addActionListener(lSymAction);
	//}}
    }

    InstResultsDialog m_instResultsDialog;
    //{{DECLARE_CONTROLS
    WrappingLabel confirmLabel;
    Panel buttonPanel;
    Button stopButton;
    Button cancelButton;
    //}}

    public void 
    show() {
	FrameView.autoPosition(this);

	super.show(); // call to parent class
    } //show


    /**
     * Static adapter that reaches the dialog through m_adaptee and passes a close event from that
     * dialog on to WindowClosing.
     */
    static class SymWindow extends java.awt.event.WindowAdapter {
	public void windowClosing(java.awt.event.WindowEvent event) {
	    Object object = event.getSource();
	    if (object == m_adaptee)
		m_adaptee.WindowClosing(event);
	}

	SymWindow(ConfirmInstDismissDialog adaptee) {
	    m_adaptee = adaptee;
	}
	private ConfirmInstDismissDialog m_adaptee;
    };      

    /**
     * Closing the window counts as Cancel, so it never stops the instrumentation.
     */
    void WindowClosing(java.awt.event.WindowEvent event) {
	cancelButton_Action(null);
    }

    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
	    Object object = event.getSource();
	    if (object == stopButton)
		stopButton_Action(event);
	    else if (object == cancelButton)
		cancelButton_Action(event);
	}
    }

    void stopButton_Action(java.awt.event.ActionEvent event) {
	// The results dialog's stop runs first; this dialog is then hidden and disposed through the
	// Cancel path.
	m_instResultsDialog.stopButton_Action(null);
	cancelButton_Action(null);
    }

    void cancelButton_Action(java.awt.event.ActionEvent event) {
	// Both buttons and the close box end here, hiding the dialog and releasing its native window.
	setVisible(false);    
	dispose();
    }

}
