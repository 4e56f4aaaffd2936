/*
 * Keeps copies of EventData keyed by event number in a JCCache behind one shared instance, loading
 * misses from the EventDB that ProgramModel supplied when that instance was built. reset empties
 * the cache but keeps that database.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.OutOfScopeException;

import jclass.util.JCCache;

final public class EventCache {
    private JCCache m_cache;
    private EventDB m_eventDB;

    private final int CACHE_SIZE = 73;
    private final int BUCKET_SIZE = 5;

    private static EventCache m_ecInstance = new EventCache();

    private EventCache() {
          m_cache = new JCCache(CACHE_SIZE, BUCKET_SIZE);
          m_eventDB = ProgramModel.getInstance().getEventDB();
    }

    public static EventCache getInstance() {
        return m_ecInstance;
    }

    public void reset() {
        m_cache = new JCCache(CACHE_SIZE, BUCKET_SIZE);
    }

    public void insert(EventData e) {
        if (!(e instanceof EventData))
            throw new RuntimeException("EventCache only handles EventData objects");

        e = (EventData) e.clone();

        Long el = new Long(e.m_eventNum);
        m_cache.addToCache(el, e);
    }

    public EventData retrieve(long event) throws OutOfScopeException, IOException {
        return retrieve(new Long(event));
    }

    public EventData retrieve(Long el) throws OutOfScopeException, IOException {
        EventData e = (EventData) m_cache.getFromCache(el);

        // A miss fetches and clones the record, and insert clones it again before caching; a
        // failed fetch throws and caches nothing. A hit returns the cached object itself.
        if (e == null) {
            e = (EventData) m_eventDB.EventGetData(el).clone();
            insert(e);
        }
        return e;
    }
}
