/*
 * Declares native entry points plus keylockll, which runs keylockl under the class lock and
 * records the message of any exception before rethrowing it. After a normal return, keylockll
 * throws an Exception if keylocklError holds a message.
 */
import java.io.IOException;

class HLPeer {
	public native static int hardlockb (int slot, byte[] area, int len);

	public native static int hardlocka (int slot, long adrs, int len);

	public synchronized native static int keylockl (String externalFunction)
											throws IOException;

	public native static int keylocka (int slot, int fun1, int fun2, 
									   short[] buf, int funX, int bufX);

	public native static int keylockb (int slot, int fun1, int fun2,
									   long adrs, int half);

	private static String keylocklError = null;

	// only one caller at a time.
	static synchronized void keylockll (String s) throws Exception {	
		try {
			keylockl (s);
		} catch (Exception e) {
			HLPeer.keylocklError = e.getMessage ();
			throw e;
		}
		if (HLPeer.keylocklError != null) {
			throw new Exception (HLPeer.keylocklError);
		}
	}
}
