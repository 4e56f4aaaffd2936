import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NSGRuntimeData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.VPRuntime;
import com.dec.vt.lib.VPRuntimeData;

import java.util.Vector;

/**
 * This class constitutes the user code (business logic)
 * for extracting APPROPRIATE data for each of the cpus
 * and then sorting and traversing it for display purposes
 *
 * It gets the data for a particular cpu and then sets
 * up a vector of information that is keyed by
 * the thread ids. Each of the thread ids is then
 * examined and the percent of time for statistics
 * is accumulated.
 */
public class CpuVPData {
  protected EventDB m_eventDB;
  protected VPRuntimeData data;
  protected NSGRuntimeData nsg_data;
  protected VTDatabase m_vtdb;

  /**
   * Loads the runtime data; an id of -1 selects the
   * non-relative data set.
   */
  public CpuVPData(int curID) {
    ProgramModel m = ProgramModel.getInstance();
    m_eventDB = m.getEventDB();
    // Any id other than -1 selects relative data only when it is 0; -1 and all other nonzero ids
    // both load the non-relative set.
    if (curID != -1) {
      data = m_eventDB.VPRuntimeGet((curID == 0));
    }
    else {
      data = m_eventDB.VPRuntimeGet (false);
    }
    m_vtdb = VTDatabase.getInstance();
  }

  /**
   * Returns a unique list of thread IDs that appear in the
   * above data structure
   */
  public Vector getUniqueThreads() {
    Vector uniqueThreads = new Vector();

    // Guards the first-element read; an empty data set yields an empty vector.
    if (data.m_data.length != 0) {
      uniqueThreads.addElement (new Integer((int)data.m_data[0].m_threadSeq));
      for (int count = 1; count < data.m_data.length; count++) {
        // contains() is a linear scan, so this is quadratic in the number of samples.
        if (! uniqueThreads.contains (new Integer((int)data.m_data[count].m_threadSeq))) {
          uniqueThreads.addElement (new Integer((int)data.m_data[count].m_threadSeq));
        }
      }
    }
    return uniqueThreads;
  }

  /**
   * Get the total amount of time that was reported for this cpu
   */
  public double getCPUTotal (VPRuntimeData data, long theCPUid) {
    double totalTime = 0.0;
    if (data.m_data.length != 0) {
      for (int count = 0; count < data.m_data.length; count++) {
        if (data.m_data[count].m_cpuid == theCPUid) {
          totalTime += data.m_data[count].m_value;
        }
      }
    }
    return totalTime;
  }

  /**
   * the amount of time reported for the given cpu id
   */
  public double getCPUTime (long cpuID, boolean isRelative) {
    double totalTime = 0.0;
    double interval = data.m_interval;
    if (data.m_data.length != 0) {
      for (int count = 0; count < data.m_data.length; count++) {
        if (data.m_data[count].m_cpuid == cpuID) {
          if (isRelative) {
            // Relative mode divides each sample by the interval, turning time into a fraction of
            // it.
            totalTime += data.m_data[count].m_value/interval;
          }
          else {
            totalTime += data.m_data[count].m_value;
          }
        }
      }
    }
    return totalTime;
  }

  /**
   * Percent of time for this cpu for this metric
   * This version is used when we take the sum of ALL
   * time for this cpu to be the percentage
   */
  public double getCPUPercent (int cpuID) {
    double totalTime = 0.0;
    if (data.m_data.length != 0) {
      double localTotal = 0.0;
      for (int count = 0; count < data.m_data.length; count++) {
        // Example: values 2 and 3 with interval 10 give (0.2 + 0.3) * 100 = 50 percent.
        if (data.m_data[count].m_cpuid == cpuID) {
          localTotal += data.m_data[count].m_value/data.m_interval;
        }
      }
      totalTime = localTotal*100.0;
    }
    return totalTime;
  }

  /**
   * For a particular cpu, the last piece of main data
   * -- a vector of structures for
   * the threads running on this cpu
   */
  public Vector getThreadsOnThisCPU (int cpuID, boolean isRelative) {
    // Sorting the whole array by cpu id first groups each cpu's samples into one contiguous run;
    // the scans below rely on that. An empty array gives start 0, end -1, which returns at once.
    dataSortByCpu (data.m_data, 0, (data.m_data.length - 1));

    int numSamplesForThisCPU = 0;
    Vector threadsWithPercent = new Vector();

    if (data.m_data.length != 0) {
      int index = 0;
      boolean foundCPU = false;
      //Find the first instance of the cpuid
      while (index < data.m_data.length && ! foundCPU) {
        if (data.m_data[index].m_cpuid == cpuID) {
          foundCPU = true;
        }
        else {
          index++;
        }
      }
      if (! foundCPU) {
        return threadsWithPercent;
      }
      // Unreachable once foundCPU is true, since the search loop stops with index inside the
      // array.
      if (index >= data.m_data.length) {
        Debug.out.println ("did not find CPU");
      }
      else {
        //Find the number of samples associated
        //with this one cpu
        int endINT = index;
        boolean foundThreadEnd = false;
        while (! foundThreadEnd && endINT < data.m_data.length) {
          if (data.m_data[endINT].m_cpuid == cpuID) {
            numSamplesForThisCPU++;
            endINT++;
          }
          else {
            foundThreadEnd = true;
          }
        }

        //Now cycle from event to event for this one cpu
        //Note: it is only possible to do this easily
        //because the data are sorted by cpuid as well.

        long currentThreadSeq = -1;
        //first sort if nec.
        dataSort (data.m_data, index, (index + (numSamplesForThisCPU - 1)));

        for (int i = index; i <= (index + (numSamplesForThisCPU - 1)); i++) {
          // A new container starts only when the thread sequence changes; the -1 start value makes
          // the first sample always open one.
          if (currentThreadSeq != data.m_data[i].m_threadSeq) {
            CpuObjectData container = new CpuObjectData();
            currentThreadSeq = data.m_data[i].m_threadSeq;
            // The thread's samples on this CPU are summed.
            for (int k = i; (k <= (index + (numSamplesForThisCPU - 1))) &&
              (data.m_data[k].m_threadSeq == currentThreadSeq) ; k++) {
              if (isRelative) {
                container.m_percent += data.m_data[k].m_value/data.m_interval;
              }
              else {
                container.m_percent += data.m_data[k].m_value;
              }
            }
            container.m_threadSeq = data.m_data[i].m_threadSeq;
            container.m_type = 20;
            try {
              container.m_threadName = VTDatabase.getInstance().getObject (data.m_data[i].m_threadSeq,
                20).name();
            }
            catch (NoSuchObjectException e) {
              container.m_threadName = "Seq # "+data.m_data[i].m_threadSeq;
            }
            threadsWithPercent.addElement (container);
          }
        }
      }
    }
    return threadsWithPercent;
  }

  protected void swap (VPRuntime[]data, int i, int j) {
    VPRuntime tmp = data[i];
    data[i] = data[j];
    data[j] = tmp;
  }

  // Sorts the given range of the array in place by thread sequence.
  protected void dataSort (VPRuntime data[], int start, int end) {
    int pivotItem;
    int nLessThanPivot;

    Debug.out.println ("CPUVPData::dataSort start           \t"+start+", "+end);

    if (start >= end) {
      return;
    }

    boolean sorted = true;
    for (int i = start; i < end; i++) {
      if (data[i].m_threadSeq > data[i+1].m_threadSeq) {
        sorted = false;
        break;
      }
    }
    if (sorted) {
      Debug.out.println ("CPUVPData::dataSort already sorted: \t"+start+", "+end);
      return;
    }

    // Moves the middle element to start so it serves as pivot; (start + end) / 2 of 0 and 9 picks
    // 4.
    swap (data, start, (start + end)/2);

    pivotItem = start;
    nLessThanPivot = pivotItem;

    for (int j=(start+1); j<=end; j++) {
      // Elements equal to the pivot go left, so a range of many equal keys splits unevenly.
      if (data[j].m_threadSeq <= data[start].m_threadSeq) {
        nLessThanPivot++;
        swap (data, nLessThanPivot, j);
      }
    }
    // Puts the pivot between the two partitions; it is then in its final place and excluded from
    // both recursive calls.
    swap (data, start, nLessThanPivot);
    dataSort (data, start, (nLessThanPivot -1));
    dataSort (data, (nLessThanPivot + 1), end);
    Debug.out.println ("CPUVPData::dataSort end             \t"+start+", "+end);
  }

  protected void dataSortByCpu (VPRuntime data[], int start, int end) {
    int pivotItem;
    int nLessThanPivot;

    Debug.out.println ("CPUVPData::dataSortByCpu start           \t"+start+", "+end);

    if (start >= end) {
      return;
    }

    boolean sorted = true;
    for (int i = start; i < end; i++) {
      if (data[i].m_cpuid > data[i+1].m_cpuid) {
        sorted = false;
        break;
      }
    }
    if (sorted) {
      Debug.out.println ("CPUVPData::dataSortByCpu already sorted: \t"+start+", "+end);
      return;
    }

    // Same middle-element pivot choice as dataSort, keyed on cpu id.
    swap (data, start, (start + end)/2);

    pivotItem = start;
    nLessThanPivot = pivotItem;

    for (int j=(start+1); j<=end; j++) {
      if (data[j].m_cpuid <= data[start].m_cpuid) {
        nLessThanPivot++;
        swap (data, nLessThanPivot, j);
      }
    }
    swap (data, start, nLessThanPivot);
    dataSortByCpu (data, start, (nLessThanPivot -1));
    dataSortByCpu (data, (nLessThanPivot + 1), end);
    Debug.out.println ("CPUVPData::dataSortByCpu end             \t"+start+", "+end);
  }

}
