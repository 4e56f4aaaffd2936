/*
 * Holds one event's fields. clone gives a shallow field-by-field copy; because Cloneable is
 * implemented, the InternalError branch is not expected to run.
 */
package com.dec.vt.lib;

/**
 * One event of the program under analysis.
 */
public class EventData implements Cloneable
{
	public long m_eventNum;
	public String m_eventName;
	public int m_action;
	public int m_violatedRule;
	public long m_object;
	public byte m_objectType;
	public long m_time;

	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
