/*
 * Keeps the ordered list of source directories used to find source files, and saves it in
 * GlobalState as a count key plus one numbered key per entry. The single instance loads the list
 * from those keys when the class is first used, so ProgramModel and GlobalState must already be
 * usable then. Callers change the list through clear and addDirectory. writeProperties saves it,
 * sendList passes it with extra directories to the EventDB, and canon resolves a file name against
 * it and the program and working directories.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

public class SourceDirList 
{
  private static SourceDirList m_instance = new SourceDirList();
  public static SourceDirList getInstance(){ return m_instance; }
  private Vector m_dirVector;

  private SourceDirList()
  { 
    m_dirVector = new Vector();
    m_eventDB = ProgramModel.getInstance().getEventDB(); 
    m_globalState = GlobalState.getInstance();
    // Must come after m_dirVector and m_globalState are set, since readProperties fills the one
    // from the other.
    readProperties();
  }


  private SourceDirGUI      m_sourceDirGUI = null;
  private GlobalState       m_globalState;
  private EventDB           m_eventDB;

/* Strings for the properties file */
  private static final String SOURCEDIR               = "SourceDirectory_";
  private static final String SOURCEDIRCOUNT          = "SourceDirectoryCount";

/* ---------------- this is the interface ----------------- */
  public void clear()
  {
    m_dirVector.removeAllElements();
  }

  public void addDirectory(String dirname)
  {
    m_dirVector.addElement(dirname);
  }

  public Enumeration getDirList()
  {
    // The enumeration walks the vector itself rather than a copy.
    return(m_dirVector.elements());
  }

  public void sendList()
  {
    int pos, bracketPos;
    Enumeration en;
    String instring;

    // With no configured directories nothing is sent, so the program and working directories are
    // not sent on their own either.
    if (m_dirVector.size() <= 0)
        return;

    // The array holds the directories, then the program file's prefix through its last ']' when it
    // has one, then the working directory last. With two directories and such a prefix, sizeval is
    // 2 + 1 + 1 = 4.
    int sizeval = m_dirVector.size() + 1; /* additional spot for current working dir*/
    instring    =  ProgramModel.getInstance().getStartingProgramFile();
    bracketPos = instring.lastIndexOf("]");
    if (bracketPos != -1) 
      sizeval++; /*additional spot for program file on VMS */

    String dlist[] = new String[sizeval];

    pos = 0;
    en = getDirList();
    while(en.hasMoreElements()) 
    {
      dlist[pos] =(String)en.nextElement();
      Debug.out.println("Dlist value is: "+dlist[pos]);
      pos++;
    };

    if (bracketPos != -1) 
    {
       dlist[pos] = instring.substring(0,bracketPos+1);
       Debug.out.println("Adding invocation directory to Dlist: "+dlist[pos]);
       pos++;
    }

    dlist[pos] = m_eventDB.getWorkingDirectory();
    Debug.out.println("Adding current working dir to Dlist: "+dlist[pos]);


    Debug.out.println("Total number in Dlist is: "+sizeval);

     try 
     {
        Debug.out.println("Sending dlist to eventDB.SetSource");
        // A BadValueException is reported against the control panel instead of propagating to the
        // caller.
        m_eventDB.SetSource(dlist);
     } 
     catch(BadValueException e) 
     {
        MessageHandler.getInstance().handleMessage(
          ControlPanel.getInstance(), 
          new Message(0, "CannotSetSource"), e);
     }


   }

  /**
   * Returns the text after the last FILESEP. A name with no FILESEP comes back whole, and one
   * ending in FILESEP gives an empty string.
   */
  private String getBaseName(String infile)
  {
    int pos;
    String outfile;
    pos = infile.lastIndexOf(VTUnixDirectoryDialog.FILESEP);
    if (pos == -1) 
      outfile = infile;
    else 
      outfile= infile.substring(pos+1);
    return(outfile);
  }

  /**
   * Returns the text before the last FILESEP, or an empty string when there is none, which
   * makeFileString then treats as the working directory.
   */
  private String getDirName(String infile)
  {
    int pos;
    String outfile;
    pos = infile.lastIndexOf(VTUnixDirectoryDialog.FILESEP);
    if (pos == -1) 
      outfile = "";
    else 
      outfile= infile.substring(0,(pos));
    return(outfile);
  }

  /**
   * A name starting with FILESEP is absolute and is returned unchanged and unnormalized. Anything
   * else is joined under dname, or under the working directory when dname is null or empty, and
   * then normalized.
   */
  private String makeFileString(String dname, String fname)
  {
    String outfile;
    if (fname.indexOf(VTUnixDirectoryDialog.FILESEP) == 0)
    {
      outfile=fname;
    } 
    else 
    {
      if (dname == null || dname.equals(""))
        dname = m_eventDB.getWorkingDirectory();
      outfile = dname+VTUnixDirectoryDialog.FILESEP+fname;
      outfile = VTUnixDirectoryDialog.normalizeDirectory(outfile);
      Debug.out.println("Checking for: "+outfile);
    }
    return(outfile);
  }


/***  Looks for the file in the source directories, the program
      directories and the working directory; returns the first
      existing path, or null if none is found ***/
  String canon(String infile)
  {
  int altpos, i ;
  String fnames[] = null;
  String sfnames[] = null;
  String tempstr;

  // The ~alt~ marker is looked for only in the base name, and when found a second candidate
  // without the marker and what follows it is tried too. For dir FILESEP foo.c~alt~1, altpos is 5,
  // giving dir FILESEP foo.c and foo.c as the second pair.
  altpos = getBaseName(infile).lastIndexOf("~alt~");
  if (altpos != -1) 
  {
    fnames = new String[2];
    sfnames= new String[2];
  } 
  else 
  {
    fnames = new String[1];
    sfnames= new String[1];
  }

  fnames[0] = new String(infile);
  sfnames[0] = getBaseName(fnames[0]);
  Debug.out.println("Searching for file="+fnames[0]+ " Simple name="+sfnames[0]);

  if (altpos != -1) 
  {
     sfnames[1] = sfnames[0].substring(0,altpos);
     fnames[1] = fnames[0].substring(0,fnames[0].lastIndexOf("~alt~"));
  }

  // Each candidate runs the whole search before the next one. It checks the name as given, then
  // the source directories, the starting program file's directory, the program file's directory
  // and the working directory in turn. Each stage tries the full name (relative names only) before
  // the base name, and the first existing path wins.
  for (i=0; i< fnames.length;i++) 
  {
     if (Util.fileExists(m_eventDB,fnames[i])) 
     {
        return(fnames[i]);
     }

     // An absolute name would come back unchanged from makeFileString and was already tested
     // above, so only relative names are joined here.
     if (fnames[i].indexOf(VTUnixDirectoryDialog.FILESEP) != 0) 
     { /* Relative filename - check with source directories*/
        Enumeration en = m_dirVector.elements();
        while (en.hasMoreElements()) 
        {
           String dname =(String)en.nextElement();
           tempstr = makeFileString(dname, fnames[i]);
           if (Util.fileExists(m_eventDB,tempstr)) 
           {
               return(tempstr);
           }
        }
      }

      /* Simple name - check with source directories */
      Enumeration en = m_dirVector.elements();
      while (en.hasMoreElements()) 
      {
         String dname =(String)en.nextElement();
         tempstr = makeFileString(dname, sfnames[i]);
         if (Util.fileExists(m_eventDB,tempstr)) 
         {
             return(tempstr);
         }
      }

      String progfile= ProgramModel.getInstance().getStartingProgramFile();
      if (fnames[i].indexOf(VTUnixDirectoryDialog.FILESEP) != 0) 
      {
         tempstr = makeFileString(getDirName(progfile),fnames[i]);
         if (Util.fileExists(m_eventDB,tempstr)) 
         {
            return(tempstr);
         }
      }
      tempstr = makeFileString(getDirName(progfile), sfnames[i]);
      if (Util.fileExists(m_eventDB,tempstr)) 
      {
         return(tempstr);
      }

      progfile= ProgramModel.getInstance().getProgramFile();
      if (fnames[i].indexOf(VTUnixDirectoryDialog.FILESEP) != 0) 
      {
        progfile= ProgramModel.getInstance().getProgramFile();
        tempstr = makeFileString(getDirName(progfile),fnames[i]);
        if (Util.fileExists(m_eventDB,tempstr)) 
        {
           return(tempstr);
        }
      }
      tempstr = makeFileString(getDirName(progfile), sfnames[i]);
      if (Util.fileExists(m_eventDB,tempstr)) 
      {
         return(tempstr);
      }

      if (fnames[i].indexOf(VTUnixDirectoryDialog.FILESEP) != 0) 
      {
        tempstr = makeFileString(m_eventDB.getWorkingDirectory(),fnames[i]);
        if (Util.fileExists(m_eventDB,tempstr)) 
        {
           return(tempstr);
        }
      }
      tempstr = makeFileString(m_eventDB.getWorkingDirectory(),sfnames[i]);
      if (Util.fileExists(m_eventDB,tempstr)) 
      {
         return(tempstr);
      }
   }
   return(null);
  }

  /**
   * The dialog is built once with the frame from the first call and reused afterwards; frames
   * passed later are ignored.
   */
  void showDialog(Frame frame)
  {
    if(m_sourceDirGUI == null)
      m_sourceDirGUI = new SourceDirGUI(this, frame, true);

    FrameView.autoPosition(m_sourceDirGUI);
    m_sourceDirGUI.setVisible(true);
  }

  private void readProperties()
  {
    String strval;

    // A negative count is treated as empty. setSize makes room so each slot can be filled by index
    // from SourceDirectory_0 upward.
    int n = m_globalState.getint(SOURCEDIRCOUNT);
    if (n < 0 )
      n = 0;
    m_dirVector.setSize(n);
    for(int i=0; i<n; i++)
    {
      strval = m_globalState.getString(SOURCEDIR + i);
      m_dirVector.setElementAt(strval,i);
    }

  }

  public void writeProperties()
  {
    int oldsize;
    // The old count is read before it is overwritten so that keys from a longer list can be
    // removed. Going from 5 entries to 3 removes SourceDirectory_3 and SourceDirectory_4.
    oldsize = m_globalState.getint(SOURCEDIRCOUNT);

    m_globalState.set(SOURCEDIRCOUNT, m_dirVector.size());
    int n = m_dirVector.size();


    for(int i=0; i<n; i++)
    {
       String strval = (String)m_dirVector.elementAt(i);
       m_globalState.set(SOURCEDIR + i, strval);
    }
    //remove properties if needed
    int tempv = n;
    while(tempv < oldsize)
    {
       m_globalState.remove(SOURCEDIR + tempv);
       tempv++;
    }
  }


}
