package com.dec.vt.lib;

/**
 * The engine's record of an object (thread, mutex, condition variable ...).
 */
public class ObjectData
{
	public long m_seqNum;
	public byte m_type;
	public long m_creationEventNum;
	public String m_displayName;
	public String m_objectName;
	public String m_variableName;
	public long m_variableAddress;

	/**
	 * Leaves type and seqNum zero; the other constructor sets only those two fields.
	 */
	public ObjectData()
	{
	}

	public ObjectData(byte type, long seqNum)
	{
		m_type = type;
		m_seqNum = seqNum;
	}
}
