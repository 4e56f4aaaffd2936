package com.dec.vt.lib;

/**
 * A named value: an object's attribute or statistic, or the reason a rule argument is invalid.
 */
public class Attribute
{
	/**
	 * Only the name and string value are set by the constructor; type, long value and max stay
	 * zero.
	 */
	public String m_name;
	public String m_string;
	public byte m_type;
	public long m_long;
	public long m_max;

	public Attribute(String name, String value)
	{
		m_name = name;
		m_string = value;
	}
}
