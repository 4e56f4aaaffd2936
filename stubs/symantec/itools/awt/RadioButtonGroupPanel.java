package symantec.itools.awt;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.beans.PropertyVetoException;

/**
 * A panel that puts every Checkbox added to it into one CheckboxGroup, so they act as radio
 * buttons. The remembered selection index turns on that checkbox when it is added. Bevel styles:
 * 0 lowered, 1 raised, 2 line, 3 none.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class RadioButtonGroupPanel extends Panel {
	private CheckboxGroup m_group = new CheckboxGroup();
	private int m_selected = -1;
	private int m_checkboxes;
	private int m_bevel;
	private int m_iPadTop;

	public RadioButtonGroupPanel() {
	}

	public void setSelectedRadioButtonIndex(int i) throws PropertyVetoException {
		m_selected = i;
	}

	public void setBevelStyle(int s) throws PropertyVetoException {
		m_bevel = s;
		invalidate();
		repaint();
	}

	public void setIPadTop(int p) throws PropertyVetoException {
		m_iPadTop = p;
		invalidate();
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (comp instanceof Checkbox) {
			((Checkbox) comp).setCheckboxGroup(m_group);
			if (m_checkboxes++ == m_selected)
				((Checkbox) comp).setState(true);
		}
	}

	public Insets getInsets() {
		int b = (m_bevel == 3) ? 0 : 2;
		return new Insets(b + m_iPadTop, b, b, b);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(getBackground());
		if (m_bevel == 0 || m_bevel == 1)
			g.draw3DRect(0, 0, d.width - 1, d.height - 1, m_bevel == 1);
		else if (m_bevel == 2) {
			g.setColor(getForeground());
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
		super.paint(g);
	}
}
