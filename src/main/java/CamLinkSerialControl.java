import java.util.Vector;

/**
 * Serial port access implementation over the Camera Link clser API.
 */
class CamLinkSerialControl
  extends  SerialControl
{
  //----------------------------------------------------------------------------

  private SerialControlParms rs232parm;
  private String             devname = "";
  private boolean            opened  = false;
  private volatile Thread    thrdrcv;    // receive - read
  private volatile Thread    thrdxmt;    // transmit- write
  /**
   * A fresh flag is made on each open(). Once close() sets it true it is never reset, so threads
   * that saw it stay stopped.
   */
  private volatile RefBoolVar thrdflag = new RefBoolVar(false); // stop flag shared by both threads
  private MuiInputee         notifee;    // notification of rcv available

  //----------------------------------------------------------------------------
  // constructor

  public CamLinkSerialControl(String devname, int nDevIndex, MuiInputee notifee)
  {
    this(devname, new CamLinkSerialControlParms(devname, nDevIndex));
    this.notifee = notifee;
  }

  public CamLinkSerialControl(String devname, int nDevIndex)
  {
    this(devname, new CamLinkSerialControlParms(devname, nDevIndex));
  }

  public CamLinkSerialControl(String devname, SerialControlParms parms)
  {
    this.rs232parm = parms;
    this.devname = devname;
    open(parms);
  }


  //----------------------------------------------------------------------------

  public String portName()
  {
    // Only portopen 1 to 8 names a port; e.g. portopen 1 gives "clser"+devname+" 0".
    if ((rs232parm.portopen < 1) || (rs232parm.portopen > 8))
      return "";

    return "clser"+devname+" " + Integer.toString(rs232parm.portopen - 1);
  }

  public void destruct()
  {
    close();
  }

  protected void finalize() throws Throwable
  {
    close();
    super.finalize();
  }


  //----------------------------------------------------------------------------

  public boolean isOpen()
  {
    return opened;
  }

  public void close()
  {
    Thread  thrd_rcv;
    Thread  thrd_xmt;
    RefBool thrd_flag;

    // Fields are taken and cleared under the lock, but the threads are stopped outside it. Rcv
    // calls the synchronized rcvPollAndQueue, so joining while holding the lock could wait
    // forever.
    synchronized(this) {
      thrd_rcv   = thrdrcv;
      thrd_xmt   = thrdxmt;
      thrd_flag  = thrdflag;
      thrdrcv    = null;
      thrdxmt    = null;
      thrdflag   = null;
    }

    // Shut down rcv and xmt threads
    if (thrd_flag != null)
      thrd_flag.set(true);

    // Skipped when close() runs on one of these threads, e.g. from a notifee callback, since a
    // thread cannot join itself. The interrupt cuts the sleep short so join returns soon.
    if (thrd_rcv != null && thrd_rcv != Thread.currentThread()) {
      try { thrd_rcv.interrupt();  thrd_rcv.join();  }
      catch (InterruptedException e) {}
    }
    if (thrd_xmt != null && thrd_xmt != Thread.currentThread()) {
      try { thrd_xmt.interrupt();  thrd_xmt.join();  }
      catch (InterruptedException e) {}
    }

    // Close the serial port
    synchronized(this) {
      if (opened) {
        CamPeer.clSerialClose(serialRefPtr);
        opened = false;
      }

      // Queues and counters reset on every close, so data queued while closed is dropped by the
      // next open().
      xmtqueue.removeAllElements();
      rcvqueue.removeAllElements();
      xmtcount = 0;
      rcvcount = 0;
    }
  }

  //----------------------------------------------------------------------------

  public boolean open()
  {
    // close() stops any running threads and nulls thrdrcv, so a successful init below always
    // starts a new pair.
    close();

    synchronized(this)
    {
      // Port 0 returns true without opening; opened stays false.
      if (rs232parm.portopen == 0)
         return true;

      // serialRefPtr is the handle every later clser call passes. The index is portopen-1, masked
      // to 0..255.
      if (CamPeer.clSerialInit("clser"+devname, ((rs232parm.portopen-1) & 0xFF), serialRefPtr) < 0) {
        opened = false;
        return false;
      }

      if (thrdrcv == null) {
        // A new flag is needed: the old one was set true by close() and would stop these threads
        // at once.
        thrdflag = new RefBoolVar(false);

        thrdrcv = new Rcv(this, MuiSystem.theThreadNamePrefix+"-CamLink.Rcv", thrdflag);
        thrdrcv.setDaemon(true);
        thrdrcv.start();

        thrdxmt = new Xmt(this, MuiSystem.theThreadNamePrefix+"-CamLink.Xmt", thrdflag);
        thrdxmt.setDaemon(true);
        thrdxmt.start();
      }

      opened = true;

      return opened;
    }
  }

  public boolean open(SerialControlParms rs232parm)
  {
    close();
    this.rs232parm = rs232parm;
    return open();
  }

  public SerialControlParms getTheParms()
  {
    return rs232parm;
  }

  /**
   * A copy, so caller edits do not reach the open port; getTheParms() returns the live object.
   */
  public SerialControlParms getParms()
  {
    return (SerialControlParms)rs232parm.clone();
  }

  //----------------------------------------------------------------------------
  // xmt support for writing data via serial xmt port....

  private long[]  serialRefPtr  = new long[6];  // Reference ptr used by the clser API
  private Vector  xmtqueue      = new Vector(); // Outbound data queue
  private int     xmtcount      = 0;            // Bytes written since reset
  private Vector  rcvqueue      = new Vector(); // Inbound data queue
  private int     rcvcount      = 0;            // Bytes read since reset


  // Write thread: drains xmtqueue to the port
  static class Xmt extends Thread
  {
    RefBool thrdflag;
    private final CamLinkSerialControl control;

    public Xmt(CamLinkSerialControl control, String name, RefBool thrdflag)
    {
      super(MuiSystem.theDaemonThreadGroup, null, name);
      this.control = control;
      this.thrdflag = thrdflag;
    }
    /**
     * Sleep between passes is 5000/(baud/10) ms clamped to 5..50, with baud/10 an integer
     * division. E.g. 9600 gives 5 ms and 1200 gives 41 ms. Baud below 10 divides by zero into
     * Infinity, giving 50 ms.
     */
    public void run()
    {
      // Interrupts from xmt() only cut the sleep short; the loop ends once close() sets the flag.
      while (thrdflag != null && !thrdflag.get()) {
        try {
          // Do the write
          if (control.isOpen()) {
            // Drains the queue before sleeping unless a write takes no bytes. The head leaves only
            // once fully written, so byte order is kept.
            while (control.xmtqueue.size() > 0 && !thrdflag.get()) {
              byte[] writelist = (byte[]) control.xmtqueue.elementAt(0);
              int[] len = new int[] {writelist.length};
              // Timeout is max(100, 2*length), e.g. 30 bytes give 100 and 200 bytes give 400.
              // len[0] goes in as the request and comes back as the count written.
              CamPeer.clSerialWrite(control.serialRefPtr, writelist, len, Math.max(100,writelist.length*2));
              control.xmtcount += Math.min(len[0], writelist.length);

              // Nothing written - wait before trying again
              if (len[0] <= 0)
                break;

              // Partial write - hang onto the rest and try again
              if (len[0] < writelist.length) {
                byte[] newlist = new byte[writelist.length - len[0]];
                System.arraycopy(writelist, len[0], newlist, 0, newlist.length);
                control.xmtqueue.setElementAt(newlist, 0);
              }
              else {
                control.xmtqueue.removeElementAt(0);
              }
            }
          }
          // Wait a bit, and write again (or until we're told to write again)
          Thread.sleep((int) Math.max(5, Math.min(50, 5000.0/(control.rs232parm.baud / 10))));
        }
        catch (InterruptedException e) {}
      }
    }
  }

  public int xmtCount()
  {
    return xmtcount;
  }

  public boolean xmtDataQueued()
  {
    return (xmtqueue.size() > 0);
  }


  // Queue the buffer and wake the write thread so it is sent right away.
  public synchronized void xmt(byte[] buffer)
  {
    // Let the write thread take care of it
    xmtqueue.addElement(buffer);
    // Wakes the writer from its sleep. When closed, thrdxmt is null and the buffer just waits in
    // the queue.
    if (thrdxmt != null)
      thrdxmt.interrupt();
  }

  // Just return false if port is closed
  public boolean xmtReady()
  {
    if (!isOpen())
      return false;

    return true;
  }


  //----------------------------------------------------------------------------
  // rcv support for reading data via serial rcv port....

  // Read thread: polls the port and queues incoming data
  static class Rcv
    extends Thread
  {
    RefBool thrdflag;
    private final CamLinkSerialControl control;

    public Rcv(CamLinkSerialControl control, String name, RefBool thrdflag)
    {
      super(MuiSystem.theDaemonThreadGroup, null, name);
      this.control = control;
      this.thrdflag = thrdflag;
    }
    public void run()
    {
      while (thrdflag != null && !thrdflag.get()) {

        try {
          // Not open yet
          if (!control.opened) {
            Thread.sleep(100);
            continue;
          }

          // Poll for any new data
          if (control.rcvPollAndQueue())
            control.rcvDataListener();

          // Wait a bit, and check again
          Thread.sleep((int) Math.max(5, Math.min(50, 5000.0/(control.rs232parm.baud / 10))));
        }
        catch(InterruptedException e) {}
      }
    }
  }

  /**
   * Staging buffer for bytes read from the serial port.
   */
  private byte[] rcvbuf = new byte[100];

  /**
   * Buffer for reading bytes from the serial port.
   */
  private byte[] tbuf = new byte[1];

  /**
   * Int count of the number of bytes copied into the buffer.
   */
  private int[] tbufcnt = new int[] {tbuf.length};

  /**
   * Read buytes from serial port and queue into rcvqueue.
   */
  public synchronized boolean rcvPollAndQueue()
  {
    if (!opened)
      return false;

    int i;
    // One byte per native call with timeout 0, up to 100 per pass, stopping at the first negative
    // return. Queues one element of up to 100 bytes, or nothing when no byte was read.
    for(i=0; i<rcvbuf.length; i++) {
      tbufcnt[0] = tbuf.length;
      if (CamPeer.clSerialRead(serialRefPtr, tbuf, tbufcnt, 0) < 0)
         break;

      rcvbuf[i] = tbuf[0];
    }
    if (i==0)
       return false;

    byte[] buffer = new byte[i];
    System.arraycopy(rcvbuf, 0, buffer, 0, buffer.length);

    rcvqueue.addElement(buffer);
    rcvcount+=buffer.length;

    return(buffer.length > 0);
  }
  
    /**
     * Returns the element of the rcv queue at elm position.
     */
    public byte[] rcvQueueElementAt(int elm)
    {
        return (byte[])rcvqueue.elementAt(elm);
    }
  
    /**
     * Removes the element of the rcv queue at elm position.
     */
    public void rcvQueueRemoveElementAt(int elm)
    {
        rcvqueue.removeElementAt(elm);
    }

    /**
     * Removes all the elements in the rcv queue.
     */
    public void rcvQueueRemoveAllElements()
    {
        rcvqueue.removeAllElements();
    }

  //returns the number of elements in the rcv queue... each one can be of variable size
  //each element is allocated on the fly by the read operation, so be sure to bundle things
  //into sensibly size messages OTHERWISE it could be a big penalty doing the byte-by-byte internal
  //moves as mroe and more elements of data arrive in rcQueue vector...
  public int rcvQueueSize()
  {
    return rcvqueue.size();
  }


  public int rcvCount()
  {
    return rcvcount;
  }

  //called from the read thread after new data has been queued,
  //notifies the notifee if one was given...
  public void rcvDataListener()
  {
    if (notifee != null)
        notifee.muiAction(this, null);
  }


  // SerialPort data-ready functionality...
  public boolean rcvHasDataUnread()
  {
    if (!isOpen())
      return false;

    // Not implimented yet
    return false;
}

  //merge consecutive elements in the receive queue into 1 bigger one...
  //if the queue contains something like:
  //   Vector[(byte[1])(byte[2])(byte[3])(byte[4])]
  //and you merge the contents it becomes:
  //   Vector[(byte[10])]
  //intended for data that may be fragmented and you want te treat or read
  //should appear as a single unit...
  //e.g. rcvPollAndQueue() read 4 x 1-character arrays...
  public void rcvMergeElements()
  {
    // The unlocked size check is only a fast exit; the loop rechecks under the lock.
    if (rcvqueue.size() < 2)
      return;

    synchronized(this)
    {
      // Folds element 1 into element 0 until one remains; sizes 1,2,3,4 become 3,3,4, then 6,4,
      // then 10.
      while (rcvqueue.size() >= 2)
      {
        // Combine element 1 and 2
        byte[] e1 = (byte[])rcvqueue.elementAt(0);
        byte[] e2 = (byte[])rcvqueue.elementAt(1);

        //remove element 2 from list...
        rcvqueue.removeElementAt(1);

        // Move combined array back into queue
        byte[] newe1 = new byte[e1.length + e2.length];
        System.arraycopy(e1, 0, newe1, 0, e1.length);
        System.arraycopy(e2, 0, newe1, e1.length, e2.length);
        rcvqueue.setElementAt(newe1, 0);
      }
    }    
  }

  //read the contents of queue as though it's a stream...
  //return the next byte, or -1 if none found...
  //intended for data that may be fragmented and you want te treat or read
  //e.g. rcvPollAndQueue() read 4 x 1-character arrays... that should be readable...
  //WARNING: does not store fragmented data and has no support for
  //that yet, recommend rcvPollAndQueue() then rcvMergeElements()
  //to handle data that might be fragmented. Be sure to bundle things
  //into sensibly size messages OTHERWISE it could be a big penalty
  //doing the byte-by-byte internal moves as more and more elements
  //of data arrive in rcQueue vector...
  public int rcvNextByte()
  {
    if (rcvqueue.size() == 0)
      return -1;

    synchronized(this) {
      byte[] element = (byte[])rcvqueue.elementAt(0);
      // Masked to 0..255 so a data byte never equals the -1 empty result.
      int next = element[0] & 0xFF;
      if (element.length == 1) {
        rcvqueue.removeElementAt(0);
      }
      else {
        byte[] newe = new byte[element.length-1];
        System.arraycopy(element, 1, newe, 0, newe.length);
        rcvqueue.setElementAt(newe, 0);
      }
      return next;
    }
  }

}

// end of file
