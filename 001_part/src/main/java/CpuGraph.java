import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The "CPU Utilization" window: one pie per CPU of the virtual-processor runtime samples
 * (CpuVPData), a slice per thread in the thread's colour. A click on a slice opens the
 * thread's details, a click outside the pie the CPU's details. When the engine has no samples
 * it says so.
 */
public class CpuGraph extends FrameView implements ViewInterface
{
	private ControlPanel m_cp;
	private Panel m_pies;
	private Button dismissButton;

	/** A CPU's pie; the slices are the PanelData of its threads. */
	class CpuPie extends PieChart {
		long m_cpu;
		PanelData[] m_threads;

		CpuPie(long cpu, PanelData[] threads) {
			m_cpu = cpu;
			m_threads = threads;
		}

		public Dimension getPreferredSize() {
			return new Dimension(200, 200);
		}

		public void sliceClicked(int slice, MouseEvent ev) {
			try {
				// A negative slice means the click fell outside the pie, so the CPU object itself
				// (type 39) is looked up by its id.
				BaseData bd = (slice < 0) ? VTDatabase.getInstance().getObject(m_cpu, 39)
					: VTDatabase.getInstance().getObject(m_threads[slice].m_id, m_threads[slice].m_type);
				FrameView wnd = bd.getAttributeWindow();
				if (wnd == null)
					wnd = bd.createAttributeWindow();
				wnd.setVisible(true);
			} catch (NoSuchObjectException e) {
				MessageHandler.getInstance().handleMessage(CpuGraph.this, new Message(1, e), e);
			}
		}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			shutdown();
		}
	}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			shutdown();
		}
	}

	/** @throws VTException when the engine keeps no virtual-processor runtime data */
	public CpuGraph(ControlPanel cp) throws VTException
	{
		m_cp = cp;
		setTitle("CPU Utilization");
		setLayout(new BorderLayout(0, 5));
		setFont(Util.getDefaultFont());
		setBackground(ColorDatabase.getInstance().getBackground());
		m_pies = new Panel();
		add(m_pies, BorderLayout.CENTER);
		dismissButton = new Button("Dismiss");
		dismissButton.addActionListener(new SymAction());
		add(new ButtonPanel(dismissButton), BorderLayout.SOUTH);
		addWindowListener(new SymWindow());
		// Throwing here happens before register. A window without runtime data is never
		// registered, and the caller gets the exception.
		if (!fill())
			throw new VTException("No CPU runtime data");
		pack();
		FrameView.autoPosition(this);
		ViewHandler.getInstance().register(this);
	}

	/** Builds the pies from the current samples; false when there is no runtime data at all. */
	private boolean fill()
	{
		CpuVPData vp = new CpuVPData(-1);
		// Null data means the engine keeps no runtime data. The current pies are left as they are.
		if (vp.data == null)
			return false;
		m_pies.removeAll();
		Vector cpus = new Vector();
		// Collects each distinct CPU id once, in the order first seen. Vector.contains compares
		// the Long values with equals.
		for (int i = 0; i < vp.data.m_data.length; i++) {
			Long cpu = new Long(vp.data.m_data[i].m_cpuid);
			if (!cpus.contains(cpu))
				cpus.addElement(cpu);
		}
		if (cpus.size() == 0) {
			m_pies.setLayout(new BorderLayout());
			// With no CPUs the pie loop below adds nothing, so this label is the only content.
			m_pies.add(new Label("No CPU utilization samples are available for this program.", Label.CENTER));
		} else {
			// At most four pies per row. For example, 6 CPUs give 4 columns and 2 rows.
			m_pies.setLayout(new GridLayout(0, Math.min(4, cpus.size())));
		}
		for (int c = 0; c < cpus.size(); c++) {
			long cpu = ((Long) cpus.elementAt(c)).longValue();
			Vector on = vp.getThreadsOnThisCPU((int) cpu, false);
			double[] values = new double[on.size()];
			Color[] colors = new Color[on.size()];
			String[] labels = new String[on.size()];
			PanelData[] threads = new PanelData[on.size()];
			for (int t = 0; t < on.size(); t++) {
				CpuObjectData cod = (CpuObjectData) on.elementAt(t);
				threads[t] = new PanelData((long) cod.m_threadSeq, cod.m_type);
				threads[t].setCpuVpId((int) cpu);
				values[t] = cod.m_percent;
				// A thread's own title colour wins. Otherwise the colour comes from the palette by
				// the thread's position on this CPU.
				colors[t] = (threads[t].m_titleColor != null) ? threads[t].m_titleColor
					: ColorDatabase.getCpuThreadColor(t);
				labels[t] = cod.m_threadName;
			}
			CpuPie pie = new CpuPie(cpu, threads);
			pie.setData("CPU" + cpu, values, colors, labels);
			m_pies.add(pie);
		}
		validate();
		return true;
	}

	/** NUMA topology changed (event flag 0x2000), or a full refresh of the views. */
	public void updateNow(int vtState, EventData ed, int fileFlags)
	{
		// The return value is ignored. If the data disappears, the old pies stay up.
		fill();
	}

	public void reset()
	{
		fill();
	}

	public void refresh()
	{
		fill();
	}

	public boolean isPinned()
	{
		return false;
	}

	public void shutdown()
	{
		// The control panel's CPU graph layout is reset before this window unregisters and goes
		// away.
		m_cp.resetCpuGraphLayout();
		ViewHandler.getInstance().unregister(this);
		dispose();
	}
}
