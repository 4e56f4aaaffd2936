/*
 * Edits a template argument through a combo box whose contents depend on the choice type:
 * comparison operators, library names from the symbol table, statistic names, or event types. The
 * constructor fills the box once; getValue turns the current text into a Value tagged for that
 * type, and setValue does the reverse, adding the text to the box when it isn't already an item.
 * Operator names and codes are kept in two parallel arrays so the same index converts either way.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TemplateArgPanelChoice extends TemplateArgPanel {
    
    public final static int CHOICE_TYPE_OP = 1;
    public final static int CHOICE_TYPE_LIBRARY = 2;
    public final static int CHOICE_TYPE_STATISTIC = 3;
    public final static int CHOICE_TYPE_EVENT_TYPE = 4;
    
    /**
     * One of the CHOICE_TYPE constants; it picks how the box is filled and how getValue and
     * setValue convert.
     */
    int m_choiceDataType;
    
    /**
     * Index i here matches m_opNames[i], so index 2 pairs code 3 with "greater than"; both arrays
     * must keep the same length and order.
     */
    final static long[] m_opCodes = new long[] {   1L,
        4L,
        3L,
        5L,
        2L };
        
        static final String m_opNames[] = new String[] { "equal to", 
            "greater than or equal to", 
            "greater than", 
            "less than or equal to", 
            "less than" };
            
            VTComboBox choice;
            
            public TemplateArgPanelChoice(Frame frame,TemplateArg arg,int width,int choiceDataType) {
                this(frame, arg.m_name, arg.m_description, width, choiceDataType);
            }
            /**
             * Passes a fixed height of 95 to the base panel; the box sits at grid column 4, right
             * of the description label, and takes all extra width.
             */
            public TemplateArgPanelChoice(Frame frame,String name,String description,int width,int choiceDataType) {
                super(frame,name,description,width,95);
                
                m_choiceDataType = choiceDataType;
                
                choice = new VTComboBox();
                GridBagConstraints c = new GridBagConstraints();
                c.gridx = 4;
                c.gridy = 0;
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.insets = new Insets(0, 5, 0, 5);
                ((GridBagLayout)getLayout()).setConstraints(choice,c);
                add(choice);
                choice.setEditable(false);
                // A choice type outside the four constants leaves the box empty.
                switch (choiceDataType) {
                case TemplateArgPanelChoice.CHOICE_TYPE_OP:				// fill the combobox with the lookup array of operation names
                    for (int i = 0; i < m_opNames.length;++i)
                        choice.add(m_opNames[i]);
                    break;
                case TemplateArgPanelChoice.CHOICE_TYPE_LIBRARY: 
                    String []libs;
                    try {
                        libs = ProgramModel.getInstance().getEventDB().SymbolFind(25, "*","*","*");  // get all libs
                    }
                    catch (BadValueException b) {
                        // On lookup failure the error is reported against frame and the
                        // constructor returns, leaving the box empty and not editable.
                        MessageHandler.getInstance().handleMessage(frame, new Message(0), b);
                        return;
                    }
                    for (int i = 0; i < libs.length; ++i) {
                        // leave out the thread support libraries
                        if (libs[i].equals("libpthread.so")
                            || libs[i].equals("libpthreaddebug.so")
                            || libs[i].equals("libmach.so")
                            || libs[i].equals("libpthreadevent_vt.so"))
                        {
                            continue;
                        }
                        choice.add(libs[i]);
                    }
                    // Editable so a library not in the list can be typed; "*" is offered only when
                    // the lookup returned no names at all.
                    choice.setEditable(true);
                    if (libs.length == 0)
                        choice.add("*");
                    break;
                case TemplateArgPanelChoice.CHOICE_TYPE_STATISTIC:
                    String []stats;
                    try {
                        stats  = ProgramModel.getInstance().getEventDB().ObjectGetStatisticNames(0,2);  // get all stats
                    }
                    catch (BadValueException b) {
                        MessageHandler.getInstance().handleMessage(frame, new Message(0), b);
                        return;
                    }
                    for (int i = 0; i < stats.length; ++i) {
                        choice.add(stats[i]);				
                    }
                    break;
                case TemplateArgPanelChoice.CHOICE_TYPE_EVENT_TYPE:
                    // Starts with "*", keeps 15 entries of history and ties the box to the
                    // EventSelectEvents property in GlobalState.
                    choice.setText("*");
                    choice.setEditable(true);
                    choice.setHistorySize(15);
                    Util.populateComboEvents(choice);
                    choice.setPropertyMgr("EventSelectEvents",GlobalState.getInstance());
                    break;
                }
            }
            
            public String getText() {
                return choice.getSelectedItem();
            }
            
            /**
             * Converts the current text by choice type. For operators it finds the text in
             * m_opNames, so "less than" gives code 2 and text matching no name gives code 0. Other
             * types wrap the text, statistics tagged with type -7. An unknown choice type returns
             * null.
             */
            public Value getValue() throws MissingParameterException {
                Value value = null;
                switch (m_choiceDataType) {
                case TemplateArgPanelChoice.CHOICE_TYPE_OP:{
                    long code = 0;
                    String text = getText();
                    for (int i = 0; i < m_opNames.length; i++) {
                        if (m_opNames[i].equals(text)) {
                            code = m_opCodes[i];
                            break;
                        }
                    }
                    value = new Value(code);
                    value.m_type = 32;
                    break;
                }
                case TemplateArgPanelChoice.CHOICE_TYPE_LIBRARY:
                    value = new Value(getText());
                    break;
                case TemplateArgPanelChoice.CHOICE_TYPE_STATISTIC:            
                    value = new Value(getText());
                    value.m_type = -7;
                    break;
                case TemplateArgPanelChoice.CHOICE_TYPE_EVENT_TYPE:
                    value = new Value(getText());
                    break;
                }
                return(value);
            }
            /**
             * Picks the text to show: for operators the name whose code equals v.m_long, or ""
             * when none matches; for the other types v.m_string.
             */
            public void setValue(Value v) {
                String str = "";
                switch (m_choiceDataType) {
                case TemplateArgPanelChoice.CHOICE_TYPE_OP: {
                    long value = v.m_long;
                    for (int i = 0; i < m_opCodes.length; i++) {
                        if (m_opCodes[i] == value) {
                            str = m_opNames[i];
                            break;
                        }
                    }
                    break;
                }
                case TemplateArgPanelChoice.CHOICE_TYPE_LIBRARY:
                case TemplateArgPanelChoice.CHOICE_TYPE_STATISTIC:
                case TemplateArgPanelChoice.CHOICE_TYPE_EVENT_TYPE:
                    str = v.m_string;
                    break;
                }
                choice.select(str);
                // When the text isn't an item, the selection won't match, so the text is added and
                // selected again; this lets stored values that aren't in the list still be shown.
                if (!choice.getSelectedItem().equals(str)) {
                    choice.add(str);
                    choice.select(str);
                }
            }
}
