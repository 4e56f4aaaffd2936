import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import jclass.util.JCString;

public class CpuDataObj extends BaseData
{
    private long m_id;

    public CpuDataObj(long m_id) {
        super(m_id, (byte) 39);
        this.m_id = m_id;
    }

    public int getTypeOfBestName()
    {
        return 1;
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
