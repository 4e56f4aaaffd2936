package com.dec.vt.lib;

/**
 * Runtime data per NUMA scheduling group (no members are read).
 */
public class NSGRuntimeData
{
}
