/**
 * Routes one serial interface to either a clser port or an RS-232 port, chosen on each open().
 * Every other call goes to whichever side open() last selected.
 */
class CamLinkCOMSerialControl
  extends SerialControl
{
  // begin private

  private CLserSerialControl camlink     = null;  // CamLink serial
  private RS232SerialControl rs232       = null;  // rs-232 serial
  private SerialControl      serial      = null;  // pointer to either serial

  private SerialControlParms rs232parm;
  private MuiInputee notifee;

  //--------------------------------------------------------------------------
  public CamLinkCOMSerialControl(String devname, int nDevIndex)
  {
    this(devname, nDevIndex, new CamLinkCOMSerialControlParms(devname, nDevIndex));
  }

  public CamLinkCOMSerialControl(String devname, int nDevIndex, MuiInputee notifee)
  {
    this(devname, nDevIndex, new CamLinkCOMSerialControlParms(devname, nDevIndex));
    this.notifee = notifee;
  }

  public CamLinkCOMSerialControl(String devname, int nDevIndex, SerialControlParms rs232parm)
  {
    super();

    this.rs232parm = rs232parm;

    camlink = new CLserSerialControl(devname, nDevIndex);
    // serial starts on the RS-232 side, so the delegating methods have a target even before a port
    // is chosen.
    serial  = rs232 = new RS232SerialControl();

    // With default parms both portopen and open are 0, so this opens nothing.
    open();
  }

  public synchronized boolean open()
  {
    // Both sides are closed first, so at most one stays open after switching.
    close();

    // use3 picks the port field: the int portopen, or else the first character of port when open
    // is nonzero.
    if (!SerialControlParms.use3) {
      if (rs232parm.portopen == 0) {
        // Port 0 means disabled: nothing opens and serial keeps its previous side.
        return true;
      }
      // Values from 4097 up are the clser entries that CamLinkCOMSerialControlParms.guiOpenPorts
      // adds, each led by char 4097+i.
      if (rs232parm.portopen >= 4097) {
        serial = camlink;
        return camlink.open(rs232parm);
      } else {
        serial = rs232;
        return rs232.open(rs232parm);
      }
    }

    if (rs232parm.open == 0) {
      return true;
    }
    // An empty port throws StringIndexOutOfBoundsException here.
    if (rs232parm.port.charAt(0) >= 4097) {
        serial = camlink;
        return camlink.open(rs232parm);
      } else {
        serial = rs232;
        return rs232.open(rs232parm);
      }
  }

  public synchronized boolean open(SerialControlParms rs232parm)
  {
    this.rs232parm = rs232parm;
    return open();
  }

  public synchronized void close()
  {
    // Both sides are closed whichever one serial points at.
    camlink.close();
    rs232.close();
  }

  public void destruct()
  {
      camlink.destruct();
      rs232.destruct();
  }


  //--------------------------------------------------------------------------
  //return true if cached serial port port is open...
  public boolean isOpen()
  {
    return serial.isOpen();
  }

  //return the string name of the cached serial port in use (or null) ...
  public String portName()
  {
    return serial.portName();
  }

  //do the actual write when data buffer is given in byte[]...
  public void xmt(byte[] buffer)
  {
    serial.xmt(buffer);
  }

  //called before each write attempt to see if serial buffer is free...
  public boolean xmtReady()
  {
    return serial.xmtReady();
  }

  //called when new data arrives, for use if active polling appraoqch is needed instaed of callbacks...
  public void rcvDataListener()
  {
    // not currently used
  }   


  //return true if the read-side ready file has data waiting to be read...
  public boolean rcvHasDataUnread()
  {
    return serial.rcvHasDataUnread();
  }

  //read on side polling with rexceive queue support -- typically called from a RcvThread
  public boolean rcvPollAndQueue()
  {
    return serial.rcvPollAndQueue();
  }

  //for printing if xmt queue exists
  public int xmtCount()
  {
    return serial.xmtCount();
  }


  //for pritning status of rcv queue
  public int rcvCount()
  {
    return serial.rcvCount();
  }


  //true if xmt queue is not empty...
  public boolean xmtDataQueued()
  {
    return serial.xmtDataQueued();
  }
  //howmany elements (buffers) are in the reveive queue...
  public int rcvQueueSize()
  {
    return serial.rcvQueueSize();
  }  


  //merge consecutive elements in the receive queue into 1 bigger one...
  //if the queue contains something like:
  //   Vector([1],[2],[3],[4])
  //and you merge the contents it becomes:
  //   Vector([1234])
  //intended for data that may be fragmented and you want to
  //treat or read should appear as a single unit...
  //e.g. rcvPollAndQueue() read 4 x 1-character arrays...
  public void rcvMergeElements()
  {
    serial.rcvMergeElements();
  }

  //read the contents of receive queue as though it's a stream...
  //return the next byte, or -1 if no data found...
  //WARNING: does not store fragmented data and has no support for
  //that yet, recommend rcvPollAndQueue() then rcvMergeElements()
  //to handle data that might be fragmented. Be sure to bundle things
  //into sensibly size messages OTHERWISE it could be a big penalty
  //doing the byte-by-byte internal moves as more and more elements
  //of data arrive in rcQueue vector...
  public int rcvNextByte()
  {
    return serial.rcvNextByte();
  }  


  //extract [i]ds element of the read queue in full and return it...
  public byte[] rcvQueueElementAt(int i)
  {
    return serial.rcvQueueElementAt(i);
  }

  //remove [i]th element from receive queue...
  public void rcvQueueRemoveElementAt(int i)
  {
    serial.rcvQueueRemoveElementAt(i);
  }

  //remove all elements in the receive queue...
  public void rcvQueueRemoveAllElements()
  {
    serial.rcvQueueRemoveAllElements();
  }
}

// end of file
