import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;

import java.io.File;

/**
 * Holds the single trace file's name and state. The state goes from EMPTY through NOT_VERIFIED or
 * NOT_OPEN to OPEN_ON or OPEN_OFF, and back to EMPTY on close or invalidate.
 */
public class LogFile {
    public final static int EMPTY = 0;
    public final static int NOT_VERIFIED = 1;
    public final static int NOT_OPEN = 2;
    public final static int OPEN_ON = 3;
    public final static int OPEN_OFF = 4;
    private int m_state = EMPTY;
    private String m_filename;
    static LogFile m_instance; // Only one file at a time

    public LogFile() {
        // Every construction replaces the shared instance that getInstance returns.
        m_instance = this;
    }

    public static LogFile getInstance() {
        return m_instance;
    }

    /**
     * Returns false for a null or empty name; the name is stored anyway, but the state is then
     * left unchanged.
     */
    public boolean setFilename(String filename) {
        if (filename != null && filename.length() > 0) {
            m_state = NOT_VERIFIED;
            m_filename = filename;
            return true;
        }
        m_filename = filename;
        return false;
    }

    // This assigns the filename to the log file object
    // and then tests to see if EventDB can access the file.
    // Returns whether the file exists.
    // ===========================================================
    public boolean setFileAndVerify(String filename)
            throws com.dec.vt.lib.SecurityException, FileNotFoundException {
        boolean exists;

        // Whether the previous state was empty or not, the
        // file will be set with this call. An open file
        // has to be closed first.
        // =========================================================
        if (m_state == OPEN_ON || m_state == OPEN_OFF) {
            closeFile();
        }

        // The state is set before OutputFileSet, so if that call throws, the state is already
        // NOT_OPEN with the new name.
        m_state = NOT_OPEN;
        m_filename = filename;

        // At this point, the file is closed.
        // ============================================================
        ProgramModel.getInstance();

        // Let EventDB check the file without enabling it for writing.
        // ============================================================
        ProgramModel.getEventDB().OutputFileSet(m_filename, false);

        // Additionally check that the file exists.
        File inputFile = new File(filename);
        exists = inputFile.exists();
        m_state = NOT_OPEN;
        m_filename = filename;
        return exists;
    }

    // Closes any open file, then opens the given file for writing.
    // ================================================================
    public void openFile(String filename)
            throws IOException, com.dec.vt.lib.SecurityException, FileNotFoundException {
        if (m_state == OPEN_ON || m_state == OPEN_OFF) {
            closeFile();
        }

        // The name is stored before the open attempt, so after a failure getFilename returns the
        // new name while the state is EMPTY or unchanged.
        m_filename = filename;

        // Open the file and enable it for writing.
        // ========================================
        ProgramModel.getInstance();
        ProgramModel.getEventDB().OutputFileSet(m_filename, true);
        // OPEN_ON is reached only after OutputFileSet returns without throwing.
        m_state = OPEN_ON;
    }

    // Opens the current file for writing.
    // ======================================================
    public void openFile()
            throws IOException, com.dec.vt.lib.SecurityException, FileNotFoundException {

        // Open the file and enable it for writing.
        // ========================================
        ProgramModel.getInstance();
        ProgramModel.getEventDB().OutputFileSet(m_filename, true);
        m_state = OPEN_ON;
    }

    public int getState() {
        return m_state;
    }

    /**
     * Only the state is reset; the file name is kept and EventDB is not told to close anything.
     */
    public void invalidate() {
        m_state = EMPTY;
    }

    public String getFilename() {
        return m_filename;
    }

    // This closes the current file independent of whether
    // it is enabled.
    // ====================================================
    public void closeFile() {
        ProgramModel.getInstance();
        ProgramModel.getEventDB().OutputFileClose();
        // The state becomes EMPTY even if the file was never open.
        m_state = EMPTY;
    }

    // This only enables/disables the file for writing.  The file
    // must be open when this method is used.
    // ==========================================================
    public void setLogging(boolean value) {
        // Only the two open states can be switched between OPEN_ON and OPEN_OFF; in any other
        // state the call does nothing.
        if (!(m_state == EMPTY || m_state == NOT_OPEN ||
                m_state == NOT_VERIFIED)) {
            ProgramModel.getInstance();
            EventDB eventdb = ProgramModel.getEventDB();
            try {
                if (value) {
                    eventdb.OutputFileEnable(true);
                    m_state = OPEN_ON;
                } else {
                    eventdb.OutputFileEnable(false);
                    m_state = OPEN_OFF;
                }
            } catch (FileNotFoundException e) {
                // The state stays unchanged.
            }
        }
    }
}
