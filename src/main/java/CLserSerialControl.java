/*
 * Runs a Camera Link serial port through native CamPeer calls as a SerialControl, and opens it as
 * soon as it is constructed. open() sets up the native handle and baud rate, then starts a daemon
 * receive thread and a daemon transmit thread that share one stop flag. xmt() appends byte arrays
 * to a transmit queue, which the Xmt thread drains with clSerialWrite. The Rcv thread polls
 * incoming bytes into chunks on a receive queue and notifies the notifee; callers then take the
 * data through rcvNextByte, rcvMergeElements or the element accessors. close() sets the flag,
 * interrupts and joins both threads, releases the native handle and clears the queues and
 * counters.
 */
import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////
// * The <i>CLserSerialControl</i> class provides API-specific functionality for the implementation of the <i>SerialControl</i> class. *
//////////////////////////////////////////////////////////////////////////////

class CLserSerialControl extends SerialControl {
  /**
   * Current settings, replaced by open(SerialControlParms); both threads read its baud for their
   * sleep interval.
   */
  private SerialControlParms rs232parm;
  private String devname = "";
  private boolean opened = false;
  /**
   * Set only by the three-argument constructor, after the delegated constructor has already opened
   * the port.
   */
  private MuiInputee notifee;
  /**
   * Byte arrays waiting to be sent, oldest first; the head may be replaced by its unsent tail.
   */
  private Vector xmtqueue = new Vector();
  private Vector rcvqueue = new Vector();
  /**
   * Running byte totals, reset to zero by close().
   */
  private int xmtcount = 0;
  private int rcvcount = 0;
  /**
   * Native handle storage that clSerialInit fills and every later CamPeer call receives.
   */
  private long[] serialRefPtr = new long[8];

  public CLserSerialControl(String devname, int nDevIndex,
      MuiInputee notifee)
  {
    this(devname, new CLserSerialControlParms(devname, nDevIndex));
    this.notifee = notifee;
  } 

  public CLserSerialControl(String devname, int nDevIndex)
  {   
    this(devname, new CLserSerialControlParms(devname, nDevIndex));
  }
  
  /**
   * The result of open is not kept, so callers must check isOpen() to learn whether the port came
   * up.
   */
  public CLserSerialControl(String devname, SerialControlParms rs232parm)
  {
    this.rs232parm = rs232parm;
    this.devname = devname;
    open(rs232parm);
  }

  /**
   * With use3 the first char of port holds the 1-based port number and the rest is the name.
   * Otherwise portopen 1..8 maps to index portopen-1, so portopen 3 gives "clser" + devname + "
   * 2".
   */
  public String portName() {
    if (SerialControlParms.use3) {
      if (rs232parm.open > 0)
        return rs232parm.port.substring(1);
      else
        return "";
    } else {
      if (rs232parm.portopen >= 1 && rs232parm.portopen <= 8)
        return "clser"+devname+" "+Integer.toString(rs232parm.portopen-1);
      else
        return "";
    }
  }
  
  public void destruct() {
    close();
  }
  
  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }
  
  private volatile Thread thrdrcv;
  private volatile Thread thrdxmt;
  /**
   * A new flag object is made on each open, so threads left from an earlier open stay stopped.
   */
  private volatile RefBoolVar thrdflag = new RefBoolVar(false);

  public boolean isOpen() {
    return(this.opened);
  }

  /**
   * Fields are copied and cleared under the lock, but the joins run outside it. Rcv calls the
   * synchronized rcvPollAndQueue, so joining while holding the lock could block forever. The
   * current-thread checks stop a thread from joining itself, for example when close is called from
   * the notifee callback.
   */
  public void close() {
    Thread thrdrcv;
    Thread thrdxmt;
    RefBool thrdflag;
    synchronized(this) {
      thrdrcv = this.thrdrcv;
      thrdxmt = this.thrdxmt;
      thrdflag = this.thrdflag;
      this.thrdrcv = null;
      this.thrdxmt = null;
      this.thrdflag = null;
    }
    if (thrdflag != null)
      thrdflag.set(true);
    if (thrdrcv != null && thrdrcv != Thread.currentThread()) {
      try {
        thrdrcv.interrupt();
        thrdrcv.join();
      } catch (InterruptedException ex) {}
    }
    if (thrdxmt != null && thrdxmt != Thread.currentThread()) {
      try {
        thrdxmt.interrupt();
        thrdxmt.join();
      } catch (InterruptedException ex) {}
    }
    synchronized(this) {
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

  /**
   * Starts with close(), so reopening always tears down the old threads and native handle first. A
   * disabled port returns true while opened stays false.
   */
  public boolean open() {
    close();
    synchronized(this) {
      if (!SerialControlParms.use3 && rs232parm.portopen == 0 ||
          SerialControlParms.use3 && rs232parm.open == 0)
        return true;  // port disabled, always succeeds
      int rtnval = -1;
      // try the registry-configured path first, then the plain library name
      String regparms = WinPeer.RegQueryValueString(
                            "HKEY_LOCAL_MACHINE", "software\\cameralink",
                            "CLSERIALPATH");
      if (!SerialControlParms.use3) {
        // rtnval stays -1 when no registry path exists, which forces the fallback below.
        if (regparms != null && regparms.length() > 0)
          rtnval = CamPeer.clSerialInit(regparms+"\\"+"clser"+devname,
              (rs232parm.portopen-1)&0xff, serialRefPtr);
        if (rtnval < 0)
          if (CamPeer.clSerialInit("clser"+devname,
              (rs232parm.portopen-1)&0xff, serialRefPtr) < 0) {
            opened = false;
            return false;
          }
      } else {
        // Here the 1-based port number is the char code at port[0], in the form built by
        // guiOpenPorts.
        if (regparms != null && regparms.length() > 0)
          rtnval = CamPeer.clSerialInit(regparms+"\\"+"clser"+devname,
              (rs232parm.port.charAt(0)-1)&0xff, serialRefPtr);
        if (rtnval < 0)
          if (CamPeer.clSerialInit("clser"+devname,
              (rs232parm.port.charAt(0)-1)&0xff, serialRefPtr) < 0) {
            opened = false;
            return false;
          }
      }
      CamPeer.clSetBaudRate(serialRefPtr, rs232parm.baud);
      // close() has just cleared thrdrcv, so this branch runs on every successful open.
      if (thrdrcv == null) {
        thrdflag = new RefBoolVar(false);
        thrdrcv = new Rcv(this,
            MuiSystem.theThreadNamePrefix+"-CamLink.Rcv",
            thrdflag);
        thrdrcv.setDaemon(true);
        thrdrcv.start();
        thrdxmt = new Xmt(this,
            MuiSystem.theThreadNamePrefix+"-CamLink.Xmt",
            thrdflag);
        thrdxmt.setDaemon(true);
        thrdxmt.start();
      }
      opened = true;
      return true;
    }
  }

  /**
   * Closing before storing the new parms ensures the threads stop before they could read the
   * changed baud.
   */
  public boolean open(SerialControlParms rs232parm)  {
    close();
    this.rs232parm = rs232parm;
    return open();
  }
  
  public SerialControlParms getTheParms() {
    return rs232parm;
  }

  /**
   * Returns a copy, so a caller's edits do not reach the live settings; getTheParms returns the
   * live object.
   */
  public SerialControlParms getParms() {
    return (SerialControlParms) rs232parm.clone();
  }

  /****************************************************************************/
  // Xmt transmit thread.
  /****************************************************************************/

  static class Xmt extends Thread {      
    RefBool thrdflag;
    private final CLserSerialControl control;

    public Xmt(CLserSerialControl control, String s, RefBool thrdflag) {
      super(MuiSystem.theDaemonThreadGroup, (Runnable) null, s);
      this.control = control;
      this.thrdflag = thrdflag;
    }

    public void run() {
      // Loops until the shared flag is set. An interrupt from xmt() cuts the sleep short so newly
      // queued data goes out at once.
      while (thrdflag != null && !thrdflag.get()) {
        try {
          if (control.isOpen()) {
            // Drains the whole queue each pass, unless a write takes no bytes or the thread is
            // stopped. A partial write keeps the unsent tail at the head so byte order holds. The
            // timeout is twice the length with a floor of 100, so 300 bytes get 600.
            while (control.xmtqueue.size() > 0 && !thrdflag.get()) {
              byte[] arr = (byte[]) control.xmtqueue.elementAt(0);
              int[] intValue = new int[]{arr.length};
              CamPeer.clSerialWrite(control.serialRefPtr, arr, 
                  intValue, Math.max(100, arr.length*2));
              if (intValue[0] <= 0)
                break;  // nothing written: sleep, then try again
              control.xmtcount += Math.min(intValue[0], arr.length);
              if (intValue[0] >= arr.length)
                control.xmtqueue.removeElementAt(0);
              else {
                byte[] remain = new byte[arr.length-intValue[0]];
                System.arraycopy(arr,intValue[0],remain,0,remain.length);
                control.xmtqueue.setElementAt(remain, 0);
              }
            } // MUST process each send, hence, keep looping.
          }
          // Sleeps roughly the time of 50 characters, clamped to 5..50 ms; baud/10 uses integer
          // division. At 1200 baud that is 5000/120 = 41 ms, and at 9600 baud 5000/960 = 5.2,
          // which becomes 5 ms.
          Thread.sleep( 
              (int) Math.max(5, Math.min(50, 5000.0/(control.rs232parm.baud/10))) );
        } catch (InterruptedException ex) {}
      }
    }
  } // class Xmt
  
  /**
   * Counts bytes the native write reported as sent, not bytes queued.
   */
  public int xmtCount() {
    return xmtcount;
  }

  public boolean xmtDataQueued() {
    return (xmtqueue.size() > 0);
  }

  /**
   * The array is queued by reference, so changing it before it is sent changes what goes out.
   */
  public synchronized void xmt(byte[] arr)
  {
    xmtqueue.addElement(arr);
    if (thrdxmt != null)
      thrdxmt.interrupt();
  }

  /**
   * Depends only on the port being open, not on how full the transmit queue is.
   */
  public boolean xmtReady() {
    if (!isOpen())
      return false;
    else
      return true; 
  }

  /****************************************************************************/
  // Rcv receive thread.
  /****************************************************************************/
  
  static class Rcv extends Thread {
    RefBool thrdflag;
    private final CLserSerialControl control;
    
    public Rcv(CLserSerialControl control, String s, RefBool thrdflag) {
      super(MuiSystem.theDaemonThreadGroup, (Runnable) null, s);
      this.control = control;
      this.thrdflag = thrdflag;
    }

    public void run() {
      while (thrdflag != null && !thrdflag.get()) {
        try {
          // While the port is closed the thread idles in 100 ms steps.
          if (!control.opened) {
            Thread.sleep(100);
            continue;
          }
          // The notifee is called only when a poll queued a new chunk, and it runs on this receive
          // thread.
          if (control.rcvPollAndQueue())
            control.rcvDataListener();
          Thread.sleep( 
              (int) Math.max(5, Math.min(50, 5000.0/(control.rs232parm.baud/10))) );
          
        } catch (InterruptedException ex) {}
      }
    }
  } // class Rcv
  
  /**
   * rcvbuf caps one poll at 100 bytes; tbuf and tbufcnt carry a single byte per native read.
   */
  private byte[] rcvbuf = new byte[100];
  private byte[] tbuf = new byte[1];
  private int[] tbufcnt = new int[]{tbuf.length};

  /**
   * Reads one byte at a time with a zero timeout until a read fails or 100 bytes are gathered.
   * Each non-empty poll adds exactly one chunk, so 3 waiting bytes become one 3-byte chunk.
   */
  public synchronized boolean rcvPollAndQueue() {
    if (!opened)
      return false;
    int cnt = 0;
    while (cnt < rcvbuf.length) {
      // The count is reset before every read because the native call writes back into it.
      tbufcnt[0] = tbuf.length;
      int rtn = CamPeer.clSerialRead(serialRefPtr, tbuf, tbufcnt, 0);
      if (rtn < 0)
        break;
      else
        rcvbuf[cnt++] = tbuf[0];
    }
    if (cnt == 0)
      return false;
    else {
      byte[] arr = new byte[cnt];
      System.arraycopy(rcvbuf,0, arr,0, arr.length);
      rcvqueue.addElement(arr);
      rcvcount += arr.length;
      return true;
    }
  }

  /**
   * Element 0 is the oldest received chunk.
   */
  public byte[] rcvQueueElementAt(int indx) {
    return (byte[]) rcvqueue.elementAt(indx);
  }

  public void rcvQueueRemoveElementAt(int indx) {
    rcvqueue.removeElementAt(indx);
  }

  public void rcvQueueRemoveAllElements() {
    rcvqueue.removeAllElements();
  }

  public int rcvQueueSize() {
    return rcvqueue.size();
  }

  public int rcvCount() {
    return rcvcount;
  }
  
  public void rcvDataListener() {
    if (notifee != null)
      notifee.muiAction(this, null);
  }
  
  public boolean rcvHasDataUnread() {
    if (!isOpen())
      return false;
    else
      return false; // nothing is unread since rcv queues data internally
  }

  /**
   * Concatenates every chunk into one at index 0, keeping arrival order, so [1,2] and [3] become
   * [1,2,3].
   */
  public void rcvMergeElements() {
    if (rcvqueue.size() < 2)
      return;
    synchronized(this) {
      while (rcvqueue.size() >= 2) {
        byte[] arr1 = (byte[]) rcvqueue.elementAt(0);
        byte[] arr2 = (byte[]) rcvqueue.elementAt(1);
        rcvqueue.removeElementAt(1);
        byte[] array = new byte[arr1.length + arr2.length];
        System.arraycopy(arr1,0, array,0, arr1.length);
        System.arraycopy(arr2,0, array,arr1.length, arr2.length);
        rcvqueue.setElementAt(array, 0);
      }
    }
    return;
  }

  /**
   * Returns the oldest byte as 0..255, so 0xFF gives 255, or -1 when nothing is queued. The head
   * chunk is shortened by copying the rest of it.
   */
  public int rcvNextByte() {
    if (rcvqueue.size() == 0)
      return -1;
    synchronized(this) {
      byte[] arr = (byte[]) rcvqueue.elementAt(0);
      int intval = ((int)arr[0])&0xff;
      if (arr.length == 1)
        rcvqueue.removeElementAt(0);
      else {
        byte[] newarr = new byte[arr.length-1];
        System.arraycopy(arr,1,newarr,0,newarr.length);
        rcvqueue.setElementAt(newarr, 0);
      }
      return intval;
    }
  }
  
} // class CLserSerialControl
