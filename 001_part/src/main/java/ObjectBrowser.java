/*
 * Builds a window whose tabbed pager holds one ObjectBrowserPanel per kind of object, plus
 * Dismiss, Update and Help buttons. Each panel is built with a numeric object-type code and its
 * column headings. Only the page on top is refreshed: when the window is shown, when the page
 * changes, on Update, or when the view handler calls reset or refresh. The constructor registers
 * the window with ViewHandler. shutdown unregisters it and then disposes the window, and both
 * Dismiss and closing the window reach it, so the two calls must stay paired.
 */
import com.dec.vt.lib.EventData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCTabManager;
import jclass.bwt.JCTabManagerEvent;
import jclass.bwt.JCTabManagerListener;

public class ObjectBrowser extends FrameView implements ViewInterface {

    JCTabManager tabPanel;
    ObjectBrowserPanel m_threadPanel, m_mutexPanel, m_cvPanel, m_rwPanel, m_keyPanel;
    Panel buttonPanel;
    Button dismissButton;
    Button refreshButton;
    Button helpButton;

    public ObjectBrowser() {
        //{{INIT_CONTROLS
        setLayout( new BorderLayout( 0, 0 ) );
        setVisible( false );
        setSize( 500, 387 );

        String[]   tabs;
        tabPanel = new JCTabManager();
        tabPanel.setInsets( new Insets( 0, 0, 0, 0 ) );
        tabPanel.setVersion( "JClass BWT 2.0.6" );
        tabPanel.setTabSide( 1 );
        // Labels are matched to pages by position, so the order of these entries must follow the
        // order of the tabPanel.add calls below.
        tabs = new String[5];
        tabs[0] = new String( "Threads" );
        tabs[1] = new String( "Mutexes" );
        tabs[2] = new String( "Condition\nVariables" );
        tabs[3] = new String( "Read/Write\nLocks" );
        tabs[4] = new String( "Keys" );
        tabPanel.setTabLabels( tabs );
        add( "Center", tabPanel );

        String[] threadCols   = { "Name", "ID", "Variable", "Start Routine" };
        String[] mutexCols    = { "Name", "ID", "Variable", "Type" };
        String[] cvCols = { "Name", "ID", "Variable" };
        String[] keyCols = { "Name", "ID", "Variable" };

        // object type codes: thread, mutex, read/write lock, condition variable, key
        m_threadPanel = new ObjectBrowserPanel ( 20, threadCols );
        m_mutexPanel = new ObjectBrowserPanel( 18, mutexCols );
        // The read/write-lock panel reuses the condition-variable headings, so it shows only name,
        // ID and variable.
        m_rwPanel    = new ObjectBrowserPanel( 22, cvCols );
        m_cvPanel    = new ObjectBrowserPanel( 19, cvCols );
        m_keyPanel   = new ObjectBrowserPanel( 21, keyCols );

        tabPanel.add( m_threadPanel );
        tabPanel.add( m_mutexPanel );
        tabPanel.add( m_cvPanel );
        tabPanel.add( m_rwPanel );
        tabPanel.add( m_keyPanel );

        dismissButton = new Button( "Dismiss" );
        refreshButton = new Button( "Update" );
        helpButton = new Button( "Help" );

        ButtonPanel bp = new ButtonPanel ( dismissButton, refreshButton,
                                           helpButton );

        add( "South", bp );
        //}}

        //{{REGISTER_LISTENERS
        TabAction lTabAction = new TabAction();
        tabPanel.addTabManagerListener( lTabAction );
        this.addWindowListener ( new SymWindow( this ) );
        SymAction lSymAction = new SymAction();
        dismissButton.addActionListener( lSymAction );
        refreshButton.addActionListener( lSymAction );
        helpButton.addActionListener( lSymAction );
        // SymAction tests only Dismiss and Update, so help clicks reach it but do nothing there;
        // this anonymous listener is what opens the help topic.
        helpButton.addActionListener( new ActionListener() {
            public void actionPerformed ( ActionEvent ae ) {
                VTHelp.getInstance().display( 503L );
            }
        });
        //}}

        ColorDatabase.getInstance();
        setBackground( ColorDatabase.getBackground() );
        ColorDatabase.getInstance();
        setForeground( ColorDatabase.getForeground() );
        setFont( Util.getDefaultFont() );

        // Registration lets the view handler call updateNow, reset and refresh on this window;
        // shutdown undoes it.
        ViewHandler.getInstance().register ( this );
    }
	
    /**
     * Refreshes only the page on top, and skips pages that are not ObjectBrowserPanel instances;
     * hidden pages are refreshed when TabAction sees them become current.
     */
    public void RefreshCurrentTable() {
        Panel bp = ( Panel)tabPanel.getCurrentPage();
        if ( bp instanceof ObjectBrowserPanel ) {
          ((ObjectBrowserPanel) bp).refresh();
        }
    }

    public ObjectBrowser( String title ) {
        this();
        setTitle( title );
    }

    /**
     * Fills the current table before super.show, so the window does not first appear with empty
     * rows.
     */
    public void show() {
	RefreshCurrentTable();
	super.show();
    }


    public static void main(String[] args) {
        new ObjectBrowser().show();
    }

    /**
     * Forwards a closing event only when the event's source is the window it was built with.
     */
    static class SymWindow extends WindowAdapter {
        ObjectBrowser adaptee;

        SymWindow(ObjectBrowser adaptee) {
            this.adaptee = adaptee;
        }
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if ( object == adaptee)
	        adaptee.FrameView1_WindowClosing(event);
        }
    }

    void FrameView1_WindowClosing(WindowEvent event) {
        shutdown();
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if ( object == dismissButton )
	        dismissButton_Action(event);
            else if ( object == refreshButton )
	        refreshButton_Action(event);
        }
    }

    void refreshButton_Action(ActionEvent event) {
        RefreshCurrentTable ();
    }

    void dismissButton_Action(ActionEvent event) {
        shutdown();
    }


    public void reset() {
    	RefreshCurrentTable ();
    }

    /**
     * Acts only when the bit with value 2 is set in stateChange, and then only re-colours the
     * variable column of the current page if memory layout is available; event and eventData are
     * not read.
     */
    public void updateNow(int event, EventData eventData, int stateChange) {
	if ((stateChange & 2) != 0) {
	    if (ControlPanel.isMemoryLayoutAvailable())
		((ObjectBrowserPanel)tabPanel.getCurrentPage()).enableMemoryLayoutLink();
	}
    }

    /**
     * Unregisters before dispose, so the view handler does not call back into a disposed window.
     */
    public void shutdown() {
        ViewHandler.getInstance().unregister ( this );
        dispose();
    }

    public void refresh() {
        RefreshCurrentTable();
    }
    public boolean isPinned () {
       return false;
    }

    class TabAction implements JCTabManagerListener {

        public void tabManagerChangeBegin( JCTabManagerEvent e ) {
        }

        /**
         * Runs after a tab switch; when getChangePage reports that no page changed, the table is
         * left as it is.
         */
        public void tabManagerChangeEnd(  JCTabManagerEvent e ) {
            if ( !e.getChangePage() ) {
                return;
            }
            RefreshCurrentTable();
        }
    }
}
