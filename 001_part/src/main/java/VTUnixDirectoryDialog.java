/*
 * Chooses a path on the analysis engine's host by listing directories through the engine rather
 * than the local file system. displayDialog resolves and normalizes the starting path, fills the
 * lists through changeDirectory, then shows the dialog and returns m_result once setVisible
 * returns. The listeners send list, field and button actions either to changeDirectory, which
 * refills both lists, or to choose, which either enters a directory or records the result and
 * hides the dialog. m_currentDir holds the listed directory and is the base for every relative
 * name the lists and fields produce.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.VTFile;

/**
 * A modal chooser of a file or directory on the analysis engine's host,
 * which may be another machine: it lists directories through the engine
 * (EventDB.getDirList), not through this machine's file system. In mode
 * DIRS_ONLY it chooses a directory; in FILES_AND_DIRS a file, whose list is
 * filtered by a wildcard pattern and, if asked, to executables.
 */
public class VTUnixDirectoryDialog extends Dialog {
	public static final int DIRS_ONLY = 0;
	public static final int FILES_AND_DIRS = 1;
	/**
	 * Also used by Util.fileExists to split paths, and by normalizeDirectory as its only
	 * delimiter.
	 */
	public static final String FILESEP = "/";

	private int m_mode;
	private boolean m_onlyExecutables = false;
	/**
	 * Replaced only after both engine listings in changeDirectory succeed, so a failed listing
	 * leaves the previous directory shown.
	 */
	private String m_currentDir = FILESEP;
	private String m_directory = null;
	/**
	 * Set only by choose; displayDialog clears it before showing, so Cancel or closing the window
	 * returns null.
	 */
	private String m_result = null;

	TextField m_filterText = new TextField(30);
	TextField m_dirText = new TextField(30);
	List m_dirList = new List(12);
	List m_fileList = new List(12);
	TextField m_selectionText = new TextField(30);
	Button m_okButton = new Button("OK");
	Button m_filterButton = new Button("Filter");
	Button m_cancelButton = new Button("Cancel");

	public VTUnixDirectoryDialog(String title, Frame owner, boolean modal, int mode) {
		super(owner, title, modal);
		m_mode = mode;
		setFont(Util.getDefaultFont());
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 8, 0, 8);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		int row = 0;
		// The Filter row exists only in FILES_AND_DIRS, so every later row index shifts down by
		// one in that mode.
		if (mode == FILES_AND_DIRS)
			addRow(gridBagLayout, gbc, row++, "Filter", m_filterText);
		addRow(gridBagLayout, gbc, row++, "Directory", m_dirText);

		gbc.gridy = row++;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		addAt(gridBagLayout, gbc, 0, new Label("Directories"));
		if (mode == FILES_AND_DIRS)
			addAt(gridBagLayout, gbc, 1, new Label("Files"));
		gbc.gridy = row++;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		addAt(gridBagLayout, gbc, 0, m_dirList);
		if (mode == FILES_AND_DIRS)
			addAt(gridBagLayout, gbc, 1, m_fileList);
		// The constraints object is shared by all rows, so the stretch set for the lists must be
		// undone before the Selection row.
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		addRow(gridBagLayout, gbc, row++, "Selection", m_selectionText);

		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		buttonPanel.add(m_okButton);
		buttonPanel.add(m_filterButton);
		buttonPanel.add(m_cancelButton);
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(8, 8, 8, 8);
		gridBagLayout.setConstraints(buttonPanel, gbc);
		add(buttonPanel);

		SymAction lSymAction = new SymAction();
		m_filterText.addActionListener(lSymAction);
		m_dirText.addActionListener(lSymAction);
		m_dirList.addActionListener(lSymAction);
		m_fileList.addActionListener(lSymAction);
		m_selectionText.addActionListener(lSymAction);
		m_okButton.addActionListener(lSymAction);
		m_filterButton.addActionListener(lSymAction);
		m_cancelButton.addActionListener(lSymAction);
		SymItem lSymItem = new SymItem();
		m_dirList.addItemListener(lSymItem);
		m_fileList.addItemListener(lSymItem);
		addWindowListener(new SymWindow());
		setSize(520, 420);
	}

	/** a label and a field spanning the row */
	private void addRow(GridBagLayout layout, GridBagConstraints gbc, int row, String label, TextField field) {
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		Panel p = new Panel(new java.awt.BorderLayout(5, 0));
		p.add("West", new Label(label));
		p.add("Center", field);
		layout.setConstraints(p, gbc);
		add(p);
	}

	private void addAt(GridBagLayout layout, GridBagConstraints gbc, int x, java.awt.Component c) {
		gbc.gridx = x;
		layout.setConstraints(c, gbc);
		add(c);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			// A directory-list action joins the current directory and the entry, and
			// changeDirectory normalizes the result, so "/usr" + "/" + ".." becomes "/". Any
			// source not tested here (the file list, the Selection field or OK) ends in choose.
			if (object == m_dirList)
				changeDirectory(m_currentDir + FILESEP + m_dirList.getSelectedItem());
			else if (object == m_dirText)
				changeDirectory(m_dirText.getText().trim());
			else if (object == m_filterText || object == m_filterButton)
				changeDirectory(m_currentDir);
			else if (object == m_cancelButton)
				setVisible(false);
			else
				choose();
		}
	}

	class SymItem implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			// Single clicks only fill the Selection field; in FILES_AND_DIRS a directory is not a
			// valid result, so its selection is ignored.
			if (event.getSource() == m_fileList)
				m_selectionText.setText(m_currentDir + FILESEP + m_fileList.getSelectedItem());
			else if (m_mode == DIRS_ONLY)
				m_selectionText.setText(normalizeDirectory(m_currentDir + FILESEP + m_dirList.getSelectedItem()));
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			setVisible(false);
		}
	}

	public void setOnlyExecutables(boolean b) {
		m_onlyExecutables = b;
	}

	/**
	 * @return the directory of the last path chosen
	 */
	public String getDirectory() {
		return m_directory;
	}

	public String displayDialog(String title, String initialPath, String filter) {
		setTitle(title);
		return displayDialog(initialPath, filter);
	}

	/**
	 * Shows the dialog at initialPath (a directory, or a file whose directory
	 * is shown) and waits for the choice.
	 * @param filter wildcard pattern of the files listed
	 * @return the chosen path, null when cancelled
	 */
	public String displayDialog(String initialPath, String filter) {
		EventDB db = ProgramModel.getEventDB();
		// A relative start path is taken from the engine's working directory, e.g. "src" with
		// working directory "/work" becomes "/work/src".
		String path = initialPath == null ? "" : initialPath.trim();
		if (!path.startsWith(FILESEP))
			path = db.getWorkingDirectory() + FILESEP + path;
		path = normalizeDirectory(path);
		m_filterText.setText(filter);
		String selection = path;
		// If the path is not a directory, its parent is listed and the path itself stays
		// preselected; Math.max(1, ...) keeps "/" when the only separator is at index 0, as in
		// "/prog".
		if (!Util.directoryExists(db, path)) {
			path = path.substring(0, Math.max(1, path.lastIndexOf(FILESEP)));
			if (!Util.directoryExists(db, path))
				path = selection = db.getWorkingDirectory();
		} else if (m_mode == FILES_AND_DIRS)
			selection = "";
		changeDirectory(path);
		m_selectionText.setText(selection);
		m_result = null;
		setVisible(true);
		return m_result;
	}

	/**
	 * Lists the directory: its subdirectories and the files that match the
	 * filter.
	 */
	void changeDirectory(String dir) {
		EventDB db = ProgramModel.getEventDB();
		dir = normalizeDirectory(dir);
		String[] names, files;
		try {
			// One listing with "*" supplies the directories; a second with the filter pattern
			// supplies the files. On failure the error is reported and the lists are left
			// untouched.
			names = names(db.getDirList(dir, "*"));
			files = m_mode == FILES_AND_DIRS ? names(db.getDirList(dir, m_filterText.getText().trim())) : new String[0];
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(1, "UnknownD", dir), e);
			return;
		}
		m_currentDir = dir;
		m_dirText.setText(dir);
		m_dirList.removeAll();
		m_fileList.removeAll();
		// ".." is offered everywhere but the root, where normalizeDirectory would map it back to
		// the root.
		if (!dir.equals(FILESEP))
			m_dirList.add("..");
		Vector dirs = new Vector();
		for (int i = 0; i < names.length; i++) {
			// Each name costs another engine listing to decide whether it is a directory.
			if (!names[i].equals(".") && !names[i].equals("..")
					&& Util.directoryExists(db, path(dir, names[i]))) {
				dirs.addElement(names[i]);
				m_dirList.add(names[i]);
			}
		}
		// The executable test uses this machine's file system, so it applies only when the engine
		// runs locally; remotely, every name that matches the filter is listed.
		boolean local = !ProgramModel.getInstance().runningRemotely();
		for (int i = 0; i < files.length; i++) {
			// Names already listed as directories are not repeated in the file list.
			if (!dirs.contains(files[i])
					&& !(m_onlyExecutables && local && !new File(path(dir, files[i])).canExecute()))
				m_fileList.add(files[i]);
		}
	}

	private static String path(String dir, String name) {
		// Avoids a doubled separator at the root: "/" and "x" give "/x", not "//x".
		return dir.equals(FILESEP) ? FILESEP + name : dir + FILESEP + name;
	}

	private static String[] names(VTFile[] files) {
		// A null listing gives an empty, sorted array rather than failing.
		String[] names = new String[files == null ? 0 : files.length];
		for (int i = 0; i < names.length; i++)
			names[i] = files[i].m_name;
		Arrays.sort(names);
		return names;
	}

	/**
	 * Takes the selection: enters a directory when a file is wanted, else
	 * checks it and ends the dialog with it.
	 */
	void choose() {
		EventDB db = ProgramModel.getEventDB();
		String sel = m_selectionText.getText().trim();
		// An empty selection means the current directory, and a relative one is resolved against
		// it.
		if (sel.length() == 0)
			sel = m_currentDir;
		if (!sel.startsWith(FILESEP))
			sel = path(m_currentDir, sel);
		sel = normalizeDirectory(sel);
		boolean isDir = Util.directoryExists(db, sel);
		// In file mode a chosen directory is entered instead of ending the dialog.
		if (m_mode == FILES_AND_DIRS && isDir) {
			changeDirectory(sel);
			m_selectionText.setText("");
			return;
		}
		if (m_mode == DIRS_ONLY && !isDir) {
			MessageHandler.getInstance().handleMessage(this, new Message(1, "UnknownD", sel));
			return;
		}
		// With only executables wanted, the path must also exist on the engine's host.
		if (m_onlyExecutables && !Util.fileExists(db, sel)) {
			MessageHandler.getInstance().handleMessage(this, new Message(1, "FileNotFound", sel));
			return;
		}
		m_result = sel;
		// The chosen directory itself, or the file's parent: "/work/a.out" gives "/work" and
		// "/a.out" gives "/".
		m_directory = isDir ? sel : sel.substring(0, Math.max(1, sel.lastIndexOf(FILESEP)));
		setVisible(false);
	}

	/**
	 * @return path without "." and ".." components, doubled or trailing
	 * separators
	 */
	public static String normalizeDirectory(String path) {
		Vector parts = new Vector();
		StringTokenizer st = new StringTokenizer(path, FILESEP);
		while (st.hasMoreTokens()) {
			String part = st.nextToken();
			// ".." removes the previous part unless there is none or that part is itself "..";
			// then a relative path keeps it and an absolute one drops it. So "a/../../b" gives
			// "../b" and "/../x" gives "/x".
			if (part.equals("..")) {
				// ".." above the root stays the root
				if (parts.size() > 0 && !parts.lastElement().equals(".."))
					parts.removeElementAt(parts.size() - 1);
				else if (!path.startsWith(FILESEP))
					parts.addElement(part);
			} else if (!part.equals("."))
				parts.addElement(part);
		}
		StringBuffer sb = new StringBuffer(path.startsWith(FILESEP) ? FILESEP : "");
		for (int i = 0; i < parts.size(); i++)
			sb.append(i > 0 ? FILESEP : "").append(parts.elementAt(i));
		// A relative path that reduces to nothing becomes "."; an absolute one is at least "/".
		return sb.length() == 0 ? "." : sb.toString();
	}
}
