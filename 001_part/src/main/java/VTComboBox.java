import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import jclass.bwt.JCArrowButton;
import jclass.bwt.JCButtonEvent;
import jclass.bwt.JCButtonListener;

//
//	VTComboBox class
//	An editable combo box/combo list
//	Features:
//	o eliminates redundancy in text input widget by maintaining a history list of entered items
//	This is provided by having a popup menu associated with a text field
//

////////////////////////////////////////////////////////////////
// VTComboBox
//
class VTComboBox extends Panel implements Serializable
{
    // Constructors
    public VTComboBox(String sInitialText, int cols)
    {
        // associate the text field
        m_text.addActionListener(new EnterAction());
        add(m_text);
        m_text.setForeground(Color.black);
        m_text.setBackground(Color.white);
        setText(sInitialText);
        m_text.setColumns(cols);
    }
    public VTComboBox(String sInitialText)
    { this(sInitialText, 25); }
    public VTComboBox()
    { this(""); }

    // create the arrow and pulldown List component
    //  this defers creation of these to limit our memory consumption
    protected void enableCombo()
    {
        if (m_arrow != null)
            return;
        m_arrow = new JCArrowButton();
        m_arrow.addButtonListener(new ArrowPressedAction());
        m_arrow.setEnabled(false);    // disabled until first List item is added

        // Create and associate a PopupMenu
        m_menu = new PopupMenu();
        m_menu.addActionListener(new SelectedItemAction());

        add(m_arrow);
        add(m_menu);
        validate();
    }

    // ActionListener class for arrow button
    public class ArrowPressedAction implements JCButtonListener
    {
        public void buttonArmBegin(JCButtonEvent e)                     { ; }
        public void buttonDisarmBegin(JCButtonEvent e)                  { ; }
        public void buttonArmEnd(JCButtonEvent e)                       { ; }
        /**
         * The menu opens on disarm, i.e. when the arrow button is released, at the arrow's
         * top-left corner.
         */
        public void buttonDisarmEnd(JCButtonEvent e)
        { m_menu.show(m_arrow, 0, 0); }
    }
    // ActionListener class for items in the popup menu
    public class SelectedItemAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        { m_text.setText(e.getActionCommand()); }
    }
    // ActionListener class for remembering each entry via an edit field action
    class EnterAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // History is only recorded once the combo has been built, so a plain text field stays
            // without an arrow or menu.
            if (m_arrow != null)
                add(m_text.getText());

            // pass the event up the heirarchy, if a listener is registered
            if (m_actionListener != null) {
                // The source is replaced with this panel so listeners see the combo box rather
                // than its inner TextField.
                ActionEvent ev = new ActionEvent(VTComboBox.this, e.getID(), e.getActionCommand(), e.getModifiers());
                m_actionListener.actionPerformed(ev);
            }
        }
    }

    // add an item to the head of the list
    public void add(String sNewItem)
    {
        // Calling add builds the arrow and popup even when the item is then rejected as empty.
        enableCombo();

        if (sNewItem == null || sNewItem.length() == 0)
            return;

        // remove any previous instance of sNewItem
        //  (except when it is a part of a sub-menu)
        for (int i = 0; i < m_menu.getItemCount(); i++) {
            // Removing item i shifts the next item into slot i, and the loop then skips it; that
            // holds because add keeps each label to one entry, so at most one match is removed.
            if (sNewItem.equals(m_menu.getItem(i).getLabel()) && ! isSubMenu(i))
                m_menu.remove(i);
        }

        // insert at head of menu
        if (m_menu.getItemCount() != 0) {
            int i = 0;
            for ( ; i < m_menu.getItemCount(); i++) {
                if (isSubMenu(i))
                    ; // skip submenus
                else {
                    // Inserts before the first plain item, so submenus and separators at the head
                    // keep their place above the history.
                    m_menu.insert(sNewItem, i);
                    break;
                }
            }
            // did not insert, do it now
            if (i == m_menu.getItemCount())
                m_menu.add(sNewItem);
        }
        else
            m_menu.add(sNewItem);
        m_arrow.setEnabled(true);

        // if we have exceeded our history buffer max, remove one
        if (m_propertyMgr != null && m_menu.getItemCount() > m_historySize) {
            //  remove one from end of list
            int last = m_menu.getItemCount() - 1;
            // Only one item is trimmed per add, and none when the last entry is a submenu or
            // separator, so the history can grow past m_historySize in that case.
            if ( ! isSubMenu(last))
                m_menu.remove(last);
        }

        // set the current text, if no text was initialized
        if (getText().length() == 0)
            m_text.setText(sNewItem);
    }

    // add a submenu
    public void addSubMenu(Menu subMenu)
    {
        enableCombo();
        if (subMenu == null)
            return;

        // recursively enable all action listeners
        enableSubMenuActions(subMenu);

        // add the sub-menu
        m_menu.add(subMenu);
        m_arrow.setEnabled(true);
    }
    private void enableSubMenuActions(Menu subMenu)
    {
        // recursively enable action listeners in subcomenu
        subMenu.addActionListener(new SelectedItemAction());
        int mit = subMenu.getItemCount();
        for (int i = 0; i < mit; i++)
        {
            // The exact class name is compared, so subclasses of Menu are not walked into;
            // PopupMenu is not matched either.
            if ("java.awt.Menu".equals(subMenu.getItem(i).getClass().getName()))
                enableSubMenuActions((Menu)subMenu.getItem(i));
        }
    }
    // remove all items from the menu
    public void removeAll()
    {
        if (m_menu == null)
            return;
        m_menu.removeAll();
        m_arrow.setEnabled(false);
    }

    // get the currently selected item
    public String getText()
    { return m_text.getText(); }
    public String getSelectedItem()
    { return getText(); }

    // set a currently selected item
    public void setText(String sNewItem)
    {
        m_text.setText(sNewItem);
        // Before the menu exists, the constructor's initial text is not put into the history.
        if (m_menu != null)
            add(sNewItem); // add as the default text to the menu list
    }
    public void select(String sNewItem)
    { setText(sNewItem); }
    public void setSelected()
    { ; }

    // set the text field to be editable or display-only
    void setEditable(boolean bEditable)
    {
        m_text.setEditable(bEditable);
        if (bEditable)
            m_text.setForeground(Color.black);
        else
            m_text.setForeground(Color.gray);
    }

    // set the history size (the number of most recent text entries in the 'history list')
    void setHistorySize(int size)
    {
        // A size of zero leaves the combo unbuilt; any other size builds it so the history can be
        // filled.
        if (size != 0)
            enableCombo();
        m_historySize = size;
    }

    // returns TRUE when item i is a submenu or a separator
    boolean isSubMenu(int i)
    {
        // Separators are matched by a "-" label, so a history entry whose text is "-" is also
        // treated as fixed.
        if ("java.awt.Menu".equals(m_menu.getItem(i).getClass().getName())
            || "-".equals(m_menu.getItem(i).getLabel()))
            return true;
        return false;
    }
    // sets a hook into the persistence manager
    //  the pulldown History list for this text field is saved/restored each time the class is loaded/unloaded from main memory
    void setPropertyMgr(String sPropertyName, PropertyMgr propertyMgr)
    {
        m_propertyName = sPropertyName;
        m_propertyMgr  = propertyMgr;

        // a default history size
        if (m_historySize == 0)
            setHistorySize(10);
        // Needed when the history size was already set, since setHistorySize then did not run
        // here.
        enableCombo();
        loadState();
    }

    // public method to restore state of object
    void loadState()
    {
        if (m_menu == null)
            return;
        if (m_propertyMgr == null)
            return;

        // remove all
        for (int i = 0; i < m_menu.getItemCount(); i++) {
            // After a removal the next item moves into slot i, so i is stepped back to look at it
            // again.
            if (! isSubMenu(i)) {
                m_menu.remove(i);
                i--;
            }
        }

        String sItem;
        // Keys are read from highest index down, because each add puts its item at the head; key
        // _0 ends up first.
        for (int i = m_historySize -1; i >= 0; i--) {
            sItem = m_propertyMgr.getString(m_propertyName+"_"+i);
            if (sItem != null)
                add(sItem);
        }
    }
    // public method to store state of object
    void saveState()
    {
        if (m_menu == null)
            return;
        if (m_propertyMgr == null)
            return;

        // add the current field to the menu, if non-blank
        add(getText());

        // cycle thru menu item list
        int k = 0;
        for (int i = 0; i < m_menu.getItemCount(); i++) {
            if (isSubMenu(i))
                ; // skip submenus
            else {
                // k counts only history items, so with a submenu at the head the first history
                // entry is still saved as _0.
                m_propertyMgr.set(m_propertyName+"_"+(k++), m_menu.getItem(i).getLabel());
            }
        }
    }
    //
    //  get the size of this multipart object
    public Dimension  getPreferredSize()
    {
        int nArrowWidth = 0;
        if (m_arrow != null)
            nArrowWidth = m_arrow.getPreferredSize().width;
        // The 2 extra pixels on each axis leave room for the 1-pixel border that paint draws.
        return new Dimension(nArrowWidth + m_text.getPreferredSize().width+2,
                             m_text.getPreferredSize().height+2);
    }
    public Dimension  getMinimumSize()
    {
        int nArrowWidth = 0;
        if (m_arrow != null)
            nArrowWidth = m_arrow.getMinimumSize().width;
        return new Dimension(nArrowWidth + m_text.getMinimumSize().width+2,
                             m_text.getMinimumSize().height+2);
    }
    public Dimension  getMaximumSize()
    {
        int nArrowWidth = 0;
        if (m_arrow != null)
            nArrowWidth = m_arrow.getMaximumSize().width;
        return new Dimension(nArrowWidth + m_text.getMaximumSize().width+2,
                             m_text.getMaximumSize().height+2);
    }

    // set the layout of the two components upon a resize (or a re-layout)
    public void  doLayout()
    {
        int nTotalWidth = getSize().width;
        int nTotalHeight = getSize().height;
        Insets insets = getInsets();

        int nArrowWidth = 0;
        if (m_arrow != null) {
            nArrowWidth = m_arrow.getPreferredSize().width;
            m_arrow.setBounds(nTotalWidth-insets.right-1-nArrowWidth,
                          insets.top+1,  nArrowWidth, nTotalHeight-2);
        }
        m_text.setBounds(insets.left+1,  insets.top+1,
          nTotalWidth-nArrowWidth-1, nTotalHeight-2);
    }

    // overriden to paint a 3D bounding rectangle aroud this object if we created a popup list
    public void paint(Graphics g)
    {
        //  if no popup list, dont paint a 3d border
        if (m_arrow != null)
            g.draw3DRect(0, 0, getSize().width-1, getSize().height-1, false);
    }

    //  finalize handler
    protected void finalize()
    {
        //  save the state of this object prior to removal
        saveState();
    }

    // private data
    ////
    //  widgets
    TextField   m_text = new TextField();
    JCArrowButton        m_arrow;
    PopupMenu   m_menu;
    //  persistence hooks
    String      m_propertyName;    // the property name under which we store the history list
    PropertyMgr m_propertyMgr;     // for moving in and out of the persistence manager
    int         m_historySize;     // the max size in pulldown history list
    //  action listener
    ActionListener m_actionListener;
    //  listener registration
    void addActionListener(ActionListener actionListener)
    { m_actionListener = actionListener; }
}
