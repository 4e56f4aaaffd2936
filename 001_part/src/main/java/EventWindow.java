import com.dec.vt.lib.EventData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;

/**
 * The live event list (View > Events): a page of NUM_ROWS events, newest at the top, filled
 * through an EventList from the EventCache. An event the database no longer holds shows as an
 * ellipsis. With the scrollbar at the top the page follows the newest event; moved down it
 * stays on older events (the scrollbar's 30 positions span the whole run). A double click on
 * an event opens its details, a right click the event popup. Play and Pause drive the main
 * window's analysis, as in the Thread Transitions window.
 */
public class EventWindow extends FrameView implements ViewInterface, VCRInterface
{
	static final int NUM_ROWS = 20;

	private EventTable m_table;
	private VTScrollbar m_scrollbar;
	private EventPopup m_popup;
	private Label m_rangeLabel;
	private VTImageButton playButton;
	private VTImageButton pauseButton;
	private Button dismissButton;

	/** Newest event number seen. */
	private long m_lastEvent;
	/** Event number at the top of the page; 0 = follow the newest. */
	private long m_topEvent;

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == pauseButton)
				ControlPanel.getInstance().pauseButton_actionPerformed(e);
			else if (source == playButton)
				ControlPanel.getInstance().playButton_actionPerformed(e);
			else if (source == dismissButton)
				shutdown();
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			shutdown();
		}
	}

	class SymAdjustment implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent event) {
			scrollTo(m_scrollbar.getValue());
		}
	}

	class SymSelect implements JCSelectListener {
		public void selectBegin(JCSelectEvent event) {
			if (event.getStateChange() == 2)
				return;
			EventData ev = m_table.getEvent(event.getRow());
			if (ev == null)
				return;
			Event awt = event.getEvent();
			// In AWT 1.0 events the right mouse button sets META_MASK.
			if ((awt.modifiers & Event.META_MASK) != 0)
				m_popup.show(EventWindow.this, m_table, awt.x, awt.y, ev,
					"Event " + ev.m_eventNum + ": " + ev.m_eventName);
			else if (awt.clickCount >= 2)
				EventAttributesFactory.getInstance().getEventAttributes(ev).setVisible(true);
		}
		public void selectEnd(JCSelectEvent event) {
		}
	}

	public EventWindow()
	{
		setTitle("Events");
		setLayout(new BorderLayout(0, 5));
		setFont(Util.getDefaultFont());
		setBackground(ColorDatabase.getInstance().getBackground());

		Panel listPanel = new Panel(new BorderLayout());
		m_table = new EventTable(NUM_ROWS);
		m_table.constructLabels();
		m_table.setVisibleRows(NUM_ROWS);
		m_table.addSelectListener(new SymSelect());
		listPanel.add(m_table, BorderLayout.CENTER);
		m_scrollbar = new VTScrollbar(Scrollbar.VERTICAL, VTScrollbar.BEGINNING,
			VTScrollbar.NUM_VISIBLE, 0, VTScrollbar.NUM_INCREMENTS);
		m_scrollbar.addAdjustmentListener(new SymAdjustment());
		listPanel.add(m_scrollbar, BorderLayout.EAST);
		m_rangeLabel = new Label("", Label.LEFT);
		listPanel.add(m_rangeLabel, BorderLayout.SOUTH);
		add(listPanel, BorderLayout.CENTER);

		Panel actionArea = new Panel(new BorderLayout());
		Panel vcrPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		playButton = new VTImageButton();
		pauseButton = new VTImageButton();
		Util.initImageButton(playButton, 30, "Play");
		Util.initImageButton(pauseButton, 31, "Pause");
		vcrPanel.add(playButton);
		vcrPanel.add(pauseButton);
		actionArea.add(vcrPanel, BorderLayout.WEST);
		dismissButton = new Button("Dismiss");
		actionArea.add(new ButtonPanel(dismissButton), BorderLayout.CENTER);
		add(actionArea, BorderLayout.SOUTH);

		SymAction lSymAction = new SymAction();
		playButton.addActionListener(lSymAction);
		pauseButton.addActionListener(lSymAction);
		dismissButton.addActionListener(lSymAction);
		addWindowListener(new SymWindow());
		m_popup = new EventPopup(this, null, true, true);

		try {
			// Any failure, such as there being no event database yet, counts as no events.
			m_lastEvent = ProgramModel.getEventDB().EventGetCurrent().m_eventNum;
		} catch (Exception e) {
			m_lastEvent = 0;	// no run yet
		}
		// Play and Pause start in the main window's current state.
		initVCRButtons(ControlPanel.getInstance().getAppState());
		showPage();
		pack();
		FrameView.autoPosition(this);
		ViewHandler.getInstance().register(this);
	}

	/** Play/Pause enabled as in the main window's state (its STATE_* codes). */
	private void initVCRButtons(int state)
	{
		if (state == ControlPanel.STATE_REPLAYING || state == ControlPanel.STATE_RUN_PROGRAM)
			setStarted();
		else if (state == ControlPanel.STATE_FORWARDING_RUN)
			setForwarding();
		else if (state == ControlPanel.STATE_PAUSED_RUN || state == ControlPanel.STATE_PAUSED_REPLAY)
			setStopped();
		else
			setInvalid();
	}

	public void setStarted()
	{
		pauseButton.setEnabled(true);
		playButton.setEnabled(false);
	}

	public void setStopped()
	{
		pauseButton.setEnabled(false);
		playButton.setEnabled(true);
	}

	public void setInvalid()
	{
		// Invalid and forwarding states both leave only Play enabled.
		setStopped();
	}

	public void setForwarding()
	{
		setStopped();
	}

	/**
	 * The events of the page whose top (newest) event is top: top, top-1, ... down to 1, at
	 * most rows of them; an event that cannot be loaded is an ellipsis.
	 */
	static EventList listEvents(long top, int rows)
	{
		// Never more events than exist and never negative. For example, top 7 with 20 rows lists 7
		// down to 1, and top 0 lists none.
		int n = (int) Math.max(0, Math.min(rows, top));
		long[] numbers = new long[n];
		for (int i = 0; i < n; i++)
			numbers[i] = top - i;
		EventList list = new EventList(rows);
		list.insertArray(numbers, 1, top, rows);
		return list;
	}

	/** Fills the table with the current page. */
	void showPage()
	{
		long top = (m_topEvent == 0) ? m_lastEvent : m_topEvent;
		EventList list = listEvents(top, NUM_ROWS);
		int n = list.numEvents();
		m_table.initiateFlyovers();	// the rows get new events
		for (int row = 0; row < NUM_ROWS; row++) {
			// Rows past the list are cleared so that events from the previous page don't linger.
			if (row >= n)
				m_table.clearEvent(row);
			else if (list.getEventAt(row) == EventList.ELLIPSIS)
				m_table.constructEllipsis(row);
			else
				m_table.constructOneEvent(list.getEventAt(row), row);
		}
		// When every event fits on one page, the scrollbar shows as full.
		if (m_lastEvent <= NUM_ROWS)
			m_scrollbar.fullScrollbar();
		// For example, top 50 with 20 events reads "Events 31 to 50 of 50".
		m_rangeLabel.setText(n == 0 ? "No events"
			: "Events " + (top - n + 1) + " to " + top + " of " + m_lastEvent);
	}

	/** Scrollbar position value (0 = newest) to the page shown. */
	void scrollTo(int value)
	{
		m_topEvent = pageTop(value, m_lastEvent, NUM_ROWS);
		showPage();
	}

	/**
	 * @return the top event of the page for scrollbar position value when lastEvent is the
	 *         newest event: 0 (follow the newest) at the top position or when all fit on one
	 *         page, else proportionally down to the page that ends with event 1
	 */
	static long pageTop(int value, long lastEvent, int rows)
	{
		if (value <= VTScrollbar.BEGINNING || lastEvent <= rows)
			return 0;
		// The END/2 term rounds to the nearest event. With lastEvent 100 and rows 20, value END
		// gives 100 - 80 = 20, the page ending with event 1. Half of END gives 60.
		long top = lastEvent - ((lastEvent - rows) * value + VTScrollbar.END / 2) / VTScrollbar.END;
		// Keeps the oldest page full: its top is never below rows.
		return Math.max(top, rows);
	}

	/** Every event of the run arrives here (ProgramModel). */
	public void updateNow(int action, EventData ed, int eventState)
	{
		// Events not newer than the last one seen, such as duplicates or stragglers, are dropped.
		if (ed == null || ed.m_eventNum <= m_lastEvent)
			return;
		m_lastEvent = ed.m_eventNum;
		// Cached so that listEvents can load it for the page.
		EventCache.getInstance().insert(ed);
		// A page scrolled to older events stays put. Its "of" total updates at the next showPage.
		if (m_topEvent == 0 && isShowing())
			showPage();
	}

	/** A new run. */
	public void reset()
	{
		m_lastEvent = 0;
		m_topEvent = 0;
		// Back to the top position, matching m_topEvent 0 (follow the newest).
		m_scrollbar.scrollToBeginning();
		showPage();
	}

	public void refresh()
	{
		showPage();
	}

	public boolean isPinned()
	{
		return false;
	}

	public void shutdown()
	{
		ViewHandler.getInstance().unregister(this);
		dispose();
	}
}
