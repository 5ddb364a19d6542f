/*
 * Drives a Basler camera over RS-232 using a framed register protocol, and shows its
 * identification and status in panel inputs bound to a BaslerClass1State. Reads go through query1,
 * which sends STX, register, size, checksum and ETX, then expects an ACK reply of fixed length.
 * query adds retries on top of that, and queryByte, queryString and queryInt apply a shared error
 * policy: codes at or below -15 are rethrown, while milder errors are logged and an empty value is
 * returned. Writes go through xmt1, which builds the same kind of frame with the data bytes
 * low-first and either writes it to a stream or sends it to the port and waits for an ACK; xmt
 * adds retries. camDownloadID fills the state from these reads, and setMuiInput copies the state
 * into the inputs.
 */
import java.io.IOException;
import java.io.OutputStream;

class BaslerClass1Control extends CameraControlRS232 {

  MuiPanel paninfo = null;
  MuiTextInput txt_camFirmware;
  MuiTextInput txt_ctrlFirmware;
  MuiTextInput txt_eepromFirmware;
  MuiTextInput txt_fpgaFirmware;
  MuiTextInput txt_fpgaConfig;
  MuiTextInput txt_vendor;
  MuiTextInput txt_model;
  MuiTextInput txt_id;
  MuiTextInput txt_serial;
  MuiTextInput txt_version;
  MuiNumInput ni_camstatus;
  MuiNumInput ni_cmndstatus;
  MuiNumInput ni_fpgastatus;
  MuiNumInput ni_sensorTemp;
  MuiNumInput ni_coreTemp;
  
  String cameraModel;
  
  /**
   * Framing bytes: every frame sent starts with stx and ends with etx. A reply whose first byte is
   * ack is accepted, and one starting with nak is rejected with code -8.
   */
  final byte stx = 2;
  final byte etx = 3;
  final byte ack = 6;
  final byte nak = 21;

  public BaslerClass1Control(MuiInputee frame, BaslerClass1State muiState, SerialControlParms parm, String cameraSystem, String model) {
    this(frame, muiState, parm, cameraSystem, model, null);
  }

  public BaslerClass1Control(MuiInputee frame, BaslerClass1State muiState, SerialControlParms parm, String cameraSystem, String model, SerialControl rs232) {
    // Delegates with the port flag value 14525, used whenever no flags are given.
    this(frame, muiState, parm, cameraSystem, model, rs232, 14525);
  }

  public BaslerClass1Control(MuiInputee frame, BaslerClass1State muiState, SerialControlParms parm, String cameraSystem, String model, SerialControl rs232, int otherPortFlags) {
    super(frame, muiState, cameraSystem, parm, otherPortFlags, "", rs232);
    cameraModel = model;
    // The caller's serial settings in parm are overwritten here with 9600 baud, 8 bits, parity 'n'
    // and flow 0 before pck_rs232parm receives them.
    parm.baud = 9600;
    parm.bits = 8;
    parm.parity = 'n';
    parm.stopbits = 0x0a;
    parm.flow = 0;
    pck_rs232parm.setParms(parm);


    MoiFrases mf = new MoiFrases(this.getClass());
    String tipstr1 = "Identification, as reported by the camera.";
    String tipstr2 = "Status, as reported by the camera.";
    String tipstr3 = "See the Basler camera's manual for more information.";
    String tipstr6 = "Adjustment of the camera's operating mode.";


    // Each identification field is bound through a RefStringVar to the matching state string, and
    // setMuiDisable passes false as the first setActive argument for every one of them.
    txt_ctrlFirmware = new MuiTextInput(this, mf, "Ctrl Firmware", null, new RefStringVar(muiState.controllerFirmware),
     new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);

    txt_camFirmware  = new MuiTextInput(this, mf, "Camera Firmware",  null, new RefStringVar(muiState.cameraFirmware), 
     new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);

    txt_fpgaFirmware = new MuiTextInput(this, mf, "FPGA Firmware", null, new RefStringVar(muiState.fpgaFirmware), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);

    txt_fpgaConfig = new MuiTextInput(this, mf, "FPGA Configuration", null, new RefStringVar(muiState.fpgaConfig), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);

    txt_eepromFirmware = new MuiTextInput(this, mf, "EEPROM Firmware", null, new RefStringVar(muiState.eepromFirmware), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);

    txt_model = new MuiTextInput(this, mf, "Model", null, new RefStringVar(muiState.model), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);

    txt_vendor  = new MuiTextInput(this, mf, "Vendor", null, new RefStringVar(muiState.vendor), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);

    txt_version  = new MuiTextInput(this, mf, "Version", null, new RefStringVar(muiState.version), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
          
    txt_id  = new MuiTextInput(this, mf, "ID", null, new RefStringVar(muiState.id), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
    
    txt_serial  = new MuiTextInput(this, mf, "Serial #", null, new RefStringVar(muiState.serial), 
      new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
    
    // All identification fields share one tooltip built from the identification and manual
    // sentences.
    txt_ctrlFirmware.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_camFirmware.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_fpgaFirmware.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_fpgaConfig.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_eepromFirmware.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_model.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_vendor.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_version.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_id.setTip(mf,tipstr1 + "  " + tipstr3);
    txt_serial.setTip(mf,tipstr1 + "  " + tipstr3);
  

    ni_camstatus = new MuiNumInput(this, mf, "Camera Status",
      null,
      new RefLongVar(muiState.camstatus),
      null,
      new MoiStrLong(16, 0xFFFFL, true), null,
      MuiStyle.intWidth, 3);

    ni_cmndstatus = new MuiNumInput(this, mf, "Command Status",
      null,
      new RefLongVar(muiState.cmndstatus),
      null,
      new MoiStrLong(16, 0xFFFFL, true), null,
      MuiStyle.intWidth, 3);
   
    ni_fpgastatus = new MuiNumInput(this, mf, "FPGA Status",
      null,
      new RefLongVar(muiState.fpgastatus),
      null,
	new MoiStrLong(16, 0xFFFFL, true), null,
        MuiStyle.intWidth, 3);
    
    ni_sensorTemp = new MuiNumInput(this, mf, "Sensor Temp.",
                          null,
                          new RefDblVar(muiState.sensorTemp),
                          null,
                          new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null,
                          MuiStyle.intWidth, 3);
	                             
    ni_coreTemp = new MuiNumInput(this, mf, "Core Temp.",
                          null,
                          new RefDblVar(muiState.coreTemp),
                          null,
                          new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null,
			  MuiStyle.intWidth, 3);
    
    ni_sensorTemp.setTip(mf, tipstr2 + "  " + tipstr3);
    ni_coreTemp.setTip(mf, tipstr2 + "  " + tipstr3);
    ni_camstatus.setTip(mf, tipstr2 + "  " + tipstr3);
    ni_cmndstatus.setTip(mf, tipstr2 + "  " + tipstr3);
    ni_fpgastatus.setTip(mf, tipstr2 + "  " + tipstr3);
    
    // btn_reset and btn_camUpdateID are inherited fields; here they only receive captions and
    // tips.
    btn_reset = new MuiButton(this, mf, "Reset Camera", MuiStyle.intWidth, 64);
    btn_reset.setTip(mf, tipstr6 + "  " + tipstr3);
    btn_camUpdateID = new MuiButton(this, mf, "Update Status", MuiStyle.intWidth, 64);
    btn_camUpdateID.setTip(mf, tipstr2 + "  " + tipstr3);
 
    // Runs last, once every input exists, so the override of getMuiInput and the superclass see
    // fully built fields.
    getMuiInput(muiState, null);
   
    
  }



 protected void harvestCameraInfo(RefString file, Object[] parms) {
   snapSettings(file, parms, paninfo, null);
 }

  protected void setMuiDisable(CameraState camstate) {
    BaslerClass1State BaslerClass1state = (BaslerClass1State) camstate;  

    // open is true for an open channel or for offline mode, and it picks the second setActive
    // argument (3 when true, 0 otherwise) for every readout; the superclass then handles its own
    // controls.
    boolean open = isChannelOpenOrOffline();
    boolean openCam = isChannelOpen();

    txt_model.setActive(false, open ? 3 : 0);
    txt_vendor.setActive(false, open ? 3 : 0);
    txt_version.setActive(false, open ? 3 : 0);
    txt_id.setActive(false, open ? 3 : 0);
    txt_serial.setActive(false, open ? 3 : 0);
          
    txt_ctrlFirmware.setActive(false, open ? 3 : 0);
    txt_camFirmware.setActive(false, open ? 3 : 0);
    txt_fpgaFirmware.setActive(false, open ? 3 : 0);
    txt_fpgaConfig.setActive(false, open ? 3 : 0);
    txt_eepromFirmware.setActive(false, open ? 3 : 0);
    
    
    ni_camstatus.setActive(false, open ? 3 : 0);
    ni_cmndstatus.setActive(false, open ? 3 : 0);
    ni_fpgastatus.setActive(false, open ? 3 : 0);
    
    ni_sensorTemp.setActive(false, open ? 3 : 0);
    ni_coreTemp.setActive(false, open ? 3 : 0);
    
    super.setMuiDisable(BaslerClass1state);
  }

  protected void getMuiInput(CameraState camstate, Object arg) {
    BaslerClass1State BaslerClass1state = (BaslerClass1State) camstate;  
    super.getMuiInput(camstate, arg);
  }

  protected void setMuiInput(CameraState camstate) {
    BaslerClass1State BaslerClass1state = (BaslerClass1State) camstate;  

    // Pushes each state value into its bound input before the superclass refreshes the inherited
    // controls.
    txt_model.updateVar(BaslerClass1state.model);
    txt_vendor.updateVar(BaslerClass1state.vendor);
    txt_version.updateVar(BaslerClass1state.version);
    txt_id.updateVar(BaslerClass1state.id);
    txt_serial.updateVar(BaslerClass1state.serial);
    
    txt_ctrlFirmware.updateVar(BaslerClass1state.controllerFirmware);
    txt_camFirmware.updateVar(BaslerClass1state.cameraFirmware);
    txt_fpgaFirmware.updateVar(BaslerClass1state.fpgaFirmware);
    txt_fpgaConfig.updateVar(BaslerClass1state.fpgaConfig);
    txt_eepromFirmware.updateVar(BaslerClass1state.eepromFirmware);
    
    ni_camstatus.updateVar(BaslerClass1state.camstatus);
    ni_cmndstatus.updateVar(BaslerClass1state.cmndstatus);
    ni_fpgastatus.updateVar(BaslerClass1state.fpgastatus);
    
    ni_sensorTemp.updateVar(BaslerClass1state.sensorTemp);
    ni_coreTemp.updateVar(BaslerClass1state.coreTemp);
    
    
    super.setMuiInput(camstate);
  }

  protected void setStateConstraints(Object uielement, CameraState camstate) {
    BaslerClass1State BaslerClass1state = (BaslerClass1State) camstate;  
    super.setStateConstraints(uielement, BaslerClass1state);
  }




  //
  // Interface methods
  //

  protected void camReset(boolean hard) throws SerialControlException {
  	// Sends a fixed reset frame without waiting for an ACK. After a one-second pause, whatever the
  	// camera sent back is polled in and discarded so it cannot be taken as the reply to the next
  	// command.
  	byte[] msg=new byte[]{stx,'B',2,7,-49,-120,etx};
    rs232.xmt(msg);
    logXmt(msg);
    rs232.sleep(1000);
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    super.camReset(hard);
  }
  
  /**
   * Turns packed BCD bytes into digits, byte 1 then byte 0, then byte 2 after a dash:
   * {0x34,0x12,0x56} gives "1234-56" and {0x34,0x12} gives "1234". Fewer than two bytes, such as
   * the empty array queryByte returns after a logged error, gives "". Each nibble is added to
   * 0x30, so nibbles above 9 come out as the characters that follow '9'.
   */
  protected String bcdreg( byte[] b_val)
  {
  	StringBuffer sb=new StringBuffer(10);
  	
  	if( b_val.length>=2)
  	{
  		  	sb.append( (char) ( 0x30 + ((b_val[1]>>4)&0x0F) ) );
	 	sb.append( (char) ( 0x30 + ((b_val[1]>>0)&0x0F) ) );
	 	sb.append( (char) ( 0x30 + ((b_val[0]>>4)&0x0F) ) );
	 	sb.append( (char) ( 0x30 + ((b_val[0]>>0)&0x0F) ) );
	 	if( b_val.length>=3 )
	 	{
		 	sb.append( '-' );
		 	sb.append( (char) ( 0x30 + ((b_val[2]>>4)&0x0F) ) );
		 	sb.append( (char) ( 0x30 + ((b_val[2]>>0)&0x0F) ) );
	 	}
  	}
  	return new String(sb);
  }

  protected void camDownloadID(CameraState camstate) throws SerialControlException {

    BaslerClass1State BaslerClass1state = (BaslerClass1State) camstate;  
    
    // Fields are cleared first so that a failed read leaves them empty instead of holding the
    // previous values.
    BaslerClass1state.controllerFirmware = "";
    BaslerClass1state.eepromFirmware = "";
    BaslerClass1state.fpgaFirmware = "";
    BaslerClass1state.model= "";
    BaslerClass1state.vendor = "";
    BaslerClass1state.version = "";
    BaslerClass1state.id = "";
    BaslerClass1state.serial = "";
    BaslerClass1state.camstatus=0;

    try {
      // These helpers rethrow only codes of -15 or lower. A NAK or other milder error is logged
      // and yields "", 0 or an empty array, so the remaining reads still run.
      BaslerClass1state.controllerFirmware = bcdreg( queryByte(0x40,3) );
      BaslerClass1state.fpgaFirmware = bcdreg( queryByte(0x41,3) );
      BaslerClass1state.vendor = queryString(1,16);
      BaslerClass1state.model= queryString(2,16);
      BaslerClass1state.id = queryString(3,16);
      BaslerClass1state.serial = queryString(4,16);
      BaslerClass1state.camstatus = queryInt(0x43,2);
	  
	  try {
	   // The version and EEPROM reads call queryByte1 directly. Their own catch blocks drop every
	   // SerialControlException, so even a timeout here neither aborts the download nor reaches
	   // the error log.
	   BaslerClass1state.version = bcdreg( queryByte1(5,3) );
	  }
       catch(SerialControlException cserror)
       {
       
       }
      
       try {
	   BaslerClass1state.eepromFirmware = bcdreg( queryByte1(6,3) );
	   }
       catch(SerialControlException cserror)
       {
       
       }
      
      
      
    } catch (SerialControlException cserror) {
      // Codes of -15 and below propagate and skip super.camDownloadID; other codes are logged and
      // the superclass download still runs.
      if (cserror.code <= -15)
        throw cserror;
      else
       MuiSystem.theErrorLog.post(this, cserror);
    }
    super.camDownloadID(BaslerClass1state);
  }

/**
 * Wraps queryByte1 with the shared error policy. Codes at or below -15 (bad reply -15, busy -18,
 * no reply -20, I/O -22 in this class) are rethrown; others, such as the -8 NAK, are logged and an
 * empty array is returned.
 */
byte[] queryByte(int u_reg, int u_cb) throws SerialControlException
{
   try {
    return queryByte1(u_reg, u_cb);
   }
   catch (SerialControlException cserror) {
    if (cserror.code <= -15)
      throw cserror;
    else
     MuiSystem.theErrorLog.post(this, cserror);
   }
   return new byte[0];
	
}

/**
 * A plain read with query's retries and no error filtering.
 */
byte[] queryByte1(int u_reg, int u_cb) throws SerialControlException
{
  byte[] b=query(u_reg, u_cb);
	
  return b;
	
}

 /**
  * Decodes the reply with the platform default charset and cuts it at the first zero byte, so a
  * 16-byte field holding "ABC" followed by zeros becomes "ABC"; with no zero the whole text is
  * kept. Errors follow the queryByte policy, with "" as the fallback.
  */
 String queryString(int u_reg, int u_cb) throws SerialControlException {
      try {

	    byte[] bval = query(u_reg,u_cb);
	    String sval = new String(bval);
	    if( sval.indexOf( 0 )<0 )
	    	return sval;
		return sval.substring(0,sval.indexOf( 0 ));
		
      } catch (SerialControlException cserror) {
	if (cserror.code <= -15)
	 throw cserror;
	else
	 MuiSystem.theErrorLog.post(this, cserror);
      }
      return "";
	  
    }
    
  /**
   * Divides by 2^ushift: 384 with ushift 8 gives 1.5.
   */
  double toFixedPoint(int ivalue, int ushift) {
    return (ivalue / (double) (1 << ushift));
  }
  
  /**
   * Inverse of toFixedPoint: 1.5 with ushift 8 scales to 384.0 before IntX.round.
   */
  int fromFixedPoint(double dvalue, int ushift) {
    return IntX.round(dvalue * (1 << ushift));
  }
    
  /**
   * Same policy as queryByte, returning 0 for logged errors.
   */
  int queryInt(int u_reg, int u_cb) throws SerialControlException {
    try {
      return queryInt1(u_reg, u_cb);
    } catch (SerialControlException cserror) {
      if (cserror.code <= -15) {
       throw cserror;
      } else
       MuiSystem.theErrorLog.post(this, cserror);
    }
    return 0;
  }
  
     /**
      * Assembles the reply low byte first: bytes {0x34, 0x12} with u_cb 2 give 0x1234. With u_cb
      * 4, a top byte of 0x80 or more makes the result negative.
      */
     int queryInt1(int u_reg, int u_cb) throws SerialControlException {
    byte[] bval=new byte[]{};
    int i_result;

    try {
      bval = query(u_reg, u_cb);
      i_result=0;
      for( int u_ctr=0;u_ctr<u_cb;u_ctr++)
      {
      	  i_result|=(bval[u_ctr]&0xFF)<<(8*u_ctr);
      }
      return i_result;
    } catch (NumberFormatException numerror) {
      throw new SerialControlException(-15,
        errorMessage(
          SerialControlException.mesgBadResponse,
          Integer.toString(u_reg, 16),
          bval));
    }
  }

 /**
  * Makes up to state.retries + 1 attempts and rethrows the last error. Every failure code is
  * retried, NAK included.
  */
 byte[] query(int u_reg, int u_cb) throws SerialControlException {
    int tries = state.retries;
    while (true) {
      try {
        return query1(u_reg, u_cb);
      } catch (SerialControlException cserror) {
        if (tries > 0) {
          tries--;
          continue;
        } else {
          throw cserror;
        }
      }
    }
  }


byte[] query1(int u_reg, int u_cb) throws SerialControlException {
    // Stale bytes are dropped first so the first queued element after sending is this request's
    // reply.
    rs232.rcvQueueRemoveAllElements();
    
  	// Read frame: STX, register, 0x80 plus the byte count, the XOR of those two, then ETX. For
  	// register 0x40 and 3 bytes that is 02 40 83 C3 03.
  	byte[] b_msg=new byte[]{
  	  stx,
  	  (byte)u_reg,
  	  (byte)(0x80+u_cb),
  	  (byte)(u_reg^(0x80+u_cb)),
  	  etx
  	};
    rs232.xmt(b_msg);
    logXmt(b_msg);
    byte[] bval=null;
 
	long u_tm_strt=System.currentTimeMillis();
  	// Polls until a NAK arrives, at least 4 + u_cb + 2 bytes are in, or state.timeout ms pass. It
  	// sleeps 5 ms during the first 100 ms and 25 ms after that, tickling pan_status each round.
  	while( (u_tm_strt+state.timeout)>System.currentTimeMillis() )
  	{
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if( rs232.rcvHasByte0(nak) )
       {
      	   	break;
       }
        else if( rs232.rcvHasData()>=(4+u_cb+1+1))
       {
       	    break;
       }
      rs232.sleep(((System.currentTimeMillis()-u_tm_strt)<100)?5:25);
        if (pan_status != null)
		pan_status.tickle();
  	}

      rs232.rcvMergeElements();
      
    // An empty queue after the wait raises -20, which query retries and the wrappers rethrow.
    if (rs232.rcvQueueSize() == 0) {
      throw new SerialControlException(-20,
        errorMessage(
          SerialControlException.mesgNoResponse,
          Integer.toString(u_reg, 16)));
    }
      
    // Pull first incoming message off queue.
    
    bval = rs232.rcvQueueElementAt(0);
    logRcv(bval);
    rs232.rcvQueueRemoveElementAt(0);
    // A reply must start with ACK and be exactly 4 + u_cb + 2 bytes long. For 3 data bytes that is
    // 9, with the data at offsets 4 to 6, which are copied out.
    if( bval[0]==nak)
    {
 	   throw new SerialControlException(-8,
 	   	  errorMessage(
           SerialControlException.mesgNackBadUse,
          Integer.toString(u_reg, 16)));
    }
    else if( (bval[0]!=ack) || (bval.length!=(4+u_cb+1+1)) )
    {
       throw new SerialControlException(-15,
         	  errorMessage(
                SerialControlException.mesgBadResponse,
                Integer.toString(u_reg, 16),
                bval));
	    }


	byte[] by_ret = new byte[u_cb];
	System.arraycopy(bval, 4, by_ret, 0,u_cb);
	return by_ret;

  }
  /**
   * Uploads without waiting on the status register after each write.
   */
  protected boolean camUploadDataStream(byte[] bbuf) throws SerialControlException {
    return camUploadDataStream(bbuf,false);
  }

  /**
   * Call {@link #xmt(java.io.OutputStream, int, int, int) xmt()}
   * on each message present in bbuf.
   * Each message holds a length byte, the register at offset 2,
   * the data size at offset 3 and the data bytes in LSB order.
   * */
  protected boolean camUploadDataStream(byte[] bbuf, boolean by) throws SerialControlException {
    int msglen, addrr, datasize, values, i;
    for (int lngpos = 0;
      lngpos < bbuf.length && (bbuf.length - lngpos) >= 6;
      lngpos += 6 + datasize) {

      // Each record is 6 + datasize bytes, and its first byte must equal that length minus 1; byte
      // 1 is not read, and the top bit of the size byte is dropped. Example: 07 xx 20 82 34 12 yy
      // zz gives register 0x20, size 2, value 0x1234.
      msglen = bbuf[lngpos + 0] & 0xFF;
      addrr = bbuf[lngpos + 1 + 1] & 0xFF;
      datasize = bbuf[lngpos + 2 + 1] & 0xFF;
      values = 0;
      datasize &= 0x7F;
      
      // A truncated or inconsistent record ends the loop quietly. The method still returns true,
      // and records already sent stay sent.
      if ((bbuf.length - lngpos) < (6 + datasize))
        break;
      if (6 + datasize != (msglen + 1)) {
        break;
      }
      for (i = 0; i < datasize; i++) {
        values |= (bbuf[lngpos + 3 + 1 + i] & 0xFF) << (i * 8);
      }

      // xmt gets no stream, so each value goes to the port with retries. When by is set, it waits
      // after each write for the busy bit to clear, allowing at least 5000 ms or ten timeouts.
      xmt(null, addrr, values, datasize);
      if (by)
 waitForStatusDone(Math.max(5000, state.timeout * 10));

    }
    return true;
  }

protected void waitForStatusDone(int u_timeout) throws SerialControlException {
    // Saves the status panel's state and shows WAITING; the finally block restores the saved state
    // whether the wait succeeds, times out or throws.
    int nstate = 0;

    try {
      if (pan_status != null) {
        nstate = pan_status.getState();
        pan_status.setState(pan_status.WAITING);
      }

      long ltimeout = System.currentTimeMillis();
      while ((ltimeout + u_timeout) > System.currentTimeMillis()) 
      {
      	// Polls the 4-byte register 0x0C01 every 100 ms until bit 0x0002 reads clear. A NAK logged
      	// inside queryInt yields 0 and so also ends the wait. If u_timeout ms pass first, code -18
      	// is thrown.
      	int istatus=queryInt( 0x0C01, 4 );
      	if( (istatus&0x0002)==0)
      	{
      		return;
      	}
      	rs232.sleep(100);
      }
      throw new SerialControlException(-18,
        errorMessage(
          SerialControlException.mesgBusyResponse,
          Integer.toString(0x0C01)));
    } finally {

      if (pan_status != null) {
        pan_status.setState(nstate);
      }
    }
}



  
  /**
   * Send a message to the camera.
   *
   * Messages are STX, a 1 byte register, a 1 byte data size,
   * the data bytes in LSB order, an XOR checksum and ETX.
  */
  void xmt(OutputStream ostmout, int u_reg, int ivalue, int cntbytes) throws SerialControlException {
       // No extra wait beyond state.timeout.
       xmt(ostmout, u_reg, ivalue, cntbytes, 0);
  }





  /**
   * Retries, up to state.retries times, only when sending to the port; stream writes are not
   * retried. Afterwards, codes -15 and below are thrown, and milder ones such as a NAK are logged
   * and the write counts as finished.
   */
  void xmt(OutputStream ostmout, int u_reg, int ivalue, int cntbytes, int wait_millseconds) throws SerialControlException {
    int tries = state.retries;
    while (true) {
      try {
        xmt1(ostmout, u_reg, ivalue, cntbytes, wait_millseconds);
        return;
      } catch (SerialControlException cserror) {
        if (ostmout == null && tries > 0) {
          tries--;
          continue;
        }
        if (cserror.code <= -15)
          throw cserror;
        else {
          MuiSystem.theErrorLog.post(this, cserror);
          return;
        }
      }
    }
  }
  
  
  void xmt1(OutputStream ostmout, int u_reg, int ivalue, int cntbytes) throws SerialControlException {
  	   xmt1(ostmout,u_reg,ivalue,cntbytes,0);
  	}
  	

  /** Writes the message to ostmout if given, else sends it and waits for the acknowledgement. **/
  void xmt1(OutputStream ostmout, int u_reg, int ivalue, int cntbytes, int wait_millseconds) throws SerialControlException {
  	
  	// The frame holds STX, register, size, cntbytes data bytes, checksum and ETX. The checksum
  	// slot starts at 0 and is XORed with the register, the size and each data byte, and unlike
  	// query1 no 0x80 is added to the size. Example: register 0x20, value 0x0102 and 2 bytes give
  	// 02 20 02 02 01 21 03.
  	byte[] b_msg=new byte[3+cntbytes+1+1];
  		
  	b_msg[0]=stx;
  	b_msg[1]=(byte)u_reg;
  	b_msg[2]=(byte)cntbytes;
  	b_msg[3+cntbytes]^=b_msg[1];
  	b_msg[3+cntbytes]^=b_msg[2];
  	for( int u_ctr=0;u_ctr<cntbytes;u_ctr++,ivalue>>=8)
  	{
  		b_msg[3+u_ctr]=(byte)ivalue;
  		b_msg[3+cntbytes]^=b_msg[3+u_ctr];
  	}
	b_msg[3+cntbytes+1]=etx;

    // With a stream the frame is only written and no reply is awaited; an IOException becomes code
    // -22.
    if (ostmout != null) {
      try {
        ostmout.write(b_msg);
      } catch (IOException ioexce) {
        throw new SerialControlException(-22,
          errorMessage(
            SerialControlException.mesgIO,
            ioexce.getMessage()));
      }
      return;
    }

    // Pending input is polled in and discarded before sending, so the first element afterwards is
    // taken as this write's reply.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
        rs232.xmt(b_msg);
        logXmt(b_msg);
        
	long u_tm_strt=System.currentTimeMillis();
  	// Waits for any byte, up to the larger of wait_millseconds and state.timeout. It sleeps 10 ms
  	// during the first 100 ms, then 25 ms.
  	while( (u_tm_strt+Math.max(wait_millseconds, state.timeout))>System.currentTimeMillis() )
  	{
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if( rs232.rcvHasData()>=1 )
       {
       	       break;
       }
              rs232.sleep(((System.currentTimeMillis()-u_tm_strt)<100)?10:25);
                if (pan_status != null)
		pan_status.tickle();
    }
      rs232.rcvMergeElements();
      
    if (rs232.rcvQueueSize() == 0) {
      throw new SerialControlException(-20,
        errorMessage(
          SerialControlException.mesgNoResponse,
          Integer.toString(u_reg, 16)));
    }

    byte[] bval = rs232.rcvQueueElementAt(0);
        logRcv(bval);
    rs232.rcvQueueRemoveElementAt(0);
    // Only the first byte is checked: NAK gives -8 and anything other than ACK gives -15. There is
    // no length check as in query1.
    if (bval[0] == nak) {
      throw new SerialControlException(-8,
      errorMessage(
           SerialControlException.mesgNackBadUse,
          Integer.toString(u_reg, 16)));
    } else if (bval[0] != ack) {
      throw new SerialControlException(-15,
       errorMessage(
                SerialControlException.mesgBadResponse,
                Integer.toString(u_reg, 16),
                bval));
    }
  }



  /**
   * cstateFrom is the new state and cstateTo the old one. The seconds total comes wholly from the
   * superclass, as this method writes no registers of its own.
   */
  protected int camUploadState(OutputStream ostmout, CameraState newstate, CameraState oldstate) throws SerialControlException {
    BaslerClass1State cstateFrom = (BaslerClass1State) newstate;
    BaslerClass1State cstateTo = (BaslerClass1State) oldstate;

    int secs = 0;
    secs += super.camUploadState(ostmout, cstateFrom, cstateTo);
    return secs;
  }
  

  protected void camDownloadState(CameraState camstate) throws SerialControlException {
    BaslerClass1State BaslerClass1state = (BaslerClass1State) camstate;  
    
    super.camDownloadState(BaslerClass1state);
  }
  
  /**
   * Input widgets go through the one-argument getMuiInput first; every event then reaches
   * muiAction1.
   */
  public void muiAction(Object source, Object muiEvent, Object uilistener) {
    if (source instanceof MuiInput) {
      getMuiInput(source);
    }
    muiAction1(source, muiEvent);
  }

   public void muiAction1(Object uiobjMui, Object muiEvent) {
    super.muiAction1(uiobjMui, muiEvent);
  }

  /**
   * Does nothing when the new state equals the current one. Otherwise it copies newstate's fields
   * into the existing state object, via copy called on newstate, and hands that object to
   * setCameraState.
   */
  public void setState(BaslerClass1State newstate) {
    CameraState BaslerClass1state_current = state;

    if (BaslerClass1state_current.equals(newstate))
      return;

    newstate.copy(newstate, state);
    super.setCameraState(state);
  }


  /**
   * Hands out a clone, so a caller changing it does not touch state.
   */
  public BaslerClass1State getState() {
    return (BaslerClass1State) state.clone();
  }
  

}
