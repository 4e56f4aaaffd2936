package com.dec.vt.lib;

/**
 * Base of the exceptions the analysis engine reports.
 */
public class VTException extends Exception
{
	/**
	 * Every subclass mirrors both constructors, so any of them may carry a message or not.
	 */
	public VTException()
	{
	}

	public VTException(String message)
	{
		super(message);
	}
}
