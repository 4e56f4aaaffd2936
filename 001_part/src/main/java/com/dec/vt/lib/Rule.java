package com.dec.vt.lib;

/**
 * A rule: a template with its parameters and the actions taken when it is violated.
 */
public class Rule
{
	public int m_ruleSeq;
	public int m_actions;
	public Value[] m_parameters;
	public int m_templateNum;

	/**
	 * m_ruleSeq is not set here and stays 0 until it is assigned.
	 */
	public Rule(int templateNum, int actions, Value[] parameters)
	{
		m_templateNum = templateNum;
		m_actions = actions;
		m_parameters = parameters;
	}
}
