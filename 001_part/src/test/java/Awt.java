import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * What the GUI tests share: the main window as VTApp starts it, work done on the AWT thread, as the
 * program's own listeners run, and the error dialog that the program shows.
 */
final class Awt
{
	private Awt()
	{
	}

	/** The main window, started as VTApp starts it the first time it is asked for. */
	static ControlPanel controlPanel() throws Exception
	{
		if (VTApp.getControlPanel() == null)
			new VTApp(new String[0]);
		return VTApp.getControlPanel();
	}

	/** Runs c on the AWT thread and returns its result. */
	static <T> T call(Callable<T> c) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(c);
		EventQueue.invokeLater(task);
		return task.get();
	}

	/** Waits for the error dialog, closes it and returns its message. */
	static String closeProblemDialog() throws Exception
	{
		while (true) {
			String text = call(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof ProblemDialog && w.isShowing()) {
						w.dispose();
						return ((ProblemDialog) w).m_errorLabel.getText();
					}
				return null;
			});
			if (text != null)
				return text;
			Thread.sleep(100);
		}
	}
}
