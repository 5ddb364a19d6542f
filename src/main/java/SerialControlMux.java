// ===========================================================================
/** Class SerialControlMux defines a mux serial control using SerialControlParmsMux.
*/

class SerialControlMux extends SerialControl
  {
//// ///
////////                         SerialControlMux class
////////

    protected SerialControlParmsMux rs232parm;
    /**
     * seriala and serialb are always closed and destructed together; serial is the one that all
     * I/O and the inherited rcv helpers go through.
     */
    protected SerialControl seriala;
    protected SerialControl serialb;
    protected SerialControl serial=null; // set to active serial port
    
 // =====================================================
 /** constructor for class SerialControlMux
 */
  public SerialControlMux(SerialControl a, SerialControl b)
    {
      seriala = a;
      // rs232parm stays null with this constructor, so open(parms) has to be called before open().
      serial = a;
      serialb = b;
    }
    
 // =====================================================
 public SerialControlMux(SerialControl a, SerialControl b, SerialControlParmsMux parm)
   {
      seriala = a;
      serialb = b;
      rs232parm = parm;
      // The top four bits of the port tag char pick the device: 0 selects seriala, any other value
      // serialb, so tag 0x1003 selects serialb. SerialControlParmsMux marks the second device's
      // ports with 0x1000. The port string must not be empty.
      if (((rs232parm.port.charAt(0) & 0xf000)) == 0x00)
        serial = seriala;
      else
        serial = serialb;
   }
  
 // =====================================================
 /** open the serial interface
   * @return true if successful at port-open request.
 */
 public synchronized boolean open()
  {
    // Both ports are closed before selecting, so switching devices never leaves the other one
    // open.
    close();
    // A disabled config (open == 0) reports success without opening anything or changing the
    // active port.
    if (rs232parm.open == 0)
      return true; // disabled
     
    if (((rs232parm.port.charAt(0) & 0xf000)) == 0x00)
      serial = seriala;
    else
      serial = serialb;
      
    // The child receives the mux parms themselves, tag char included.
    return serial.open(rs232parm);
  }
 // =====================================================
 /** close the serial interface
 */
 public synchronized void close()
  {
    seriala.close();
    serialb.close();
  }
  // =====================================================
 /** open the serial interface with specified parms
   * @param parms SerialControlParms(Mux) for serial interface.
   * @return true if successful at port-open request.
 */
 public boolean open(SerialControlParms parms)
   {
     // Only SerialControlParmsMux is accepted; anything else throws IllegalArgumentException.
     if (parms instanceof SerialControlParmsMux)
       { rs232parm = (SerialControlParmsMux)parms; return open(); }
     throw new IllegalArgumentException();
   }
   
  // =====================================================
 /** destruct the serial port.
 */
 public void destruct()
   {
     seriala.destruct();
     serialb.destruct();
   }

 // =====================================================
 /** test serial interface for open
   * @return true if port open.
 */
 public boolean isOpen()
   { return serial.isOpen(); }

 // =====================================================
 /** return serial port name
 */
 public String portName()
   {
     return serial.portName(); 
   }

 public void xmt(byte[] xmtbuff) { serial.xmt(xmtbuff); }

 public boolean xmtReady() { return serial.xmtReady(); }
 // =====================================================
 // DATA HANDLING -- RECEIVE
 // =====================================================
 /** data listener
 */
 public void rcvDataListener()
   { }

 // =====================================================
 /** test for data in input queue
   * @return true if data available in queue
 */
 public boolean rcvHasDataUnread()
  { return serial.rcvHasDataUnread(); }

 // ==========================================================
 /** polls the serial interface for data and queue if avail.
   * @return true if data received, false otherwise
 */
 public boolean rcvPollAndQueue()
   { return serial.rcvPollAndQueue(); }


// QUEUE -- RECEIVE
 // =====================================================
 public int xmtCount() { return serial.xmtCount(); }
  public int rcvCount() { return serial.rcvCount(); }
 
 public boolean xmtDataQueued() { return serial.xmtDataQueued(); }

 /**
  * Queue calls go to the active port, so the inherited rcvHas helpers inspect only its queue and
  * never see data held by the other port.
  */
 public int rcvQueueSize()
   { return serial.rcvQueueSize(); }
   
 public void rcvMergeElements() { serial.rcvMergeElements(); }
 
 public int rcvNextByte() { return serial.rcvNextByte(); }
 // =====================================================
 public byte[] rcvQueueElementAt(int posn)
   { return serial.rcvQueueElementAt(posn); }
   
  // =====================================================
 public void rcvQueueRemoveElementAt(int posn)
   { serial.rcvQueueRemoveElementAt(posn); }
   
 // =====================================================
 public void rcvQueueRemoveAllElements()
   { serial.rcvQueueRemoveAllElements(); }
   
  }
