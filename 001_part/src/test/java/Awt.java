import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * What the GUI tests share: the main window as VTApp starts it, work done on the AWT thread, as the
 * program's own listeners run, a trace file played from the Play Trace File dialog, and the windows
 * that the program shows.
 */
final class Awt
{
	private Awt()
	{
	}

	/** The main window, started as VTApp starts it the first time it is asked for. */
	static ControlPanel controlPanel() throws Exception
	{
		// VTApp is built only once; later calls reuse its main window.
		if (VTApp.getControlPanel() == null)
			new VTApp(new String[0]);
		return VTApp.getControlPanel();
	}

	/** Runs c on the AWT thread and returns its result. */
	static <T> T call(Callable<T> c) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(c);
		// The task is queued and then awaited, so a failure in c comes back as an
		// ExecutionException. Calling this on the AWT thread would wait forever.
		EventQueue.invokeLater(task);
		return task.get();
	}

	/** Plays the trace file as File &gt; Play Trace File... plays it; with toTheEnd, waits for its end. */
	static void play(String path, boolean toTheEnd) throws Exception
	{
		ControlPanel cp = controlPanel();
		// A false result from replayButton_Action means the trace did not start and fails the
		// test.
		if (!call(() -> {
			ReplayDialog rd = new ReplayDialog(cp);
			rd.logComboBox.setText(path);
			return rd.replayButton_Action(null, false);
		}))
			throw new AssertionError("not played: " + path);
		while (toTheEnd && call(() -> cp.getAppState()) != ControlPanel.STATE_EOF)
			Thread.sleep(100);
	}

	/** Waits for a window of that class to show and returns it. */
	static <T extends Window> T showing(Class<T> type) throws Exception
	{
		while (true) {
			// Windows are searched on the AWT thread and the search repeats every 100 ms with no
			// limit; only the test timeout bounds it.
			T found = call(() -> {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						return type.cast(w);
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
	}

	/** Waits for the error dialog, closes it and returns its message. */
	static String closeProblemDialog() throws Exception
	{
		ProblemDialog d = showing(ProblemDialog.class);
		return call(() -> {
			// The label text is still readable after dispose.
			d.dispose();
			return d.m_errorLabel.getText();
		});
	}
}
