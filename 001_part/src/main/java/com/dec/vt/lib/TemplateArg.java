/*
 * Stores a template argument's name, description, representation type and possible-values bytes.
 * The constructor keeps the byte array by reference.
 */
package com.dec.vt.lib;

/**
 * One argument of a rule template.
 */
public class TemplateArg
{
	public String m_name;
	public String m_description;
	public byte m_repType;
	public byte[] m_possibleValue;

	public TemplateArg(String name, String description, byte repType, byte[] possibleValue)
	{
		m_name = name;
		m_description = description;
		m_repType = repType;
		m_possibleValue = possibleValue;
	}
}
