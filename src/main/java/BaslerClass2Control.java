/*
 * Talks to a camera over a serial link using framed binary requests. Each read or write is packed
 * into a frame of start byte, control byte, data length, little-endian register address, optional
 * value bytes, an XOR check byte and an end byte. The frame is sent through rs232, and the reply's
 * first byte is either accepted (0x06) or refused (0x15). query and xmt wrap the single-attempt
 * query1 and xmt1 with up to state.retries extra attempts. camDownloadID fills a BaslerClass1State
 * from a fixed set of registers, and camUploadDataStream replays a stored stream of
 * length-prefixed write frames through xmt. In several places, errors with a code above -15 are
 * logged and swallowed, while lower codes propagate.
 */
import java.io.IOException;
import java.io.OutputStream;

// Camera control protocol identified as Class 2 in basler docs.

class BaslerClass2Control extends BaslerClass1Control {

   // command codes parts
   final byte   bfs = (byte)0x01;
   /**
    * Frame start (bfs) and end (bfe) bytes bracket every request frame built by query1 and xmt1.
    */
   final byte   bfe = (byte)0x03;
   /**
    * A frame's control byte is the OR of the check flag (BCCON or BCCOFF), an operation code
    * (OPWRITE or OPREAD) and an address-width code in the low two bits; a read with a 16-bit
    * address gives 0x04 | 0x08 | 0x00 = 0x0C.
    */
   final byte OPWRITE = (byte)(0x00); // options not implemented.
   final byte  OPREAD = (byte)(0x08); // options not implemented.
   final byte OPREADNOADRS = (byte)(0x10); // options not implemented.
   final byte BCCOFF = (byte)(0x00);
   final byte  BCCON = (byte)(0x04);
   /**
    * The frame builders here pick only ADDRLEN16 or ADDRLEN32, and camUploadDataStream reads any
    * width code other than ADDRLEN16 as a four-byte address.
    */
   final byte ADDRLEN16 = (byte)(0x00);
   final byte ADDRLEN32 = (byte)(0x01);
   final byte ADDRLEN48 = (byte)(0x02);
   final byte ADDRLEN64 = (byte)(0x03);
   final byte   ADDRLEN = ADDRLEN64;

   // initialization, error handling.

   public BaslerClass2Control(
      final MuiInputee inputee,
      final BaslerClass1State config,
      final SerialControlParms parms, 
      final String cameraSystem, 
      final String model) {
      // Delegates with rs232 set to null.
      this(inputee, config, parms, cameraSystem, model, null);
      }
    
   public BaslerClass2Control(
      final MuiInputee inputee,
      final BaslerClass1State config,
      final SerialControlParms parms, 
      final String cameraSystem, 
      final String model,
      final SerialControl rs232) {
      // The default port flags 0x38BD are passed to BaslerClass1Control unchanged.
      this(inputee, config, parms, cameraSystem, model, rs232, 0x38BD);
      }
    
   /**
    * Every constructor ends here, and all arguments go to BaslerClass1Control unchanged.
    */
   public BaslerClass2Control(
      final MuiInputee inputee,
      final BaslerClass1State config,
      final SerialControlParms parms, 
      final String cameraSystem, 
      final String model,
      final SerialControl rs232, 
      final int otherPortFlags) {
      super(inputee, config, parms, cameraSystem, model, rs232, otherPortFlags);
      }
            
   // camera-specific initialization.
    
   @Override
   protected void camReset(final boolean hard) 
   throws SerialControlException {
      }
      
   @Override
   protected void camDownloadID(final CameraState config)
   throws SerialControlException {
   
      // The cast requires a BaslerClass1State; any other CameraState fails with
      // ClassCastException.
      final BaslerClass1State state = (BaslerClass1State)config;
      // Clearing every identity and status field first means a failed query leaves an empty string
      // or zero rather than a value left over from an earlier download.
      state.controllerFirmware = "";
      state.eepromFirmware = "";
      state.fpgaFirmware = "";
      state.fpgaConfig = "";
      state.model = "";
      state.vendor = "";
      state.version = "";
      state.id = "";
      state.serial = "";
      state.camstatus = 0;
      state.fpgastatus = 0;
      state.sensorTemp = 0;
      
      try {
      
         // the vendor query is tried a second time on failure.
         
         try {
            state.vendor = queryString(0x0101,20);
            }
         catch(SerialControlException  e) {
            // A second failure here is not caught locally; it goes to the outer handler and skips
            // all remaining reads.
            state.vendor = queryString(0x0101,20);
            }
         
         state.model = queryString(0x0201,20);
         state.id = queryString(0x0301,20);
         state.serial = queryString(0x0401,20);
         state.version = bcdreg(queryByte1(0x0501,3));
         
         state.controllerFirmware = bcdreg(queryByte(0x0701,3));
         state.fpgaFirmware = bcdreg(queryByte(0x0801,3));
         
         // Four one-byte status registers are combined least significant first: reads of 0x12,
         // 0x34, 0x56, 0x78 from 0xC01 to 0xC04 give 0x78563412.
         state.camstatus = 
            ((long)queryInt(0xC01,1))      |
            ((long)queryInt(0xC02,1)) << 8 |
            ((long)queryInt(0xC03,1)) << 16|
            ((long)queryInt(0xC04,1)) << 24;
         
         // The FPGA configuration, FPGA status and sensor temperature reads each have their own
         // empty catch, so a failing register keeps its cleared default and the later reads still
         // run.
         try {
            state.fpgaConfig = bcdreg(queryByte(0x911,3));
            }
         catch(SerialControlException e) {
            }
         try {
            state.fpgastatus = 
               ((long)queryInt(0xC11,1))      |
               ((long)queryInt(0xC12,1)) << 8 |
               ((long)queryInt(0xC13,1)) << 16|
               ((long)queryInt(0xC14,1)) << 24;
            }
         catch(SerialControlException e) {
            }
         try {
            // The one-byte register value is passed through IntX.signExtend with width 8 before
            // conversion to double.
            state.sensorTemp = (double)IntX.signExtend(queryInt(0x2600,1),8);
            }
         catch(SerialControlException e) {
            }
         }
      
      catch(SerialControlException e) {
         // Codes above -15, such as the -8 refusal from query1, are logged and the method returns
         // with partly filled state; -15 (bad reply), -20 (no reply) and lower codes reach the
         // caller.
         if(e.code > -15) {
            MuiSystem.theErrorLog.post(this,e);
            }
         else {
            throw e;
            }
         }   
      }
      
   // convenience methods for float I/O.
   
   protected float queryFloat(final int address)
   throws SerialControlException {
      // When the read fails with a code above -15 the error is logged and 0.0f is returned; lower
      // codes are rethrown.
      try {
         return queryFloat1(address);
         }
      catch(SerialControlException e) {
         if(e.code > -15) {
            MuiSystem.theErrorLog.post(this,e);
            }
         else {
            throw e;
            }
         }
      return 0.0f;
      }
   
   protected float queryFloat1(final int regid)
   throws SerialControlException {
      // Four bytes are assembled least significant first into IEEE 754 bits: bytes 00 00 80 3F
      // give 0x3F800000, which is 1.0f.
      byte[] data = query(regid,4);
      final int intValue = 
         (0x00FF &  (data[0])) << 0  |
         (0x00FF &  (data[1])) << 8  |
         (0x00FF &  (data[2])) << 16 |
         (0x00FF &  (data[3])) << 24;
      return Float.intBitsToFloat(intValue);
      }
      
   // retry query1 up to state.retries times.
   
   @Override
   byte[] query(final int address, final int length)
   throws SerialControlException {
      // With state.retries at 2 this allows three attempts; only the last failure is thrown and
      // earlier ones are discarded.
      int retries = state.retries;
      while(true) {
         try {
            return query1(address, length);
            }
         catch(SerialControlException e) {
            if(retries <= 0) {
               throw e;
               }
            retries--;
            }
         }
      }

   /**
    * Performs one read: clears stale received data, sends a read frame, then polls until a full
    * reply arrives, a refusal byte is seen or state.timeout milliseconds pass, and finally
    * validates the reply and strips its framing.
    */
   @Override
   byte[] query1(final int address, final int length)
   throws SerialControlException {
      
      // drop any pending received data.
   
      rs232.rcvQueueRemoveAllElements();
   
      // make request into local buffer
      
      int addrlen = ((address & 0xFFFF0000) == 0) ? 2 : 4;
      // Any address with a bit set in its upper 16 bits uses four address bytes. For example,
      // address 0x0201 with length 20 uses two, giving the seven-byte frame 01 0C 14 01 02 1B 03.
      byte[] buffer = new byte[3+addrlen+1+1];
   
      buffer[0] = bfs;
      buffer[1] = (byte)(BCCON | OPREAD | (addrlen == 2 ? ADDRLEN16 : ADDRLEN32));
      // Only the low 8 bits of length fit in the length byte.
      buffer[2] = (byte)length;
      // The check byte is seeded with control XOR length before the loop XORs in each address
      // byte; seeding it later would lose those contributions.
      buffer[buffer.length-2] = (byte)(buffer[1] ^ buffer[2]);
      for(int b1 = 0; b1 < addrlen; b1++) {
         // Address bytes are sent least significant first.
         buffer[3+b1] = (byte)(address >> (b1*8));
         buffer[buffer.length-2] ^= buffer[3+b1];
         }
   
      buffer[buffer.length-1] = bfe;
        
      // xmt request.
    
      rs232.xmt(buffer);
      logXmt(buffer);
      
      // get response to local buffer
      
      final long tStartReceive = System.currentTimeMillis();
      // Polling sleeps 10 ms during the first 100 ms and 25 ms after that, and nudges pan_status
      // on each pass when it is set.
      while((tStartReceive + state.timeout) > System.currentTimeMillis()) {
         rs232.rcvPollAndQueue();
         rs232.rcvMergeElements();
         // A reply starting with 0x15 is a refusal and needs no further bytes.
         if(rs232.rcvHasByte0((byte)(0x15))) {
            break;
            }
         else if(rs232.rcvHasData() >= 4 + length + 1 + 1) {
            break;
            }
         rs232.sleep(System.currentTimeMillis()-tStartReceive < 100 ? 10 : 25);
         if(pan_status != null) {
            pan_status.tickle();
            }
         }
      
      rs232.rcvMergeElements();
      // Only an empty queue counts as no response; a partial reply reaching the timeout falls
      // through to the length check below and fails as -15.
      if(rs232.rcvQueueSize() == 0) {
         throw new SerialControlException(
            -20, 
            errorMessage(SerialControlException.mesgNoResponse,Integer.toString(address,16)));
         }
   
      // Only the first merged queue element is examined, and it is removed after logging.
      buffer = rs232.rcvQueueElementAt(0);
      logRcv(buffer);
      rs232.rcvQueueRemoveElementAt(0);
      if(buffer[0] == 0x15) {
         throw new SerialControlException(
            -8, 
            errorMessage(SerialControlException.mesgNackBadUse,Integer.toString(address,16)));
         }
      else if(buffer[0] != 0x06 || buffer.length != 4 + length + 1 + 1) {
         // Any reply not starting with 0x06, or not exactly the expected length, is code -15, with
         // the raw bytes as text in the message.
         throw new SerialControlException(
            -15, 
            errorMessage(SerialControlException.mesgBadResponse,Integer.toString(address,16),new String(buffer)));
         }
      
      // assemble response
   
      byte[] response = new byte[length];
      // Data starts at offset 4, after the header bytes, and the two trailing bytes are dropped.
      System.arraycopy(buffer,4,response,0,length);
      return response;
      }

   // retry xmt1 up to state.retries times.
   
   @Override
   void xmt(final OutputStream request, final int address, final int value, final int valueLen)
   throws SerialControlException {
    
      // Retries apply only to direct transmission (request null); with a stream, the first failure
      // is handled at once. A final failure with a code above -15 is logged and the method returns
      // normally, while lower codes are thrown.
      int retries = state.retries;
      
      while(true) {
         
         try {
            xmt1(request,address,value,valueLen, state.timeout);
            break;
            }
         
         // retry as long as requested
         
         catch(SerialControlException e) {
            if(request != null || retries <= 0) {
               if(e.code > -15) {
                  MuiSystem.theErrorLog.post(this,e);
                  return;
                  }
               else {
                  throw e;
                  }
               }
            retries--;
            }
         }
      }
      
   /**
    * Builds a write frame laid out like query1's but with valueLen value bytes after the address.
    * It then either appends the frame to request or sends it on rs232 and waits for a reply.
    */
   @Override
   void xmt1(
      final OutputStream request, 
      final int address, 
      int value, 
      final int valueLen, 
      final int timeout)
   throws SerialControlException {
      
      // make request into local buffer
      
      int addrlen = ((address & 0xFFFF0000) == 0) ? 2 : 4;
      // For address 0x1000, value 0x1234 and valueLen 2, the nine-byte frame is 01 04 02 00 10 34
      // 12 30 03, where 0x30 is 04^02^00^10^34^12.
      byte[] buffer = new byte[3+addrlen+valueLen+1+1];
   
      buffer[0] = bfs;
      buffer[1] = (byte)(BCCON | OPWRITE | (addrlen == 2 ? ADDRLEN16 : ADDRLEN32));
      buffer[2] = (byte)valueLen;
      buffer[buffer.length-2] = (byte)(buffer[1] ^ buffer[2]);
      for(int b1 = 0; b1 < addrlen; b1++) {
         buffer[3+b1] = (byte)(address >> (b1*8));
         buffer[buffer.length-2] ^= buffer[3+b1];
         }
      for(int b2 = 0; b2 < valueLen; b2++) {
         // Value bytes go out least significant first; the shift is arithmetic, so a negative
         // value fills any bytes beyond the fourth with 0xFF.
         buffer[3+addrlen+b2] = (byte)value;
         buffer[buffer.length-2] ^= buffer[3+addrlen+b2];
         value >>= 8;
         }
      buffer[buffer.length-1] = bfe;
        
      // write request to the given stream
      
      if(request != null) {
         // With a stream, nothing is sent on rs232 and no reply is awaited; an IOException becomes
         // code -22.
         try {
            request.write(buffer);
            }
         catch(IOException e) {
            throw new SerialControlException(
               -22, errorMessage(SerialControlException.mesgIO,e.getMessage()));
            }
         }
      
      // or xmt directly
      
      else {
      
         // drop any pending received data.
      
         rs232.rcvPollAndQueue();
         // Bytes waiting at the port are polled into the queue just before clearing, so they are
         // discarded too and cannot be mistaken for this write's reply.
         rs232.rcvQueueRemoveAllElements();
   
         rs232.xmt(buffer);
         logXmt(buffer);
      
         final long tStartReceive = System.currentTimeMillis();
         while((tStartReceive + state.timeout) > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // A single byte ends the wait, since a write reply is judged only by its first byte.
            if(rs232.rcvHasData() >= 1) {
               break;
               }
            rs232.sleep(System.currentTimeMillis()-tStartReceive < 100 ? 5 : 25);
            if(pan_status != null) {
               pan_status.tickle();
               }
            }
         rs232.rcvMergeElements();
         if(rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
               -20, 
               errorMessage(SerialControlException.mesgNoResponse,Integer.toString(address,16)));
            }
         
         buffer = rs232.rcvQueueElementAt(0);
         logRcv(buffer);
         rs232.rcvQueueRemoveElementAt(0);
         // A first byte of 0x15 gives -8 and any first byte other than 0x06 gives -15; further
         // bytes in the reply are ignored.
         if(buffer[0] == 0x15) {
            throw new SerialControlException(
               -8, 
               errorMessage(SerialControlException.mesgNackBadUse,Integer.toString(address,16)));
            }
         else if(buffer[0] != 0x06) {
            throw new SerialControlException(
               -15,
               errorMessage(SerialControlException.mesgBadResponse,Integer.toString(address,16),new String(buffer)));
            }
         }
      
      }
   
   // upload data stream. analyze progressively to identify variable length commands.
   
   @Override
   protected boolean camUploadDataStream(final byte[] data) 
   throws SerialControlException {  
      // Defaults to not waiting for status between commands.
      return camUploadDataStream(data, false);
   }
   
   @Override
   protected boolean camUploadDataStream(final byte[] data, final boolean wait) 
   throws SerialControlException {   
      // Each record is a length byte followed by a frame: start byte, control byte, value length,
      // address, value, check byte and end byte. The loop needs at least 8 remaining bytes. It
      // stops at the first record that does not fit the remaining data or disagrees with its
      // length byte, and true is still returned.
      for(int base = 0; base < data.length && data.length-base >= 4+1+1+1+1; ) {
         final int framesize       = (0x000000FF & data[base+0]);
         final int bcc             = (0x000000FF & data[base+1+1]);
         final int valuelen        = (0x000000FF & data[base+1+2]);
         // The address width comes from the low two bits of the control byte at record offset 2;
         // only ADDRLEN16 gives two bytes.
         final int addrlenbytes    = (bcc & 0x00000003) == ADDRLEN16 ? 2 : 4;
         // A record with a 16-bit address and one value byte spans 1+3+2+1+1+1 = 9 bytes, so its
         // leading byte must be 8.
         if(data.length-base >= 1+3+addrlenbytes+valuelen+1+1 && 
              1+3+addrlenbytes+valuelen+1+1 == framesize+1) {
            int address = 0;
            for(int v = 0; v < addrlenbytes; v++) {
               // Address and value are decoded least significant first, the same order xmt1 uses
               // when it rebuilds the frame and its check byte from them.
               address |= (0xFF & data[base+1+3+v]) << (v*8);
               }
            int value = 0;
            for(int v = 0; v < valuelen; v++) {
               value |= (0xFF & data[base+1+3+addrlenbytes+v]) << (v*8);
               }
            xmt(null, address, value, valuelen);
            base += 1+3+addrlenbytes+valuelen+1+1;
            if(wait) {
               // Waits at least 5000 ms, or ten times state.timeout if larger: a timeout of 200
               // gives 5000 and a timeout of 1000 gives 10000.
               waitForStatusDone(Math.max(5000,10*state.timeout));
            }
            }
         else {
            break;
            }
         }
      return true;
      }
   }

// end BaslerClass2Control.java
