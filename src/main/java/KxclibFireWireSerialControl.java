/**
 * A class for camera serial port control
 *
 */
class KxclibFireWireSerialControl extends SerialControl
{ 
  /**
   * Set true by open() only when the parameters' open field is nonzero, and cleared by close();
   * xmtReady() and rcvHasDataUnread() read it without locking.
   */
  private boolean opened = false;
  private Kpxlib pxlib;
  /**
   * Used as a bit position, so 1<<unit selects the board in each ioctl call; for example, unit 2
   * gives mask 4.
   */
  private int unit = 0;
  private SerialControlParms rs232parm;
  private MuiInputee notifee;
  
  public KxclibFireWireSerialControl(Kpxlib pxlib, int unit, MuiInputee notifee)
    { this(pxlib, unit, new RS232SerialControlParms());
      // Assigned after the delegated constructor has already called open().
      this.notifee = notifee; }

  public KxclibFireWireSerialControl(Kpxlib pxlib, int unit)
    { this(pxlib, unit, new RS232SerialControlParms()); }

  public KxclibFireWireSerialControl(Kpxlib pxlib, int unit, RS232SerialControlParms rs232parm)
    { this.pxlib = pxlib;
      this.unit = unit;
      this.rs232parm = rs232parm; 
      // The port's state after construction depends on the open field of the given parameters.
      this.open(rs232parm); }

  public String portName()
    { return (pxlib.nUnits() > 1)?
        (pxlib.getBoardName() + pxlib.getBoardUnitNoun() + " " + unit + " 1394"):
        (pxlib.getBoardName() + " 1394");
    }

  public synchronized void destruct()
    { close(); }

  public boolean isOpen() 
    { return opened; }

  public synchronized void close()
    { if (opened)
        opened = false; }
  
  /**
   * Always returns true: close() runs first, then the port is marked open unless the open field is
   * 0, which leaves opened false.
   */
  public synchronized boolean open()
    { close();
      if (rs232parm.open == 0)
        return true; // open = 0 leaves the port closed
      opened = true;
      return true; }

  /**
   * Replaces the stored parameters before reopening; the call to the synchronized open() re-enters
   * the lock this method already holds.
   */
  synchronized public boolean open(SerialControlParms rs232parm)
    { this.rs232parm = rs232parm;
      return open(); }

  public SerialControlParms getTheParms()
    { return rs232parm; }

  /**
   * Returns a clone, so changes by the caller do not reach the stored parameters, unlike
   * getTheParms().
   */
  public SerialControlParms getParms() 
    { return (SerialControlParms)rs232parm.clone(); }
    
  /**
   * Transmit is not supported; the data is ignored.
   * 
   * @param data data to transmit
   */
  public synchronized void xmt(byte[] data)
    { } // nothing to do
  

  /**
   * Ioctl write.
   * @param req Library request
   * @param data
   * @return 0 on success
   */
  public int ioctlwrite(int req, int[] data) throws SerialControlException
    { try
        { pxlib.ioctl_int(0, 1<<unit, req,
              IntX.CCCC('1', '3', '9', '4'),
              0, data, data.length, 1);
          // Reached only if ioctl_int did not throw; any JpxerrnoException is rethrown as a
          // SerialControlException with code -22 and the I/O message.
          return 0; }
      catch (JpxerrnoException e)
        {  throw new SerialControlException(
            -22,
            StringX.format(SerialControlException.mesgIO, "")); } }
  
  /** Ioctl read.
   * @param req Library request
   * @param buffer
   * @return 0 on success
   */
  public int ioctlread(int req, int[] buffer) throws SerialControlException
    { try
        { pxlib.ioctl_int(0, 1<<unit, req,
              IntX.CCCC('1', '3', '9', '4'),
              0, buffer, buffer.length, 0);
          // Same as ioctlwrite except that the final direction flag is 0, so the library fills the
          // buffer with buffer.length ints.
          return 0; }
      catch (JpxerrnoException e)
        {  throw new SerialControlException(
            -22,
            StringX.format(SerialControlException.mesgIO, "")); } }

  // byte transfers are not supported
  public int ioctlwrite(int req, byte[] data) throws SerialControlException
    { return 0; }  
  /**
   * Returns 0 without calling the library.
   */
  public int ioctlread(int req, byte[] buffer) throws SerialControlException
    { return 0; }

  // overrides
  public boolean xmtReady()
    { if (!isOpen())
        return false;
      // Reports ready whenever the port is open, even though xmt() discards its data.
      return  true; }
  public boolean rcvPollAndQueue()
    { return false; }
  public void rcvDataListener()
    { }
  public boolean rcvHasDataUnread()
    { if (!isOpen())
        return false;
      // Both paths return false.
      return false; }
  public boolean xmtDataQueued()
    { return false; }
  public int xmtCount()
    { return 0; }
  public int rcvCount()
    { return 0; }
  public int rcvNextByte() { return 0; }
  public void rcvMergeElements() { }
  /**
   * Returns null, matching rcvQueueSize(), which is always 0.
   */
  public byte[] rcvQueueElementAt(int i)
    { return null; }
  public void rcvQueueRemoveElementAt(int i) { }
  public void rcvQueueRemoveAllElements() { }
  public int rcvQueueSize() { return 0; }
  /**
   * These receive queries all report no data, consistent with an empty queue.
   */
  public boolean rcvHasCR(int cnt) { return false; }
  public boolean rcvHasCRNL() { return false; }
  public boolean rcvHasNLCR() { return false; }
  public boolean rcvHasByte(byte byt) { return false; }
  public boolean rcvHasString(String str) { return false; }
  public int rcvHasByteCount(byte byt) { return 0; }
  public boolean rcvHasByte0(byte byt) { return false; }
  public boolean rcvEndsWith(byte byt) { return false; }
  public boolean rcvEndsWith(byte[] byts) { return false; }
  public int rcvHasData() { return 0; }

} // class KxclibFireWireSerialControl
