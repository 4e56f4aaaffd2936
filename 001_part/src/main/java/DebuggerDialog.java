/*
 * Shows a small prompt asking the user to press OK once a debugger has attached, with a label
 * above an OK button in a one-column grid. OK only hides the dialog, while closing the window
 * disposes it. show() positions the window through FrameView.autoPosition before displaying it.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

public class DebuggerDialog extends Dialog {
	
	/**
	 * Forwards a window-closing event to the owning dialog only when the event comes from that
	 * dialog, so closing ends in dispose().
	 */
	static class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == owner) {
				owner.Dialog1_WindowClosing(event);
			}
		}
		
		SymWindow(DebuggerDialog adaptee) {
			owner = adaptee;
			owner = adaptee;
		}
		
		private DebuggerDialog owner;
	}
	
	/**
	 * Inner, non-static listener so it can compare the event source with this dialog's OKButton;
	 * events from any other source are ignored.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == OKButton) {
				OKButton_Action(event);
			} 
		}
	}
	
	Label label1;
	Button OKButton;
	
	//
	// Constructor for the Dialog class.
	//
	public DebuggerDialog(Frame parent, boolean modal) {
		// modal: true blocks input to other top level windows
		super(parent, modal);
		
		setLayout(new GridBagLayout());
		setVisible(false);
		// Starts at 357 by 95 pixels of content plus the frame insets; the grid layout places the
		// label in row 0 and the button in row 1.
		setSize(getInsets().left + getInsets().right + 357, getInsets().top + getInsets().bottom + 95);
		
		label1 = new Label("Press OK when the debugger has attached.");
		label1.setBounds(getInsets().left + 40, getInsets().top + 19, 276, 23);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout)getLayout()).setConstraints(label1, gridBagConstraints1);
		add(label1);
		
		OKButton = new Button();
		OKButton.setLabel("OK");
		OKButton.setBounds(getInsets().left + 163, getInsets().top + 62, 31, 23);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		((GridBagLayout)getLayout()).setConstraints(OKButton, gridBagConstraints);
		add(OKButton);
		setTitle("Debugger ready?");
		
		//{{REGISTER_LISTENERS
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		OKButton.addActionListener(lSymAction);
		//}}
	}
	
	public DebuggerDialog(Frame parent, String title, boolean modal) {
		// The delegated constructor builds the whole dialog first, so the given title replaces the
		// default one.
		this(parent, modal);
		setTitle(title);
	}
	
	//
	// Position, and show the Dialog window.
	//
	public void show() {
		FrameView.autoPosition(this);
		super.show();
	}
	
	void Dialog1_WindowClosing(java.awt.event.WindowEvent event) {
		dispose();
	}
	
	void OKButton_Action(java.awt.event.ActionEvent event) {
		// Hiding rather than disposing lets a modal show() return to its caller while the dialog
		// can still be shown again.
		setVisible(false);
	}
}
