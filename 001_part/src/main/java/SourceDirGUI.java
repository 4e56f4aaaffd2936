/*
 * Dialog for editing the ordered list of source directories held by a SourceDirList. The
 * constructor copies the current directories into an AWT List; Add, Enter in the combo box, Remove
 * and the up and down arrows then edit only that on-screen copy. Dismiss, and closing the window,
 * which goes to the same handler, write the list back into SourceDirList in displayed order and
 * persist it with writeProperties. m_lastSetTo records the text last placed in the entry field by
 * the dialog or a completed add, so Dismiss can tell whether the user typed a directory that was
 * never added and offer to add it.
 */
import com.dec.vt.lib.EventDB;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.util.Enumeration;

/**
 * Creates a dialog with the source directory list and a text field
 * for entering directories.
 */
public class SourceDirGUI extends java.awt.Dialog implements java.awt.event.ItemListener{
    SourceDirList m_sourceDirList;
    EventDB m_eventDB;
    /**
     * Reset to "" each time the dialog is shown; dismiss trims and compares it, so the dialog is
     * expected to be shown through setVisible(true) before it is dismissed.
     */
    String m_lastSetTo;

    public SourceDirGUI (SourceDirList sourceDirList, Frame parent, boolean modal)
    {
        super(parent, modal);
        // Each component gets fixed bounds and then GridBagConstraints; once the GridBagLayout
        // lays the dialog out, the constraints decide placement and the bounds are only starting
        // values.
        setLayout(new GridBagLayout());
        // The overridden setVisible only touches dirList and textField when showing, so calling it
        // with false here, before they exist, does nothing beyond the normal hide.
        setVisible(false);
        setSize(356,289);
        
        dotsButton = new java.awt.Button();
        dotsButton.setLabel("...");
        dotsButton.setBounds(237,10,23,28);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10,3,0,0);
        gbc.ipady = 5;
        ((GridBagLayout) getLayout()).setConstraints(dotsButton,gbc);
        add(dotsButton);

        addButton = new java.awt.Button();
        addButton.setLabel("Add");
        addButton.setBounds(271,10,75,30);
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        // The text buttons sit in column 3, spanning three columns, to the right of the entry
        // field, the "..." button and the list, which use columns 0 and 1.
        gbc.gridwidth = 3;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10,11,0,10);
        gbc.ipadx = 40;
        gbc.ipady = 7;
        ((GridBagLayout) getLayout()).setConstraints(addButton,gbc);
        add(addButton);
        
        dismissButton = new java.awt.Button();
        dismissButton.setLabel("Dismiss");
        dismissButton.setBounds(271,249,75,30);
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,11,10,10);
        gbc.ipadx = 14;
        gbc.ipady = 7;
        ((GridBagLayout) getLayout()).setConstraints(dismissButton,gbc);
        add(dismissButton);

        helpButton = new java.awt.Button();
        helpButton.setLabel("Help");
        helpButton.setBounds(271,115,75,30);
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(35,11,10,10);
        gbc.ipadx = 35;
        gbc.ipady = 7;
        ((GridBagLayout) getLayout()).setConstraints(helpButton,gbc);
        add(helpButton);

        removeButton = new java.awt.Button();
        removeButton.setLabel("Remove");
        removeButton.setBounds(271,50,75,30);
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10,11,0,10);
        gbc.ipadx = 15;
        gbc.ipady = 7;
        ((GridBagLayout) getLayout()).setConstraints(removeButton,gbc);
        add(removeButton);

        dirList = new List (4);
        dirList.setBounds(10,48,250,231);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 5;
        // Only the list and the entry field carry weight, so extra space from resizing goes to
        // them while the buttons keep their size.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10,10,10,0);
        ((GridBagLayout) getLayout()).setConstraints(dirList,gbc);
        add(dirList);
        setTitle("Source Directories");

        textField = new VTComboBox();
        textField.setBounds(10,12,224,23);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10,10,0,0);
        ((GridBagLayout) getLayout()).setConstraints(textField,gbc);
        add(textField);

        upButton = new VTImageButton();
        upButton.setBounds(271,110,23,26);
        Util.initImageButton(upButton, 18, "Move up in list");
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        // Up and down share row 3 in columns 3 and 4, so they appear side by side below Remove.
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(30,11,0,0);
        gbc.ipadx = 9;
        gbc.ipady = 3;
        ((GridBagLayout) getLayout()).setConstraints(upButton,gbc);
        add(upButton);

        downButton = new VTImageButton();
        downButton.setBounds(316,110,23,26);
        Util.initImageButton(downButton, 19, "Move down in list");
        gbc = new GridBagConstraints();
        gbc.gridx = 4;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(30,15,0,0);
        gbc.ipadx = 9;
        gbc.ipady = 3;
        ((GridBagLayout) getLayout()).setConstraints(downButton,gbc);
        add(downButton);

        // Remove and the arrows start disabled because nothing is selected yet; enableButtons
        // turns them on when an item is selected or added.
        removeButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);

        SymAction lSymAction = new SymAction();
        dotsButton.addActionListener(lSymAction);
        addButton.addActionListener(lSymAction);
        upButton.addActionListener(lSymAction);
        downButton.addActionListener(lSymAction);
        removeButton.addActionListener(lSymAction);
        helpButton.addActionListener(lSymAction);
        dismissButton.addActionListener(lSymAction);
        textField.addActionListener(lSymAction);
        dirList.addItemListener(this);
        ProgramModel.getInstance();
        m_eventDB = ProgramModel.getEventDB();
        m_sourceDirList = sourceDirList;
        getFont();
        dirList.setFont(Util.getTextFont());
        textField.setFont(Util.getTextFont());
        // The directories are copied in SourceDirList order; from here until dismiss the List is
        // the working copy and SourceDirList is not touched.
        Enumeration<String> dirs = m_sourceDirList.getDirList();
        while(dirs.hasMoreElements())
        {
            String dir = dirs.nextElement();
            dirList.addItem(dir);
        }
    }  
    
    public void setVisible(boolean onOff)
    {
        // Showing starts from a clean state: no list selection, an empty entry field, and
        // m_lastSetTo matching that empty text, so an immediate dismiss asks nothing.
        if(onOff)
        {
            // clear the selected list item
            int selected = dirList.getSelectedIndex();
            if(selected != -1)
                dirList.deselect(selected);
            // also clear the text box
            textField.setText("");
            m_lastSetTo = "";
        }
        super.setVisible(onOff);
    }

     java.awt.Button dotsButton;
     java.awt.Button addButton;
     java.awt.Button dismissButton;
     java.awt.Button helpButton;
     java.awt.Button removeButton;
     java.awt.List dirList;
     VTComboBox textField;
     VTImageButton upButton;
     VTImageButton downButton;
     VTUnixDirectoryDialog filechooser;

    class SymAction implements java.awt.event.ActionListener
    {
        public void actionPerformed(java.awt.event.ActionEvent event)
        {
            Object object = event.getSource();
            if (object == dotsButton)
                dotsButton_ActionPerformed(event);
            else if (object == addButton)
                addButton_ActionPerformed(event);
            else if (object == upButton)
                upButton_ActionPerformed(event);
            else if (object == downButton)
                downButton_ActionPerformed(event);
            else if (object == removeButton)
                removeButton_ActionPerformed(event);
            else if (object == helpButton)
                helpButton_ActionPerformed(event);
            else if (object == textField)
                textField_ActionPerformed(event);
            else if (object == dismissButton)
                dismissButton_ActionPerformed(event);
        }
    }

    static class SymWindow extends java.awt.event.WindowAdapter
    {
        private SourceDirGUI owner;
        public void windowClosing(java.awt.event.WindowEvent event)
        {
            Object object = event.getSource();
            if (object == owner)
                owner.Dialog1_WindowClosing(event);
        }

        SymWindow(SourceDirGUI adaptee)
        {
            this.owner = adaptee;
            this.owner = adaptee;
        }
    }

    /**
     * Closing the window goes through the Dismiss handler with a null event, so the list is
     * written back exactly as with the button.
     */
    void Dialog1_WindowClosing(java.awt.event.WindowEvent event)
    {
        dismissButton_ActionPerformed(null);
    }

    void textField_ActionPerformed(java.awt.event.ActionEvent event)
    {
        // Enter in the combo box takes the same path as the Add button.
        if(add(true))
            textField.setText("");
        m_lastSetTo = textField.getText();
    }

    void dotsButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        // lazy construct and show
        if(filechooser == null)
        {
            // Created on first use and kept, so later clicks reuse the same chooser; it is modal
            // and limited to directories.
            filechooser = new VTUnixDirectoryDialog("Select Directory", Util.getParentFrame(this), true, VTUnixDirectoryDialog.DIRS_ONLY);
        }
        // Browsing starts from whatever is in the entry field, with filter "*"; a null return
        // leaves the field unchanged.
        String dir = filechooser.displayDialog(textField.getText(),"*");
        if(dir != null)
        {
            // The chosen path only fills the entry field; the user still has to press Add or Enter
            // to put it in the list.
            textField.setText(dir);
        } 
    }

    void addButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        if(add(true))
            textField.setText("");
        // After a successful add the field is empty and m_lastSetTo becomes ""; after a refused
        // add, for example the user declines to add an unknown "/tmp/x", m_lastSetTo becomes
        // "/tmp/x", so dismiss does not ask about it again.
        m_lastSetTo = textField.getText();
    }

    private boolean add(boolean confirmUnknown)
    {
        // The text is trimmed, so " /src " and "/src" count as the same directory for both the
        // empty check and the duplicate check.
        String selected = textField.getText().trim();
        // if there is selected information
        if((selected == null) || selected.equals(""))
        {
            Debug.out.println("empty directory");
            return false;
        }
        if(confirmUnknown)
        {
            // If the event database does not report the directory, the user chooses whether to add
            // it anyway; declining returns false without changing the list.
            if (!Util.directoryExists(m_eventDB, selected))
            {
                if(!Util.showYesNoDialog(this, "Unknown Directory",
                        null, new String[]{"Unknown directory",selected,"Add it to the list of source directories anyway?"},
                        null, null, -1))
                    return false;
            }
        }

        int index;
        // A directory already listed is not added twice; its existing entry is selected instead,
        // and the call still counts as success.
        if((index = listContains(selected)) != -1)
        {
            // A programmatic List.select does not fire an ItemEvent, so the buttons are enabled
            // here directly rather than through itemStateChanged.
            enableButtons();
            dirList.select(index);
            return true;
        }
        else
        {
            // New entries go at the end and are selected, so the arrows can move them straight
            // away.
            dirList.add(selected);
            dirList.select(dirList.getItemCount()-1);
            enableButtons();
            return true;
        }
    }

    void removeButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
       int selected =  dirList.getSelectedIndex();
       // There is nothing to remove when no item is selected.
       if(selected == -1)
           return;
       
        if(dirList.getItemCount() == 1)
            dirList.removeAll();
        else
            dirList.remove(selected);

        // After removal no item is selected, so the buttons that need a selection go back to
        // disabled until the next one.
        removeButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
    }

    void upButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        int selected = dirList.getSelectedIndex();
        // The top item cannot move up.
        if((selected == -1) || (selected == 0))
            return;
        String dir = dirList.getSelectedItem();
        // if the list is empty
        if(dir == null)
            return;

        // Moving is remove-then-insert: with [a, b, c] and b selected at index 1, b is removed
        // giving [a, c], reinserted at 0 giving [b, a, c], and reselected at 0, so repeated clicks
        // keep moving it.
        dirList.remove(selected);
        dirList.add(dir, selected-1);
        dirList.select(selected-1);
    }

    void downButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        int selected = dirList.getSelectedIndex();
        // The last item, at index getItemCount()-1, cannot move down.
        if((selected == -1) || (selected == dirList.getItemCount()-1))
            return;

        String dir = dirList.getSelectedItem();
        // if the list is empty
        if(dir == null)
            return;
        // Same remove-then-insert as moving up: with [a, b, c] and a selected, a lands at index 1,
        // giving [b, a, c].
        dirList.remove(selected);
        dirList.add(dir, selected+1);
        dirList.select(selected+1);
    }

    void helpButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        VTHelp.getInstance().display(551L);
    }

    void dismissButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        // The trimmed entry text is compared with m_lastSetTo to tell whether the user typed
        // something after the dialog last set the field.
        String selected  = textField.getText().trim();
        m_lastSetTo = m_lastSetTo.trim();
        if(!m_lastSetTo.equals(selected)) // we may not have even changed the text!
        {
            // don't warn: empty directories or directories already in the list
            if(!selected.equals("") && (listContains(selected) == -1))
            {
                // Only text that differs, is non-empty and is not already listed triggers the
                // offer; answering yes runs add(true), which may ask again if the directory is
                // unknown.
                if(Util.showYesNoDialog(this, "Unadded Directory",
                        null,new String[]{"Unadded directory",selected,"Add it to the list of source directories?"},
                        null, null, -1))
                {
                    add(true);
                }
            }
        }

        setVisible(false);

        // SourceDirList is rebuilt from scratch on every dismiss: cleared, refilled in displayed
        // order so the up and down moves take effect, then written out with writeProperties.
        m_sourceDirList.clear();
        for(int i = 0; i < dirList.getItemCount(); i++)
            m_sourceDirList.addDirectory(dirList.getItem(i));
        m_sourceDirList.writeProperties();
    }

    /**
     * @return the index if the String "string" is in this List
     *         else -1 for not found
     */
    private int listContains(String string)
    {
       // Matching is exact and case-sensitive, and the first matching index is returned.
       for(int i = 0; i < dirList.getItemCount(); i++)
       {
           if(string.equals(dirList.getItem(i)))
               return i;
       }
       return -1;
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Deselection is ignored, so the entry field keeps its text when an item is unselected.
        if(e.getStateChange() == ItemEvent.DESELECTED)
            return;
        if(e.getSource() == dirList)
        {
            enableButtons();
        }
        // For a java.awt.List the event item is the Integer index of the selected row, which is
        // turned back into its text here.
        String dir = dirList.getItem(((Integer)e.getItem()).intValue());
        textField.setText(dir);
        // Recording the selected directory as m_lastSetTo keeps dismiss from treating it as a
        // newly typed, unadded directory.
        m_lastSetTo = textField.getText();
    }

    private void enableButtons()
    {
        removeButton.setEnabled(true);
        // Up and down are enabled only once there are at least two items, since a single item has
        // nowhere to move; this method never disables them.
        if(dirList.getItemCount() > 1)
        {
            upButton.setEnabled(true);
            downButton.setEnabled(true);
        }
    }
}
