package com.dec.vt.lib;

/**
 * An object expression inside a rule.
 */
public class ObjectRef
{
	public int m_objectType;
	public int m_expressionType;
	public String m_expression;

	/**
	 * All fields start at zero or null and are set directly by callers.
	 */
	public ObjectRef()
	{
	}
}
