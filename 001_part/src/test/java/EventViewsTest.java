import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Which events the event window lists, and in what order: traces/contention.trc is played as File
 * &gt; Play Trace File plays it, and the window's pages are built as it builds them
 * (EventWindow.listEvents and pageTop, on EventList and EventCache).
 */
public class EventViewsTest
{
	static final int ROWS = 4;

	/** Plays the trace to its end, the engine keeping cacheSize events; returns the last event number. */
	private static long play(int cacheSize) throws Exception
	{
		Awt.controlPanel();
		// This must be set before playing so the engine keeps only that many events.
		ProgramModel.getEventDB().SetCacheSize(cacheSize);
		Awt.play("traces/contention.trc", true);
		long last = ProgramModel.getEventDB().EventGetCurrent().m_eventNum;
		// With more than two pages of events, the top and bottom pages cannot overlap.
		assertTrue("the trace has more than a page of events", last > 2 * ROWS);
		return last;
	}

	private static void assertPage(EventList page, long top)
	{
		assertEquals(ROWS, page.numEvents());
		for (int row = 0; row < ROWS; row++)
			assertEquals(top - row, page.getEventAt(row).m_eventNum);
	}

	@Test(timeout = 60000)
	public void newestEventsFirstAndTheScrollbarBottomEndsWithTheFirst() throws Exception
	{
		long last = play(10000);
		// scrollbar at the top: the page follows the newest event
		assertEquals(0, EventWindow.pageTop(VTScrollbar.BEGINNING, last, ROWS));
		assertPage(EventWindow.listEvents(last, ROWS), last);
		// at the bottom: the first events of the run, still newest first
		long top = EventWindow.pageTop(VTScrollbar.END, last, ROWS);
		// The bottom page starts at ROWS, so with 4 rows it lists events 4 down to 1.
		assertEquals(ROWS, top);
		assertPage(EventWindow.listEvents(top, ROWS), ROWS);
		// a run shorter than a page lists what there is
		EventList start = EventWindow.listEvents(2, ROWS);
		assertEquals(2, start.numEvents());
		assertEquals(1, start.getEventAt(1).m_eventNum);
	}

	@Test(timeout = 60000)
	public void eventsTheEngineNoLongerHoldsShowAsEllipsis() throws Exception
	{
		// With a cache of 2 only the two newest events remain, and the older rows come back null.
		long last = play(2);
		EventList page = EventWindow.listEvents(last, ROWS);
		assertEquals(ROWS, page.numEvents());
		assertEquals(last, page.getEventAt(0).m_eventNum);
		assertEquals(last - 1, page.getEventAt(1).m_eventNum);
		assertNull(page.getEventAt(2));
		assertNull(page.getEventAt(3));
	}
}
