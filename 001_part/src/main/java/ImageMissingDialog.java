/*
 * Tells the user that an image cannot be found, in a dialog laid out on one shared
 * GridBagConstraints. The icon sits in column 0, the name and info lines and the checkbox in
 * column 1, and the OK panel spans row 3. setImageName fills in the name, sizes the dialog and
 * places it. OK and the window's close box both end in close().
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * Tells the user that an image (program or instrumented image) named by the
 * analysis cannot be found, so its symbols are missing. The user can ask not
 * to be told again about missing program images.
 */
public class ImageMissingDialog extends Dialog {
	Label m_nameLabel = new Label();
	Checkbox m_dontAsk = new Checkbox("Don't tell me about missing images again.");
	Button m_okButton = new Button("OK");

	public ImageMissingDialog(Frame parent, boolean modal) {
		super(parent, "Image Not Found", modal);
		setFont(Util.getDefaultFont());
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(10, 10, 0, 10);
		JCLabel icon = new JCLabel();
		icon.setLabel(Util.getImage(8));
		// The icon spans rows 0 and 1, so the name label and the info line sit beside it.
		gbc.gridheight = 2;
		gridBagLayout.setConstraints(icon, gbc);
		add(icon);
		// gbc is reused for every component, so each setting carries over until changed; the
		// height goes back to one row here.
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridBagLayout.setConstraints(m_nameLabel, gbc);
		add(m_nameLabel);
		Label info = new Label("Symbol information for it cannot be shown.");
		gbc.gridy = 1;
		gridBagLayout.setConstraints(info, gbc);
		add(info);
		gbc.gridy = 2;
		gridBagLayout.setConstraints(m_dontAsk, gbc);
		add(m_dontAsk);
		Panel buttonPanel = new Panel(new FlowLayout());
		buttonPanel.add(m_okButton);
		// The button row starts again at column 0 and spans to the end of the row, with a bottom
		// inset as well.
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(10, 10, 10, 10);
		gridBagLayout.setConstraints(buttonPanel, gbc);
		add(buttonPanel);
		m_okButton.addActionListener(new SymAction());
		addWindowListener(new SymWindow());
	}

	public void setImageName(String name) {
		m_nameLabel.setText("The image " + name + " cannot be found.");
		// pack() follows the new text because the label's width depends on the name. It runs
		// before autoPosition so that the dialog is centred at its final size.
		pack();
		FrameView.autoPosition(this);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			close();
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			close();
		}
	}

	void close() {
		// The checkbox is read only here, so OK and closing the window both honour it.
		if (m_dontAsk.getState())
			ControlPanel.getInstance().resetAskAboutImages();
		dispose();
	}
}
