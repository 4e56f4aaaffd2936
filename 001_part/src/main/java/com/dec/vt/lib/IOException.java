/*
 * Subclass of VTException that adds nothing beyond its two pass-through constructors.
 */
package com.dec.vt.lib;

public class IOException extends VTException
{
	public IOException()
	{
	}

	public IOException(String message)
	{
		super(message);
	}
}
