import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

// This class contains generally useful static utility methods
//
public class BasicUtils {

    private static String m_version = null;

    // Get the version number of this product from the VERSION system
    // property or the .version resource.
    //
    static public synchronized String getVersion() {
	// The version is looked up once per process and cached; the synchronized method keeps two
	// first callers from reading the resource twice.
	if (m_version != null) {
	    return m_version;
	}

	String version = System.getProperty("VERSION");

	if (version==null) {
	    version = "Version Unavailable";
	    try {
		InputStream fis =
		    ClassLoader.getSystemResourceAsStream(".version");
		if (fis != null) {
		    int ch;
		    StringBuffer sb = new StringBuffer();
		    while ((ch = fis.read()) != -1) {
			// Line breaks are dropped, so a multi-line resource is joined into a single string.
			if (((char)ch != '\n') && ((char)ch != '\r')) {
			    sb.append((char)ch);
			}
		    }
		    fis.close();
		    version = sb.toString();
		}
	    } catch (IOException ex) {
		// The dialog's result 2 exits the program; any other choice keeps "Version Unavailable".
		if (new InternalErrorDialog().displayError(ex) == 2) {
		    System.exit(1);
		}
	    }
	}

	m_version = version;
	return m_version;
    }


    // Return the expiration time of this version of vt.
    //
    // Only versions starting with 'X' or 'T' can expire.
    //
    // Expiration time is stored as the number of milliseconds since (UTC)
    // 1/1/1970 as a single decimal long number in the .expires
    // resource.
    //
    // 0 returned if this version is not time-sensitive.
    //
    static public synchronized long getExpirationTime() {
	String ver = getVersion();
	// If it doesn't have an X or T, it has no expiration time.
	if (ver.charAt(0) != 'X' && ver.charAt(0) != 'T') {
	    return 0;
	}

	long expTime = 0;
	// It has an expiration time, so let's go see if there's something
	// in the .expires file.
	try {
	    InputStream fis =
		    ClassLoader.getSystemResourceAsStream(".expires");
	    if (fis != null) {
		int ch;
		StringBuffer sb = new StringBuffer();
		while ((ch = fis.read()) != -1) {
		    if (((char)ch != '\n') && ((char)ch != '\r')) {
			sb.append((char)ch);
		    }
		}
		fis.close();
		// A non-numeric resource throws NumberFormatException, which is not caught here.
		expTime = new Long(sb.toString()).longValue();
	    }
	} catch (IOException ex) {
	    if (new InternalErrorDialog().displayError(ex) == 2) {
		System.exit(1);
	    }
	}
	return expTime;

    }


    // Return a string that reflects the time at which this version
    // expires.
    //
    // Returns null if the version is not time-sensitive.
    //
    static public String getExpirationString() {
	long expirationTime =  getExpirationTime();
	if ( expirationTime ==  0)
	    return null;
	return (new Date(expirationTime)).toString();
    }

    public static boolean isVMS() {
        String osname = System.getProperty("os.name");
	// If os.name is not set, indexOf is called on null and throws NullPointerException.
	if (osname.indexOf("VMS") == -1 && osname.indexOf("vms") == -1) {
	    return false;
	}
	return true;
    }

    public static boolean isLinux() {
        String osname = System.getProperty("os.name");
	if (osname.indexOf("Linux") == -1) {
	    return false;
	}
	return true;
    }

    public static String vtRoot() {
	// Default VTROOT if none specified
    	String VTROOT = System.getProperty("VTROOT");
	if (VTROOT != null) {
	    return VTROOT;
	} else {
	    return "/usr/opt/VisualThreads";
	}
    }

    // Prints an expiration time relative to now.
    public static void main(String[] args) {
	long offset;
	if (args.length == 0) {
	    // six 30-day months
	    offset = 30L * 24 * 60 * 60 * 1000 * 6;
	} else {
	    // ten minutes
	    offset = 10 * 60 * 1000;
	}

	long expTime = System.currentTimeMillis() +  offset;

	System.out.println(expTime);
    }
}
