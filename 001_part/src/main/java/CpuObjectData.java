import java.awt.Color;

/**
 * Container class holding the information about one thread's
 * share of a CPU, used when drawing the CPU view.
 */
public class CpuObjectData {
  double m_percent;
  double m_totalPercent;
  double m_totalPercentNonRel;
  double m_threadSeq;
  boolean m_otherBoolean = false;

  int m_topY;
  int m_bottomY;
  String m_threadName;
  Color m_threadColor;
  long m_id;
  byte m_type;
  int m_pieIndex;
}
