/*
 * Subclass of VTException; both constructors only pass through to the base.
 */
package com.dec.vt.lib;

public class BrokenConnectException extends VTException
{
	public BrokenConnectException()
	{
	}

	public BrokenConnectException(String message)
	{
		super(message);
	}
}
