/*
 * Starts the application by parsing the command line, showing the control panel, connecting the
 * program model and finishing control panel setup. main wraps this, turns each kind of startup
 * failure into a console message and an error dialog, and exits with -1. A multi-line message
 * starting with the startup text is first shown as a Quit/Continue dialog.
 */
import com.dec.vt.lib.RemoteExec;

public class VTApp {
  private static ControlPanel m_controlPanel;

  public VTApp(String[] args) throws Exception
    {
      int i;
      String host = null;
      String dumpDir = null;
      String exe = null;
      RemoteExec actionObject = null;
      

      // -h and -l each take the next argument as host or dump directory; a missing value exits
      // with status 1, while any other argument is reported and skipped.
      for (i = 0; i < args.length; i++) {
	if (args[i].equals("-h")) {
	  i++;
	  if (i >= args.length) {
	    System.err.println("Required parm missing for " + args[i-1]);
	    System.exit(1);
	  }
	  host = args[i];
	}
	else if (args[i].equals("-l")) {
	  i++;
	  if (i >= args.length) {
	    System.err.println("Required parm missing for " + args[i-1]);
	    System.exit(1);
	  }
	  dumpDir = args[i];
	}
	else {
	  System.err.println("illegal command line argument " +
				     args[i]);
	}
      }


      // Created before connectTo, so a failure there still has a panel for getControlPanel to hand
      // to the startup dialog.
      m_controlPanel = new ControlPanel();
      m_controlPanel.setVisible(true);


      (ProgramModel.getInstance()).connectTo(host, dumpDir, exe, actionObject);
      m_controlPanel.finishInit();
    }

    static ControlPanel getControlPanel() {
	return m_controlPanel;
    }

    static public void main(String args[]) {
      try {
	VTApp app = new VTApp(args);
      } catch (ExceptionInInitializerError e3) {
	e3.getMessage();
	e3.printStackTrace();
	// getException returns the error raised inside the static initializer; its message is the one
	// checked for X11.
	Throwable ie = e3.getException();
	String msg = ie.getMessage();
	// indexOf greater than 0 matches X11 anywhere after the first character.
	if (msg != null && 
	    ie.getMessage().indexOf("X11") > 0) {
	  System.err.println("dxthreads: " + msg);
	}
	else {      
	  System.err.println("dxthreads" + 
			     ": Unexpected internal exception.");
	  ie.printStackTrace();
	}
	Util.showInternalError("Visual Threads Unexpected Internal Exception", 
			       new String[] {"Exception in initializer"}, ie);
	System.exit(-1);
      } catch (InternalError e2) {
	String msg = e2.getMessage();
	if (msg != null &&  
	    e2.getMessage().indexOf("X11") > 0) {
	  System.err.println("dxthreads: " + msg);
	}
	else {      
	  System.err.println("dxthreads" + 
			     ": Unexpected internal exception.");
	  e2.printStackTrace();
	}
	Util.showInternalError("Visual Threads Unexpected Internal Exception", 
			       null, e2);
	System.exit(-1);
      } catch (Exception e4) {
	String msg = e4.getMessage();
	if (msg != null &&
	    msg.indexOf("X11") > 0) {
	  System.err.println("dxthreads: " + msg);
	}
	else {      
	  System.err.println("dxthreads" + 
			     ": Unexpected internal exception.");
	  e4.printStackTrace();
	}
	String startupMessage = 
	    "Unable to start Visual Threads";
	if (msg != null && msg.startsWith(startupMessage)) {
	  // Splits the trimmed message on newlines, one entry per line, with runs of blank lines kept
	  // as empty strings. For "A\n\nB" the first loop counts 2 newlines, giving 3 slots; the
	  // second loop stores "A", then "" for the extra newline, and the final substring stores "B".
	  msg = msg.trim();
	  int k = 0;
	  int i = 0;
	  int numLines = 0;
	  while (true) {
	    k = msg.indexOf('\n', k);
	    if (k != -1) {
	      numLines++;
	      k++;
	    }
	    else {
	      break;
	    }
	  }
	  
	  String[] strings = new String[numLines+1];
	  
	  int start = 0;
	  i = 0;
	  k = 0;
	  while (true) { // construct array of strings for the dialog
	    k = msg.indexOf('\n', k);
	    if (k > -1) {
	      strings[i++] = msg.substring(start,k++);
	      
	      // handle 1 or more empty lines in text
	      while (k<msg.length() && msg.charAt(k) == '\n') {
		strings[i++] = "";
		k++;
	      }
	      start=k;
	    }
	    else {
	      break;
	    }
	  }
	  strings[i] = msg.substring(start);

	  // If the dialog returns true the program exits at once; otherwise control falls through to
	  // the internal-error report below, which also exits with -1.
	  if (Util.showYesNoDialog(getControlPanel(),
				   "Unable to Start Visual Threads", 
				   Util.getImage(6), 
				   strings, "Quit", "Continue", -1)
              ) {
	      System.exit(-1);
	  }
	}
	Util.showInternalError("Visual Threads Unexpected Internal Exception", null, e4);
	System.exit(-1);
      }
     }

}
