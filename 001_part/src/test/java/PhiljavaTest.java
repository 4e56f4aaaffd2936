import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * philjava as its main wires it: five philosophers, each taking its left chopstick and then the
 * right one it shares with its neighbour. Run as a child process and stopped after its first lines.
 */
public class PhiljavaTest
{
	@Test(timeout = 60000)
	public void fivePhilosophersTakeTheirLeftChopsticks() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "philjava")
			.redirectErrorStream(true).start();
		Set<String> left = new HashSet<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// Stops once five distinct philosophers have reported their left chopstick, or when
			// the child's output ends; a name reported twice counts once.
			while (left.size() < 5 && (line = in.readLine()) != null) {
				assertTrue(line, line.matches("philosopher[0-4] (acquired left chopstick \\.\\.\\.attempting to get right chopstick|eating)"));
				if (line.endsWith("right chopstick"))
					left.add(line.substring(0, line.indexOf(' ')));
			}
		} finally {
			// Runs even when an assertion fails, so the child never outlives the test.
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
		assertTrue(left.toString(), left.size() == 5);
	}
}
