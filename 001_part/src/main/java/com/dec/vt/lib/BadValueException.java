/*
 * A VTException subclass with no added fields, caught apart from its siblings.
 */
package com.dec.vt.lib;

public class BadValueException extends VTException
{
	public BadValueException()
	{
	}

	public BadValueException(String message)
	{
		super(message);
	}
}
