/*
 * A VTException subclass adding no state; it can be caught by type.
 */
package com.dec.vt.lib;

public class FileNotFoundException extends VTException
{
	public FileNotFoundException()
	{
	}

	public FileNotFoundException(String message)
	{
		super(message);
	}
}
