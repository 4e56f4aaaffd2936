import com.dec.vt.lib.EventData;

import java.util.Enumeration;
import java.util.Vector;

public final class EventAttributesFactory {
    private static EventAttributesFactory m_eventAttributesFactory = new EventAttributesFactory();

    private EventAttributesFactory() {
    }

    public void add(EventAttributes ea, boolean run_now) {
        // Registered views are what getEventAttributes reuses; run_now shows the window at once.
        ViewHandler.getInstance().register(ea);
        if (run_now)
            ea.setVisible(true);
    }

    public static EventAttributesFactory getInstance() {
        return m_eventAttributesFactory;
    }

    /**
     * Reuses a view already showing this event. If there is none, it reuses the first unpinned
     * attributes view. Only when neither exists is a new view created.
     */
    public static EventAttributes getEventAttributes(EventData ed) {
        EventAttributes ea = null;

        // Look for an existing attributes view for this event - and reuse it
        // if we can.
        Enumeration e = ViewHandler.getViews();
        while (e.hasMoreElements()) {
            ViewInterface vi = (ViewInterface) e.nextElement();
            if (vi instanceof EventAttributes) {
                ea = (EventAttributes) vi;
                if (ea.matchEvent(ed.m_eventNum))
                    return ea;
            }
        }

        // Next, look for any unpinned attributes view and use one of them
        // if any.
        e = ViewHandler.getViews();
        ea = null;
        while (e.hasMoreElements()) {
            ViewInterface vi = (ViewInterface) e.nextElement();
            if (!vi.isPinned() && vi instanceof EventAttributes) {
                ea = (EventAttributes) vi;
                break;
            }
        }
        if (ea != null) {
            ea.displayEvent(ed);
            return ea;
        }
        ea = new EventAttributes(ed);

        return ea;
    }

    public void eventAttributes_close() {
        // Closes every event attributes window; a copy is walked because remove changes the views.
        Vector all = new Vector();
        Enumeration e = ViewHandler.getViews();
        while (e.hasMoreElements()) {
            Object vi = e.nextElement();
            if (vi instanceof EventAttributes)
                all.addElement(vi);
        }
        for (int i = 0; i < all.size(); i++)
            remove((EventAttributes) all.elementAt(i), true);
    }

    public void remove(EventAttributes ea, boolean run_now) {
        // run_now also closes the window; otherwise it is only no longer offered for reuse.
        ViewHandler.getInstance().unregister(ea);
        if (run_now)
            ea.dispose();
    }
}
