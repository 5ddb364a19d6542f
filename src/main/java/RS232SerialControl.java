import java.util.Vector;

/**
* RS232 serial port control with queued transmit and receipt,
* each served by its own thread.
*/

class RS232SerialControl             extends SerialControl
{

/**
* Port, bits/sec, stop-bits, parity and flow parameters.
* The referenced object <i><u>should not be changed by the user.</u></i>
*/
protected SerialControlParms                rs232parm;

/** 
* <code>fd</code> returned by <code>UtilPeer.rs232init2()</code>.
*/
protected long                      fd = UtilPeer.rs232InvalidFd();

/** 
* The <code>MuiInputee</code> to notify of data receipt.
*/
protected MuiInputee                        notifee;

// transmit and receipt queues
/** transmit data queue */
protected Vector                            xmtqueue = new Vector();
/** receipt data queue */
protected Vector                            rcvqueue = new Vector();
/** total of queue's data length sent, unframed */
protected volatile int                      xmtcount = 0;
/** total of queue's data length received, unframed */
protected volatile int                      rcvcount = 0;

// transmit and receipt threads
/** the receipt thread that takes data off the port and queues it. */
protected volatile Thread                   thrdrcv;
/** the transmit thread that sends queued data to the port.; */
protected volatile Thread                   thrdxmt;
/** used to terminate the threads */
protected volatile RefBoolVar               thrdflag;

//***************************************************************************
// new()
//

/**
* Instantiate a connection to a <code>RS232SerialControl</code>.
* Incoming RS232 messages are signaled using the following <code>evt</code> &
* <code>objs</code> values:
*<pre>
*<code>evt</code> = this; <code>objs</code> = <code>null</code>:    receipt data arrived
*</pre>
* The associated data is not returned.
* The received data can be retrieved by:
*<pre><code>
* byte[] data = rs232.rcvQueueElementAt(0);
* rs232.rcvQueueRemoveAllElements();
*</code></pre>
*/
public RS232SerialControl(MuiInputee notifee_arg)
{
  // The connection is opened and its threads started before notifee is set; data received before
  // this line is queued without notice.
  this(new RS232SerialControlParms());
  notifee = notifee_arg;
}

/**
* Instantiate a connection to a <code>RS232SerialControl</code>.
* Incoming RS232 messages are queued without notification.
*/
public RS232SerialControl()
{
  this(new RS232SerialControlParms());
}

/**
* Instantiate a connection to a <code>RS232SerialControl</code>.
*/
public RS232SerialControl(SerialControlParms parm_arg)
{
  rs232parm = parm_arg;           // port and parms

  // Opens the port and starts the threads; a failed open leaves fd invalid and no threads running.
  open(rs232parm);                  // open and start threads
}

//**************************************************************************
// destructor
//

/**
* User call to destructor.
*/
public void destruct(){
  close();            //close and terminate threads
}

/**
* Release the resources when garbage collected.
*/
protected void finalize() throws Throwable
{
  // Releases the port and stops the threads if the user did not call destruct().
  close();            // call to release of resources
  super.finalize();
}

//***************************************************************************
// open()/close()/open()
//

/**
* Is the port open?
*
* @return Is port open
*/
public boolean isOpen() {
  return (fd != UtilPeer.rs232InvalidFd());
}

/**
* Close the port.
* All transmit and receive queued data is lost.
* All threads are terminated. The serial port is released.
*/
public void close() {

  Thread thread_rcv;
  Thread thread_xmt;
  RefBool thread_flag;
  // The thread fields are taken and cleared under the lock, but the threads are joined outside it:
  // their rcvPollAndQueue() and xmt() synchronize on this, so joining while holding the lock could
  // wait forever.
  synchronized(this) {
    thread_rcv = thrdrcv;
    thread_xmt = thrdxmt;
    thread_flag = thrdflag;
    thrdrcv = null;
    thrdxmt = null;
    thrdflag = null;
  }

  if (thread_flag != null) {
    // The flag ends both loops; interrupt() below cuts short any sleep so join() returns promptly.
    thread_flag.set(true);
  }

  // wait for the receive thread to die
  if (thread_rcv != null && thread_rcv != Thread.currentThread()) {
    try {
      thread_rcv.interrupt();
      thread_rcv.join();
    } catch (InterruptedException eek8) {
    }
  }

  // wait for the transmit thread to die
  if (thread_xmt != null && thread_xmt != Thread.currentThread()) {
    try {
      thread_xmt.interrupt();
      thread_xmt.join();
    } catch (InterruptedException eek8) {
    }
  }

  // The port is released only after both threads have stopped, so neither uses a closed fd.
  synchronized(this) {
    // close the open port
    if (fd != UtilPeer.rs232InvalidFd()) {
      UtilPeer.rs232close(fd);                  // release the port
      fd = UtilPeer.rs232InvalidFd();                   // set closed
    }

    // discard the xmt and rcv data queue
    xmtqueue.removeAllElements();
    rcvqueue.removeAllElements();
    xmtcount = 0;
    rcvcount = 0;
  }
}

/**
* Open the port with the data from <code>rs232parm</code>.
*
* @return  <code>false</code> if the port failed to open
*/
public boolean open()
{
  // Stops the old threads and releases any open port before the new parms are applied.
  close();            // before reconfiguration occurs:
  synchronized(this) {

    // open and configure the port
    if (rs232parm.open != 0) {
      // open the port and set the target baud rate
      fd = UtilPeer.rs232init2(rs232parm.port.substring(1), rs232parm.baud
                        , rs232parm.bits, rs232parm.parity
                        , rs232parm.stopbits, rs232parm.flow);
      if (fd == UtilPeer.rs232InvalidFd()) {
        // On failure no threads are started.
        return false;
      }
    }

    // start the threads
    if (thrdrcv == null) {
      // start the receive thread
      thrdflag = new RefBoolVar(false);
      thrdrcv = new Rcv(MuiSystem.theThreadNamePrefix
                                                + "-RS232SerialControl.Rcv", thrdflag);
      thrdrcv.setDaemon(true);
      thrdrcv.start();

      // start the transmit thread
      thrdxmt = new Xmt(MuiSystem.theThreadNamePrefix
                                                + "-RS232SerialControl.Xmt", thrdflag);
      thrdxmt.setDaemon(true);
      thrdxmt.start();
    }
  }

  return true;
}

/**
* Open port with user new parms.
*
* @param rs232parm_arg  user new parms
* @return  <code>false</code> if the port failed to open
*/
public boolean open(SerialControlParms rs232parm_arg) {
  // open() calls close() again; the second call finds nothing to stop or release.
  close();

  // reassign the parm and open()
  rs232parm = rs232parm_arg;
  return open();
}

/**
* Get the reference to the underlining RS232 parm used to operate this SerialControl.
* <br><br>
* <b>Do not change</b> the underlining fields.
* Use <code>open(getParms())</code> or use the setter operations.
*
* @return          the RS232 parameters used/to-be-used
*/
public SerialControlParms getTheParms() {
  return rs232parm;
}

/**
* Get this copy of RS232 parms.
*
* @return          the RS232 parameters used/to-be-used
*/
public SerialControlParms getParms() {
  return (SerialControlParms)rs232parm.clone();
}

/**
* Update the caller's RS232 parms with that of the system's.
* The physical port must be open.
*
* @param gui_parms the user parms to update
*/
public void updateParms(SerialControlParms gui_parms) {
  synchronized(this) {

    // get the actual bits/sec
    if (fd != UtilPeer.rs232InvalidFd()) {
      gui_parms.baud = UtilPeer.rs232baud(fd);
      gui_parms.bits = UtilPeer.rs232bits(fd);
      gui_parms.stopbits = UtilPeer.rs232stopbits(fd);
      gui_parms.parity = UtilPeer.rs232parity(fd);
      gui_parms.flow = UtilPeer.rs232flow(fd);
    }
  }
}

/**
* Get the name of the port in use, empty if the port is not to be opened.
* 
* @return the name
*/
public String portName() {
  if (rs232parm.open != 0) {
    // The first character of the stored port string is dropped, as in open().
    return rs232parm.port.substring(1);
  } else {
    return "";
  }
}

//***************************************************************************
//* Transmit thread
//***************************************************************************

/**
* Transmit queue processing thread.
*/
class Xmt     extends Thread
{
  RefBool thrdflag;

  //*****************************************************************************
  //* constructor
  //*****************************************************************************

  /** 
  * Constructor.
  *
  * @param thrdnm thread name
  * @param thrdflag_arg terminator
  */
  public Xmt(String thrdnm, RefBool thrdflag_arg) {
    super(MuiSystem.theDaemonThreadGroup, null, thrdnm);
    thrdflag = thrdflag_arg;
  }

  /**
  * Thread's run.
  */
  public void run() {

    while (thrdflag != null && thrdflag.get() == false) {
      try {

        // Queued data stays queued while the port is closed.
        if (fd != UtilPeer.rs232InvalidFd()) {
          // wait for data to send
          while (xmtqueue.size() > 0) {
            // sending to the port a buffer at a time
            if (UtilPeer.rs232writeready(fd) != 0) {
              byte[] xmtqelem;
              xmtqelem = (byte[])xmtqueue.elementAt(0);

              UtilPeer.rs232write(fd, xmtqelem, xmtqelem.length);
              // Counts payload bytes, e.g. two queued arrays of 3 and 5 bytes add 8.
              xmtcount += xmtqelem.length;

              // remove that datum
              xmtqueue.removeElementAt(0);
            } else {
              break;          // port busy, retry after the sleep
            }
          }
        }

        // sleep about the time of a few characters; xmt() interrupts it
        Thread.sleep(
            (int)Math.max(5.0, Math.min(50.0, 5000.0/(rs232parm.baud/10))));
      } catch (InterruptedException eek8) {
      }
    }
  }
}

/**
* Send data to the port, queue if need be.
*/
public synchronized void xmt(byte[] xmtdata)
{
  xmtqueue.addElement(xmtdata);
  // Interrupting ends the thread's sleep, so new data is sent without waiting out the delay.
  if (thrdxmt != null) {
    thrdxmt.interrupt();                  // wake const rate thread
  }
}

/**
* Is the port ready to accept a frame of data to xmt.
*/
public boolean xmtReady()
{
  if (isOpen() == false) {
    return false;
  }
  return UtilPeer.rs232writeready(fd) != 0;
}

/**
* Total bytes written to the port.
*
* @return amount of data sent
*/
public int xmtCount() {
  return xmtcount;
}

/**
* Is there data to send
*/
public boolean xmtDataQueued() {
  return xmtqueue.size() > 0;
}

//***************************************************************************
//* Receive thread
//***************************************************************************

/**
* Port receive thread.
*/
class Rcv      extends Thread
{
  RefBool thrdflag;

  //*****************************************************************************
  //* constructor
  //*****************************************************************************

  /**
  * Constructor.
  *
  * @param thrdnm thread name
  * @param thrdflag_arg terminator
  */
  public Rcv(String thrdnm, RefBool thrdflag_arg) {
    super(MuiSystem.theDaemonThreadGroup, null, thrdnm);
    thrdflag = thrdflag_arg;
  }

  /**
  * Poll the port, queue the received data and notify the listener.
  */
  public void run() {

    // The loop ends once close() sets the flag; an interrupt only ends the current sleep.
    while (thrdflag != null && thrdflag.get() == false) {
      try {

        if (fd == UtilPeer.rs232InvalidFd()) {
          // closed. Don't waste CPU cycles
          Thread.sleep(100);
        } else if (rcvPollAndQueue()) {
          // notify the listener of new data
          rcvDataListener();
        } else {
          // don't waste CPU cycles
          Thread.sleep((int)Math.max(5.0, Math.min(50.0, 5000.0/(rs232parm.baud/10))));
        }
      } catch (InterruptedException eek8) {
      }
    }
  }
}

/**
* Poll the incoming rs232 port for data, and queue all the data.
* @return flag on if receipt data was present
*/
public synchronized boolean rcvPollAndQueue() {

  if (fd == UtilPeer.rs232InvalidFd()) {
    return false;
  }
  // Off Linux, bytes are read one at a time while the port reports data, up to 20 per call.
  if (WinPeer.isLinux() == false) {
    if (UtilPeer.rs232readready(fd) != 0) {
      int messidx = 0;
      byte[] message = new byte[20];
      byte c_1[] = new byte[1];

      // compile the message
      while (messidx < message.length && UtilPeer.rs232readready(fd) != 0
          && UtilPeer.rs232read(fd, c_1, 1) == 1) {
        message[messidx++] = c_1[0];
      }
      if (messidx == 0) {           // nothing read
      } else if (messidx == 1) {
        // A single byte is queued as the one-byte read buffer itself, which is allocated anew on
        // each call.
        rcvqueue.addElement(c_1);
        rcvcount++;
      } else if (messidx == message.length) {
        rcvqueue.addElement(message);
        rcvcount += message.length;
      } else {
        // message of odd size
        byte[] message1 = new byte[messidx];
        System.arraycopy(message, 0, message1, 0, messidx);
        rcvqueue.addElement(message1);
        rcvcount += message1.length;
      }
    } else {
      return false;
    }
  } else {      // linux: read a frame at once
    // On Linux one read takes up to 20 bytes; a return of 0 or less means nothing arrived.
    byte frame[] = new byte[20];
    int n = UtilPeer.rs232read(fd, frame, frame.length);
    if (n > 0) {
      if (n == frame.length) {
        rcvqueue.addElement(frame);
        rcvcount += frame.length;
      } else {
        // receieved frame of odd size
        byte[] frame1 = new byte[n];
        System.arraycopy(frame, 0, frame1, 0, n);
        rcvqueue.addElement(frame1);
        rcvcount += frame1.length;
      }
    } else {
      return false;
    }
  }
  return true;
}

/**
* Notify any listener.
*/
public void  rcvDataListener() {
  if (notifee != null) {
    notifee.muiAction(this, null, null);
  }
}

/**
* Is the there data unread from the port.
* @return data present
*/
public boolean rcvHasDataUnread() {
  return UtilPeer.rs232readready(fd) != 0;
}

/**
* Get and element with the receipt queue.
* @param idx index of element
* @return element
*/
public byte[] rcvQueueElementAt(int idx) {
  return (byte[])rcvqueue.elementAt(idx);
}

/**
* Remove an element of the receipt queue.
* @param idx index of element
*/
public void rcvQueueRemoveElementAt(int idx) {
  rcvqueue.removeElementAt(idx);
}

/**
* Remove all elements of the receipt queue.
*/
public void rcvQueueRemoveAllElements() {
  rcvqueue.removeAllElements();
}

/**
* Size of receipt queue
* @return size
*/
public int rcvQueueSize() {
  return rcvqueue.size();
}

/**
* Total bytes received.
* This count is all the bytes processed, regardless of frame and discarded
* data.
* @return bytes
*/
public int rcvCount() {
  return rcvcount;
}

/**
* Merge all the elements of the receipt queue
* into a single element.
*/
public void rcvMergeElements() {
  if (rcvqueue.size() < 2) {
    return;
  }
  synchronized(this) {
    // Repeatedly folds element 1 into element 0, e.g. [1,2], [3], [4,5] become [1,2,3,4,5].
    while (rcvqueue.size() >= 2) {
      // take the first and second frame, in queue
      byte[] only = (byte[])rcvqueue.elementAt(0);
      byte[] next = (byte[])rcvqueue.elementAt(1);
      rcvqueue.removeElementAt(1);

      // merge them
      byte[] merged = new byte[only.length + next.length];
      System.arraycopy(only, 0, merged, 0, only.length);
      System.arraycopy(next, 0, merged, only.length, next.length);
      rcvqueue.setElementAt(merged, 0);
    }
  }
}


/**
* Next received byte.
* @return byte, 0 - 255
*         <br> -1     no data
*/
public int rcvNextByte() {
  if (rcvqueue.size() == 0) {
    return -1;
  } else {
    synchronized(this) {
      byte b[] = (byte[])rcvqueue.elementAt(0);
      // Masking maps the signed byte to 0..255, e.g. byte -16 gives 240.
      int bval = (b[0] & 0xFF);
      if (b.length == 1) {
        rcvqueue.removeElementAt(0);
      } else {
        // have more tham one bytes in block.  Chop it off.
        byte[] bb = new byte[b.length - 1];
        System.arraycopy(b, 1, bb, 0, bb.length);
        rcvqueue.setElementAt(bb, 0);
      }
      return bval;
    }
  }
}

}
