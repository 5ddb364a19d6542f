import java.util.Vector;

/**
 * A class for camera serial port control
 *
 */
class KxclibCamLinkSerialControl extends SerialControl
{ private boolean opened = false;
  private Kpxlib pxlib;
  private int unit;
  private SerialControlParms rs232parm;
  private MuiInputee notifee;
  /**
   * xmtqueue holds byte[] packets waiting to be sent, and element 0 may be the unsent remainder of
   * a packet. rcvqueue holds received byte[] chunks in arrival order, each at least one byte long.
   */
  private Vector xmtqueue = new Vector(), rcvqueue = new Vector();
  /**
   * Running byte totals since the last close(), which resets both to 0.
   */
  private int xmtcount = 0, rcvcount = 0;
  private int options = 0;

  /** Option flag: do not start the receive thread */
  final static int NORCVTHREAD = 1; // bit mask

  private volatile Thread thrdrcv, thrdxmt;
  /**
   * Each open() makes a new flag and hands it to the new threads, so setting one flag stops only
   * the threads started with it.
   */
  private volatile RefBoolVar thrdflag = new RefBoolVar(false);

  public KxclibCamLinkSerialControl(Kpxlib pxlib, int unit, MuiInputee notifee)
    { this(pxlib, unit, new KxclibCamLinkSerialControlParms());
      this.notifee = notifee; }

  public KxclibCamLinkSerialControl(Kpxlib pxlib, int unit)
    { this(pxlib, unit, new KxclibCamLinkSerialControlParms()); }

  public KxclibCamLinkSerialControl(Kpxlib pxlib, int unit, int options)
    { this(pxlib, unit, new KxclibCamLinkSerialControlParms(), options); }

  public KxclibCamLinkSerialControl(Kpxlib pxlib, int unit, SerialControlParms rs232parm)
    { this(pxlib, unit, rs232parm, 0); }

  /**
   * The port is opened here, so the background threads may already be running when the constructor
   * returns.
   */
  public KxclibCamLinkSerialControl(Kpxlib pxlib, int unit, SerialControlParms rs232parm, int options)
    { this.pxlib = pxlib;
      this.unit = unit;
      this.rs232parm = rs232parm;
      this.options = options;
      this.open(rs232parm); }

  /**
   * With several units this gives the board name, the unit noun, then e.g. " 2 Serial"; with one
   * unit, just the board name and " Serial".
   */
  public String portName()
    { return (pxlib.nUnits() > 1)?
        (pxlib.getBoardName() + pxlib.getBoardUnitNoun() + " " + unit + " Serial"):
        (pxlib.getBoardName() + " Serial");
    }

  /**
   *  destructor, close port for clean up house
   */
  public void destruct()
    { close(); }

  /**
   * Calling close() again is harmless because it detaches the threads and flag before acting on
   * them.
   */
  protected void finalize() throws Throwable
    { close();
      super.finalize(); }

  /**
   *  check open/closed status
   * 
   * @return true if serial port is open
   */
  public boolean isOpen()
    { return opened; }

  /**
   * closes serial port and cleans up background threads.
   */
  public void close()
    { Thread thrdrcv, thrdxmt;
      RefBool thrdflag;
      // Detach the threads under the lock, but signal and join them outside it: Rcv calls the
      // synchronized rcvPollAndQueue(), so joining while holding this lock could deadlock.
      synchronized (this)
        { thrdrcv = this.thrdrcv;
          thrdxmt = this.thrdxmt;
          thrdflag = this.thrdflag;
          this.thrdrcv = null;
          this.thrdxmt = null;
          this.thrdflag = null; }
      if (thrdflag != null)
        thrdflag.set(true);
      // A thread never joins itself, because that would wait forever; the interrupt cuts short its
      // sleep so it sees the flag promptly.
      if (thrdrcv != null && thrdrcv != Thread.currentThread())
        try {
          thrdrcv.interrupt();
          thrdrcv.join(); }
        catch (InterruptedException ie) {}
      if (thrdxmt != null && thrdxmt != Thread.currentThread())
        try {
          thrdxmt.interrupt();
          thrdxmt.join(); }
        catch (InterruptedException ie) {}
      // Only after both threads have stopped are the queues emptied and the counters reset, so
      // nothing is re-added afterwards.
      synchronized (this)
        { if (opened)
            opened = false;
          xmtqueue.removeAllElements();
          rcvqueue.removeAllElements();
          xmtcount = 0;
          rcvcount = 0; } }

  /**
   * open camera serial port.
   * 
   * @return true if successful
   * 
   * @see #open(SerialControlParms)
   */
  public boolean open()
    { close();
      // close() has already run, so old threads are stopped and any queued transmit data is
      // discarded before the new configuration is sent.
      synchronized (this)
        {
        if (rs232parm.open == 0)
          return true; // allow disable serial thread via open = 0
        try {
          // query receive status, then configure the UART
          int ioctl_byte = pxlib.ioctl_byte(0, 1<<unit, 0, IntX.CCCC('U','A','R','T'), IntX.CCCC('R','C','V','0'), new byte[0], 0, 0);
          byte[] config = new byte[64];
          // 64-byte block of 4-byte little-endian ints: baud*10 at offset 0 (9600 gives 96000),
          // bits at 8, stopbits at 12, parity at 16. Bytes 4-7 and 20-63 stay zero.
          System.arraycopy(IntX.toBytesLE(rs232parm.baud*10, 4), 0, config,  0, 4);
          System.arraycopy(IntX.toBytesLE(rs232parm.bits, 4), 0, config,  8, 4);
          System.arraycopy(IntX.toBytesLE(rs232parm.stopbits, 4), 0, config, 12, 4);
          System.arraycopy(IntX.toBytesLE(rs232parm.parity, 4), 0, config, 16, 4);
          pxlib.ioctl_byte(0, 1<<unit, 0, IntX.CCCC('U','A','R','T'), IntX.CCCC('C','F','G','a'), config, config.length, 1);
          if (ioctl_byte < 0)
            { opened = false;
              return false; } }
        catch (JpxerrnoException e)
          { opened = false;
            return false; }
        if (thrdxmt == null)
          { thrdflag = new RefBoolVar(false);
            // With NORCVTHREAD set, nothing polls the camera, and the caller must call
            // rcvPollAndQueue() itself.
            if ((options & NORCVTHREAD) == 0)
              {
              thrdrcv = new Rcv(MuiSystem.theThreadNamePrefix + "-CamLink.Rcv", thrdflag);
              // Daemon threads do not keep the JVM alive.
              thrdrcv.setDaemon(true);
              thrdrcv.start(); }
            thrdxmt = new Xmt(MuiSystem.theThreadNamePrefix + "-CamLink.Xmt", thrdflag);
            thrdxmt.setDaemon(true);
            thrdxmt.start(); }
        // This is set only after the threads have started; until then, Rcv sleeps and Xmt sends
        // nothing.
        opened = true;
        return true; } }

  /**
   * open camera serial port with specified SerialControlParms.
   * 
   * Any background thread is stopped (if it's running), the given
   * parameters are saved, the configuration is sent to the camera and
   * the background threads are started again.
   * 
   * If the parameters specify open=0, no background thread is started
   * and the port stays closed.
   *
   * @param rs232parm SerialControlParms for new configuration
   *
   * @return  true if successful
   * 
   * @see #open()
   */
  public boolean open(SerialControlParms rs232parm)
    { close();
      this.rs232parm = rs232parm;
      return open(); }

  public SerialControlParms getTheParms()
    { return rs232parm; }

  public SerialControlParms getParms()
    { return (SerialControlParms)(rs232parm.clone()); }
  
  /**
   * Thread to transmit queued serial data to the camera. Sends as much
   * as the UART accepts, then sleeps for a time depending on the baud rate.
   */
  class Xmt extends Thread
    { RefBool thrdflag;
      public Xmt(String name, RefBool thrdflag)
        { super(MuiSystem.theDaemonThreadGroup, null, name);
          this.thrdflag = thrdflag; }
      public void run()
        {
        while (thrdflag != null && !thrdflag.get())
          {
          try {
            // keep sending queued data until all sent or the UART
            // accepts no more
            if (KxclibCamLinkSerialControl.this.isOpen())
              {
              while (xmtqueue.size() > 0)
                {
                // see if it's time to xmt more data
                int ioctl_byte = pxlib.ioctl_byte(0, 1<<unit, 0, IntX.CCCC('U','A','R','T'), IntX.CCCC('X','M','T','0'), new byte[0], 0, 0);
                if (ioctl_byte <= 0)
                  break; // done for now
                byte[] packetdata = (byte[])xmtqueue.elementAt(0);
                // Sends no more than the UART accepts. For example, for a 10-byte packet when 4
                // bytes are accepted, 4 bytes are sent and the last 6 stay at the head of the
                // queue.
                pxlib.ioctl_byte(0, 1<<unit, 0, IntX.CCCC('U','A','R','T'), IntX.CCCC('X','M','T','!'), packetdata, Math.min(ioctl_byte, packetdata.length), 1);
                xmtcount += Math.min(ioctl_byte, packetdata.length);
                if (ioctl_byte >= packetdata.length)
                  xmtqueue.removeElementAt(0);
                else // save remainder packet and resend remainder
                  { byte[] newpacketdata = new byte[packetdata.length - ioctl_byte];
                    System.arraycopy(packetdata, ioctl_byte, newpacketdata, 0, newpacketdata.length);
                    xmtqueue.setElementAt(newpacketdata, 0); } } }
            // sleep as a function of baud rate, but at least 5 ms and up to 50 ms
            int msec_sleep = (int)Math.max( 5, Math.min( 50, 5000.0/(rs232parm.baud/10) ) );
            Thread.sleep(msec_sleep); }
          catch (JpxerrnoException e)
            { ErrLog.post(null, e);
              // Drops the packet that failed so that it cannot block the rest of the queue
              // forever.
              xmtqueue.removeElementAt(0); }
          catch (InterruptedException e)
            { } } } }
 
  public int xmtCount()
    { return xmtcount; }

  public boolean xmtDataQueued()
    { return xmtqueue.size() > 0; }

  /**
   * Data queued while no thread runs is discarded by the next open(), because open() calls close()
   * first. The interrupt wakes a sleeping Xmt so the data goes out without waiting.
   */
  synchronized public void xmt(byte[] data)
    { xmtqueue.addElement(data);
      Thread thrdxmt = this.thrdxmt;
      if (thrdxmt != null)
        thrdxmt.interrupt(); }

  /**
   * This reflects only the open state, not how much space the UART has.
   */
  public boolean xmtReady()
    { if (!isOpen())
        return false;
      return  true; }

  /**
   * Thread to poll the camera for received serial data, sleeping between
   * polls for a time depending on the baud rate.
   */
  class Rcv extends Thread
    { RefBool thrdflag;
      public Rcv(String name, RefBool thrdflag)
        { super(MuiSystem.theDaemonThreadGroup, null, name);
          this.thrdflag = thrdflag; }
      public void run()
        {
        while (thrdflag != null && !thrdflag.get())
          {
          try {
            // While closed, it polls slowly so a later open() is noticed within about 100 ms.
            if (!opened)
              { Thread.sleep(100); // not opened, long sleep then retry
                continue; }
            // poll for incoming data and notify if any was received;
            // rcvPollAndQueue() does the work.
            if (rcvPollAndQueue())
              rcvDataListener();
            // sleep as a function of baud rate, but at least 5 ms and up to 50 ms
            int msec_sleep = (int)Math.max( 5, Math.min( 50, 5000.0/(rs232parm.baud/10) ) );
            Thread.sleep(msec_sleep); }
          catch (InterruptedException e)
            { } } } }
  
  /**
   * Polls camera for received serial data and queues if data available.
   * Thread rcv uses this method, which puts received data in rcvqueue and
   * increases received count. Private writeable receive variables are
   * thread protected by this object's lock (object synchronized with
   * all methods that write receive variables).
   * 
   * @return true if data was received from the camera
   */
  synchronized public boolean rcvPollAndQueue()
    { if (!opened)
        return false;
      // The lock keeps this poll-then-read pair from interleaving with rcvHasDataUnread() or with
      // queue edits made under the lock.
      try
        { int ioctl_byte = pxlib.ioctl_byte(0, 1<<unit, 0, IntX.CCCC('U','A','R','T'), IntX.CCCC('R','C','V','1'), new byte[0], 0, 0);
          if (ioctl_byte <= 0)
            return false; // no data
          // The buffer is sized to exactly the count reported as available, so every queued chunk
          // is non-empty.
          byte[] data = new byte[ioctl_byte];
          int xferbytes = pxlib.ioctl_byte(0, 1<<unit, 0, IntX.CCCC('U','A','R','T'), IntX.CCCC('R','C','V','!'), data, data.length, 0);
          if (xferbytes>0)
            { rcvqueue.addElement(data);
              rcvcount += data.length; }
          return true; }
      catch (JpxerrnoException e)
        { return false; } }
  
  public byte[] rcvQueueElementAt(int i)
    { return (byte[])rcvqueue.elementAt(i); }

  public void rcvQueueRemoveElementAt(int i)
    { rcvqueue.removeElementAt(i); }

  public void rcvQueueRemoveAllElements()
    { rcvqueue.removeAllElements(); }
  
  public int rcvQueueSize()
    { return rcvqueue.size(); }

  public int rcvCount()
    { return rcvcount; }

  /**
   * Override this method in a subclass to be notified immediately on complete
   * receive data packets from serial port, called by serial background thread. 
   * Override method must ensure it handles things quickly without retaining any
   * mutual exclusion locks that might also be needed by other threads.
   * <p>
   * Thread rcv and this method puts received data in rcvqueue and increases
   * received count. Private writeable receive variables are thread protected by
   * this object's lock (object synchronized with all methods that write
   * receive variables).
   */
  public void rcvDataListener()
    { if (notifee != null)
        notifee.muiAction(this, null, null); }

  public boolean rcvHasDataUnread()
    { if (!isOpen())
        return false;
      // This only asks the device; it does not look at rcvqueue, so data already queued is not
      // counted.
      synchronized (this)
        { try
            { int ioctl_byte = pxlib.ioctl_byte(0, 1<<unit, 0, IntX.CCCC('U','A','R','T'), IntX.CCCC('R','C','V','1'), new byte[0], 0, 0);
              return ioctl_byte > 0; }
          catch (JpxerrnoException e)
            { return false; } } }

  /**
   * Merge adjacent queue elements if possible 
   */
  public void rcvMergeElements()
    { if (rcvqueue.size() < 2)
        return;
      // yes locking everything for this, but should still be fast
      synchronized (this)
        { while (rcvqueue.size() >= 2)
            { byte[] data0 = (byte[])rcvqueue.elementAt(0);
              byte[] data1 = (byte[])rcvqueue.elementAt(1);
              rcvqueue.removeElementAt(1);
              byte[] data01 = new byte[data0.length + data1.length];
              System.arraycopy(data0, 0, data01, 0 , data0.length);
              System.arraycopy(data1, 0, data01, data0.length, data1.length);
              rcvqueue.setElementAt(data01, 0); } } }
  
  /**
   * Get next byte from rcv queue. Does some work to prevent races when used
   * from multiple threads.
   * 
   * @return next byte 0 to +255, or -1 if end of file
   */
  public int rcvNextByte()
    { if (rcvqueue.size() == 0)
        return -1;
      // Relies on every chunk being at least one byte long, so data[0] always exists.
      synchronized (this)
        { if (rcvqueue.size() == 0)
            return -1;
          byte[] data = (byte[])rcvqueue.elementAt(0);
          // Masking makes byte 0xFF return 255, so -1 can only mean an empty queue.
          int b = data[0] & 0xff;
          if (data.length == 1)
            { rcvqueue.removeElementAt(0); }
          else
            { byte[] datanew = new byte[data.length-1];
              System.arraycopy(data, 1, datanew, 0, datanew.length);
              rcvqueue.setElementAt(datanew, 0); }

          return b; } }

} // class KxclibCamLinkSerialControl
