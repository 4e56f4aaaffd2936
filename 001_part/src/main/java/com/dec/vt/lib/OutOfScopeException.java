/*
 * A VTException subtype with no extra fields; only its type distinguishes it.
 */
package com.dec.vt.lib;

public class OutOfScopeException extends VTException
{
	public OutOfScopeException()
	{
	}

	public OutOfScopeException(String message)
	{
		super(message);
	}
}
