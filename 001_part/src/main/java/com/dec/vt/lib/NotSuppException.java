/*
 * Subclass of VTException that adds nothing beyond its two pass-through constructors.
 */
package com.dec.vt.lib;

public class NotSuppException extends VTException
{
	public NotSuppException()
	{
	}

	public NotSuppException(String message)
	{
		super(message);
	}
}
