package com.dec.vt.lib;

/**
 * A function-in-library reference inside a rule.
 */
public class ProgRef
{
	public String m_value;
	public String m_address;
	public String m_libraryRef;

	/**
	 * The address is kept as the String it was given, not as a number.
	 */
	public ProgRef(String value, String address, String libraryRef)
	{
		m_value = value;
		m_address = address;
		m_libraryRef = libraryRef;
	}
}
