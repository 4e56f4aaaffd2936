/*
 * A VTException subtype; its message, when given, goes to the base unchanged.
 */
package com.dec.vt.lib;

public class EOFException extends VTException
{
	public EOFException()
	{
	}

	public EOFException(String message)
	{
		super(message);
	}
}
