/*
 * A VTException subclass adding no state; it can be caught by type.
 */
package com.dec.vt.lib;

public class NoSuchPidException extends VTException
{
	public NoSuchPidException()
	{
	}

	public NoSuchPidException(String message)
	{
		super(message);
	}
}
