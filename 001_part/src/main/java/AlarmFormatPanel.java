/*
 * Renders one violation event as a panel of wrapped, hyperlinked text lines and event tables,
 * driven by the violation format string that EventDB returns for that event. displayArgs scans the
 * format for % directives and turns each argument into markup through getArgString. It hands each
 * finished line to newLabel and each table to tableLayout, and both place components on successive
 * GridBagLayout rows and add to the counters that getDynamicHeight reads. Each label made by
 * newLabel listens through SymMouse, which parses the pressed href back into an argument number
 * and acts according to that argument's type. When a print writer is supplied, the same scan also
 * writes the text out, and getTextVersion runs that scan on a separate hidden panel.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

import symantec.itools.awt.util.ColorUtils;

public
class AlarmFormatPanel extends VTBorderPanel {
    static
    class SymMouseMotion extends MouseMotionAdapter {
      private AlarmFormatPanel adaptee;

      SymMouseMotion(AlarmFormatPanel adaptee) {
        this.adaptee = adaptee;
      }
    }

    /**
     * Popup with one Copy item; choosing it places the string captured at construction on the
     * system clipboard, with the popup registered as the clipboard owner.
     */
    static class CopyPopup extends VTPopupMenu implements
      ClipboardOwner, ActionListener {
      private AlarmFormatPanel adaptee;
      String m_value;
      CopyPopup(AlarmFormatPanel adaptee, String value)
      {
        this.adaptee = adaptee;
        m_value = value;
        MenuItem mi = new MenuItem("Copy");
        mi.addActionListener(this);
        add(mi);
      }

      public void actionPerformed(ActionEvent e)
      {
        StringSelection contents = new StringSelection(m_value);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, this);
      }

      /**
       * Nothing is released when another owner takes the clipboard.
       */
      public void lostOwnership(Clipboard clipboard, Transferable contents)
      {
      }
    }

    /**
     * Handles a press on the Save alarms in a file link: it asks for an output file name and dumps
     * the event cache into that file.
     */
    static
    class CaptureSymMouse extends MouseAdapter {
      private AlarmFormatPanel adaptee;

      public void mousePressed(MouseEvent event)
      {
        StringBuffer filename = new StringBuffer();
        int retVal;

        // keep asking while the dialog returns 0; only 1 goes on to the dump
        while((retVal = LogDialog.getNewFilenameAndVerify(ControlPanel.getInstance(), filename))
              == 0) {
        }

        // Any result other than 0 or 1 cancels the save before the cursor is changed.
        if(retVal != 1) {
          return;
        }

        // The wait cursor is set before the dump and reset on the normal path and in both catch
        // blocks, so a failed save does not leave the wait cursor showing.
        adaptee.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
          adaptee.m_eventDB.CacheDump(filename.toString());
        } catch (com.dec.vt.lib.SecurityException e) {
          adaptee.setCursor(Cursor.getDefaultCursor());
          // Both failure kinds show the same message anchored on the details panel, with the
          // exception passed along to the handler.
          MessageHandler.getInstance().handleMessage(
            adaptee.detailsPanel,
            new Message(0, "Unable to use the specified output file.", false),
            e);
          return;
        } catch (FileNotFoundException e) {
          adaptee.setCursor(Cursor.getDefaultCursor());
          MessageHandler.getInstance().handleMessage(
            adaptee.detailsPanel,
            new Message(0, "Unable to use the specified output file.", false),
            e);
          return;
        }
        adaptee.setCursor(Cursor.getDefaultCursor());
      }

      CaptureSymMouse(AlarmFormatPanel adaptee)
      {this.adaptee = adaptee;}
    }

    /**
     * Resolves a press on a link in one of the panel's labels back to the violation argument it
     * stands for, then acts according to that argument's type. A press without BUTTON3_MASK
     * activates the link, and a right press opens a popup for the types that have one.
     */
    static
    class SymMouse extends MouseAdapter {
      private AlarmFormatPanel adaptee;

      // mousePressed is called both with MB1 3 as well.  Since
      // the popup actually gets called on Windows and UNIX on
      // differnet calls (UNIX MB3 calls mousePressed, Windows
      // MB3 calls Released) we use the Press event so that we
      // can catch them all.
      public void mousePressed(MouseEvent event)
      {
        try {
        int x = event.getX();
        int y = event.getY();
        JCLabel l = null;
        Object o = event.getSource();
        // Finds the pressed label among m_liveLabels; if the source is not in that list, the
        // handler ends.
        for(int i = 0; i < adaptee.m_liveLabels.size(); i++) {
          JCLabel l1 = (JCLabel)adaptee.m_liveLabels.elementAt(i);
          if(o == l1) {
            l = l1;
          }
        }
        if(l == null) return;
        JCString ls = (JCString)l.getLabel();

        // Is the mouse over something?
        String s = ls.getURL(x, y);
        if (s == null) return;  // nope
        // getArgString writes each link as [href=argNum], so the URL text is the argument number;
        // for example, [href=3] yields argNum 3.
        int argNum = Integer.parseInt(s);
        if(argNum <= 0) return;  // could be a layout arg

        // The argument's type from EventDB selects the action below. Each typed branch returns,
        // while the object types fall through to the shared object handling at the end.
        int type = adaptee.m_eventDB.EventGetArgType(adaptee.m_violationEvent,
                                                     argNum);
        if (type == 10) {
          // Without the right button, the long argument is resolved to a location, and if that
          // location has a source file the source is shown and the handler stops. A right press,
          // or a location without source, falls through to the Copy popup.
          if ((event.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
            long addr = adaptee.m_eventDB.EventGetLongArg(
              adaptee.m_violationEvent, argNum);
            Location sv = adaptee.m_eventDB.AddressGetLocation(addr);
            if (sv.hasSource()) {
              Debug.out.println("Showing file " + sv.m_filename + ":" + sv.m_lineno);
              SourceView.getInstance().showSource(sv);
              return;
            }
          }
          VTPopupMenu cp = new CopyPopup(adaptee,
                                         adaptee.m_eventDB.EventGetStringArg(
                                           adaptee.m_violationEvent,
                                           argNum));
          // The popup is attached to the component given at construction before show is called,
          // then shown at the press point relative to the pressed label; it offers to copy the
          // argument's string value.
          adaptee.m_parentWithDefaultBackground.add(cp);
          cp.show((Component)o, x, y);
          return;
        } else if(type == -11) {
          // Right presses are ignored for this type; the int argument is the number handed to the
          // summary view's moveToPanel.
          if((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;
          long threadNumber = adaptee.m_eventDB.EventGetIntArg(
                   adaptee.m_violationEvent, argNum);
          String threadTID = adaptee.m_eventDB.EventGetStringArg(
                   adaptee.m_violationEvent, argNum);
          ControlPanel.getInstance().getSummaryView().moveToPanel
            (threadNumber);
          return;
        } else if(type == -12) {
          if((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;
          String curTitle =
            adaptee.m_eventDB.EventGetStringArg(adaptee.m_violationEvent, argNum);
          // The help number is read from the following argument, argNum+1, so this link spans two
          // argument slots.
          long helpNum =
            adaptee.m_eventDB.EventGetIntArg(adaptee.m_violationEvent, argNum+1);
          VTHelp.getInstance().display(helpNum);
          return;
        } else if(type == -7) {
          if((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;
          long bucketNum =
            adaptee.m_eventDB.EventGetIntArg(adaptee.m_violationEvent, argNum);
          String objName =
            adaptee.m_eventDB.EventGetStringArg(adaptee.m_violationEvent, argNum);
          // The rate is the long at argNum+1 divided by 100000.0; for example, 250000 gives 2.5.
          double newRate =
            ((double)adaptee.m_eventDB.EventGetLongArg(adaptee.m_violationEvent,
                                                       argNum+1) / 100000.0);
          // A negative bucket number opens a profile graph for the named object. Any other value
          // shows the help page whose id EventDB returns for that object's statistic.
          if(bucketNum < 0) {
            ProfileGraph.display(objName, newRate, adaptee);
            return;
          }
          long objHelpID =
            adaptee.m_eventDB.ObjectGetStatisticHelpID(objName);
          VTHelp.getInstance().display(objHelpID);
          return;
        } else if(type == -10) {
          if((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;
          long layoutID =
            adaptee.m_eventDB.EventGetLongArg(adaptee.m_violationEvent, argNum);
          ControlPanel.getInstance().showMemoryLayout(layoutID);
          return;
        } else if(type == -4) {
          // get event
          try {
            // The long argument is an event number looked up in EventCache; lookup errors end the
            // handler through the catch blocks below.
            EventData data = EventCache.getInstance().
              retrieve(adaptee.m_eventDB.EventGetLongArg(adaptee.m_violationEvent, argNum));
            if((event.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
              // this is an internal rule or an alarm rule
              // spellings.  We need the rule to get
              // the details panel for the frame.
              if (data.m_violatedRule != 0) { // see if it is our rule or alarm rule
                // m_violatedRule is used as an index into the rule vector held by the
                // RuleSetupDialog singleton, and a zero value opens no dialog.
                Rule r = (Rule) RuleSetupDialog.getInstance().
                  getRules().elementAt(data.m_violatedRule);
                if (r != null) {
                  // we have our event and rule so knock yourselves out.
                  AlarmDialog
                    alarmDialog = new AlarmDialog(Util.getParentFrame(adaptee), false,
                                                  data, r, false);
                  alarmDialog.show();
                }
              }
            } else { // a control panel or posted popup iff it is loadmonitor
              // A right press shows an EventPopup for the event at the press point, labelled with
              // the event's name.
              EventPopup ep = new EventPopup(adaptee.m_parentWithDefaultBackground, null, false, true);
              ep.show(adaptee.m_parentWithDefaultBackground, (Component)o, event.getX(), event.getY(), data, data.m_eventName);
            }
          } catch (OutOfScopeException e) {
            return;
          } catch (VTException e) {
            return;
          }
          return;
          
        }
        else if (type != 19 &&
                   type != 21 &&
                   type != 22 &&
                   type != 18 &&
                   type != 20) {
          // Types not handled above and outside 18 to 22 are reported as an internal error, and
          // control then continues into the object lookup below.
          MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
            new Message(0, "InternalError", "(AlarmFormatPanel)SymMouse.mouseClicked()",
                        "Unknown type: " + type));
        }

        // The click has hit a hyperlink.  Check to see if it is the
        // popup or activate button (the left or right mouse button),
        long objnum = adaptee.m_eventDB.EventGetLongArg(adaptee.m_violationEvent,
                                                        argNum);
        // For the object types, the long argument is an object number that VTDatabase resolves,
        // together with the type, into a BaseData.
        BaseData bd = VTDatabase.getInstance().getObject(objnum, type);
        // A right press opens an ObjectPopup for the object; a left press goes on to the attribute
        // window.
        if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
          ObjectPopup op = new ObjectPopup(adaptee.
                                           m_parentWithDefaultBackground, true,
                                           true, false);
          op.show(adaptee, (Component)o, x, y, bd);
          return;
        }

        // from here forward we have a left mouse button click to activate
        // this hypertext link.
        FrameView fv = bd.getAttributeWindow();
        // The object's attribute window is reused when it exists and created otherwise; if
        // creation returns null, nothing is shown.
        if(fv == null)
          fv = bd.createAttributeWindow();
        if(fv == null) {
          return;
        }
        fv.setVisible(true);
        } catch (VTException ve) {
          // Any VTException from the EventDB or database lookups ends the press without a message.
          return;
        }
      }

      SymMouse(AlarmFormatPanel adaptee)
      {this.adaptee = adaptee;}
    }

    final private ProgramModel m_programModel = ProgramModel.getInstance();
    final private RuleSetupDialog m_rsd = RuleSetupDialog.getInstance();

    /**
     * Last GridBagLayout row used. The constructor starts it at 1, and each label or table takes
     * ++m_gridy, so the first placed component sits on row 2.
     */
    private int m_gridy;
    /**
     * Wrapped text lines counted by newLabel, charged 25 pixels each in getDynamicHeight.
     */
    private int m_sumMessageLines;
    /**
     * Sum of table heights as tableLayout found them when adding each table.
     */
    private int m_sumTableHeights;
    /**
     * Incremented once per %r table and once per event row built by newTable; while it is zero,
     * the next table constructs its column labels.
     */
    private int m_countTables;
    /**
     * Labels that SymMouse accepts as press sources, in creation order; the Save alarms link is
     * added here too.
     */
    private Vector m_liveLabels = new Vector(5);
    /**
     * True until the first non-empty line is placed. That line gets the violation font, no left
     * inset, and print row offset 0 instead of 1.
     */
    private boolean m_firstLabel = true;
    SymMouse aSymMouse = new SymMouse(this);
    CaptureSymMouse captureSymMouse = new CaptureSymMouse(this);
    private FontMetrics m_violationFontMetrics =
      this.getFontMetrics(Util.getBoldFont());
    private FontMetrics m_defaultFontMetrics =
      this.getFontMetrics(Util.getDefaultFont());
    /**
     * Wrap width in pixels used by newLabel; the constructor lowers it to 485 for AHEP panels.
     */
    private int m_textWidth = 590;
    private EventData m_violationEvent;
    private Rule m_rule;
    private TemplateData m_template;
    private EventDB m_eventDB;
    private Component m_parentWithDefaultBackground;
    /**
     * -1 means no %b banner has been seen; otherwise it holds the int argument read at the %b
     * directive.
     */
    private long m_titlePanelNumber = -1;
    /**
     * Argument numbers, stored as Integer, of profile links met during a print pass;
     * getProfileGraphsForWriting reads them.
     */
    private Vector m_profileGraphNumbers = new Vector();
    /**
     * Each image is registered with JCString once, when the class loads, and the returned ids go
     * into [image=id] markup in getArgString.
     */
    private static int m_profileImageId =
      JCString.registerImage(Util.getImage(36));
    private static int m_errorImageId =
      JCString.registerImage(Util.getImage(5));
    private static int m_warningImageId =
      JCString.registerImage(Util.getImage(7));
    private static int m_layoutImageId =
      JCString.registerImage(Util.getImage(39));
    /**
     * Always this panel, set in the constructor; labels, tables and the %b background change all
     * go through it.
     */
    Panel detailsPanel;

    public AlarmFormatPanel(EventData violationEvent, Rule rule,
                     boolean isAHEP,
                     Component parentWithDefaultBackground) {
        super(0,
              0,
              (isAHEP ? 3 : 0));
        // 590 - 105 leaves 485 pixels of wrap width.
        if(isAHEP) m_textWidth -= 105;  // because there is a
        // thin border around the main alarm panel for AHEP's
        // because they are compressed, we can get away without
        // centering the text but we don't get away with big wide
        // margines.
        m_violationEvent = violationEvent;
        m_rule = rule;
        m_template = m_rsd.getTemplateForRule(m_rule);
        m_eventDB = ProgramModel.getInstance().getEventDB();

      setBackground(ColorDatabase.getInstance().getTextBackground());
      setForeground(ColorDatabase.getInstance().getTextForeground());

        m_parentWithDefaultBackground = parentWithDefaultBackground;
        // The event, template, EventDB, layout and detailsPanel must all be set before
        // displayArgs, which reads arguments through m_eventDB and casts detailsPanel's layout to
        // GridBagLayout when placing each label.
        setLayout(new GridBagLayout());
        detailsPanel = this;
        new SymMouseMotion(this);
        m_gridy = 1;

        displayArgs();  // this call may add to m_liveLabels

        // When bit 0x200 of the event's action is set, a link is added on the row after the text;
        // its presses go to CaptureSymMouse, not SymMouse.
        if((violationEvent.m_action & 0x200) != 0) {
          JCLabel dumpLog = Util.StringToHyperlink("Save alarms in a file.");
          dumpLog.setAlignment(0);
          dumpLog.addMouseListener(captureSymMouse);
          GridBagConstraints c = new GridBagConstraints();
          c.gridx = 0;
          c.gridy = ++m_gridy;
          c.weightx = 1.0;
          c.anchor = GridBagConstraints.WEST;
          c.insets = new Insets(7, 10, 0, 0);
          ((GridBagLayout)detailsPanel.getLayout()).setConstraints(dumpLog, c);
          detailsPanel.add(dumpLog);
          m_liveLabels.addElement(dumpLog);
        }
    }

    /**
     * True only after a %b directive has stored a banner number.
     */
    public boolean isTitlePanel()
    {
      if(m_titlePanelNumber == -1) return false;
      return true;
    }

    public long titlePanelNumber() {return m_titlePanelNumber;}

    /**
     * Non-empty only after getArgString has run with isPrintFile true and met a -7 argument with a
     * negative bucket.
     */
    public boolean isProfilePanel()
    {
      if(m_profileGraphNumbers.size() <= 0) return false;
      return true;
    }

    /**
     * Builds text versions of the recorded profile graphs, using the same rate as the mouse
     * handler (long at argNum+1 / 100000.0). Returns null if any recorded number is not positive
     * or any recorded -7 argument has a non-negative bucket. Arguments of another type, or whose
     * lookup throws, are skipped.
     */
    public Vector getProfileGraphsForWriting()
    {
      Vector retVec = new Vector();

      Enumeration e = m_profileGraphNumbers.elements();

      while(e.hasMoreElements()) {
        int argNum = ((Integer)e.nextElement()).intValue();
        if(argNum <= 0) return null;  // shouldn't happen but let's be safe.
        try {
          int type = m_eventDB.EventGetArgType(m_violationEvent, argNum);
          if(type != -7) continue;
          long typeNumber =
            m_eventDB.EventGetIntArg(m_violationEvent, argNum);
          if(typeNumber >= 0) return null;
          retVec.addElement(ProfileGraph.getTextOnlyVersion(
                              m_eventDB.EventGetStringArg(
                                m_violationEvent, argNum),
                              (double)m_eventDB.EventGetLongArg(
                                m_violationEvent, argNum+1) / 100000.0,
                              true));
        } catch (OutOfScopeException e2) {
          continue;
        } catch (VTException ve) {
          continue;
        }
      }
      return retVec;
    }

    /**
     * Example: two message lines and one counted table of height 40 give 40 + 50 + 27 + 35 = 152
     * pixels; any sum above 300 is capped at 300.
     */
    public int getDynamicHeight() {
      // NOTE: 25 == messageHeight+messageSpace
      int retHeight = m_sumTableHeights +
                      m_sumMessageLines * 25 +
                      m_countTables * (24 + 3) +
                      10 + 25; // there is a bit of a margin at top
                               // and bottom;

      // no panels with more than 300 pixels
      if(retHeight > 300) retHeight = 300;
      return retHeight;
    }

    /**
     * Returns one more than the number of newlines found from index 1 onward. For a\nb it finds
     * the newline at index 1, then none, and returns 2; an empty string returns 1.
     */
    private int numLines(String s)
    {
      int retVal = 0;
      int curPos = 0;
      while(curPos != -1) {
        curPos = s.indexOf('\n', curPos+1);
        retVal++;
      }
      return retVal;
    }

    // Tells whether the argument with the given number refers to an event.
    private boolean isEventType(int argNum) {
      // Only type -4 counts as an event; if the type lookup throws, the argument is treated as not
      // an event.
      try {
        int type = m_eventDB.EventGetArgType(m_violationEvent, argNum);
        if(type != -4) return false;
        return true;
      } catch (NoSuchObjectException e1) {}
      catch (OutOfScopeException e2) {}
      catch (BadValueException e3) {}
      return false;
    }

    /**
     * Renders one argument either as JCString markup for a label or, when isPrintFile is true, as
     * plain text. Linked forms wrap the text in [href=argNum] and [/href][default_color], so
     * SymMouse can parse argNum back from the pressed link. isFullText only reaches the type name
     * chosen for object types, and types without a case return the argument's string value without
     * a link.
     */
    private String getArgString(int argNum, boolean isFullText, boolean isPrintFile) throws VTException {
      StringBuffer tempString = new StringBuffer("");
      int type = m_eventDB.EventGetArgType(m_violationEvent, argNum);

      switch(type) {
      case 10:
        String text = m_eventDB.EventGetStringArg(m_violationEvent, argNum);
        // Printing returns the raw string before any location lookup. The display path calls
        // AddressGetLocation on the long value, and if that throws a VTException it propagates out
        // of this method. The text is then escaped with Util.escapeJCLabelFormating before it is
        // linked.
        if(isPrintFile) return text;
        long addr = m_eventDB.EventGetLongArg(m_violationEvent, argNum);
        m_eventDB.AddressGetLocation(addr);
        tempString.append(" [href=" + argNum + "]");
        tempString.append(ColorDatabase.getInstance().getDefObjectColorString(0));
        tempString.append(Util.escapeJCLabelFormating(text));
        tempString.append("[/href][default_color]");
        return tempString.toString();
      case -11:
        m_eventDB.EventGetIntArg(m_violationEvent, argNum);
        String threadTID = m_eventDB.EventGetStringArg(m_violationEvent, argNum);
        if(isPrintFile) return threadTID;
        tempString.append("[href=" + argNum + "]");
        tempString.append(ColorDatabase.getInstance().getDefObjectColorString(0));
        tempString.append(threadTID);
        tempString.append("[/href][default_color]");
        return tempString.toString();
      case -7:
        long bucketNum = m_eventDB.EventGetIntArg(m_violationEvent, argNum);
        String objName = m_eventDB.EventGetStringArg(m_violationEvent, argNum);
        // In print mode, a negative bucket records argNum in m_profileGraphNumbers so that
        // isProfilePanel and getProfileGraphsForWriting can find it later.
        if(isPrintFile) {
          if(bucketNum < 0) {
            m_profileGraphNumbers.addElement(new Integer(argNum));
            return "Profile of " + objName;
          }
          return objName;
        }
        tempString.append("[href=" + argNum + "]");
        tempString.append(ColorDatabase.getInstance().getDefObjectColorString(0));
        if(bucketNum < 0) {
          tempString.append("[image=" + m_profileImageId + "]Profile of ");
      }
        tempString.append(objName);
        tempString.append("[/href][default_color]");
        return tempString.toString();
      // The event is fetched from EventCache, and image id 5 or 7 adds the error or warning image
      // before the name. If the second retrieve throws, the switch breaks and the plain string
      // argument is returned instead.
      case -4:
        long eventNum = m_eventDB.EventGetLongArg(m_violationEvent, argNum);
        EventData data = EventCache.getInstance().retrieve(eventNum);
        int imageid = Util.getEventImageID(data);
        if(isPrintFile) return data.m_eventName;
        try {
          EventData event = EventCache.getInstance().retrieve(eventNum);
          tempString.append("[href=" + argNum + "]");
          if (imageid == 5) tempString.append("[image=" + m_errorImageId + "]");
          if (imageid == 7) tempString.append("[image=" + m_warningImageId + "]");
          tempString.append(ColorDatabase.getInstance().getDefObjectColorString(0));
          tempString.append(event.m_eventName);
          tempString.append("[/href][default_color]");
          return tempString.toString();
        } catch (VTException ve) {}
        break;
      case -10:
        long layoutID = m_eventDB.EventGetLongArg(m_violationEvent, argNum);
        String layoutName = m_eventDB.EventGetStringArg(m_violationEvent, argNum);
        tempString.append("[href=" + argNum + "]");
        tempString.append(ColorDatabase.getInstance().getDefObjectColorString(0));
        tempString.append("[image=" + m_layoutImageId + "]");
        // A layout id of -1 or 0 is shown as Data Layout, and other ids show the escaped layout
        // name; in print mode the plain name is returned once chosen.
        if (layoutID == -1 || layoutID == 0) {
          tempString.append("Data Layout");
          if(isPrintFile) return "Data Layout";
        } else {
          tempString.append(Util.escapeJCLabelFormating(layoutName));
          if(isPrintFile) return layoutName;
        }
        tempString.append("[/href][default_color]");
        return tempString.toString();
      case -12:
        long helpNum = m_eventDB.EventGetIntArg(m_violationEvent, argNum);
        String curTitle = m_eventDB.EventGetStringArg(m_violationEvent, argNum);
        if(isPrintFile) return curTitle;
        tempString.append("[href=" + argNum + "]");
        tempString.append(ColorDatabase.getInstance().getDefObjectColorString(0));
        tempString.append(curTitle);
        tempString.append("[/href][default_color]");
        return tempString.toString();
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
        // Object types look up a BaseData; the printed form uses name() and the label form uses
        // stringName().
        long objnum = m_eventDB.EventGetLongArg(m_violationEvent, argNum);
        BaseData bd = VTDatabase.getInstance().getObject(objnum, type);
        String name = "";
        if(isPrintFile) name = bd.name();
        else name = bd.stringName();

        // Check for object type prefix and determine whether we should
        // add the object type to the name.
        String typePrefix = StaticMethodsForRuleText.getObjectTypePrefix(type);
        // The comparison ignores case and starts just after the first ']' in the name, or at index
        // 0 when there is none (-1 + 1). A type name is prepended only when the name does not
        // already carry the type prefix there, and type 20 names ending in default thread never
        // get one.
        if(!name.regionMatches(true,
                               name.indexOf(']', 0) + 1,
                               typePrefix,
                               0,
                               typePrefix.length()) &&
           !(type == 20 &&
           name.endsWith("default thread"))
           ) {
          String prefix = StaticMethodsForRuleText.getObjectTypeName(type, isFullText);
          tempString.append(prefix + " ");
        }
        if(isPrintFile) return tempString.append(name).toString();
        tempString.append("[href=" + argNum + "]");
        tempString.append(name);
        tempString.append("[/href][default_color]");
        return tempString.toString();
      }
      // Argument types without a case above fall back to their string value, with no link markup.
      return m_eventDB.EventGetStringArg(m_violationEvent, argNum);
    }

    // This method is used in determining whether the banner is an
    // "ERROR" or "WARNING" etc.
    private String getViolationKey(EventData event) {
      // get violation key = whether it's an ERROR, WARNING, or INFO
      int imageId = Util.getEventImageID(event);
      // Image id 5 maps to ERROR and 7 to WARNING; every other id gives INFO.
      if (imageId == 5) return "ERROR";
      else if (imageId == 7) return "WARNING";
      else return "INFO";
    }

    /**
     * Writes this alarm's text through the print writer, starting at row curRow.
     */
    public void getTextVersion(SummaryView.VTPrintFileWriter pfw, int curRow, boolean isFullText) throws IOException
    {
      // The text is laid out again on a panel that is never shown, so this panel keeps its labels,
      // counters and profile arguments; its first line uses the violation font and row offset 0.
      AlarmFormatPanel text = new AlarmFormatPanel(m_violationEvent, m_rule, true, m_parentWithDefaultBackground);
      // The constructor has already run a display pass on the hidden panel, which cleared its
      // m_firstLabel, so the flag is set back before the printing pass. Passing true for isAHEP
      // also gives that panel the 485-pixel wrap width.
      text.m_firstLabel = true;
      text.displayArgs(pfw, curRow, isFullText);
    }

    /**
     * Label-only pass; with a null writer none of the write calls run, and any IOException is
     * ignored.
     */
    public void displayArgs()
    {
      try {
        displayArgs(null, 0, false);
      } catch (IOException ioe) {}
    }

    /**
     * Scans the violation format left to right, keeping the current line's text in sb and the next
     * argument number in argNum, starting at 1. %s appends one argument, %l ends the line, a %t
     * run becomes one event table, %r adds a table of the violation event, %b makes a centered
     * banner line, and %x skips one argument. Any other character after % is kept as text. With a
     * non-null pfw, each finished line or table is also written out.
     */
    public void displayArgs(SummaryView.VTPrintFileWriter pfw, int curRow, boolean isFullText) throws IOException
    {
      int argNum = 1;

      // this StringBuffer will be the line we are currently writing
      StringBuffer sb = new StringBuffer("");

      try {
        String violationFormat;
        try {
          violationFormat =
            m_eventDB.EventGetViolationFormat(m_violationEvent);
        } catch (BadValueException bve) {
          // Without a format nothing is laid out; the error is reported and this pass adds no
          // label.
          MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                                                     new Message(0,
                                                                 bve));
          return;
        }
        // The placement of these are an issue.  There can be only one,
        // and it ends a section.  There can be multiple %l directives.
        // We should not allow multiple %b's but we might make it a warning
        // instead of an error.
        int currentPos = 0;

        while (true) {

            // Find the next directive.
            int percentPos = violationFormat.indexOf("%", currentPos);

            // If we are done, write out the rest of the string.
            if (percentPos == -1) {
                // The tail after the last directive becomes the final line; newLabel ignores it if
                // sb is empty.
                sb.append(violationFormat.substring(currentPos,
                                                    violationFormat.length()));
                if(pfw != null)
                  pfw.writeText(sb.toString(), curRow+((m_firstLabel) ? 0 : 1), m_firstLabel);
                newLabel(sb);
                break;
            }

            // Got the % extract the receeding text
            String receedingText = violationFormat.substring(currentPos,
                                                             percentPos);
            sb.append(receedingText);

            // check the directive
            switch(violationFormat.charAt(percentPos+1)) {
            // The pending line is flushed first so it sits above the table. Example: %t%t%s with
            // argNum 4 builds one table from arguments 4 and 5, moves currentPos past both %t, and
            // leaves argNum at 6 for the %s.
            case 't':
              // table of events
              if(pfw != null)
                pfw.writeText(sb.toString(), curRow+((m_firstLabel) ? 0 : 1), m_firstLabel);
              newLabel(sb);
              sb = new StringBuffer("");
              EventTable et = newTable(
                violationFormat,
                percentPos, argNum);
              // now let's get our table to print file formatting.
              if(pfw != null)
                pfw.writeText(
                et.getTextVersion(isFullText).toString(), curRow+((m_firstLabel) ? 2 : 3), false);
              int numEvents = countEventsForTable(violationFormat, percentPos);
              currentPos = percentPos + 2*numEvents;
              argNum+=numEvents;
              continue; // next current position

            case 's':
              // Are we at the front of a line here?
              currentPos = percentPos + 2;
              boolean isFront = false;
              boolean isOnePeriod = false;
              // An empty line makes the argument both front and full statement. Otherwise the
              // receding text decides: ending in a space means front, and ending in a period after
              // trimming sets the value passed to getArgString as isFullText.
              if(sb.length() == 0) {
                isFront = true;
                isOnePeriod = true;
              } else {
                // figure out if this was a front of the line argument
                isFront = receedingText.endsWith(" ");
                // is this line a full statement
                isOnePeriod =
                  (new String(receedingText)).trim().endsWith(".");
              }

              // we put a space in sb in the receede by default so we only add
              // a space when we are at the front or when we are in the middle
              // of our sentence.
              if(!isFront) sb.append(' ');
              sb.append(getArgString(argNum, isOnePeriod, pfw != null));
              // When printing, an event argument ends its line at once, so the following text
              // starts a new written row and a new label.
              if(pfw != null && isEventType(argNum)) {
                pfw.writeText(sb.toString(), curRow+((m_firstLabel) ? 0 : 1), m_firstLabel);
                newLabel(sb);
                sb = new StringBuffer("");
              }
              argNum++;
              continue;

            case 'l':
              currentPos = percentPos + 2;
              if(pfw != null)
                pfw.writeText(sb.toString(), curRow+((m_firstLabel) ? 0 : 1), m_firstLabel);
              newLabel(sb);
              sb = new StringBuffer("");
              continue;

            // %b turns the panel into a title banner: plain border style, a shadow of the current
            // background, a centered label, and a title row written at curRow itself. It reads the
            // banner number from the current argument without advancing argNum, so a following %s
            // reads that same argument.
            case 'b':
              currentPos = percentPos + 2;
              changeStyle(null, 0, 0, 0, VTBorderPanel.PLAIN);
              detailsPanel.setBackground(
                ColorUtils.calculateShadowColor(getBackground()));
              if(pfw != null)
                pfw.writeTitlePanel(sb.toString(), curRow, (byte)43);
              newLabel(sb, true);
              sb = new StringBuffer("");
              m_titlePanelNumber = m_eventDB.EventGetIntArg(m_violationEvent, argNum);
              continue;
            // %r adds a table built from the violation event itself and counts it once in
            // m_countTables. It builds column labels only when no table was counted before, and
            // its text is written at curRow+1.
            case 'r':
              currentPos = percentPos + 2;
              if(pfw != null)
                pfw.writeText(sb.toString(), curRow+((m_firstLabel) ? 0 : 1), m_firstLabel);
              newLabel(sb);
              sb = new StringBuffer("");
              EventTable et1 = new EventTable(m_violationEvent);
              tableLayout(et1);
              if(m_countTables++ == 0) {
                et1.constructLabels();
              }
              if(pfw != null)
                pfw.writeText(et1.getTextVersion(isFullText).toString(), curRow+1, false);
              currentPos = percentPos + 2;
              continue;
            // %x consumes one argument number without producing output.
            case 'x':
              argNum++;
              currentPos = percentPos + 2;
              continue;
            // Example: in 5% off, the % is copied, currentPos moves to the space, and the rest is
            // read as plain text on the next pass.
            default:
              sb.append('%');
              currentPos = percentPos + 1;
              continue;
            } // end switch
        }
      } catch (VTException e) {
        // Any VTException from argument lookups stops the scan; lines already placed stay on the
        // panel.
        MessageHandler.getInstance().handleMessage(this, new Message(0, e), e);
      }
    }

  private void newLabel(StringBuffer sb) {newLabel(sb, false);}

  /**
   * Empty text adds nothing and leaves m_firstLabel unchanged. The first label is wrapped in
   * violation font markup and measured with the bold font metrics, while later ones use the
   * default font. The wrapped text's line count is added to m_sumMessageLines, and the label joins
   * m_liveLabels with aSymMouse attached so its links respond.
   */
  private void newLabel(StringBuffer sb, boolean centered)
  {
    if(sb.length() == 0) return;
    FontMetrics fm;
    StringBuffer wrapThis = new StringBuffer("");
    if(m_firstLabel) {
      wrapThis.append(StaticMethodsForRuleText.VIOLATION_FONT);
      wrapThis.append(sb);
      wrapThis.append("[DEFAULT_FONT]");
      fm = m_violationFontMetrics;
    } else {
      fm = m_defaultFontMetrics;
      wrapThis = sb;
    }

    StaticMethodsForRuleText.wrapLine(
      wrapThis, m_textWidth, fm);
    String s = wrapThis.toString();

    // allocate safe amount of space
    m_sumMessageLines += numLines(s);

    JCLabel l = new JCLabel();
    l.setAlignment(0);
    l.addMouseListener(aSymMouse);
    l.setLabel(JCString.parse(this, s));
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = ++m_gridy;
    gbc.weightx = 1.0;
    if(centered) gbc.anchor = GridBagConstraints.CENTER;
    else gbc.anchor = GridBagConstraints.WEST;
    // The first label sits flush left and the others are indented 10 pixels; centered is true only
    // for %b banners.
    gbc.insets = new Insets(7, (m_firstLabel) ? 0 : 10, 0, 0);
    ((GridBagLayout)detailsPanel.getLayout()).setConstraints(l, gbc);
    detailsPanel.add(l);
    m_liveLabels.addElement(l);
    m_firstLabel = false;
  }

  /**
   * Passes flyoverDispose to every direct child that is an EventTable; other children are left
   * alone.
   */
  public void flyoverDispose() {
    Component []kids = getComponents();
    for(int i = 0; i < kids.length; i++) {
      if(!(kids[i] instanceof EventTable)) continue;
      ((EventTable)kids[i]).flyoverDispose();
    }
  }

  /**
   * Counts back-to-back %t pairs starting at startPos. For %t%t%s at index 0 it returns 2, and it
   * returns 0 when startPos does not begin with %t.
   */
  private int countEventsForTable(String checkThis, int startPos)
  {
    int retVal = 0;
    while(checkThis.startsWith("%t", startPos)) {
      retVal++;
      startPos += 2;
    }
    return retVal;
  }

  // Adds a table for the run of %t directives starting at the given
  // position in the violation format.
  private EventTable newTable(String violationFormat,
                              int percentPos,
  			      int firstArgNum)
  {
      // firstArgNum + i gives the event number for row i; a row whose lookup throws is left
      // unbuilt and is not counted.
      int numEvents = countEventsForTable(violationFormat, percentPos);

      percentPos += 2 * numEvents;

      // create table
      EventTable eventTable = new EventTable(numEvents);
      tableLayout(eventTable);
      // Column labels are built only while no table has been counted yet.
      if(m_countTables == 0) {
        eventTable.constructLabels();
      }
      for (int i = 0; i < numEvents; i++) {
        try {
          long eventNum = m_eventDB.EventGetLongArg(m_violationEvent,
                                                    firstArgNum + i);
	  eventTable.constructOneEvent(
            m_eventDB.EventGetData(eventNum), i);
          m_countTables++;
        } catch (VTException ve) {}
      }
      return eventTable;
    }

    /**
     * Places a table at full width on the next row, with 15 and 5 pixel side insets and 10 below,
     * and adds its current height to m_sumTableHeights.
     */
    private void tableLayout(EventTable et)
    {
      GridBagConstraints gbc = new GridBagConstraints();

      // place this table where it is supposed to go.
      gbc.gridx = 0;
      gbc.gridy = ++m_gridy;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 15, 10, 5);
      ((GridBagLayout)detailsPanel.getLayout()).setConstraints(et, gbc);
      detailsPanel.add(et);
      m_sumTableHeights += et.getSize().height;
    }
}
