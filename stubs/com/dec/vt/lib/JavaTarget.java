package com.dec.vt.lib;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.Location;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadGroupReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.ListeningConnector;
import com.sun.jdi.connect.TransportTimeoutException;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.MonitorContendedEnterEvent;
import com.sun.jdi.event.MonitorContendedEnteredEvent;
import com.sun.jdi.event.MonitorWaitEvent;
import com.sun.jdi.event.MonitorWaitedEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.ThreadStartEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The live event source of the analysis server stand-in (EventDB): it runs a Java program under
 * the Java Debug Interface and observes it. The target is started with a JDWP agent that connects
 * back to a socket this class listens on at 127.0.0.1 (loopback only). Observed are the VM's start
 * and end, thread starts (with the block or wait a thread is already in, and whether it is one of
 * the JVM's own) and deaths, contended monitor enters (with the monitor's owner and the monitors the
 * blocking thread holds), entered contended monitors, and Object.wait calls and returns, each with
 * the event thread's call stack up to the collected-calls depth; at the end every thread still
 * known is reported exited. Every event
 * becomes one trace line (the format is documented in EventDB) handed to EventDB.sourceEvent from
 * this class's own event thread.
 */
final class JavaTarget implements Runnable
{
	private final EventDB m_db;
	private volatile Process m_process;
	private volatile VirtualMachine m_vm;
	private volatile boolean m_terminated;
	private boolean m_destroyed;
	private final List<EventRequest> m_requests = new ArrayList<EventRequest>();
	private final Set<Long> m_threads = new HashSet<Long>();
	private final List<String> m_lines = new ArrayList<String>();
	private final CountDownLatch m_ready = new CountDownLatch(1);
	private int m_depth;
	private long m_startNanos;

	JavaTarget(EventDB db)
	{
		m_db = db;
	}

	/**
	 * Launches the image with the JDWP agent before the user's JVM arguments, accepts its
	 * connection and returns once the event loop runs and the VM is resumed.
	 */
	void start(String image, String[] args, String[] envp, String workDir, int depth) throws VTException
	{
		m_depth = depth;
		m_startNanos = System.nanoTime();
		ListeningConnector connector = null;
		for (ListeningConnector c : Bootstrap.virtualMachineManager().listeningConnectors())
			if (c.name().equals("com.sun.jdi.SocketListen"))
				connector = c;
		if (connector == null)
			throw new ProcessException("JDI socket listening connector not available");
		Map<String, Connector.Argument> conArgs = connector.defaultArguments();
		conArgs.get("localAddress").setValue("127.0.0.1");
		conArgs.get("port").setValue("0");
		conArgs.get("timeout").setValue("250");
		try {
			// the connector names the host "localhost", which may resolve to IPv6 first
			String addr = connector.startListening(conArgs);
			addr = "127.0.0.1" + addr.substring(addr.lastIndexOf(':'));
			try {
				List<String> cmd = new ArrayList<String>();
				cmd.add(image);
				cmd.add("-agentlib:jdwp=transport=dt_socket,server=n,suspend=y,address=" + addr);
				for (String a : args)
					cmd.add(a);
				ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
				if (workDir != null)
					pb.directory(new File(workDir));
				for (String e : envp) {
					int i = e.indexOf('=');
					if (i > 0)
						pb.environment().put(e.substring(0, i), e.substring(i + 1));
				}
				Process p = pb.start();
				m_process = p;
				Thread out = new Thread(() -> {
					try {
						p.getInputStream().transferTo(System.out);
					} catch (java.io.IOException e) {
					}
				}, "VT target output");
				out.setDaemon(true);
				out.start();
				while (m_vm == null) {
					try {
						m_vm = connector.accept(conArgs);
					} catch (TransportTimeoutException e) {
						if (m_terminated)
							throw new ProcessException("Program terminated before it connected");
						if (!p.isAlive())
							throw new ProcessException("Program exited with status " + p.exitValue() + " before it connected");
					}
				}
			} finally {
				connector.stopListening(conArgs);
			}
		} catch (java.io.IOException | com.sun.jdi.connect.IllegalConnectorArgumentsException e) {
			if (m_process != null)
				m_process.destroyForcibly();
			m_process = null;
			throw new ProcessException("Cannot run " + image + ": " + e.getMessage());
		} catch (ProcessException e) {
			m_process = null;
			throw e;
		}
		EventRequestManager rm = m_vm.eventRequestManager();
		m_requests.add(rm.createThreadStartRequest());
		m_requests.add(rm.createThreadDeathRequest());
		m_requests.add(rm.createMonitorContendedEnterRequest());
		m_requests.add(rm.createMonitorContendedEnteredRequest());
		m_requests.add(rm.createMonitorWaitRequest());
		m_requests.add(rm.createMonitorWaitedRequest());
		// VM death and disconnect are always reported (a VMDeath request would add a second event)
		for (EventRequest r : m_requests) {
			r.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
			r.enable();
		}
		Thread t = new Thread(this, "VT JDI events");
		t.setDaemon(true);
		t.start();
		try {
			m_ready.await();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Kills the target, also while start() waits for its connection.
	 */
	void terminate()
	{
		m_terminated = true;
		m_process.destroyForcibly();
	}

	/**
	 * Disposes the JDI connection; the program goes on without being observed.
	 */
	void detach() throws ProcessException
	{
		VirtualMachine vm = m_vm;
		if (vm == null)
			throw new ProcessException("No program is running");
		m_process = null;
		try {
			vm.dispose();
		} catch (VMDisconnectedException e) {
		}
	}

	/**
	 * Fast forward: false disables the event requests, true enables them again.
	 */
	void setRequestsEnabled(boolean on)
	{
		try {
			for (EventRequest r : m_requests)
				r.setEnabled(on);
		} catch (VMDisconnectedException e) {
		}
	}

	boolean isRunning()
	{
		Process p = m_process;
		return p != null && p.isAlive();
	}

	/**
	 * The event loop: translates the events of each set into trace lines while their thread is
	 * suspended, resumes it, then hands the lines to the engine (start() returns after the first set,
	 * so the engine may hold its lock meanwhile).
	 */
	public void run()
	{
		try {
			while (!m_destroyed) {
				EventSet set = m_vm.eventQueue().remove();
				for (Event e : set)
					handle(e);
				set.resume();
				m_ready.countDown();
				deliver();
			}
		} catch (VMDisconnectedException | InterruptedException e) {
		} finally {
			if (!m_destroyed)
				end();
			m_ready.countDown();
			deliver();
		}
	}

	private void deliver()
	{
		for (String line : m_lines)
			m_db.sourceEvent(line);
		m_lines.clear();
	}

	private void handle(Event e)
	{
		if (e instanceof VMStartEvent) {
			emit("trace.create", null, null, 0);
			for (ThreadReference t : m_vm.allThreads())
				init(t);
		} else if (e instanceof ThreadStartEvent) {
			// main, already reported at VM start, is reported to start once more
			init(((ThreadStartEvent) e).thread());
		} else if (e instanceof ThreadDeathEvent) {
			ThreadReference t = ((ThreadDeathEvent) e).thread();
			m_threads.remove(t.uniqueID());
			emit("thread.exit", t, t, 0);
		} else if (e instanceof MonitorContendedEnterEvent) {
			MonitorContendedEnterEvent m = (MonitorContendedEnterEvent) e;
			emit("mutex.block", m.thread(), m.monitor(), owner(m.monitor()));
		} else if (e instanceof MonitorContendedEnteredEvent) {
			MonitorContendedEnteredEvent m = (MonitorContendedEnteredEvent) e;
			emit("mutex.lock", m.thread(), m.monitor(), 0);
		} else if (e instanceof MonitorWaitEvent) {
			MonitorWaitEvent m = (MonitorWaitEvent) e;
			emit("cond.wait", m.thread(), m.monitor(), 0);
		} else if (e instanceof MonitorWaitedEvent) {
			MonitorWaitedEvent m = (MonitorWaitedEvent) e;
			emit("cond.wakeup", m.thread(), m.monitor(), 0);
		} else if ((e instanceof VMDeathEvent || e instanceof VMDisconnectEvent) && !m_destroyed) {
			end();
		}
	}

	/** Reports a thread at first sight, and the block or wait that it is already in (JDI's thread status). */
	private void init(ThreadReference t)
	{
		if (!m_threads.add(t.uniqueID()))
			return;
		emit("thread.init", t, t, 0);
		try {
			ObjectReference m = t.currentContendedMonitor();
			if (m != null && t.status() == ThreadReference.THREAD_STATUS_MONITOR)
				emit("mutex.block", t, m, owner(m));
			else if (m != null && t.status() == ThreadReference.THREAD_STATUS_WAIT)
				emit("cond.wait", t, m, 0);
		} catch (IncompatibleThreadStateException | UnsupportedOperationException x) {
		}
	}

	/** The id of the thread owning the monitor, 0 when unknown. */
	private static long owner(ObjectReference m)
	{
		try {
			ThreadReference o = m.owningThread();
			if (o != null)
				return o.uniqueID();
		} catch (IncompatibleThreadStateException x) {
		}
		return 0;
	}

	/** Reports every thread still known exited (the engine keeps its name and class), then the end of the trace. */
	private void end()
	{
		for (long id : m_threads)
			m_lines.add((System.nanoTime() - m_startNanos) / 1000 + "\tthread.exit\t" + id + "\t-\t" + id + "\t-\t0\t-");
		emit("trace.destroy", null, null, 0);
	}

	/** A thread of the JVM's own: outside the main thread group. */
	private static boolean system(ThreadReference t)
	{
		for (ThreadGroupReference g = t.threadGroup(); g != null; g = g.parent())
			if (g.name().equals("main"))
				return false;
		return true;
	}

	/**
	 * Builds one trace line: time, event, thread, object, owner, frames (and held for mutex.block,
	 * "system" for a thread.init of one of the JVM's own threads).
	 */
	private void emit(String event, ThreadReference t, ObjectReference o, long owner)
	{
		StringBuilder b = new StringBuilder();
		b.append((System.nanoTime() - m_startNanos) / 1000).append('\t').append(event);
		if (t == null)
			b.append("\t0\t-\t0\t-\t0\t-");
		else {
			b.append('\t').append(t.uniqueID()).append('\t').append(field(t.name()));
			b.append('\t').append(o.uniqueID()).append('\t').append(field(o.referenceType().name()));
			b.append('\t').append(owner).append('\t').append(frames(t));
			if (event.equals("mutex.block"))
				b.append(held(t));
			else if (event.equals("thread.init") && system(t))
				b.append("\tsystem");
		}
		if (event.equals("trace.destroy"))
			m_destroyed = true;
		m_lines.add(b.toString());
	}

	/** The held field of a mutex.block line: the monitors t holds, "" when they cannot be read. */
	private static String held(ThreadReference t)
	{
		StringBuilder b = new StringBuilder();
		try {
			for (ObjectReference o : t.ownedMonitors())
				b.append(b.length() > 0 ? ';' : '\t').append(o.uniqueID());
		} catch (IncompatibleThreadStateException | UnsupportedOperationException e) {
			return "";
		}
		return b.length() == 0 ? "\t-" : b.toString();
	}

	private String frames(ThreadReference t)
	{
		StringBuilder b = new StringBuilder();
		try {
			if (m_depth > 0)
				for (StackFrame f : t.frames(0, Math.min(m_depth, t.frameCount()))) {
					Location l = f.location();
					String file;
					try {
						file = l.sourceName();
					} catch (AbsentInformationException e) {
						file = "-";
					}
					if (b.length() > 0)
						b.append(';');
					b.append(l.declaringType().name()).append('.').append(l.method().name());
					b.append(',').append(file).append(',').append(l.lineNumber());
				}
		} catch (IncompatibleThreadStateException e) {
		}
		return b.length() == 0 ? "-" : b.toString();
	}

	private static String field(String s)
	{
		return s == null || s.isEmpty() ? "-" : s.replace('\t', ' ').replace('\n', ' ');
	}
}
