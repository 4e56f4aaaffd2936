import com.dec.vt.lib.EventRef;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public final class TemplateArgPanelEvent extends TemplateArgPanel
{
  /* INSTANCE DATA MEMBERS
     ===================== */

  TemplateArgPanelChoice eventTypePanel;
  TemplateArgPanelObject callerPanel;
  TemplateArgPanelObject threadPanel;
  TemplateArgPanelObject objPanel;


  /* CONSTRUCTOR
     =========== */
  public TemplateArgPanelEvent (Frame owner, TemplateArg ta, int width)
  {
    // Label and description are empty; the four sub-panels below carry their own descriptions. The
    // last argument is passed through to the superclass as given.
    super (owner, "", "", width, 360);

    /* Panel displaying the type of the event
       -------------------------------------- */
    eventTypePanel = new TemplateArgPanelChoice (owner, "",
                                                 "Type of the event", 
                                                 width,
                                                 TemplateArgPanelChoice.CHOICE_TYPE_EVENT_TYPE);
    // Each sub-panel takes its own grid row, 1 to 4; row 0 is left to whatever the superclass
    // places there.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    // Vertical space is shared in proportion to each sub-panel's reported weight, so a taller
    // sub-panel gets more room.
    gbc.weighty = eventTypePanel.getWeight();
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets (0, 5, 10, 0);
    ((GridBagLayout) getLayout ()).setConstraints (eventTypePanel, gbc);
    add (eventTypePanel);

    /* Panel displaying the function that caused the event
     * ------------------------------------------------------------- */
    callerPanel = new TemplateArgPanelObject (owner, "", 
                                              "Function causing the event",
                                              width,
                                              TemplateArgPanelObject.TYPE_FUNCTION);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = callerPanel.getWeight();
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets (0, 5, 10, 0);
    ((GridBagLayout) getLayout()).setConstraints (callerPanel, gbc);
    add (callerPanel);

    /* Panel displaying the thread that ran the event
       ---------------------------------------------- */
    threadPanel = new TemplateArgPanelObject (owner, "", "Thread executing the event",
                                              width,
                                              TemplateArgPanelObject.TYPE_THREAD);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.weighty = threadPanel.getWeight();
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets (0, 5, 10, 0);
    ((GridBagLayout) getLayout()).setConstraints (threadPanel, gbc);
    add (threadPanel);

    /* Panel displaying the object the event acted upon
       ------------------------------------------------ */
    objPanel = new TemplateArgPanelObject (owner, "","Object acted upon by the event",
                                           width,
                                           TemplateArgPanelObject.TYPE_ANY);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.weightx = 1.0;
    gbc.weighty = objPanel.getWeight();
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets (0, 5, 10, 0);
    ((GridBagLayout) getLayout()).setConstraints (objPanel, gbc);
    add (objPanel);
  }

  /* METHODS
     ======= */

  /**
   * Returns the weight of the panel.
   * @return int
   */
  public int getWeight()
  {
    // Reported to a parent layout as weighty; 8 is larger than a single object panel's 2, so this
    // composite panel gets a bigger share of the height.
    return 8;
  }

  /**
   * Returns the F/C value selected in the panel.
   *
   * @return              Value containing an EventRef
   * @throws MissingParameterException
   *                      if the value field is empty
   * @see EventRef
   */
  public Value getValue() throws MissingParameterException
  {
    // The event type and caller are taken as plain text, while thread and object go through
    // getObject. Either of those calls throws MissingParameterException when its field is empty,
    // and then no EventRef is built.
    EventRef val = new EventRef
      (eventTypePanel.getText(), threadPanel.getObject(), objPanel.getObject(),
       callerPanel.getText());
    return new Value (val);
  }

  /**
   * Sets the event ref value.
   * 
   * @param val   Value containing an EventRef
   * @see EventRef
   */
  public void setValue(Value val)
  {
    // Assumes val holds an EventRef; a Value without one fails on the field reads below.
    EventRef er = val.m_eventRef;
    // Each field is rewrapped in its own Value so that every sub-panel's setValue receives the
    // type it reads.
    eventTypePanel.setValue (new Value (er.m_eventName));
    callerPanel.setValue (new Value (er.m_caller));
    threadPanel.setValue (new Value (er.m_thread));
    objPanel.setValue (new Value (er.m_object));
  }
}

/* End of file */
