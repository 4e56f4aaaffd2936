package com.dec.vt.lib;

/**
 * Remote execution method for the engine; only null is handed on.
 */
public class RemoteExec
{
}
