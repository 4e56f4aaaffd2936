/*
 * Runs forever on its own thread: once a second it toggles a component's visibility so it blinks,
 * and it writes the time elapsed since construction into a label as zero-padded hh:mm:ss.
 */
import java.awt.Component;
import java.awt.Label;

class AtomTimer implements Runnable 
{
	Label		m_label;
	Component	m_image;
	long		m_firstTime;

	AtomTimer(Label label, Component image) 
	{
		m_firstTime = System.currentTimeMillis();
		m_label = label;
		m_image = image;
	}
  
	public void run() 
	{
		while (true) {
			if (m_image.isVisible())
				m_image.setVisible(false);
			else
				m_image.setVisible(true);
	
			// Elapsed seconds. Example: 3725000 ms gives 3725 s, shown as 01:02:05.
			int currentTime = (int)((System.currentTimeMillis() - m_firstTime) / 1000);
			int hours  =  currentTime / 3600;
			currentTime %= 3600;
			int minutes = currentTime / 60;
			int seconds = currentTime % 60;
	
			m_label.setText((hours < 10 ? "0" : "") + String.valueOf(hours) + ":" + 
			     (minutes < 10 ? "0" : "") + String.valueOf(minutes) + ":" +
		    (seconds < 10 ? "0" : "") + String.valueOf(seconds));

			// An interrupt is swallowed and the loop continues, so the thread never ends on its
			// own.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
