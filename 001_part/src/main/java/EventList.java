import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.util.Vector;

/**
 * Fixed-length window of events with gaps marked by ELLIPSIS (null). The filled slots run from
 * m_startIndex to m_endIndex, and m_lowerEvent..m_upperEvent tracks the event numbers covered.
 */
public class EventList
{
  public static final EventData ELLIPSIS = null;

  Vector m_list;		// contains EventData and ELLIPSIS

  int m_length;			// Length of the list

  long m_upperEvent;		// Event number of the highest event in the list
  long m_lowerEvent;		// Event number of the lowest event in the list

  int m_startIndex;		// The starting index of the public list
  int m_endIndex;		// The ending index of the public list

  // Constructor
  public EventList(int length)
  {
    if (length < 0) length = 0;
    m_list = new Vector(length);
    m_list.setSize(length);
    m_list.ensureCapacity(length);
    // Start greater than end means empty. For length 5 that is start=5 and end=-1, so numEvents()
    // returns 0.
    m_startIndex = length;
    m_endIndex = -1;
    m_length = length;
    m_upperEvent = -1;
    m_lowerEvent = Long.MAX_VALUE;
  }

  public boolean isFull()
  {
    if ((m_endIndex - m_startIndex + 1) < m_length) return false;

    return true;
  }

  public EventData getEventAt(int index)
  {
    return ((EventData)m_list.elementAt(index));
  }

  public void setEllipsis(int index)
  {
    m_list.setElementAt(ELLIPSIS, index);
    if (m_startIndex > index) m_startIndex = index;
    if (m_endIndex < index) m_endIndex = index;
  }

  public int numEvents()
  {
    int num = (m_endIndex - m_startIndex + 1);
    return (num < 0 ? 0 : num);
  }

  public int length()
  {
    return m_length;
  }

  public void setEvent(int index, EventData data)
  {
    // If the new index is outside of the public view of the list
    // then start or end indices need to be updated.
    if (m_startIndex > index) m_startIndex = index;
    if (m_endIndex < index) m_endIndex = index;

    // If the new index is outside the range of the list then the list
    // needs to be increased to accomodate this new index.
    if (m_list.size() < (index + 1)) m_list.setSize(index + 1);

    // Set the new data to the appropriate index.
    m_list.setElementAt(data, index);
  }

  public void insertArray(long[] array, int dirTop, long topEvent, int num)
  {
    int index;

    // When dirTop is 1, older events are added after m_endIndex in descending order. Otherwise
    // newer events are added before m_startIndex, walking the array backwards.
    if (dirTop == 1)
    {
      if (topEvent > m_upperEvent) m_upperEvent = topEvent;

      // index is the position to start at on insert
      index = m_endIndex + 1;

      // No events returned: only extend the lower bound.
      if ((array.length == 0) && ((topEvent - num) < m_lowerEvent))
      {
        // For example, topEvent=100 and num=10 gives a lower bound of 91, and it never goes below
        // 1.
        m_lowerEvent = topEvent - (num - 1);
        if (m_lowerEvent < 1) m_lowerEvent = 1;
        return;
      }

      for (int i = 0; i < array.length; i++)
      {
        if (isFull()) return;

        if (m_lowerEvent <= array[i])
        {
          // An event already covered by the range is skipped. The increment at the end of the loop
          // cancels this decrement, so the slot is not used.
          index--;
        }
        else
        {
          m_lowerEvent = array[i];

          // Mark a gap in the event numbers with an ellipsis.
          if (index != 0)
          {
            EventData e = getEventAt(index - 1);
            if (e != null && ((e.m_eventNum - 1) != array[i]))
            {
              setEvent(index, ELLIPSIS);
              if ((++index) > m_length) return;
              if (isFull()) return;
            }
          }

          try
          {
            setEvent(index, EventCache.getInstance().retrieve(array[i]));
          }
          catch(VTException e)
          {
            // An event that fails to load is stored as an ellipsis, so the slot still advances.
            setEvent(index, ELLIPSIS);
          }
        }
        index++;
      }
    }
    else
    {
      if ((topEvent - (num - 1)) < m_lowerEvent) m_lowerEvent = topEvent - (num - 1);

      if (array.length == 0)
      {
        if (topEvent > m_upperEvent)
        {
          m_upperEvent = topEvent;
          return;
        }
      }

      // index is the position to start at on insert
      index = m_startIndex - 1;

      for (int i = array.length - 1; i >= 0; i--)
      {
        if (!isFull())
        {
          if (m_upperEvent >= array[i])
          {
            index++;
          }
          else
          {
            m_upperEvent = array[i];

            // Mark a gap in the event numbers with an ellipsis.
            if (index != (m_length - 1))
            {
              EventData e = getEventAt(index + 1);
              if (e != null && ((e.m_eventNum + 1) != array[i]))
              {
                setEvent(index, ELLIPSIS);
                if (--index < 0) return;
              }
            }

            try
            {
              setEvent(index, EventCache.getInstance().retrieve(array[i]));
            }
            catch(VTException e)
            {
              setEvent(index, ELLIPSIS);
            }
          }
          index--;
        }
        else
        {
          return;
        }
      }
    }
  }

  public boolean overBounds()
  {
    if (m_startIndex < 0 || m_endIndex >= m_length) return true;

    return false;
  }

  /**
   * mode -1 moves the filled slots to the front of the list, and any other mode moves them to the
   * end. In both cases the freed slots are set to null.
   */
  public void shift(int mode)
  {
    int shifts;

    if (mode == -1)
    {
      shifts = m_length - m_startIndex;

      for (int i = 0; i < shifts; i++)
        m_list.setElementAt(m_list.elementAt(m_startIndex + i), i);

      m_endIndex = shifts - 1;
      m_startIndex = 0;
      // Null out the invalid indices
      for (int i = m_endIndex + 1; i < m_length; i++)
        m_list.setElementAt(null, i);
    }
    else
    {
      shifts = m_endIndex;

      // Move the events to the end of the list.
      for (int i = 0; i <= m_endIndex; i++)
        m_list.setElementAt(m_list.elementAt(m_endIndex - i), m_length - 1 - i);

      m_endIndex = m_length - 1;
      m_startIndex = m_length - 1 - shifts;
      // Null out the invalid indices
      for (int i = 0; i < m_startIndex; i++)
        m_list.setElementAt(null, i);
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("upperEvent = " + m_upperEvent + " lowerEvent = " + m_lowerEvent + "\n");
    sb.append("startIndex = " + m_startIndex + " endIndex = " + m_endIndex + "\n");
    sb.append("list [");

    for (int i = m_startIndex; i <= m_endIndex; i++)
    {
      EventData e = (EventData)m_list.elementAt(i);
      if (e == null)
        sb.append("null ");
      else
        sb.append(e.m_eventNum + " ");
    }
    sb.append("]\n");

    return sb.toString();
  }
}
