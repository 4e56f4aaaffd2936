/*
 * A VTException subtype; its message, when given, goes to the base unchanged.
 */
package com.dec.vt.lib;

public class NoSymbolException extends VTException
{
	public NoSymbolException()
	{
	}

	public NoSymbolException(String message)
	{
		super(message);
	}
}
