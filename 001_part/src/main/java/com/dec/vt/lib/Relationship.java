package com.dec.vt.lib;

/**
 * A relation of an object to another (blocked on, held by, waiting on).
 */
public class Relationship
{
	public long m_seqNum;
	public byte m_type;
	public long m_eventNum;
	public int m_relationType;
	public long m_time;

	/**
	 * Each field is set from its argument as given; nothing is checked or converted.
	 */
	public Relationship(long seqNum, byte type, long eventNum, int relationType, long time)
	{
		m_seqNum = seqNum;
		m_type = type;
		m_eventNum = eventNum;
		m_relationType = relationType;
		m_time = time;
	}
}
