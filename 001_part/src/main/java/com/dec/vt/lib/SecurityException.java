/*
 * A VTException subclass adding no state; it can be caught by type.
 */
package com.dec.vt.lib;

public class SecurityException extends VTException
{
	public SecurityException()
	{
	}

	public SecurityException(String message)
	{
		super(message);
	}
}
