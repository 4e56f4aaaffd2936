/*
 * Subclass of VTException; the message constructor simply forwards its text upward.
 */
package com.dec.vt.lib;

public class ProcessException extends VTException
{
	public ProcessException()
	{
	}

	public ProcessException(String message)
	{
		super(message);
	}
}
