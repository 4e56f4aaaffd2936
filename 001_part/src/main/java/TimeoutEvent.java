/*
 * AWT event that carries a Runnable and an expiry time under its own event id.
 */
import java.awt.AWTEvent;

public class TimeoutEvent extends AWTEvent {
    /**
     * First id past AWT's reserved range, so it cannot clash with built-in ids.
     */
    public static final int TIMER_ACTIVATED = AWTEvent.RESERVED_ID_MAX + 1;
    long expires;
    Runnable runnable;

    public TimeoutEvent( java.lang.Object source, Runnable runnable, long expires ) {
        super( source, TIMER_ACTIVATED );
        this.runnable = runnable;
        this.expires = expires;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
