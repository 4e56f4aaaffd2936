import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.help.JHelp;

import org.junit.Test;

/**
 * Help: a Help menu item of the main window shows its topic after the help server's message; the
 * standalone viewer reports an id without a topic, shows the topics it reads from its input and
 * ends with it.
 */
public class HelpTest
{
	@Test(timeout = 60000)
	public void helpMenuItemShowsItsTopic() throws Exception
	{
		ControlPanel cp = Awt.controlPanel();
		// The item is not awaited, because its error dialog has to be closed from this thread
		// first.
		EventQueue.invokeLater(() -> cp.miBasicTasks_Action(null));
		// no help server is installed here: its message comes first, then JavaHelp shows the topic
		assertEquals("Unable to start help viewer", Awt.closeProblemDialog());
		VTHelp help = Awt.showing(VTHelp.class);
		assertEquals(VTHelpDefs.GetName(3L),
			Awt.call(() -> ((JHelp) help.getComponent(0)).getModel().getCurrentID().id));
	}

	@Test(timeout = 60000)
	public void standaloneViewerShowsTopicsUntilItsInputEnds() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The viewer runs in a JVM of its own, since it ends when its input ends.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "HelpTest", "server")
			.redirectErrorStream(true).start();
		DataOutputStream out = new DataOutputStream(p.getOutputStream());
		// Id 9999 has no topic and must be reported; 76 must be the topic shown at the end.
		out.writeLong(9999L);
		out.writeLong(76L);
		out.flush();
		// The child gets three seconds to read both ids, and it must still be running while its
		// input is open.
		Thread.sleep(3000);
		assertTrue(p.isAlive());
		// Closing the input must end the viewer with exit code 0.
		out.close();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String said = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(said, said.contains("Unable to find help topic for id: 9999\ntopic " + VTHelpDefs.GetName(76L)));
	}

	/**
	 * The standalone viewer, VTHelp.main, as the child process of the test above: its error dialogs
	 * are closed as the user closes them, their messages and the topic shown at its end printed.
	 */
	public static void main(String[] args) throws Exception
	{
		// Closes each error dialog as it appears and prints its message; only an exception ends
		// the loop.
		Thread user = new Thread(() -> {
			try {
				while (true)
					System.out.println(Awt.closeProblemDialog());
			} catch (Exception e) {
			}
		});
		// A daemon thread, so that it does not keep the JVM alive after the viewer ends.
		user.setDaemon(true);
		user.start();
		// The last topic is printed as the JVM exits, however the viewer ends.
		Runtime.getRuntime().addShutdownHook(new Thread(() ->
			System.out.println("topic " + ((JHelp) VTHelp.getInstance().getComponent(0)).getModel().getCurrentID().id)));
		VTHelp.main(args);
	}
}
