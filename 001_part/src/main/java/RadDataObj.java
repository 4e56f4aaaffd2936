/*
 * Data object for one RAD id, named "RAD" plus the id, whose attributes come from the event
 * database.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import jclass.util.JCString;

public class RadDataObj extends BaseData
{
	private long m_id;

	public RadDataObj( long id )
	{
		super( id, (byte) 40 );
		m_id = id;
	}

	public int getTypeOfBestName()
	{  
		return NAME_BY_OBJECT_ID;
	}

	public Attribute[] getAttributes()
		throws NoSuchObjectException, OutOfScopeException
	{
		 // Looks the attributes up by the inherited m_seqNum, not by m_id.
		 return ProgramModel.getInstance().getEventDB().RADGetAttributes( m_seqNum ); 
	}

	public JCString bestName()
	{
        // Combines color() and name(), for example "RAD7".
        JCString temp = new JCString("");
	    temp.add( color() );
	    temp.add( name() );
	    return temp;
	}

	public String name()
	{
		return "RAD" + m_id; 
	}
}
