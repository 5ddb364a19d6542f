/*
 * Drives a Camera Link serial port through CamPeer native calls, moving bytes between two Vector
 * queues and the device on two daemon threads. open() finds the directory holding the serial
 * library, parses the port string into a library name and a hardware index, and initialises the
 * port. It then starts an Xmt thread that drains xmtqueue and an Rcv thread that polls bytes into
 * rcvqueue and tells the notifee. Callers add data with xmt() and consume it with rcvNextByte(),
 * rcvMergeElements() and the rcvQueue accessors. close() raises a shared stop flag, joins both
 * threads, closes the port and empties both queues and counters, and open() calls it first.
 */
import java.util.Vector;

//----------------------------------------------------------------------------
// Camera Link API Serial Control
//----------------------------------------------------------------------------

class CameraLinkAPISerialControl extends SerialControl 
{      
	/**
	 * Port settings; open() reads open, port and baud from it, and open(parms) replaces it.
	 */
	private SerialControlParms rs232parm;
	private boolean opened = false;
	/**
	 * Told through muiAction each time a poll queues received bytes; when null, nobody is told.
	 */
	private MuiInputee notifee;
	
	/**
	 * Byte arrays waiting to go out, oldest first; the Xmt thread writes the head and then removes
	 * it or replaces it with its unsent tail.
	 */
	private Vector xmtqueue = new Vector();
	/**
	 * Received chunks, oldest first, one array of up to 100 bytes per poll that found data.
	 */
	private Vector rcvqueue = new Vector();
	/**
	 * Running byte totals since the last close(), which resets both to zero.
	 */
	private int xmtcount = 0;
	private int rcvcount = 0;

	/**
	 * Handle storage passed to clSerialInit and to every later CamPeer call on this port.
	 */
	private long[] serialRefPtr = new long[8];
    
	//------------------------------------------------------------------------

	public CameraLinkAPISerialControl(String parms, MuiInputee notifee)
	{
		this(new CameraLinkAPISerialControlParms(parms));
		this.notifee = notifee;
	}

	public CameraLinkAPISerialControl(String parms)
	{
		this(new CameraLinkAPISerialControlParms(parms));
	}

	public CameraLinkAPISerialControl()
	{
		this(new CameraLinkAPISerialControlParms());
	}

	public CameraLinkAPISerialControl(SerialControlParms parms)
	{	
		// Keep the parms, then open the port at once; open(parms) stores them again before
		// opening.
		rs232parm = parms;
		open(parms);		
	}

	public String portName()
	{
		// The leading character of port is dropped, as open() also does; with open at 0 or below
		// there is no port and the name is empty.
		if (rs232parm.open > 0){
			return rs232parm.port.substring(1);
		}else
			return "";
			
	}
		
	public void destruct()
	{	
		close(); 
	}
	
	protected void finalize() throws Throwable 
	{
		// A collected instance still closes its port and stops its threads.
		close(); 
		super.finalize(); 
	}

	//------------------------------------------------------------------------

	private volatile Thread thrdrcv;
	private volatile Thread thrdxmt;
	/**
	 * Stop flag shared by both threads; setting it true ends their run loops, and each open() that
	 * starts threads gives them a fresh one.
	 */
	private volatile RefBoolVar thrdflag = new RefBoolVar(false);

	//------------------------------------------------------------------------

	public boolean isOpen()
	{ 
		
		return opened; 
	}
	
	//------------------------------------------------------------------------

	public void close()
	{
		//Stop the Threads
		Thread thrdrcv;
		Thread thrdxmt;
		RefBool thrdflag;
		// Take the references and clear the fields under the lock, so a second close() finds
		// nothing to stop; the joins happen outside the lock because rcvPollAndQueue and xmt
		// synchronize on this object and a thread waiting there could never finish.
		synchronized (this){
			thrdrcv = this.thrdrcv; this.thrdrcv = null;
			thrdxmt = this.thrdxmt; this.thrdxmt = null;
			thrdflag = this.thrdflag; this.thrdflag = null;
		}
		if (thrdflag != null) thrdflag.set(true);
		// A thread never joins itself, as when close() runs from the notifee callback on the Rcv
		// thread; the interrupt cuts short its sleep so it sees the flag at once.
		if (thrdrcv != null && thrdrcv != Thread.currentThread()){
			try{
				thrdrcv.interrupt();
				thrdrcv.join();
			}catch (InterruptedException e) {}
		}
		if (thrdxmt != null && thrdxmt != Thread.currentThread()){
			try {
				thrdxmt.interrupt();
				thrdxmt.join();
			}catch (InterruptedException e) {}
		}
		// Close the serial interface
		synchronized (this){
			// Only a port that open() initialised is closed; data not yet sent is dropped with the
			// queue.
			if (opened) {
				CamPeer.clSerialClose(serialRefPtr);
				opened = false;
			}
			
			xmtqueue.removeAllElements();
			rcvqueue.removeAllElements();
			
			xmtcount = 0;
			rcvcount = 0;
		}

	}
	
	//------------------------------------------------------------------------

	public boolean open()
	{
		int returnValue = -1;
		// Any earlier port and threads are shut down before reopening.
		close();
		synchronized (this){
		// Test for no port
			if (rs232parm.open == 0) return true;
			
			// See if default path was set via registry entries
			String custompath = WinPeer.RegQueryValueString ("HKEY_LOCAL_MACHINE", "software\\cameralink",
					0, "CLSERIALPATH");
			
			// The CLSERIALPATH registry value wins; when it is missing or empty the system
			// directory is used, and if that is empty too the open fails.
			if (custompath == null || custompath.length() == 0){
				custompath = WinPeer.GetSystemDirectory();
			}

			if (custompath == null || custompath.length() == 0) {
				opened = false;
				return false;
			}			
			
			// Drop the leading index character: for a port string built by updatePortList, that
			// character plus "clserabc Port2" gives hostname "clserabc" and hardware_id 2, while a
			// string without a space keeps the whole name and hardware_id 0.
			String hostname = rs232parm.port.substring(1).trim();
	
			int hardware_id = 0;
			int str = hostname.indexOf(' ');
			if (str >= 0) {
				int i = hostname.length();
				while (i > str && Character.isDigit(hostname.charAt(i - 1))) i--;
				if (i < hostname.length())
					hardware_id = Integer.parseInt(hostname.substring(i));
				hostname = hostname.substring(0, str);
			}

			if (custompath != null && custompath.length()>0)
				returnValue = CamPeer.clSerialInit (custompath + '\\' + hostname, hardware_id,serialRefPtr);

			// Any nonzero result means failure; opened stays false and no threads are started.
			if (returnValue !=0) {
				opened = false; //There was an error opening!
				return false;
			}

			// Set only here, so a later change to baud reaches the device only through the next
			// open().
			CamPeer.clSetBaudRate (serialRefPtr, rs232parm.baud);	
	
			//Start new threads for rcv and xmt if needed
			if (thrdrcv == null){
				// close() above cleared thrdrcv, so each successful init creates a fresh flag and
				// a fresh pair of daemon threads.
				thrdflag = new RefBoolVar(false);
				thrdrcv = new Rcv(MuiSystem.theThreadNamePrefix + "-CamLink.Rcv",thrdflag);
				thrdrcv.setDaemon(true);
				thrdrcv.start();
				
				thrdxmt = new Xmt(MuiSystem.theThreadNamePrefix + "-CamLink.Xmt",thrdflag);
				thrdxmt.setDaemon(true);
				thrdxmt.start();
			}
			// Set last, so the threads, which idle while opened is false, start real work only
			// once the port is ready.
			opened=true; //If we get this far we made it!
			return true;
		}
	}
	
	public boolean open(SerialControlParms parms)
	{
		close();
		// Replaces the parms and reopens; the result is that of open().
		rs232parm = parms; return open();
	}
	
	public SerialControlParms getTheParms(){
		return rs232parm;
	}
	/**
	 * Returns a copy, unlike getTheParms, which hands out the live object that open() reads.
	 */
	public SerialControlParms getParms()
	{ return (SerialControlParms)rs232parm.clone(); }

	//------------------------------------------------------------------------

    class Xmt extends Thread 
    {
    	/**
    	 * The stop flag given at construction; the thread keeps this object even after close()
    	 * clears the outer field.
    	 */
    	RefBool thrdflag;

		public Xmt(String label, RefBool flag) 
    	{ 
    		super(MuiSystem.theDaemonThreadGroup,(Runnable)null,label); 
    		thrdflag = flag;
    	}
    	
    	/**
    	 * Sends the queue head by head while open: a partial write replaces the head with its
    	 * unsent tail, so 4 of 10 bytes written leaves a 6-byte array, and a write of zero or
    	 * fewer bytes ends the round. Each round ends in a sleep that xmt() interrupts, so new
    	 * data goes out without waiting.
    	 */
    	public void run() 
    	{
    		while (thrdflag != null && !thrdflag.get()){
    			try { 
    				while (isOpen()){
    					while (xmtqueue.size() > 0 && !thrdflag.get()){
						byte[] buf = (byte[])xmtqueue.elementAt(0);
						int[] bufcnt = new int[] {buf.length};
						// The timeout argument is twice the buffer length with a floor of 100, so
						// a 20-byte buffer gets 100 and a 300-byte one 600; bufcnt[0] is then read
						// as the count written.
						CamPeer.clSerialWrite(serialRefPtr,buf,bufcnt,Math.max(100,buf.length*2));
						xmtcount += Math.min(bufcnt[0],buf.length);
							if (bufcnt[0] <= 0) break; // nothing written: sleep, then try again
							if (bufcnt[0] >= buf.length){
								xmtqueue.removeElementAt(0);
							} else {
								byte[] tbuf = new byte[buf.length - bufcnt[0]];
								System.arraycopy (buf,bufcnt[0],tbuf,0,tbuf.length);
								xmtqueue.setElementAt(tbuf,0);
							}
					}
					break;
					}
    				// Pause 5000/(baud/10), clamped to 5..50 ms: 9600 baud gives 5000/960, about
    				// 5.2, so 5 ms; a baud below 10 makes the integer division 0, the quotient
    				// infinite and the pause 50 ms.
    				Thread.sleep((int)Math.max(5,Math.min(50,5000.0/(double)(rs232parm.baud / 10))));
					}catch (InterruptedException e) {}
    		}
    	}
	}

	/**
	 * Bytes reported written since the last close().
	 */
	public int xmtCount(){ return xmtcount; }

	public boolean xmtDataQueued(){ return xmtqueue.size() > 0; }

    /**
     * The caller's array itself is queued, so changes to it before sending are sent too;
     * interrupting the Xmt thread wakes it from its pause.
     */
    public synchronized void xmt(byte[] buf)
    {
    	xmtqueue.addElement(buf);
    	Thread t = thrdxmt;
    	if (t != null) t.interrupt();
    }

	/**
	 * Ready whenever the port is open; queue depth is not considered.
	 */
	public boolean xmtReady()
	{
		if (!isOpen()) return false;

		return true;
	}

	//------------------------------------------------------------------------

    class Rcv extends Thread 
    {
    	RefBool thrdflag;
    	
    	public Rcv(String label, RefBool flag) 
    	{ 
    		super(MuiSystem.theDaemonThreadGroup,(Runnable)null,label); 
    		thrdflag = flag;
    	}
    	/**
    	 * Polls while open and tells the notifee after each poll that queued data; while closed it
    	 * checks every 100 ms. An interrupt only ends a sleep early, and the loop runs until the
    	 * shared flag is set.
    	 */
    	public void run() 
    	{
    		while (thrdflag != null && !thrdflag.get()){
    			try { 
    				if (!opened){
    					Thread.sleep(100); //Just idle while not open
    				}else {
    					if (rcvPollAndQueue())
							rcvDataListener();
    				//Pause between polls, scaled to the baud rate
    				Thread.sleep((int)Math.max(5, Math.min(50, 5000.0/(double)(rs232parm.baud / 10))));
    				}
    			}catch (InterruptedException e) {}
    		}
    	}
	}

	/**
	 * Scratch buffers used only inside the synchronized rcvPollAndQueue; rcvbuf caps one chunk at
	 * 100 bytes and tbuf takes one byte per read.
	 */
	private byte[] rcvbuf = new byte[100];
	private byte[] tbuf = new byte[1];
	 private int[] tbufcnt = new int[] { tbuf.length };

	 /**
	  * Reads single bytes with timeout 0 until a read returns a negative value or 100 bytes are
	  * gathered, then queues them as one new array and adds their count to rcvcount. Returns
	  * false, queuing nothing, when closed or when the first read finds nothing.
	  */
	 public synchronized boolean rcvPollAndQueue()
	 {
		 if (!opened) return false;
		 int i;
		 for(i=0;i<rcvbuf.length;i++) {
			 tbufcnt[0]=tbuf.length;
			 int returnValue=CamPeer.clSerialRead (serialRefPtr,tbuf,tbufcnt,0);
			 if (returnValue < 0) break;	//No More data exit loop
			 rcvbuf[i]=tbuf[0];
		 }
		 if (i == 0) return false;
		 byte[] rchunk = new byte[i];
		 System.arraycopy (rcvbuf,0,rchunk,0,rchunk.length);
		 rcvqueue.addElement(rchunk);
		 rcvcount += rchunk.length;
		 return true;
	}
    /**
     * Index-based access to received chunks, 0 being the oldest; these take no lock on this
     * object, unlike rcvNextByte and rcvMergeElements.
     */
    public byte[] rcvQueueElementAt(int i){return (byte[])rcvqueue.elementAt(i);}
	
	public void rcvQueueRemoveElementAt(int i){ rcvqueue.removeElementAt(i); }

    public void rcvQueueRemoveAllElements(){ rcvqueue.removeAllElements(); }

	public int rcvQueueSize(){ return rcvqueue.size(); }

	public int rcvCount(){ return rcvcount; }

	/**
	 * Runs on the Rcv thread after each poll that queued data, so the notifee is called on that
	 * thread.
	 */
	public void rcvDataListener()
	{
		if (notifee != null)
			notifee.muiAction(this,null,null);
	}

	public boolean rcvHasDataUnread()
	{
		if (!isOpen()) return false;
			return false;
	}

	/**
	 * Joins all queued chunks into one array at index 0, oldest bytes first, so {1,2} and {3}
	 * become {1,2,3}. The size test before the lock is only a quick exit; the loop tests again
	 * under the lock.
	 */
	public void rcvMergeElements()
	{
		if (rcvqueue.size() < 2) return;
		synchronized(this){
			while (rcvqueue.size() >= 2){
				byte[] buf0 = (byte[])rcvqueue.elementAt(0);
				byte[] buf1 = (byte[])rcvqueue.elementAt(1);
				rcvqueue.removeElementAt(1);
				byte[] buf = new byte[buf0.length+buf1.length];
				System.arraycopy(buf0,0,buf,0,buf0.length);
				System.arraycopy(buf1,0,buf,buf0.length,buf1.length);
				rcvqueue.setElementAt(buf,0);
			}
		}
	}

	/**
	 * Pops the oldest byte as 0..255, or -1 when nothing is queued, so a 0xFF byte returns 255 and
	 * is not taken for empty. A one-byte head is removed; a longer head is replaced by a copy
	 * without its first byte, so each call on an n-byte chunk copies n-1 bytes.
	 */
	public int rcvNextByte()
	{
		if (rcvqueue.size() == 0) return -1;
		int ret;
		synchronized(this){
			byte[] buf = (byte[])rcvqueue.elementAt(0);
			ret = buf[0] & 0xFF;
			if (buf.length == 1){
				rcvqueue.removeElementAt(0);
			} else {
				byte[] tbuf = new byte[buf.length - 1];
				System.arraycopy (buf,1,tbuf,0,tbuf.length);
				rcvqueue.setElementAt(tbuf,0);
			}
		}

		return ret;
	}

}
