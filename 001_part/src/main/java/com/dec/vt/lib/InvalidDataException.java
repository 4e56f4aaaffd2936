/*
 * A VTException subtype with no extra fields; only its type distinguishes it.
 */
package com.dec.vt.lib;

public class InvalidDataException extends VTException
{
	public InvalidDataException()
	{
	}

	public InvalidDataException(String message)
	{
		super(message);
	}
}
