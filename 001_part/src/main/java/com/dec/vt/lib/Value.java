/*
 * Each typed constructor sets a fixed m_type code and fills only its matching field; the
 * no-argument one leaves the type at zero.
 */
package com.dec.vt.lib;

/**
 * A rule parameter.
 */
public class Value
{
	public byte m_type;
	public long m_long;
	public String m_string;
	public ObjectRef m_objectRef;
	public EventRef m_eventRef;
	public ProgRef m_progRef;

	public Value()
	{
	}

	public Value(long l)
	{
		m_type = 5;
		m_long = l;
	}

	public Value(double d)
	{
		m_type = -6;
		// The double is stored scaled by 100000 and truncated toward zero, so 1.234567 is kept as
		// 123456.
		m_long = (long) (d * 100000);
	}

	public Value(String s)
	{
		m_type = 15;
		m_string = s;
	}

	public Value(ObjectRef ref)
	{
		m_type = -1;
		m_objectRef = ref;
	}

	public Value(EventRef ref)
	{
		m_type = -3;
		m_eventRef = ref;
	}

	public Value(ProgRef ref)
	{
		m_type = -2;
		m_progRef = ref;
	}
}
