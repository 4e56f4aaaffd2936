/*
 * Shows a source file, read through the EventDB, in a read-only text window and selects the line a
 * Location names, or hands the file to an external editor. showSourceAndThrowExceptions resolves
 * the file through SourceDirList.canon. For locations that do not use a file name, it instead
 * sends the directory list to the EventDB and uses the location's access string. It then loads the
 * text and calls gotoLine, or launches the editor named by VT_CLIENT_EDITOR when that variable is
 * set. m_filename and m_line_num keep the last shown file and line so the Edit Source button can
 * open them in EDITOR.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoPermissionException;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class provides a text display of the source whose location is given
 */


public class SourceView extends FrameView
{
  //m_filename - the full location of file (only for show source dialog)
  //m_line_num - the number of the line last brought into the view
  private static SourceView m_instance = null;
  /**
   * Created lazily on first call; the titled public constructor builds separate windows that are
   * not this shared one.
   */
  public static SourceView getInstance() {
     if(m_instance == null)
        m_instance = new SourceView();
     return m_instance;
  }

  private String         m_filename;
  private int            m_line_num;
  Panel actionPanel;
  Button dismissButton;
  Button editButton;
  TextArea sourceText;

  private SourceView()
  {
    this.setLayout(new BorderLayout());
    this.setVisible(false);
    actionPanel = new Panel();
    actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER,25,5));
    this.add(actionPanel,BorderLayout.SOUTH);
    editButton= new Button("Edit Source");
    dismissButton = new Button("Dismiss");
    actionPanel.add(dismissButton);
    // The edit button is only placed in the panel when not on VMS.
    if(!BasicUtils.isVMS()) {
       actionPanel.add(editButton);
    }

    sourceText = new TextArea("",20, 80);
    this.add(sourceText,BorderLayout.CENTER);

    addWindowListener(new SymWindow(this));

    setBackground(ColorDatabase.getInstance().getBackground());
    setForeground(ColorDatabase.getInstance().getForeground());
    setFont(Util.getDefaultFont());

    sourceText.setBackground(ColorDatabase.getInstance().getTextBackground());
    sourceText.setForeground(ColorDatabase.getInstance().getTextForeground());
    sourceText.setEditable(false);


    // Passing true makes launchEditor use EDITOR, run in a terminal emulator unless it is one of
    // the special X editors.
    editButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
              launchEditor(m_filename,m_line_num,true); } });

    dismissButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
              closeWindow(); } });

    setSize(100,100);
    pack();
   }

   public SourceView(String title){
        this();
	this.setTitle(title);
   }


   /**
    * The text font is applied only once the native peer exists, after super.addNotify.
    */
   public void addNotify()
   {
     /**
      * Re-set the text font
      */
      super.addNotify();
      Font textFont = Util.getTextFont();
      sourceText.setFont(textFont);
   }

 //simulated action listeners
   void Frame1_WindowClosing(WindowEvent event)
   {
      closeWindow();
   }

   private void closeWindow()
   {
      setVisible(false);
   }

   private void setSource(String filename)
      throws FileNotFoundException,
             NoPermissionException, IOException
   {
      ProgramModel pm = ProgramModel.getInstance();
      EventDB db = pm.getEventDB();
      // The whole file is read into memory. The EventDB's not-found, permission and I/O exceptions
      // pass straight to the caller.
      char contents[] =( db.getContents(filename));
      sourceText.setText(String.valueOf(contents));
   }

   private void vmsGotoLine(Location loc)
   {
     int pos=0;
     int start_line_pos=0;
     int end_line_pos=0;
     String srctxt = Long.toString(loc.m_lineno);
     srctxt = srctxt+":";
     String searchtxt = sourceText.getText();
     pos = searchtxt.indexOf(srctxt);
     if (pos < 0)
        return;
     start_line_pos = pos;
     end_line_pos = searchtxt.indexOf('\n',pos);
     if(end_line_pos < 0)
        end_line_pos = pos+1;

     sourceText.setCaretPosition(start_line_pos);
     sourceText.select(start_line_pos, end_line_pos);
     if ((pos-(sourceText.getRows()/2)) < 0)
         pos = 0;
     sourceText.setCaretPosition(start_line_pos);
     return;
   }

   private void gotoLine(Location loc)

   {
     int start_line=loc.m_lineno;
     if (!loc.useFilename()) {
        vmsGotoLine(loc);
        return;
     }
     int line_num=0;
     int start_line_pos=0, end_line_pos=0;
     String srctxt = sourceText.getText();
     int srctxtlen = srctxt.length();

     // A number past the character count cannot be a line; one past the last line is found by the
     // loop below.
     if((start_line > srctxtlen) || (start_line <= 0))
     {
        sourceText.setCaretPosition(start_line_pos);
        Debug.out.println("Invalid line number (going to top): "+start_line);
        return;
     }

     // Each newline, and the end of the text, closes one line; when the count reaches the wanted
     // line, the previous and current newline positions bound it.
     for(int i=0; i< srctxtlen ; i++) {
        if(srctxt.charAt(i) == '\n' || i == srctxtlen - 1) {
           line_num++;
           start_line_pos = end_line_pos;
           end_line_pos   = i;
           if(line_num == start_line) {
               break;
           }
        }
     }
     if(line_num < start_line)
     {
        sourceText.setCaretPosition(0);
        Debug.out.println("Invalid line number (going to top): "+start_line);
        return;
     }

     if(start_line_pos != 0)
       start_line_pos++;

     if(end_line_pos != srctxtlen)
       end_line_pos++;

     sourceText.setCaretPosition(start_line_pos);
     sourceText.select(start_line_pos, end_line_pos);
     if (((line_num-(sourceText.getRows()/2))) < 0)
         line_num = 0;
     sourceText.setCaretPosition(start_line_pos);

     return;
   }

   /**
    * show source
    */
   public void showSource(Location loc)
   {

     // FileNotFoundException is caught first so a missing file gets SourceNotFound. Any other
     // VTException is reported as SourceUnreadable, and both messages name the location's file.
     try{
          showSourceAndThrowExceptions(loc);
     } catch(FileNotFoundException ex) {
         MessageHandler.getInstance().handleMessage(
           this, 
           new Message(0, "SourceNotFound", 
                       loc.m_filename), ex);
     } catch(VTException vtex) {
         MessageHandler.getInstance().handleMessage(
           this, 
           new Message(0, "SourceUnreadable", 
                       loc.m_filename), vtex);
     }
     return;
   }

   public void showSourceAndThrowExceptions(Location loc)
      throws VTException
   {
      try
      {
          String filename;
          int line_num;
          filename = loc.m_filename;
          line_num = loc.m_lineno;

         // The wait cursor set here is cleared in the finally block, so it is restored even when
         // the file cannot be found or read.
         ViewHandler.getInstance().setWaitCursor(true);
          String access=null,name=null;

         // This tries to find the source relative to the static 
         // "source directory" path:

         if (loc.useFilename()) {
		name = access = 
			SourceDirList.getInstance().canon(filename);
		if (access == null) {
			throw new FileNotFoundException(filename);
		}
         } else {
			// Here the EventDB resolves the access string itself, so it is sent the source
			// directory list first.
			SourceDirList.getInstance().sendList();
			access = loc.getAccessString();
			name = loc.m_name;
         }
         this.m_filename = name;
         m_line_num = line_num;

         String editor;
         ProgramModel pm = ProgramModel.getInstance();
         EventDB db = pm.getEventDB();

         // A non-empty VT_CLIENT_EDITOR bypasses the window entirely. Without it, the text is
         // shown and the edit button is enabled only when EDITOR is set.
         editor = db.ProcessGetEnv("VT_CLIENT_EDITOR");
         if (editor.equals(""))
         {
            setSource(access);

            editor = db.ProcessGetEnv("EDITOR");
            if (editor.equals(""))
                editButton.setEnabled(false);
            else
                editButton.setEnabled(true);

            this.setTitle(m_filename);

            // A window not yet shown is packed to its preferred size. An open one hides the text
            // area while content and selection change, and gotoLine's result is shown afterwards.
            if (!this.isVisible())
            {
               this.setSize(100,100);
               this.pack();
               this.setVisible(true);
            }
            else
            {
               sourceText.setVisible(false);
            }
            gotoLine(loc);
            sourceText.setVisible(true);
            this.toFront();

            if ((this.getSize().width < 10) || (this.getSize().height < 10))
            {
                this.setSize(100,100);
                this.pack();
            }
         }
         else
         {
            launchEditor(m_filename,m_line_num,false);
         }
      }
      finally
      {
        ViewHandler.getInstance().setWaitCursor(false);
      }
      return;


   }

   private void launchEditor(String fname, int linenum, boolean failonnoedit)
   {
    String normalfname = new String("");
    String editcmd, fullcmd;

    Debug.out.println("Launching the editor");
    Runtime env= Runtime.getRuntime();
    ProgramModel pm = ProgramModel.getInstance();
    EventDB db = pm.getEventDB();
    String termstr;
    String xapplresenv="";

    // failonnoedit chooses the variable: true (Edit Source button) reads EDITOR, false (automatic
    // path) reads VT_CLIENT_EDITOR. An empty value is reported and nothing runs.
    if (failonnoedit)
       editcmd= db.ProcessGetEnv("EDITOR");
    else
       editcmd= db.ProcessGetEnv("VT_CLIENT_EDITOR");

     Debug.out.println("EDITOR value is: "+editcmd);

     if (editcmd.equals(""))
     {
         MessageHandler.getInstance().handleMessage(
           this, 
           new Message(0, "EditorEnvVar"));
         return;
     }

     // XAPPLRESDIR comes from Java system properties and is passed as a shell variable assignment
     // before the command; it is empty when the property is absent.
     xapplresenv = System.getProperty("XAPPLRESDIR");
     if (xapplresenv == null)
        xapplresenv="";
     xapplresenv = "XAPPLRESDIR="+xapplresenv+" ";

     // the file name is passed to the shell, so quote it
     String quotedfname = "'" + String.valueOf(fname).replace("'", "'\\''") + "'";
    
     //Only use terminal emulator specific stuff if 
     //VT_CLIENT_EDITOR isn't set and the editor isn't xedit, dtpad or dxnotepad
     boolean specialterms = editcmd.endsWith("xedit") ||
         editcmd.endsWith("dtpad") || editcmd.endsWith("dxnotepad");
     Debug.out.println("Special terminals value is: "+specialterms);
    if (!failonnoedit || specialterms)
     {
      if (specialterms)
      {
        fullcmd = xapplresenv+editcmd +" " + quotedfname;
      }
      else
      {
        fullcmd = xapplresenv+editcmd +" +" +linenum +" " + quotedfname;
      }
    }
    else
    {
      termstr= db.ProcessGetTerminalEmulator();

      Debug.out.println("Terminal value is: "+termstr);
      if(termstr.equals(""))
      {
	  MessageHandler.getInstance().handleMessage(
            this, 
            new Message(0, "NoTerminal"));
          return;
      }
      Point framepos = this.getLocation();
      fullcmd=xapplresenv+termstr+ 
         " -title 'Visual Threads Editor Window' -geometry +"
        +(framepos.x + 100)+"+"+(framepos.y + 100)
        +" -e "+editcmd+" +"+linenum+ " "+quotedfname;
     }

     // Running through /bin/sh -c makes the leading variable assignment and the quoting take
     // effect. A start failure is reported with the full command.
     String execstr[] = { "/bin/sh", "-c", fullcmd };
     try
     {
        Debug.out.println("Full command is: /bin/sh -c "+ fullcmd);
         // The editor shares this program's standard streams, so no pipes are left open.
         new ProcessBuilder(execstr).inheritIO().start();
     } 
     catch(java.io.IOException ioEx)
     {
        MessageHandler.getInstance().handleMessage(
          this, 
          new Message(0, "CannotStartEditor", 
                      fullcmd), ioEx);
     }
  }
//nested class WindowAdapter
 static class SymWindow extends WindowAdapter
 {
    private SourceView sourceView;
    /**
     * Only closing events from the attached view are forwarded, and closing only hides the window,
     * keeping its text for the next showSource.
     */
    public void windowClosing(WindowEvent event)
    {
         Object object = event.getSource();
         if (object == sourceView)
             sourceView.Frame1_WindowClosing(event);

    }

    SymWindow(SourceView aSourceView)
    {
        sourceView = aSourceView;
        sourceView = aSourceView;

    }
  }// end nested class

}//end class
