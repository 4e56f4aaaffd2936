package com.dec.vt.lib;

/**
 * The CPU time samples of one interval.
 */
public class VPRuntimeData
{
	public VPRuntime[] m_data;
	public double m_interval;

	/**
	 * The sample array is held by reference; the interval is stored as given.
	 */
	public VPRuntimeData(VPRuntime[] data, double interval)
	{
		m_data = data;
		m_interval = interval;
	}
}
