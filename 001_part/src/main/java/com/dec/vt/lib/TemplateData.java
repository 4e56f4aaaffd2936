/*
 * A plain holder with no constructor, so its arrays start null and its numbers zero until a caller
 * fills them.
 */
package com.dec.vt.lib;

/**
 * A rule template.
 */
public class TemplateData
{
	public TemplateArg[] m_argv;
	public int m_argc;
	public int m_templateNum;
	public int m_templateFlags;
	public String m_templateName;
	public String m_definitionFormat;
	public long m_helpTemplate;
	public long m_helpDefine;
}
