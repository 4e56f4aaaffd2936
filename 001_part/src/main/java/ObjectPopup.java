/*
 * Provides a popup menu of actions on one program object: details, creation and last-event call
 * stack or source, relation call stack or source, colour, copy, and up to two caller-named items.
 * show records the target object and pops up the menu. actionPerformed then compares the chosen
 * item's action command with the labels in m_menus and the user item names and runs the matching
 * handler. A command that matches none of them is taken as a colour index from the colour submenu.
 * show must come before any menu action, since the built-in handlers read m_object.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectPopup implements ActionListener, ClipboardOwner
{


    private Component      m_parent;
    private VTPopupMenu    m_objectPopup;
    private BaseData       m_object;
    private long           m_relationEvent;
    private String         m_user1, m_user2;

    /**
     * Items without an explicit command report their label as the action command, so these strings
     * and the index fields below must stay in step.
     */
    static final String[]  m_menus =   { 
	"Object Details",
	"Initialization Call Stack",
	"Initialization Source",
	"Last Event Call Stack",
	"Last Event Source",
	"Set the Color",
	"Relation Call Stack",
	"Relation Source",
	"Copy",
    };

    int DetailsMenu = 0;
    int CECall = 1;
    int CESource = 2;
    int LECall = 3;
    int LESource = 4;
    int ColorMenu = 5;
    int RelCall = 6;
    int RelSource = 7;
    int Copy = 8;

    /**
     * Forwards only eventRelations, so this form builds a menu with no caller-named items.
     */
    public ObjectPopup(Component parent, boolean keyThread,
		       boolean monitorObject,
		       boolean eventRelations) {
	this(parent, eventRelations, null, null);
    }

    public ObjectPopup(Component parent, boolean eventRelations,
		       String menu1Name, String menu2Name) {
        m_parent = parent;
        createPopup(eventRelations, menu1Name, menu2Name);
    }

    public ObjectPopup(Component parent) {
        m_parent = parent;
        createPopup();
    }

    private void createPopup(boolean eventRelations,
			     String menu1Name, String menu2Name) {
	MenuItem  item;
        ColorDatabase palette = ColorDatabase.getInstance();;
        m_objectPopup = new VTPopupMenu();

	m_user1 = menu1Name;
	m_user2 = menu2Name;

	item = new MenuItem(m_menus[DetailsMenu]);
	item.addActionListener(this);
	m_objectPopup.add(item);

	m_objectPopup.addSeparator();

	// Indices 1 to 4 are the creation and last-event call stack and source entries, added in
	// m_menus order.
	for (int i = 1; i <= 4; i++) {
	    item = new MenuItem(m_menus[i]);
	    item.addActionListener(this);
	    m_objectPopup.add(item);
	}

	if (eventRelations) {
	    item = new MenuItem(m_menus[RelCall]);
	    item.addActionListener(this);
	    m_objectPopup.add(item);

	    item = new MenuItem(m_menus[RelSource]);
	    item.addActionListener(this);
	    m_objectPopup.add(item);
	}

	m_objectPopup.addSeparator();

	Menu menu = new Menu(m_menus[ColorMenu], true);
	m_objectPopup.add(menu);

	// Each colour item's action command is its palette index as a string, which actionPerformed
	// parses back; for example, the third colour sends "2".
	for (int i = 0; i < palette.getNumColors(); i++) {
	    item = new MenuItem(palette.getColorName(i));
	    item.addActionListener(this);
	    item.setActionCommand(Integer.toString(i));
	    menu.add(item);
	}

	// Relation items use event 0 until setRelationEvent supplies another.
	m_relationEvent = 0;

	// copy to clipboard
	m_objectPopup.addSeparator();
	item = new MenuItem(m_menus[Copy]);
	item.addActionListener(this);
	item.setActionCommand(m_menus[Copy]);
	m_objectPopup.add(item);

	// A separator comes before the caller-named items only when at least one exists.
	if (m_user1 != null || m_user2 != null) {
            m_objectPopup.addSeparator();
	}

	if (m_user1 != null) {
	    item = new MenuItem(m_user1);
	    item.addActionListener(this);
	    item.setActionCommand(m_user1);
	    m_objectPopup.add(item);
	}
	if (m_user2 != null) {
	    item = new MenuItem(m_user2);
	    item.addActionListener(this);
	    item.setActionCommand(m_user2);
	    m_objectPopup.add(item);
	}

	// Attaches the menu to the parent component it will be shown over.
	m_parent.add(m_objectPopup);
    }

    /**
     * Minimal form with only the details item; it has no colour submenu and no copy item.
     */
    private void createPopup() {
	MenuItem menuItem;
        ColorDatabase.getInstance();

        m_objectPopup = new VTPopupMenu();

	menuItem = new MenuItem(m_menus[DetailsMenu]);
	menuItem.addActionListener(this);
	m_objectPopup.add(menuItem);

	m_parent.add(m_objectPopup);
    }

    public void show(Component comp, int x, int y, BaseData object) {
        m_object = object;

        m_objectPopup.show(comp, x, y);
    }

    /**
     * Converts a point given in the child's coordinates into comp's by adding each component's
     * location while walking up the parents, at most five levels. For example, a child at (10, 20)
     * inside comp turns a click at (3, 4) into (13, 24).
     */
    public void show(Component comp, Component child, int x, int y,
                     BaseData object) {
        m_object = object;
	Point pt;
	int xx = x;
	int yy = y;

        Component c = child;
	for (int i = 0; c != comp && i < 5; i++, c = c.getParent()) {
	    pt = c.getLocation();
	    xx += pt.x;
	    yy += pt.y;
	}

        m_objectPopup.show(comp, xx, yy);
    }

    public void setRelationEvent(long relationEvent) {
	m_relationEvent = relationEvent;
    }

    public void actionPerformed(ActionEvent event) {
        // check to see if selected from a popup menu
        if (event.getActionCommand().equals(m_menus[DetailsMenu]))
        {
            showDetails();
	    return;
        }

	if (event.getActionCommand().equals(m_menus[CESource])) {
	    creationSource();
	    return;
	}

	if (event.getActionCommand().equals(m_menus[CECall])) {
	    creationCallStack();
	    return;
	}

	if (event.getActionCommand().equals(m_menus[LECall])) {
	    lastEventCallStack();
	    return;
	}

	if (event.getActionCommand().equals(m_menus[LESource])) {
	    lastEventSource();
	    return;
	}

	if (event.getActionCommand().equals(m_menus[RelCall])) {
	    relationCallStack();
	    return;
	}

	if (event.getActionCommand().equals(m_menus[RelSource])) {
	    relationSource();
	    return;
	}

	if (event.getActionCommand().equals(m_menus[Copy])) {
	    copyToClipboard();
	    return;
	}

	// When no user item was configured, m_user1 is null and equals(null) is false, so this test
	// cannot match by chance.
	if (event.getActionCommand().equals(m_user1)) {
	    actionUser1();
	    return;
	}

	if (event.getActionCommand().equals(m_user2)) {
	    actionUser2();
	    return;
	}
	
	Debug.out.println("actionPerformed for color");

	// If the command is not a number, the index stays 0 and the first palette colour is applied.
	int colorIndex = 0;
	try {
	    colorIndex = Integer.parseInt(event.getActionCommand());
	} catch (java.lang.NumberFormatException e) {
	}

	setColor(colorIndex);
    }

    public void showDetails() {
        FrameView wnd = m_object.getAttributeWindow();
        if( wnd == null )
            wnd = m_object.createAttributeWindow();
        wnd.setVisible( true );
    }

    /**
     * Stores the palette colour on the object, then has ViewHandler refresh, so views redraw with
     * the new colour.
     */
    public void setColor(int ctype) {
	ColorDatabase palette = ColorDatabase.getInstance();
	Color color = palette.getColor(ctype);
	m_object.setColor(color);

	ViewHandler.getInstance().refresh();
    }

    public void creationSource() {
	m_object.displayCreationSource(m_parent);
    }

    public void creationCallStack() {
	m_object.displayCreationCallStack(m_parent);
    }

    public void lastEventSource() {
	m_object.displayLastEventSource(m_parent);
    }

    public void lastEventCallStack() {
	m_object.displayLastEventCallStack(m_parent);
    }

    public void relationSource() {
	m_object.displayRelationSource(m_relationEvent, m_parent);
    }

    public void relationCallStack() {
	m_object.displayRelationCallStack(m_relationEvent, m_parent);
    }

    public void actionUser1() {
	;
    }

    public void actionUser2() {
	;
    }

    /**
     * Copies the object's name, not its best name, as plain text. This popup is registered as
     * clipboard owner, and losing ownership does nothing.
     */
    public void copyToClipboard() {
	StringSelection selection = new StringSelection(m_object.name());
	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, this);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
	;
    }
}
