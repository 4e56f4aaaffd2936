/*
 * Subclass of VTException with no added members beyond two constructors.
 */
package com.dec.vt.lib;

public class NoSuchObjectException extends VTException
{
	public NoSuchObjectException()
	{
	}

	public NoSuchObjectException(String message)
	{
		super(message);
	}
}
