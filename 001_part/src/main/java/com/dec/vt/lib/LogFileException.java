/*
 * Subclass of VTException; the message constructor simply forwards its text upward.
 */
package com.dec.vt.lib;

public class LogFileException extends VTException
{
	public LogFileException()
	{
	}

	public LogFileException(String message)
	{
		super(message);
	}
}
