import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Tip of the Day (Help > Tip of the Day, and at start-up). The tips are the lines of the resource
 * tips.txt; each showing moves on to the next tip. Unless the user turns it off with the check
 * box ("DisableTips"), a tip is shown once the main window has become visible.
 */
public class TipOfTheDay
{
	private Frame m_owner;
	private GlobalState m_globalState = GlobalState.getInstance();
	private Vector m_tips = new Vector();
	private Dialog m_dialog;
	TextArea m_tipText;
	Checkbox m_showCheckbox;
	private Button m_nextButton;
	private Button m_closeButton;

	public TipOfTheDay(Frame owner)
	{
		m_owner = owner;
		try {
			// A missing tips.txt yields a null stream, and the reader then throws. The catch turns
			// that into an empty tip list, so display() does nothing.
			InputStream in = TipOfTheDay.class.getResourceAsStream("/tips.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			// Blank lines are skipped, so tip numbers count only non-blank lines.
			while ((line = reader.readLine()) != null)
				if (line.trim().length() > 0)
					m_tips.addElement(line.trim());
			reader.close();
		} catch (Exception e) {
			Debug.out.println("TipOfTheDay: no tips: " + e);
		}
	}

	/** Shows a tip as soon as the window is visible, unless tips are turned off. */
	public void displayWhenVisible(final Window window)
	{
		if (m_globalState.getboolean("DisableTips"))
			return;
		window.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent event)
			{
				// The listener is removed first, so a tip appears only on the window's first
				// opening.
				window.removeWindowListener(this);
				display();
			}
		});
	}

	/** Shows the next tip. */
	public void display()
	{
		if (m_tips.size() == 0)
			return;
		if (m_dialog == null)
			createDialog();
		// The check box is the inverse of DisableTips and is refreshed on every showing.
		m_showCheckbox.setState(!m_globalState.getboolean("DisableTips"));
		showNextTip();
		FrameView.autoPosition(m_dialog);
		m_dialog.setVisible(true);
	}

	void showNextTip()
	{
		int n = m_globalState.getint("TipNumber");
		// A stored number outside the list starts over at the first tip. With 10 tips, a stored 10
		// shows tip 0 and stores 1.
		if (n < 0 || n >= m_tips.size())
			n = 0;
		m_tipText.setText((String) m_tips.elementAt(n));
		// This stores the number of the next tip, so the following showing continues from there.
		m_globalState.set("TipNumber", n + 1);
	}

	private void createDialog()
	{
		// The dialog is not modal, so display() returns at once.
		m_dialog = new Dialog(m_owner, "Tip of the Day", false);
		m_dialog.setLayout(new BorderLayout(10, 10));
		m_tipText = new TextArea("", 5, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
		m_tipText.setEditable(false);
		m_dialog.add("Center", m_tipText);
		Panel bottom = new Panel(new BorderLayout());
		m_showCheckbox = new Checkbox("Show tips at start-up");
		bottom.add("North", m_showCheckbox);
		m_nextButton = new Button("Next Tip");
		m_closeButton = new Button("Close");
		bottom.add("South", new ButtonPanel(m_nextButton, m_closeButton));
		m_dialog.add("South", bottom);

		SymAction lSymAction = new SymAction();
		m_nextButton.addActionListener(lSymAction);
		m_closeButton.addActionListener(lSymAction);
		m_dialog.addWindowListener(new SymWindow());
		m_dialog.pack();
	}

	void close()
	{
		// The check box is saved only on Close or when the window is closed; Next Tip does not
		// save it.
		m_globalState.set("DisableTips", !m_showCheckbox.getState());
		m_dialog.setVisible(false);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Any other source is the Close button.
			if (event.getSource() == m_nextButton)
				showNextTip();
			else
				close();
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			close();
		}
	}
}
