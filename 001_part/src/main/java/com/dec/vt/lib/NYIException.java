/*
 * A VTException subclass adding no state; it can be caught by type.
 */
package com.dec.vt.lib;

public class NYIException extends VTException
{
	public NYIException()
	{
	}

	public NYIException(String message)
	{
		super(message);
	}
}
