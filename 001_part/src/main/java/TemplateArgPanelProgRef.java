import com.dec.vt.lib.ProgRef;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * A class defining a panel in which the user can enter a reference
 * on a program element: a function name and the library or main
 * image containing it.
 */
public final class TemplateArgPanelProgRef extends TemplateArgPanel
{
  /* INSTANCE DATA MEMBERS
     ===================== */
  TemplateArgPanelChoice libPanel;
  TemplateArgPanelObject funcPanel;

  /* CONSTRUCTOR
     =========== */
  public TemplateArgPanelProgRef (Frame owner, TemplateArg ta,
                                  int width)
  {
    super (owner, ta, width, 240);

    /* Change the size of the panel to accomadate the widgets
     * -------------------------------------------------------- */
    boolean setLibType=true;
    // Reads the size the superclass set, then widens the panel by 100. A "library" argument also
    // gets its height fixed at 180.
    Dimension d=getSize();
    String title="Image containing the function";
    /* If the argument is named "library", then present
       only a Library Choice panel
       ------------------------------------------------------ */
    if(ta.m_name.equals("library"))
    {
      setLibType=false;
      title="Library or main image";
      setSize(d.width+100,180);
    }
    else
    {
      setSize(d.width+100,d.height);
    }

    /* Create a panel displaying the library to which the referenced
     * program element belongs.
     * ----------------------------------------------------------- */
    libPanel =
      new TemplateArgPanelChoice (owner, "", title, 
                                  width, TemplateArgPanelChoice.CHOICE_TYPE_LIBRARY);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = libPanel.getWeight();
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets (0, 5, 0, 0);
    ((GridBagLayout) getLayout()).setConstraints (libPanel, gbc);
    add (libPanel);

    /* Create a panel displaying the function name.
     * ----------------------------------------------------------- */
    funcPanel = new TemplateArgPanelObject
      (owner, "", "Function name", width,
       TemplateArgPanelObject.TYPE_FUNCTION, this);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = funcPanel.getWeight();
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets (10, 5, 0, 0);
    ((GridBagLayout) getLayout()).setConstraints (funcPanel, gbc);
    if(setLibType)
    {
      add (funcPanel);
    }
  }

  /* METHODS
     ======= */
  /**
   * Returns a value containing the ProgRef defined by the
   * program reference panel.
   * @see ProgRef
   * @return Value containing a ProgRef.
   * @throws MissingParameterException
   */
  public Value getValue() throws MissingParameterException
  {
    /* Retrieve the values set in the various widgets of the panel.
     * ----------------------------------------------------------- */
    String funcName = funcPanel.getText().trim();
    // Empty fields become the wildcard "*", so this method never throws MissingParameterException.
    // It still reads funcPanel even when that panel is hidden.
    if (funcName.length() == 0)
      funcName = "*";

    String imageName = libPanel.getText().trim();
    if (imageName.length() == 0)
      imageName = "*";

    /* Create the progRef
     * ------------------- */
    return new Value (new ProgRef (funcName, null, imageName));
  }

  /**
   * Returns the weight of the panel.
   * @return int
   */
  public int getWeight()
  {
    return 2;
  }

  /**
   * Sets the progRef value.
   * 
   * @param val   Value containing a ProgRef
   * @see ProgRef
   */
  public void setValue(Value val)
  {
    /* Set the values of the widgets in the panel to values
     * extracted from the ProgRef.
     * ------------------------------------------------------ */
    funcPanel.setValue
      (new Value (val.m_progRef.m_value));
    libPanel.setValue
      (new Value (val.m_progRef.m_libraryRef));
    return;
  }

  public void setLib(String libname)
  {
	// Called back by the function browser to record the library holding the chosen function.
	libPanel.setValue(new Value(libname));
  }


  public String getLib()
  {
    return(libPanel.getText().trim());
  }
}

/* End of file */
