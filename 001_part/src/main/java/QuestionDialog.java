import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * A modal question: an icon, any number of lines of text and one button per
 * answer. getAnswer() gives the index of the pressed button, or -1 when the
 * window was closed (or hidden by the program) without an answer.
 */
public class QuestionDialog extends Dialog {
	private Component m_parent;
	private Button[] m_buttons;
	private Button m_helpButton;
	private long m_helpId;
	private int m_answer = -1;
	private int m_defaultButton;

	/**
	 * @param icon null: the default question icon
	 * @param buttons button labels; a null entry is left out but keeps its index
	 * @param defaultButton index of the button that has the focus
	 * @param helpId -1: no Help button
	 */
	public QuestionDialog(Component parent, String title, Image icon, String[] lines,
			String[] buttons, int defaultButton, long helpId) {
		// Modal, and owned by the frame that holds parent.
		super(Util.getParentFrame(parent), title, true);
		m_parent = parent;
		m_helpId = helpId;
		if (icon == null)
			icon = Util.getImage(29);
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		setFont(Util.getDefaultFont());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		if (icon != null) {
			JCLabel imageLabel = new JCLabel();
			imageLabel.setLabel(icon);
			gbc.gridx = 0; gbc.gridy = 0;
			// The icon spans every text line, and still takes one row when there are no lines.
			gbc.gridheight = Math.max(1, lines.length);
			gbc.insets = new Insets(10, 10, 5, 0);
			gridBagLayout.setConstraints(imageLabel, gbc);
			add(imageLabel);
		}
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 10, 0, 10);
		gbc.gridx = 1;
		for (int i = 0; i < lines.length; i++) {
			Label label = new Label(lines[i]);
			gbc.gridy = i;
			gridBagLayout.setConstraints(label, gbc);
			add(label);
		}
		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		// The button row goes below the last text line and spans every column.
		gbc.gridx = 0; gbc.gridy = lines.length;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 10, 5, 10);
		gridBagLayout.setConstraints(buttonPanel, gbc);
		add(buttonPanel);

		SymAction lSymAction = new SymAction();
		m_buttons = new Button[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				m_buttons[i] = new Button(buttons[i]);
				m_buttons[i].addActionListener(lSymAction);
				buttonPanel.add(m_buttons[i]);
			}
		}
		// Always created and listened to, but shown only when helpId is not -1.
		m_helpButton = new Button("Help");
		m_helpButton.addActionListener(lSymAction);
		if (helpId != -1)
			buttonPanel.add(m_helpButton);
		m_defaultButton = defaultButton;
		addWindowListener(new SymWindow());
		pack();
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == m_helpButton) {
				VTHelp.getInstance().display(m_helpId);
				return;
			}
			for (int i = 0; i < m_buttons.length; i++) {
				if (object == m_buttons[i]) {
					// Index into the labels passed in, so a null entry still shifts the answers of
					// later buttons.
					m_answer = i;
					// Hiding ends the modal show, so the caller's setVisible(true) returns.
					QuestionDialog.super.setVisible(false);
				}
			}
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowOpened(WindowEvent event) {
			// An out-of-range index or a null entry leaves the focus where it is.
			if (m_defaultButton >= 0 && m_defaultButton < m_buttons.length
					&& m_buttons[m_defaultButton] != null)
				m_buttons[m_defaultButton].requestFocus();
		}

		public void windowClosing(WindowEvent event) {
			// Closing leaves m_answer at -1.
			QuestionDialog.super.setVisible(false);
		}
	}

	/**
	 * Showing clears the previous answer; it returns when the user answered
	 * or the dialog was hidden.
	 */
	public void setVisible(boolean b) {
		if (b) {
			// Cleared on every show because the dialog can be shown again.
			m_answer = -1;
			FrameView.autoPosition(this, m_parent);
		}
		super.setVisible(b);
	}

	/**
	 * @return index of the pressed button, -1 when none was pressed
	 */
	public int getAnswer() {
		return m_answer;
	}
}
