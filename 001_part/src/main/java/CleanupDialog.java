/*
 * Modal dialog that lists generated files whose names end in .vti, .vti.vtlast, .vtiref or
 * .vtilog, found in the run directories named by the RunWD properties, and deletes selected files
 * or all of them through the event database. Each show clears the list and rebuilds it via
 * populateList, which inserts full paths in sorted order and skips duplicates. Both delete
 * handlers walk an array of item strings and remove a name from the list only after the database
 * deletion succeeds. On a failure they ask whether to retry, skip or stop. When the list ends up
 * empty, both delete buttons are disabled.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.VTFile;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;

public
class CleanupDialog extends Dialog {
    /**
     * Set once in the constructor from ProgramModel; every directory check, listing and deletion
     * in this dialog goes through it.
     */
    private EventDB m_eventDB;

    // CONSTRUCTOR
    public
    CleanupDialog(Frame parentFrame) {
	// Modal, so show blocks the caller until the dialog is hidden by Dismiss or by closing the
	// window.
	super(parentFrame, true);
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(437, 213);

	fileList = new List(4);
	fileList.setMultipleMode(true);
	fileList.setBounds(10, 10, 313, 193);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridheight = 2;
	// The list's weight of 5 against the button panel's 1 gives the list five sixths of any extra
	// width; e.g. 60 spare pixels split 50 to 10.
	gbc.weightx = 5;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(10,10,10,0);
	gbc.ipadx = 53;
	// The large vertical padding raises the list's preferred height well above the four rows it
	// was created with.
	gbc.ipady = 335;
	((GridBagLayout) this.getLayout()).setConstraints(fileList, gbc);
	add(fileList);



	//{{INIT_CONTROLS
	buttonPanel = new Panel();
	// Five equal rows with 15-pixel gaps; GridLayout gives a cell to every child, including the
	// hidden one added below.
	buttonPanel.setLayout(new GridLayout(5, 1, 0, 15));
	buttonPanel.setBounds(333, 10, 93, 193);

	GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
	gbc_buttonPanel.gridx = 1;
	gbc_buttonPanel.gridy = 0;
	gbc_buttonPanel.weightx = 1.0;
	gbc_buttonPanel.weighty = 1.0;
	gbc_buttonPanel.fill = GridBagConstraints.BOTH;
	gbc_buttonPanel.insets = new Insets(10, 10, 10, 10);
	((GridBagLayout) this.getLayout()).setConstraints(buttonPanel, gbc_buttonPanel);
	add(buttonPanel);

	dismissButton = new Button();
	dismissButton.setLabel("Dismiss");
	dismissButton.setBounds(0, 0, 93, 26);
	buttonPanel.add(dismissButton);
	deleteButton = new Button();
	deleteButton.setLabel("Delete");
	deleteButton.setBounds(0, 41, 93, 26);
	buttonPanel.add(deleteButton);
	deleteAllButton = new Button();
	deleteAllButton.setLabel("Delete All");
	deleteAllButton.setBounds(0, 82, 93, 26);
	buttonPanel.add(deleteAllButton);

	// invisible placeholder that keeps the grid spacing
	fakebutton1 = new Button();
	fakebutton1.setLabel("fake");
	fakebutton1.setVisible(false);
	fakebutton1.setBounds(0, 123, 93, 26);
	buttonPanel.add(fakebutton1);

	helpButton = new Button();
	helpButton.setLabel("Help");
	helpButton.setBounds(0, 164, 93, 26);
	buttonPanel.add(helpButton);
	//}}
        
	String remoteMachine = ProgramModel.getInstance().getRemoteHost();
	// The title names the remote host only when ProgramModel reports one.
	if (remoteMachine!=null) {
	    setTitle("Cleanup Generated Files  -- Remote Host: " + remoteMachine);
	} else {
	    setTitle("Cleanup Generated Files");
	}

	ProgramModel.getInstance();
	m_eventDB = ProgramModel.getEventDB();

	//{{REGISTER_LISTENERS
	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	dismissButton.addActionListener(lSymAction);
	deleteButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);
	deleteAllButton.addActionListener(lSymAction);
	//}}
    } //CleanupDialog ctor


    /**
     * Runs once the native peer exists, which is when insets become known; the size recorded
     * before the call is treated as the client area and grown by the insets.
     */
    public 
    void addNotify() {
	// Record the size of the window prior to calling parents addNotify.
	Dimension d = getSize();
	    
	super.addNotify();

	// addNotify can run again if the peer is destroyed and recreated; the flag keeps the growth
	// and shifting below from being applied twice.
	if ( fComponentsAdjusted )
	    return;
	
	// Adjust components according to the insets
	setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);

	// Each top-level child is moved right and down by the insets, so the bounds set in the
	// constructor sit inside the window decorations.
	Component components[] = getComponents();
	
	for ( int i = 0; i < components.length; i++ ) {
	    Point p = components[i].getLocation();
	    p.translate(getInsets().left, getInsets().top);
	    components[i].setLocation(p);
	}

	
	fComponentsAdjusted = true;
    } //addNotify
    //{{DECLARE_CONTROLS
    boolean fComponentsAdjusted = false;
    
    List fileList;
    Panel buttonPanel;
    Button dismissButton;
    Button deleteButton;
    Button deleteAllButton;
    Button fakebutton1;
    Button helpButton;


    //}}

    public void 
    show() {
	// The list is cleared and rebuilt on every show, so files created or deleted since the last
	// show are reflected.
	FrameView.autoPosition(this);
	fileList.removeAll();
	populateList();

	super.show(); // call to parent class
    } //CleanupDialog.show

    /** handles *all* events of components added to this window.
    */
    class SymAction implements java.awt.event.ActionListener {
	public
	void actionPerformed(java.awt.event.ActionEvent event) {
	    // One listener serves all four buttons; the identity of the source picks the handler.
	    Object object = event.getSource();
	    if (object == dismissButton)
		dismissButton_ActionPerformed();
	    else if (object == deleteButton)
		deleteButton_ActionPerformed(event);
	    else if (object == helpButton)  {
		VTHelp.getInstance().display(49L);
	    } else if (object == deleteAllButton)
		deleteAllButton_ActionPerformed(event);
	}
    } //SymAction

    /**
     * Static, so it reaches the dialog only through the owner passed to its constructor.
     */
    static
    class SymWindow extends java.awt.event.WindowAdapter  {
	private
	CleanupDialog owner;
	
	public void
	windowClosing(java.awt.event.WindowEvent event) {
	    Object object = event.getSource();
	    if (object == owner)
		owner.dismissButton_ActionPerformed();
	} //windowClosing

	SymWindow(CleanupDialog adaptee) {
	    owner = adaptee;
	} //SymWindow ctor
    } //SymWindow



    void
    deleteButton_ActionPerformed(java.awt.event.ActionEvent event) {
	// The item strings are full paths, used both for the deletion and for removing the entry from
	// the list by name.
	String[] selectedFileFullnames = fileList.getSelectedItems();

	boolean pushButtonAgain = true;
	// pushButtonAgain turns false only on the third choice, which ends the loop before the next
	// file.
	for (int iSelFile=0; 
	     iSelFile<selectedFileFullnames.length && pushButtonAgain; 
	     iSelFile++) {
	    try {
		m_eventDB.deleteFile(selectedFileFullnames[iSelFile]);
		// Removal follows a successful delete only, so a file that failed stays listed.
		fileList.remove(selectedFileFullnames[iSelFile]);
	    } catch (VTException vte) {
		// On the last file there is no next file to skip to, so the middle choice is null.
		String[] choices = {"Try Again", 
				    (iSelFile==selectedFileFullnames.length-1) ?
				    null :
				    "Skip this file",
				    "Cancel Delete"};
		int response = 
		    Util.showQuestionDialog(this,
					    "Couldn't Delete", 
					    null,
					    
					    new String[] {
						"Visual Threads was unable to delete ", 
						selectedFileFullnames[iSelFile],
						"reason:  " + vte.getMessage()
					    },
					    choices, 
					    0, -1);
		// Cases follow the positions in choices; e.g. a failure on index 2 of 5 answered with 0
		// sets the index back to 1, and the loop increment returns it to 2 for a retry.
		switch (response) {
		case 0:
		    // try again: don't increment selectedfile counter
		    iSelFile--; 
		    break;
		case 1:
		    // skip this file and continue with the next one
		    break;
		case 2:
		    // don't continue with next selected file.
		    pushButtonAgain = false;

		    break;

		default:
		    Debug.out.println("unhandled choice " + response);
		}

	    }
		    
	}
	    
	// The buttons go off once nothing remains and come back only when populateList finds files on
	// a later show.
	if (fileList.getItemCount() == 0) {
	    deleteButton.setEnabled(false);
	    deleteAllButton.setEnabled(false);
	}
    } //deleteButton_ActionPerformed


    // like deleteButton_ActionPerformed,
    // but uses the entire list instead of the selection.
    void
    deleteAllButton_ActionPerformed(java.awt.event.ActionEvent event) {

	// A snapshot of all item strings; the loop removes from the list, not from this array, so its
	// indices stay stable while files are deleted.
	String[] allFiles = fileList.getItems();

	boolean pushButtonAgain = true;
	for (int iFile=0; 
	     iFile<allFiles.length && pushButtonAgain; 
	     iFile++) { //for
	    try {
		m_eventDB.deleteFile(allFiles[iFile]);
		fileList.remove(allFiles[iFile]);
	    } catch (VTException vte) {
		// Same three-way recovery as in the selected-file delete; the final file gets no skip
		// option.
		String[] choices = {"Try Again", 
				    (iFile==allFiles.length-1) ?
				    null :
				    "Skip this file",
				    "Cancel Delete All"};
		int response = 
		    Util.showQuestionDialog(this,
					    "Couldn't Delete", 
					    null,
					    
					    new String[] {
						"Visual Threads was unable to delete ", 
						allFiles[iFile],
						"reason:  " + vte.getMessage()
					    },
					    choices, 
					    0, 	-1);
		switch (response) {
		case 0:
		    // try again: don't increment selectedfile counter
		    iFile--; 
		    break;
		case 1:
		    // skip this errant file, and continue to
		    // next file to delete.
		    break;
		case 2:
		    // don't continue with next selected file.
		    pushButtonAgain = false;

		    break;

		default:
		    Debug.out.println("unhandled choice " + response);
		}

	    } //catch
		    
	} //for

	if (fileList.getItemCount() == 0) {
	    deleteButton.setEnabled(false);
	    deleteAllButton.setEnabled(false);
	}
    } //deleteAllButton_ActionPerformed





    void
    dismissButton_ActionPerformed() {
        // Only hides; the dialog and its event database reference stay for the next show.
        setVisible(false);		// hide the Dialog

    } //dismissButton_ActionPerformed
    private void
    populateList() {
	PropertyMgr pm = GlobalState.getInstance();
        

	// Starting at -1 checks the unsuffixed RunWD first, then RunWD_0, RunWD_1 and so on; e.g. with
	// RunWD and RunWD_0 set but RunWD_1 unset, two directories are scanned, and a gap ends the
	// scan.
	for (int iRunWD=-1; true; iRunWD++) { // BREAK OUT when runWDi exhausted
	    String propertyNameRunWDi = "RunWD";
	    if (iRunWD>=0) {
		propertyNameRunWDi += "_" + iRunWD;
	    }

	    String runWD = pm.getString(propertyNameRunWDi);

	    if (runWD==null) {
		break;
	    }

	    // A directory that does not exist is skipped, and a listing error moves on to the next
	    // property.
	    if (Util.directoryExists(m_eventDB, runWD)) {
		
		VTFile[] dirList;
		try {
		    dirList = m_eventDB.getDirList(runWD, "*.vti*");
		    
		} catch (VTException vge) {
		    continue;
		}
		for (int iFile=0; iFile<dirList.length; iFile++) {
		    // The wildcard also matches other names containing .vti; only these four endings are
		    // listed, e.g. run.vti is kept but run.vtix is not.
		    if (dirList[iFile].m_name.endsWith(".vti")        ||
			dirList[iFile].m_name.endsWith(".vti.vtlast") ||
			dirList[iFile].m_name.endsWith(".vtiref")     ||
			dirList[iFile].m_name.endsWith(".vtilog")) {
			insertToSortedList(runWD + "/" + dirList[iFile].m_name);
		    }
		} //for iFile
	    }
	} //for iRunWD

	// An empty result gets a placeholder entry and both delete buttons are disabled.
	if (fileList.getItemCount()==0) {
	    fileList.add("No generated files");
	    deleteButton.setEnabled(false);
	    deleteAllButton.setEnabled(false);
	} else {
	    deleteButton.setEnabled(true);
	    deleteAllButton.setEnabled(true);
	}
    } //populateList

    /**
     * Linear insertion keeps items in String.compareTo order: a new path goes before the first
     * larger item, an equal one is dropped, and a path larger than all others is appended.
     */
    private void
    insertToSortedList(String item) {
	// insert item into sorted list
	for (int iFile=0; iFile<fileList.getItemCount(); iFile++) {
	    String listItemFullName = fileList.getItem(iFile);
	    int comparison = listItemFullName.compareTo(item);
	    if (comparison==0) {
		return;
	    } else if (comparison > 0) {
		fileList.addItem(item, iFile);
		return;
	    }
	}

	// Index -1 tells the AWT list to append at the end.
	fileList.addItem(item, -1);
    } //insertToSortedList
} //class CleanupDialog
