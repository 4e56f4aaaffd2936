package com.dec.vt.lib;

/**
 * SKELETON: replaced by the analysis engine stand-in.
 */
public class EventDB
{
	public EventDB(String rhost, String ruser, String ventptr, RemoteExec rexec, String clientVersion) throws Exception {  }
	public void ProcessInit(String[] argv, String[] envp) throws VTException {  }
	public void ProcessStart(String[] argv, String[] envp) throws VTException {  }
	public void ProcessAttach(int pid) throws VTException {  }
	public void ProcessDetach() throws VTException {  }
	public void ProcessTerminate() throws ProcessException {  }
	public void ProcessEnableEvents(int classes) throws VTException {  }
	public void ProcessEnableSynchEvents(int classes) throws VTException {  }
	public void ProcessSetCollectedCalls(int depth) throws VTException {  }
	public void ProcessSetDiskBufferSize(int size) throws VTException {  }
	public void ProcessSetImage(String image) throws NoSymbolException, NotSuppException, VTException {  }
	public void ProcessSetWorkingDir(String dir) throws FileNotFoundException, SecurityException {  }
	public void ProcessSetWindow(int x, int y) {  }
	public void ProcessSetLaunchCommand(String cmd) {  }
	public String ProcessGetEnv(String name) { return null; }
	public String ProcessGetTerminalEmulator() { return null; }
	public void ProcessStartFastForward(int events, int synched) throws AckFailException, VTException {  }
	public void ProcessStopFastForward(int events, int synched) throws VTException {  }
	public void ProcessDisplayDebug(int flags, boolean firstTry) throws ProcessException, VTException {  }
	public boolean ProcessNeedsInstrumentation() throws VTException { return false; }
	public boolean ProcessAlreadyInstrumented() throws VTException { return false; }
	public String ProcessGetPreviousInstrumentation() throws VTException { return null; }
	public String ProcessGetDefaultInstrumentation() throws VTException { return null; }
	public void ProcessInstrumentImage(String cmd) throws VTException {  }
	public void ProcessIgnoreInstrumentedImage() throws VTException {  }
	public int ProcessGetNUMARads() { return 0; }
	public void ProcessSetNUMAOptions(int options) {  }
	public void ProcessStartNUMASampling(int arg) throws VTException {  }
	public VPRuntimeData VPRuntimeGet(boolean relative) { return null; }
	public Attribute[] CPUGetAttributes(long id) throws NoSuchObjectException, OutOfScopeException { return null; }
	public Attribute[] RADGetAttributes(long id) throws NoSuchObjectException, OutOfScopeException { return null; }
	public long[] SummaryGet(int what, int arg) throws VTException { return null; }
	public void FileOpen(String name) throws FileNotFoundException, SecurityException, IOException, LogFileException {  }
	public void FileSetImage(String name) throws VTException {  }
	public void FileVerifySymbolLoad(String image) throws VTException {  }
	public void Reset(int mode) {  }
	public void SetCacheSize(int size) {  }
	public void CacheDump(String file) throws SecurityException, FileNotFoundException {  }
	public EventData EventGetNext(long timeoutMs) throws EOFException, IOException, VTException { return null; }
	public EventData EventGetCurrent() throws BadValueException { return null; }
	public EventData EventGetData(long eventNum) throws OutOfScopeException, IOException { return null; }
	public int EventGetArgType(EventData e, int argNo) throws NoSuchObjectException, OutOfScopeException, BadValueException { return 0; }
	public int EventGetIntArg(EventData e, int argNo) throws VTException { return 0; }
	public long EventGetLongArg(EventData e, int argNo) throws VTException { return 0; }
	public String EventGetStringArg(EventData e, int argNo) throws VTException { return null; }
	public String EventGetViolationFormat(EventData e) throws BadValueException, VTException { return null; }
	public Location[] EventGetLocation(EventData e) throws NoSuchObjectException, OutOfScopeException { return null; }
	public ObjectData ObjectGetData(ObjectData key) throws VTException { return null; }
	public String ObjectGetTypeInfo(ObjectData key) throws VTException { return null; }
	public long ObjectGetLastEvent(ObjectData key) throws VTException { return 0; }
	public Attribute[] ObjectGetAttributes(ObjectData key) throws BadValueException, NoSuchObjectException, OutOfScopeException { return null; }
	public Attribute[] ObjectGetStats(ObjectData key) throws NoSuchObjectException, OutOfScopeException { return null; }
	public Relationship[] ObjectGetRelations(ObjectData key, int mask) throws NoSuchObjectException { return null; }
	public Attribute ObjectGetStat(ObjectData key, String stat) throws NoSuchObjectException { return null; }
	public long[] ObjectGetAll(int type, int flags) throws BadValueException { return null; }
	public ObjectStatistics[] ObjectGetAllByStatistic(int type, String stat, byte op, String threshold, int flags) throws BadValueException { return null; }
	public long ObjectGetStartRoutineAddress(ObjectData thread) throws VTException { return 0; }
	public String[] ObjectGetStatisticNames(int type, int flags) throws BadValueException { return null; }
	public long[] ObjectGetStatisticFlags() { return null; }
	public long ObjectGetStatisticHelpID(String stat) { return 0; }
	public void ObjectSetStatisticOptions(int type, String stat, int options) throws VTException {  }
	public void ObjectSetStatisticInterval(String stat, int interval) throws VTException {  }
	public void ObjectSetStatisticThreshold(String stat, long threshold) {  }
	public int RuleCreate(Rule r) throws VTException { return 0; }
	public void RuleDelete(int seq) throws NoSuchObjectException {  }
	public void RuleEnable(int seq, boolean on) throws NoSuchObjectException {  }
	public boolean RuleIsEnabled(int seq) throws NoSuchObjectException { return false; }
	public void RuleSuppress(int seq, long where) throws NoSuchObjectException {  }
	public void RuleSuppressAtLocation(int seq, EventData e, int x) throws NoSuchObjectException {  }
	public Attribute RuleArgValidate(int seq, int argIndex) { return null; }
	public String[] SymbolFind(int kind, String a, String b, String c) throws BadValueException { return null; }
	public void ProfileEnable(String stat, int mask) throws BadValueException {  }
	public ProfileBucket[] ProfileGet(String stat) throws VTException { return null; }
	public ProfileBucket[] ProfileGetByObject(String stat, long seqOrPage, int typeOrRad) throws VTException { return null; }
	public ProfileTotal[] ProfileGetTotals(String stat) throws BadValueException { return null; }
	public void WarpSetOptions(int on) {  }
	public int[] WarpGetThreadState() { return null; }
	public void OutputFileSet(String file, boolean enable) throws SecurityException, FileNotFoundException {  }
	public void OutputFileClose() {  }
	public void OutputFileEnable(boolean on) throws FileNotFoundException {  }
	public boolean OutputFileExists(String file) { return false; }
	public Location AddressGetLocation(long addr) { return null; }
	public void SetSource(String[] dirs) throws BadValueException {  }
	public String TranslatePath(String path, boolean isProgram) throws FileNotFoundException { return null; }
	public char[] getContents(String file) throws FileNotFoundException, NoPermissionException, IOException { return null; }
	public String getWorkingDirectory() { return null; }
	public VTFile[] getDirList(String dir, String pattern) throws VTException { return null; }
	public void deleteFile(String path) throws VTException {  }
	public String getServerVersion() { return null; }
	public void VTServerExit() throws VTException {  }
	public TemplateData[] TemplateGetAll() { return new TemplateData[0]; }
}
