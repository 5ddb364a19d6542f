// ===========================================================================
/** Class SerialControl defines an abstract serial control for applications wanting
  * manipulation of a objects to and from serial ports.
*/
abstract class SerialControl
  {
/////
//////                         SerialControl abstract
//////
 // =====================================================
 /** open the serial interface
   * @return true if successful at port-open request.
 */
 public abstract boolean open();

 // =====================================================
 /** close the serial interface
 */
 public abstract void close();

 // =====================================================
 /** open the serial interface with specified parms
   * @param parms SerialControlParms for serial interface.
   * @return true if successful at port-open request.
 */
 public abstract boolean open(SerialControlParms parms);

 // =====================================================
 /** update settings for opened port interface
 */
 public void updateParms(SerialControlParms parms) {}


 // =====================================================
 /** test serial interface for open
   * @return true if port open.
 */
 public abstract boolean isOpen();

 // =====================================================
 /** return serial port name
 */
 public abstract String portName();

 // =====================================================
 /** destruct the serial port.
 */
 public abstract void destruct();

 // =====================================================
 // DATA HANDLING -- RECEIVE
 // =====================================================
 /** data listener
 */
 public abstract void rcvDataListener();


 // =====================================================
 /** test for data in input queue
   * @return true if data available in queue
 */
 public abstract boolean rcvHasDataUnread();

 // ==========================================================
 /** polls the serial interface for data and queue if avail.
   * @return true if data received, false otherwise
 */
 public abstract boolean rcvPollAndQueue();

 // =====================================================
 // DATA HANDLING -- TRANSMIT
 // =====================================================
 public abstract int xmtCount();

 public abstract boolean xmtDataQueued();

 public abstract void xmt(byte[] xmtbuff);

 public abstract boolean xmtReady();
 // =====================================================
 // QUEUE MANIPULATION
 // =====================================================
 /** element of receive queue at the given index.
 */
 public abstract byte[] rcvQueueElementAt(int index);

 public abstract void rcvQueueRemoveElementAt(int index);

 public abstract void rcvQueueRemoveAllElements();

 public abstract int rcvQueueSize();

 /** merge received/queued data items (into one byte array)
 */
 public abstract void rcvMergeElements();

 public abstract int rcvCount();

 /** next byte in data queue.
 */
 public abstract int rcvNextByte();
 // =====================================================
 /** IOCTL method for Writing an Integer type variable to serial port.
 */
 public int ioctlwrite(int code, int[] data) throws SerialControlException
  { return 0; }

 /** IOCTL method for Reading an Integer type variable to serial port.
 */
 public int ioctlread(int code, int[] data) throws SerialControlException
  { return 0; }

 /** IOCTL method for Writing an Byte type variable to serial port.
 */
 public int ioctlwrite(int code, byte[] data) throws SerialControlException
  { return 0; }

 /** IOCTL method for Reading an Byte type variable to serial port.
 */
 public int ioctlread(int code, byte[] data) throws SerialControlException
  { return 0; }

 /** IOCTL method for Writing an Short type variable to serial port.
 */
 public int ioctlwrite(int code, short[] data) throws SerialControlException
  { return 0; }

 /** IOCTL method for Reading an Short type variable to serial port.
 */
 public int ioctlread(int code, short[] data) throws SerialControlException
  { return 0; }

 // =====================================================
 /** returns true if the first received data in queue contains a
   * <I>Carriage Return</I> (CR) character.
   * @see rcvHasString
   * @see rcvHasCRNL
 */
 public boolean rcvHasCR()
  { return rcvHasCR(1); }

 /**
  * Counts CR bytes in the merged first element and returns true once the occur-th one is seen. For
  * example, occur 2 on "a\rb\r" is true and on "a\rb" false. An occur of 0 or less never reaches
  * zero on decrement, so it always yields false.
  */
 public boolean rcvHasCR(int occur)
  {
    byte[] nextchunk;  int j;

    if (rcvQueueSize() < 1) return false;
    // Merging first makes the search see every queued chunk as one array, so a CR that arrived in
    // a later read is still found.
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    // Fewer bytes than requested occurrences cannot hold them all, so the scan is skipped.
    if (nextchunk.length < occur) return false;
    for (j=0; j<nextchunk.length; j++)
        if (nextchunk[j] == '\r')
          if (--occur == 0) return true;
    return false;
  }
 // =====================================================
 /** returns true if the first received data in queue contains a
   * <I>New Line</I> (NL) character.
   * @see rcvHasString
   * @see rcvHasNLCR
 */
 public boolean rcvHasNL()
  { return rcvHasNL(1); }

 /**
  * Same counting rule as rcvHasCR(int), applied to NL bytes.
  */
 public boolean rcvHasNL(int occur)
  {
    byte[] nextchunk;  int j;

    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < occur) return false;
    for (j=0; j<nextchunk.length; j++)
      if (nextchunk[j] == '\n')
        if (--occur == 0) return true;
    return false;
  }
 // =====================================================
 /** returns true if the first received data in queue contains a
   * <I>CarriageReturn/New Line</I> (CRNL) pair in sequential order.
   * @see rcvHasString
   * @see rcvHasCR
   * @see rcvHasNL
 */
 public boolean rcvHasCRNL()
  {
    byte[] nextchunk;
    int j;

    if (rcvQueueSize() < 1) return false;
    // Merging before the scan lets a CR at the end of one chunk pair with an NL at the start of
    // the next.
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 2) return false;
    // The loop stops one short of the end because each step also reads j+1.
    for (j=0; j<nextchunk.length-1; j++)
      if (nextchunk[j] == '\r' && nextchunk[j+1] == '\n')
        return true;
    return false;
  }
 // =====================================================
 /** returns true if the first received data in queue contains a
   * <I>New Line/Carriage Return</I> (NLCR) pair in sequential order.
   * @see rcvHasString
   * @see rcvHasCR
   * @see rcvHasNL
 */
 public boolean rcvHasNLCR()
  {
    byte[] nextchunk;
    int j;

    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 2) return false;
    for (j=0; j<nextchunk.length-1; j++)
      if (nextchunk[j] == '\n' && nextchunk[j+1] == '\r')
        return true;
    return false;
  }
 // =====================================================
 /** returns true if the first received data in queue
   * contains at least one <I>Byte</I> (B) character.
   * @see rcvHasByteCount
   * @see rcvHasByte0
 */
 public boolean rcvHasByte(byte B)
  {
    byte[] nextchunk;
    int j;

    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 1) return false;
    for (j=0; j<nextchunk.length; j++)
      if (nextchunk[j] == B)
        return true;
    return false;
  }
 // =====================================================
 /** returns true if the first received data in queue contains a
   * <I>String</I> value specified by str argument.
   * @see rcvHasByte
 */
 public boolean rcvHasString(String str)
  {
    byte[] nextchunk;

    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < str.length()) return false;
    // Bytes are decoded with the platform default charset, and the length check above compares a
    // byte count with a char count. An empty str matches whenever anything is queued, since
    // indexOf of an empty string is 0.
    if ((new String(nextchunk)).indexOf(str) >= 0)
        return true;
    return false;
  }
 // =====================================================
 /** returns true if the first received data in queue contains a
   * <I>String</I> value specified by str argument.  Comparison is
   * case-insensitive.
   * @see rcvHasByte
 */
 public boolean rcvHasStringIgnoreCase(String str)
  {
    byte[] nextchunk;

    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < str.length()) return false;
    // Both sides are upper-cased with the default locale before the search.
    if ((new String(nextchunk)).toUpperCase().indexOf(str.toUpperCase()) >= 0)
        return true;
    return false;
  }
 // =====================================================
 public int rcvStringIndexOf(String str)
  {
    byte[] nextchunk;

    if (rcvQueueSize() < 1) return -1;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < str.length()) return -1;
    // The result is a char index in the decoded text; it equals the byte index only when every
    // byte decodes to one char.
    return (new String(nextchunk)).indexOf(str);
  }
 // =====================================================
 public int rcvStringLastIndexOf(String str)
  {
    byte[] nextchunk;

    if (rcvQueueSize() < 1) return -1;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < str.length()) return -1;
    return (new String(nextchunk)).lastIndexOf(str);
  }
 // =====================================================
 /** returns number of <I>Byte</I> (B) characters contained in
   * first received data set in queue.
   * @see rcvHasByte
   * @see rcvHasByte0
 */
 public int rcvHasByteCount(byte B)
  {
    byte[] nextchunk;
    int j, count=0;

    if (rcvQueueSize() < 1) return 0;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 1) return 0;
    for (j=0; j<nextchunk.length; j++)
      if (nextchunk[j] == B)
        count++;
    return count;
  }
 // =====================================================
 /** returns true if the first character in the next received data set in
   * queue contains a <I>Byte</I> (B) character.  If it does not, or some other
   * character, the method returns false.
   * @see rcvHasByte
   * @see rcvHasByteCount
 */
 public boolean rcvHasByte0(byte B)
  {
    // Unlike the other helpers this one does not merge, so an empty first element gives false even
    // if later elements hold data.
    if (rcvQueueSize() < 1) return false;
    byte[] nextchunk;

    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 1) return false;
    if (nextchunk[0] == B)
      return true;
    return false;
  }
 // =====================================================
 /** returns index position (0..) of the first <I>Byte</I> (B)
   * character in the next received data set in
   * queue.  Returns -1 if none contained in that buffer, or 0 if
   * no data avaialble.
   * @see rcvHasByte
   * @see rcvHasByte0
   * @see rcvHasByteCount
 */
 public int rcvHasByteIndex(byte B)
  {
    byte[] nextchunk; int j;

    // 0 is returned both when nothing is queued and when B is the first byte, so callers must
    // check rcvHasData first to tell them apart. -1 means data exists but holds no B.
    if (rcvQueueSize() < 1) return 0;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 1) return 0;
    for (j=0; j<nextchunk.length; j++)
      if (nextchunk[j] == B)
        return j;
    return -1;
  }
 // =====================================================
 /** returns true if the last received character in the next received data
   * set in queue is a <I>Byte</I> (B) character.
   * @see rcvHasByte0
   * @see rcvHasByteCount
 */
 public boolean rcvEndsWith(byte B)
  {
    byte[] nextchunk;
    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 1) return false;
    if (nextchunk[nextchunk.length-1] == B)
      return true;
    return false;
  }
 // =====================================================
 /** returns true if the last received character(s) in the next received data
   * set in queue is the byte array passed in.
   * @see rcvHasByte0
   * @see rcvHasByteCount
   * @see rcvEndsWith(byte B)
 */
 public boolean rcvEndsWith(byte[] B)
  {
    byte[] nextchunk;  int j;
    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < B.length) return false;
    // j counts back from the end of both arrays: for chunk "OK\r\n" and B "\r\n", j=1 compares
    // index 3 with B[1] and j=2 compares index 2 with B[0]. An empty B matches whenever anything
    // is queued.
    for (j=1; j<=B.length; j++)
      if (nextchunk[nextchunk.length-j] != B[B.length-j])
        return false;
    return true;
  }
 // =====================================================
 /** returns true if the first character of the next received
   * data set in queue is a <I>Byte</I> (B) character.
   * @see rcvHasByte0
   * @see rcvHasByteCount
 */
 public boolean rcvStartsWith(byte B)
  {
    byte[] nextchunk;
    if (rcvQueueSize() < 1) return false;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);
    if (nextchunk.length < 1) return false;
    if (nextchunk[0] == B)
      return true;
    return false;
  }
 // =====================================================
 /** returns length of the merged received data in queue, 0 if none.
 */
 public int rcvHasData()
  {
    if (rcvQueueSize() < 1) return 0;
    rcvMergeElements();
    return (rcvQueueElementAt(0)).length;
  }
 // =====================================================
 public int rcvDataAt(int posn)
  {
    byte[] nextchunk;

    if (rcvQueueSize() < 1) return -1;
    rcvMergeElements();
    nextchunk = rcvQueueElementAt(0);

    if (posn < 0 || posn >= nextchunk.length) return -1;
    // Masking yields 0..255, so a byte such as 0xFF (-1 as a Java byte) returns 255 and stays
    // distinct from the -1 out-of-range result.
    return (nextchunk[posn] & 0x000000FF);
  }
 // =====================================================
 /** sleep for specified number of millis.
 */
 public void sleep(int time)
  {
    // An interrupt only ends the wait early; the exception is swallowed, and Thread.sleep has
    // already cleared the thread's interrupt status.
    try	{ Thread.sleep(time); }
        catch(InterruptedException e) {}
  }
 // =====================================================
 /** throttled transmit to xmt one byte at a time, waiting
   * 1000/millisWait millis between characters.
   * @param cmndbuff message buffer
   * @param millisWait throttle rate; 0 transmits the whole buffer at once.
 */
 public void xmtThrottled(byte[] cmndbuff, int millisWait)
  {
    int j;

    // 0 sends the buffer in one xmt call; any other value is a rate, not a delay.
    if (millisWait == 0)
      { xmt(cmndbuff); return; }

    for (j=0; j<cmndbuff.length; j++)
      {
        // Each byte goes out as its own one-element array.
        xmt(new byte[] {cmndbuff[j]});
        // The pause is about 1000/millisWait ms, so 10 gives 100 ms and 3 gives about 333 ms. It
        // also follows the last byte, so n bytes take about n pauses.
        sleep(IntX.round((1000.0)/millisWait));
      }
  }

  }
