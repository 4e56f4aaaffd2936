import java.io.DataInputStream;
import java.io.IOException;

/**
 * HelpListener serves the standalone help viewer ("VTHelp server"): it reads
 * help context ids, as 8-byte big-endian longs, from standard input and shows
 * the topic of each. The viewer exits at the end of the input, when the
 * program that started it has quit.
 */
public class HelpListener extends Thread {

	public HelpListener() {
		super("Help Listener");
		setDaemon(true);
		start();
	}

	public void run() {
		DataInputStream in = new DataInputStream(System.in);
		try {
			while (true) {
				// readLong throws EOFException, an IOException, when standard input ends. That
				// ends the loop.
				long id = in.readLong();
				Debug.out.println("HelpListener: topic " + id);
				VTHelp.getInstance().display(id);
			}
		} catch (IOException e) {
			Debug.out.println("HelpListener: end of input " + e);
		}
		// The whole viewer exits, whether the input ended or the read failed.
		System.exit(0);
	}
}
