package com.dec.vt.lib;

/**
 * The total of one profiled statistic.
 */
public class ProfileTotal
{
	public String m_statisticName;
	public double m_value;

	/**
	 * Pairs a statistic's name with its total; neither value is checked.
	 */
	public ProfileTotal(String statisticName, double value)
	{
		m_statisticName = statisticName;
		m_value = value;
	}
}
