/*
 * Persists application preferences as a java.util.Properties file at a fixed path, adding helpers
 * that store booleans, ints and rectangles as strings. The constructor only records the path;
 * loadState reads the file into this map if it exists, and saveState writes the whole map back.
 * The first save made by an object renames any existing file to the same path plus ".old", so one
 * backup of the earlier file is kept. Read and write failures are reported through MessageHandler
 * rather than thrown.
 */
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Saves/Loads persistent application "preferences".
 *
 */

public class SavedState extends Properties
{
    /**
     * Create a SavedState that will read and write to the
     * given filespec
     */
    public SavedState(String filespec)
    {
        m_filespec = filespec;
        m_beenSavedYet = false;
    }

    /**
     * Saves (writes) this saved state to disk to its filespec.
     * Backs-up first.
     */
    public void saveState()
    {
        Debug.out.println("Saving ... " + m_filespec);
        File savedState = new File(m_filespec);
        // The backup happens only before the first save; later saves overwrite the file directly,
        // so the .old copy keeps the state from before this object first wrote.
        if (savedState.exists() && !m_beenSavedYet)
        {
            File backupFile = new File(m_filespec + ".old");
            if (backupFile.exists())
                backupFile.delete();
            savedState.renameTo(backupFile);
        }
        try
        {
            FileOutputStream out = new FileOutputStream(m_filespec);
            try { save(out, m_filespec); } finally { out.close(); }
        }
        catch (IOException e)
        {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                new Message(0, "CantWriteFile", savedState.toString()), e);
        }
        // Set after the attempt whatever its outcome, so every later call skips the backup step.
        m_beenSavedYet = true;
    }

    /**
     * Loads (reads) this application state from disk.
     */
    public void loadState()
    {
        Debug.out.println("Loading ... " + m_filespec);
        File savedState = new File(m_filespec);
        // A missing file is not an error: the map keeps whatever it already holds, and the getters
        // fall back to their defaults.
        if (savedState.exists())
        {
            try
            {
                FileInputStream in = new FileInputStream(m_filespec);
                try { load(in); } finally { in.close(); }
            }
            catch (IOException e)
            {
                MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                    new Message(0, "CantReadFile", savedState.toString()), e);
            }
        }
    }

    /**
     * Convenience method for storing boolean values as Strings
     */
    public Object put(String key, boolean value) 
    {
        if(value)
            return put(key,"true");
        return put(key,"false");
    }

    /**
     * Convenience method for reading boolean Strings as booleans
     */
    public boolean getBooleanProperty(String key, boolean defaultValue)
    {
        String value = getProperty(key);
        if(value == null){
            return defaultValue; //default value
        }
        else if(value.equals("true")){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Convenience method for reading integers
     */
    public int getIntProperty(String key, int defaultValue)
    {
        String value = getProperty(key);
        if(value == null){
            return defaultValue; //default value
        }
        
        // A stored "42" yields 42; a value that doesn't parse, such as "4x", falls back to
        // defaultValue just like a missing key.
        try{
            return (new Integer(value)).intValue();
        }
        catch(NumberFormatException nfe){
            return defaultValue; //default
        }
    }

    /**
     * Convenience method for storing rectangles
     */
    public Object put(String key, Rectangle r) 
    {
        // Encodes as x,y,width,height: Rectangle(10, 20, 300, 200) is stored as "10,20,300,200",
        // the form getRectangleProperty parses.
        String rectString = new String("");
        Integer value = (new Integer(r.x));
        rectString = rectString + value.toString() + ",";
        value = (new Integer(r.y));
        rectString = rectString + value.toString() + ",";
        value = (new Integer(r.width));
        rectString = rectString + value.toString() + ",";
        value = (new Integer(r.height));
        rectString = rectString + value.toString();
        return put(key, rectString);
    }

    /**
     * Convenience method for reading rectangles
     */
    public Rectangle getRectangleProperty(String key)
    {
        Rectangle r = new Rectangle();
        String valueString = getProperty(key);
        if(valueString == null){
            // A missing key gives a 0,0,0,0 rectangle without the minimum-size clamp below.
            return r;
        }
        StringTokenizer st = new StringTokenizer(valueString, ",");
        int value;
        int q = 0;

        try 
        {
            // nextToken throws NoSuchElementException once the tokens run out, and that is what
            // ends this loop; tokens after the fourth are parsed but ignored.
            while((valueString = st.nextToken()) != null)
            {
                value = Integer.valueOf(valueString).intValue();
                if(q == 0)
                    r.x = value;
                else if(q == 1)
                    r.y = value;
                else if(q == 2) 
                    r.width = value;
                else if(q == 3) 
                    r.height = value;
                q++;
            }
        }
        catch(NoSuchElementException nsee) 
        {
        }
        // Just a little bit of sanity checking at this point
        if(r.x < 0)
            r.x = 0;
        if(r.y < 0)
            r.y = 0;
        if(r.width < 50)
            r.width = 50;
        if(r.height < 50)
            r.height = 50;
        // For "10,-5,30": x is 10, y of -5 is clamped to 0, width 30 is raised to 50, and height
        // stays 0 from the constructor and is then raised to 50.
        return r;
    }

    String m_filespec;
    boolean m_beenSavedYet;
}
