import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * The callstack popup will display any callstack provided it has
  * a handle on an event datum.
  *
  *	It figures out the callstack, and then places the popup on
  * 	the given component.
  */

public class CallStackPopup implements ActionListener{

    private Component m_parent;
    private VTPopupMenu m_callStackPopup;
    private Location m_stack[];

    // Construct a call stack popup, given a parent component to put the
    // popup into, and an EventData object for the actual 
    // callstack location information.
    public CallStackPopup(Component parent, EventData eventData) {
	m_parent = parent;
	m_callStackPopup = new VTPopupMenu();
	m_parent.add(m_callStackPopup);

	try {   
	    EventDB edb = ProgramModel.getInstance().getEventDB();
	    m_stack = edb.EventGetLocation(eventData);
	    for (int i=0;  i < m_stack.length; i++) {
		boolean enabled = true;

		// Don't put on names without source entries.
		if (m_stack[i].m_name.equals("") == false) {
		    if (m_stack[i].hasSource() == false) {
			enabled = false;
		    } else {
			// it supposedly has source - but we need to 
			// determine if we really
			// know where to find the file
			String fullName = 
			    SourceDirList.getInstance().canon(m_stack[i].m_filename);
			// A missing file counts only if the location really uses its file name; otherwise the
			// entry stays enabled.
			if ((fullName == null) && (m_stack[i].useFilename())) {
			    enabled = false;
			}
		    }
		}

		if (m_stack[i].m_name.equals("") == false) {
		    MenuItem item = new MenuItem(m_stack[i].m_name);
		    m_callStackPopup.add(item);
		    // If no source, disable the item.
		    if (!enabled) {
			item.setEnabled(false);
		    } else {
			item.addActionListener(this);
		    }
		} else {
		    // Frames without a name show their address and are always disabled, as there is
		    // nothing to look up.
		    MenuItem item = new MenuItem("0x" +
			Long.toHexString(m_stack[i].m_address));
		    m_callStackPopup.add(item);
		    item.setEnabled(false);
		}
	    }
	} catch (NoSuchObjectException neo) {
	    // If the lookup fails, m_stack stays null and validStack returns false; the popup may
	    // already contain some items.
	    return;
	} catch (OutOfScopeException oose) {
	    return;
	}
    }

    public boolean validStack() {
	if ((m_stack != null) && (m_stack.length > 0)) {
	    return true;
	} else {
	    return false;
	}
    }

    // A choice of show places the popup window at (x,y) of showComp.
    //
    public void show(Component showComp, int x, int y) {
	m_callStackPopup.show(showComp, x, y);
    }

    // A choice of show places the popup window at (x,y) of showComp,
    // relative to find.
    //
    public void show(Component find, Component showComp, int x, int y) {

	// translate (x,y) into the coordinates of find, walking up
	// at most five parents.
	int xx = x;
	int yy = y;
	Component comp = showComp;
	int i = 0;
	while (true) {
	    if (comp == find) break;
	    // The walk stops after five parents even if find has not been reached, which can give a
	    // partial offset.
	    if (i++ >= 5) break;

	    Point p = comp.getLocation();
	    xx += p.x;
	    yy += p.y;
	    comp = comp.getParent();
	}

	m_callStackPopup.show(find, xx, yy);
    }

    // Handle the action listener for a new call stack
    // locator.
    public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();

	for (int i=0;  i < m_stack.length; i++) {
	    // Frames are matched by name, so two frames with the same routine name both open the first
	    // one.
	    if (command.equals(m_stack[i].m_name)) {
		SourceView.getInstance().showSource(m_stack[i]);
		return;
	    }
	}
    }
}
