/*
 * Holds display state for one object: its ID and type, CPU percentage and processor number, item
 * and history vectors, total-time values, a clickable name rectangle and a title colour. The
 * constructor looks the object up in VTDatabase only to copy its colour. If no object has that ID,
 * the constructor returns early and m_titleColor stays null.
 */
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

class PanelData  {

    public PanelData( long id, byte type ) {
        m_id = id;
        m_type = type;
        m_percentUtil = 0;
        m_vpId = 0;
        m_panelItemVector = new Vector();
        m_historyPoints = new Vector();
        BaseData thr = null;

        try {
            thr = VTDatabase.getInstance().getObject( m_id, m_type );
        } catch ( NoSuchObjectException e) {
            return;
        }

        m_titleColor = thr.color() ;

    }

    public void setCpuPercent( int percentUtil ) {
        m_percentUtil = percentUtil;
    }
    //percent utilization of the virtual processor.

    public int getCpuPercent()
    {
        return m_percentUtil;
    }

    public void setCpuVpId( int vpId ) {
        m_vpId = vpId;
    }
    //vpId is VirtualProcessorId on which this thread is running.

    public int getCpuVpId() {
        return m_vpId;
    }

     public void setCpuTotal( double y ) {
         m_totalTimeY = y;
     }

    public long m_id;
    public byte m_type;
    private int m_percentUtil;
    public int m_vpId;
    public Vector m_panelItemVector;
    public Vector m_historyPoints;
    public double m_totalTimeX;
    public double m_totalTimeY;
    public Rectangle m_clickableName;
    public Color m_titleColor;
}
