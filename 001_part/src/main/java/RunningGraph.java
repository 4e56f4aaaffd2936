import com.dec.vt.lib.EventData;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The live strip chart of the main window: how many threads of the program are running, per
 * graph interval of program time, against the number of active CPUs. The count follows the
 * thread events (a thread starts running at thread.init, stops at mutex.block and cond.wait,
 * runs again at mutex.lock and cond.wakeup, and is gone at thread.exit). Stretches in which no
 * events arrive (fast forward) are shaded. An interval of 0 switches the graph off.
 */
public class RunningGraph extends Canvas
{
	/** Width of one interval's bar in pixels. */
	static final int BAR_WIDTH = 4;

	/** Change points: at program time m_times[i] the running count became m_counts[i]. */
	private long[] m_times = new long[256];
	/**
	 * Kept parallel to m_times and grown with it, so index i of both always describes the same
	 * change point.
	 */
	private int[] m_counts = new int[256];
	private int m_numPoints;
	/** Fast-forward stretches: start and end times (end -1 while still forwarding). */
	private long[] m_ffStart = new long[16];
	private long[] m_ffEnd = new long[16];
	private int m_numFF;

	private int m_running;
	private long m_lastTime;
	private long m_paintedBucket = -1;
	private int m_interval = 1000000;
	private int m_activeCPUs = 1;
	private Image m_offscreen;

	public RunningGraph()
	{
		setBackground(Color.black);
	}

	/**
	 * Takes in one event. The graph is drawn again when the event opens a new interval, or at
	 * once when include is set (paused, end of the run).
	 */
	public synchronized void updateNow(EventData ev, boolean include)
	{
		if (ev != null) {
			int running = m_running;
			String name = ev.m_eventName;
			if ("thread.init".equals(name) || "mutex.lock".equals(name) || "cond.wakeup".equals(name))
				running++;
			else if ("thread.exit".equals(name) || "mutex.block".equals(name) || "cond.wait".equals(name))
				running--;
			// Clamped so that an exit or block with no matching start cannot drive the count below
			// zero.
			if (running < 0)
				running = 0;
			// Time never moves backwards. An event older than the latest one is recorded at the
			// latest time.
			m_lastTime = Math.max(m_lastTime, ev.m_time);
			// A point is added only when the count changes, so events that leave it unchanged cost
			// no storage.
			if (running != m_running)
				addPoint(m_lastTime, running);
		}
		if (m_interval <= 0)
			return;
		// Example: interval 1000000 and last time 2500000 give bucket 2. Without include, the
		// graph is repainted only when the bucket changes.
		long bucket = m_lastTime / m_interval;
		if (include || bucket != m_paintedBucket) {
			m_paintedBucket = bucket;
			repaint();
		}
	}

	private void addPoint(long time, int running)
	{
		// Both arrays double when full. Only the m_numPoints filled counts are copied.
		if (m_numPoints == m_times.length) {
			m_times = grow(m_times);
			int[] c = new int[m_counts.length * 2];
			System.arraycopy(m_counts, 0, c, 0, m_numPoints);
			m_counts = c;
		}
		m_times[m_numPoints] = time;
		m_counts[m_numPoints++] = running;
		m_running = running;
	}

	private static long[] grow(long[] a)
	{
		long[] b = new long[a.length * 2];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	/** No events are arriving: the stretch from now on is shaded. */
	public synchronized void startFastForward()
	{
		// Only one stretch can be open at a time, so a second start before a stop is ignored.
		if (m_numFF > 0 && m_ffEnd[m_numFF - 1] == -1)
			return;
		if (m_numFF == m_ffStart.length) {
			m_ffStart = grow(m_ffStart);
			m_ffEnd = grow(m_ffEnd);
		}
		m_ffStart[m_numFF] = m_lastTime;
		m_ffEnd[m_numFF++] = -1;
		repaint();
	}

	public synchronized void stopFastForward()
	{
		// A stop without an open stretch just repaints.
		if (m_numFF > 0 && m_ffEnd[m_numFF - 1] == -1)
			m_ffEnd[m_numFF - 1] = m_lastTime;
		repaint();
	}

	/** A new run: the history is cleared. */
	public synchronized void reset()
	{
		m_numPoints = 0;
		m_numFF = 0;
		m_running = 0;
		m_lastTime = 0;
		// -1 matches no bucket, so the next event always repaints.
		m_paintedBucket = -1;
		repaint();
	}

	/** @param microseconds the program time of one bar; 0 switches the graph off */
	public synchronized void setInterval(int microseconds)
	{
		m_interval = microseconds;
		m_paintedBucket = -1;
		repaint();
	}

	public synchronized void setActiveCPUs(int cpus)
	{
		m_activeCPUs = cpus;
		repaint();
	}

	/** @return the program time of the latest event seen (microseconds) */
	public synchronized long getLastTime()
	{
		return m_lastTime;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(300, 60);
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(50, 30);
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics screen)
	{
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0)
			return;
		// The off-screen image is remade when the size changes. Drawing off-screen, together with
		// update() not clearing first, keeps the chart from flickering.
		if (m_offscreen == null || m_offscreen.getWidth(null) != d.width || m_offscreen.getHeight(null) != d.height)
			m_offscreen = createImage(d.width, d.height);
		Graphics g = m_offscreen.getGraphics();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		g.setFont(Util.getSmallFont());
		FontMetrics fm = g.getFontMetrics();
		// Only the data reads are locked. Image and font setup happen outside the lock.
		synchronized (this) {
			if (m_interval <= 0) {
				g.setColor(Color.gray);
				g.drawString("Graph interval OFF", 4, fm.getAscent() + 2);
			} else {
				drawBars(g, d, fm);
			}
		}
		g.dispose();
		screen.drawImage(m_offscreen, 0, 0, null);
	}

	/** Draws one bar per interval, newest at the right, scaled to the larger of CPUs and threads. */
	private void drawBars(Graphics g, Dimension d, FontMetrics fm)
	{
		int bars = d.width / BAR_WIDTH;
		// Example: width 300 gives 75 bars. With last bucket 100, first is 26 and 75 intervals are
		// shown. Before bucket 74, first stays 0 and there are fewer bars.
		long last = m_lastTime / m_interval;
		long first = Math.max(0, last - bars + 1);
		int[] max = new int[(int) (last - first + 1)];
		int top = m_activeCPUs;
		// running count at the start of the first visible interval, then the maximum per interval
		int p = 0, running = 0;
		// The count in force at the start of the first bar is the last change before it.
		while (p < m_numPoints && m_times[p] < first * m_interval)
			running = m_counts[p++];
		for (int b = 0; b < max.length; b++) {
			long end = (first + b + 1) * (long) m_interval;
			// A bar starts from the count carried in, so an interval with no changes still shows
			// the count that holds throughout.
			max[b] = running;
			while (p < m_numPoints && m_times[p] < end) {
				running = m_counts[p++];
				max[b] = Math.max(max[b], running);
			}
			top = Math.max(top, max[b]);
		}
		int h = d.height - 2;
		// top is at least the CPU count, and max(1, …) avoids dividing by 0. Example: height 60
		// gives h 58, and with top 4 that is 14.5 pixels per thread.
		double scale = (double) h / Math.max(1, top);
		for (int f = 0; f < m_numFF; f++) {
			// An open stretch, with end -1, is shaded up to the newest bar.
			long s = m_ffStart[f] / m_interval, e = (m_ffEnd[f] == -1 ? last : m_ffEnd[f] / m_interval);
			if (e < first)
				continue;
			int x0 = (int) (Math.max(s, first) - first) * BAR_WIDTH;
			g.setColor(Color.darkGray);
			g.fillRect(x0, 0, (int) (e - Math.max(s, first) + 1) * BAR_WIDTH, d.height);
		}
		g.setColor(Color.green);
		for (int b = 0; b < max.length; b++) {
			int bh = (int) Math.round(max[b] * scale);
			g.fillRect(b * BAR_WIDTH, d.height - bh, BAR_WIDTH - 1, bh);
		}
		int cpuY = d.height - (int) Math.round(m_activeCPUs * scale);
		g.setColor(Color.yellow);
		g.drawLine(0, cpuY, d.width, cpuY);
		String text = m_running + " running, " + m_activeCPUs + (m_activeCPUs == 1 ? " CPU" : " CPUs");
		g.drawString(text, d.width - fm.stringWidth(text) - 4, fm.getAscent() + 1);
	}
}
