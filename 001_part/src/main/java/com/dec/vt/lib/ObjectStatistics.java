/*
 * Groups an object's sequence number with one statistic, its relations and a state string. The
 * constructor keeps the given array reference rather than copying it.
 */
package com.dec.vt.lib;

/**
 * One row of the answer to ObjectGetAllByStatistic.
 */
public class ObjectStatistics
{
	public long m_seqNum;
	public Attribute m_attr;
	public Relationship[] m_relations;
	public String m_state;

	public ObjectStatistics(long seqNum, Attribute attr, Relationship[] relations, String state)
	{
		m_seqNum = seqNum;
		m_attr = attr;
		m_relations = relations;
		m_state = state;
	}
}
