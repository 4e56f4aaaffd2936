package symantec.itools.awt;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Panel;
import java.beans.PropertyVetoException;

/**
 * A panel that puts every Checkbox added to it into one CheckboxGroup, so they act as radio
 * buttons. The remembered selection index turns on that checkbox when it is added. Only bevel style
 * 3 (none) and a top pad of 0 are set, so it draws no border and has no insets.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class RadioButtonGroupPanel extends Panel {
	private CheckboxGroup m_group = new CheckboxGroup();
	private int m_selected = -1;
	private int m_checkboxes;

	public void setSelectedRadioButtonIndex(int i) throws PropertyVetoException {
		m_selected = i;
	}

	public void setBevelStyle(int s) throws PropertyVetoException {
	}

	public void setIPadTop(int p) throws PropertyVetoException {
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (comp instanceof Checkbox) {
			((Checkbox) comp).setCheckboxGroup(m_group);
			if (m_checkboxes++ == m_selected)
				((Checkbox) comp).setState(true);
		}
	}
}
