/*
 * Holds the parts of an event pattern as passed. Note that the constructor takes the caller string
 * last, after the thread and object expressions.
 */
package com.dec.vt.lib;

/**
 * An event pattern inside a rule.
 */
public class EventRef
{
	public String m_eventName;
	public String m_caller;
	public ObjectRef m_thread;
	public ObjectRef m_object;

	public EventRef(String eventName, ObjectRef thread, ObjectRef object, String caller)
	{
		m_eventName = eventName;
		m_thread = thread;
		m_object = object;
		m_caller = caller;
	}
}
