/*
 * A VTException subclass adding no state; it can be caught by type.
 */
package com.dec.vt.lib;

public class AckFailException extends VTException
{
	public AckFailException()
	{
	}

	public AckFailException(String message)
	{
		super(message);
	}
}
