/*
 * Turns rule parameter values into text in two forms: a quoted form with escaping and quotes
 * around literals, and a display form in which bracket tags such as DEFAULT_FONT and the FONT=
 * tags switch the font mid-string. The Value switch delegates object and event parts to the
 * ObjectRef overload and the type-name lookups, and runs strings through quote so display text
 * can't open a tag by accident. wrapLine then turns spaces into newlines to fit a width, skipping
 * bracket tags and toggling between two fonts at each tag it skips.
 */
import com.dec.vt.lib.ObjectRef;
import com.dec.vt.lib.Value;

import java.awt.Font;
import java.awt.FontMetrics;

public class StaticMethodsForRuleText
{
    /**
     * Set in the static block so the size comes from Util when the class loads; PARAM_FONT and
     * VIOLATION_FONT end up as identical tags.
     */
    public static final String PARAM_FONT;
    public static final String VIOLATION_FONT;
    public static final String DEFAULT_FONT = "[DEFAULT_FONT]";

    static
    {
        PARAM_FONT = "[FONT=Dialog-BOLD-" + Util.getDefaultFontSize()+ "]";
        VIOLATION_FONT = "[FONT=Dialog-BOLD-" + Util.getDefaultFontSize()+ "]";
    }

    public static Font getDefaultFont()
    {
        return Util.getDefaultFont();
    }

    public static Font getParamFont()
    {
        return Util.getBoldFont();
    }

    public static String constructRuleParam(Value p_value, boolean p_quoted)
    {
        return constructRuleParam(p_value, p_quoted, "");
    }

    /**
     * Returns null for null input; for example, display form turns x[y] into x\[y\].
     */
    public static String quote(String p_string, boolean p_quoted)
    {
	if (p_string == null)
	{
	    return null;
	}
	// Each backslash is doubled, and the next search starts at pos + 2 so it skips the pair just
	// made instead of finding the inserted one again.
	int pos = p_string.indexOf("\\");
	while (pos != -1)
	{
	    p_string = p_string.substring(0, pos) + "\\" + p_string.substring(pos, p_string.length());
	    pos = p_string.indexOf("\\", pos + 2);
	}
	if (p_quoted)
	{
	    return p_string;
	}	
	else
	{
	    // After a backslash goes in before '[', pos points at that backslash, so the ']' search
	    // still finds the closing bracket; a '[' with no later ']' ends the loop after one escape.
	    pos = p_string.indexOf("[");
	    while (pos != -1)
	    {
		p_string = p_string.substring(0, pos) + "\\" + p_string.substring(pos, p_string.length());
		pos = p_string.indexOf("]", pos);
		if (pos != -1)
		{
		    p_string = p_string.substring(0, pos) + "\\" + p_string.substring(pos, p_string.length());
		    pos = p_string.indexOf("[", pos + 2);
		}
	    }
	}
	
	return p_string;
    }

    /**
     * Numbers, operators and strings are rendered directly; object and event parts recurse. Any
     * other type code gives the text param.
     */
    public static String constructRuleParam(Value p_value, boolean p_quoted, String p_textBefore)
    {
        StringBuffer info = new StringBuffer();
        switch(p_value.m_type)
        {
        case 4:
        case 5:
	    return quoteExpNotation(String.valueOf(p_value.m_long), p_quoted);
        case 32:
	    // comparison operator
	    if (p_quoted)
	    {
		return String.valueOf((int)p_value.m_long);
	    }
	    else
	    {
		// A quoted operator stays its numeric index, while display form indexes this table, so
		// code 3 becomes >.
		String[] operators = {"bad", "=", "<", ">", ">=", "<=", "Exists()", "Valid()"};
		return operators[(int)p_value.m_long];
	    }
        case -5:
	    // Scales the long down, so 12345 becomes 123.45; large results print in E notation, which
	    // quoteExpNotation then quotes.
	    return quoteExpNotation(String.valueOf(p_value.m_long / 100.0), p_quoted);
        case -6:
	    return quoteExpNotation(String.valueOf(p_value.m_long / 100000.0), p_quoted);
        case -7:
	case 15:
        case 16:
            // The string is wrapped in quotes as it stands, without going through quote.
            info.append('"');
            info.append(p_value.m_string);
            info.append('"');
            return info.toString();
        case -2:
        {
            String libraryRef = p_value.m_progRef.m_libraryRef;
            String value = p_value.m_progRef.m_value;
	    // Quoted form always writes two quoted fields, library then value, leaving a field empty
	    // when it is null.
	    if (p_quoted)
	    {
		info.append('"');
		if (libraryRef != null)
		{
		    info.append(quote(libraryRef, p_quoted));
		}
		info.append("\" \"");
		if (value != null)
		{
		    info.append(quote(value, p_quoted));
		}
		info.append('"');
	    }
	    else
	    {
		boolean showFunction = false;
		// The function name appears only when the caller's preceding text ends in function; the
		// two-argument overload passes an empty string, so it shows the library alone.
		if (p_textBefore.endsWith("function "))
		{
		    showFunction = true;
		}
		if (showFunction)
		{
		    if (value != null)
		    {
			info.append(quote(value, p_quoted));
		    }
		    info.append(" in library ");
		}
		if (libraryRef != null)
		{
		    info.append(quote(libraryRef, p_quoted));
		}
	    }
            return info.toString();
        }
        case -1:
            return constructRuleParam(p_value.m_objectRef, p_quoted);
        case -3:
            if (p_quoted)
	    {
		info.append('"');
		info.append(p_value.m_eventRef.m_eventName);
		info.append("\" \"");
		info.append(quote(p_value.m_eventRef.m_caller, p_quoted));
		info.append("\" ");
		info.append(constructRuleParam(p_value.m_eventRef.m_thread, p_quoted));
		info.append(" ");
		info.append(constructRuleParam(p_value.m_eventRef.m_object, p_quoted));
	    }
	    else
	    {
		// Alternates the default and parameter font tags so the fixed words and the values use
		// different fonts; wrapLine later toggles fonts at each of these tags.
		info.append(DEFAULT_FONT);
		info.append("event type ");
		info.append(PARAM_FONT);
		info.append(p_value.m_eventRef.m_eventName);
		info.append(DEFAULT_FONT);
		info.append(" in function ");
		info.append(PARAM_FONT);
		info.append(quote(p_value.m_eventRef.m_caller, p_quoted));
		info.append(DEFAULT_FONT);
		info.append(" by ");
		info.append(PARAM_FONT);
		info.append(constructRuleParam(p_value.m_eventRef.m_thread, p_quoted));
		info.append(DEFAULT_FONT);
		info.append(" acting on ");
		info.append(PARAM_FONT);
		info.append(constructRuleParam(p_value.m_eventRef.m_object, p_quoted));
	    }
	    
            return info.toString();
        }
        return "param";
    }

    /**
     * Only quoted output changes: a double printed as 1.0E7 becomes "1.0E7", while plain numbers
     * and all display text pass through.
     */
    private static String quoteExpNotation(String p_string, boolean p_quoted)
    {
	if (!p_quoted)
	{
	    return p_string;
	}
	
	if (p_string.indexOf('E') == -1)
	{
	    return p_string;
	}
	else
	{
	    return new StringBuffer("\"").append(p_string).append("\"").toString();
	}
    }

    private static String constructRuleParam(ObjectRef p_objectRef, boolean p_quoted)
    {
        // A missing reference renders as the wildcard *.
        if (p_objectRef == null)
            return "*";

        StringBuffer info = new StringBuffer();
        String expressionType = "";

        switch (p_objectRef.m_expressionType)
        {
        case 3:
            expressionType = "startFunction";
            break;
        case 5:
            expressionType = "creatorFunction";
            break;
        case 2:
            expressionType = "id";
            break;
        // Codes 1 and 7 use different words per form: quoted gives name or display, display form
        // gives setname or name.
        case 1:
	    expressionType = "name";
	    if (!p_quoted)
	    {
		expressionType = "setname";
	    }
            break;
	case 7:
	    expressionType = "display";
	    if (!p_quoted)
	    {
		expressionType = "name";
	    }
            break;
        case 4:
            expressionType = "variable";
            break;
	default:
	    // An unknown code reports an internal error but still builds the text with an empty
	    // expression type.
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(0, "InternalError", "RuleTable:constructRuleParam", "Unexpected ObjectRef.m_expressionType " + p_objectRef.m_expressionType));
	    break;
        }
        String objectType = getObjectTypeName(p_objectRef.m_objectType, false);

	if (p_quoted)
	{
	    info.append(objectType)
		.append(" ")
		.append(expressionType)
		.append(" \"")
		.append(quote(p_objectRef.m_expression, p_quoted))
		.append("\"");
	}
	else
	{
	    info.append(objectType)
		.append(" ")
		.append(expressionType)
		.append(" ")
		.append(quote(p_objectRef.m_expression, p_quoted));
	}
        return info.toString();
    }

    /**
     * Unknown codes give an empty string, whatever the case flag.
     */
    public static String getObjectTypeName(int p_type, boolean p_upperCase)
    {
        switch (p_type)
        {
        case 22:
            return p_upperCase ? "Lock" : "lock";
        case 21:
            return p_upperCase ? "Key" : "key";
        case 20:
            return p_upperCase ? "Thread" : "thread";
        case 19:
            return p_upperCase ? "Condition" : "condition";
        case 0:
            return p_upperCase ? "Object" : "object";
        case 18:
            return p_upperCase ? "Mutex" : "mutex";
        default:
            break;
        }
        return "";
    }

    public static String getObjectTypeNamePlural(int p_type)
    {
        switch (p_type)
        {
        case 22:
            return "Read-Write Locks";
        case 21:
            return "Keys";
        case 20:
            return "Threads";
        case 19:
            return "Condition Variables";
        case 0:
            return "Objects";
        case 18:
            return "Mutexes";
        default:
            break;
        }
        return "";
    }

    /**
     * Code 0 has a name but no prefix here, so it falls through to the empty string.
     */
    public static String getObjectTypePrefix(int p_type)
    {
        switch (p_type)
        {
        case 22:
            return "Lock_";
        case 21:
            return "Key_";
        case 20:
            return "Thread_";
        case 19:
            return "Cond_";
        case 18:
            return "Mutex_";
        default:
            break;
        }
        return "";
    }

    /**
     * With no metrics each character counts as width 1, so the width is in characters.
     */
    static void wrapLine(StringBuffer p_buffer, int p_width)
    {
	wrapLine(p_buffer, p_width, null);
    }

    static void wrapLine(StringBuffer p_buffer, int p_width, FontMetrics p_metrics)
    {
	// Passing one metrics twice measures both fonts alike.
	wrapLine(p_buffer, p_width, p_metrics, p_metrics);
    }

    static void wrapLine(StringBuffer p_buffer, 
			 int p_width, 
			 FontMetrics p_metrics1, 
			 FontMetrics p_metrics2)
    {
	int length = p_buffer.length();
	int stringWidth;
	if (p_metrics1 == null)
	{
	    stringWidth = length;
	}
	else
	{
	    stringWidth = p_metrics1.stringWidth(p_buffer.toString());
	}
	// The early check measures the whole buffer, tags included, when metrics are given.
	if (stringWidth <= p_width)
	{
	    return;
	}
	int width = 0;
	int lastSpace = -1;
	int pos = -1;
	// 1 selects p_metrics1 and 0 selects p_metrics2; the font at the last space is kept for
	// measuring again from there.
	int currentFont = 1;
	int spaceFont = 1;
	// Walks visible characters and breaks at the last space once the width overflows; with width
	// 10, aaaa bbbb cccc overflows at index 10, so index 9 becomes a newline.
	while (true)
	{
	    if (width > p_width)
	    {
		int spacePos;
		if (lastSpace != -1)
		{
		    spacePos = lastSpace;
		    // Measuring restarts from the break in the font that was active at that space.
		    currentFont = spaceFont;
		}
		else
		{
		    // With no space since the last break, the next space is used instead; with none left,
		    // the rest stays one line.
		    spacePos = indexOf(p_buffer, length, ' ', pos);
		    if (spacePos == -1)
		    {
			break;
		    }
		}
		// setCharAt keeps the buffer length, so the length taken at the start stays valid.
		p_buffer.setCharAt(spacePos, '\n');
		pos = spacePos;
		lastSpace = -1;
		width = 0;
	    }
	    else
	    {
		int oldPos = pos;
		pos = getNextSkipBrackets(p_buffer, length, pos);
		if (pos == -1)
		{
		    break;
		}
		
		if (p_metrics1 == null)
		{
		    width++;
		}
		else
		{
		    // each skipped bracket tag switches between the two fonts
		    if (oldPos != pos - 1)
		    {
			// A jump of more than one position means one or more tags were skipped; the font
			// toggles only once for the whole jump.
			currentFont = (currentFont != 0) ? 0 : 1;	
		    }
		    if (currentFont != 0)
		    {
			width += p_metrics1.charWidth(p_buffer.charAt(pos));
		    }
		    else
		    {
			width += p_metrics2.charWidth(p_buffer.charAt(pos));
		    }
		}
		// A newline already in the text starts a fresh line width.
		if (p_buffer.charAt(pos) == '\n')
		{
		    width = 0;
		}
		if (p_buffer.charAt(pos) == ' ')
		{
		    lastSpace = pos;
		    spaceFont = currentFont;
		}
	    }
	}
    }

    /**
     * Scans from p_start up to p_length, not the buffer's current length, returning -1 if nothing
     * is found.
     */
    private static int indexOf(StringBuffer p_buffer, int p_length, char p_char, int p_start)
    {
	if (p_start >= p_length)
	{
	    return -1;
	}
	else
	{
	    for (int i = p_start; i < p_length; i++)
	    {
		if (p_buffer.charAt(i) == p_char)
		{
		    return i;
		}
	    }
	}
	return -1;
    }

    /**
     * Returns the next position after p_pos that is not inside a bracket tag, skipping runs of
     * tags, or -1 at the end.
     */
    private static int getNextSkipBrackets(StringBuffer p_buffer, int p_length, int p_pos)
    {
	int pos = p_pos + 1;
	if (pos >= p_length)
	{
	    return -1;
	}
	while (true)
	{
	    if (pos < p_length && p_buffer.charAt(pos) == '[')
	    {
		pos++;
		int bracket = indexOf(p_buffer, p_length, ']', pos);
		// An unclosed '[' is skipped by itself, and the text after it is counted as visible.
		if (bracket != -1)
		{
		    pos = bracket + 1;
		}
	    }
	    else
	    {
		break;
	    }
	}
	if (pos >= p_length)
	{
	    return -1;
	}
	return pos;
    }
}
