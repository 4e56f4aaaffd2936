/*
 * Models one CPU as a named data object: the constructor passes its id and a fixed type byte to
 * BaseData, attributes come from the event database held by the ProgramModel singleton, and the
 * best name joins the object's color with "CPU" plus the id, e.g. id 3 gives CPU3.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import jclass.util.JCString;

public class CpuDataObj extends BaseData
{
    private long m_id;

    public CpuDataObj(long id) {
        super(id, (byte) 39);
        this.m_id = id;
    }

    public int getTypeOfBestName()
    {
        return NAME_BY_OBJECT_ID;
    }

    public Attribute[] getAttributes() throws NoSuchObjectException, OutOfScopeException
    {
    	ProgramModel model = ProgramModel.getInstance();
    	EventDB eventDB = model.getEventDB();
        return eventDB.CPUGetAttributes(m_seqNum);
    }

    public JCString bestName()  
    {
		JCString name = new JCString ("");
		name.add(color());
		name.add(name());
		return name;
    }

	public String name()  
	{
		return "CPU" + m_id;
	}
}
