import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Relationship;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;
import jclass.bwt.JCTabManager;

/**
 * Details of one object: its statistics graphs (StatisticsGraph), its relations to other objects
 * and its attributes (AttrPanel), one tab page each, in that order. The window registers with
 * ViewHandler: while unpinned it is handed to the next object of its type that is shown
 * (newObject), while pinned it keeps its object and is found again by type and id, also in a
 * later run of the same program. Subclasses name the object type; CPU and RAD windows remove the
 * first two pages.
 */
public abstract class AttributeWindow extends FrameView implements ViewInterface {
	BaseData m_object;
	/**
	 * Unpinned windows may be handed another object by ViewHandler. Pinned ones keep theirs across
	 * runs.
	 */
	boolean m_pinned = false;
	ObjectPopup m_namePopup;
	ObjectPopup m_relationPopup;

	JCLabel objectName;
	Label typeLabel;
	VTImageButton pinnedButton;
	JCTabManager tabPanel1;
	Panel statTabPanel;
	StatisticsGraph statPanel;
	Panel relTabPanel;
	Panel relPanel;
	ScrollPane scrollPanel;
	AttrPanel attrPanel;
	Button dismissButton;
	Button statisticsSetupButton;
	Button helpButton;

	public AttributeWindow(BaseData obj) {
		m_object = obj;
		setLayout(new BorderLayout(0, 0));
		setSize(440, 380);
		setBackground(ColorDatabase.getBackground());
		setForeground(ColorDatabase.getForeground());
		setFont(Util.getDefaultFont());

		Panel namePanel = new Panel(new FlowLayout(FlowLayout.LEFT));
		objectName = new JCLabel();
		typeLabel = new Label();
		pinnedButton = new VTImageButton();
		Util.initImageButton(pinnedButton, 17, "Pin to keep this object in this window");
		namePanel.add(objectName);
		namePanel.add(typeLabel);
		namePanel.add(pinnedButton);
		add("North", namePanel);

		tabPanel1 = new JCTabManager();
		tabPanel1.setTabLabels(new String[] { "Statistics", "Relations", "Attributes" });
		statTabPanel = new Panel(new BorderLayout());
		statPanel = new StatisticsGraph(obj.type(), obj);
		statTabPanel.add("Center", statPanel);
		relTabPanel = new Panel(new BorderLayout());
		relPanel = new Panel(new GridBagLayout());
		relTabPanel.add("North", relPanel);
		scrollPanel = new ScrollPane();
		attrPanel = new AttrPanel(0, 0, 0);
		scrollPanel.add(attrPanel);
		tabPanel1.add(statTabPanel);
		tabPanel1.add(relTabPanel);
		tabPanel1.add(scrollPanel);
		add("Center", tabPanel1);

		dismissButton = new Button("Dismiss");
		statisticsSetupButton = new Button("Statistics...");
		helpButton = new Button("Help");
		add("South", new ButtonPanel(dismissButton, statisticsSetupButton, helpButton));

		// The name popup and the relation popup are separate. Only the relation popup is given a
		// relation event, in SymMouse.
		m_namePopup = new ObjectPopup(this, false, null, null);
		m_relationPopup = new ObjectPopup(this, true, null, null);

		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		statisticsSetupButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		pinnedButton.addActionListener(lSymAction);
		objectName.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				objectName_MousePressed(event);
			}
		});
		addWindowListener(new SymWindow());

		// Registered before newObject runs, so the first update already happens to a registered
		// view.
		ViewHandler.getInstance().register(this);
		// Here obj is still m_object, so the first call skips removeWindow and statPanel.newObject
		// and only fills the window.
		newObject(obj);
		FrameView.autoPosition(this);
	}

	public BaseData getObject() {
		return m_object;
	}

	/**
	 * Shows obj in this window; the object shown before forgets the window.
	 */
	public void newObject(BaseData obj) {
		if (obj != m_object) {
			// The previous object drops its window reference, so asking it for details later
			// creates a fresh window instead of stealing this one.
			m_object.removeWindow();
			m_object = obj;
			statPanel.newObject(obj);
		}
		setTitle(obj.typeName(false) + " " + obj.name());
		objectName.setLabel(Util.ObjectToHyperlink(obj));
		String label = obj.objectTypeLabel();
		// A null label leaves the type line empty. Otherwise the label is a prefix to the type.
		typeLabel.setText(label == null ? "" : label + obj.objectType());
		// Action -1 with no event asks every page for a full redraw.
		updateNow(-1, null, 0);
		validate();
	}

	/**
	 * A click on the object's name opens its popup menu.
	 */
	void objectName_MousePressed(MouseEvent event) {
		m_namePopup.show(objectName, event.getX(), event.getY(), m_object);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == dismissButton)
				shutdown();
			else if (object == statisticsSetupButton)
				ControlPanel.getInstance().statMenu_Action(event);
			else if (object == helpButton)
				VTHelp.getInstance().display(503L);
			else if (object == pinnedButton)
				pinnedButton_Action(event);
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			shutdown();
		}
	}

	/**
	 * Left click on a related object opens its details, right click its popup menu with the
	 * relation's event.
	 */
	class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent event) {
			JCLabel link = (JCLabel) event.getSource();
			Relationship rel = (Relationship) link.getUserData();
			BaseData obj;
			try {
				obj = VTDatabase.getInstance().getObject(rel.m_seqNum, rel.m_type);
			} catch (NoSuchObjectException e) {
				// The related object is gone from the database, so the click does nothing.
				return;
			}
			// A right button press opens the popup with the relation's event. Any other button
			// opens the details.
			if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
				m_relationPopup.setRelationEvent(rel.m_eventNum);
				m_relationPopup.show(AttributeWindow.this, link, event.getX(), event.getY(), obj);
				return;
			}
			FrameView wnd = obj.getAttributeWindow();
			if (wnd == null)
				wnd = obj.createAttributeWindow();
			wnd.setVisible(true);
		}
	}

	void pinnedButton_Action(ActionEvent event) {
		m_pinned = !m_pinned;
		if (m_pinned)
			Util.initImageButton(pinnedButton, 16, "Unpin to allow window reuse");
		else
			Util.initImageButton(pinnedButton, 17, "Pin to keep this object in this window");
	}

	/**
	 * Attributes, statistics and relations of the object as they are now. Pages that a subclass
	 * removed are not updated.
	 */
	public void updateNow(int action, EventData ed, int state) {
		// If the attributes can't be read (unknown or out of scope), the panel keeps what it
		// showed before.
		try {
			attrPanel.addAttributes(m_object.getAttributes());
		} catch (NoSuchObjectException e) {
		} catch (OutOfScopeException e) {
		}
		scrollPanel.validate();
		// A page that a subclass removed has no parent, so its update is skipped.
		if (statPanel.getParent() != null)
			statPanel.updateNow(action, ed, state);
		if (relPanel.getParent() != null)
			updateRelations();
	}

	private void updateRelations() {
		// Stays null when the object is unknown, and then shows as "No relations."
		Relationship[] rels = null;
		try {
			rels = m_object.getRelations();
		} catch (NoSuchObjectException e) {
		}
		relPanel.removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 2, 5);
		if (rels == null || rels.length == 0)
			relPanel.add(new Label("No relations."), c);
		for (int i = 0; rels != null && i < rels.length; i++) {
			// One grid row per relation: type name, link to the object, time.
			c.gridy = i;
			c.gridx = 0;
			relPanel.add(new Label(relationName(rels[i].m_relationType) + ":"), c);
			c.gridx = 1;
			try {
				JCLabel link = new JCLabel(Util.ObjectToHyperlink(
						VTDatabase.getInstance().getObject(rels[i].m_seqNum, rels[i].m_type)));
				// SymMouse reads the relation back from the link's user data.
				link.setUserData(rels[i]);
				link.addMouseListener(new SymMouse());
				relPanel.add(link, c);
			} catch (NoSuchObjectException e) {
				// A placeholder with no listener, so clicking it does nothing.
				relPanel.add(new Label("Unknown Object"), c);
			}
			c.gridx = 2;
			relPanel.add(new Label(Util.formatTime(rels[i].m_time, 1)), c);
		}
		relTabPanel.validate();
	}

	/**
	 * The relation type bits named as the Monitor's columns name them.
	 */
	private static String relationName(int relationType) {
		// Types 2 and 4 both read "Held by". Any other value, including combined bits, falls to
		// "Related to".
		switch (relationType) {
		case 1:
			return "Waiter";
		case 2:
		case 4:
			return "Held by";
		case 8:
			return "Blocked on";
		default:
			return "Related to";
		}
	}

	public void reset() {
		refresh();
	}

	/**
	 * Redraws without adding a sample to the statistics graphs.
	 */
	public void refresh() {
		newObject(m_object);
	}

	public boolean isPinned() {
		return m_pinned;
	}

	public void shutdown() {
		ViewHandler.getInstance().unregister(this);
		// The object forgets this window so that its next details request builds a new one.
		m_object.removeWindow();
		dispose();
	}
}
