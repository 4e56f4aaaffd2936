import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.Map;
import javax.swing.UIManager;

/**
 * The VTHelp class controls the function that looks up 
 * VT Help topic help based upon the VTHelpDefs.java listing and the 
 * threads.hlp file.  The topic looked up can arrive from any number
 * of places within the VT tool for 'context sensitive help'.
 *
 * Depending on the platform, the help is shown through the GPA help
 * browser, an external help server process or JavaHelp.
 *
 */
public final class VTHelp extends Frame {
	
	private static final String UNIX_SYSTEM_HELP_FILE = 
		BasicUtils.vtRoot() + "/lib/threads.hlp";
	private static final String VMS_SYSTEM_HELP_FILE = "DVT$DIR:THREADS.HLP";
	
	private boolean m_isServer = false;
	private HelpClient m_helpLib;
	private JHelp m_javaHelp;
	private HelpSet m_helpSet;

	static VTHelp m_VTHelpInstance;

	/** Constructor for singleton class. */
	private VTHelp() { }

	/** Returns singleton instance of the VTHelp class. */
	static synchronized VTHelp getInstance() {
		if (m_VTHelpInstance == null) {
			m_VTHelpInstance= new VTHelp();
		}
		return m_VTHelpInstance;
	}
	
	/** Initializes m_helpLib with the appropriate implementation of the 
	    HelpClient interface. */
	private void initClient() {
		// In the standalone viewer (set by main) JavaHelp is always used, so the viewer never
		// launches another help server.
		if (m_isServer) {
			m_helpLib = new JavaHelpClient();
			return;
		} 
		if (BasicUtils.isVMS()) {
			m_helpLib = new GPAHelpClient();
			return;
		} 
		// Order of preference off VMS: an external help server, then GPA help when the HELPFILE
		// property is set, then JavaHelp.
		try {
			m_helpLib = new HelpServerClient();
		} catch (Exception e) {
			// Help server is not available.
			if (System.getProperty("HELPFILE") != null) {
				// Try for GPA help 
				m_helpLib = new GPAHelpClient();
			} else {
				// Use JavaHelp as our last resort
				m_helpLib = new JavaHelpClient();
			}
		}
	}
	
	/**
	 * Messages are parented to this frame in the standalone viewer, otherwise to the control
	 * panel.
	 */
	private Component getParentWindow() {
		if (m_isServer) {	
			return this;
		} else {
			return ControlPanel.getInstance();
		}
	}

	/**
	 * Request help system to display information for a specific context id.
	 *
	 * @param context_id The id used to find the relevant help topic to display.
	 *
	 */
	public void display(long context_id) {
		// The client is chosen lazily on first use, so a failure here leaves m_helpLib null and
		// the next call tries again.
		if (m_helpLib == null) initClient();
		if (m_helpLib == null) {
			MessageHandler.getInstance().handleMessage(getParentWindow(), new Message(0, "NoHelp"));
			return;
		}

		try {
		 	m_helpLib.helpOn(context_id);
		} catch (Exception e) {
			MessageHandler.getInstance().handleMessage(getParentWindow(), 
				new Message(0, 
					"Error communicating with help viewer", false),
				e);
			// After a failed request the client is shut down; m_helpLib stays set, so later calls
			// reuse the same client.
			shutDown();
			return;
		}
		return;

	}   


	/**
	 * Shut down the help client and cleanup any associated resources.
	 */
	public void shutDown() {
		if (m_helpLib != null) {
			m_helpLib.helpQuit();
		}
	}

	public void initUI() {
		int height = 600;
		int width = 700;
		
		setFont(Util.getDefaultFont());
		setLayout(new BorderLayout(0, 0));
		add(m_javaHelp, BorderLayout.CENTER);
		setSize(width, height);
		setTitle("Visual Threads Help");
		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		setLocation(300, 300);
	}

	public static void main(String[] args) {
		VTHelp vthelp = getInstance();
		// Messages are reported here as in the analyzer (ControlPanel.finishInit).
		new MessageHandler(vthelp.getLocale());
		// Must be set before initClient so that JavaHelpClient is chosen and m_javaHelp is built
		// before initUI adds it.
		vthelp.m_isServer = true; 
		vthelp.initClient();
		// Only with a first argument of "server" (any case) does the viewer also listen for topic
		// requests.
		if (args.length >= 1 && args[0].equalsIgnoreCase("server")) {
			new HelpListener();
		}

		vthelp.initUI();
		vthelp.show();
	}

    /**
     * There are several different implementations of the HelpClient interface 
	 *  to help share code between different versions of VT's Help Client.
	 *  This include JavaHelp (for the jre version), GPAHelp (for VMS),
	 *  and the HelpServerClient that communicates to a separate
	 *  instance running in an external process. 
 	 *
	 *  Each flavor may need to do startup and shutdown of a particular 
	 *  Help implementation.
     */
    protected interface HelpClient {
        public void helpOn(long id) throws IOException;
        public void helpQuit();
    };

    /** 
	 * A HelpClient implementation for external access to the GPA Help.
	 *
	 * Since this class constructs the GPAHelp class, it must not be made be static.
     */
    class GPAHelpClient implements HelpClient {
        GPAHelp m_gpaHelp;

        /**
         * An unset, empty or nonexistent HELPFILE falls back to the platform's installed help
         * file.
         */
        public GPAHelpClient() {
        	boolean defaultHelpFile = false;
			String helpFileName = System.getProperty("HELPFILE");

			if (helpFileName == null || helpFileName.equals("")) {
				defaultHelpFile = true;
			} else {
				File f = new File(helpFileName);
				if (! f.exists()) {
    				defaultHelpFile = true;
				}
			}

			if (defaultHelpFile) {
				if (BasicUtils.isVMS()) {
					helpFileName = VMS_SYSTEM_HELP_FILE;
				} else {
					helpFileName = UNIX_SYSTEM_HELP_FILE;
				}
            }

			Debug.out.println("help path is " + helpFileName);
			m_gpaHelp = new GPAHelp(VTHelp.this, helpFileName);
		}

		public void helpOn(long id) {
		       m_gpaHelp.helpOn(id);
		}
		public void helpQuit() {
		       m_gpaHelp.helpQuit();
		} 
	}

	 /** 
	  * A HelpClient implementation for DXThreads using an external
      * instance of VT that can be started as an external help server.
      */
    class HelpServerClient implements HelpClient {

        Process m_helpProc;
        DataOutputStream m_helpTopics;

		/* Under VMS, a fixed DCL command procedure starts the server.
			Under Unix, the install directory comes from BasicUtils.vtRoot().
		*/
		public String GetHelpServerCommand() {
			if (BasicUtils.isVMS()) {
				return "sys$sysroot:[dvt]dxthreads_s.com -help_server";
			} else {
				return BasicUtils.vtRoot() + "/bin/VisualThreads -help_server";
			}
		}
	
      	/** Try to start a help server running on this machine.
		 */
      	public void startHelp() throws IOException {
    		try {
    	        // The child process receives topic ids as 8-byte big-endian longs on its standard
    	        // input, through m_helpTopics.
    	        m_helpProc = Runtime.getRuntime().exec(GetHelpServerCommand());
    	        m_helpTopics = new DataOutputStream( m_helpProc.getOutputStream());
    		    MessageHandler.getInstance().handleMessage(getParentWindow(), new Message(2, 
					"Please wait while the Help Viewer initializes.\nThis may take 30 seconds or more.", false));
    		} catch (IOException ie) {
    		    MessageHandler.getInstance().handleMessage(getParentWindow(), new Message(0, 
    		    	"Unable to start help viewer", false), ie);
    			throw ie;
      	    }
      	}

      	public HelpServerClient() throws IOException {
      		// Start the help server right away.
      		startHelp();
      	}

        public void helpOn(long id) throws IOException {
        	// Restarts the server when a previous failure or helpQuit cleared the process.
        	if (m_helpProc == null) startHelp();

            try {
            	m_helpTopics.writeLong( id);
            	m_helpTopics.flush();
            } catch ( Exception e ) {
    	        // Writing failed; restart the help viewer and try once more.
    	        m_helpProc.destroy();
    	        m_helpProc = null;
    	        Debug.out.println("Failure requesting help: "+e+" -- reseting help viewer");

    	        startHelp();
    	        try {
            	   m_helpTopics.writeLong( id);
    	           m_helpTopics.flush();
            	} catch (Exception ee) {
    		   m_helpProc.destroy();
    		   m_helpProc = null;
    		   MessageHandler.getInstance().handleMessage(
					getParentWindow(),
					new Message(0, "Unable to communicate with help viewer.", false));
         	}
            }
        }

        public void helpQuit() {
           // Destroy the help viewer process
           try {
               // Throws a null pointer when no process is running, which the catch turns into a
               // debug line.
               m_helpProc.destroy();
               m_helpProc = null;
	   } catch (Exception e) {
	       Debug.out.println("HelpServerClient.helpQuit got an error: " + e);
	   }
        }
    };

    /**
	 * A HelpClient for using the JavaHelp browser.  
 	 *
	 * This class cannot be static because it must be an inner class in 
	 * order to set the fields of VTHelp's m_javaHelp.
     */
    class JavaHelpClient implements HelpClient {

		public void initializeLook() {
    	    // Changes to the UIManager's defaults should be made before
			// creating any new swing components.
    		try {
    	    	UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
    	    
    	    	UIManager.getDefaults().put("Tree.background",
    				ColorDatabase.getTableBackground());
    			UIManager.getDefaults().put("Tree.foreground",
                	                ColorDatabase.getTableForeground());

		    UIManager.getDefaults().put("Tree.textBackground",
						ColorDatabase.getTableBackground());
    		    UIManager.getDefaults().put("Tree.textForeground",
						ColorDatabase.getTableForeground());

    		    UIManager.getDefaults().put("Tree.selectionForeground",
						ColorDatabase.getTableForeground());
				UIManager.getDefaults().put("Tree.selectionBackground",
    				ColorDatabase.getTableHighLight());

				UIManager.getDefaults().put("Tree.font", Util.getDefaultFont());

				UIManager.getDefaults().put("ScrollBar.track",
							ColorDatabase.getTableHighLight());
      			
				UIManager.getDefaults().put("SplitPane.dividerSize",new Integer(10));
    		} catch (Exception e) {
    			Debug.out.println("Unable to load Motif Look & Feel");
    		}
    	}

		public JavaHelpClient() {
            // The JHelp component is shared by the outer frame, so the help set is loaded only
            // once.
            if (m_javaHelp == null) {
    		    initializeLook();
				try {
					// Load the help set from the class path.
					URL hsURL = ClassLoader.getSystemResource("vthelp/threads.hs");
					// A missing resource or a bad help set leaves m_helpSet null, and m_javaHelp
					// is then never created.
					m_helpSet = new HelpSet(null, hsURL);
				} catch (Exception e) {
					MessageHandler.getInstance().handleMessage(getParentWindow(), 
						new Message(0, "NoHelp"), e);
				}
            	if (m_helpSet != null) {
                	m_javaHelp = new  JHelp(m_helpSet);
            	}
            }
		}

		public void helpOn(long id) {
			// Ids without a name in VTHelpDefs are reported to the user rather than passed to
			// JavaHelp.
			String name = VTHelpDefs.GetName(id);
			if (name == null) {
				MessageHandler.getInstance().handleMessage(getParentWindow(), 
					new Message(0, 
						"Unable to find help topic for id: " + Long.toString(id), false));
				return;
			}
            try {

               	m_javaHelp.setCurrentID(Map.ID.create(name, m_helpSet));
               	// Inside the analyzer the help frame is built and shown on the first request.
               	if (!m_isServer && !isShowing()) {
               		if (getComponentCount() == 0)
               			initUI();
               		show();
               	}
            } catch (Exception e) {
          	    MessageHandler.getInstance().handleMessage(
					getParentWindow(), 
					new Message(0,
						"Unable to open help topic: " + name, false),
					e);
			}
		}


        public void helpQuit() {
    		// Only the standalone viewer exits; inside the tool, quitting leaves the JavaHelp
    		// component in place.
    		if (m_isServer) {
    			// Exit the help server process
    			System.exit(0);
    		}
        }

    };

	/**
	 * Closing the standalone viewer's window ends its process; inside the analyzer it only hides
	 * the help window.
	 */
	static class SymWindow extends WindowAdapter	{
		private VTHelp owner;
		
		public void windowClosing(WindowEvent event) {
			if (owner.m_isServer)
				System.exit(0);
			else
				owner.setVisible(false);
		}
		SymWindow(VTHelp owner) {
			this.owner = owner;
			this.owner = owner;
		}
	}
}
