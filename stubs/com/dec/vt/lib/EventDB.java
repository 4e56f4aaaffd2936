package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the analysis server: the one engine behind the analyzer, in-process. It computes
 * every answer from its input, which is either a Java program it runs under the Java Debug
 * Interface (JavaTarget, File &gt; Run) or a trace file it plays (FileOpen, File &gt; Play Trace
 * File). What it can observe of a Java program: the VM's start and end, thread starts and deaths,
 * contended monitor enters (with the owner of the monitor at that moment) and entered contended
 * monitors, Object.wait calls and returns, each with the call stack of the thread up to the
 * collected-calls depth. From these it numbers the events, keeps the objects (threads, each
 * contended monitor as a mutex, each waited-on monitor as a condition variable), their state,
 * relations, statistics and profiles, and checks the rules of the four templates on every event.
 * Uncontended monitor enters and all monitor exits are invisible, so a mutex's owner is the one
 * last seen. Everything else (instrumentation, NUMA, attaching, a second debugger) this machine
 * lacks, and the calls give plain answers.
 * <p>
 * Trace format (also what JavaTarget hands to sourceEvent, one line at a time): plain UTF-8 text,
 * one record per line, fields separated by one TAB, an empty field written as "-".
 * <ul>
 * <li>Line 1, the header: {@code #VT-TRACE 1<TAB><image path>}, the image being e.g. /usr/bin/java.
 * <li>Every further line is one source event of 8 fields (9 for mutex.block and thread.init, see below):
 * {@code <time> <event> <thread id> <thread name> <object id> <object class> <owner id> <frames>}
 * <ul>
 * <li>time: microseconds since the run started (long, non-decreasing);
 * <li>event: trace.create, thread.init, thread.exit, mutex.block, mutex.lock, cond.wait,
 * cond.wakeup or trace.destroy (rule.violation is derived, never written);
 * <li>thread id / name: the thread the event happens in (id 0 and name "-" for trace.*);
 * <li>object id / class: the monitor (mutex.*, cond.*), the thread itself (thread.*), 0 / "-" for
 * trace.*;
 * <li>owner id: for mutex.block the thread owning the monitor at that moment (0 = unknown), else 0;
 * <li>frames: the call stack, top frame first, entries separated by ";", each
 * {@code <class>.<method>,<source file>,<line>} (file "-" and line -1 when unknown), "-" for none;
 * <li>mutex.block may have a 9th field, held: the ids of the monitors the thread holds at that
 * moment, separated by ";" ("-" for none); a mutex it was last seen owning and no longer holds is
 * then known to be released. Without it nothing is assumed.
 * <li>thread.init may have a 9th field: "system" for one of the JVM's own threads (outside the main
 * thread group), a system object that ObjectGetAll and ObjectGetAllByStatistic list only with flag 1.
 * </ul></ul>
 * Ids are any distinct numbers; the engine numbers the objects itself in order of first sight per
 * type. Blank lines are skipped. A complete run ends with trace.destroy. Recording (OutputFile*)
 * writes this format: the header when the file is opened, then, while enabled, each source event of
 * a program that the engine runs (never of a trace file that it plays).
 */
public class EventDB
{
	static final String HEADER = "#VT-TRACE 1";
	private static final String[] EVENTS = { "trace.create", "thread.init", "thread.exit", "mutex.block",
		"mutex.lock", "cond.wait", "cond.wakeup", "trace.destroy", "rule.violation" };
	private static final String[] STATS = { "Contentions", "Blocked time", "Waits", "Wait time" };
	/** Object types (statistic type bits) each statistic applies to: threads and mutexes, threads and condition variables. */
	private static final int[] STAT_TYPES = { 128 | 256, 128 | 256, 128 | 1024, 128 | 1024 };
	private static final String[] KINDS = { "Mutex", "Condition variable", "Thread" };
	/** Thread states, also the codes of WarpGetThreadState. */
	private static final int RUNNING = 0, BLOCKED = 1, WAITING = 2, EXITED = 3;
	private static final String[] STATES = { "Running", "Blocked", "Waiting", "Exited" };

	/** A thread (20), mutex (18) or condition variable (19). */
	private static final class Obj extends ObjectData
	{
		long m_last, m_since, m_until, m_onEvent, m_ownerEvent, m_ownerTime;
		String m_class, m_creator = "";
		long[] m_stat = new long[4];	// counts, and times in microseconds
		int m_state;
		boolean m_system;				// thread: one of the JVM's own
		Obj m_on;						// thread: the monitor it is blocked or waiting on
		Obj m_was;						// thread: the monitor of its last block or wait, ended at m_until
		Obj m_owner;					// mutex: the thread last seen owning it

		Obj(byte type, long seq)
		{
			super(type, seq);
		}
	}

	/** An event with its arguments, frames (location addresses), the thread states after it and, for a violation, its format. */
	private static final class Ev extends EventData
	{
		Arg[] m_args = {};
		long[] m_frames = {};
		int[] m_states;
		String m_format;
	}

	private static final class Arg
	{
		final int m_type;
		final long m_long;
		final String m_string;

		Arg(int type, long l, String s)
		{
			m_type = type;
			m_long = l;
			m_string = s;
		}
	}

	private static final class RuleEntry
	{
		Rule m_rule;
		boolean m_on = true, m_everywhere;
		Set<Long> m_where = new HashSet<Long>(), m_fired = new HashSet<Long>();
	}

	private final String m_version;
	private final TemplateData[] m_templates;
	private JavaTarget m_target;
	private boolean m_live, m_ended, m_forwarding;
	private String m_image = "", m_workDir;
	private String[] m_args = {};
	private int m_depth = 1, m_classes = 0xffff, m_cacheSize = 100000;
	private int[] m_statMask = STAT_TYPES.clone();
	private File m_outFile;
	private PrintWriter m_out;
	private boolean m_outOn;
	private final Map<Long, Ev> m_events = new HashMap<Long, Ev>();
	private final List<Ev> m_violations = new ArrayList<Ev>();
	private long m_lastNum, m_delivered, m_now;
	private Ev m_current;
	private List<String[]> m_replay = new ArrayList<String[]>();
	private int m_replayPos;
	private final List<List<Obj>> m_objs = new ArrayList<List<Obj>>();
	private final List<Map<Long, Obj>> m_ids = new ArrayList<Map<Long, Obj>>();
	private final List<Location> m_locs = new ArrayList<Location>();
	private final Map<String, Location> m_locKeys = new HashMap<String, Location>();
	private final List<double[]> m_samples = new ArrayList<double[]>();	// stat, address, type, seq, thread, amount
	private final TreeMap<Integer, RuleEntry> m_rules = new TreeMap<Integer, RuleEntry>();
	private int m_ruleCount;

	public EventDB(String rhost, String ruser, String ventptr, RemoteExec rexec, String clientVersion) throws Exception
	{
		// -h host is recorded but never contacted: everything runs here.
		m_version = rhost == null ? null : clientVersion;
		for (int i = 0; i < 3; i++) {
			m_objs.add(new ArrayList<Obj>());
			m_ids.add(new HashMap<Long, Obj>());
		}
		m_templates = new TemplateData[] {
			template(4, "Deadlock.Deadlock", 1 | 4, "Report a deadlock: threads blocked on monitors that they hold in a cycle."),
			template(5, "Statistic.Threshold", 2 | 4, "Report when %s has the %s statistic %s %s.",
				new TemplateArg("object", "Object", (byte) -1, new byte[] { 20, 18, 22, 19, 21 }),
				new TemplateArg("statistic", "Statistic", (byte) -7, null),
				new TemplateArg("operator", "Comparison", (byte) 32, null),
				new TemplateArg("value", "Value", (byte) 5, null)),
			template(6, "Thread.Blocked", 2 | 4, "Report when %s stays blocked or waiting longer than %s seconds.",
				new TemplateArg("thread", "Thread", (byte) -1, new byte[] { 20 }),
				new TemplateArg("seconds", "Seconds", (byte) -5, null)),
			template(7, "Event.Occurrence", 4, "Report each occurrence of %s.",
				new TemplateArg("event", "Event", (byte) -3, null)) };
	}

	private static TemplateData template(int num, String name, int flags, String definition, TemplateArg... argv)
	{
		TemplateData t = new TemplateData();
		t.m_templateNum = num;
		t.m_templateName = name;
		t.m_templateFlags = flags;
		t.m_definitionFormat = definition;
		t.m_argv = argv;
		t.m_argc = argv.length;
		t.m_helpTemplate = 99;		// the help set's "rules" topic
		t.m_helpDefine = 99;
		return t;
	}

	// ---------------------------------------------------------------- process control

	public synchronized void ProcessInit(String[] argv, String[] envp) throws VTException
	{
		if (m_image.length() == 0)
			throw new ProcessException("Process: no program is set.");
		m_args = strip(argv);
	}

	/** Starts the program through JavaTarget; the lock is not held while it waits for the connection. */
	public void ProcessStart(String[] argv, String[] envp) throws VTException
	{
		JavaTarget t;
		String image, dir;
		int depth;
		synchronized (this) {
			reset();
			m_args = strip(argv);
			m_live = true;
			t = m_target = new JavaTarget(this);
			image = m_image;
			dir = m_workDir;
			depth = m_depth;
		}
		try {
			t.start(image, m_args, strip(envp), dir, depth);
		} catch (VTException e) {
			synchronized (this) {
				m_live = false;
				notifyAll();
			}
			throw e;
		}
	}

	public void ProcessAttach(int pid) throws VTException
	{
		if (!ProcessHandle.of(pid).isPresent())
			throw new NoSuchPidException("Process: " + pid + " does not exist.");
		throw new NYIException("Process: a running JVM accepts no debugger connection after it started.");
	}

	public void ProcessDetach() throws VTException
	{
		running().detach();
	}

	public void ProcessTerminate() throws ProcessException
	{
		running().terminate();
	}

	public synchronized void ProcessEnableEvents(int classes) throws VTException
	{
		m_classes = classes;	// 0x1 thread, 0x2 mutex, 0x8 condition variable events
	}

	public void ProcessEnableSynchEvents(int classes) throws VTException
	{
		// Every monitor a Java program uses is a synchronized one: nothing to switch.
	}

	public synchronized void ProcessSetCollectedCalls(int depth) throws VTException
	{
		m_depth = depth;
	}

	public void ProcessSetDiskBufferSize(int size) throws VTException
	{
		// Events are kept in memory.
	}

	public synchronized void ProcessSetImage(String image) throws NoSymbolException, NotSuppException, VTException
	{
		String name = existing(image).getName();
		if (!(name.endsWith("java") || name.endsWith("java_g") || name.endsWith("java-taso")
				|| name.endsWith("java-taso_g") || name.endsWith("jre") || name.endsWith("jre_g")))
			throw new NotSuppException("File: " + image + " is not a Java launcher; only Java programs can be run.");
		m_image = expand(image);
	}

	public synchronized void ProcessSetWorkingDir(String dir) throws FileNotFoundException, SecurityException
	{
		File d = new File(expand(dir));
		if (!d.isDirectory())
			throw new FileNotFoundException("Directory: " + dir);
		if (!d.canRead() || !d.canExecute())
			throw new SecurityException("Directory: " + dir);
		m_workDir = d.getPath();
	}

	public void ProcessSetWindow(int x, int y)
	{
		// The stand-in opens no windows.
	}

	public void ProcessSetLaunchCommand(String cmd)
	{
		// The program is started directly by its Java launcher.
	}

	public String ProcessGetEnv(String name)
	{
		String v = System.getenv(name);
		return v == null ? "" : v;
	}

	public String ProcessGetTerminalEmulator()
	{
		String t = ProcessGetEnv("VT_TERMINAL");
		return t.length() > 0 ? t : which("xterm") != null ? "xterm" : "";
	}

	public void ProcessStartFastForward(int events, int synched) throws AckFailException, VTException
	{
		JavaTarget t = running();
		synchronized (this) {
			if (m_forwarding)
				throw new AckFailException("Process: fast forward is already on.");
			m_forwarding = true;
		}
		t.setRequestsEnabled(false);
	}

	public void ProcessStopFastForward(int events, int synched) throws VTException
	{
		JavaTarget t = running();
		synchronized (this) {
			m_forwarding = false;
		}
		t.setRequestsEnabled(true);
	}

	public void ProcessDisplayDebug(int flags, boolean firstTry) throws ProcessException, VTException
	{
		throw new ProcessException("Process: the program's only debugger connection is held by the analyzer.");
	}

	public boolean ProcessNeedsInstrumentation() throws VTException
	{
		return false;
	}

	public boolean ProcessAlreadyInstrumented() throws VTException
	{
		return false;
	}

	public String ProcessGetPreviousInstrumentation() throws VTException
	{
		return "";
	}

	public String ProcessGetDefaultInstrumentation() throws VTException
	{
		return "";
	}

	public void ProcessInstrumentImage(String cmd) throws VTException
	{
		throw new NYIException("Java programs need no instrumentation.");
	}

	public void ProcessIgnoreInstrumentedImage() throws VTException
	{
	}

	private synchronized JavaTarget target()
	{
		return m_target;
	}

	private JavaTarget running() throws ProcessException
	{
		JavaTarget t = target();
		if (t == null || !t.isRunning())
			throw new ProcessException("Process: no program is running.");
		return t;
	}

	// ---------------------------------------------------------------- NUMA, CPU, summary

	public int ProcessGetNUMARads()
	{
		return 1;
	}

	public void ProcessSetNUMAOptions(int options)
	{
	}

	public void ProcessStartNUMASampling(int arg) throws VTException
	{
	}

	public VPRuntimeData VPRuntimeGet(boolean relative)
	{
		return new VPRuntimeData(new VPRuntime[0], 1);
	}

	public Attribute[] CPUGetAttributes(long id) throws NoSuchObjectException, OutOfScopeException
	{
		throw new NoSuchObjectException("No CPU objects on this machine.");
	}

	public Attribute[] RADGetAttributes(long id) throws NoSuchObjectException, OutOfScopeException
	{
		throw new NoSuchObjectException("No RAD objects on this machine.");
	}

	/** (32, 0): [12] processors, [13] system flags, [14] and [15] RADs, [17] page size. */
	public long[] SummaryGet(int what, int arg) throws VTException
	{
		if (what != 32)
			throw new BadValueException("Error: no summary " + what);
		long[] s = new long[18];
		s[12] = Runtime.getRuntime().availableProcessors();
		s[14] = s[15] = 1;
		s[17] = 4096;
		try {
			Process p = new ProcessBuilder("getconf", "PAGESIZE").start();
			s[17] = Long.parseLong(new String(p.getInputStream().readAllBytes()).trim());
		} catch (Exception e) {
		}
		return s;
	}

	// ---------------------------------------------------------------- trace files, cache

	/** Reads and checks the whole file, then queues its events for EventGetNext. */
	public synchronized void FileOpen(String name) throws FileNotFoundException, SecurityException, IOException, LogFileException
	{
		File f = existing(name);
		if (!f.canRead())
			throw new SecurityException("File: " + name);
		List<String[]> lines = new ArrayList<String[]>();
		String image;
		try (BufferedReader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			String line = r.readLine();
			if (line == null || !line.startsWith(HEADER + "\t"))
				throw new IOException("Error: line 1 of File: " + name + " is not a trace header.");
			image = line.substring(HEADER.length() + 1);
			for (int n = 2; (line = r.readLine()) != null; n++) {
				if (line.trim().length() == 0)
					continue;
				String[] fields = fields(line);
				if (fields == null)
					throw new IOException("Error: line " + n + " of File: " + name + " does not parse: " + line);
				lines.add(fields);
			}
		} catch (java.io.IOException e) {
			throw new IOException("File: " + name + " Error: " + e.getMessage());
		}
		reset();
		m_image = image;
		m_replay = lines;
		if (lines.isEmpty() || !lines.get(lines.size() - 1)[1].equals("trace.destroy"))
			throw new LogFileException("File: " + name + " does not end with trace.destroy.");
	}

	public void FileSetImage(String name) throws VTException
	{
		existing(name);
	}

	public void FileVerifySymbolLoad(String image) throws VTException
	{
		existing(image);
	}

	public synchronized void Reset(int mode)
	{
		reset();
	}

	public synchronized void SetCacheSize(int size)
	{
		m_cacheSize = size;
		m_events.keySet().removeIf(n -> n <= m_lastNum - size);
	}

	/** Writes the violation events so far, one per line: number, time, rule, text. */
	public synchronized void CacheDump(String file) throws SecurityException, FileNotFoundException
	{
		try (PrintWriter w = new PrintWriter(writable(file), "UTF-8")) {
			for (Ev v : m_violations)
				w.println(v.m_eventNum + "\t" + v.m_time + "\trule " + v.m_violatedRule + "\t" + text(v));
		} catch (java.io.IOException e) {
			throw new FileNotFoundException("File: " + file + " Error: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- events

	/** The next event; null when none comes within the timeout; EOFException after the last. */
	public synchronized EventData EventGetNext(long timeoutMs) throws EOFException, IOException, VTException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			if (m_delivered < m_lastNum) {
				Ev e = m_events.get(++m_delivered);
				if (e != null)
					return m_current = e;
			} else if (m_replayPos < m_replay.size()) {
				process(m_replay.get(m_replayPos++));
			} else if (!m_live || m_ended) {
				throw new EOFException();
			} else {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				try {
					wait(left);
				} catch (InterruptedException x) {
					return null;
				}
			}
		}
	}

	public synchronized EventData EventGetCurrent() throws BadValueException
	{
		if (m_current == null)
			throw new BadValueException("Error: there is no current event.");
		return m_current;
	}

	public synchronized EventData EventGetData(long eventNum) throws OutOfScopeException, IOException
	{
		Ev e = m_events.get(eventNum);
		if (e == null)
			throw new OutOfScopeException("Error: event " + eventNum + " is not available.");
		return e;
	}

	public synchronized int EventGetArgType(EventData e, int argNo) throws NoSuchObjectException, OutOfScopeException, BadValueException
	{
		return arg(e, argNo).m_type;
	}

	public synchronized int EventGetIntArg(EventData e, int argNo) throws VTException
	{
		return (int) arg(e, argNo).m_long;
	}

	public synchronized long EventGetLongArg(EventData e, int argNo) throws VTException
	{
		return arg(e, argNo).m_long;
	}

	public synchronized String EventGetStringArg(EventData e, int argNo) throws VTException
	{
		return arg(e, argNo).m_string;
	}

	public synchronized String EventGetViolationFormat(EventData e) throws BadValueException, VTException
	{
		String f = ev(e).m_format;
		if (f == null)
			throw new BadValueException("Error: event " + e.m_eventNum + " is not a rule violation.");
		return f;
	}

	public synchronized Location[] EventGetLocation(EventData e) throws NoSuchObjectException, OutOfScopeException
	{
		long[] fr = ev(e).m_frames;
		Location[] l = new Location[fr.length];
		for (int i = 0; i < fr.length; i++)
			l[i] = m_locs.get((int) fr[i] - 1);
		return l;
	}

	private Ev ev(EventData e) throws OutOfScopeException
	{
		Ev x = e instanceof Ev ? (Ev) e : m_events.get(e.m_eventNum);
		if (x == null)
			throw new OutOfScopeException("Error: event " + e.m_eventNum + " is not available.");
		return x;
	}

	private Arg arg(EventData e, int argNo) throws OutOfScopeException, BadValueException
	{
		Arg[] a = ev(e).m_args;
		if (argNo < 1 || argNo > a.length)
			throw new BadValueException("Error: event " + e.m_eventNum + " has no argument " + argNo + ".");
		return a[argNo - 1];
	}

	// ---------------------------------------------------------------- objects

	public synchronized ObjectData ObjectGetData(ObjectData key) throws VTException
	{
		Obj o = find(key);
		ObjectData d = new ObjectData(o.m_type, o.m_seqNum);
		d.m_creationEventNum = o.m_creationEventNum;
		d.m_objectName = o.m_objectName;
		d.m_displayName = o.m_displayName;
		d.m_variableAddress = o.m_variableAddress;
		return d;
	}

	public synchronized String ObjectGetTypeInfo(ObjectData key) throws VTException
	{
		return typeInfo(find(key));
	}

	public synchronized long ObjectGetLastEvent(ObjectData key) throws VTException
	{
		return find(key).m_last;
	}

	public synchronized Attribute[] ObjectGetAttributes(ObjectData key) throws BadValueException, NoSuchObjectException, OutOfScopeException
	{
		Obj o = find(key);
		List<Attribute> a = new ArrayList<Attribute>();
		a.add(new Attribute(KINDS[o.m_type - 18] + " ID", Long.toString(o.m_seqNum)));
		if (o.m_type == 20) {
			a.add(new Attribute("Name", name(o)));
			a.add(new Attribute("Start routine", typeInfo(o)));
		} else {
			a.add(new Attribute("Java object", o.m_displayName));
			a.add(new Attribute("Type", typeInfo(o)));
		}
		a.add(new Attribute("State", state(o)));
		if (o.m_on != null)
			a.add(new Attribute(o.m_state == BLOCKED ? "Blocked on" : "Waiting on", name(o.m_on)));
		if (o.m_type == 18)
			a.add(new Attribute("Owner", o.m_owner == null ? "unknown" : name(o.m_owner)));
		if (o.m_type != 20)
			a.add(new Attribute("Threads waiting", Integer.toString(waiters(o).size())));
		a.add(new Attribute("Created at event", Long.toString(o.m_creationEventNum)));
		a.add(new Attribute("Last event", Long.toString(o.m_last)));
		return a.toArray(new Attribute[0]);
	}

	public synchronized Attribute[] ObjectGetStats(ObjectData key) throws NoSuchObjectException, OutOfScopeException
	{
		Obj o = find(key);
		List<Attribute> a = new ArrayList<Attribute>();
		for (int s = 0; s < STATS.length; s++)
			if ((m_statMask[s] & STAT_TYPES[s] & bit(o.m_type)) != 0)
				a.add(stat(o, s));
		return a.toArray(new Attribute[0]);
	}

	/** Relation bits: 1 thread waiting for a mutex or condition variable, 2 owner of a mutex, 8 what a thread is blocked or waiting on. */
	public synchronized Relationship[] ObjectGetRelations(ObjectData key, int mask) throws NoSuchObjectException
	{
		List<Relationship> r = new ArrayList<Relationship>();
		for (Relationship x : relations(find(key)))
			if ((x.m_relationType & mask) != 0)
				r.add(x);
		return r.toArray(new Relationship[0]);
	}

	public synchronized Attribute ObjectGetStat(ObjectData key, String stat) throws NoSuchObjectException
	{
		Obj o = find(key);
		int s = Arrays.asList(STATS).indexOf(stat);
		return s < 0 || (STAT_TYPES[s] & bit(o.m_type)) == 0 ? null : stat(o, s);
	}

	/** flags: 1 system objects (the JVM's own threads), 2 deleted objects (exited threads). */
	public synchronized long[] ObjectGetAll(int type, int flags) throws BadValueException
	{
		return objects(type, flags).stream().mapToLong(o -> o.m_seqNum).toArray();
	}

	/** The objects whose statistic satisfies "op threshold" (op 1 ==, 2 &lt;, 3 &gt;, 4 &gt;=, 5 &lt;=). */
	public synchronized ObjectStatistics[] ObjectGetAllByStatistic(int type, String stat, byte op, String threshold, int flags) throws BadValueException
	{
		int s = Arrays.asList(STATS).indexOf(stat);
		if (s < 0 || (STAT_TYPES[s] & bit(type)) == 0)
			throw new BadValueException("Error: no statistic " + stat + " for object type " + type);
		double th;
		try {
			th = Double.parseDouble(threshold);
		} catch (NumberFormatException e) {
			throw new BadValueException("Error: " + threshold + " is not a number.");
		}
		List<ObjectStatistics> r = new ArrayList<ObjectStatistics>();
		for (Obj o : objects(type, flags)) {
			Attribute a = stat(o, s);
			if (compare(value(a), op, th))
				r.add(new ObjectStatistics(o.m_seqNum, a, relations(o).toArray(new Relationship[0]), state(o)));
		}
		return r.toArray(new ObjectStatistics[0]);
	}

	public synchronized long ObjectGetStartRoutineAddress(ObjectData thread) throws VTException
	{
		String run = typeInfo(find(thread));
		for (Location l : m_locs)
			if (l.m_name.equals(run) && l.hasSource())
				return l.m_address;
		return location(run, null, -1);
	}

	private Obj find(ObjectData key) throws NoSuchObjectException
	{
		int t = key.m_type - 18;
		if (t < 0 || t > 2 || key.m_seqNum < 1 || key.m_seqNum > m_objs.get(t).size())
			throw new NoSuchObjectException("Error: no object " + key.m_seqNum + " of type " + key.m_type);
		return m_objs.get(t).get((int) key.m_seqNum - 1);
	}

	private List<Obj> objects(int type, int flags) throws BadValueException
	{
		if (type < 18 || type > 22)
			throw new BadValueException("Error: no objects of type " + type);
		List<Obj> r = new ArrayList<Obj>();
		if (type <= 20)
			for (Obj o : m_objs.get(type - 18))
				if (((flags & 2) != 0 || o.m_type != 20 || o.m_state != EXITED) && ((flags & 1) != 0 || !o.m_system))
					r.add(o);
		return r;
	}

	private static String typeInfo(Obj o)
	{
		return o.m_type != 20 ? "Java monitor" : (o.m_class == null ? "java.lang.Thread" : o.m_class) + ".run";
	}

	private static String name(Obj o)
	{
		return o.m_objectName != null && o.m_objectName.length() > 0 ? o.m_objectName : o.m_displayName;
	}

	private String state(Obj o)
	{
		if (o.m_type == 20)
			return STATES[o.m_state];
		if (!waiters(o).isEmpty())
			return o.m_type == 18 ? "Contended" : "Waited on";
		return o.m_type == 18 && o.m_owner != null ? "Locked" : "Idle";
	}

	private List<Obj> waiters(Obj o)
	{
		List<Obj> r = new ArrayList<Obj>();
		for (Obj t : m_objs.get(2))
			if (t.m_on == o)
				r.add(t);
		return r;
	}

	private List<Relationship> relations(Obj o)
	{
		List<Relationship> r = new ArrayList<Relationship>();
		if (o.m_on != null)
			r.add(new Relationship(o.m_on.m_seqNum, o.m_on.m_type, o.m_onEvent, 8, o.m_since));
		if (o.m_owner != null)
			r.add(new Relationship(o.m_owner.m_seqNum, (byte) 20, o.m_ownerEvent, 2, o.m_ownerTime));
		for (Obj t : waiters(o))
			r.add(new Relationship(t.m_seqNum, (byte) 20, t.m_onEvent, 1, t.m_since));
		return r;
	}

	// ---------------------------------------------------------------- statistics

	/** flags: 1 = only the statistics enabled for that type (type 0 = every type). */
	public synchronized String[] ObjectGetStatisticNames(int type, int flags) throws BadValueException
	{
		int b = type == 0 ? 0x1f80 : bit(type);
		if (b == 0)
			throw new BadValueException("Error: no statistics for object type " + type);
		List<String> r = new ArrayList<String>();
		for (int s = 0; s < STATS.length; s++)
			if ((STAT_TYPES[s] & b) != 0 && ((flags & 1) == 0 || (m_statMask[s] & b) != 0))
				r.add(STATS[s]);
		return r.toArray(new String[0]);
	}

	/** Each statistic: 4 (enabled by default) and the types it is enabled for by default. */
	public long[] ObjectGetStatisticFlags()
	{
		long[] f = new long[STATS.length];
		for (int s = 0; s < f.length; s++)
			f[s] = 4 | STAT_TYPES[s];
		return f;
	}

	public long ObjectGetStatisticHelpID(String stat)
	{
		return 505;	// the help set's "statistics" topic
	}

	/** options: 1 | the object type bits (0x1f80) the statistic is counted for. */
	public synchronized void ObjectSetStatisticOptions(int type, String stat, int options) throws VTException
	{
		m_statMask[statIndex(stat)] = options & 0x1f80;
	}

	public void ObjectSetStatisticInterval(String stat, int interval) throws VTException
	{
		statIndex(stat);	// these statistics are totals: an interval does not change them
	}

	public void ObjectSetStatisticThreshold(String stat, long threshold)
	{
		// Every contention and wait counts, however short.
	}

	private static int statIndex(String stat) throws BadValueException
	{
		int s = Arrays.asList(STATS).indexOf(stat);
		if (s < 0)
			throw new BadValueException("Error: no statistic " + stat);
		return s;
	}

	private static int bit(int type)
	{
		switch (type) {
		case 20: return 128;
		case 18: return 256;
		case 22: return 512;
		case 19: return 1024;
		case 21: return 4096;
		default: return 0;
		}
	}

	/** Counts (type 5), or times including a block or wait still going on (type -5, seconds x 100). */
	private Attribute stat(Obj o, int s)
	{
		long v = o.m_stat[s];
		if (s % 2 == 1 && (m_statMask[s] & bit(o.m_type)) != 0)
			for (Obj t : m_objs.get(2))
				if (t.m_state == (s == 1 ? BLOCKED : WAITING) && (t == o || t.m_on == o))
					v += m_now - t.m_since;
		if (s % 2 == 1)
			v /= 10000;
		Attribute a = new Attribute(STATS[s], s % 2 == 1 ? String.format("%.2f", v / 100.0) : Long.toString(v));
		a.m_type = (byte) (s % 2 == 1 ? -5 : 5);
		a.m_long = a.m_max = v;
		return a;
	}

	private static double value(Attribute a)
	{
		return a.m_type == -5 ? a.m_long / 100.0 : a.m_long;
	}

	private static boolean compare(double v, long op, double th)
	{
		switch ((int) op) {
		case 1: return v == th;
		case 2: return v < th;
		case 3: return v > th;
		case 4: return v >= th;
		case 5: return v <= th;
		default: return false;
		}
	}

	// ---------------------------------------------------------------- rules, templates, symbols

	public synchronized TemplateData[] TemplateGetAll()
	{
		return m_templates.clone();
	}

	/** Creating a rule object again (RuleTable: a new action) replaces its entry, keeping it enabled or not. */
	public synchronized int RuleCreate(Rule r) throws VTException
	{
		if (r.m_templateNum < 4 || r.m_templateNum > 7)
			throw new BadValueException("Error: no template " + r.m_templateNum);
		RuleEntry e = new RuleEntry();
		for (RuleEntry old : m_rules.values())
			e.m_on &= old.m_rule != r || old.m_on;
		m_rules.values().removeIf(x -> x.m_rule == r);
		e.m_rule = r;
		m_rules.put(++m_ruleCount, e);
		return m_ruleCount;
	}

	public synchronized void RuleDelete(int seq) throws NoSuchObjectException
	{
		rule(seq);
		m_rules.remove(seq);
	}

	public synchronized void RuleEnable(int seq, boolean on) throws NoSuchObjectException
	{
		rule(seq).m_on = on;
	}

	public synchronized boolean RuleIsEnabled(int seq) throws NoSuchObjectException
	{
		return rule(seq).m_on;
	}

	/** where: -1 everywhere, 0 clear, else a code address. */
	public synchronized void RuleSuppress(int seq, long where) throws NoSuchObjectException
	{
		RuleEntry r = rule(seq);
		r.m_everywhere = where == -1;
		if (where == 0)
			r.m_where.clear();
		else if (where > 0)
			r.m_where.add(where);
	}

	public synchronized void RuleSuppressAtLocation(int seq, EventData e, int x) throws NoSuchObjectException
	{
		RuleEntry r = rule(seq);
		Ev v = e instanceof Ev ? (Ev) e : m_events.get(e.m_eventNum);
		if (v != null && v.m_frames.length > 0)
			r.m_where.add(v.m_frames[0]);
	}

	/** null when argument argIndex (from 0) of the rule is valid, else m_name says why not. */
	public synchronized Attribute RuleArgValidate(int seq, int argIndex)
	{
		RuleEntry e = m_rules.get(seq);
		String why = e == null ? "the rule does not exist" : invalid(e.m_rule, argIndex);
		return why == null ? null : new Attribute(why, null);
	}

	private String invalid(Rule r, int i)
	{
		Value[] p = r.m_parameters;
		if (p == null || i < 0 || i >= p.length || p[i] == null)
			return "the value is missing";
		ObjectRef o = p[0] == null ? null : p[0].m_objectRef;
		switch (r.m_templateNum * 10 + i) {
		case 50:
			return o == null || o.m_objectType == 0 || bit(o.m_objectType) == 0 || (bit(o.m_objectType) & (128 | 256 | 1024)) != 0
				? null : "only threads, mutexes and condition variables have statistics";
		case 51:
			int s = Arrays.asList(STATS).indexOf(p[i].m_string);
			if (s < 0)
				return "there is no statistic " + p[i].m_string;
			return o == null || o.m_objectType == 0 || (STAT_TYPES[s] & bit(o.m_objectType)) != 0
				? null : "the statistic does not apply to that kind of object";
		case 52:
			return p[i].m_long >= 1 && p[i].m_long <= 5 ? null : "the comparison is not one of = < > >= <=";
		case 53:
			return num(p[i]) >= 0 ? null : "the value must not be negative";
		case 61:
			return num(p[i]) > 0 ? null : "the time must be greater than zero";
		case 70:
			EventRef ref = p[i].m_eventRef;
			if (ref != null)
				for (String ev : EVENTS)
					if (glob(ref.m_eventName, ev))
						return null;
			return "no event has that name";
		default:
			return null;
		}
	}

	private boolean valid(Rule r)
	{
		for (int i = 0; i < m_templates[r.m_templateNum - 4].m_argc; i++)
			if (invalid(r, i) != null)
				return false;
		return true;
	}

	private RuleEntry rule(int seq) throws NoSuchObjectException
	{
		RuleEntry r = m_rules.get(seq);
		if (r == null)
			throw new NoSuchObjectException("Error: no rule " + seq);
		return r;
	}

	/** kind 25: the libraries (jars) and class directories on the program's class path. */
	public synchronized String[] SymbolFind(int kind, String a, String b, String c) throws BadValueException
	{
		if (kind != 25)
			throw new BadValueException("Error: no symbol kind " + kind);
		for (int i = 0; i + 1 < m_args.length; i++)
			if (m_args[i].equals("-cp") || m_args[i].equals("-classpath"))
				return m_args[i + 1].split(File.pathSeparator);
		return new String[0];
	}

	// ---------------------------------------------------------------- profiles

	public void ProfileEnable(String stat, int mask) throws BadValueException
	{
		if (!stat.equals("All"))
			statIndex(stat);	// profiles are always collected
	}

	/** By code location (top frame) and object, largest first; values are counts or seconds. */
	public synchronized ProfileBucket[] ProfileGet(String stat) throws VTException
	{
		return profile(statIndex(stat), -1, 0);
	}

	public synchronized ProfileBucket[] ProfileGetByObject(String stat, long seqOrPage, int typeOrRad) throws VTException
	{
		return profile(statIndex(stat), seqOrPage, typeOrRad);
	}

	public synchronized ProfileTotal[] ProfileGetTotals(String stat) throws BadValueException
	{
		List<ProfileTotal> r = new ArrayList<ProfileTotal>();
		for (int s = 0; s < STATS.length; s++) {
			if (!stat.equals("All") && s != statIndex(stat))
				continue;
			double sum = 0;
			boolean any = false;
			for (double[] x : m_samples)
				if (x[0] == s) {
					sum += x[5];
					any = true;
				}
			if (any)
				r.add(new ProfileTotal(STATS[s], sum));
		}
		return r.toArray(new ProfileTotal[0]);
	}

	/** seq -1: every sample, by location and object; else the samples of that thread or object, by location. */
	private ProfileBucket[] profile(int s, long seq, int type)
	{
		Map<String, ProfileBucket> m = new LinkedHashMap<String, ProfileBucket>();
		for (double[] x : m_samples) {
			if (x[0] != s || seq != -1 && !(type == 20 && x[4] == seq || x[2] == type && x[3] == seq))
				continue;
			String k = seq == -1 ? x[1] + " " + x[2] + " " + x[3] : Double.toString(x[1]);
			ProfileBucket b = m.get(k);
			if (b == null)
				m.put(k, b = new ProfileBucket(0, new long[] { (long) x[1] }, null, seq == -1 ? (long) x[3] : -1, (byte) (seq == -1 ? x[2] : 0)));
			b.m_value += x[5];
		}
		ProfileBucket[] r = m.values().toArray(new ProfileBucket[0]);
		Arrays.sort(r, (p, q) -> Double.compare(q.m_value, p.m_value));
		return r;
	}

	// ---------------------------------------------------------------- thread states

	public void WarpSetOptions(int on)
	{
		// The states are computed when asked for.
	}

	/** One state per thread as of the current event, index seq - 1: 0 running, 1 blocked, 2 waiting, 3 exited. */
	public synchronized int[] WarpGetThreadState()
	{
		return m_current == null ? new int[0] : m_current.m_states;
	}

	// ---------------------------------------------------------------- recording

	public synchronized void OutputFileSet(String file, boolean enable) throws SecurityException, FileNotFoundException
	{
		File f = writable(file);
		OutputFileClose();
		m_outFile = f;
		if (enable)
			OutputFileEnable(true);
	}

	public synchronized void OutputFileClose()
	{
		if (m_out != null)
			m_out.close();
		m_out = null;
		m_outFile = null;
		m_outOn = false;
	}

	/** Opens the set file (writing the header) the first time recording is switched on. */
	public synchronized void OutputFileEnable(boolean on) throws FileNotFoundException
	{
		if (m_outFile == null)
			throw new FileNotFoundException("File: no output trace file is set.");
		if (on && m_out == null) {
			try {
				m_out = new PrintWriter(new FileWriter(m_outFile, StandardCharsets.UTF_8), true);
			} catch (java.io.IOException e) {
				throw new FileNotFoundException("File: " + m_outFile + " Error: " + e.getMessage());
			}
			m_out.println(HEADER + "\t" + m_image);
		}
		m_outOn = on;
	}

	public boolean OutputFileExists(String file)
	{
		return new File(expand(file)).exists();
	}

	// ---------------------------------------------------------------- addresses, files, server

	public synchronized Location AddressGetLocation(long addr)
	{
		if (addr == 0)
			return new Location("", null, -1, 0);
		return addr > 0 && addr <= m_locs.size() ? m_locs.get((int) addr - 1) : null;
	}

	public void SetSource(String[] dirs) throws BadValueException
	{
		// The analyzer resolves source files itself and reads them through getContents.
	}

	/** Expands "~"; a program name without a slash is looked up on the PATH. */
	public String TranslatePath(String path, boolean isProgram) throws FileNotFoundException
	{
		if (!isProgram || path.indexOf('/') >= 0)
			return expand(path);
		String p = which(path);
		if (p == null)
			throw new FileNotFoundException("File: " + path + " is not on the PATH.");
		return p;
	}

	public char[] getContents(String file) throws FileNotFoundException, NoPermissionException, IOException
	{
		File f = existing(file);
		if (!f.canRead())
			throw new NoPermissionException("File: " + file);
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).toCharArray();
		} catch (java.io.IOException e) {
			throw new IOException("File: " + file + " Error: " + e.getMessage());
		}
	}

	public String getWorkingDirectory()
	{
		return System.getProperty("user.dir");
	}

	public VTFile[] getDirList(String dir, String pattern) throws VTException
	{
		String[] names = new File(expand(dir)).list();
		if (names == null)
			throw new FileNotFoundException("Directory: " + dir);
		Arrays.sort(names);
		return Arrays.stream(names).filter(n -> glob(pattern, n)).map(VTFile::new).toArray(VTFile[]::new);
	}

	public void deleteFile(String path) throws VTException
	{
		File f = new File(expand(path));
		if (!f.delete())
			throw new VTException("File: " + path + (f.exists() ? " could not be deleted." : " does not exist."));
	}

	public String getServerVersion()
	{
		return m_version;
	}

	/** Ends a program still running. */
	public void VTServerExit() throws VTException
	{
		JavaTarget t = target();
		if (t != null && t.isRunning())
			t.terminate();
	}

	private static String expand(String p)
	{
		return p.equals("~") || p.startsWith("~/") ? System.getProperty("user.home") + p.substring(1) : p;
	}

	/** The file, "~" expanded; it must exist. */
	private static File existing(String name) throws FileNotFoundException
	{
		File f = new File(expand(name));
		if (!f.isFile())
			throw new FileNotFoundException("File: " + name);
		return f;
	}

	private static String which(String name)
	{
		String path = System.getenv("PATH");
		for (String d : path == null ? new String[0] : path.split(File.pathSeparator))
			if (d.length() > 0 && new File(d, name).isFile() && new File(d, name).canExecute())
				return new File(d, name).getPath();
		return null;
	}

	private static File writable(String name) throws FileNotFoundException, SecurityException
	{
		File f = new File(expand(name)).getAbsoluteFile(), d = f.getParentFile();
		if (d == null || !d.isDirectory())
			throw new FileNotFoundException("Directory: " + d);
		if (f.isDirectory() || (f.exists() ? !f.canWrite() : !d.canWrite()))
			throw new SecurityException("File: " + name);
		return f;
	}

	/** "*" and "?" wildcards; null, "" and "*" match everything. */
	private static boolean glob(String pattern, String s)
	{
		if (pattern == null || pattern.length() == 0 || pattern.equals("*"))
			return true;
		if (s == null)
			return false;
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray())
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return s.matches(re.toString());
	}

	/** The array without the null slots RunDialog leaves unused; never null. */
	private static String[] strip(String[] a)
	{
		return a == null ? new String[0] : Arrays.stream(a).filter(Objects::nonNull).toArray(String[]::new);
	}

	// ---------------------------------------------------------------- the event path

	/** Called by JavaTarget with one trace line per observed event. */
	synchronized void sourceEvent(String line)
	{
		String[] f = fields(line);
		int c = f == null ? 0 : f[1].startsWith("thread.") ? 1 : f[1].startsWith("mutex.") ? 2 : f[1].startsWith("cond.") ? 8 : -1;
		if (c < 0 || (m_classes & c) != 0)
			process(f);
		notifyAll();
	}

	/** The 8 (or 9) fields of a trace line, or null when it does not parse. */
	private static String[] fields(String line)
	{
		String[] f = line.split("\t", -1);
		if (f.length != (f.length == 9 && (f[1].equals("mutex.block") || f[1].equals("thread.init")) ? 9 : 8) || !Arrays.asList(EVENTS).subList(0, 8).contains(f[1]))
			return null;
		try {
			if (f.length == 9 && f[1].equals("mutex.block") && !f[8].equals("-"))
				for (String h : f[8].split(";"))
					Long.parseLong(h);
			Long.parseLong(f[0]);
			Long.parseLong(f[2]);
			Long.parseLong(f[4]);
			Long.parseLong(f[6]);
			if (!f[7].equals("-"))
				for (String fr : f[7].split(";")) {
					String[] p = fr.split(",", -1);
					if (p.length != 3 || p[0].length() == 0)
						return null;
					Integer.parseInt(p[2]);
				}
		} catch (NumberFormatException e) {
			return null;
		}
		return f;
	}

	/** Appends a source event and what it derives: objects, state, statistics, profiles, violations. */
	private void process(String[] f)
	{
		if (m_out != null && m_outOn && m_live)
			m_out.println(String.join("\t", f));
		m_now = Long.parseLong(f[0]);
		String name = f[1];
		List<Long> frames = new ArrayList<Long>();
		if (!f[7].equals("-"))
			for (String fr : f[7].split(";")) {
				String[] p = fr.split(",", -1);
				frames.add(location(p[0], p[1].equals("-") ? null : p[1], Integer.parseInt(p[2])));
			}
		Ev e = add(name, frames.stream().mapToLong(Long::longValue).toArray());
		String cls = f[5].equals("-") ? null : f[5];
		Obj t = name.startsWith("trace.") ? null : obj(20, Long.parseLong(f[2]), name.startsWith("thread.") ? cls : null, e);
		if (t != null && !f[3].equals("-"))
			t.m_objectName = f[3];
		long id = Long.parseLong(f[4]);
		Obj o = t, m, owner = null;
		e.m_action = 0x100;
		switch (name) {
		case "trace.create":
			e.m_action = 0x10;
			e.m_args = new Arg[] { new Arg(15, 0, m_image) };
			break;
		case "thread.init":
			t.m_state = RUNNING;
			t.m_system = f.length == 9 && f[8].equals("system");
			e.m_action = 0x180;
			e.m_args = new Arg[] { new Arg(15, 0, name(t)) };
			break;
		case "thread.exit":
			t.m_state = EXITED;
			t.m_on = null;
			for (Obj x : m_objs.get(0))
				if (x.m_owner == t)
					x.m_owner = null;
			break;
		case "mutex.block":
			o = obj(18, id, cls, e);
			if (f.length == 9)	// the monitors t holds: the others it was last seen owning it has left
				for (Map.Entry<Long, Obj> x : m_ids.get(0).entrySet())
					if (x.getValue().m_owner == t && !Arrays.asList(f[8].split(";")).contains(x.getKey().toString()))
						x.getValue().m_owner = null;
			if (!f[6].equals("0") && !f[6].equals(f[2]))	// a thread never blocks on a monitor it holds
				own(o, owner = obj(20, Long.parseLong(f[6]), null, e), e);
			block(t, o, BLOCKED, e);
			break;
		case "mutex.lock":
			o = obj(18, id, cls, e);
			resume(t, o, 1, e);
			own(o, t, e);
			break;
		case "cond.wait":
			o = obj(19, id, cls, e);
			block(t, o, WAITING, e);
			m = m_ids.get(0).get(id);
			if (m != null && m.m_owner == t)
				m.m_owner = null;
			break;
		case "cond.wakeup":
			o = obj(19, id, cls, e);
			resume(t, o, 3, e);
			m = m_ids.get(0).get(id);
			if (m != null)
				own(m, t, e);
			break;
		case "trace.destroy":
			e.m_action = 0;
			m_ended = true;
			break;
		}
		if (t != null && o != t)	// mutex.* and cond.*: the thread, and for mutex.block the owner if known
			e.m_args = owner != null ? new Arg[] { arg(t), arg(owner) } : new Arg[] { arg(t) };
		if (o != null) {
			e.m_object = o.m_seqNum;
			e.m_objectType = o.m_type;
			o.m_last = e.m_eventNum;
		}
		if (t != null)
			t.m_last = e.m_eventNum;
		e.m_states = m_objs.get(2).stream().mapToInt(x -> x.m_state).toArray();
		check(e, t, o);
	}

	private Ev add(String name, long[] frames)
	{
		Ev e = new Ev();
		e.m_eventNum = ++m_lastNum;
		e.m_eventName = name;
		e.m_time = m_now;
		e.m_frames = frames;
		m_events.put(e.m_eventNum, e);
		m_events.remove(e.m_eventNum - m_cacheSize);
		return e;
	}

	/** The object of that type with that trace id, made on first sight. */
	private Obj obj(int type, long id, String cls, Ev e)
	{
		Obj o = m_ids.get(type - 18).get(id);
		if (o == null) {
			List<Obj> l = m_objs.get(type - 18);
			o = new Obj((byte) type, l.size() + 1);
			o.m_variableAddress = id;
			o.m_creationEventNum = e.m_eventNum;
			if (e.m_frames.length > 0)
				o.m_creator = m_locs.get((int) e.m_frames[0] - 1).m_name;
			l.add(o);
			m_ids.get(type - 18).put(id, o);
		}
		if (cls != null)
			o.m_class = cls;
		if (type != 20)
			o.m_displayName = (o.m_class == null ? "Object" : o.m_class) + "@" + id;
		return o;
	}

	/** The address of a code location, handed out on first sight. */
	private long location(String name, String file, int line)
	{
		String k = name + "," + file + "," + line;
		Location l = m_locKeys.get(k);
		if (l == null) {
			m_locKeys.put(k, l = new Location(name, file, line, m_locs.size() + 1));
			m_locs.add(l);
		}
		return l.m_address;
	}

	private void own(Obj m, Obj t, Ev e)
	{
		m.m_owner = t;
		m.m_ownerEvent = e.m_eventNum;
		m.m_ownerTime = m_now;
	}

	/** The thread blocks (mutex) or waits (condition variable): counts Contentions or Waits. */
	private void block(Obj t, Obj o, int state, Ev e)
	{
		t.m_state = state;
		t.m_on = o;
		t.m_since = m_now;
		t.m_onEvent = e.m_eventNum;
		t.m_was = null;
		count(state == BLOCKED ? 0 : 2, t, o, e, 1);
	}

	/** The thread goes on: adds the time to Blocked time (s 1) or Wait time (s 3). */
	private void resume(Obj t, Obj o, int s, Ev e)
	{
		if (t.m_on == o && t.m_state == (s == 1 ? BLOCKED : WAITING)) {
			count(s, t, o, e, m_now - t.m_since);
			t.m_was = o;
			t.m_until = m_now;
		}
		t.m_state = RUNNING;
		t.m_on = null;
	}

	private void count(int s, Obj t, Obj o, Ev e, long amount)
	{
		for (Obj x : new Obj[] { t, o })
			if ((m_statMask[s] & bit(x.m_type)) != 0)
				x.m_stat[s] += amount;
		m_samples.add(new double[] { s, e.m_frames.length > 0 ? e.m_frames[0] : 0, o.m_type, o.m_seqNum, t.m_seqNum,
			s % 2 == 1 ? amount / 1e6 : amount });
	}

	private static Arg arg(Obj o)
	{
		return new Arg(o.m_type, o.m_seqNum, KINDS[o.m_type - 18] + " " + name(o));
	}

	private static Arg arg(long eventNum, String eventName)
	{
		return new Arg(-4, eventNum, eventName);
	}

	// ---------------------------------------------------------------- rule checking

	/** Checks every enabled rule after event e (thread t, object o). */
	private void check(Ev e, Obj t, Obj o)
	{
		for (Map.Entry<Integer, RuleEntry> en : m_rules.entrySet()) {
			RuleEntry r = en.getValue();
			Value[] p = r.m_rule.m_parameters;
			if (!r.m_on || !valid(r.m_rule))
				continue;
			switch (r.m_rule.m_templateNum) {
			case 4:
				List<Obj> c = e.m_eventName.equals("mutex.block") ? cycle(t) : null;
				if (c != null) {
					StringBuilder fm = new StringBuilder("Deadlock: ");
					List<Arg> a = new ArrayList<Arg>();
					for (Obj x : c) {
						fm.append("%s is blocked on %s held by %s.%l");
						a.addAll(Arrays.asList(arg(x), arg(x.m_on), arg(x.m_on.m_owner)));
					}
					for (Obj x : c) {
						fm.append("%t");
						a.add(arg(x.m_onEvent, "mutex.block"));
					}
					violate(en, e, t, fm.toString(), a.toArray(new Arg[0]));
				}
				break;
			case 5:
				for (Obj x : new Obj[] { t, o == t ? null : o }) {
					int s = x == null ? -1 : Arrays.asList(STATS).indexOf(p[1].m_string);
					if (s < 0 || (STAT_TYPES[s] & bit(x.m_type)) == 0 || !matches(p[0].m_objectRef, x))
						continue;
					Attribute a = stat(x, s);
					if (compare(value(a), p[2].m_long, num(p[3])) && r.m_fired.add(x.m_type * (1L << 40) + x.m_seqNum))
						violate(en, e, x, "%s of %s is %s.%l%t",
							new Arg(-7, 0, STATS[s]), arg(x), new Arg(15, 0, a.m_string), arg(e.m_eventNum, e.m_eventName));
				}
				break;
			case 6:	// a block or wait going on, or just ended
				for (Obj x : m_objs.get(2)) {
					Obj on = x.m_on != null ? x.m_on : x.m_was;
					if (on != null && (x.m_on != null ? m_now : x.m_until) - x.m_since > num(p[1]) * 1e6
							&& matches(p[0].m_objectRef, x) && r.m_fired.add(x.m_onEvent))
						violate(en, e, x, "%s " + (x.m_on != null ? "has been " : "was ") + (on.m_type == 18 ? "blocked" : "waiting") + " on %s for more than %s seconds.%l%t",
							arg(x), arg(on), new Arg(15, 0, Double.toString(num(p[1]))),
							arg(x.m_onEvent, on.m_type == 18 ? "mutex.block" : "cond.wait"));
				}
				break;
			case 7:
				EventRef ref = p[0].m_eventRef;
				if (ref != null && glob(ref.m_eventName, e.m_eventName)
						&& (ref.m_thread == null || t != null && matches(ref.m_thread, t))
						&& (ref.m_object == null || o != null && matches(ref.m_object, o))
						&& (glob(ref.m_caller, "") || e.m_frames.length > 0 && caller(ref.m_caller, m_locs.get((int) e.m_frames[0] - 1).m_name))) {
					List<Arg> a = new ArrayList<Arg>(Arrays.asList(arg(e.m_eventNum, e.m_eventName)));
					String fm = "%s occurred";
					if (t != null) {
						fm += " in %s";
						a.add(arg(t));
					}
					if (e.m_frames.length > 0) {
						Location l = m_locs.get((int) e.m_frames[0] - 1);
						fm += " at %s";
						a.add(new Arg(10, l.m_address, l.m_name + (l.hasSource() ? " (" + l.m_filename + ":" + l.m_lineno + ")" : "")));
					}
					a.add(arg(e.m_eventNum, e.m_eventName));
					violate(en, e, o == null ? t : o, fm + ".%l%t", a.toArray(new Arg[0]));
				}
				break;
			}
		}
	}

	/** The threads of a deadlock closed by t blocking, t first; null when there is none. */
	private List<Obj> cycle(Obj t)
	{
		List<Obj> c = new ArrayList<Obj>();
		for (Obj x = t; x != null && x.m_state == BLOCKED && x.m_on.m_type == 18 && c.size() <= m_objs.get(2).size(); ) {
			c.add(x);
			x = x.m_on.m_owner;
			if (x == t)
				return c;
		}
		return null;
	}

	private void violate(Map.Entry<Integer, RuleEntry> en, Ev src, Obj about, String format, Arg... args)
	{
		RuleEntry r = en.getValue();
		if (r.m_everywhere || src.m_frames.length > 0 && r.m_where.contains(src.m_frames[0]))
			return;
		Ev v = add("rule.violation", src.m_frames);
		v.m_violatedRule = en.getKey();
		v.m_states = src.m_states;
		v.m_action = r.m_rule.m_actions | 0x200;
		if (about != null) {
			v.m_object = about.m_seqNum;
			v.m_objectType = about.m_type;
		}
		v.m_format = format;
		v.m_args = args;
		m_violations.add(v);
	}

	/** Object expressions: 1 name, 2 id, 3 start function, 4 variable, 5 creator function, 7 display name. */
	private static boolean matches(ObjectRef r, Obj o)
	{
		if (r == null)
			return true;
		if (r.m_objectType != 0 && r.m_objectType != o.m_type)
			return false;
		switch (r.m_expressionType) {
		case 1: return glob(r.m_expression, o.m_objectName);
		case 2: return glob(r.m_expression, Long.toString(o.m_seqNum));
		case 3: return o.m_type == 20 && caller(r.m_expression, typeInfo(o));
		case 4: return glob(r.m_expression, "0x" + Long.toHexString(o.m_variableAddress));
		case 5: return caller(r.m_expression, o.m_creator);
		case 7: return glob(r.m_expression, name(o));
		default: return true;
		}
	}

	/** A function pattern matches "Class.method" or just "method". */
	private static boolean caller(String pattern, String fn)
	{
		return glob(pattern, fn) || glob(pattern, fn.substring(fn.lastIndexOf('.') + 1));
	}

	/** A number Value: -5 scaled by 100, -6 by 100000, else plain. */
	private static double num(Value v)
	{
		return v.m_type == -5 ? v.m_long / 100.0 : v.m_type == -6 ? v.m_long / 100000.0 : v.m_long;
	}

	/** A violation as plain text: %s the argument, %t the event, %l a space. */
	private static String text(Ev v)
	{
		StringBuilder b = new StringBuilder();
		String f = v.m_format;
		int a = 0;
		for (int i = 0; i < f.length(); i++) {
			char c = f.charAt(i), d = i + 1 < f.length() ? f.charAt(i + 1) : ' ';
			if (c != '%' || "stlx".indexOf(d) < 0) {
				b.append(c);
				continue;
			}
			i++;
			if (d == 'l')
				b.append(' ');
			else if (d == 't')
				b.append(" [event ").append(v.m_args[a].m_long).append(' ').append(v.m_args[a++].m_string).append(']');
			else if (d == 's')
				b.append(v.m_args[a++].m_string);
			else
				a++;
		}
		return b.toString();
	}

	private void reset()
	{
		m_events.clear();
		m_violations.clear();
		m_samples.clear();
		for (int i = 0; i < 3; i++) {
			m_objs.get(i).clear();
			m_ids.get(i).clear();
		}
		m_lastNum = m_delivered = m_now = 0;
		m_current = null;
		m_replay = new ArrayList<String[]>();
		m_replayPos = 0;
		m_live = m_ended = m_forwarding = false;
		m_target = null;
		for (RuleEntry r : m_rules.values())
			r.m_fired.clear();
	}
}
