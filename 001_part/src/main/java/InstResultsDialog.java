import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Instrumentation Results: shown after the Atom instrumentation dialog accepted a command. On its
 * own thread it starts the instrumented program (the engine instruments the image as the run
 * starts) while AtomTimer blinks a marker and counts the elapsed time. Dismissing it before the
 * program runs asks ConfirmInstDismissDialog, whose "Stop Instrumentation" stops the run.
 */
public class InstResultsDialog extends Dialog implements Runnable
{
	private Frame m_owner;
	private String m_image;
	private String[] m_argv;
	private String[] m_envp;
	private String m_command;
	private volatile boolean m_done = false;

	Label m_statusLabel;
	Label m_timeLabel;
	Label m_busyLabel;
	Button dismissButton;
	Button helpButton;

	public InstResultsDialog(Frame owner, boolean modal, String image, String[] argv,
				 String[] envp, String instrumentCommand)
	{
		super(owner, "Instrumentation Results", modal);
		m_owner = owner;
		m_image = image;
		m_argv = argv;
		m_envp = envp;
		m_command = instrumentCommand;

		setLayout(new BorderLayout(10, 10));
		Panel text = new Panel(new GridLayout(4, 1));
		text.add(new Label("Image: " + image));
		text.add(new Label("Command: " + instrumentCommand));
		m_statusLabel = new Label("Instrumenting and starting the program...");
		text.add(m_statusLabel);
		Panel timePanel = new Panel(new GridLayout(1, 2));
		m_busyLabel = new Label("Working");
		m_timeLabel = new Label("00:00:00");
		timePanel.add(m_busyLabel);
		timePanel.add(m_timeLabel);
		text.add(timePanel);
		add("Center", text);

		dismissButton = new Button("Dismiss");
		helpButton = new Button("Help");
		add("South", new ButtonPanel(dismissButton, helpButton));

		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		pack();
	}

	/** The thread that will run run(): the timer, which never ends, must not keep the program alive. */
	public void setThread(Thread thread)
	{
		// Must be called before the thread is started, or setDaemon throws
		// IllegalThreadStateException.
		thread.setDaemon(true);
	}

	public void show()
	{
		// Placed before showing, using the size set by pack in the constructor.
		FrameView.autoPosition(this);
		super.show();
	}

	/** Has the AWT thread start the instrumented program, and runs the timer. */
	public void run()
	{
		// The program is started on the event thread, so its label updates and dispose happen
		// there. This thread goes on to run the timer.
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				startProgram();
			}
		});
		new AtomTimer(m_timeLabel, m_busyLabel).run();
	}

	private void startProgram()
	{
		try {
			ProgramModel.getInstance().runProgram(this, m_image, m_argv, m_envp, 0);
		} catch (VTException e) {
			// Set on failure too, so Dismiss then closes without asking for confirmation.
			m_done = true;
			m_statusLabel.setText("Instrumentation failed.");
			MessageHandler.getInstance().handleMessage(this,
				new Message(0, "AtomInvCommand", m_command), e);
			return;
		}
		m_done = true;
		// ControlPanel is told only after a successful start, then the dialog closes.
		ControlPanel.getInstance().runProgram();
		dispose();
	}

	/** Stops the instrumentation in progress and closes the dialog. */
	void stopButton_Action(ActionEvent event)
	{
		try {
			// A failed terminate is reported, but the dialog still closes.
			ProgramModel.getEventDB().ProcessTerminate();
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "ProcessCommError"), e);
		}
		m_done = true;
		dispose();
	}

	void dismissButton_Action(ActionEvent event)
	{
		// While the program has not started, Dismiss goes through ConfirmInstDismissDialog, which
		// can stop the run.
		if (m_done)
			dispose();
		else
			new ConfirmInstDismissDialog(m_owner, true, this).show();
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Any other source is the Help button.
			if (event.getSource() == dismissButton)
				dismissButton_Action(event);
			else
				VTHelp.getInstance().display(566L);
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			// Closing the window counts as Dismiss, so it also asks for confirmation while
			// instrumentation is running.
			dismissButton_Action(null);
		}
	}
}
