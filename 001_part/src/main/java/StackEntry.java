/*
 * Holds one stack frame's Location together with the file name and line number given for it.
 */
import com.dec.vt.lib.Location;

class StackEntry
{
    public StackEntry(Location location,String fileName, int lineNumber)
    {
        this.m_location = location;
        this.m_fileName = fileName;
        this.m_lineNumber = lineNumber;
    }

    public Location m_location;
    public String m_fileName;
    public int m_lineNumber;
}
