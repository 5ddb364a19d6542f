/*
 * Drives a serial port through the CamPeer clSerial calls and exposes it as a SerialControl.
 * open() initializes the port into serialRefPtr and starts two daemon threads, Xmt and Rcv, which
 * share one stop flag. Xmt drains xmtqueue, which xmt() fills. Rcv polls bytes into rcvqueue
 * through rcvPollAndQueue() and then notifies the notifee, and callers consume that queue through
 * the rcvQueue and rcvNextByte methods. close() stops both threads before closing the port and
 * clearing the queues and counters.
 */
import java.util.Vector;

class CamLinkAPISerialControl extends SerialControl
//================
	{
	private SerialControlParms rs232parm;

	private String devname = ""; // just for reference in portName()
	private boolean opened = false; // as opposed to rs232parm.portopen, which specifies the intent
	private MuiInputee notifee;

	private Vector xmtqueue = new Vector(); // a Vector of byte[]
	private Vector rcvqueue = new Vector();
	private int xmtcount = 0;
	private int rcvcount = 0;
	/**
	 * Port handle that clSerialInit fills in; it is passed to every later read, write and close
	 * call.
	 */
	private long[] serialRefPtr = new long[6];

	public CamLinkAPISerialControl(String devname, int portopen, MuiInputee notifee)
		{this(devname, new CamLinkAPISerialControlParms(devname, portopen)); this.notifee = notifee;}

	public CamLinkAPISerialControl(String devname, int portopen)
		{this(devname, new CamLinkAPISerialControlParms(devname, portopen));}

	public CamLinkAPISerialControl(String devname, SerialControlParms parms)
		{
		super();
		rs232parm = parms;
		this.devname = devname;
		open(rs232parm);
		}

	// to display in muiSysStatusBar and proController dialog
	public String portName()
		{
		// portopen 1..8 maps to port index portopen-1; for example, portopen 3 gives "clser" +
		// devname + " 2".
		if((rs232parm.portopen >= 1) && (rs232parm.portopen <= 8))
			return "clser"+devname+" "+Integer.toString(rs232parm.portopen-1);
		return "";
		}

	public void destruct()
		{close();}

	protected void finalize() throws Throwable
	//============
		{close(); super.finalize();}

	public boolean isOpen()
		{return opened;}

	private volatile Thread thrdrcv;
	private volatile Thread thrdxmt;
	private volatile RefBoolVar thrdflag = new RefBoolVar(false);

	public void close()
		{
		Thread t0, t1;
		RefBool t2;
		// The thread references are taken and cleared under the lock, but the joins happen outside
		// it, because Rcv calls the synchronized rcvPollAndQueue and could not finish while close
		// held the lock.
		synchronized(this)
			{
			t0=thrdrcv; thrdrcv = null;
			t1=thrdxmt; thrdxmt = null;
			t2=thrdflag; thrdflag = null;
			}
		if(t2!=null) t2.set(true);
		// A thread never joins itself, so close can run on Rcv, for example from within a notifee
		// callback.
		if((t0!=null)&&(t0!=Thread.currentThread()))
			try {t0.interrupt(); t0.join();} catch(InterruptedException e) { }
		if((t1!=null)&&(t1!=Thread.currentThread()))
			try {t1.interrupt(); t1.join();} catch(InterruptedException e) { }
		synchronized(this)
			{
			if(opened)
				{
				CamPeer.clSerialClose(serialRefPtr);
				opened = false;
				}
			xmtqueue.removeAllElements();
			rcvqueue.removeAllElements();
			xmtcount = 0;
			rcvcount = 0;
			}
		}

	public boolean open()
		{
		// close() runs first so that the old threads are stopped before a new port and new threads
		// are set up.
		close();
		synchronized(this)
			{
            // portopen 0 means the port stays closed, yet open still reports success.
            if(rs232parm.portopen == 0)
                return true;
            if (CamPeer.clSerialInit("clser"+devname, (rs232parm.portopen-1) & 0xff, serialRefPtr) < 0)
                { opened = false; return false; }
			if(thrdrcv == null)
				{
				thrdflag = new RefBoolVar(false);
				thrdrcv = new Rcv(this, MuiSystem.theThreadNamePrefix+"-CamLink.Rcv",thrdflag);
				thrdrcv.setDaemon(true);
				thrdrcv.start();
				thrdxmt = new Xmt(this, MuiSystem.theThreadNamePrefix+"-CamLink.Xmt",thrdflag);
				thrdxmt.setDaemon(true);
				thrdxmt.start();
				}
			opened = true; // this is the indicator that rcv is actually processing
			}

		return true;
		}

	public boolean open(SerialControlParms x)
		{close(); rs232parm=x; return open();}

	public SerialControlParms getTheParms()
		{return rs232parm;}

	public SerialControlParms getParms()
		{return (SerialControlParms)rs232parm.clone();}

	//***********************************************************************************
	// instances -- inner classes
	//***********************************************************************************

	static class Xmt extends Thread
	//=========
		{
		RefBool thrdflag;
		private final CamLinkAPISerialControl owner;

		public Xmt(CamLinkAPISerialControl c, String threadName, RefBool rb)
			{super(MuiSystem.theDaemonThreadGroup, null, threadName); owner=c; thrdflag=rb;}

		public void run()
			{
			int result;
			while(thrdflag!=null && !thrdflag.get())
				{
				try {

				if(owner.isOpen())
					while(owner.xmtqueue.size() > 0)
						{
						byte[] d = (byte[])owner.xmtqueue.elementAt(0);
                        int[] countPerPort = new int[1];
                        countPerPort[0]= d.length;
                        // countPerPort carries the requested length in and the written count out;
                        // the timeout is twice the length but at least 100, so 30 bytes gets 100
                        // and 80 bytes gets 160.
                        CamPeer.clSerialWrite(owner.serialRefPtr, d, countPerPort, Math.max(100, d.length * 2));
                        result = countPerPort[0];
						if(result <= 0) break; // nothing written: sleep, then recheck the stop flag
						owner.xmtcount += Math.min(result, d.length);
						// After a partial write, for example 4 of 10 bytes, the remaining 6 bytes
						// replace the head element so they are sent first on the next pass.
						if(result >= d.length) {owner.xmtqueue.removeElementAt(0); continue;}
						// keep the unsent rest at the head of the queue
						byte[] rest = new byte[d.length - result];
						System.arraycopy(d, result, rest, 0, rest.length);
						owner.xmtqueue.setElementAt(rest, 0);
						}

				// The wait is 5000/(baud/10) ms clamped to 5..50; at 1200 baud that is 5000/120,
				// about 41 ms, and at 9600 baud it is 5 ms.
				Thread.sleep((int)Math.max(5.0, Math.min(50.0,5000.0/(owner.rs232parm.baud/10))));

				} // try
				catch(InterruptedException e){}
				}

			} // public void run()

		} // CamLinkAPISerialControl.Xmt

		public int xmtCount() {return xmtcount;}
		public boolean xmtDataQueued()
			{return xmtqueue.size() > 0;}
		public synchronized void xmt(byte[] d)
			{xmtqueue.addElement(d); if(thrdxmt != null) thrdxmt.interrupt();}
		public boolean xmtReady() // determines if port is open
			{
			if(!isOpen()) return false;
			return true;
			}

		static class Rcv extends Thread
		//=========
			{
			RefBool thrdflag;
			private final CamLinkAPISerialControl owner;

			public Rcv(CamLinkAPISerialControl c, String threadName, RefBool rb)
				{super(MuiSystem.theDaemonThreadGroup, null, threadName); owner=c; thrdflag=rb;}

			public void run()
				{
				while(thrdflag!=null && !thrdflag.get())
					{
					try {

				// Rcv idles in 100 ms steps until open() has set opened.
				if(!owner.opened) {Thread.sleep(100); continue;}
				if(owner.rcvPollAndQueue())
					owner.rcvDataListener();

				Thread.sleep((int)Math.max(5.0, Math.min(50.0,5000.0/(owner.rs232parm.baud/10))));

				} // try
				catch(InterruptedException e){}

				} // while

				} // public void run()

			} // CamLinkAPISerialControl.Rcv


	private byte[] rcvbuf = new byte[100];
	private byte[] tbuf = new byte[1];
	private int[] tbufcnt = {tbuf.length};
	public synchronized boolean rcvPollAndQueue() // returns true if something was appended to the queue
		{
		if(!opened) return false;

		int i;
		// Reads one byte at a time with no wait until a read returns negative or 100 bytes are
		// collected, and the batch becomes one queue element.
		for(i=0; i<rcvbuf.length; i++)
			{
		    tbufcnt[0] = tbuf.length;
            if (CamPeer.clSerialRead(serialRefPtr, tbuf, tbufcnt, 0) < 0 )
                break;
			rcvbuf[i] = tbuf[0];
			}
		if(i==0) return false;

		byte[] d = new byte[i]; // i<=rcvbuf.length
		System.arraycopy(rcvbuf, 0, d, 0, d.length);
		rcvqueue.addElement(d);
		rcvcount += d.length;
		return true;
		}

	public byte[] rcvQueueElementAt(int i)
		{return (byte[])rcvqueue.elementAt(i);}

	public void rcvQueueRemoveElementAt(int i)
		{rcvqueue.removeElementAt(i);}

	public void rcvQueueRemoveAllElements()
		{rcvqueue.removeAllElements();}

	public int rcvQueueSize()
		{return rcvqueue.size();}

	public int rcvCount()
		{return rcvcount;}

	public void rcvDataListener()
		{
		if(notifee!=null) notifee.muiAction(this, null);
		}

	public boolean rcvHasDataUnread()
		{
		if(!isOpen()) return false;
		return false;
		}

	public void rcvMergeElements()
	// Merge the elements in this SerialControl's rcvqueue into one large element.
		{
		// Folds the queue into one element in order; for example, elements of 2, 3 and 1 bytes
		// become a single 6-byte element.
		if(rcvqueue.size() < 2) return;
		synchronized(this)
			{
			while(rcvqueue.size() >= 2)
				{
				byte[] e0 = (byte[])rcvqueue.elementAt(0);
				byte[] e1 = (byte[])rcvqueue.elementAt(1);
				rcvqueue.removeElementAt(1);
				byte[] es = new byte[e0.length + e1.length];
				System.arraycopy(e0, 0, es, 0, e0.length);
				System.arraycopy(e1, 0, es, e0.length, e1.length);
				rcvqueue.setElementAt(es, 0);
				}
			}
		}

	// returns next byte, -1 if none remain
	public int rcvNextByte()
		{
		if(rcvqueue.size() == 0) return -1;
		synchronized(this) {
		byte[] es = (byte[])rcvqueue.elementAt(0);
		// Masking gives 0..255, so a stored 0xFF byte cannot be mistaken for the -1 empty result.
		int ret = es[0] & 0xff; // byte to int
		if(es.length == 1)
			rcvqueue.removeElementAt(0);
		else
			{
			byte[] t = new byte[es.length-1];
			System.arraycopy(es, 1, t, 0, t.length);
			rcvqueue.setElementAt(t, 0);
			}
		return ret;
		}} // public int rcvNextByte()
	}
