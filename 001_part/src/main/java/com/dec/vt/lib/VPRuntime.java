package com.dec.vt.lib;

/**
 * One sample of a thread's time on a CPU.
 */
public class VPRuntime
{
	/**
	 * No constructor sets these fields; all start at zero.
	 */
	public long m_threadSeq;
	public long m_cpuid;
	public double m_value;
}
