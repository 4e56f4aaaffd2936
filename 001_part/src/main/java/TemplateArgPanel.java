/*
 * Base panel for one template argument editor: it lays out an optional description label in a
 * GridBagLayout and leaves value input to subclasses through getValue and setValue. Every
 * constructor funnels into the six-argument one, with indent 0 when none is given.
 */
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import jclass.bwt.JCLabel;

public abstract class TemplateArgPanel extends Panel {
    
    Frame m_frame;
    JCLabel jCLabel1;
    Label label1;

    public TemplateArgPanel(Frame frame,TemplateArg arg, int width, int height) {
	    this(frame, arg.m_name, arg.m_description, width, height);
	}
	
	public TemplateArgPanel(Frame frame,TemplateArg arg, int width, int height, int indent) {
	    this(frame, arg.m_name, arg.m_description, width, height, indent);
	}
	
	public TemplateArgPanel(Frame frame,String name, String description, int width, int height) {
	    this(frame, name, description, width, height, 0);
	}
	
	/**
	 * An empty description adds no label; otherwise the label spans grid columns 0 to 2 in row 0,
	 * left-aligned and shifted right by indent pixels, so subclass controls go in later columns.
	 */
	public TemplateArgPanel(Frame frame,String name, String description, int width, int height, int indent) {
	    super(null); // call parent constructor
	    m_frame = frame;
	    setLayout(new GridBagLayout());
	    setSize(width,height);
	    if (description.length() > 0) {
            label1 = new Label(description);
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 3;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0,indent,0,0);
            ((GridBagLayout)getLayout()).setConstraints(label1, c);
            add(label1);
	    }
	}

	public abstract Value getValue() throws MissingParameterException;
	public abstract void setValue(Value value);
	
	/**
	 * Default weight of 1, which subclasses may override.
	 */
	public int getWeight() {
	    return 1;
	}
    
}
