import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileReader;
import java.io.IOException;

/**
 * GPAHelp is the help client used on VMS or when the HELPFILE property names
 * a help file: it shows the text of that file in a window and, for a context
 * id, moves to the first place that names the id's topic (VTHelpDefs).
 */
public class GPAHelp {
	private Frame m_owner;
	private String m_helpFile;
	private Frame m_frame;
	private TextArea m_text;

	public GPAHelp(Frame owner, String helpFilePath) {
		m_owner = owner;
		m_helpFile = helpFilePath;
	}

	public void helpOn(long contextId) {
		// The file is read only on the first call after construction or helpQuit; later calls
		// reuse the window and its text.
		if (m_frame == null) {
			StringBuffer sb = new StringBuffer();
			try {
				FileReader in = new FileReader(m_helpFile);
				char[] buf = new char[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					sb.append(buf, 0, n);
				}
				in.close();
			} catch (IOException e) {
				MessageHandler.getInstance().handleMessage(m_owner, new Message(0, "NoHelp"), e);
				return;
			}
			m_frame = new Frame("Help: " + m_helpFile);
			m_text = new TextArea(sb.toString(), 30, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
			m_text.setEditable(false);
			m_frame.add(m_text, BorderLayout.CENTER);
			m_frame.pack();
			m_frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					// Hidden, not disposed, so the text stays loaded for the next call.
					m_frame.setVisible(false);
				}
			});
		}
		String name = VTHelpDefs.GetName(contextId);
		// The first occurrence of the topic name is used. Without a name or a match, the window
		// opens with nothing selected.
		int pos = (name == null) ? -1 : m_text.getText().indexOf(name);
		if (pos >= 0) {
			m_text.select(pos, pos + name.length());
		}
		m_frame.setVisible(true);
		m_frame.toFront();
	}

	public void helpQuit() {
		if (m_frame != null) {
			m_frame.dispose();
			m_frame = null;
		}
	}
}
