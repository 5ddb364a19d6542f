import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * Different versions of JVM behave different; these methods help to accomodate differences.
 *
*/
class JavaX {
	/**
	 * Stays 0 if the property is missing or parsing fails. Each part shifts the total two decimal
	 * digits: parts 1, 8, 0 give 10800, matching javaVersion(1, 8, 0). A single part 17 gives 17,
	 * which compares below that.
	 */
	private static int javaVersion;
	static {
		{
			// parse "major.minor.patchlevel"
			String ver0 = System.getProperties().getProperty("java.version");
			if(ver0 != null) {
				// remove anything after '-'
				if(ver0.indexOf('-') >= 0) ver0 = ver0.substring(0, ver0.indexOf('-'));
				// remove anything after '_'
				if(ver0.indexOf('_') >= 0) ver0 = ver0.substring(0, ver0.indexOf('_'));
				try {
					int[] ver1 = IntX.parseInts(ver0);
					for(int i = 0; i < ver1.length; ++i)
						javaVersion = javaVersion * 100 + ver1[i];
				}
				catch(Exception e) {
				}
			}
		}
	}
	/**
	 * Debug output hook; currently does nothing.
	 */
	public static final void println(String tag) {
	}
	/**
	 * Report stack trace.  Provides a uniform collection point for debugging.
	 */
	public static final void printStackTrace(String tag) {
		System.out.println(tag + ">>>");
		try {
			// Thrown only to capture the current call stack.
			throw new Exception();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("<<<" + tag);
	}
	/**
	 * Report stack trace.  Provides a uniform collection point for debugging.
	 */
	public static final String getStackTrace() {
		String tag = null;
		try {
			throw new Exception();
		}
		catch(Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			tag = stringWriter.toString();
		}
		return tag;
	}
	/**
	 * Memory consumption.
	 */
	public static final void printMemoryUsage(String tag) {
		Runtime rt = Runtime.getRuntime();
		// gc is requested first so the free figure leaves out collectable garbage; gc is only a
		// request.
		rt.gc();
		long fm = rt.freeMemory();
		long tm = rt.totalMemory();
		System.out.println(tag + ": free=" + fm + " used=" + (tm - fm) + " total=" + tm);
	}
	/**
	 * Kill all threads and exit.
	 */
	public static final void safeExit(int exitCode) {
		// all of the threads
		Thread currentThread = Thread.currentThread();
		ThreadGroup currentThreadGroup = currentThread.getThreadGroup();
		// The 20 spare slots cover threads started between counting and enumerating; enumerate
		// silently drops any beyond the array.
		Thread[] currentThreads = new Thread[currentThreadGroup.activeCount() + 20];
		currentThreadGroup.enumerate(currentThreads);
		// stop them
		for(int i = 0; i < currentThreads.length; ++i) {
			try {
				if(currentThreads[i] != null && currentThreads[i] != currentThread)
					currentThreads[i].interrupt();
			}
			catch(Exception e) {
				// eat exception
			}
		}
		try {
			// Threads get 250 ms to react to the interrupt before they are stopped.
			Thread.sleep(250);
		}
		catch(InterruptedException e) {
		}
		for(int i = 0; i < currentThreads.length; ++i) {
			try {
				if(currentThreads[i] != null && currentThreads[i] != currentThread)
					currentThreads[i].stop();
			}
			catch(Exception e) {
				// eat exception
			}
		}
		for(int i = 0; i < currentThreads.length; ++i) {
			if(currentThreads[i] != null && currentThreads[i] != currentThread) {
				try {
					// Each remaining thread gets up to 250 ms to end, so a thread that cannot be
					// stopped does not block exit.
					currentThreads[i].join(250);
				}
				catch(InterruptedException ie) {
					// eat exception
				}
			}
		}
		// byebye
		System.exit(exitCode);
	}
	/**
	 * Waits up to the given time for each non-daemon thread of the group to finish;
	 * returns the number of threads still alive.
	 */
	public static final int nonDaemonThreadWait(ThreadGroup tg, long ts) {
		int numwaits = 0;
		// All of the threads
		Thread[] ngtt = new Thread[tg.activeCount() + 20];
		tg.enumerate(ngtt);
		for(int i = 0; i < ngtt.length; ++i) {
			// enumerate fills from index 0, so the first null ends the list.
			if(ngtt[i] == null)
				break;
			if(ngtt[i].isDaemon() || ngtt[i] == Thread.currentThread())
				continue;
			try {
				// Each thread may take up to ts ms, so the total wait grows with the thread count.
				// A ts of 0 waits forever.
				ngtt[i].join(ts);
			}
			catch(InterruptedException ie) {
				// eat exception
			}
			if(ngtt[i].isAlive())
				++numwaits;
		}
		return numwaits;
	}
	/**
	 * Copy public fields of equal names that occur in both objects.
	 */
	public static final void classPublicFieldCopy(Object x, Object y) {
		// One object must be an instance of the other's class. Null for either argument throws
		// NullPointerException.
		if(!(x.getClass().isInstance(y) || y.getClass().isInstance(x)))
			throw new IllegalArgumentException();
		Field[] xfields = x.getClass().getFields();
		for(int i = 0; i < xfields.length; ++i) {
			if(xfields[i] != null) {
				try {
					// locate field in target
					Field yfield = y.getClass().getField(xfields[i].getName());
					yfield.set(y, xfields[i].get(x));
				}
				catch(IllegalAccessException eae) {
					// eat
				}
				catch(NoSuchFieldException nsfe) {
					// eat
				}
			}
		}
	}
	/**
	 * Returns a composite decimal value, or 0 if the version cannot be obtained.
	 */
	public static final int javaVersion() {
		return javaVersion;
	}
	public static final int javaVersion(int major, int minor, int patch) {
		// Example: (1, 8, 0) gives (100 + 8) * 100 + 0 = 10800.
		return (major * 100 + minor) * 100 + patch;
	}
}
