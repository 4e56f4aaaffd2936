import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;

import java.util.Vector;

//
//	Database class
//	This is the interface code to the database used to store trace data.
//	Features:
//	o Keeps in cache the simulation objects.
//	o Creates the object when it is not in cache.
//
public class VTDatabase
{
    public VTDatabase()
    {
        // set back pointer (singleton)
        m_instance = this;
    }
    public static VTDatabase getInstance()
    { return m_instance; }
    static private VTDatabase m_instance;

    //
    //  Public methods
    //
    //  Get an object by id
    //
    BaseData getObject(ObjectData objectData)
    throws NoSuchObjectException
    { return getObject(objectData.m_seqNum, objectData.m_type); }

    BaseData getObject(long id, int objecttype)
    throws NoSuchObjectException
    {
        BaseData data = null;

        switch (objecttype)
        {
        // Types not listed here leave data null and throw NoSuchObjectException.
        case -9:
            data = getSystemCall(id, false);
            break;
        case 18:
            data = getMutex(id, false);
            break;
        case 19:
            data = getCond(id, false);
            break;
        case 20:
            data = getThread(id, false);
            break;
        case 21:
            data = getKey(id, false);
            break;
        case 22:
            data = getRWLock(id, false);
            break;
        case 39:
            data = getCpu(id, false);
            break;
        case 40:
            data = getRad(id, false);
            break;
        }

        if (data == null)
            throw new NoSuchObjectException();

        // A creation event number of zero marks an object that getObject brings into a usable
        // state with makeValid.
        if (data.m_creationEventNum == 0)
            data.makeValid();

        return data;
    }

    // the algorithm to get the object
    private BaseData get(BaseData[] objectPrimaryList, Vector objectOverflowList,
               long id)
    {
        // 1st check in primary list
        if (id > 0 && id < OVERFLOW_SIZE)
            return objectPrimaryList[(int)id];

        // next check in overflow list
        int low = 0;
        int high = objectOverflowList.size()-1;
        int mid;

        // Binary search, which depends on add keeping the overflow list sorted by id.
        while (low <= high)
        {
            mid = (low + high) / 2;
            BaseData data = (BaseData)objectOverflowList.elementAt(mid);
            if (id < data.m_seqNum)
                high = mid -1;
            else if (id > data.m_seqNum)
                low = mid + 1;
            else
                return data;
        }
        return null;
    }

    //
    //  Add an object to cache
    //
    private void add(BaseData[] objectPrimaryList, Vector objectOverflowList,
              BaseData obj)
    {
        // 1st add to primary list
        if (obj.m_seqNum > 0 && obj.m_seqNum < OVERFLOW_SIZE)
        {
            objectPrimaryList[(int)obj.m_seqNum] = obj;
            return;
        }

        // lookup where to insert obj within next list,
        // which is kept ordered by id
        for (int i=0; i<objectOverflowList.size(); i++)
        {
            // The order is compared through id() while get searches by m_seqNum; both must agree
            // for the search to work.
            if (((BaseData)objectOverflowList.elementAt(i)).id() > obj.id())
            {
                objectOverflowList.insertElementAt(obj, i);
                // Flushing after every insert keeps the list below its capacity; flushed objects
                // are created anew on their next get.
                flushCache(objectOverflowList);
                return;
            }
        }
        // if we get here, we need to append obj to end
        objectOverflowList.addElement(obj);
        flushCache(objectOverflowList);
    }

    // look up an existing object, without creating it
    BaseData lookupObject(long id, int objecttype)
    {
        // Unlike getObject, CPU and RAD types are not handled here and always give null.
        switch (objecttype)
        {
        case -9:
            return getSystemCall(id, true);
        case 18:
            return getMutex(id, true);
        case 19:
            return getCond(id, true);
        case 20:
            return getThread(id, true);
        case 21:
            return getKey(id, true);
        case 22:
            return getRWLock(id, true);
        }

        return null;
    }

    //
    //  Get a thread from database
    //
    ThreadData getThread(long id, boolean lookup)
    {
        ThreadData data = (ThreadData)get(m_threadPrimary, m_threadOverflow,
                     id);
        if (data != null)
            return data;
        // In lookup mode a missing object is reported as null rather than being created.
        if (lookup)
            return null;

        data = new ThreadData(id);
        add(m_threadPrimary, m_threadOverflow, data);
        return data;
    }
    //    Get a mutex from database
    //
    MutexData getMutex(long id, boolean lookup)
    {
        MutexData data = (MutexData)get(m_mutexPrimary, m_mutexOverflow,
                     id);
        if (data != null)
            return data;
        if (lookup)
            return null;

        data = new MutexData(id);
        add(m_mutexPrimary, m_mutexOverflow, data);
        return data;
    }
    //
    //    Get condition variable from database
    //
    CondData getCond(long id, boolean lookup)
    {
        CondData data = (CondData)get(m_condPrimary, m_condOverflow,
                     id);
        if (data != null)
            return data;
        if (lookup)
            return null;

        data = new CondData(id);
        add(m_condPrimary, m_condOverflow, data);
        return data;
    }
    //
    //    Get (thread-specific) key from database
    //
    KeyData getKey(long id, boolean lookup)
    {
        KeyData data = (KeyData)get(m_keyPrimary, m_keyOverflow,
                     id);
        if (data != null)
            return data;
        if (lookup)
            return null;

        data = new KeyData(id);
        add(m_keyPrimary, m_keyOverflow, data);
        return data;
    }
    //
    //    Get Rwlock from database
    //
    RWLockData getRWLock(long id, boolean lookup)
    {
        RWLockData data = (RWLockData)get(m_rwlockPrimary, m_rwlockOverflow,
                     id);
        if (data != null)
            return data;
        if (lookup)
            return null;

        data = new RWLockData(id);
        add(m_rwlockPrimary, m_rwlockOverflow, data);
        return data;
    }
    //
    //    Get SystemCall from database
    //
    SystemCallData getSystemCall(long id, boolean lookup)
    {
        SystemCallData data = (SystemCallData)get(m_systemCallPrimary, m_systemCallOverflow,
                    id);
        if (data != null)
            return data;
        if (lookup)
            return null;

        data = new SystemCallData(id);
        add(m_systemCallPrimary, m_systemCallOverflow, data);
        return data;
    }
    //
    //    Get RAD from database
    //
    RadDataObj getRad(long id, boolean lookup)
    {
        RadDataObj data = (RadDataObj)get(m_radPrimary, m_radOverflow,
                     id);
        if (data != null)
            return data;
        if (lookup)
            return null;

        data = new RadDataObj(id);
        add(m_radPrimary, m_radOverflow, data);
        return data;
    }
    //
    //    Get CPU from database
    //
    CpuDataObj getCpu(long id, boolean lookup)
    {
        CpuDataObj data = (CpuDataObj)get(m_cpuPrimary, m_cpuOverflow,
                     id);
        if (data != null)
            return data;
        if (lookup)
            return null;

        data = new CpuDataObj(id);
        add(m_cpuPrimary, m_cpuOverflow, data);
        return data;
    }

    //
    //  Flush objects in cache to save memory
    //
    private void flushCache(Vector objectList)
    {
        // Vector capacity is used as the limit; with 20 entries in a capacity of 20 the flush
        // runs.
        if (objectList.size() < objectList.capacity())
            return;

        // else, we need to release some objects
        Debug.out.println("Flushing object type "+objectList.elementAt(0).getClass()
                   +"  inuse="+objectList.size()
                   +"  max="+objectList.capacity());
        // cycle through and remove up to 3/4 of the entries,
        // skipping colored objects
        int numToRemove = 3 * objectList.size()/4;
        int i=0;
        BaseData victimObj;

        for (i=0; i<objectList.size() && numToRemove>0; i++)
        {
            victimObj = (BaseData)objectList.elementAt(i);
            if (! victimObj.isColored())
            {
                Debug.out.println("Flushing object from cache: "+victimObj.id());
                // The index is stepped back since the removal shifts the next element into slot i.
                objectList.removeElementAt(i--);
                --numToRemove;
            }
        }
        // if we could not remove as many as we needed,
        // we should increase the capacity of the list
        if (numToRemove > 0)
        {
            // When too many objects are colored to reach the target, the capacity is doubled so
            // the next flush starts later.
            objectList.ensureCapacity(2*objectList.capacity());
        }
    }
    //
    //  Reset database
    //
    public void reset()
    {
        for (int i=0; i<OVERFLOW_SIZE; i++)
        {
            m_threadPrimary[i] = null;
            m_mutexPrimary[i] = null;
            m_condPrimary[i] = null;
            m_keyPrimary[i] = null;
            m_rwlockPrimary[i] = null;
            m_systemCallPrimary[i] = null;
            m_radPrimary[i] = null;
            m_cpuPrimary[i] = null;
        }
        // New vectors drop any capacity gained from earlier flushes, starting again at 20.
        m_threadOverflow = new Vector(OVERFLOW_SIZE);
        m_mutexOverflow = new Vector(OVERFLOW_SIZE);
        m_condOverflow = new Vector(OVERFLOW_SIZE);
        m_keyOverflow = new Vector(OVERFLOW_SIZE);
        m_rwlockOverflow = new Vector(OVERFLOW_SIZE);
        m_systemCallOverflow = new Vector(OVERFLOW_SIZE);
        m_radOverflow = new Vector(OVERFLOW_SIZE);
        m_cpuOverflow = new Vector(OVERFLOW_SIZE);
    }

    //
    // Private data
    //
    //  Primary cache list
    //     Data is the low-hanging fruit
    private static final int PRIMARY_SIZE = 20;
    private BaseData[] m_threadPrimary = new BaseData[PRIMARY_SIZE];
    private BaseData[] m_mutexPrimary = new BaseData[PRIMARY_SIZE];
    private BaseData[] m_condPrimary = new BaseData[PRIMARY_SIZE];
    private BaseData[] m_keyPrimary = new BaseData[PRIMARY_SIZE];
    private BaseData[] m_rwlockPrimary = new BaseData[PRIMARY_SIZE];
    private BaseData[] m_systemCallPrimary = new BaseData[PRIMARY_SIZE];
    private BaseData[] m_radPrimary = new BaseData[PRIMARY_SIZE];
    private BaseData[] m_cpuPrimary = new BaseData[PRIMARY_SIZE];

    //
    //  Overflow cache list
    //     An ordered list of objects not in primary cache.
    //     Slow to lookup.
    private static final int OVERFLOW_SIZE = 20;
    private Vector m_threadOverflow = new Vector(OVERFLOW_SIZE);
    private Vector m_mutexOverflow = new Vector(OVERFLOW_SIZE);
    private Vector m_condOverflow = new Vector(OVERFLOW_SIZE);
    private Vector m_keyOverflow = new Vector(OVERFLOW_SIZE);
    private Vector m_rwlockOverflow = new Vector(OVERFLOW_SIZE);
    private Vector m_systemCallOverflow = new Vector(OVERFLOW_SIZE);
    private Vector m_radOverflow = new Vector(OVERFLOW_SIZE);
    private Vector m_cpuOverflow = new Vector(OVERFLOW_SIZE);
}
