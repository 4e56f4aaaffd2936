/*
 * A drop-down of naming choices that converts in both directions between the selected entry and an
 * integer expression type; the order in which entries are added fixes their positions, and
 * getExpressionType relies on that order.
 */
import java.awt.Choice;

class ChoiceObjectExp extends Choice {

    boolean m_forThread;

    final String m_displayName = "Name";
    final String m_name = "Setname Value";
    final String m_id = "Object ID";
    final String m_address = "Variable";

    final String m_routine = "Start Routine";

    public ChoiceObjectExp(boolean forThread) {
	m_forThread = forThread;
	add(m_displayName);
	add(m_address);
	add(m_name);
	add(m_id);
	if (m_forThread) {
		add(m_routine);
	}
	select(m_address);
    }

    public ChoiceObjectExp() {
	this(false);
    }

    public int getExpressionType() {
	int index = getSelectedIndex();
	// Positions follow add order: 0 gives 7, 1 gives 4, 2 gives 1, 3 gives 2, and 4 gives 3 only
	// when the list includes Start Routine. Any other index is reported and yields 0.
	switch (index) {
	case 0:
	    return 7;
	case 1:
	    return 4;
	case 2:
	    return 1;
	case 3:
	    return 2;
	case 4:
	    if (m_forThread) return 3;
	}
	MessageHandler.getInstance().handleMessage(
	    this, new Message(0, "InternalError",
	    "ChoiceObjectExp.getExpressionType",
            "Unexpected choice index: " + index));
	return 0;
    }

    public void setValue(int expr_type) {
	switch (expr_type) {
	case 7:
	    select(m_displayName);
	    return;
	case 4:
	    select(m_address);
	    return;
	case 1:
	    select(m_name);
	    return;
	case 2:
	    select(m_id);
	    return;
	case 3:
	    select(m_routine);
	    return;
	}
	MessageHandler.getInstance().handleMessage(
	    this, new Message(0, "InternalError",
	    "ChoiceObjectExp.setValue",
            "Unexpected type: " + expr_type));
    }
}
