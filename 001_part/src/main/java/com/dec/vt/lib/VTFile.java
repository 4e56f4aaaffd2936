package com.dec.vt.lib;

/**
 * A file in a directory listing of the engine's machine.
 */
public class VTFile
{
	public String m_name;

	/**
	 * Holds only the name, exactly as given.
	 */
	public VTFile(String name)
	{
		m_name = name;
	}
}
