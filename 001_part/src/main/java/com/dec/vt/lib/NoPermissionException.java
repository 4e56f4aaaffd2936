/*
 * A VTException subtype; both constructors delegate directly to the base class.
 */
package com.dec.vt.lib;

public class NoPermissionException extends VTException
{
	public NoPermissionException()
	{
	}

	public NoPermissionException(String message)
	{
		super(message);
	}
}
