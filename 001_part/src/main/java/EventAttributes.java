/*
 * Builds a window that shows one event's attributes and call stack, and finds the source of any
 * event. displayEvent fills both panels and keeps the stack in m_stack, whose indexes match the
 * list's rows. The buttons, the list and the window-close all go through SymAction or SymWindow.
 * The window is registered with EventAttributesFactory, and reset and shutdown hand the window
 * back to that factory.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Details of one event (number, name, time, object, violated rule) and its call stack; a
 * double-click on a frame shows its source. An unpinned window is reused for the next event
 * asked for (EventAttributesFactory). It is a view of the current run only: a new run closes it.
 */
public class EventAttributes extends FrameView implements ViewInterface
{
	private EventData m_event;
	/**
	 * Holds the frames shown in m_stackList, so that row i of the list is m_stack[i]. The empty
	 * start and the empty fallback keep stackList_Action's bounds check valid even when no stack
	 * could be read.
	 */
	private Location[] m_stack = new Location[0];
	private boolean m_pinned;

	private AttrPanel m_attrPanel;
	private List m_stackList;
	private VTImageButton pinnedButton;
	private Button sourceButton;
	private Button dismissButton;

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// AWT List fires an action event on a double-click or Enter on an item, so
			// m_stackList's events arrive here with the buttons' events.
			Object object = event.getSource();
			if (object == pinnedButton)
				pinnedButton_Action(event);
			else if (object == sourceButton)
				displayEventSource(m_event.m_eventNum, EventAttributes.this);
			else if (object == dismissButton)
				shutdown();
			else if (object == m_stackList)
				stackList_Action(event);
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			shutdown();
		}
	}

	public EventAttributes(EventData ed)
	{
		setLayout(new BorderLayout(0, 5));
		setFont(Util.getDefaultFont());
		setBackground(ColorDatabase.getInstance().getBackground());

		Panel top = new Panel(new BorderLayout());
		m_attrPanel = new AttrPanel(0, 0, 0);
		top.add(m_attrPanel, BorderLayout.CENTER);
		pinnedButton = new VTImageButton();
		Util.initImageButton(pinnedButton, 17, "Pin to keep the event in this window");
		Panel pinPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
		pinPanel.add(pinnedButton);
		top.add(pinPanel, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);

		VTBorderPanel stackPanel = new VTBorderPanel("Call Stack");
		stackPanel.setLayout(new BorderLayout());
		m_stackList = new List(8);
		m_stackList.setFont(Util.getTextFont());
		stackPanel.add(m_stackList, BorderLayout.CENTER);
		add(stackPanel, BorderLayout.CENTER);

		sourceButton = new Button("Source");
		dismissButton = new Button("Dismiss");
		add(new ButtonPanel(sourceButton, dismissButton), BorderLayout.SOUTH);

		SymAction lSymAction = new SymAction();
		pinnedButton.addActionListener(lSymAction);
		sourceButton.addActionListener(lSymAction);
		dismissButton.addActionListener(lSymAction);
		m_stackList.addActionListener(lSymAction);
		addWindowListener(new SymWindow());

		displayEvent(ed);
		EventAttributesFactory.getInstance().add(this, false);
		setSize(480, 380);
		FrameView.autoPosition(this);
	}

	public boolean matchEvent(long eventNum)
	{
		// False before the first displayEvent call and for any other event number, so a factory
		// lookup never matches an empty window.
		return m_event != null && m_event.m_eventNum == eventNum;
	}

	/** Shows ed in this window. */
	public void displayEvent(EventData ed)
	{
		m_event = ed;
		setTitle("Event " + ed.m_eventNum + ": " + ed.m_eventName);
		Vector attrs = new Vector();
		attrs.addElement(new Attribute("Event", Long.toString(ed.m_eventNum)));
		attrs.addElement(new Attribute("Name", ed.m_eventName));
		attrs.addElement(new Attribute("Time", Util.formatTime(ed.m_time, 4)));
		// Only a positive object id is looked up; otherwise, or when the database does not know
		// the id, the Object row is left out.
		if (ed.m_object > 0) {
			try {
				BaseData object = VTDatabase.getInstance().getObject(ed.m_object, ed.m_objectType);
				attrs.addElement(new Attribute("Object", object.stringName()));
			} catch (NoSuchObjectException e) {
				// not an object the database knows
			}
		}
		if (ed.m_violatedRule != 0) {
			RuleSetupDialog rsd = RuleSetupDialog.getInstance();
			Rule r = rsd.getViolatedRule(ed);
			String name = "Rule " + ed.m_violatedRule;
			// The template is asked for only when the rule resolves. For violated rule 3 with a
			// found template, the row reads "Rule 3 (name)"; with no template it reads "Rule 3".
			TemplateData t = (r == null) ? null : rsd.getTemplateForRule(r);
			if (t != null)
				name += " (" + t.m_templateName + ")";
			attrs.addElement(new Attribute("Rule", name));
		}
		Attribute[] a = new Attribute[attrs.size()];
		attrs.copyInto(a);
		m_attrPanel.addAttributes(a);

		m_stackList.removeAll();
		try {
			// A failed stack lookup leaves an empty stack, which shows the placeholder row
			// instead.
			m_stack = ProgramModel.getEventDB().EventGetLocation(ed);
		} catch (VTException e) {
			m_stack = new Location[0];
		}
		for (int i = 0; i < m_stack.length; i++)
			m_stackList.add(EventTable.locationText(m_stack[i]));
		if (m_stack.length == 0)
			m_stackList.add("(no call stack was recorded for this event)");
		validate();
	}

	/** A double-clicked frame: show its source. */
	void stackList_Action(ActionEvent event)
	{
		int i = m_stackList.getSelectedIndex();
		// Rejects a missing selection and the placeholder row, which has index 0 while m_stack is
		// empty.
		if (i < 0 || i >= m_stack.length)
			return;
		if (!m_stack[i].hasSource()) {
			MessageHandler.getInstance().handleMessage(this, new Message(1, "AddressHasNoSource"));
			return;
		}
		SourceView.getInstance().showSource(m_stack[i]);
	}

	void pinnedButton_Action(ActionEvent event)
	{
		m_pinned = !m_pinned;
		if (m_pinned)
			Util.initImageButton(pinnedButton, 16, "Unpin to allow window reuse");
		else
			Util.initImageButton(pinnedButton, 17, "Pin to keep the event in this window");
	}

	/**
	 * Shows the source of an event: the top frame of its call stack that has source and whose
	 * file is found in the source directories.
	 */
	public static void displayEventSource(long eventNum, Component parent)
	{
		MessageHandler mh = MessageHandler.getInstance();
		Location[] stack;
		try {
			stack = ProgramModel.getEventDB().EventGetLocation(EventCache.getInstance().retrieve(eventNum));
		} catch (VTException e) {
			mh.handleMessage(parent, new Message(1, e), e);
			return;
		}
		Location first = null;
		boolean named = false;
		for (int i = 0; i < stack.length; i++) {
			// Frames without a file name are skipped. named records that at least one frame had a
			// name, so the final message can tell the cases apart.
			if (stack[i].m_filename == null || stack[i].m_filename.length() == 0)
				continue;
			named = true;
			if (!stack[i].hasSource())
				continue;
			// first is the first named frame that has source, and it is kept for the "not found"
			// message.
			if (first == null)
				first = stack[i];
			// A frame is opened if it does not use its file name, or if the source directories
			// resolve that name. The method returns after this first attempt even when opening
			// fails.
			if (!stack[i].useFilename() || SourceDirList.getInstance().canon(stack[i].m_filename) != null) {
				try {
					SourceView.getInstance().showSourceAndThrowExceptions(stack[i]);
				} catch (VTException e) {
					mh.handleMessage(parent, new Message(1, "UnableToOpenFilename", stack[i].m_filename), e);
				}
				return;
			}
		}
		// Say frame 0 is named but has no source, and frame 1 has source but its file is not in
		// any source directory. Then first is frame 1 and the message names its file. If frame 0
		// were the only frame, named would be true and the message would be AddressHasNoSource.
		if (first != null)
			mh.handleMessage(parent, new Message(1, "UnfoundFilenameInStack", first.m_filename));
		else if (named)
			mh.handleMessage(parent, new Message(1, "AddressHasNoSource"));
		else
			mh.handleMessage(parent, new Message(1, "NoFilenamesInStack"));
	}

	/** A new run: the events shown belong to the old one. */
	public void reset()
	{
		EventAttributesFactory.getInstance().eventAttributes_close();
	}

	/**
	 * Run events do not change the event already shown, so nothing is done here.
	 */
	public void updateNow(int indexType, EventData ed, int lastIndex)
	{
	}

	public void refresh()
	{
		if (m_event != null)
			displayEvent(m_event);
	}

	public boolean isPinned()
	{
		return m_pinned;
	}

	public void shutdown()
	{
		// Removal goes through the factory, which keeps the list of event windows; this method
		// does not dispose the window itself.
		EventAttributesFactory.getInstance().remove(this, true);
	}
}
