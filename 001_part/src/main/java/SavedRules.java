import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventRef;
import com.dec.vt.lib.InvalidDataException;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectRef;
import com.dec.vt.lib.ProgRef;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;

/**
 * Saves rule definitions to and loads them from a file.
 * 
 * The first line of a rule file is a quoted version header, e.g.
 * "Visual Threads V1.1-3" (older files use
 * "Digital Visual Threads Rules V1.0"), followed by one entry per rule.
 */

public class SavedRules {

    private FileDialog m_saveDialog, m_loadDialog;
    private RuleSetupDialog m_rsd;
    private String m_defaultFileSpec;
    private BufferedWriter m_writer;
    private EventDB m_eventDB;
    private Component m_parent;

    // true if there was an error loading rules from the default rules file
    private boolean m_ruleError = false;
    private String m_versionString = "Visual Threads ";

    private final String m_OffString = "Off";
    private final String m_OnString = "On";
    private final String m_NoActionString = "NoAction";
    private final String m_AlarmString = "Alarm";
    private final String m_StartTraceString = "StartTrace";
    private final String m_StopTraceString = "StopTrace";
    private final String m_ReportString = "Report";

    // Parameter type strings
    private final String m_objectRefString = "objectRef";
    private final String m_intString = "int";
    private final String m_longString = "long";
    private final String m_longScaledBy100String = "longScaledBy100";
    private final String m_longScaledBy100KString = "longScaledBy100K";
    private final String m_stringString = "string";
    private final String m_statisticString = "statistic";
    private final String m_operationString = "operation";
    private final String m_progRefString = "progRef";
    private final String m_eventRefString = "eventRef";

    // Expression type strings
    static public final String m_displayString = "display";
    static public final String m_nameString = "name";
    static public final String m_idString = "id";
    static public final String m_addressString = "variable";
    static public final String m_startString = "startFunction";
    static public final String m_creatorString = "creatorFunction";
    static public final String m_anyString = "any";

    // ObjectType Strings
    static public final String m_cvString = "condition";
    static public final String m_keyString = "key";
    static public final String m_lockString = "lock";
    static public final String m_mutexString = "mutex";
    static public final String m_threadString = "thread";
    static public final String m_anyObjectString = "object";

    ////////////////////////////////////////////////////////////////////////
    // Constructor ////
    ////////////////////////////////////////////////////////////////////////

    public SavedRules(Component parent, RuleSetupDialog rsd) {
        // m_parent is taken from the dialog rather than the parent argument, so messages from this
        // class are positioned against the rule setup dialog.
        m_parent = rsd;
        m_rsd = rsd;
        m_eventDB = ProgramModel.getInstance().getEventDB();

        String homeDirectory = System.getProperty("user.home");
        m_defaultFileSpec = homeDirectory + java.io.File.separatorChar + ".vtrules";

        // The header written to every saved file is this string plus the running version, which
        // validateFirstLine later parses.
        m_versionString += BasicUtils.getVersion();
    }

    ////////////////////////////////////////////////////////////////////////
    // Save and Load Rules ////
    ////////////////////////////////////////////////////////////////////////

    /**
     * Display the save dialog for this object.
     * 
     */
    public void showSaveDialog() {
        if (m_saveDialog == null) {
            String defaultDirectory = System.getProperty("user.home");
            String defaultFileName = ".vtrules";
            m_saveDialog = new FileDialog(ControlPanel.getInstance(), "Save Rules File", FileDialog.SAVE);
            // Set directory and default file name
            m_saveDialog.setDirectory(defaultDirectory);
            m_saveDialog.setFile(defaultFileName);
        }

        FrameView.autoPosition(m_saveDialog, m_rsd);

        // make visible
        m_saveDialog.setVisible(true);

        String selectedFileName;

        // Look to see if we selected something
        if ((selectedFileName = m_saveDialog.getFile()) == null) {
            // Clear watch cursor
            m_rsd.setCursor(Cursor.getDefaultCursor());
            m_rsd.setStatusLabels("", "");
            return;
        }

        // Create the full file spec.
        String saveFileSpec = m_saveDialog.getDirectory() + selectedFileName;

        // Set cursor to watch
        m_rsd.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Save the rules
        boolean ret = save(saveFileSpec);

        // Clear watch cursor
        m_rsd.setCursor(Cursor.getDefaultCursor());

        // Set status bar to say we are done
        if (ret) {
            m_rsd.setStatusLabels("Saved rules in:", saveFileSpec);
        }
    }

    /**
     * Read the rule set from a user-selected file.
     * 
     */
    public void showLoadDialog() {
        if (m_loadDialog == null) {
            String defaultDirectory = System.getProperty("user.home");
            String defaultFileName = ".vtrules";
            m_loadDialog = new FileDialog(ControlPanel.getInstance(), "Load Rules File", FileDialog.LOAD);
            // Set directory and default file name
            m_loadDialog.setDirectory(defaultDirectory);
            m_loadDialog.setFile(defaultFileName);
        }

        FrameView.autoPosition(m_loadDialog, m_rsd);

        // make visible
        m_loadDialog.setVisible(true);

        String selectedFileName;

        // Look to see if we selected something
        if ((selectedFileName = m_loadDialog.getFile()) == null) {
            return;
        }

        // Create the full file spec.
        String loadFileSpec = m_loadDialog.getDirectory() + selectedFileName;

        m_rsd.setStatusLabels("Loading...", "");
        // Set cursor to watch
        m_rsd.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Load the rules
        FileInputStream fis = getStreamToLoad(loadFileSpec);
        // end early if can't open the file
        if (fis == null) {
            m_rsd.setCursor(Cursor.getDefaultCursor());
            m_rsd.setStatusLabels("", "");
            return;
        }
        m_rsd.deleteRules();
        boolean ret = load(loadFileSpec, fis, false);

        // Set up labels
        if (ret) {
            m_rsd.putRulesInTables();
            m_rsd.setStatusLabels("Loaded rules from:", loadFileSpec);
        } else {
            m_rsd.setStatusLabels("", "");
            // entire file not loaded, so set default rules
            m_rsd.deleteRules();
            m_rsd.defineDefaultRules(false);
            m_rsd.setStatusLabels("Using default rule settings", "and definitions.");
        }

        // Reset the cursor
        m_rsd.setCursor(Cursor.getDefaultCursor());
    }

    ////////////////////////////////////////////////////////////////////////
    // Save and Load Rules from the Default File ////
    ////////////////////////////////////////////////////////////////////////

    /**
     * Write the current set of rules to the default file.
     * 
     */
    public void saveDefaultFile() {
        save(null);
    }

    /**
     * Load rules from the default file.
     * 
     * @return True if successful, false otherwise
     */

    public boolean loadDefaultFile() {
        File defaultFile = new File(m_defaultFileSpec);
        if (!defaultFile.exists()) {
            return false;
        }
        // getStreamToLoad returns null, after its message, if the file vanishes or is unreadable
        // after the exists check.
        FileInputStream fis = getStreamToLoad(m_defaultFileSpec);
        if (fis == null) {
            return false;
        }
        boolean ret = load(m_defaultFileSpec, fis, true);
        if (!ret) {
            return false;
        }
        return true;
    }

    /**
     * Save rules to the specified or default file.
     * 
     * @param ruleFileName
     *            The full path of the file to which the rules are saved. If
     *            null, use the default file.
     * @return True if the file was successfully written
     */

    public boolean save(String ruleFileName) {

        // Not supposed to do this if there were errors on loading the default
        // rules file (that would overwrite it with potentially bad values)
        if (m_ruleError && ruleFileName == null) {
            return false;
        }

        boolean writeDefaultFile = false;
        if (ruleFileName == null) {
            writeDefaultFile = true;
            ruleFileName = m_defaultFileSpec;
        }

        // test file for existence
        File whichFile = new File(ruleFileName);
        if (whichFile.exists()) {
            if (writeDefaultFile) {
                // The previous default file is kept as ".old"; any earlier backup is deleted first
                // because renameTo may fail when the target exists.
                File oldFile = new File(ruleFileName + ".old");
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                whichFile.renameTo(oldFile);
            } else {
                YesNoDialog dj;
                boolean delOK;

                dj = new YesNoDialog(m_parent, "Replace File", null, "File " + ruleFileName + " exists.",
                        "Replace it, if not protected?", null, null, null, -1L);
                dj.setVisible(true);
                delOK = dj.getAnswer();

                if (!delOK) {
                    return false;
                }
            }
        }

        // Open the output stream
        FileOutputStream os;
        try {
            os = new FileOutputStream(ruleFileName);
        }
        // File can't be opened for output
        catch (SecurityException e) {
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "ProtectedOrMissingFile", ruleFileName), e);
            return false;
        }
        // Missing directory or protected file
        catch (FileNotFoundException e) {
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "ProtectedOrMissingFile", ruleFileName), e);
            return false;
        }
        catch (IOException e) {
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "CantWriteFile", ruleFileName), e);
            return false;
        }
        m_writer = new BufferedWriter(new OutputStreamWriter(os));

        // Write the rules
        try {
            // On first line, write the version of Visual Threads that is saving
            // the rules
            m_writer.write("\"" + m_versionString + "\"");
            m_writer.newLine();
            // saveRules calls back into saveRule for each rule, which writes through m_writer, so
            // the writer must be open before this call.
            m_rsd.saveRules();
            m_writer.flush();
            m_writer.close();
        } catch (IOException e) {
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "CantWriteFile", ruleFileName), e);
            try {
                m_writer.close();
            } catch (IOException e2) {
            }
            return false;
        }
        return true;
    }

    public void saveRule(TemplateData rtd, Rule rp) throws IOException {
        int i;

        // Write the template name
        int firstDot = rtd.m_templateName.indexOf(".");
        m_writer.write(rtd.m_templateName.substring(0, firstDot));
        m_writer.write(" ");
        m_writer.write(rtd.m_templateName.substring(firstDot + 1));

        // Find if the rule is enabled/disabled
        boolean enabled;
        try {
            if (m_eventDB.RuleIsEnabled(rp.m_ruleSeq)) {
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (NoSuchObjectException e) {
            // A rule the event database no longer knows is saved as Off.
            enabled = false;
        }
        String enabledString = (enabled) ? m_OnString : m_OffString;
        m_writer.write(" " + enabledString + " ");

        // Write the action string
        switch (rp.m_actions) {
        case 0:
            // Action 0 is written as Report when enabled and NoAction when disabled; both read
            // back as action 0, the On/Off word preserving the difference.
            if (enabled) {
                m_writer.write(m_ReportString);
            } else {
                m_writer.write(m_NoActionString);
            }
            break;
        case 1:
            m_writer.write(m_AlarmString);
            break;
        case 2:
            m_writer.write(m_StartTraceString);
            break;
        case 4:
            m_writer.write(m_StopTraceString);
            break;
        // Action codes other than 0, 1, 2 and 4 are written as NoAction and read back as 0.
        default:
            m_writer.write(m_NoActionString);
            break;
        }
        m_writer.write(" ");

        // Write number of arguments
        m_writer.write(new Integer(rtd.m_argc).toString());

        // Write the arguments
        for (i = 0; i < rtd.m_argc; i++) {
            // Each parameter goes on its own line after the header line; the reader relies on
            // token order, not line breaks.
            m_writer.newLine();
            saveRuleParam(rp.m_parameters[i]);
        }
        m_writer.newLine();
    }

    /**
     * Write the argument (actually Value) to the output using valid tokens.
     */

    private void saveRuleParam(Value param) throws IOException {
        // Type 0 writes an empty type token, which loadRuleParam reads back as an unknown type.
        String tokenString = "";
        switch (param.m_type) {
        case -1:
            tokenString = m_objectRefString;
            break;
        case 4:
            tokenString = m_intString;
            break;
        case 5:
            tokenString = m_longString;
            break;
        case -5:
            tokenString = m_longScaledBy100String;
            break;
        case -6:
            tokenString = m_longScaledBy100KString;
            break;
        case 16:
            tokenString = m_nameString;
            break;
        case 15:
            tokenString = m_stringString;
            break;
        case -7:
            tokenString = m_statisticString;
            break;
        case 32:
            tokenString = m_operationString;
            break;
        case -2:
            tokenString = m_progRefString;
            break;
        case -3:
            tokenString = m_eventRefString;
            break;
        case 0:
            break;
        }

        // Write token followed by spaces and the parameter
        m_writer.write("    " + tokenString + " ");
        // The constructed text must tokenize back into exactly the tokens loadRuleParam and
        // loadObject consume for this type.
        m_writer.write(StaticMethodsForRuleText.constructRuleParam(param, true));
    }

    /**
     * Get an input stream to read the rule file.
     */
    private FileInputStream getStreamToLoad(String ruleFileSpec) {
        FileInputStream ret = null;

        try {
            ret = new FileInputStream(ruleFileSpec);
        }
        // We shouldn't get a Security exception
        catch (SecurityException e) {
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "ProtectedFile", ruleFileSpec), e);
            return null;
        }
        // Missing file
        catch (FileNotFoundException e) {
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "ProtectedOrMissingFile", ruleFileSpec));
            return null;
        }
        return ret;
    }

    /**
     * Read all rules from the input stream and put them into the rule tables
     * for rule definition/creation.
     * 
     * @param fis
     *            The file input stream
     * @param operatingAutomatically
     *            true if loading the default rules file, false for user
     *            selection of alternative rules file;
     * @return If the entire file loads correctly
     */
    private boolean load(String ruleFileName, FileInputStream fis, boolean operatingAutomatically) {
        // StreamTokenizer defaults treat '*' as ordinary, so it is made a word character here;
        // loadObject relies on a bare "*" arriving as a word in sval to detect an empty object
        // reference. Double quotes delimit the version header and any quoted parameters.
        StreamTokenizer st = new StreamTokenizer(new InputStreamReader(fis));
        st.wordChars('*', '*');
        st.quoteChar('\"');

        // When processing the default file automatically, assume an error
        // until the whole file has been read; an alternative rules file sets
        // the error only when one of its rules is malformed.
        if (operatingAutomatically) {
            // The flag is set before reading so that any exit path that does not clear it leaves
            // save(null) refusing to overwrite the default file with rules from a partial load.
            m_ruleError = true;
        }

        try {
            String loadFileMessage = null;
            try {
                validateFirstLine(st);
            } catch (EOFException e) {
                // End of file before any header is handled by the outer EOFException handler,
                // which treats an empty file as "no rules loaded" rather than as a corrupt file.
                throw e; // rekindle the exception
            } catch (IOException e) {
                loadFileMessage = "The file does not contain a valid version header on line 1.  It may be corrupted.";
            } catch (InvalidDataException e) {
                loadFileMessage = "Visual Threads " + BasicUtils.getVersion()
                        + " may be unable to read a rules file written by Visual Threads " + e.getMessage() + ".";
            }

            /*
             * If the header is not recognized, let the user choose between
             * reading the file anyway and restoring the default rules.
             */
            boolean ruleFileUnRecognized = false;
            String buttons[] = { "Attempt to read anyway", "Restore default rules" };

            if (loadFileMessage != null) {
                String messages[] = new String[2];
                messages[0] = "Unexpected rule file format in " + ruleFileName + ".";
                messages[1] = loadFileMessage;
                // Button 0 reads the file despite the header; button 1 abandons it and clears the
                // error flag, because the default rules will replace it and may safely be saved.
                int choice = Util.showQuestionDialog(m_parent, "Unable to read rules file", null, messages, buttons, 0, 1531L);
                if (choice == 1) {
                    ruleFileUnRecognized = true; // do not read the file
                    m_ruleError = false;
                }
            }
            if (ruleFileUnRecognized) {
                return false;
            } else {
                // load each rule, until there is no more rule to load
                while (loadRule(st)) {
                }
                // At end of file - If we got here, then no errors on rules file
                // processing
                if (operatingAutomatically) {
                    m_ruleError = false;
                }
            }
        }
        // EOF without a rule
        catch (EOFException e) {
            // An empty file is not treated as an error, so the default file may later be
            // overwritten on save.
            m_ruleError = false;
            return false;
        }
        // Error on reading the rule definition
        catch (NullPointerException e) {
            // NullPointerException is used throughout the parser as the "malformed rule file"
            // signal, both thrown explicitly and arising when a numeric or missing token leaves
            // sval null.
            String errorExtra = "";
            if (e.getMessage() != null) {
                errorExtra = "\n\n" + e.getMessage();
            }
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "RuleFileError", ruleFileName, Integer.toString(st
                    .lineno()), errorExtra + "\n\nThe remainder of the file has been"
                    + " ignored, and any rule modifications made"
                    + " during this session will not automatically be saved on exit."));
            // Rules read before the error remain loaded, and they are not saved automatically on
            // exit, as the message says.
            m_ruleError = true;
        }
        // Other error
        catch (IOException e) {
            if (!operatingAutomatically) {
                MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "CantReadFile", ruleFileName), e);
            }
            m_ruleError = operatingAutomatically;
        } catch (RuntimeException e) {
            String msg = "\n\nThe remainder of the file has been"
                    + " ignored, and any rule modifications made" + " during this session will not automatically be saved on exit.";
            MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "RuleFileError", ruleFileName, Integer.toString(st
                    .lineno()), msg), e);
            m_ruleError = true;
        } finally {
            // Every path, early returns included, closes the file.
            try {
                fis.close();
            } catch (IOException e) {
            }
        }

        // Returns true even after a caught parse or read error, so callers see success whenever
        // the header was accepted or overridden; only an empty file or a declined header returns
        // false.
        return true;
    }

    /**
     * Check the version header on the first line of the rules file.
     * 
     */
    private void validateFirstLine(StreamTokenizer st) throws InvalidDataException, IOException, EOFException
    {
        // The header must be a quoted string token; an unquoted number would leave sval null and
        // fail with NullPointerException in equals.
        if (st.nextToken() == StreamTokenizer.TT_EOF) {
            throw new EOFException();
        }
        else if (st.sval.equals("Digital Visual Threads Rules V1.0"))
        {
            // OK, it comes from a Visual Threads 1.0 rule file
        } else {
            // the line is something like "Visual Threads V1.0-4"
            StringTokenizer tokens = new StringTokenizer(st.sval);
            String token, version;
            // Parse through "Visual Threads" header and retrieve version value,
            // an X, V or T followed immediately by a float followed
            // (immediately) by a string.

            // validate that it starts with "Visual"
            token = tokens.nextToken();
            // hasMoreTokens is checked along with the word, so a header of just "Visual" is
            // rejected instead of failing on the next nextToken.
            if (!tokens.hasMoreTokens() || !token.equals("Visual")) {
                throw new IOException(); // is not a rules file
            }

            // validate that second word is "Threads"
            token = tokens.nextToken();
            if (!tokens.hasMoreTokens() || !token.equals("Threads")) {
                throw new IOException(); // is not a rules file
            }

            // Read the version and validate
            // get version
            token = tokens.nextToken();
            // Accepts headers of the form "Visual Threads Rules Vx.y" as well as "Visual Threads
            // Vx.y".
            if (tokens.hasMoreTokens() && token.equals("Rules")) // ignore string Visual Threads Rules
            {
                token = tokens.nextToken();
            }
            if (token.length() < 1) {
                throw new IOException();
            }
            // The leading letter is a release-kind prefix and is case-insensitive; any other first
            // character means a header from a different product line and yields
            // InvalidDataException, offering the user the choice dialog.
            if (token.charAt(0) == 'X' || token.charAt(0) == 'x' || token.charAt(0) == 'V' || token.charAt(0) == 'v' || token.charAt(0) == 'T'
                    || token.charAt(0) == 't') {
                // Searching from index 1 strips the build suffix: "V1.1-3" gives "1.1". A token of
                // just "V" gives an empty string, which new Float rejects with
                // NumberFormatException.
                int dash = token.indexOf('-', 1); // ignore "-n" suffix
                if (dash == -1) {
                    dash = token.length(); // there is no -
                }
                version = token.substring(1, dash); // skip leading letter
            } else {
                throw new InvalidDataException(token); // pre Visual Threads
                // file
            }

            // compare version of rule file with version of the code
            Float ruleFileVersion = new Float(version);
            String vtVersion = BasicUtils.getVersion();
            // The running program's version is cut the same way, so "V1.1-3" compares as 1.1
            // against the file's value.
            int dash = vtVersion.indexOf('-', 1); // ignore "-n" suffix
            if (dash == -1) {
                dash = vtVersion.length(); // there is no -
            }
            Float vtVersionFloat = new Float(vtVersion.substring(1, dash));
            // Only a file from a newer release is flagged; equal or older versions load without a
            // prompt. Comparing as floats means "1.10" counts as equal to "1.1".
            if (ruleFileVersion.doubleValue() > vtVersionFloat.doubleValue()) {
                throw new InvalidDataException(token);
            }
        }
        // else version is OK, so there's nothing to do here
    }

    /**
     * Ensure that the next token in the input stream is what it should be.
     * 
     */

    private void validateWord(StreamTokenizer st, String token) throws NullPointerException, IOException {
        if (st.nextToken() == StreamTokenizer.TT_EOF) {
            throw new NullPointerException();
        } else if (!token.equals(st.sval)) {
            throw new NullPointerException();
        }
    }

    /**
     * Load a single rule, returning an indication of success or not.
     * 
     */
    public boolean loadRule(StreamTokenizer st)
            throws IOException, NullPointerException {
        String rname;

        // Try to read the rule name (class.instance)
        if (st.nextToken() == StreamTokenizer.TT_EOF) {
            return false;
        }
        rname = st.sval;
        // The second half of the name is appended unchecked; at end of file sval is null and the
        // name becomes "x.null", which the template lookup rejects.
        st.nextToken();
        rname += ("." + st.sval);
        int templateType = m_rsd.getTemplateTypeFromName(rname);

        // Template type 0 was not found, so stop loading here.
        if (templateType == 0) { // undefined
            throw new NullPointerException(
                    "\n\nUnknown rule name: " + rname);
        }

        // On Off
        st.nextToken();
        boolean on = false;
        // Anything other than "On", including a missing token, loads the rule as disabled.
        if (st.sval.equals(m_OnString)) {
            on = true;
        }

        // Read next token and get action
        st.nextToken();
        String actionString = st.sval;
        int action = 0;
        if (actionString.equals(m_NoActionString)) {
            action = 0;
        } else if (actionString.equals(m_AlarmString)) {
            action = 1;
        } else if (actionString.equals(m_StartTraceString)) {
            action = 2;
        } else if (actionString.equals(m_StopTraceString)) {
            action = 4;
        } else if (actionString.equals(m_ReportString)) {
            // An unrecognized action word also yields action 0.
            action = 0;
        }

        // Get number of arguments
        st.nextToken();
        // The count must be a numeric token; a word token leaves nval from an earlier number.
        int argc = (int) st.nval;

        // Read in the remainder of the rule
        Value[] params = null;
        params = new Value[argc];
        for (int i = 0; i < argc; i++) {
            params[i] = loadRuleParam(st);
        }

        // Create rule object locally
        Rule rp = new Rule(templateType, action, params);
        try {
            rp.m_ruleSeq = m_eventDB.RuleCreate(rp);
        } catch (VTException e) {
            // When creation fails the rule is still inserted locally, keeping its default sequence
            // number.
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(0), e);
        }
        // Add to rule list in the RuleSetupDialog
        m_rsd.insertRule(rp);

        // Set enabled/disabled for this rule
        try {
            // Newly created rules are assumed enabled, so only disabled rules need a call.
            if (!on) {
                m_eventDB.RuleEnable(rp.m_ruleSeq, on);
            }
        } catch (NoSuchObjectException e) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                    new Message(0, "InternalError", "SavedRules.loadRule", "No such object"), e);
        }

        // Return indication that rule was added
        return true;
    }

    /**
     * The next parameter to processing is in the input stream. Construct a
     * parameter of that type.
     */
    private Value loadRuleParam(StreamTokenizer st) throws IOException, NullPointerException {
        st.nextToken();
        byte paramType = getParamType(st.sval);
        Value param = new Value();
        switch (paramType) {
        case -1: // objectRef
            ObjectRef ob = loadObject(st);
            param = new Value(ob);
            break;
        case 0: // unknown type
            // An unknown type token is stored as a string value holding the type word itself; no
            // further token is consumed.
            param = new Value(st.sval);
            break;
        case 4: // int
        case 5: // long
        case 32: // operation
            st.nextToken();
            param.m_long = (long) st.nval;
            break;
        case -5: // longScaledBy100
        case -6: // longScaledBy100K
            st.nextToken();
            // next token not a number
            if (st.ttype != StreamTokenizer.TT_NUMBER) {
                // A scaled value written as a word or quoted string is parsed here; a non-numeric
                // word throws NumberFormatException, caught in load as a RuntimeException.
                st.nval = (new Double(st.sval)).doubleValue();
            }
            if (paramType == -6) {
                // Stored as fixed point: 1.5 becomes 150000 for the 100K scale and 150 for the 100
                // scale, truncated toward zero.
                param.m_long = (long) (st.nval * 100000.0);
            } else {
                param.m_long = (long) (st.nval * 100.0);
            }
            break;
        case 16: // name
        case 15: // string
        case -7: // statistic
            st.nextToken();
            param = new Value(st.sval);
            break;
        case -2: // progRef
            st.nextToken();
            String library = st.sval;
            st.nextToken();
            // The function name is read as sval, so it must be quoted or a word; an unquoted number
            // leaves it null.
            String function = st.sval;
            ProgRef pr = new ProgRef(function, null, library);
            param = new Value(pr);
            break;
        case -3: // eventRef
            st.nextToken();
            String eventType = st.sval;
            st.nextToken();
            String caller = st.sval;
            // Either object reference may be "*", giving a null ObjectRef.
            ObjectRef threadRef = loadObject(st);
            ObjectRef objectRef = loadObject(st);
            EventRef er = new EventRef(eventType, threadRef, objectRef, caller);
            param = new Value(er);
        }
        // The type code is set after construction so it overrides whatever the Value constructor
        // chose.
        param.m_type = paramType;
        return param;
    }

    /**
     * The next ObjectRef to processing is in the input stream. Construct an
     * ObjectRef of that structure.
     */

    private ObjectRef loadObject(StreamTokenizer st) throws IOException, NullPointerException {
        ObjectRef ret = new ObjectRef();

        // read the object type
        st.nextToken();
        // detect dummy objectRef
        if (st.sval.equals("*")) {
            return null;
        }
        ret.m_objectType = getObjectType(st.sval);

        st.nextToken();
        ret.m_expressionType = getExpressionType(st.sval);

        // read the expression
        st.nextToken();
        ret.m_expression = st.sval;
        return ret;
    }

    /**
     * Returns the parameter type code for a token, or 0 if the token is not a
     * valid type.
     */
    private byte getParamType(String token) {
        if (token.equals(m_objectRefString)) {
            return -1;
        } else if (token.equals(m_intString)) {
            return 4;
        } else if (token.equals(m_longString)) {
            return 5;
        } else if (token.equals(m_longScaledBy100String)) {
            return -5;
        } else if (token.equals(m_longScaledBy100KString)) {
            return -6;
        } else if (token.equals(m_nameString)) {
            return 16;
        } else if (token.equals(m_stringString)) {
            return 15;
        } else if (token.equals(m_statisticString)) {
            return -7;
        } else if (token.equals(m_operationString)) {
            return 32;
        } else if (token.equals(m_progRefString)) {
            return -2;
        } else if (token.equals(m_eventRefString)) {
            return -3;
        }

        // "bad" parameter type read from file. return 0
        return 0;
    }

    /**
     * Returns the expression type code for an expression type name, or 0 if
     * the name is not recognized.
     */

    private int getExpressionType(String exprTypeName) {
        if (exprTypeName.equals(m_displayString)) {
            return 7;
        } else if (exprTypeName.equals(m_nameString)) {
            return 1;
        } else if (exprTypeName.equals(m_idString)) {
            return 2;
        } else if (exprTypeName.equals(m_addressString)) {
            return 4;
        } else if (exprTypeName.equals(m_startString)) {
            return 3;
        } else if (exprTypeName.equals(m_creatorString)) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * Returns the object type code for an object type name, or 0 if the name
     * is not recognized.
     */

    private byte getObjectType(String objectTypeName) {
        // find the objectType
        if (objectTypeName.equals(m_threadString))
            return 20;
        else if (objectTypeName.equals(m_mutexString))
            return 18;
        else if (objectTypeName.equals(m_lockString))
            return 22;
        else if (objectTypeName.equals(m_keyString))
            return 21;
        else if (objectTypeName.equals(m_cvString))
            return 19;
        else if (objectTypeName.equals(m_anyObjectString))
            return 0;
        else
            return 0;
    }
}
