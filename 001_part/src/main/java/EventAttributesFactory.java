import com.dec.vt.lib.EventData;

import java.util.Enumeration;

public final class EventAttributesFactory {
    private static EventAttributesFactory m_eventAttributesFactory = new EventAttributesFactory();

    private EventAttributesFactory() {
    }

    public void add(EventAttributes ea, boolean run_now) {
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
    }

    public void remove(EventAttributes ea, boolean run_now) {
    }
}
