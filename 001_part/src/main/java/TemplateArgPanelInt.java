import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public final class TemplateArgPanelInt extends TemplateArgPanel
{
  /* INSTANCE DATA MEMBERS
     ===================== */

  VTComboBox textField;

  private int m_valueType;

  /* CONSTRUCTOR
     =========== */
  public TemplateArgPanelInt (Frame owner, TemplateArg ta, int width, 
                              int type)
  {
    /* Call the constructor of the superclass
       -------------------------------------- */
    super (owner, ta, width, 95,10);
    m_valueType=type;
    // A type of 4 gets a 10-column field; every other type gets 18.
    if(type == 4)
    {
    	textField = new VTComboBox("",10);
    }
    else
    {
    	textField = new VTComboBox("",18);
    }

    /* Add the text widget
       ------------------- */
    GridBagConstraints gbc = new GridBagConstraints ();
    gbc.gridx = 4;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets (0, 5, 0, 5);
    ((GridBagLayout) getLayout ()).setConstraints (textField, gbc);
    add (textField);

    // Hook up interface
    SymFocus aSymFocus = new SymFocus (this); 
    textField.addFocusListener(aSymFocus);
  }

  static class SymFocus extends FocusAdapter
  {
    private TemplateArgPanelInt owner;
    public void focusLost (FocusEvent event)
    {
      Object object = event.getSource();
      if (object == owner.textField)
        owner.textField_LostFocus (event);
    }

    SymFocus (TemplateArgPanelInt o)
    {
      owner=o;
    }
  }

  void textField_LostFocus (FocusEvent event)
  {
    // Ignore the content of the field if its empty
    String strValue = textField.getText().trim();
    if (strValue.length() > 0)
    {
      // Check that the content represents a number
      try
      {
        // Check for '0x' or '0X' in the field value.
        int radix = 10;
        // A 0x or 0X prefix selects base 16 and is stripped, because Long.parseLong does not
        // accept the prefix. A leading sign before the prefix is not recognised, so "-0x10" fails.
        if (strValue.startsWith ("0x") || strValue.startsWith ("0X"))
        {
          radix = 16;
          strValue = strValue.substring (2);
        }

        // Only the parse is tested; overflow beyond the range of a long also counts as invalid.
        Long.parseLong (strValue, radix);
      }
      catch (NumberFormatException e)
      {
        // Emit a beep to draw the user's attention.
        Toolkit.getDefaultToolkit().beep();
        textField.requestFocus();
      }
    }
  }

  /* METHODS
     ======= */

  public String getText()
  {
    return textField.getText().trim();
  }

  /**
   * Returns the value of the method parameter displayed in the panel.
   *
   * @return              Value containing a long
   * @throws MissingParameterException
   *                      if the value field is empty
   * @throws NumberFormatException
   *                      if the value field is not an integer
   */
  public Value getValue() throws MissingParameterException, 
                                 NumberFormatException
  {
    long val=0;
    String strValue = textField.getText().trim();
    if (strValue.length() == 0)
      throw (new MissingParameterException());

    try
    {
      // Check for '0x' or '0X' in the field value.
      int radix = 10;
      // This uses the same prefix rule as the focus check, so "0x1F" yields 31.
      if (strValue.startsWith ("0x") || strValue.startsWith ("0X"))
      {
        radix = 16;
        strValue = strValue.substring (2);
      }
      val = Long.parseLong (strValue, radix);
    }
    catch (NumberFormatException e)
    {
      MessageHandler.getInstance ().handleMessage
        (this, new Message (0, "NotInteger", strValue));
      throw (new NumberFormatException ());
    }

    Value retval = new Value (val);
    // The value is tagged with the type given at construction, so callers can tell which integer
    // kind was entered.
    retval.m_type = (byte)m_valueType;
    return retval;
  }

  /**
   * Sets the parameter value displayed in the panel.
   * 
   * @param aValue   Value containing a long
   */
  public void setValue (Value aValue)
  {
    // Always shown in decimal, even when the value was entered in hex.
    textField.setText (Long.toString (aValue.m_long));
  }
}

/* End of file */
