package com.dec.vt.lib;

/**
 * A code location: a call-stack frame or the answer to an address lookup.
 */
public class Location
{
	public String m_name;
	public String m_filename;
	public long m_address;
	public int m_lineno;

	public Location(String name, String filename, int lineno, long address)
	{
		m_name = name;
		m_filename = filename;
		m_lineno = lineno;
		m_address = address;
	}

	public boolean hasSource()
	{
		return m_filename != null && m_filename.length() > 0 && m_lineno > 0;
	}

	/**
	 * Always true, and getAccessString returns the filename as stored, which may be null.
	 */
	public boolean useFilename()
	{
		return true;
	}

	public String getAccessString()
	{
		return m_filename;
	}
}
