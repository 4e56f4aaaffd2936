import com.dec.vt.lib.EventData;

/**
 * All views must implement this protocol
 */
public interface ViewInterface 
{    
    /**
     * Dynamic model change, live situation
     */
    public void reset();

    /**
     * Dynamic model change, playback situation
     */
    public void updateNow(int indexType, EventData ed, int lastIndex);

    /**
     * View no longer on screen, as both visible and
     * invisible.
     */
    public void shutdown();

    /**
     * Redo all view displays, but don't clear out the
     * view easily.
     */
    public void refresh();

    /**
     * Is this window pinned?
     */
    public boolean isPinned();
}
