import com.dec.vt.lib.Attribute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

import jclass.bwt.JCLabel;

class AttrPanel extends VTBorderPanel {
    
    private Label[] m_attrLabels;
    private JCLabel[] m_attrValues;
    // number of entries in the arrays
    private int len;

    public AttrPanel(int param1, int param2, int param3) {
	GridBagLayout gridBag = new GridBagLayout();
        setLayout(gridBag);
    }	    
	
    // Finds the index that corresponds to 'attCode' display label.
    private int findIndex(String attCode) {

	// Labels are stored with a trailing colon, so "Size" is matched against the text "Size:".
	attCode += ":";
	for (int i = 0; i < len; i++) {
	    // If null, then stuff attCode into it
	    if (m_attrLabels[i] == null) {
		InitializeArrayEntry(i, new Label(attCode), new JCLabel(""));
		return i;
	    } else if (m_attrLabels[i].getText().equals(attCode)) {
		return i;
	    }
	}
	// Didn't find it, make more space...
	ResizeArrays();
	InitializeArrayEntry(len-1, new Label(attCode),
			     new JCLabel(""));
	return len-1;
    }

    // Tool that creates the label pair in the position.
    private void InitializeArrayEntry(int pos, Label label, JCLabel blank) {

	GridBagConstraints gridbagConstraints = new GridBagConstraints();
	gridbagConstraints.gridx = 0;
	// The slot index is used as the grid row, so each attribute keeps its own row.
	gridbagConstraints.gridy = pos;
	gridbagConstraints.anchor = GridBagConstraints.EAST;
	gridbagConstraints.fill = GridBagConstraints.NONE;
	gridbagConstraints.insets = new Insets(0, 0, 0, 0);
 	m_attrLabels[pos] = label;
	((GridBagLayout)getLayout()).setConstraints(m_attrLabels[pos],gridbagConstraints);
	add(m_attrLabels[pos]);
	m_attrLabels[pos].setFont(Util.getBoldFont());

	m_attrValues[pos] = blank;
	GridBagConstraints gridbagConstraints2 = new GridBagConstraints();
	gridbagConstraints2.gridx = 1;
	gridbagConstraints2.gridy = pos;
	gridbagConstraints2.anchor = GridBagConstraints.WEST;
	gridbagConstraints2.fill = GridBagConstraints.HORIZONTAL;
	gridbagConstraints2.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)getLayout()).setConstraints(m_attrValues[pos],gridbagConstraints2);
	add(m_attrValues[pos]);
    }

    // Increase array size by 1.
    private void ResizeArrays() {
	len++;
	Label[] newLabels = new Label[len];
	JCLabel[] newValues = new JCLabel[len];
	for (int i = 0; i < len-1; i++) {
	    newLabels[i] = m_attrLabels[i];
	    newValues[i] = m_attrValues[i];
	}
	m_attrLabels = newLabels;
	m_attrValues = newValues;
    }

    public void addAttributeData(Attribute attr) {
	Debug.out.println("addAttributeData "+attr.m_name+" "+attr.m_string);
	int pos = findIndex(attr.m_name);
	m_attrValues[pos].setLabel(attr.m_string);
	// Alignment value 3 is passed to the JCLabel as is.
	m_attrValues[pos].setAlignment(3);
	m_attrValues[pos].invalidate();
    }
    
    public void addAttributes(Attribute[] attrArray) {
	if (attrArray == null) {
	    return;
	}

	// The grid is rebuilt when the count or a name changes; with the same names, the existing
	// labels keep their place and their values are overwritten.
	boolean sameNames = (len == attrArray.length);
	for (int i = 0; sameNames && i < len; i++)
	    sameNames = m_attrLabels[i] != null && m_attrLabels[i].getText().equals(attrArray[i].m_name + ":");
	if (len == 0 || !sameNames) {
	    removeAll();
	    len = attrArray.length;
	    m_attrLabels = new Label[len];
	    m_attrValues = new JCLabel[len];
	}

	for (int i = 0; i < attrArray.length; i++) {
	    addAttributeData(attrArray[i]);
	}
	invalidate();
    }

    public void removeAll() {
	super.removeAll();
	// Both arrays are dropped together with the components, so the next call to addAttributes
	// reallocates them.
	len = 0;
	m_attrLabels = null;
	m_attrValues = null;
    }

}
