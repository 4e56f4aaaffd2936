import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The data layout of the program: its pages (of ControlPanel.getPagesize() bytes) that hold
 * synchronization objects, each page followed by the objects on it, found by their variable
 * addresses. A double-click on a page opens its access profile from the RAD chosen below
 * (ProfileGraph, the statistic with a memory-layout link); on an object it explains that
 * profiles are per page. Without any layout data it says so.
 */
public class MemoryLayout extends FrameView implements ViewInterface
{
	/** Object types that have variables: mutex, condition variable, key, read-write lock. */
	static final int[] TYPES = { 18, 19, 21, 22 };

	private ControlPanel m_cp;
	private List m_list;
	private Label m_header;
	private Choice m_radChoice;
	private Button dismissButton;
	/** Per list row: a Long page address, or the BaseData of an object row. */
	private Vector m_rows = new Vector();

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == dismissButton)
				shutdown();
			else if (event.getSource() == m_list)
				list_Action(event);
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			shutdown();
		}
	}

	/**
	 * @param initialFromApplication fill the layout from the program now; otherwise only on
	 *        the next update
	 */
	public MemoryLayout(ControlPanel cp, boolean initialFromApplication)
	{
		m_cp = cp;
		setTitle("Data Layout");
		setLayout(new BorderLayout(0, 5));
		setFont(Util.getDefaultFont());
		setBackground(ColorDatabase.getInstance().getBackground());
		m_header = new Label();
		add(m_header, BorderLayout.NORTH);
		m_list = new List(15);
		m_list.setFont(Util.getTextFont());
		add(m_list, BorderLayout.CENTER);
		Panel south = new Panel(new FlowLayout(FlowLayout.CENTER));
		south.add(new Label("Profile from RAD:"));
		m_radChoice = new Choice();
		south.add(m_radChoice);
		dismissButton = new Button("Dismiss");
		south.add(dismissButton);
		add(south, BorderLayout.SOUTH);
		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		m_list.addActionListener(lSymAction);
		addWindowListener(new SymWindow());
		if (initialFromApplication)
			updateFromApplication();
		else
			showRows();
		setSize(520, 360);
		FrameView.autoPosition(this);
		ViewHandler.getInstance().register(this);
	}

	private long pageOf(long address)
	{
		// At least 1 avoids a remainder by zero while the page size is 0. With 8192, address
		// 0x12345 gives page 0x12000.
		long size = Math.max(1, m_cp.getPagesize());
		return address - address % size;
	}

	/** Reads the objects of the program again and lays them out by page. */
	public void updateFromApplication()
	{
		// The layout is rebuilt from nothing each time. A type whose query fails is skipped, so
		// the other types still show.
		m_rows.removeAllElements();
		Vector pages = new Vector();	// Long page, in ascending order
		Vector objects = new Vector();	// Vector of BaseData per page
		for (int t = 0; t < TYPES.length; t++) {
			long[] ids;
			try {
				ids = ProgramModel.getEventDB().ObjectGetAll(TYPES[t], 2);
			} catch (VTException e) {
				continue;
			}
			// A null id array is treated as no objects.
			for (int i = 0; ids != null && i < ids.length; i++) {
				BaseData bd;
				try {
					bd = VTDatabase.getInstance().getObject(ids[i], TYPES[t]);
				} catch (VTException e) {
					continue;
				}
				long address = bd.m_variableAddress;
				// Objects with no variable address have no page and are left out.
				if (address == 0)
					continue;
				Long page = new Long(pageOf(address));
				// pages stays ascending without duplicates. objects runs parallel to it, so the
				// same index holds that page's objects.
				int at = 0;
				while (at < pages.size() && ((Long) pages.elementAt(at)).longValue() < page.longValue())
					at++;
				// Testing the end first keeps elementAt from going out of range.
				if (at == pages.size() || !pages.elementAt(at).equals(page)) {
					pages.insertElementAt(page, at);
					objects.insertElementAt(new Vector(), at);
				}
				((Vector) objects.elementAt(at)).addElement(bd);
			}
		}
		// Each page row is followed by its objects, in the order found: TYPES order, then id
		// order.
		for (int p = 0; p < pages.size(); p++) {
			m_rows.addElement(pages.elementAt(p));
			Vector on = (Vector) objects.elementAt(p);
			for (int o = 0; o < on.size(); o++)
				m_rows.addElement(on.elementAt(o));
		}
		showRows();
	}

	private void showRows()
	{
		// At least one RAD, so the choice always holds item 0 and its selected index is valid.
		int rads = Math.max(1, m_cp.getNumberOfRADs());
		m_header.setText("Page size: " + m_cp.getPagesize() + " bytes    RADs: " + rads);
		// The choice is rebuilt only when the count changes, so the user's pick survives
		// refreshes.
		if (m_radChoice.getItemCount() != rads) {
			m_radChoice.removeAll();
			for (int r = 0; r < rads; r++)
				m_radChoice.add(Integer.toString(r));
		}
		// List rows match m_rows index for index. The placeholder line is added only when m_rows
		// is empty, so it has no matching row.
		m_list.removeAll();
		for (int i = 0; i < m_rows.size(); i++) {
			Object row = m_rows.elementAt(i);
			if (row instanceof Long)
				m_list.add("Page 0x" + Long.toHexString(((Long) row).longValue()));
			else
				m_list.add("    " + ((BaseData) row).typeName(false) + " " + ((BaseData) row).name()
					+ "  at " + ((BaseData) row).variableName());
		}
		if (m_rows.size() == 0)
			m_list.add("No data layout information is available for this program.");
	}

	/**
	 * Selects a page.
	 * @param value a page address, or the address of an object's variable
	 */
	public void updateSelectedPage(long value, boolean isPageAddress)
	{
		// A variable address is rounded down to its page like a page address, so either kind of
		// value finds the page row.
		long page = pageOf(value);
		for (int i = 0; i < m_rows.size(); i++) {
			// Only page rows hold Longs, so object rows never match here.
			if (m_rows.elementAt(i).equals(new Long(page))) {
				m_list.select(i);
				m_list.makeVisible(i);
				return;
			}
		}
		// No matching page row gives a warning with the page in hex.
		MessageHandler.getInstance().handleMessage(this,
			new Message(1, "PageNotData", Long.toHexString(page)));
	}

	void list_Action(ActionEvent event)
	{
		int i = m_list.getSelectedIndex();
		// Guards against no selection and against the placeholder line, which has no row.
		if (i < 0 || i >= m_rows.size())
			return;
		Object row = m_rows.elementAt(i);
		if (!(row instanceof Long)) {
			MessageHandler.getInstance().handleMessage(this, new Message(2, "NoObjectAccessProfiles"));
			return;
		}
		// The first statistic with the memory-layout flag is used; if none has it, nothing opens.
		String[] stats = m_cp.statGetNames();
		for (int s = 0; stats != null && s < stats.length; s++) {
			if (m_cp.statFlagSet(stats[s], 32768)) {
				ProfileGraph.displayByObject(stats[s], null, ((Long) row).longValue(),
					m_radChoice.getSelectedIndex(), 0, this);
				return;
			}
		}
	}

	/** Memory-layout data changed (event flag 0x800), or a full refresh of the views. */
	public void updateNow(int vtState, EventData ed, int fileFlags)
	{
		// The arguments are not looked at; every update rebuilds the whole layout.
		updateFromApplication();
	}

	/**
	 * Clears the layout without reading the program. The next update fills it again.
	 */
	public void reset()
	{
		m_rows.removeAllElements();
		showRows();
	}

	public void refresh()
	{
		showRows();
	}

	public boolean isPinned()
	{
		return false;
	}

	public void shutdown()
	{
		// ControlPanel is told first, then the view leaves ViewHandler, then the window goes.
		m_cp.resetMemoryLayout();
		ViewHandler.getInstance().unregister(this);
		dispose();
	}
}
