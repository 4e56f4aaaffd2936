import com.dec.vt.lib.ObjectRef;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class TemplateArgPanelObject extends TemplateArgPanel
                                          implements ItemListener
{
  /* CLASS DATA MEMBERS
     ================== */

  static final int TYPE_ANY = 1;
  /**
   * These type codes decide which widgets are built and which object type is reported; any other
   * value only raises an internal-error message and is kept as is.
   */
  static final int TYPE_THREAD = 2;
  static final int TYPE_MUTEXORLOCK = 3;
  static final int TYPE_FUNCTION = 4;

  /* INSTANCE DATA MEMBERS
     ===================== */

  ChoiceObjectExp expChoice;
  ChoiceObjectType objTypeChoice;
  VTComboBox textField;
  Button dotsButton;
  BaseData m_obj;
  int m_type;

  /* If the parameter is a function and the user browses for it
   * in a library, the name of that library needs to be kept
   * for later retrieval. This panel (and implicitly the dialog
   * hosting it) have a reference on a panel that stores a
   * library name. */
  private TemplateArgPanelProgRef caller;

  class SymAction implements ActionListener
  {
    public void actionPerformed (ActionEvent event)
    {
      Object object = event.getSource();
      if (object == dotsButton)
        dotsButton_Action (event);
    }
  }


  /* CONSTRUCTOR
     =========== */
  public TemplateArgPanelObject (Frame owner, TemplateArg ta,
                                 int width)
  {
    this (owner, ta.m_name, ta.m_description, width, TYPE_ANY);
  }

  public TemplateArgPanelObject (Frame owner, TemplateArg ta, 
                                 int width, int type)
  {
    this (owner, ta.m_name, ta.m_description, width, type);
  }

  public TemplateArgPanelObject (Frame owner, String name, String descr,
                                 int width, int type, 
                                 TemplateArgPanelProgRef caller)
  {
    this (owner, name, descr, width, type);
    this.caller = caller;
  }

  public TemplateArgPanelObject (Frame owner, String name, String descr,
                                 int width, int type)
  {
    /* Call the constructor of the superclass
       -------------------------------------- */
    super (owner, name, descr, width, 120);

    /* If the parameter type is not supported, emit a warning
       ------------------------------------------------------ */
    if (type != TYPE_ANY && type != TYPE_THREAD && type != TYPE_MUTEXORLOCK && type != TYPE_FUNCTION)
      MessageHandler.getInstance ().handleMessage
        (this, new Message (0, "InternalError",
                            "TemplateArgPanelObject constructor",
                            (new StringBuffer ("Unexpected type ")).append(type).toString()));
    m_type = type;

    /* If the parameter is not a thread and is not a function,
     * create a choice panel from which the user can pick the
     * parameter type.
     * If the parameter type is thread or function, no choice is needed.
     * ----------------------------------------------------------- */
    int x_coord = 0;
    // Function panels sit on row 0 from column 4, on the same row as the superclass's label area.
    // Other types start a new row at column 0.
    int y_coord = 1;
    if (m_type == TYPE_FUNCTION)
    {
      x_coord = 4;
      y_coord = 0;
    }
    if (m_type == TYPE_THREAD || m_type == TYPE_FUNCTION)
      objTypeChoice = null;
    else
    {
      // The argument asks the choice to restrict itself to mutex or lock types when this panel is
      // TYPE_MUTEXORLOCK.
      objTypeChoice =
        new ChoiceObjectType (m_type == TYPE_MUTEXORLOCK);

      GridBagConstraints gbc = new GridBagConstraints();
      // x_coord is advanced after each widget that is actually added, so the widgets pack left to
      // right with no gaps.
      gbc.gridx = x_coord++;
      gbc.gridy = y_coord;
      gbc.fill = gbc.BOTH;
      gbc.insets = new Insets (0, 5, 0, 0);
      ((GridBagLayout) getLayout ()).setConstraints (objTypeChoice, gbc);
      add (objTypeChoice);
    }

    /* If the parameter is a not a function, create a panel from which
     * the user can select the expression type.
     * If the parameter is a function, no expression type is needed.
     * ---------------------------------------------------------------- */
    if (m_type == TYPE_FUNCTION)
    {
      expChoice = null;
    }
    else
    {
      expChoice = new ChoiceObjectExp ();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = x_coord++;
      gbc.gridy = y_coord;
      gbc.fill = gbc.BOTH;
      gbc.insets = new Insets (0, 5, 0, 0);
      ((GridBagLayout) getLayout ()).setConstraints (expChoice, gbc);
      add (expChoice);
    }

    /* Create a text widget into which the user can type the
     * expression defining the object
     * ------------------------------------------------------- */
    textField = new VTComboBox ("*");
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x_coord++;
    gbc.gridy = y_coord;
    gbc.weightx = 1.0;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets (0, 5, 0, 5);
    ((GridBagLayout) getLayout ()).setConstraints (textField, gbc);
    add (textField);

    /* Create a button (with a "..." label) from which the user can 
     * browse for an object with type and expression matching
     * the user's selection.
     * ---------------------------------------------------------------- */
    dotsButton = new Button ();
    dotsButton.setLabel ("...");
    gbc = new GridBagConstraints();
    gbc.gridx = x_coord++;
    gbc.gridy = y_coord;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets (0, 0, 0, 5);
    ((GridBagLayout) getLayout ()).setConstraints (dotsButton, gbc);
    add (dotsButton);

    /* Disable the browsing button while an object type can be chosen
       -------------------------------------------------------------- */
    if (objTypeChoice != null)
      dotsButton.setEnabled (false);

    /* User can not browse for functions on VMS
       ---------------------------------------- */
    if (m_type == TYPE_FUNCTION && BasicUtils.isVMS())
      dotsButton.setEnabled (false);

    // Hook up interface
    SymAction aSymAction = new SymAction();
    dotsButton.addActionListener(aSymAction);
    // expChoice is null for functions, so the listener can only be attached for the other types.
    if (m_type != TYPE_FUNCTION) expChoice.addItemListener(this);
    if (objTypeChoice != null) objTypeChoice.addItemListener (this);
  }

  /* METHODS
     ======= */

  /**
   * Returns the weight of the panel.
   * @return int
   */
  public int getWeight()
  {
    return 2;
  }

  public String getText()
  {
    return textField.getText ().trim ();
  }

  /**
   * Returns the object defined in the panel.
   *
   * @return              ObjectRef
   * @throws MissingParameterException
   *                      if the value field is empty
   */
  public ObjectRef getObject() throws MissingParameterException
  {
    String text = getText ();
    if (text.length () == 0)
      throw (new MissingParameterException());

    /* Get the object type
       ------------------- */
    int objType = 0;
    // Threads and functions have no type choice, so the fixed codes 20 and 4 are used. These same
    // codes drive the browser in dotsButton_Action.
    if (m_type == TYPE_THREAD)
      objType = 20;
    else if(m_type == TYPE_FUNCTION)
      objType = 4;
    else
      objType = objTypeChoice.getObjectType ();

    /* Create an object ref and return it
       ---------------------------------- */
    ObjectRef ref = new ObjectRef ();
    // expChoice is null for TYPE_FUNCTION, whose reference keeps expression type 0.
    if (expChoice != null)
      ref.m_expressionType = expChoice.getExpressionType ();
    ref.m_objectType = objType;
    ref.m_expression = text;
    return ref;
  }

  /**
   * Returns the object defined in the panel.
   *
   * @return              ObjectRef value
   * @throws MissingParameterException
   *                      if the value field is empty
   * @see ObjectRef
   */
  public Value getValue() throws MissingParameterException
  {
    return new Value (getObject ());
  }


  /**
   * Sets the object ref value.
   * 
   * @param val   Value containing an ObjectRef
   * @see ObjectRef
   */
  public void setValue(Value val)
  {
    ObjectRef ref = val.m_objectRef;
    // Without an ObjectRef, the type choice is reset to 0. A function panel instead takes its text
    // from the plain string in val.
    if (ref == null)
    {
      if (m_type != TYPE_THREAD && m_type != TYPE_FUNCTION)
        objTypeChoice.setValue (0);
      if (m_type == TYPE_FUNCTION)
      {
        textField.setText(val.m_string);
      }
    }
	else
	{
	  textField.setText(ref.m_expression);
	  textField.setEnabled(true);
	  if (m_type != TYPE_THREAD && m_type != TYPE_FUNCTION)
	  {
		objTypeChoice.setValue(ref.m_objectType);
	  }
	  if (m_type != TYPE_FUNCTION)
	  {
		expChoice.setValue(ref.m_expressionType);
		expChoice.setEnabled(true);
	  }

	// Disable the browsing button if the type is a wildcard
	if (objTypeChoice != null)
      dotsButton.setEnabled (!objTypeChoice.wildcardSelected ());
	}
  }

  void dotsButton_Action (ActionEvent event)
  {
    /* Get the type of the object to browse for
       ---------------------------------------- */
    int objType = 0;
    // With no type choice, the panel type is inferred from which choices exist: both choices
    // absent means a function (code 4), and only the expression choice present means a thread
    // (code 20).
    if (objTypeChoice == null)
    {
      if (expChoice == null)
        objType = 4;
      else
        objType = 20;
    }
    else
      objType = objTypeChoice.getObjectType ();

    /* Expression type for the object
       ------------------------------ */
    int expType;

    /* Allocate a select browser and show it
       ------------------------------------- */
    BaseData dbObj = null;
    if (objType == 4)
    {
      // The cursor is set on the grandparent container, which is presumably the hosting dialog,
      // while the browser is built. It is restored before show, because a modal show blocks.
      Component awtParent = (getParent ()).getParent ();
      awtParent.setCursor(Cursor.getPredefinedCursor (java.awt.Frame.WAIT_CURSOR));

      /*
       * Instantiate a routine browser dialog. If the user is
       * browsing for a function on which to set an event from a
       * library image, a reference on the associated panel must
       * be given to the object so that it can store the name
       * of the library.
       * ------------------------------------------------------- */
      functionBrowser routineBrowser = new functionBrowser(getParent(),true,false,caller);
      awtParent.setCursor(Cursor.getDefaultCursor());
      routineBrowser.show();
      dbObj = routineBrowser.getSelectedObject();
      // Functions are always shown by name, so case 1 of getExpressionString applies.
      expType = 1;
    }
    else
    {
      expType = expChoice.getExpressionType ();
      SelectBrowser sb = new SelectBrowser (getParent(), true, objType, expType);
      sb.show ();
      dbObj = sb.getSelectedObject();
    }

    /* Recover the database object (a routine, thread, lock ...)
       corresponding to the select browser selection
       --------------------------------------------------------- */
    if (dbObj != null)
      m_obj = dbObj;

    /* Display the select expression in the expression text widget
       ------------------------------------------------------------ */
    if (m_obj != null)
      textField.setText (getExpressionString (m_obj, expType));
  }

  private String getExpressionString (BaseData dbObject, int choiceIndex)
  {
    String s = null;
    switch (choiceIndex)
    {
    // These indexes are the expression types that the expression choice reports; any other index
    // is logged and falls back to name().
    case 1:
      s = dbObject.objectName ();
      break;
    case 2:
      s = Long.toString (dbObject.id ());
      break;
    case 3:
      s = dbObject.startRoutine ();
      break;
    case 4:
      s = dbObject.variableName ();
      break;
    case 7:
      s = dbObject.name ();
      break;
    default:
      MessageHandler.getInstance ().handleMessage
        (this,
         new Message (0, "InternalError",
                      "TemplateArgPanelThread:dotsButton_Action",
                      "Unexpected choice index"));
      s = dbObject.name ();
      break;
    }

    return (s);
  }

  /**
   * Reacts to item state changes
   * @param event item event
   */
  public void itemStateChanged(ItemEvent event)
  {
  	if (event.getSource() == objTypeChoice)
  	{
      boolean isWildcard = objTypeChoice.wildcardSelected ();
	  expChoice.setEnabled (true);
	  textField.setEnabled (true);
      dotsButton.setEnabled (!isWildcard);
  	}
  	else
  	{
    	/* If an object has been selected in the select browser before
    	   the expression type has changed, display the name of the
    	   object in the text widget
     	   ----------------------------------------------------------- */
    	int expIndex = expChoice.getExpressionType ();
    	// Reformats the earlier browse result for the newly chosen expression type. Typed text is
    	// overwritten only when an object has been browsed.
    	if (m_obj != null)
      		textField.setText (getExpressionString (m_obj, expIndex));
  	}
  }
}

/* End of file */
