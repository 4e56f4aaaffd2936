import com.dec.vt.lib.BadValueException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.List;

/**
 * functionBrowser lets the user pick a function for a rule argument that
 * names a program element. The functions are those the engine reports for
 * the library chosen in the calling panel; the chosen function is returned by
 * getSelectedObject() as an object named after it.
 */
public class functionBrowser extends Dialog
{
	private TemplateArgPanelProgRef m_caller;
	private List m_list;
	private Button m_okButton;
	private Button m_cancelButton;
	private BaseData m_selected;
	private String m_lib;

	public functionBrowser(Component parent, boolean modal, boolean multiple, TemplateArgPanelProgRef caller)
	{
		super(Util.getParentFrame(parent), "Function Browser", modal);
		m_caller = caller;
		setLayout(new BorderLayout(0, 0));
		m_list = new List(15, multiple);
		add("Center", m_list);
		m_okButton = new Button("OK");
		m_cancelButton = new Button("Cancel");
		add("South", new ButtonPanel(m_okButton, m_cancelButton));
		SymAction lSymAction = new SymAction();
		m_okButton.addActionListener(lSymAction);
		m_cancelButton.addActionListener(lSymAction);
		m_list.addActionListener(lSymAction);
		// A missing caller or an empty library widens the search to every library, "*".
		m_lib = (caller == null || caller.getLib().length() == 0) ? "*" : caller.getLib();
		try {
			String[] names = ProgramModel.getEventDB().SymbolFind(4, m_lib, "*", "*");
			// A null result leaves the list empty rather than failing.
			for (int i = 0; names != null && i < names.length; i++)
				m_list.add(names[i]);
		} catch (BadValueException e) {
			// The dialog still opens, with an empty list.
			Debug.out.println("functionBrowser: no functions for " + m_lib + ": " + e);
		}
		pack();
	}

	public BaseData getSelectedObject()
	{
		return m_selected;
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			// OK and a double-click on an item both pick the selection. Cancel, or no selection,
			// leaves m_selected as it was.
			if (event.getSource() != m_cancelButton && m_list.getSelectedItem() != null) {
				// Each pick gives a new object with only its name set.
				m_selected = new BaseData();
				m_selected.setName(m_list.getSelectedItem());
				// The library searched is written back to the caller, so an empty library becomes
				// "*".
				if (m_caller != null)
					m_caller.setLib(m_lib);
			}
			// Every action closes the dialog, whether an item was picked or not.
			setVisible(false);
		}
	}
}
