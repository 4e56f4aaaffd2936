/*
 * Lays out one to four buttons in a single row of equal-width cells: each constructor passes its
 * buttons, how many there are, and a gap to layoutButtons, with -1 standing for the default gap.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;

// ButtonPanel - Creates a panel containing the number of buttons you want.

public class ButtonPanel extends Panel {

    public ButtonPanel(int separation, Button b1, Button b2, Button b3, Button b4) {
	layoutButtons(separation, 4, b1, b2, b3, b4);
    }

    public ButtonPanel(Button b1, Button b2, Button b3, Button b4) {
	layoutButtons(-1, 4, b1, b2, b3, b4);
    }

    public ButtonPanel(int separation, Button b1, Button b2, Button b3) {
	layoutButtons(separation, 3, b1, b2, b3, null);
    }

    public ButtonPanel(Button b1, Button b2, Button b3) {
	layoutButtons(-1, 3, b1, b2, b3, null);
    }

    public ButtonPanel(int separation, Button b1, Button b2) {
	layoutButtons(separation, 2, b1, b2, null, null);
    }

    public ButtonPanel(Button b1, Button b2) {
	layoutButtons(-1, 2, b1, b2, null, null);
    }

    public ButtonPanel(int separation, Button b1) {
	layoutButtons(separation, 1, b1, null, null, null);
    }

    public ButtonPanel(Button b1) {
	layoutButtons(-1, 1, b1, null, null, null);
    }

    private void layoutButtons(int hgap, int count, Button b1, Button b2, Button b3, Button b4) {
	// -1 marks a missing separation, so it becomes a 40-pixel horizontal gap; any other value,
	// including 0, is used as given.
	if (hgap == -1) {
	    hgap = 40;
	}
	setLayout(new FlowLayout());
	Container buttonPanel = new Panel();
	// One row of count columns gives every button the same width, and the outer FlowLayout keeps
	// the grid at its preferred size instead of stretching it.
	buttonPanel.setLayout(new GridLayout(1, count, hgap, 30));
	add(buttonPanel);
	buttonPanel.add(b1);
	if (count>=2) {
	    buttonPanel.add(b2);
	}
	if (count>=3) {
	    buttonPanel.add(b3);
	}
	if (count>=4) {
	    buttonPanel.add(b4);
	}
    }
}
