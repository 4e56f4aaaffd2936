import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TemplateArgPanelString extends TemplateArgPanel
{
  /* INSTANCE DATA MEMBERS
     ===================== */
  VTComboBox textField;


  /* CONSTRUCTOR
     =========== */
  public TemplateArgPanelString (Frame owner,TemplateArg ta,int width)
  {
    // Constructors without a default value start the field with the wildcard "*".
    this (owner, ta.m_name, ta.m_description, "*",  width);
  }


  public TemplateArgPanelString (Frame owner, TemplateArg ta,
                                 String defaultValue, int width)
  {
    this (owner, ta.m_name, ta.m_description, defaultValue, width);
  }

  public TemplateArgPanelString (Frame owner, String label,
                                 String description, int width)
  {
    this (owner, label, description, "*", width);
  }

  public TemplateArgPanelString (Frame owner, String label,
                                 String description, String defaultValue, int width)
  {
    /* Call the constructor of the superclass
       -------------------------------------- */
    super (owner,label, description, width, 95,10);

    /* Add the text widget
       ------------------- */
    textField = new VTComboBox (defaultValue, 40);
    GridBagConstraints gbc = new GridBagConstraints ();
    gbc.gridx = 4;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets (0, 5, 0, 5);
    ((GridBagLayout) getLayout ()).setConstraints (textField, gbc);
    add (textField);
  }

  /* METHODS
     ======= */

  public String getText()
  {
    return textField.getText ().trim ();
  }

  /**
   * Returns the value entered in the panel.
   *
   * @return              Value containing a string
   * @throws MissingParameterException
   *                      if the value field is empty
   */
  public Value getValue() throws MissingParameterException
  {
    String val = getText ();
    // Only surrounding whitespace is trimmed. An empty result throws rather than returning an
    // empty string, so callers that need a wildcard must enter "*".
    if (val.length() == 0)
      throw (new MissingParameterException());
    return new Value (val);
  }

  /**
   * Sets the parameter value displayed in the panel.
   * 
   * @param aValue   Value containing a string
   */
  public void setValue (Value aValue)
  {
    // The text is shown as stored, untrimmed; trimming happens only when the value is read back.
    textField.setText (aValue.m_string);
  }
}

/* End of file */
