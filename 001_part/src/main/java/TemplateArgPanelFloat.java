import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public final class TemplateArgPanelFloat extends TemplateArgPanel
{
  /* INSTANCE DATA MEMBERS
     ===================== */

  VTComboBox textField = new VTComboBox("", 5);


  /* CONSTRUCTOR
     =========== */
  public TemplateArgPanelFloat (Frame owner, TemplateArg ta, int width)
  {
    /* Call the constructor of the superclass
       -------------------------------------- */
    super (owner, ta, width, 95);

    /* Set Window colors
       ----------------- */
    textField.setBackground (ColorDatabase.getInstance().getTextBackground());
    textField.setForeground (ColorDatabase.getInstance().getTextForeground());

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
    private TemplateArgPanelFloat owner;
    public void focusLost (FocusEvent event)
    {
      Object object = event.getSource();
      // Only focus loss from this panel's own text field triggers validation.
      if (object == owner.textField)
        owner.textField_LostFocus (event);
    }

    SymFocus (TemplateArgPanelFloat o)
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
        // The parse result is discarded; it is done only to see whether the text parses as a
        // double.
        new Double (strValue);
      }
      catch (NumberFormatException e)
      {
        // Emit a beep to draw the user's attention.
        Toolkit.getDefaultToolkit().beep();
        // Focus is pulled back so the user must correct the entry before moving on. An empty field
        // is skipped above and is not flagged here.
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
   * Returns the F/C value selected in the panel.
   *
   * @return              Value containing a double
   * @throws MissingParameterException
   *                      if the value field is empty
   */
  public Value getValue() throws MissingParameterException
  {
    double val=0;
    String strValue = textField.getText().trim();
    // Empty or whitespace-only input counts as missing, not as zero.
    if (strValue.length() == 0)
      throw (new MissingParameterException());

    try
    {
      Double  doubleValue = new Double (strValue);      
      val = doubleValue.doubleValue ();
    }
    catch (NumberFormatException e)
    {
      // The user is shown the rejected text first. A fresh NumberFormatException is then thrown
      // without the original message, so callers only learn that parsing failed.
      MessageHandler.getInstance ().handleMessage
        (this, new Message (0, "NotNumber", strValue));
      throw (new NumberFormatException ());
    }

    return new Value (val);
  }

  /**
   * Sets the condition to display in the panel.
   * 
   * @param aValue   Value containing a long scaled by 100000
   */
  public void setValue (Value aValue)
  {
    // Stored values are fixed-point longs scaled by 100000. For example, 250000 is shown as 2.5.
    // This is not the inverse of getValue, which returns an unscaled double.
    double extval=((double)aValue.m_long) / 100000;
    textField.setText (Double.toString(extval));
  }
}

/* End of file */
