/*
 * Drives a camera over a serial line with text commands, each ending in a carriage return, and
 * shows three identity strings read from the camera in text fields. With a given OutputStream, a
 * command is written straight to it; with a null stream, it goes through query1. query1 clears the
 * receive queue, transmits, polls until it sees an acknowledgement or error terminator or the
 * timeout passes, and turns the reply into a string or a SerialControlException. send and query
 * wrap this with retries taken from the state, and send decides whether a failure is rethrown or
 * only logged. setState copies a new state into the held one and passes it on, while getState
 * hands out a clone.
 */
import java.io.IOException;
import java.io.OutputStream;

//-------------------------------------------------------------------------------------------------
// CLASS: AtmelClass1Control
//-------------------------------------------------------------------------------------------------

/** The {@code AtmelClass1Control} implements a text command set RS232 camera control protocol,
*	used by several Atmel cameras.
*
*/

class AtmelClass1Control extends CameraControlRS232 {

	String              cameraModel;
	MuiTextInput        txt_cameraId;
	MuiTextInput        txt_customerId;
	MuiTextInput        txt_softwareId;

	MuiCard             card;
	MuiFlip             flp_panexp;

//----------------------------------
// Constructors
//----------------------------------

/** The {@code AtmelClass1Control} constructor interface.
*	@param	inputee	Input class for this object.
*	@param	sta	Initial state.
*	@param	parms	RS-232 control parameters.
*	@param  nam	Name of this AtmelClass1Control object.
*	@param  cameraModel	Type camera model.
*	@param  rs232	RS-232 access object.
*	@param  guiFlags	Gui configuration flags.
*/

    public AtmelClass1Control (MuiInputee inputee, AtmelClass1State sta, SerialControlParms parms, String nam, String cameraModel, SerialControl rs232, int guiFlags) {
        super (inputee, sta, nam, parms, 14527, "", rs232);
        this. cameraModel = cameraModel;
        // RS-232 communications parameters required for camera operation 
        parms.baud        = 9600;
        parms.bits        = 8;
        parms.parity      = 110;
        parms.stopbits    = 10;
        parms.flow        = 114;
        // The caller's parms object is overwritten in place above before it is shown, so whatever
        // line settings it carried are replaced by these fixed ones.
        pck_rs232parm. setParms (parms);

		MoiFrases X = new MoiFrases (getClass ());
		String tipVal    = "Identification, as reported by the camera.";
		String tipOff    = "Status, as reported by the camera.";
		String tipManual = "See the Atmel camera's manual for more information.";
		String tipMode   = "Adjustment of the camera's operating mode.";

		// Each field is bound to the matching identity string of the initial state; setMuiInput
		// later pushes refreshed values into them.
		txt_cameraId   = new MuiTextInput (this, X, "Camera ID",   null, new RefStringVar (sta.cameraId),   new MoiStrTextHex (1, 'a'), MuiStyle. intWidth, false, 3); 
		txt_customerId = new MuiTextInput (this, X, "Customer ID", null, new RefStringVar (sta.customerId), new MoiStrTextHex (1, 'a'), MuiStyle. intWidth, false, 3); 
		txt_softwareId = new MuiTextInput (this, X, "Software ID", null, new RefStringVar (sta.softwareId), new MoiStrTextHex (1, 'a'), MuiStyle. intWidth, false, 3); 
		txt_cameraId.  setTip (X, tipVal + "  " + tipManual);
		txt_customerId.setTip (X, tipVal + "  " + tipManual);
		txt_softwareId.setTip (X, tipVal + "  " + tipManual);
		btn_reset = new MuiButton (this, X, "Reset Camera", MuiStyle. intWidth, 64);
		btn_reset. setTip (X, tipMode + "  " + tipManual);

		// Runs once, after every widget exists, with no source object.
		getMuiInput (sta, null);
	}

//----------------------------------
// Methods, public
//----------------------------------

	protected void setMuiDisable (CameraState newstate) {
		AtmelClass1State state = (AtmelClass1State) newstate;
		boolean open = isChannelOpenOrOffline  ();
		isChannelOpen  ();

        // The identity fields are always inactive; only the second argument changes, 3 when the
        // channel is open or offline and 0 otherwise.
        txt_cameraId.  setActive (false, open ? 3 : 0);
        txt_customerId.setActive (false, open ? 3 : 0);
        txt_softwareId.setActive (false, open ? 3 : 0);

        // The flip is shown unless the current card is named Port. An IllegalArgumentException
        // here is dropped so the base class still updates its controls.
        try {
			if (card != null && flp_panexp != null)
				flp_panexp. setFlip (!card.getCurrentCardName(). equals ("Port"));
		}
		catch (IllegalArgumentException ignore) {}
		super. setMuiDisable (state);
	}

	protected void getMuiInput (CameraState newstate, Object source) {
		AtmelClass1State state = (AtmelClass1State) newstate;
		super.getMuiInput (state, source);
	}

	protected void setMuiInput (CameraState newstate) {
		AtmelClass1State state = (AtmelClass1State) newstate;
		txt_cameraId.  updateVar (state.cameraId);
		txt_customerId.updateVar (state.customerId);
		txt_softwareId.updateVar (state.softwareId);
		super. setMuiInput (state);
	}

	protected void setStateConstraints (Object x, CameraState newstate) {
        super. setStateConstraints (x, (AtmelClass1State) newstate);
	}

	protected void setMuiConstraints (Object x, CameraState newstate) {
		super. setMuiConstraints (x, (AtmelClass1State) newstate);
	}

	protected void camDownloadID (CameraState state0) throws SerialControlException {
		AtmelClass1State state = (AtmelClass1State) state0;

		// Cleared first so a failed read leaves empty strings rather than stale values. A failure
		// stops the remaining queries, so a failing second query keeps the camera ID and leaves
		// the other two empty.
		state.cameraId    = "";
		state.customerId  = "";
		state.softwareId  = "";
		try {
			state.cameraId    = query ("!=0");
			state.customerId  = query ("!=1");
			state.softwareId  = query ("!=2");
		}
		catch (SerialControlException e) {}

		// Query errors are swallowed, so the base download still runs.
		super. camDownloadID (state);
	}

	protected void send (OutputStream os, String cmd) throws SerialControlException {
		send (os, cmd, state.timeout);
	}

	protected void send (OutputStream os, String cmd, int timeout) throws SerialControlException {
		// With a null stream, each failure is retried, giving retries + 1 attempts; with a real
		// stream there is no retry. Once retries are used up, codes of -15 and below are rethrown
		// and higher codes are only logged. An IOException wrapped as -22 or a missing reply (-20)
		// propagates, while a range NACK (-5), a bad-command NACK (-9) or an unknown reply (-14)
		// is logged and the call returns normally.
		int tries = state.retries;
		for (;;) {
 			try {
 		 		send1 (os, cmd, timeout);
 		 		return;
				}
 	 		catch (SerialControlException e) {
 		 		if (os == null && tries > 0) {		// retry while retries are left
 		 			--tries;
 		 			continue;
 		 			}
 		 		if (e.code <= -15)  throw e;		// rethrow only if non-recoverable
 		 		MuiSystem. theErrorLog. post (this, e);
 		 		return;
 		 		}
 			}
 		}

 	protected void send1 (OutputStream os, String cmd, int timeout) throws SerialControlException {
		if (os != null) {
			try {
 				// Writes the command and its carriage return without waiting for a reply.
 				os. write (StringX. getLowBytes (cmd));
 				os. write (StringX. getLowBytes ("\r"));
				return;
				}
			catch (IOException e) {
 				throw new SerialControlException (-22, errorMessage (SerialControlException. mesgIO, e. getMessage ()));
				}
    		}
    	else	query1 (cmd, timeout); 			
    	}

	protected String query (String send) throws SerialControlException {
		return query (send, state.timeout);
	}

	protected String query (String send, int timeout) throws SerialControlException {
		int tries;
		// A failure is retried until the counter reaches zero, so retries = 2 allows at most three
		// attempts, and zero or a negative value allows one.
		for (tries=state.retries; ; --tries) {
			try {
				return query1 (send, timeout);
			}
			catch (SerialControlException e) {
				if (tries <= 0)  throw e;
			}
		}
	}

	protected String query1 (String send, int timeout) throws SerialControlException {
		// Stale bytes are dropped first so an earlier reply cannot satisfy this command's
		// terminator check.
		rs232. rcvQueueRemoveAllElements                                  ();			// Clear all pending received data
		rs232. xmt                                                 (StringX. getLowBytes (send + "\r"));
		logXmt                                                     (send + "\r");
	    long s = System. currentTimeMillis ();
		long t;
		// The wait ends on the first recognised terminator or once timeout milliseconds have
		// passed; if time runs out with some bytes queued, those bytes are still parsed.
		while (s + timeout > System. currentTimeMillis ()) {
			rs232. rcvPollAndQueue                                 ();
			rs232. rcvMergeElements                                ();
			if (rs232. rcvHasString                                (">OK\r") || rs232. rcvHasString ( ">Ok\r" ) || rs232. rcvHasString ( ">1\r" ) 
													|| rs232. rcvHasString ( ">2\r" ) || rs232. rcvHasString ( ">4\r" )) break;
		    t = System. currentTimeMillis ();
		    // Polls every 5 ms during the first 100 ms after sending, then every 25 ms.
		    rs232. sleep                                               ((t - s < 100) ? 5 : 25);										// for very quick responses,
		    if (pan_status != null) pan_status. tickle ();															//  then poll the controller more frequently during the next reply delay cycle
  		    }
		// Receiving nothing at all gives code -20.
		if (rs232. rcvQueueSize                                       () == 0)  throw new SerialControlException (-20, errorMessage (SerialControlException. mesgNoResponse, send));
		byte[] receivedbytes = rs232. rcvQueueElementAt               (0);
		logRcv                                                     (receivedbytes);
		rs232. rcvQueueRemoveAllElements                                  ();
		// query reply ends with >OK on success, or with >1, >2 or >4 on error
		String reply = new String (receivedbytes);
		// Only the first queue element is parsed. The OK suffix is matched case-insensitively and
		// stripped: "ABC\r>OK\r" returns "ABC", while a bare ">OK\r" returns an empty string.
		if      (reply.toUpperCase (). endsWith ( "\r>OK\r" ))  return reply.substring (0, reply.length () - 5);	// reply OK:  return command response contents
		else if (reply.toUpperCase (). endsWith ( ">OK\r"   ))  return reply.substring (0, reply.length () - 4);	// reply OK:  return command response contents
		else if (          reply.  endsWith ( ">1\r"    ))  throw new SerialControlException (-5, errorMessage (SerialControlException. mesgNackRange, send));
		else if (          reply.  endsWith ( ">2\r"    ))  throw new SerialControlException (-9,    errorMessage (SerialControlException. mesgNackBadCmnd, send));
		else if (          reply.  endsWith ( ">4\r"    ))  throw new SerialControlException (-9,    errorMessage (SerialControlException. mesgNackBadCmnd, send));
		else															throw new SerialControlException (-14, errorMessage (SerialControlException. mesgUndefResponse, send, reply));
		}

	public void muiAction (Object guiobj, Object x, Object actx) {
		// A card change only refreshes enabled states and skips reading input.
		if (card != null && guiobj == card) {
			setMuiDisable (state);
			return;
			}
		if (guiobj instanceof MuiInput) getMuiInput (guiobj);
		super. muiAction1 (guiobj, x);
		}

    protected boolean camUploadDataStream (byte[] data) throws SerialControlException {
    	String datastring = new String (data);									// convert byte array to string for parsing by carriage return
    	int markerCursor;
    	
    	// Splits the data at each carriage return and sends the pieces one by one through the
    	// query path. "A\rB" sends A then B, a trailing carriage return sends nothing more, and
    	// two carriage returns in a row send an empty command.
    	while (datastring.length() > 0) {										// while unsent data remains
			markerCursor = datastring.indexOf ('\r');							// find next marker position
			
			if (markerCursor < 0) { 											// no marker found send last status string
				send (null, datastring);										// send remaining string to camera
				return true;
		    }
			else { 																// marker found  
				send (null, datastring. substring (0,markerCursor));			// send current section of string to camera
				datastring = datastring. substring (markerCursor+1,datastring.length());// subtract marker position plus carriage return from string and then store remaining substring
			}
    	} 

    	// Returns true whenever no exception escapes; errors that send only logs do not stop the
    	// remaining pieces.
    	return true;
    }
    
	public void setState (AtmelClass1State newstate) {
		// An equal state is ignored. Otherwise the values go into the held state object, which
		// keeps its identity, before the base class is told.
		if (state.equals (newstate)) return;
		newstate.copy      (newstate, state);
		super.setCameraState (state);
	}

	public AtmelClass1State getState () {
		// Callers get a clone rather than the held object.
		return (AtmelClass1State) state.clone ();
	}

}
