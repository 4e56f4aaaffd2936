import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Right-click menu for one event, shared by a panel and retargeted by each show call: the
 * event's details and call stack window, its call-stack popup, its source and, if asked for,
 * the details of its object. Actions use the event of the last show.
 */
public class EventPopup implements ActionListener
{
	/**
	 * The labels are also the action commands compared in actionPerformed. Renaming one changes
	 * both.
	 */
	static final String[] m_menus = {
		"Event Details",
		"Call Stack",
		"Event Source",
		"Object Details",
	};

	private Component m_parent;
	private VTPopupMenu m_eventPopup;
	private MenuItem m_titleItem;
	private BaseData m_object;
	private EventData m_event;
	private Component m_find;
	private int m_x, m_y;

	/**
	 * @param parent the component the menu is added to
	 * @param object the object of "Object Details"; null means the event's own object
	 * @param objectDetails offer "Object Details"
	 * @param stack offer the call stack and the source
	 */
	public EventPopup(Component parent, BaseData object, boolean objectDetails, boolean stack)
	{
		m_parent = parent;
		m_object = object;
		m_eventPopup = new VTPopupMenu();
		// A disabled title item whose text is replaced on each show.
		m_titleItem = new MenuItem("");
		m_titleItem.setEnabled(false);
		m_eventPopup.add(m_titleItem);
		m_eventPopup.addSeparator();
		addItem(m_menus[0]);
		if (stack) {
			addItem(m_menus[1]);
			addItem(m_menus[2]);
		}
		if (objectDetails) {
			m_eventPopup.addSeparator();
			addItem(m_menus[3]);
		}
		m_parent.add(m_eventPopup);
	}

	private void addItem(String label)
	{
		MenuItem item = new MenuItem(label);
		item.addActionListener(this);
		m_eventPopup.add(item);
	}

	/**
	 * Shows the menu for ev at (x, y) of target, translated into the coordinates of find as
	 * CallStackPopup.show does.
	 */
	public void show(Component find, Component target, int x, int y, EventData ev, String title)
	{
		m_event = ev;
		m_titleItem.setLabel(title);
		m_x = x;
		m_y = y;
		Component c = target;
		// Adds up the parents' offsets, at most five levels, until find or the top is reached. For
		// example, a press at (10, 20) in a target at (5, 5) in find gives (15, 25).
		for (int i = 0; c != find && c != null && i < 5; i++, c = c.getParent()) {
			Point p = c.getLocation();
			m_x += p.x;
			m_y += p.y;
		}
		// find and the translated point are kept so that the call stack popup opens at the same
		// place.
		m_find = find;
		m_eventPopup.show(find, m_x, m_y);
	}

	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
		if (command.equals(m_menus[0])) {
			EventAttributesFactory.getInstance().getEventAttributes(m_event).setVisible(true);
		} else if (command.equals(m_menus[1])) {
			CallStackPopup csp = new CallStackPopup(m_find, m_event);
			// A popup with no valid stack is not shown.
			if (csp.validStack())
				csp.show(m_find, m_x, m_y);
		} else if (command.equals(m_menus[2])) {
			EventAttributes.displayEventSource(m_event.m_eventNum, m_parent);
		} else if (command.equals(m_menus[3])) {
			showObjectDetails();
		}
	}

	private void showObjectDetails()
	{
		// An object given to the constructor overrides the event's own object.
		BaseData object = m_object;
		try {
			if (object == null)
				object = VTDatabase.getInstance().getObject(m_event.m_object, m_event.m_objectType);
		} catch (NoSuchObjectException e) {
			MessageHandler.getInstance().handleMessage(m_parent,
				new Message(1, "The event is not about a known object.", false));
			return;
		}
		FrameView wnd = object.getAttributeWindow();
		if (wnd == null)
			wnd = object.createAttributeWindow();
		// If no window could be created, nothing is shown.
		if (wnd != null)
			wnd.setVisible(true);
	}
}
