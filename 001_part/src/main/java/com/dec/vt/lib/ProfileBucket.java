package com.dec.vt.lib;

/**
 * The amount of a statistic spent at one code location.
 */
public class ProfileBucket
{
	public double m_value;
	public long[] m_location;
	public String m_name;
	public long m_objectSeq;
	public byte m_objectType;

	/**
	 * The location array is kept by reference, so later changes to it show through here.
	 */
	public ProfileBucket(double value, long[] location, String name, long objectSeq, byte objectType)
	{
		m_value = value;
		m_location = location;
		m_name = name;
		m_objectSeq = objectSeq;
		m_objectType = objectType;
	}
}
